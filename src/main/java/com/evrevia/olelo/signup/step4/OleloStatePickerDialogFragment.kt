/*
 * Presents a bottom sheet listing states in an `OleloPicker` and starts centred on the state
 * passed to `newInstance`, or on the first row. When Done is tapped, it reports the centred state
 * to `listener` and dismisses. `onViewCreated` fills the list and wires the button. `onStart`
 * fixes the sheet height, list padding and sheet callback on each start. The sheet callback and
 * the list's touch listener work together so that drags inside the list scroll the list instead of
 * moving the sheet.
 */
package com.evrevia.olelo.signup.step4

import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.evrevia.olelo.R

class OleloStatePickerDialogFragment : BottomSheetDialogFragment() {
    /**
     * Lazy, so it is read only after `onCreateView` has returned a view. Every use sits in
     * `onViewCreated`, `onStart` or callbacks that run after them.
     */
    private val picker by lazy { requireView().requireViewById<OleloPicker>(R.id.picker) }
    /**
     * Converts 298dp to pixels; at a density of 2.0 that is 596px. Used as the view height, the
     * sheet's peek height and, halved, as list padding.
     */
    private val peekHeight by lazy { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 298f, resources.displayMetrics).toInt() }

    /**
     * Assigned by the caller. If it is null, Done still dismisses but the choice goes nowhere.
     */
    var listener: OnStateSelectedListener? = null

    /**
     * Kept so `setupBottomSheet` can remove the previous callback first, because `onStart` runs
     * again on every restart and would otherwise stack callbacks.
     */
    private var sheetCallback: BottomSheetBehavior.BottomSheetCallback? = null

    companion object {
        private const val STATE = "state"

        /**
         * A null or empty state makes the picker start at the first row.
         */
        @JvmStatic
        fun newInstance(state: String?): OleloStatePickerDialogFragment {
            return OleloStatePickerDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(STATE, state)
                }
            }
        }
    }

    fun show(fragmentManager: FragmentManager) {
        // `showNow` commits immediately, so a second call right after finds the tag and adds
        // nothing.
        if (fragmentManager.findFragmentByTag("OleloStatePicker") == null) {
            showNow(fragmentManager, "OleloStatePicker")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_state_picker, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so height, padding and callback are all reapplied whenever the
        // sheet becomes visible.
        updateHeight()
        setupBottomSheet()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupDoneButton()
        setupStates()
    }

    private fun updateHeight() {
        val layoutParams = requireView().layoutParams
        layoutParams.height = peekHeight
        requireView().layoutParams = layoutParams
    }

    private fun setupBottomSheet() {
        // Padding top and bottom by half the 298dp area lets even the first and last rows scroll
        // to the middle, where the snap helper centres them.
        val buffer = peekHeight / 2
        picker.pickerView?.setPadding(0, buffer, 0, buffer)

        val dialog = requireDialog() as BottomSheetDialog
        val behavior = dialog.behavior

        behavior.peekHeight = peekHeight

        sheetCallback?.let { behavior.removeBottomSheetCallback(it) }
        sheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                picker.pickerView?.let {
                    // Keep the sheet expanded while the list itself can still scroll
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        // `canScrollVertically(1)` checks room downward and -1 checks room upward.
                        // If either holds, forcing the sheet to expanded cancels the sheet drag.
                        if (it.canScrollVertically(1) || it.canScrollVertically(-1)) {
                            behavior.state = BottomSheetBehavior.STATE_EXPANDED
                        }
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        }.also { behavior.addBottomSheetCallback(it) }
    }

    private fun setupDoneButton() {
        requireView().requireViewById<MaterialButton>(R.id.btn_done)
            .setOnClickListener {
                // Reads whichever row is centred at the moment of the tap, even if a fling has not
                // finished.
                listener?.onStateSelected(picker.getSelectedItem())
                dismiss()
            }
    }

    private fun setupStates() {
        // The first entry of the array is skipped
        val adapter = StateAdapter(resources.getStringArray(R.array.spinner_states).let { it.slice(1..it.size - 1) })

        picker.pickerView?.let {
            it.adapter = adapter
            // Stop the parent from intercepting touches while the list is being scrolled
            it.setOnTouchListener { view, event ->
                val parent = view.parent
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> parent.requestDisallowInterceptTouchEvent(true)
                    MotionEvent.ACTION_UP -> parent.requestDisallowInterceptTouchEvent(false)
                }
                // Returning true consumes the event, which stops the list from handling it on its
                // own. Calling `onTouchEvent` by hand is what keeps it scrolling.
                view.onTouchEvent(event)
                true
            }
        }

        // Posted so the scroll starts after the list has been laid out with its adapter's rows.
        requireView().post {
            // For example, a state not in the list gives `indexOf` -1, which the takeIf turns into
            // position 0.
            picker.smoothScrollToPosition(
                requireArguments().getString(STATE)
                    .takeIf { !TextUtils.isEmpty(it) }
                    ?.let { adapter.indexOfState(it) }?.takeIf { it >= 0 } ?: 0
            )
        }
    }

    interface OnStateSelectedListener {
        fun onStateSelected(state: String?)
    }

    /**
     * Copies the given states into its own mutable list. The argument must not be null.
     */
    class StateAdapter(states: List<String>?) : RecyclerView.Adapter<StateViewHolder>() {
        private val states = mutableListOf<String>()

        init {
            this.states.addAll(states!!)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StateViewHolder {
            return StateViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.olelo_signup_picker_item, parent, false)
            )
        }

        override fun onBindViewHolder(holder: StateViewHolder, position: Int) {
            holder.bindState(states[position])
        }

        override fun getItemCount(): Int {
            return states.size
        }

        /**
         * Matches by `equals`, so case and spacing must be exact. Returns -1 when there is no
         * match.
         */
        fun indexOfState(state: String?): Int {
            return states.indexOf(state)
        }
    }

    class StateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The item layout must contain a view with id `android.R.id.text1`; otherwise
         * `requireViewById` throws while the holder is built.
         */
        val titleView: TextView = itemView.requireViewById(android.R.id.text1)

        fun bindState(state: String?) {
            titleView.text = state
        }
    }
}
