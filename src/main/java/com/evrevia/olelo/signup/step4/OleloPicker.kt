/*
 * Shows a vertical list that snaps the nearest row to its centre and treats that centred row as
 * the current selection. The constructor inflates the layout holding the list, then `setupPicker`
 * attaches a linear layout manager and a `PickerSnapHelper`. That one helper does all the
 * scrolling to a position and also finds which child is centred, which is how `getSelectedItem`
 * reads its text. A scroll listener makes the centred row bold and black once scrolling goes idle,
 * and strips those spans again when a new scroll starts.
 */
package com.evrevia.olelo.signup.step4

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import com.evrevia.olelo.R

class OleloPicker : RelativeLayout {
    /**
     * Resolved on first access, so it yields null if read before inflation; the constructor
     * inflates before `setupPicker` first touches it.
     */
    val pickerView: RecyclerView? by lazy { findViewById<RecyclerView>(R.id.picker_list) }
    private val snapHelper = PickerSnapHelper()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.olelo_picker, this)
        setupPicker()
    }

    /**
     * Uses the snap helper's own scroller, so the target comes to rest on the snap point instead
     * of merely becoming visible.
     */
    fun smoothScrollToPosition(position: Int) {
        pickerView?.let {
            snapHelper.smoothScrollToPosition(it.layoutManager, position)
        }
    }

    /**
     * The instant jump brings the target into the laid-out range first. The smooth scroll that
     * follows only has to finish aligning it to the snap point.
     */
    fun selectPosition(position: Int) {
        pickerView?.let {
            it.scrollToPosition(position)
            snapHelper.smoothScrollToPosition(it.layoutManager, position)
        }
    }

    /**
     * Returns the text of whichever child the snap helper finds centred. It returns null only when
     * the list view itself is absent.
     */
    fun getSelectedItem(): String? {
        pickerView?.let {
            val view = snapHelper.findSnapView(it.layoutManager!!)
            return (view as TextView).text.toString()
        }
        return null
    }

    private fun setupPicker() {
        pickerView?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.setHasFixedSize(true)
            snapHelper.attachToRecyclerView(it)

            // Both span objects are created once and shared by every row, so `removeSpan` later
            // finds and removes the exact instances that were set.
            val selectedStyle = StyleSpan(Typeface.BOLD)
            val selectedColor = ForegroundColorSpan(Color.BLACK)

            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    // Highlight the snapped item once scrolling has stopped
                    val isScrollEnded = newState == RecyclerView.SCROLL_STATE_IDLE
                    // Looked up on every state change, not only idle. When a drag or fling begins,
                    // the row still centred is the one highlighted before, so it loses its
                    // highlight.
                    val view = snapHelper.findSnapView(recyclerView.layoutManager!!)

                    view?.takeIf { it is TextView }?.let {
                        // Copying through `SpannableString` keeps any spans already on the text,
                        // including an earlier highlight that the else branch removes.
                        val text = SpannableString((it as TextView).text)
                        if (isScrollEnded) {
                            text.setSpan(selectedStyle, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            text.setSpan(selectedColor, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        } else {
                            text.removeSpan(selectedStyle)
                            text.removeSpan(selectedColor)
                        }
                        // Writing the copy back is what makes the added or removed spans visible.
                        it.text = text
                    }
                }
            })
        }
    }

    /**
     * Adds a way to start the helper's own snap scroller toward any adapter position.
     */
    class PickerSnapHelper : LinearSnapHelper() {
        public override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
            return super.findSnapView(layoutManager)
        }

        /**
         * Returns without scrolling when there is no layout manager or when `createScroller` gives
         * null.
         */
        fun smoothScrollToPosition(layoutManager: RecyclerView.LayoutManager?, position: Int) {
            if (layoutManager != null) {
                val smoothScroller = createScroller(layoutManager)
                if (smoothScroller != null) {
                    smoothScroller.targetPosition = position
                    layoutManager.startSmoothScroll(smoothScroller)
                }
            }
        }
    }
}
