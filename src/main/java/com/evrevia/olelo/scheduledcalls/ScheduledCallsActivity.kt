/*
 * Lists scheduled calls read through a ConferenceInfoProvider and lets the user dial one of them.
 * The screen needs READ_CALENDAR, so calls load right away if it is granted, or else after the
 * permission result comes back granted. Each load turns on the swipe-refresh spinner, and the
 * LiveData observer turns it off and refreshes the adapter on each emission. Tapping a call opens
 * a number chooser; picking a number removes the call from the view model and opens
 * MainComposeActivity with that address.
 */
package com.evrevia.olelo.scheduledcalls

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.AddressFormatter
import app.core.AnalyticsTracker
import app.core.ConferenceInfoProvider
import app.core.DialogUtils
import app.core.Logger as Log2
import app.core.ScheduledCallsFactory
import com.evrevia.olelo.OleloApplication
import com.evrevia.olelo.R
import com.evrevia.olelo.main.MainComposeActivity
import com.evrevia.olelo.scheduledcalls.ScheduledCallsViewModel.ScheduledCallItem
import javax.inject.Inject
import org.linphone.fragments.StatusBarModel

class ScheduledCallsActivity : Hilt_ScheduledCallsActivity() {

    /**
     * Hilt fills this in during super.onCreate, so it is only read after that call.
     */
    @Inject
    lateinit var scheduledCallManager: ConferenceInfoProvider

    private lateinit var viewModel: ScheduledCallsViewModel

    private lateinit var swipeToRefresh: SwipeRefreshLayout

    /**
     * The adapter exists from construction onward, and a tapped call item goes to
     * showNumberChooser.
     */
    private val adapter = ScheduledCallsAdapter { showNumberChooser(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log2.log("[Firebase] scheduled_calls_open")
        AnalyticsTracker.logEventWithBundle("scheduled_calls_open", null)

        exitOnBack = false

        val statusBar = StatusBarModel(StatusBarModel.StatusBarModelBuilder(this.getString(R.string.menu_scheduled_calls)).apply {
            setBackAction { finishWithExit() }
        })

        onStatusOptionSelected(301, statusBar)

        val factory = ScheduledCallsFactory(application as OleloApplication, scheduledCallManager)

        // The factory hands the application and the injected provider to the view model.
        // ViewModelProvider keeps the same instance across configuration changes.
        viewModel = ViewModelProvider(this, factory).get(ScheduledCallsViewModel::class.java)

        // The view is inflated without a parent and added with explicit MATCH_PARENT params,
        // because inflating with a null root drops the layout's own params.
        val view = LayoutInflater.from(this).inflate(R.layout.activity_scheduled_calls, null, false)
        findViewById<LinearLayout>(R.id.fragmentContainer)!!.addView(view,LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))

        if (isLargeLayout()) {
            findViewById<View>(R.id.fragmentContainer2)!!.visibility = View.GONE
        }

        // This field must be set before loadCalls runs, because loadCalls writes the refreshing
        // flag.
        swipeToRefresh = findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh)!!
        swipeToRefresh.setOnRefreshListener { loadCalls() }

        val recyclerView: RecyclerView = findViewById<RecyclerView>(R.id.recycler_view)!!
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // The observer is registered before the first load, so results from that load reach the
        // adapter and stop the spinner.
        viewModel.getCalls().observe(this) { items ->
            swipeToRefresh.isRefreshing = false
            adapter.setItems(items)
        }

        // Ensure permissions are granted for this page
        if (hasCalendarPermission()) {
            loadCalls()
        } else {
            requestCalendarPermission()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        @Suppress("DEPRECATION")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the calendar request is handled here. The permission is re-checked rather than read
        // from grantResults, and on denial nothing is loaded until a later swipe to refresh.
        if (requestCode == REQUEST_CODE_READ_CALENDAR) {

            if (hasCalendarPermission()) {
                Log2.log("[Firebase] calendar_permission_granted")
                AnalyticsTracker.logEventWithBundle("calendar_permission_granted", null)
                loadCalls()
            } else {
                Log2.log("[Firebase] calendar_permission_denied")
                AnalyticsTracker.logEventWithBundle("calendar_permission_denied", null)
            }

            // The tap is logged with "allow" or "dont allow", depending on the permission state
            // after the result.
            AnalyticsTracker.logButtonTapWithType("permission", "calendar", if (hasCalendarPermission()) "allow" else "dont allow")
        }
    }

    override fun onResume() {
        super.onResume()
        hideBottomBar()
    }

    private fun requestCalendarPermission() {
        @Suppress("DEPRECATION")
        requestPermissions(
            arrayOf(Manifest.permission.READ_CALENDAR),
            REQUEST_CODE_READ_CALENDAR)
    }

    private fun hasCalendarPermission() : Boolean{
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
    }

    private fun loadCalls() {
        swipeToRefresh.isRefreshing = true
        viewModel.loadCalls()
    }

    /**
     * map keeps the order of phoneNumbers(), so the index the dialog returns points at the same
     * entry for dialAddress. For example, picking the second of three numbers passes that number's
     * position.
     */
    private fun showNumberChooser(item: ScheduledCallItem.CallItem) {

        val numbers = item.scheduledCall.phoneNumbers().map { AddressFormatter.formatNumber(it) }
        DialogUtils.showSelectionDialog(this, numbers) { i ->
            this.dialNumber(item, i)
        }
    }
    private fun dialNumber(item: ScheduledCallItem.CallItem, index: Int) {

        Log2.log("[Firebase] scheduled_call_dialed")
        AnalyticsTracker.logEventWithBundle("scheduled_call_dialed", null)
        // The call is deleted before dialing, so a scheduled call stays in the list only until one
        // of its numbers is dialed.
        viewModel.deleteCall(item.scheduledCall)

        val uri = item.scheduledCall.dialAddress(index)
        // The main screen's dialer route takes the tel: address as its deep link and dials it.
        startActivity(Intent(Intent.ACTION_VIEW, uri, this, MainComposeActivity::class.java))
    }

    companion object {
        /**
         * This code ties requestCalendarPermission to the branch in onRequestPermissionsResult.
         */
        private const val REQUEST_CODE_READ_CALENDAR = 8055
    }
}
