/*
 * Runs the in-person captioning record screen: it builds a view model from a captions repository
 * and a speech transcriber, then collects its captions, recording state, audio level and timer
 * flows into the transcript list, the controls, the visualizer and the timer. Button taps go
 * through analytics logging and then to the view model's start, pause, resume, stop-and-save and
 * cancel calls, and a completed save opens the details screen. Two flags, isUserScrolling and
 * isEditing, are shared by the scroll, touch and editor handlers and decide whether new captions
 * autoscroll and whether the "more" view shows. Caption text size comes from pinch gestures or a
 * picker dialog and is saved to the shared preference store.
 */
package com.evrevia.olelo.inpersoncaptioning.presentation.record

import android.Manifest
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AnalyticsTracker
import app.core.CaptionsRepositoryImpl
import app.core.DialogUtils
import app.core.EntryAdapter
import app.core.IPCRecordViewModelFactory
import app.core.KeyboardUtil
import app.core.Logger
import app.core.CaptionConfig as PreferenceStore
import app.core.ScaleGestureListeners
import app.core.SpeechTranscriber
import com.evrevia.olelo.R
import com.evrevia.olelo.inpersoncaptioning.data.datasource.db.InPersonCaptioningDB
import com.evrevia.olelo.inpersoncaptioning.presentation.AudioVisualizerView
import com.evrevia.olelo.inpersoncaptioning.presentation.PinchToZoomNestedScrollView
import com.evrevia.olelo.inpersoncaptioning.presentation.details.IPCDetailsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Activity for a live captioning session; it also registers itself as a global layout listener
 * while started.
 */
class IPCRecordActivity : AppCompatActivity(), ViewTreeObserver.OnGlobalLayoutListener {
    private lateinit var viewModel: IPCRecordViewModel
    private val btnClose by lazy { findViewById<ImageButton>(R.id.btn_close)!! }
    private val btnRecord by lazy { findViewById<ImageButton>(R.id.btn_record)!! }
    private val btnPauseResume by lazy { findViewById<ImageButton>(R.id.btn_pause)!! }
    private val btnTextSize by lazy { findViewById<ImageButton>(R.id.btn_text_size)!! }
    private val scrollView by lazy { findViewById<PinchToZoomNestedScrollView>(R.id.nested_scroll_view)!! }
    private val recyclerView by lazy { findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)!! }
    private val audioVisualizer by lazy { findViewById<AudioVisualizerView>(R.id.audio_visualizer)!! }
    private val tvTimer by lazy { findViewById<TextView>(R.id.tv_timer)!! }
    private val etName by lazy { findViewById<EditText>(R.id.et_name)!! }
    private val tvDate by lazy { findViewById<TextView>(R.id.tv_date)!! }
    private val tvRecordInstructions by lazy { findViewById<TextView>(R.id.tv_record_instructions)!! }
    private val more by lazy { findViewById<TextView>(R.id.more)!! }
    private val contentWrapper by lazy { findViewById<ConstraintLayout>(R.id.ipc_content_wrapper)!! }
    private val scrollableContentWrapper by lazy { findViewById<LinearLayout>(R.id.nested_scroll_content)!! }
    /**
     * Holds the caption rows shown in the list and their text size; both the pinch listener and
     * the picker dialog write its textSize.
     */
    private val adapter = EntryAdapter()

    private lateinit var scaleGestureDetector: ScaleGestureDetector
    /**
     * True whenever the scroll view is not at the bottom after a scroll event; while true,
     * incoming captions do not autoscroll.
     */
    private var isUserScrolling = false
    /**
     * Set true when a touch on the name field is released; cleared by Done, the "more" view and
     * clearEditFocus. While true, scheduleScrollToFocus does nothing.
     */
    private var isEditing = false
    /**
     * Pending delayed update of the "more" view's visibility; each new update cancels the previous
     * one, so only the latest runs.
     */
    private var scrollingStateJob: Job? = null

    companion object {
        /**
         * Lower bound for the pinch clamp only; sizes from the picker dialog go to applyTextSize
         * without this clamp.
         */
        private const val MIN_TEXT_SIZE = 12f

        /**
         * Fragment tag for the text size picker plus the screen name and button labels sent to
         * analytics.
         */
        private object Tags {
            const val TEXT_SIZE_PICKER = "OleloStatePicker"
            const val ANALYTICS_NAME = "in person captions record"
            const val RECORD = "record"
            const val STOP = "stop recording"
            const val PAUSE = "pause recording"
            const val RESUME = "resume recording"
            const val EXIT = "exit"
            const val CONFIRM_EXIT = "confirm exit"
            const val CANCEL_EXIT = "cancel exit"
            const val FONT_SIZE = "change font size"
            const val CONFIRM_EXIT_POPUP = "confirm exit popup"
        }
    }

    /**
     * Recording phases that updateControls maps to button icons and click handlers.
     */
    enum class State {
        IDLE, RECORDING, PAUSED
    }

    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        checkScrollableOverflow()
    }

    /**
     * The default back handling runs first, then the keyboard is hidden and the name field's focus
     * is cleared shortly after.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        hideKeyboard()
    }

    // Pinch-to-zoom listener that scales the caption text size between 12 and 50.
    private val scaleListener = ScaleGestureListeners.create { scaleFactor ->
        val pref = (adapter.textSize * scaleFactor)
            .coerceAtMost(50f)
            .coerceAtLeast(MIN_TEXT_SIZE)
        // Example: size 40 with scale factor 1.5 gives 60, clamped to 50; size 14 with factor 0.5
        // gives 7, raised to 12.
        adapter.textSize = pref
        // Stored as an integer, so a size of 18.7 is saved as 18 and comes back as 18 on the next
        // onCreate.
        PreferenceStore.getInstance(this).fontSize = pref.toInt()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_person_captioning_record)
        // ViewModelProvider returns the same view model across configuration changes, so the
        // factory's repository and transcriber are only used when none exists yet.
        viewModel = ViewModelProvider(
            this, IPCRecordViewModelFactory(
                repository = CaptionsRepositoryImpl(InPersonCaptioningDB.companion.getDatabase(this)),
                transcriber = SpeechTranscriber()
            )
        ).get(IPCRecordViewModel::class.java)

        try {
            // Asks for microphone and network permission with request code 5; any exception is
            // logged and setup continues.
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.INTERNET
                ), 5
            )
        } catch (ex: Exception) {
            Logger.e(ex, "could not init sdk")
        }

        // Set up pinch-to-zoom gesture detector
        scaleGestureDetector = ScaleGestureDetector(this, scaleListener)
        // The custom scroll view passes pinch events to this detector, which drives scaleListener.
        scrollView.setScaleGestureDetector(scaleGestureDetector)

        // Set up RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)

        val pref = PreferenceStore.getInstance(this)
        // The saved font size is an integer and becomes the adapter's float text size before the
        // list is attached.
        adapter.textSize = pref.fontSize.toFloat()
        recyclerView.adapter = adapter

        // Detect manual scrolling and update the scrolling state
        scrollView.setOnScrollChangeListener(View.OnScrollChangeListener { _, _, _, _, _ -> onScrollChanged() })

        // Shows the idle controls until the recording state flow emits.
        updateControls(State.IDLE)
        btnTextSize.setOnClickListener { onTextSizeClick(it) }
        btnClose.setOnClickListener { onExitClick(it) }

        // Keep the recording title in sync with the name field
        etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {
                // Called as the user types or deletes characters
                val updatedText = p0?.toString() ?: ""

                // Runs on every edit, so the view model title always matches the field, and a null
                // Editable becomes an empty title.
                viewModel.title = updatedText
            }
        })

        etName.setOnEditorActionListener { v, actionId, event ->
            onEditorAction(v, actionId, event)
        }

        // onEditTouch returns false, so the EditText still gets the touch for focus and cursor
        // placement.
        etName.setOnTouchListener { v, event ->
            onEditTouch(v, event)
        }

        val dateFormat =
            SimpleDateFormat("MMMM d', 'yyyy", Locale.getDefault())
        val currentDate = dateFormat.format(Date())
        tvDate.text = currentDate

        more.setOnClickListener { v ->
            onMoreClick(v)
        }

        // repeatOnLifecycle cancels these four collectors when the activity stops and relaunches
        // them on start, so the UI is only updated while visible.
        lifecycleScope.launch {
            // UI scoped coroutine
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.captionsFlow.collect { items -> onTranscriptUpdated(items) } }
                launch { viewModel.recordingStateFlow.collect { state -> updateControls(state) } }
                launch { viewModel.levelFlow.collect { level -> audioVisualizer.setAmplitudeLevel(level) } }
                launch { viewModel.timerTextFlow.collect { text -> tvTimer.text = text } }
            }
        }

        // Start with focus cleared
        scheduleClearFocus()
    }

    /**
     * Leaves editing mode, recomputes the scrolling state and jumps back to the newest captions.
     */
    private fun onMoreClick(v: android.view.View) {
        // Keep editing mode false so live updates can scroll
        isEditing = false
        // Resume autoscroll by updating user scrolling state based on current position
        updateUserScrollingState()
        hideKeyboard()
        // Scroll back to the latest captions
        scheduleScrollToFocus()
    }

    override fun onStart() {
        super.onStart()
        // Added in onStart and removed in onStop, so onGlobalLayout only runs while the screen is
        // visible.
        contentWrapper.viewTreeObserver.addOnGlobalLayoutListener(this)
        // Track that the user entered the in person captions screen.
        AnalyticsTracker.logViewShown(Tags.ANALYTICS_NAME)
    }

    override fun onStop() {
        super.onStop()
        contentWrapper.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    /**
     * Shows the "more" view when the transcript overflows the viewport while editing and not at
     * the bottom. Example: viewport 800, content 600 plus 16 and 16 padding gives 632, no
     * overflow, so nothing changes. It never hides the view; hiding happens in
     * updateUserScrollingState.
     */
    override fun onGlobalLayout() {
        val contentHeight =
            scrollableContentWrapper.height + scrollView.paddingTop + scrollView.paddingBottom
        if ((scrollView.height < contentHeight) and isEditing and !isAtBottom()) {
            more.visibility = android.view.View.VISIBLE
        }
    }

    /**
     * Uses the same overflow test as onGlobalLayout but refreshes the scrolling state instead of
     * showing the view directly.
     */
    private fun checkScrollableOverflow() {
        scrollView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val contentHeight =
            scrollableContentWrapper.height + scrollView.paddingTop + scrollView.paddingBottom
        if ((scrollView.height < contentHeight) and isEditing and !isAtBottom()) {
            updateUserScrollingState()
        }
    }

    /**
     * The list is made visible before viewModel.start, so the first captions appear in a shown
     * list instead of behind the instructions.
     */
    private fun startRecording() {
        // User taps start: reveal captions UI and begin listening
        AnalyticsTracker.logButtonTap(Tags.ANALYTICS_NAME, Tags.RECORD)
        hideKeyboard()
        tvRecordInstructions.visibility = android.view.View.GONE
        recyclerView.visibility = android.view.View.VISIBLE
        viewModel.start()
    }

    private fun resumeRecording() {
        AnalyticsTracker.logButtonTap(Tags.ANALYTICS_NAME, Tags.RESUME)
        viewModel.resume()
    }

    private fun pauseRecording() {
        AnalyticsTracker.logButtonTap(Tags.ANALYTICS_NAME, Tags.PAUSE)
        viewModel.pause()
    }

    private fun stopRecording() {
        AnalyticsTracker.logButtonTap(Tags.ANALYTICS_NAME, Tags.STOP)
        // The callback gets the saved recording's id; this screen finishes and the details screen
        // for that id opens.
        viewModel.stopAndSave { id ->
            // Close this screen and open the details of the saved recording
            finish()
            this.startActivity(IPCDetailsActivity.newIntent(this, id))
        }
    }

    private fun onTextSizeClick(view: android.view.View) {
        // Log text size picker tap.
        AnalyticsTracker.logButtonTap(Tags.ANALYTICS_NAME, Tags.FONT_SIZE)
        showTextSizePicker()
    }

    private fun onExitClick(view: android.view.View) {
        // Log exit button tap.
        AnalyticsTracker.logButtonTap(Tags.ANALYTICS_NAME, Tags.EXIT)
        confirmExit()
    }

    private fun showTextSizePicker() {
        val fm = supportFragmentManager
        // A second tap while the picker is already showing returns here, so only one dialog exists
        // at a time.
        if (fm.findFragmentByTag(Tags.TEXT_SIZE_PICKER) != null) {
            return
        }
        // The dialog starts from the adapter's current size, and each size it reports is applied
        // and saved.
        val fragment = TextSizeDialogFragment.Companion.newInstance(adapter.textSize)
        fragment.setOnSizeChangedListener { newSize ->
            applyTextSize(newSize)
        }
        fragment.show(supportFragmentManager, Tags.TEXT_SIZE_PICKER)
    }

    private fun applyTextSize(newSize: Float) {
        Logger.d("onTextSizeChanged $newSize")
        adapter.textSize = newSize
        // Persist the user’s chosen text size as an integer.
        val pref = PreferenceStore.getInstance(this)
        // Truncated to an integer, matching how the pinch path saves the size.
        pref.fontSize = newSize.toInt()
    }

    /**
     * The popup view is logged before the check below, so it is logged even when the screen closes
     * without a dialog.
     */
    private fun confirmExit() {
        // Log confirmation popup shown.
        AnalyticsTracker.logViewShownDetailed(
            Tags.CONFIRM_EXIT_POPUP,
            null,
            Tags.ANALYTICS_NAME,
            null
        )

        // The dialog is only shown when viewModel.finished is true; otherwise the activity closes
        // at once.
        if (!viewModel.finished) {
            // Nothing to confirm, exit
            finish()
            return
        }

        DialogUtils.showDialog(
            this,
            getString(R.string.exit_live_caption_title),
            getString(R.string.exit_live_caption_message),
            getString(R.string.leave),
            getString(R.string.cancel),
            true,
            true,
            { dialog ->
                // User confirmed leaving the screen.
                AnalyticsTracker.logButtonTap(Tags.ANALYTICS_NAME, Tags.CONFIRM_EXIT)
                // Cancels the view model's session before the dialog is dismissed and the activity
                // finishes.
                viewModel.cancel()
                dialog.dismiss()
                finish()
            },
            { dialog ->
                // User chose to stay on the screen.
                AnalyticsTracker.logButtonTap(Tags.ANALYTICS_NAME, Tags.CANCEL_EXIT)
                dialog.dismiss()
            }
        )
    }

    /**
     * The list always gets the new items; only the scroll to the newest caption depends on the two
     * flags.
     */
    private fun onTranscriptUpdated(items: List<EntryAdapter.Item>) {
        adapter.setItems(items)
        // Autoscroll only if not user scrolling and not editing
        if (!isUserScrolling and !isEditing) {
            // Ensure no cursor/insertion point is visible while captions are updating.
            etName.setCursorVisible(false)
            // Post the scroll so it runs after the pending layout pass.
            scheduleScrollToFocus()
        }
    }

    /**
     * Rebinds both buttons on every state: record starts in IDLE and stops in RECORDING and
     * PAUSED, while pause has no listener in IDLE, pauses in RECORDING and resumes in PAUSED.
     */
    private fun updateControls(state: State) {
        when (state) {
            State.IDLE -> {
                btnRecord.setImageResource(R.drawable.btn_record_start)
                btnRecord.setOnClickListener { startRecording() }
                btnPauseResume.setImageResource(R.drawable.btn_pause_disabled)
                btnPauseResume.setOnClickListener(null)
            }

            State.RECORDING -> {
                btnRecord.setImageResource(R.drawable.btn_record_stop)
                btnRecord.setOnClickListener { stopRecording() }
                btnPauseResume.setImageResource(R.drawable.btn_pause_enabled)
                btnPauseResume.setOnClickListener { pauseRecording() }
            }

            State.PAUSED -> {
                btnRecord.setImageResource(R.drawable.btn_record_stop)
                btnRecord.setOnClickListener { stopRecording() }
                btnPauseResume.setImageResource(R.drawable.btn_unpause)
                btnPauseResume.setOnClickListener { resumeRecording() }
            }
        }
    }

    private fun onScrollChanged() {
        updateUserScrollingState()
    }

    /**
     * Example: two scroll events 20 ms apart cancel the first job, so "more" changes only once, 50
     * ms after the last event. It shows if the user scrolled up or is editing.
     */
    private fun updateUserScrollingState() {
        isUserScrolling = !isAtBottom()
        scrollingStateJob?.cancel()
        scrollingStateJob = lifecycleScope.launch(Dispatchers.Main) {
            delay(50L)
            more.isVisible = isUserScrolling or isEditing
        }
    }

    /**
     * Posting to the scroll view runs the scroll after the pending layout, so newly added rows are
     * measured before it scrolls.
     */
    private fun scheduleScrollToFocus() {
        if (isEditing) {
            // Don't scroll if editing
            return
        }
        scrollView.post {
            scrollToBottomAfterFocus()
        }
    }

    /**
     * The 100 ms delay lets the current touch or keyboard change finish before focus is cleared.
     */
    private fun scheduleClearFocus() {
        // Clear the name field's focus shortly afterwards.
        etName.postDelayed({
            clearEditFocus()
        }, 100L)
    }

    /**
     * Clearing focus also ends editing mode, letting autoscroll resume on the next caption update.
     */
    private fun clearEditFocus() {
        etName.clearFocus()
        isEditing = false
    }

    /**
     * Hides the soft keyboard from the root content view and, through scheduleClearFocus, clears
     * editing mode 100 ms later.
     */
    fun hideKeyboard() {
        val view = findViewById<View>(android.R.id.content)!!
        KeyboardUtil.hideSoftInputFromView(this, view)
        scheduleClearFocus()
    }

    private fun isAtBottom(): Boolean {
        // canScrollVertically(1) is false once no further downward scroll is possible, which
        // counts as at the bottom.
        return !scrollView.canScrollVertically(1)
    }

    private fun scrollToBottomAfterFocus() {
        // Scrolls the scroll view all the way down to the newest captions.
        scrollView.fullScroll(View.FOCUS_DOWN)
    }

    // Handles touch events on the edit text view.
    private fun onEditTouch(
        v: View,
        event: MotionEvent,
    ): Boolean {
        // When we are touching the edit text view, ensure that the scroll view does not intercept touch events
        scrollView.requestDisallowInterceptTouchEvent(true)

        // When the user releases their touch on the edit text view
        if (event.action == MotionEvent.ACTION_UP) {
            // Make the cursor visible
            (v as EditText).isCursorVisible = true
            // Mark that we are editing
            isEditing = true
            // Scroll to top when editing begins
            scrollView.scrollTo(0, 0)
            // Re-allow the scroll view to intercept touch events
            scrollView.requestDisallowInterceptTouchEvent(false)
        }
        // Returning false lets the EditText process the touch as usual.
        return false
    }

    // Handles editor actions from the edit text view.
    private fun onEditorAction(
        v: TextView,
        actionId: Int,
        event: KeyEvent?,
    ): Boolean {
        // if the user pressed the done button
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // hide the keyboard so that the user can see the rest of the captions
            hideKeyboard()
            // mark that we are no longer editing
            isEditing = false
            // scroll back to the latest captions
            scheduleScrollToFocus()
            // Consumes Done; other editor actions return false and get the default handling.
            return true
        }
        return false
    }
}
