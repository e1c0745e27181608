/*
 * Shows a full-screen tutorial overlay: a scrim with a transparent cut-out over an anchor
 * rectangle, plus an arrow and a dialog card with a title, body and back/next buttons. The
 * companion create builds the view and calls bind, which stores the anchor, shape, padding, colour
 * and tap callback, fills the texts and buttons, and enables drawing. After layout, bind posts
 * positionDialog, which uses findAnchorZone to pick one of three arrows and constrain the dialog
 * beside or above it. From then on, onDraw paints the bitmap built by createMaskBitmap, and
 * onTouchEvent blocks touches outside the hole and routes taps inside it to the anchor callback.
 */
package com.evrevia.olelo.customviews

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat

import com.google.android.material.button.MaterialButton
import com.evrevia.olelo.R

import app.core.BaseGestureListener
import app.core.ListenerChecks
import app.core.Logger

import kotlin.properties.Delegates

/**
 * All fields start empty and are only meaningful after bind; createMaskBitmap and findAnchorZone
 * dereference anchorRect with !!, so calling them earlier throws.
 */
class TutorialView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Selects how createMaskBitmap cuts the highlight hole around the anchor.
     */
    enum class ShapeType {
        CIRCLE,
        RECTANGLE,

        /**
         * Rectangle with rounded corners
         */
        ROUNDED_CORNERS_RECTANGLE
    }

    /**
     * CLEAR transfer mode makes every pixel this paint covers fully transparent, which is what
     * opens the hole in the scrim bitmap.
     */
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    /**
     * Rectangle to highlight, compared directly with coordinates from getGlobalVisibleRect and
     * used unchanged as drawing coordinates.
     */
    private var anchorRect: Rect? = null
    private var highlightPadding: Int = 0
    private var anchorTapListener: (() -> Unit)? = null
    /**
     * Overwritten in bind with the resolved colour resource before any drawing can happen.
     */
    private var scrimColor = 0xFFFF0000.toInt()
    private var shapeType: ShapeType = ShapeType.RECTANGLE
    private var gestureDetector: GestureDetectorCompat? = null
    /**
     * notNull delegates throw if read before assignment; init assigns all but arrowPlaceholder,
     * which is set only by positionDialog.
     */
    private var leftArrowView: View by Delegates.notNull()
    private var rightArrowView: View by Delegates.notNull()
    private var bottomArrowView: View by Delegates.notNull()
    private var dialogLayout: View by Delegates.notNull()
    private var titleTextView: TextView by Delegates.notNull()
    private var bodyTextView: TextView by Delegates.notNull()
    private var backButton: MaterialButton by Delegates.notNull()
    private var nextButton: MaterialButton by Delegates.notNull()
    private var arrowPlaceholder: View by Delegates.notNull()
    private var gestureListener: GestureDetector.SimpleOnGestureListener by Delegates.notNull()

    init {
        inflate(context, R.layout.tutorial_layout, this)
        leftArrowView = findViewById(R.id.leftArrow_imageView)
        rightArrowView = findViewById(R.id.rightArrow_imageView)
        bottomArrowView = findViewById(R.id.bottomArrow_imageView)
        dialogLayout = findViewById(R.id.dialog_layout)
        titleTextView = findViewById(R.id.title_textView)
        bodyTextView = findViewById(R.id.body_textView)
        backButton = findViewById(R.id.back_button)
        nextButton = findViewById(R.id.next_button)

        // A confirmed single tap runs the anchor callback and reports the event consumed; a null
        // event is left to the base listener.
        gestureListener = object : BaseGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                if (e == null) {
                    return super.onSingleTapConfirmed(e)
                }
                anchorTapListener?.invoke()
                return true
            }
        }

        gestureDetector = GestureDetectorCompat(context, gestureListener)
    }

    /**
     * Reporting focus unconditionally makes the overlay claim focus whether or not the framework
     * has given it.
     */
    override fun hasFocus(): Boolean {
        return true
    }

    override fun isFocused(): Boolean {
        return true
    }

    /**
     * onDraw is reached only after bind calls setWillNotDraw(false), because a ViewGroup skips its
     * own drawing by default; so anchorRect is already set here.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val viewWidth = width
        val viewHeight = height

        // Bitmap.createBitmap rejects zero or negative sizes, so nothing is drawn before the first
        // real layout.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return
        }

        val bitmap = createMaskBitmap()
        canvas.drawBitmap(bitmap, 0F, 0F, null)
    }

    /**
     * Decides per event whether the overlay swallows it or lets it reach views below.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no anchor callback, every touch is consumed and nothing beneath can be touched.
        if (anchorTapListener == null) return true

        val isInsideAnchor = anchorRect?.contains(event.x.toInt(), event.y.toInt()) == true
        // Inside the hole with an active listener, the gesture detector decides; inside with an
        // inactive one returns false so the touch falls through; outside the hole returns true,
        // blocking it.
        return if (ListenerChecks.isActive(anchorTapListener) && isInsideAnchor) {
            gestureDetector?.onTouchEvent(event) ?: false
        } else !isInsideAnchor
    }

    /**
     * Builds a new full-size ARGB bitmap on every call, filled with the scrim colour and then
     * pierced by one transparent shape.
     */
    fun createMaskBitmap(): Bitmap {
        val anchorRect = anchorRect!!
        val viewWidth = width
        val viewHeight = height

        val bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(scrimColor)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.TRANSPARENT)
        if (shapeType == ShapeType.CIRCLE) {
            val cx = anchorRect.exactCenterX()
            val cy = anchorRect.exactCenterY()
            // For a 200x100 anchor with 8px padding, radius is 100/2 + 8 = 58, centred on the
            // anchor's exact centre.
            val radius = minOf(anchorRect.width(), anchorRect.height()) / 2F + highlightPadding
            canvas.drawCircle(cx, cy, radius, clearPaint)
        } else if (shapeType == ShapeType.ROUNDED_CORNERS_RECTANGLE) {
            // Padding grows the anchor by highlightPadding on each side; corners use a 12dp
            // radius.
            canvas.drawRoundRect(
                (anchorRect.left - highlightPadding).toFloat(),
                (anchorRect.top - highlightPadding).toFloat(),
                (anchorRect.right + highlightPadding).toFloat(),
                (anchorRect.bottom + highlightPadding).toFloat(),
                dpToPx(12F),
                dpToPx(12F),
                clearPaint
            )
        } else if (shapeType == ShapeType.RECTANGLE) {
            canvas.drawRect(
                (anchorRect.left - highlightPadding).toFloat(),
                (anchorRect.top - highlightPadding).toFloat(),
                (anchorRect.right + highlightPadding).toFloat(),
                (anchorRect.bottom + highlightPadding).toFloat(),
                clearPaint
            )
        }
        return bitmap
    }

    /**
     * Only the two style ids below change the button's stroke, tint and text colours; any other id
     * leaves the button unchanged.
     */
    fun applyButtonStyle(button: MaterialButton, @StyleRes styleRes: Int) {
        when (styleRes) {
            R.style.Sorenson_Olelo_Button_Positive_16 -> {
                button.setStrokeColorResource(R.color.button_primary_default_border)
                button.backgroundTintList =
                    ContextCompat.getColorStateList(context, R.color.button_primary_default_background)
                button.setTextColor(
                    ContextCompat.getColorStateList(
                        context, R.color.button_primary_default_text
                    )
                )
            }

            R.style.Sorenson_Olelo_Button_Outline_Monochromatic_16 -> {
                button.setStrokeColorResource(R.color.button_outline_monochromatic_border)
                button.backgroundTintList =
                    ContextCompat.getColorStateList(context, R.color.button_outline_monochromatic_background)
                button.setTextColor(
                    ContextCompat.getColorStateList(
                        context, R.color.button_outline_monochromatic_text
                    )
                )
            }
        }
    }

    /**
     * Called once by create; it stores state first, so that onDraw, onTouchEvent and
     * positionDialog all see the new anchor.
     */
    private fun bind(
        @ColorRes scrimColor: Int,
        anchorRect: Rect,
        highlightPadding: Int,
        shapeType: ShapeType,
        @StringRes titleId: Int,
        @StringRes bodyTextId: Int,
        nextButtonClickListener: OnClickListener?,
        @StringRes nextButtonTextId: Int?,
        @StyleRes nextButtonStyleId: Int?,
        backButtonClickListener: OnClickListener?,
        anchorTapListener: (() -> Unit)
    ) {
        this.anchorRect = anchorRect
        this.highlightPadding = highlightPadding
        this.shapeType = shapeType
        // The argument is a colour resource id, so it is resolved to an ARGB int before being
        // kept.
        this.scrimColor = ContextCompat.getColor(context, scrimColor)
        this.anchorTapListener = anchorTapListener

        titleTextView.text = context.getString(titleId)
        bodyTextView.text = context.getString(bodyTextId)

        nextButton.setOnClickListener(nextButtonClickListener)
        nextButtonTextId?.let {
            nextButton.text = context.getString(it)
        }
        nextButtonStyleId?.let {
            applyButtonStyle(nextButton, it)
        }

        backButton.setOnClickListener(backButtonClickListener)
        // The back button appears only when a listener for it is given.
        backButton.visibility = if (backButtonClickListener != null) {
            View.VISIBLE
        } else {
            View.GONE
        }

        setWillNotDraw(false)
        // Posting defers placement until after layout, when width, height and the arrow views'
        // sizes are known; focusability is enabled there too.
        post {
            positionDialog(anchorRect)
            isFocusable = true
        }
    }

    /**
     * figures out the anchorrect's quadrant, sets the padding, etc.
     */
    fun positionDialog(anchorRect: Rect) {
        // The global visible rect of this view sets the quadrant grid and, in the pre-draw
        // listener, the top edge the dialog is measured against.
        val viewBounds = Rect()
        getGlobalVisibleRect(viewBounds)
        val quad = findAnchorZone(viewBounds)
        val viewHeight = height
        val viewWidth = width

        val isAnchorInTopLeft = quad == 0
        val isAnchorInTopRight = quad == 1
        val isAnchorInBottomLeft = quad == 2
        val isAnchorInBottomRight = quad == 3

        // Width 0 means match constraints in ConstraintLayout, so the dialog spans its
        // constraints, capped by matchConstraintMaxWidth below.
        dialogLayout.layoutParams = dialogLayout.layoutParams.apply {
            width = 0
            height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        }

        if (isAnchorInTopLeft) {
            // Arrow sits to the right of the anchor; the dialog follows to the right of the arrow.

            arrowPlaceholder = leftArrowView

            arrowPlaceholder.layoutParams = (arrowPlaceholder.layoutParams as LayoutParams).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                marginStart = (anchorRect.right + dpToPx(8F)).toInt()
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                // Centres the arrow vertically on the anchor: anchor top 100, height 60 and arrow
                // height 40 give 100 + 30 - 20 = 110.
                topMargin = anchorRect.top +
                        anchorRect.height() / 2 -
                        arrowPlaceholder.height / 2
                endToStart = dialogLayout.id
            }
            dialogLayout.layoutParams = (dialogLayout.layoutParams as LayoutParams).apply {
                startToEnd = arrowPlaceholder.id
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                // The dialog's top starts at 90% of the anchor's top, slightly above the anchor.
                topMargin = (anchorRect.top * 0.9).toInt()
                // Cap is 70% of the view width, e.g. 1080 becomes 756.
                matchConstraintMaxWidth = (viewWidth * 0.7).toInt()
            }
        } else if (isAnchorInTopRight) {
            arrowPlaceholder = rightArrowView
            arrowPlaceholder.layoutParams = (arrowPlaceholder.layoutParams as LayoutParams).apply {
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                // Measured from the right edge, so the arrow ends 8dp left of the anchor's left
                // side.
                marginEnd = (viewWidth - anchorRect.left + dpToPx(8F)).toInt()
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                // In this branch arrow and dialog get fixed offsets of 30% and 28% of the view
                // height, not values derived from the anchor.
                topMargin = (viewHeight * 0.3).toInt()
            }
            dialogLayout.layoutParams = (dialogLayout.layoutParams as LayoutParams).apply {
                endToStart = arrowPlaceholder.id
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                topMargin = (viewHeight * 0.28).toInt()
                matchConstraintMaxWidth = (viewWidth * 0.7).toInt()
            }
        } else if (isAnchorInBottomLeft || isAnchorInBottomRight) {
            arrowPlaceholder = bottomArrowView
            arrowPlaceholder.layoutParams = (arrowPlaceholder.layoutParams as LayoutParams).apply {
                bottomToBottom = LayoutParams.PARENT_ID
                // This reduces to viewHeight - anchor.top + 8dp: height 2000, anchor 1500..1600
                // and 8dp = 21px give 2000 - 1600 + 100 + 21 = 521, putting the arrow's bottom 8dp
                // above the anchor.
                bottomMargin = viewHeight - anchorRect.bottom + anchorRect.height() + dpToPx(8F).toInt()
                startToStart = LayoutParams.PARENT_ID
                // Centres the arrow horizontally on the anchor's midpoint.
                marginStart = anchorRect.left + anchorRect.width() / 2 - arrowPlaceholder.width / 2
            }
            dialogLayout.layoutParams = (dialogLayout.layoutParams as LayoutParams).apply {
                bottomToTop = arrowPlaceholder.id
                startToStart = LayoutParams.PARENT_ID
                endToEnd = LayoutParams.PARENT_ID
                marginStart = dpToPx(12F).toInt()
                marginEnd = dpToPx(12F).toInt()
                // Bias 0 pushes the dialog to the left margin for a bottom-left anchor, bias 1 to
                // the right for bottom-right.
                horizontalBias = if (isAnchorInBottomLeft) 0F else 1F
                topToTop = LayoutParams.PARENT_ID
                verticalBias = 1F
                matchConstraintMaxWidth = (viewWidth * 0.7).toInt()
            }
        }

        // Runs once per frame until the dialog's global top lies below this view's top, or until
        // neither the width nor the padding can change further. Until
        // then, each pass first widens the max width by 10% while that stays under viewWidth (756
        // becomes 831), then shrinks the uniform padding by 1px, never below 0.
        dialogLayout.viewTreeObserver.addOnPreDrawListener(object :
            ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val viewState = Rect()
                dialogLayout.getGlobalVisibleRect(viewState)

                val paddingStep = 1
                // The uniform padding is derived from paddingTop alone and applied to all four
                // sides.
                val newPaddingValue = maxOf(0, dialogLayout.paddingTop - paddingStep)
                val desiredMaxWidth =
                    maxOf(1f, (dialogLayout.layoutParams as LayoutParams).matchConstraintMaxWidth * 1.1f)

                val shouldExpandMaxWidth =
                    desiredMaxWidth < viewWidth
                val shouldRemovePadding =
                    !shouldExpandMaxWidth && dialogLayout.paddingTop > 0

                // Removing the listener ends the adjustment; returning true lets the current frame
                // draw.
                if (viewState.top > viewBounds.top || (!shouldRemovePadding && !shouldExpandMaxWidth)) {
                    dialogLayout.viewTreeObserver.removeOnPreDrawListener(this)
                    return true
                }

                if (shouldExpandMaxWidth) {
                    dialogLayout.layoutParams = (dialogLayout.layoutParams as LayoutParams).apply {
                        matchConstraintMaxWidth = desiredMaxWidth.toInt()
                    }
                } else {
                    dialogLayout.setPadding(newPaddingValue, newPaddingValue, newPaddingValue, newPaddingValue)
                }
                // Marks the dialog for a fresh measure so the next pre-draw pass sees the changed
                // width or padding.
                dialogLayout.forceLayout()

                return true
            }
        })

        // findAnchorZone returns -1 when the anchor lies in no quadrant; then nothing is made
        // visible and only a log line is written.
        if (quad in 0..3) {
            arrowPlaceholder.visibility = View.VISIBLE
            dialogLayout.visibility = View.VISIBLE
            requestLayout()
        } else {
            Logger.log("[tutorial] cannot render tutorial as anchor is in zone $quad")
        }
    }

    /**
     * Converts using the current display density: at density 2.625, 8dp gives 21px.
     */
    fun dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            resources.displayMetrics
        )
    }

    /**
     * Figure out which quadrant the anchorView intersects with the most
     *
     * Returns -1 if no intersection
     */
    fun findAnchorZone(viewBounds: Rect): Int {
        // Returns 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, or -1.
        val anchorRect = anchorRect!!
        val left = viewBounds.left
        val top = viewBounds.top
        val right = viewBounds.right
        val bottom = viewBounds.bottom
        // Quadrants split at right/2 and bottom/2 of the given rect.
        val topLeftBounds =
            Rect(left, top, right / 2, bottom / 2)
        val topRightBounds =
            Rect(right / 2, top, right, bottom / 2)
        val bottomLeftBounds =
            Rect(left, bottom / 2, right / 2, bottom)
        val bottomRightBounds =
            Rect(right / 2, bottom / 2, right, bottom)
        // Rect.intersect replaces each quadrant rect with its overlap with the anchor when they
        // intersect and returns true, so the copies below measure the overlap area, not the whole
        // quadrant.
        val topLeftIntersection = topLeftBounds.intersect(anchorRect)
        val topRightIntersection = topRightBounds.intersect(anchorRect)
        val bottomLeftIntersection = bottomLeftBounds.intersect(anchorRect)
        val bottomRightIntersection = bottomRightBounds.intersect(anchorRect)
        // Starting at -1 lets the first overlap win even with zero area; the strict > below keeps
        // the earlier quadrant on ties, in order 0, 1, 2, 3.
        var largestArea = -1
        var largestAreaQuad = -1
        var currentArea = 0

        if (topLeftIntersection) {
            val intersectionTopLeft = Rect(topLeftBounds)
            currentArea = intersectionTopLeft.width() * intersectionTopLeft.height()
            largestArea = currentArea
            largestAreaQuad = 0
        }
        if (topRightIntersection) {
            val intersectionTopRight = Rect(topRightBounds)
            currentArea = intersectionTopRight.width() * intersectionTopRight.height()
            if (currentArea > largestArea) {
                largestArea = currentArea
                largestAreaQuad = 1
            }
        }
        if (bottomLeftIntersection) {
            val intersectionBottomLeft = Rect(bottomLeftBounds)
            currentArea = intersectionBottomLeft.width() * intersectionBottomLeft.height()
            if (currentArea > largestArea) {
                largestArea = currentArea
                largestAreaQuad = 2
            }
        }
        if (bottomRightIntersection) {
            val intersectionBottomRight = Rect(bottomRightBounds)
            currentArea = intersectionBottomRight.width() * intersectionBottomRight.height()
            if (currentArea > largestArea) {
                largestArea = currentArea
                largestAreaQuad = 3
            }
        }
        return largestAreaQuad
    }

    companion object {
        /**
         * Requires an Activity as context; scrim, next-button style and text, and back listener
         * have defaults, and the returned view is not yet attached to any parent.
         */
        fun create(
            context: Activity,
            @ColorRes scrimColor: Int = R.color.sorenson_gray_70percent,
            anchorRect: Rect,
            highlightPadding: Int,
            shapeType: ShapeType,
            @StringRes titleId: Int,
            @StringRes bodyTextId: Int,
            nextButtonAction: View.OnClickListener,
            @StringRes nextButtonTextId: Int? = null,
            @StyleRes nextButtonStyleId: Int? = R.style.Sorenson_Olelo_Button_Positive_16,
            backButtonClickListener: View.OnClickListener? = null,
            anchorTapListener: () -> Unit
        ): TutorialView {
            val result = TutorialView(context)
            result.bind(
                scrimColor,
                anchorRect,
                highlightPadding,
                shapeType,
                titleId,
                bodyTextId,
                nextButtonAction,
                nextButtonTextId,
                nextButtonStyleId,
                backButtonClickListener,
                anchorTapListener
            )
            return result
        }
    }
}
