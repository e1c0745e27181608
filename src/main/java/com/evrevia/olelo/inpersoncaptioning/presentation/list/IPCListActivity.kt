/*
 * Shows the saved in-person captions inside the MainActivity shell by inflating its own layout
 * into the shared fragment container. onCreate builds a repository and view model, then collects
 * two flows while the screen is started. The transcription list drives the adapter and the
 * empty-state text. The view state drives the top bar, the main button and the adapter's selection
 * mode. Taps go to onCaptionTapped, and in edit states the main button asks for confirmation
 * before calling the view model's delete.
 */
package com.evrevia.olelo.inpersoncaptioning.presentation.list

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AnalyticsTracker
import app.core.CaptionsRepositoryImpl
import app.core.CaptionsViewModelFactory
import app.core.DialogBuilder
import app.core.IpcListViewState
import app.core.Logger as Log2
import com.google.android.material.button.MaterialButton
import com.evrevia.olelo.R
import com.evrevia.olelo.inpersoncaptioning.data.datasource.db.InPersonCaptioningDB
import com.evrevia.olelo.inpersoncaptioning.presentation.details.IPCDetailsActivity
import com.evrevia.olelo.inpersoncaptioning.presentation.record.IPCRecordActivity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.linphone.activities.MainActivity
import org.linphone.fragments.StatusBarModel

class IPCListActivity : MainActivity() {
    companion object

    /**
     * Assigned in onCreate before the collectors launch. The collectors and click lambdas read it,
     * so none of them may run before onCreate.
     */
    private lateinit var viewModel: IPCListViewModel

    /**
     * Resolved on first access, which must come after onCreate inflates the list layout. Earlier
     * access gets null from findViewById, and the !! then throws.
     */
    private val btnMain by lazy { findViewById<MaterialButton>(R.id.btn_main)!! }

    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recycler_view)!! }
    private val tvNoSavedCaptions by lazy { findViewById<TextView>(R.id.tv_no_captions)!! }
    /**
     * Built when the activity is constructed, so stable IDs are set before the adapter is attached
     * to the RecyclerView. Every item click is routed to onCaptionTapped.
     */
    val captionAdapter: TranscriptionAdapter = TranscriptionAdapter().apply {
        setHasStableIds(true)
        setOnItemClickListener { item ->
            onCaptionTapped(item)
        }
    }

    /**
     * For each view state emission, it first refreshes the top bar and main button through
     * applyUiState. It then turns the adapter's selection mode on for any state other than VIEW.
     */
    private class SelectionModeCollector(private val activity: IPCListActivity) : FlowCollector<IpcListViewState> {
        override suspend fun emit(value: IpcListViewState) {
            handleSelectionMode(value)
        }

        private fun handleSelectionMode(state: IpcListViewState) {
            activity.applyUiState(state)
            activity.captionAdapter.setSelectionMode(state != IpcListViewState.VIEW)
        }
    }

    /**
     * Passes each emitted list to the adapter and then swaps visibility. An empty list hides the
     * RecyclerView and shows the no-captions text; any other list does the reverse.
     */
    private class CaptionListCollector(private val activity: IPCListActivity) : FlowCollector<List<TranscriptionAdapter.TranscriptionItem>> {
        override suspend fun emit(value: List<TranscriptionAdapter.TranscriptionItem>) {
            handleList(value)
        }

        private fun handleList(list: List<TranscriptionAdapter.TranscriptionItem>) {
            Log2.log("Transcription list: $list")
            activity.captionAdapter.setItems(list)
            if (list.isEmpty()) {
                activity.recyclerView.visibility = View.GONE
                activity.tvNoSavedCaptions.visibility = View.VISIBLE
            } else {
                activity.recyclerView.visibility = View.VISIBLE
                activity.tvNoSavedCaptions.visibility = View.GONE
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The list layout is inflated into this container with attachToRoot true. Views read by
        // the lazy properties exist only after that inflation.
        val fragmentContainer = findViewById<LinearLayout>(R.id.fragmentContainer)

        // Hide second fragment container
        findViewById<LinearLayout>(R.id.fragmentContainer2)!!.visibility =
            View.GONE

        // Inflate main layout
        LayoutInflater.from(this).inflate(
            R.layout.activity_in_person_captioning_list, fragmentContainer, true
        )

        // The repository wraps the database from getDatabase, and the factory hands it to the view
        // model. ViewModelProvider keeps one view model per activity across configuration changes.
        val repository = CaptionsRepositoryImpl(
            InPersonCaptioningDB.companion.getDatabase(this)
        )
        val factory = CaptionsViewModelFactory(repository)
        viewModel = ViewModelProvider(this, factory).get(IPCListViewModel::class.java)

        // Collect transcriptions and view state flows
        lifecycleScope.launch {
            // Both collections start each time the activity reaches STARTED and are cancelled on
            // stop, so no UI updates happen while it is stopped. Each collect runs in its own
            // child launch because collect suspends, and a second collect in the same coroutine
            // would never start.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.transcriptions.collect(CaptionListCollector(this@IPCListActivity)) }
                launch { viewModel.viewStateFlow.collect(SelectionModeCollector(this@IPCListActivity)) }
            }
        }

        // UI setup
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Collectors emit only after STARTED, which follows onCreate, so the layout manager,
        // divider and adapter are in place before the first list arrives.
        recyclerView.addItemDecoration(
            DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        )
        recyclerView.adapter = captionAdapter

        // Top bar setup
        val statusBarBuilder = StatusBarModel.StatusBarModelBuilder(getString(R.string.inperson))
        statusBarBuilder.setEditAction {
            viewModel.setEditMode(true)
        }
        statusBarBuilder.setSideMenuAction {
            toggleSideMenu()
        }
        // Shows the same bar as the VIEW branch of applyUiState before the first view state is
        // emitted.
        onStatusOptionSelected(103 /*VIEW*/, StatusBarModel(statusBarBuilder))
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the details or record screens.
        selectTabSilently(R.id.inperson)
    }

    override fun onStart() {
        super.onStart()
        AnalyticsTracker.logViewShown("in person captions list")
    }

    /**
     * The branch is picked by the adapter's selection mode, which SelectionModeCollector sets. In
     * selection mode the view model toggles the item; otherwise the details screen opens with the
     * item's id.
     */
    private fun onCaptionTapped(item: TranscriptionAdapter.TranscriptionItem) {
        if (captionAdapter.isSelectionMode) {
            viewModel.toggleSelection(item)
        } else {
            startActivity(
                IPCDetailsActivity.newIntent(
                    this,
                    item.id
                )
            )
        }
    }

    /**
     * A fresh builder is made on each call, so actions from a previous state never carry over. The
     * first when picks the top-bar actions and code, and the second styles the main button.
     */
    private fun applyUiState(state: IpcListViewState) {
        val statusBarBuilder = StatusBarModel.StatusBarModelBuilder(getString(R.string.inperson))
        when (state) {
            IpcListViewState.NO_CAPTIONS -> {
                statusBarBuilder.setSideMenuAction {
                    toggleSideMenu()
                }
                onStatusOptionSelected(102 /*NO_CAPTIONS*/, StatusBarModel(statusBarBuilder))
            }
            IpcListViewState.VIEW -> {
                statusBarBuilder.setEditAction {
                    viewModel.setEditMode(true)
                }
                statusBarBuilder.setSideMenuAction {
                    toggleSideMenu()
                }
                onStatusOptionSelected(103 /*VIEW*/, StatusBarModel(statusBarBuilder))
            }
            IpcListViewState.EDIT_SELECT_ALL -> {
                statusBarBuilder.setCancelAction {
                    viewModel.setEditMode(false)
                }
                statusBarBuilder.setSelectAllAction{
                    viewModel.selectAll()
                }
                onStatusOptionSelected(402 /*EDIT_SELECT_ALL*/, StatusBarModel(statusBarBuilder))
            }
            IpcListViewState.EDIT_DESELECT_ALL -> {
                statusBarBuilder.setCancelAction {
                    viewModel.setEditMode(false)
                }
                statusBarBuilder.setDeselectAllAction {
                    viewModel.clearSelection()
                }
                onStatusOptionSelected(403 /*EDIT_DESELECT_ALL*/, StatusBarModel(statusBarBuilder))
            }
        }

        // NO_CAPTIONS and VIEW get the new-caption button. Both edit states fall through to else
        // and get the delete button.
        when (state) {
            IpcListViewState.NO_CAPTIONS, IpcListViewState.VIEW -> {
                btnMain.setText(R.string.new_caption)
                btnMain.setTextColor(android.graphics.Color.WHITE)
                btnMain.setBackgroundTintList(
                    getColorStateList(R.color.colors_button_primary)
                )
                btnMain.setIconResource(R.drawable.ic_plus)
                // setOnClickListener replaces the earlier listener, so the button only runs the
                // action of the latest state.
                btnMain.setOnClickListener {
                    AnalyticsTracker.logButtonTap(
                        "in person captions list",
                        "new transcription"
                    )
                    startActivity(Intent(this, IPCRecordActivity::class.java))
                }
            }
            else -> {
                btnMain.setText(R.string.delete)
                btnMain.setTextColor(android.graphics.Color.WHITE)
                btnMain.setBackgroundTintList(
                    getColorStateList(R.color.colors_red_button)
                )
                // Clears the plus icon that an earlier view state may have set.
                btnMain.icon = null
                btnMain.setOnClickListener {
                    AnalyticsTracker.logButtonTap(
                        "in person captions list",
                        "delete"
                    )
                    confirmDelete()
                }
            }
        }
    }

    private fun confirmDelete() {
        // Selection is read from the adapter's current items, not from the view model. With
        // nothing selected, it returns without logging or showing a dialog.
        val selected = captionAdapter.items.filter { it.isSelected }
        if (selected.isEmpty()) return
        AnalyticsTracker.logViewShownDetailed(
            "confirm delete popup",
            null,
            "in person captions list",
            null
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
                AnalyticsTracker.logButtonTap("in person captions list", "confirm delete")
                // Deletion runs only from the confirm callback, and the dialog is dismissed
                // afterwards. The cancel callback only logs and dismisses.
                viewModel.deleteTranscriptions()
                dialog.dismiss()
            },
            { dialog ->
                AnalyticsTracker.logButtonTap("in person captions list", "cancel delete")
                dialog.dismiss()
            }
        )
    }
}
