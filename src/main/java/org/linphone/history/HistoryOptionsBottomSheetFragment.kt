/*
 * Shows a bottom sheet with rate, share and delete rows and a close button. onCreateDialog sets
 * how the sheet opens and hides, then onCreateView inflates the layout and wires the taps. Each
 * row passes its tap to the hosting activity when that activity implements
 * OnBottomSheetButtonClick, then dismisses the sheet. No state is kept between showings.
 */
package org.linphone.history

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.evrevia.olelo.R

class HistoryOptionsBottomSheetFragment : BottomSheetDialogFragment() {
    companion object {
        fun newInstance(): HistoryOptionsBottomSheetFragment {
            return HistoryOptionsBottomSheetFragment()
        }
    }

    /**
     * skipCollapsed with STATE_EXPANDED opens the sheet at full height, and a downward drag hides
     * it instead of stopping at a peek height; that hiding needs isHideable to be true.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val behaviour = (dialog as BottomSheetDialog).behavior
        behaviour.skipCollapsed = true
        behaviour.isHideable = true
        behaviour.isDraggable = true
        isCancelable = true
        behaviour.state = BottomSheetBehavior.STATE_EXPANDED
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflater parameter goes unused; requireContext() throws if the fragment is not
        // attached.
        val parentActivity = LayoutInflater.from(requireContext())
        val view = parentActivity.inflate(R.layout.bottomsheet_call_history_options, container, false)

        // With !!, a layout lacking this id throws a NullPointerException when the view is built.
        val rate = view.findViewById<LinearLayout>(R.id.bottom_sheet_rate_layout)!!
        rate.setOnClickListener {
            // The callback runs before dismiss; a host activity without the interface gets no
            // call, and the tap only closes the sheet.
            if (activity is OnBottomSheetButtonClick) {
                (activity as OnBottomSheetButtonClick).onRate();
            }
            dismiss()
        }

        val share = view.findViewById<LinearLayout>(R.id.bottom_sheet_share_layout)!!
        share.setOnClickListener {
            if (activity is OnBottomSheetButtonClick) {
                (activity as OnBottomSheetButtonClick).onShare();
            }
            dismiss()
        }

        val delete = view.findViewById<LinearLayout>(R.id.bottom_sheet_delete_layout)!!
        delete.setOnClickListener {
            if (activity is OnBottomSheetButtonClick) {
                (activity as OnBottomSheetButtonClick).onDelete();
            }
            dismiss()
        }

        // Close dismisses without telling the activity anything.
        val close = view.findViewById<MaterialButton>(R.id.btn_close)!!
        close.setOnClickListener {
            dismiss()
        }

        return view
    }

    /**
     * Only the hosting activity is checked for this interface, so a parent fragment that
     * implements it gets no calls.
     */
    interface OnBottomSheetButtonClick
    {
        fun onRate()
        fun onShare()
        fun onDelete()
    }
}
