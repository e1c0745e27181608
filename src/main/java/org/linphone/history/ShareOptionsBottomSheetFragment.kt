/*
 * Shows a bottom sheet offering to share as text, image or PDF, plus a close button. Each row
 * passes its tap to the hosting activity when it implements the nested interface, then dismisses
 * the sheet. Whether the image and PDF rows appear comes from two flags in the companion object.
 * newInstance or the setters write these flags, and onCreateView reads them when it builds the
 * view. The text row always shows.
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

class ShareOptionsBottomSheetFragment : BottomSheetDialogFragment() {
    companion object {
        /**
         * Companion fields exist once for all instances, so a value persists into later sheets
         * until it is set again; both start true.
         */
        private var shareAsImageVisible = true
        private var shareAsPdfVisible = true

        /**
         * For example, newInstance(pdfVisible = false) leaves the text and image rows visible and
         * hides PDF. The flags are written to the companion, not stored on the returned fragment,
         * so the last values set before onCreateView decide what any sheet shows.
         */
        fun newInstance(imageVisible: Boolean = true,
                        pdfVisible: Boolean = true ): ShareOptionsBottomSheetFragment {
            val fragment = ShareOptionsBottomSheetFragment()
            setShareAsImageVisible(imageVisible)
            setShareAsPdfVisible(pdfVisible)
            return fragment
        }

        fun setShareAsImageVisible(isVisible : Boolean){
            shareAsImageVisible = isVisible
        }
        fun setShareAsPdfVisible(isVisible : Boolean){
            shareAsPdfVisible = isVisible
        }
    }

    /**
     * The sheet opens fully expanded, and skipCollapsed makes a downward drag hide it instead of
     * leaving it at a peek height.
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
        // requireContext() throws if the fragment is detached; the !! lookups below throw if the
        // layout lacks an id.
        val parentActivity = LayoutInflater.from(requireContext())
        val view = parentActivity.inflate(R.layout.bottomsheet_share_options, container, false)

        val shareAsText = view.findViewById<LinearLayout>(R.id.bottom_sheet_share_as_text_layout)!!
        shareAsText.setOnClickListener {
            if (activity is OnBottomSheetButtonClick) {
                (activity as OnBottomSheetButtonClick).onShareAsText();
            }
            dismiss()
        }

        val shareAsImage = view.findViewById<LinearLayout>(R.id.bottom_sheet_share_as_image_layout)!!
        // GONE rather than INVISIBLE means the hidden row takes no space, so the rows below it
        // move up.
        if( shareAsImageVisible )
            shareAsImage.visibility = LinearLayout.VISIBLE
        else
            shareAsImage.visibility = LinearLayout.GONE
        shareAsImage.setOnClickListener {
            if (activity is OnBottomSheetButtonClick) {
                (activity as OnBottomSheetButtonClick).onShareAsImage();
            }
            dismiss()
        }

        val shareAsPdf = view.findViewById<LinearLayout>(R.id.bottom_sheet_share_as_pdf_layout)!!
        if( shareAsPdfVisible )
            shareAsPdf.visibility = LinearLayout.VISIBLE
        else
            shareAsPdf.visibility = LinearLayout.GONE

        // The listener is attached even when the row is GONE, but a gone view receives no taps.
        shareAsPdf.setOnClickListener {
            if (activity is OnBottomSheetButtonClick) {
                (activity as OnBottomSheetButtonClick).onShareAsPdf();
            }
            dismiss()
        }

        // Close only dismisses; no share callback fires.
        val close = view.findViewById<MaterialButton>(R.id.btn_close)!!
        close.setOnClickListener {
            dismiss()
        }

        return view
    }

    /**
     * Only the hosting activity is checked for this interface.
     */
    interface OnBottomSheetButtonClick
    {
        fun onShareAsText()
        fun onShareAsImage()
        fun onShareAsPdf()
    }
}
