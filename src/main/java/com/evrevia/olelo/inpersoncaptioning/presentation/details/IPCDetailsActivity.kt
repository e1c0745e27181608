/*
 * Shows one saved transcription, chosen by an id passed in the intent, and lets the user rename,
 * share, delete and pinch-resize it. The view model's details flow fills the name field, the date,
 * the duration and the entry adapter. Edits to the name collect in editedName and are written back
 * through updateName when the activity pauses. Caption text size is shared between
 * adapter.textSize and CaptionConfig.fontSize, so a pinch here also changes the stored setting.
 */
package com.evrevia.olelo.inpersoncaptioning.presentation.details

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ScaleGestureDetector
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.core.AnalyticsTracker
import app.core.CaptionConfig
import app.core.CaptionsRepositoryImpl
import app.core.DialogBuilder
import app.core.EntryAdapter
import app.core.IPCDetailsViewModel
import app.core.IPCDetailsViewModelFactory
import app.core.KeyboardUtil
import app.core.ScaleGestureListeners as ScaleListenerFactory
import com.google.android.material.snackbar.Snackbar
import com.evrevia.olelo.R
import com.evrevia.olelo.inpersoncaptioning.data.datasource.db.InPersonCaptioningDB
import com.evrevia.olelo.inpersoncaptioning.presentation.PinchToZoomRecyclerView
import kotlinx.coroutines.launch

class IPCDetailsActivity : AppCompatActivity() {

    /**
     * These lazy lookups resolve on first access, so they are only valid after setContentView has
     * run in onCreate. The !! throws if the layout lacks the id.
     */
    private val btnClose: ImageButton by lazy { findViewById<ImageButton>(R.id.btn_close)!! }
    private val btnShare: ImageButton by lazy { findViewById<ImageButton>(R.id.btn_share)!! }
    private val btnDelete: ImageButton by lazy { findViewById<ImageButton>(R.id.btn_delete)!! }
    private val recyclerView: PinchToZoomRecyclerView by lazy { findViewById<PinchToZoomRecyclerView>(R.id.recycler_view)!! }
    private val etName: EditText by lazy { findViewById<EditText>(R.id.et_name)!! }
    private val tvDate: TextView by lazy { findViewById<TextView>(R.id.tv_date)!! }
    private val tvDuration: TextView by lazy { findViewById<TextView>(R.id.tv_duration)!! }

    private val adapter = EntryAdapter()
    private lateinit var scaleGestureDetector: ScaleGestureDetector
    // Text size follows the pinch scale, kept between 12 and 50
    private val scaleListener = ScaleListenerFactory.create { scale ->
        val currentSize = (adapter.textSize * scale)
            .coerceAtMost(50.0f)
            .coerceAtLeast(12.0f)
        // For example, a size of 40 with a scale of 1.5 gives 60, which is clamped to 50. That
        // value is applied to the adapter and stored as the integer 50.
        adapter.textSize = currentSize
        CaptionConfig.getInstance(this).fontSize = currentSize.toInt()
    }

    /**
     * Stays null when the intent has no extras, and then saveName does nothing and delete only
     * closes the screen.
     */
    private var transcriptionId: Long? = null
    /**
     * Stays null until the watcher fires. The setText call in the details collector fires it too,
     * so the loaded name is saved back on pause even without a user edit.
     */
    private var editedName: String? = null

    companion object {
        /**
         * The id goes under "transcription_id", the same key onCreate reads back.
         */
        fun newIntent(context: Context, id: Long): Intent {
            val intent = Intent(context, IPCDetailsActivity::class.java)
            intent.putExtra("transcription_id", id)
            return intent
        }
    }

    private lateinit var viewModel: IPCDetailsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_person_captioning_details)
        viewModel = ViewModelProvider(
            this,
            IPCDetailsViewModelFactory(CaptionsRepositoryImpl(InPersonCaptioningDB.companion.getDatabase(this))),
        )[IPCDetailsViewModel::class.java]
        // The detector is passed to the recycler view so that pinch gestures there reach
        // scaleListener.
        scaleGestureDetector = ScaleGestureDetector(this, scaleListener)
        recyclerView.setScaleGestureDetector(scaleGestureDetector)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The stored font size is applied before the adapter is attached, so the first layout
        // already uses it.
        adapter.textSize = CaptionConfig.getInstance(this).fontSize.toFloat()
        recyclerView.adapter = adapter

        // Everything in this block, including loading the details and the rating prompt, runs only
        // when the intent has extras.
        intent.extras?.getLong("transcription_id")?.let {
            transcriptionId = it
            etName.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun afterTextChanged(editable: Editable?) {
                    editedName = editable?.toString().orEmpty()
                }
            })
            // Done hides the keyboard and consumes the action. Any other action returns false so
            // the default handling applies.
            etName.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardUtil.hideSoftInput(this)
                    true
                } else {
                    false
                }
            }
            // repeatOnLifecycle cancels both collectors when the activity drops below STARTED and
            // launches them again on the next start, so the flows are resubscribed each time.
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    launch {
                        // Here it is the transcription id from the enclosing let. Null emissions
                        // are skipped, so the views keep their last values.
                        viewModel.observeDetails(it).collect { item ->
                            item?.let {
                                etName.setText(item.name)
                                tvDate.text = item.date
                                tvDuration.text = item.duration
                                adapter.setItems(item.items)
                            }
                        }
                    }
                    launch {
                        // Only a true emission shows the thank-you snackbar.
                        viewModel.observeRatingPrompt().collect { shouldTrack ->
                            if (shouldTrack) {
                                showRatingThanks()
                            }
                        }
                    }
                }
            }
        }

        btnClose.setOnClickListener {
            AnalyticsTracker.logButtonTap("in person captions details", "close")
            finish()
        }

        btnShare.setOnClickListener {
            AnalyticsTracker.logButtonTap("in person captions details", "share")
            share()
        }

        btnDelete.setOnClickListener {
            AnalyticsTracker.logButtonTap("in person captions details", "delete")
            // The id may be null. The dialog still appears, but confirming then only closes the
            // screen.
            confirmDelete(transcriptionId)
        }
    }

    override fun onPause() {
        // The name is saved before super.onPause, so leaving the screen persists any edit.
        saveName()
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        AnalyticsTracker.logViewShown("in person captions details")
    }

    private fun confirmDelete(id: Long?) {
        AnalyticsTracker.logViewShownDetailed(
            "confirm delete popup",
            null,
            "in person captions details",
            null,
        )
        DialogBuilder.showConfirmDialog(
            this,
            getString(R.string.delete_caption_title),
            getString(R.string.delete_caption_message),
            getString(R.string.delete),
            getString(R.string.cancel),
            true,
            true,
            { dialog ->
                AnalyticsTracker.logButtonTap("in person captions details", "confirm delete")
                // The delete is requested first, then the dialog is dismissed and the activity
                // finishes regardless of whether there was an id.
                id?.let {
                    viewModel.deleteTranscription(it)
                }
                dialog.dismiss()
                finish()
            },
            { dialog ->
                AnalyticsTracker.logButtonTap("in person captions details", "cancel delete")
                dialog.dismiss()
            },
        )
    }

    private fun saveName() {
        // Both an id and an edited name are needed, otherwise nothing is written.
        val id = transcriptionId ?: return
        val name = editedName ?: return
        viewModel.updateName(id, name)
    }

    private fun share() {
        // The name comes first, then the date, then a blank line, then each entry's toString on
        // its own line. With two entries A and B the text is "Name\nDate\n\nA\nB".
        var text = etName.text.toString() + "\n" + tvDate.text + "\n"
        for (item in adapter.getItems()) {
            text += "\n$item"
        }
        val intent = Intent(android.content.Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.call_transcript))
        intent.putExtra(Intent.EXTRA_TEXT, text)
        startActivity(Intent.createChooser(intent, getString(R.string.share_with)))
    }

    private fun showRatingThanks() {
        // The activity's content root anchors the snackbar.
        val rootView: View = findViewById<View>(android.R.id.content)!!
        Snackbar.make(
            rootView,
            R.string.thank_you_for_rating,
            Snackbar.LENGTH_SHORT,
        ).show()
    }
}
