/*
 * Shows the details of one call-history entry, identified by a SIP URI, call id, display name and
 * number passed as fragment arguments that the two factory functions build from a call log or a
 * contact. Once the view exists, setupDetails resolves the matching call log and contact through
 * the core and reports them to the hosting activity. It also reads the call's captions on a
 * background dispatcher and shows them in a child caption fragment, with a wait view visible
 * meanwhile. The fragment publishes its scroll view in a companion field and clears it when the
 * view is destroyed, but only if the field still points to this fragment's view.
 */
package com.evrevia.olelo.callhistory.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.core.AddressFormatter
import app.core.UsernameFormatter
import common.ApiFactory
import common.Api as ApiService
import core.CallDetails as CallDetailsInfo
import core.CallDetailsListener as CallDetailsLoadedCallback
import app.core.CaptionLine
import core.CaptionMessageRepository as CaptionsMessageRepository
import app.core.Contact
import app.core.ContactsManager
import app.core.CoreWrapper
import app.core.LayoutResolver
import com.evrevia.olelo.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.linphone.activities.MainActivity
import org.linphone.core.CallLog
import org.linphone.core.Factory
import org.linphone.history.HistoryCaptionDisplayFragment

@AndroidEntryPoint(Fragment::class)
class CallDetailsFragment : Hilt_CallDetailsFragment() {
    /**
     * Created on first use, so apiFactory must already be injected by then.
     */
    private val apiService: ApiService by lazy {
        apiFactory.create()
    }
    /**
     * Read once, lazily; when the factory got a null log or contact no bundle is set, so this and
     * the three values below stay null.
     */
    private val sipUri by lazy {
        arguments?.getString("sipUri")
    }
    private val callId by lazy {
        arguments?.getString("callId")
    }
    private val displayName by lazy {
        arguments?.getString("displayName")
    }
    private val phoneNumber by lazy {
        arguments?.getString("phoneNumber")
    }

    @Inject
    lateinit var captionsMessageRepository: CaptionsMessageRepository

    @Inject
    lateinit var apiFactory: ApiFactory

    /**
     * Resolved on first access, so it needs a created view whose layout contains this id;
     * otherwise requireView or the non-null assertion throws.
     */
    private val waitProgressView: View by lazy {
        requireView().findViewById<View>(R.id.waitScreen)!!
    }

    private val nestedScrollView: NestedScrollView by lazy {
        requireView().findViewById<NestedScrollView>(R.id.history_detail_nested_scroll_view)!!
    }

    interface ScrollListener {
        fun onScrolled(scrollX: Int, scrollY: Int)
    }

    private var scrollListener: ScrollListener? = null
    private var captionsFragment: HistoryCaptionDisplayFragment? = null
    private var contact: Contact? = null

    companion object {
        /**
         * Holds the scroll view of the most recently set-up details fragment; only this class can
         * assign it.
         */
        var scrollView: NestedScrollView? = null
            private set

        /**
         * Example: a log whose remote username is "1234" with no matching contact stores
         * AddressFormatter.formatDisplayName("1234") as displayName and "1234" as phoneNumber.
         */
        fun newInstance(log: CallLog?): CallDetailsFragment {
            val fragment = CallDetailsFragment()
            log?.let {
                val cid = log.callId
                val address = log.remoteAddress
                val contact = ContactsManager.getInstance().findContact(address)
                val displayName = contact?.displayName ?: AddressFormatter.formatDisplayName(address.username)
                val bundle = Bundle().apply {
                    putString("sipUri", address.asStringUriOnly())
                    putString("displayName", displayName)
                    putString("phoneNumber", address.username)
                    putString("callId", cid)
                }
                fragment.arguments = bundle
            }

            return fragment
        }

        /**
         * A null rawSipUri stores null sipUri and phoneNumber, so setupDetails later skips the
         * call-log lookup and the caption load.
         */
        fun newInstanceFromContact(contact: Contact?, rawSipUri: String?, cid: String?): CallDetailsFragment {
            val fragment = CallDetailsFragment()
            contact?.let {
                val address = rawSipUri?.let { Factory.instance().createAddress(it) }
                val displayName = contact.displayName ?: AddressFormatter.formatDisplayName(address?.username)
                val bundle = Bundle().apply {
                    putString("sipUri", address?.asStringUriOnly())
                    putString("displayName", displayName)
                    putString("phoneNumber", address?.username)
                    putString("callId", cid)
                }
                fragment.arguments = bundle
            }

            return fragment
        }
    }

    /**
     * Defers setupDetails to the view's message queue; nothing happens while no view exists.
     */
    fun scheduleSetupDetails() {
        view?.post {
            setupDetails()
        }

    }

    fun showCaptions(callLog: CallLog?, captions: List<CaptionLine>) {
        // The tracked caption fragment is removed first, so repeated calls replace it instead of
        // stacking fragments in log_row.
        captionsFragment?.let {
            childFragmentManager.beginTransaction().remove(it).commit()
            captionsFragment = null
        }

        val fragment = HistoryCaptionDisplayFragment().apply {
            // Configured before the add transaction, so the values are in place when the child
            // fragment is attached.
            nestedScrollDisabled = true
            setCallLog(callLog)
            setCaptions(captions)
        }
        captionsFragment = fragment

        childFragmentManager.beginTransaction()
            .add(R.id.log_row, fragment)
            .commit()
    }

    fun setupDetails() {
        var callLog: CallLog? = null
        sipUri?.let {
            val address = Factory.instance().createAddress(it)
            if (address != null) {
                // Lookups run only when a core exists; otherwise callLog and contact stay null and
                // only captions are loaded.
                CoreWrapper.INSTANCE.hasCore().takeIf { it }?.let {
                    address.clean()
                    callLog = CoreWrapper.INSTANCE.getCallLogs().firstOrNull {
                        // Call ids match case-insensitively; a null callId matches no log.
                        callId?.equals(it.callId, ignoreCase = true) == true
                    }
                    contact = ContactsManager.getInstance().findContact(address)
                }
            }
            lifecycleScope.launch {
                // The wait view stays visible from here until the captions are shown; with a null
                // callId an empty list is still passed to showCaptions.
                waitProgressView.visibility = View.VISIBLE
                // Captions are read off the main thread, then shown from the lifecycle scope
                Dispatchers.Default.dispatch(coroutineContext) {
                    val captions = callId?.let { captionsMessageRepository.getMessages(it) } ?: emptyList()
                    lifecycleScope.launch {
                        showCaptions(callLog, captions)
                        waitProgressView.visibility = View.GONE
                    }
                }
            }
        }

        callLog?.let {
            // Example: "sip:1234@host" becomes "1234@host", then "1234"; without an '@' the whole
            // string is kept.
            val remoteAddress = it.remoteAddress.asStringUriOnly().replace("sip:", "")
            val actualNumber = remoteAddress.substringBeforeLast('@')
            val displayableUsername = UsernameFormatter.getDisplayableUsername(actualNumber)
            val formattedDisplayName = AddressFormatter.formatDisplayName(displayableUsername)
            // A contact's display name takes precedence over the formatted number.
            var calledName = contact?.displayName ?: formattedDisplayName
            // The hosting activity must implement the callback interface, or the cast throws.
            val callDetailsInfo = CallDetailsInfo(it, calledName, contact)
            (activity as CallDetailsLoadedCallback).onCallDetailsLoaded(callDetailsInfo)
        }
        // Scroll offsets are forwarded only when a scrollListener has been set.
        nestedScrollView.setOnScrollChangeListener(View.OnScrollChangeListener { _, scrollX, scrollY, _, _ ->
            scrollListener?.onScrolled(scrollX, scrollY)
        })

        // Republished on every setup, so the newest details view replaces any earlier one.
        scrollView = nestedScrollView
    }

    override fun onDestroyView() {
        // Leaves the field alone when another fragment has published its scroll view since.
        if (scrollView === nestedScrollView) {
            scrollView = null
        }
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout resolved here must contain the waitScreen, history_detail_nested_scroll_view
        // and log_row ids that this class looks up.
        val layoutId = LayoutResolver.getLayoutId(requireContext())
        val view = inflater.inflate(layoutId, container, false)
        return view
    }

    /**
     * Every resume shows the bottom bar; the host must be a MainActivity, or the cast throws.
     */
    override fun onResume() {
        super.onResume()
        (activity as MainActivity).showBottomBar()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs once per view creation; scheduleSetupDetails can run it again later on the same
        // view.
        setupDetails()
    }
}
