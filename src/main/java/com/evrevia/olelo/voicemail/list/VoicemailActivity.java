/*
 * Shows the voicemail list screen. It inflates the voicemail layout into the base activity's first
 * container, connects a VoicemailAdapter to a VoicemailViewModel, and renders whatever list or
 * error message the view model's live data emits. Reloads start on resume, on swipe-to-refresh,
 * and when a local "new_voicemail" broadcast arrives; that broadcast is received only between
 * onStart and onStop. Deletes come from swipe, from the single-item dialog and from
 * multi-selection, and each path tells the view model to delete and removes the row from the
 * adapter at once. An adapter observer keeps the empty text, edit button and headers in step with
 * item count and selection mode.
 */
package com.evrevia.olelo.voicemail.list;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrevia.olelo.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.core.CaptionConfig;
import app.core.DialogUtils;
import app.core.ItemChangeListener;
import app.core.ItemInfo;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.core.Logger;
import app.core.VoicemailAdapter;

import android.net.Uri;

import com.evrevia.olelo.main.MainComposeActivity;

public class VoicemailActivity extends VoicemailBaseActivity<ItemInfo> implements ItemChangeListener {

    public SwipeRefreshLayout swipeRefresh;
    public VoicemailAdapter adapter;
    public VoicemailViewModel viewModel;
    public TextView noVoicemailText;
    public boolean hasLoaded = false;
    /**
     * Runs on onChanged only. The empty-list text is toggled only once hasLoaded is set, so before
     * the first list arrives it keeps its layout visibility. If the last item disappears while
     * selecting, selection is cancelled and the mode is read again.
     */
    public final RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            boolean isEmpty = VoicemailActivity.this.adapter.getItemCount() == 0;
            if (VoicemailActivity.this.hasLoaded) {
                VoicemailActivity.this.noVoicemailText.setVisibility(isEmpty ? View.VISIBLE : View.INVISIBLE);
            }

            boolean isSelecting = VoicemailActivity.this.adapter.isSelectionMode();
            if (isSelecting && isEmpty) {
                VoicemailActivity.this.performCancelClick();
                // Read again after performCancelClick so the button and header checks below use
                // the mode as it stands after cancelling.
                isSelecting = VoicemailActivity.this.adapter.isSelectionMode();
            }

            // An empty list always hides the edit button; otherwise it is shown only outside
            // selection mode.
            if (isEmpty) {
                VoicemailActivity.this.getEditActionButton().setVisibility(View.INVISIBLE);
            } else {
                VoicemailActivity.this.getEditActionButton().setVisibility(isSelecting ? View.INVISIBLE : View.VISIBLE);
            }

            // in selection mode the default header is replaced by the selection header
            if (isSelecting) {
                VoicemailActivity.this.getDefaultHeader().setVisibility(View.GONE);
                VoicemailActivity.this.getSelectionHeader().setVisibility(View.VISIBLE);
                VoicemailActivity.this.getSelectionHint().setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Registered in onStart and unregistered in onStop, so a "new_voicemail" local broadcast, such
     * as one from sendRefreshBroadcast, reloads only while the activity is started. The spinner is
     * set first; the result later arrives through the live data observer.
     */
    public final BroadcastReceiver newVoicemailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i("[voicemail] new voicemail push received. refreshing list");
            VoicemailActivity.this.swipeRefresh.setRefreshing(true);
            VoicemailActivity.this.viewModel.loadVoicemails();
        }
    };

    /**
     * Called by the adapter's selection listener with the current selected count. In selection
     * mode with 0 selected, the hint shows and the count and delete button hide; with 3 selected,
     * the count and delete button show and the hint goes invisible. Outside selection mode all
     * three are hidden.
     */
    private void updateVisibility(int selectedCount) {
        if (this.adapter.isSelectionMode()) {
            boolean isSelecting = selectedCount > 0;
            getSelectionHint().setVisibility(isSelecting ? View.INVISIBLE : View.VISIBLE);
            getSelectionCountView().setVisibility(isSelecting ? View.VISIBLE : View.INVISIBLE);
            getDeleteActionButton().setVisibility(isSelecting ? View.VISIBLE : View.GONE);
        } else {
            getSelectionHint().setVisibility(View.INVISIBLE);
            getSelectionCountView().setVisibility(View.INVISIBLE);
            getDeleteActionButton().setVisibility(View.GONE);
        }
    }

    private void refreshItem(int position, AlertDialog dialog) {
        this.adapter.notifyItemChanged(position);
    }

    /**
     * Swipe callback: maps the position to the adapter's item id and then to its ItemInfo, and
     * opens the single delete dialog. Returns early on -1, the RecyclerView.NO_ID value. If the
     * dialog is cancelled, its callback calls notifyItemChanged so that row is bound and drawn
     * again.
     */
    private void confirmDeleteAt(int position) {
        if (RecyclerView.NO_ID == position) return;
        long itemId = adapter.getItemId(position);
        ItemInfo voicemail = adapter.getItemForId(itemId);

        if (voicemail != null)
            showDeleteDialog(voicemail, (AlertDialog dialog) -> refreshItem(position, dialog));
    }

    /**
     * Renders a list emitted by the view model. The badge counts items whose isNew is true, e.g. 5
     * items with 2 new gives a badge of 2. Items are keyed by id in a LinkedHashMap, which keeps
     * list order but lets a later item with the same id replace an earlier one. Every item with an
     * empty or null id shares the "missing-id" key, so only the last of them is kept.
     */
    private void showVoicemails(List<ItemInfo> list) {
        int unreadCount = Math.toIntExact(list.stream().filter(ItemInfo::isNew).count());
        setVoicemailBadge(unreadCount);
        // Set before setItems so any observer callback it causes already sees hasLoaded.
        if (!this.hasLoaded) {
            this.hasLoaded = true;
        }

        this.swipeRefresh.setRefreshing(false);
        LinkedHashMap<String, ItemInfo> linkedHashMap = new LinkedHashMap<>();
        String voicemailId;
        for (ItemInfo voicemail : list) {
            voicemailId = voicemail.getId();
            if (TextUtils.isEmpty(voicemailId)) {
                Logger.w("[voicemail] detected missing id for voicemail: %s", voicemail);
                voicemailId = "missing-id";
            }
            linkedHashMap.put(voicemailId, voicemail);
        }
        Logger.i("[voicemail] refreshing list with %d voicemails: %s", linkedHashMap.size(), linkedHashMap.keySet().toString());
        this.adapter.setItems(linkedHashMap);
    }

    /**
     * Stops the spinner and shows the view model's error text in a message dialog with a null
     * title.
     */
    private void showError(String errorMessage) {
        this.swipeRefresh.setRefreshing(false);
        Logger.i("[voicemail] showing voicemail dialog error: %s", errorMessage);
        DialogUtils.showMessageDialog(this, null, errorMessage);
    }

    private void deleteById(String voicemailId) {
        this.viewModel.deleteVoicemail(voicemailId);
        this.adapter.removeItem(voicemailId);
    }

    /**
     * Positive action of the multi-select dialog. With exactly one selection and a non-null id it
     * deletes that id directly; otherwise it deletes every id in the list. The list is copied
     * first so removing adapter items cannot change the list being iterated. performCancelClick
     * then leaves selection mode before the dialog closes.
     */
    private void onDeleteConfirmed(boolean isSingleSelection, String voicemailId, List<String> ids, AlertDialog dialog) {
        if (isSingleSelection && (voicemailId != null)) {
            this.viewModel.deleteVoicemail(voicemailId);
            this.adapter.removeItem(voicemailId);
        } else {
            new ArrayList<>(ids).forEach(this::deleteById);
        }

        performCancelClick();
        dialog.dismiss();
    }

    /**
     * Delete button in selection mode. The plural strings use the selected count, e.g. 1 picks the
     * singular title and message and 4 picks the plural. The caller name is looked up only for a
     * single selection and is "" otherwise. The selected ids are captured now and handed to
     * onDeleteConfirmed.
     */
    private void onDeleteClicked(Resources resources, View view) {
        List<String> ids = this.getAdapter().getSelectedIds();
        int selectedCount = ids.size();
        boolean isSingleSelection = selectedCount == 1;
        String singleSelectedId = isSingleSelection ? ids.get(0) : null;
        ItemInfo voicemail = singleSelectedId != null ? adapter.findItem(singleSelectedId) : null;
        String caller = (voicemail != null) ? voicemail.getCallerName() : "";
        int voicemailTitle = R.plurals.voicemail_delete_title;
        int voicemailMessage = R.plurals.voicemail_delete_message;
        int delete = R.string.delete;
        int cancel = R.string.cancel;
        DialogUtils.showDialog(this, resources.getQuantityString(voicemailTitle, selectedCount), resources.getQuantityString(voicemailMessage, selectedCount, caller), getString(delete), getString(cancel), true, true, (AlertDialog dialog) -> this.onDeleteConfirmed(isSingleSelection, singleSelectedId, ids, dialog), Dialog::dismiss);
    }

    private void deleteVoicemail(ItemInfo voicemail, AlertDialog dialog) {
        String voicemailId = voicemail.getId();
        this.viewModel.deleteVoicemail(voicemailId);
        this.adapter.removeItem(voicemailId);
        dialog.dismiss();
    }

    /**
     * Negative action shared by the delete dialogs: runs the optional callback with the dialog,
     * then dismisses it; a null callback just dismisses.
     */
    public static void dismissWith(DialogUtils.DialogCallback dialogCallback, AlertDialog dialog) {
        if (null != dialogCallback) {
            dialogCallback.onClick(dialog);
        }
        dialog.dismiss();
    }

    /**
     * Static helper for other components: sends the local "new_voicemail" broadcast that
     * newVoicemailReceiver listens for.
     */
    public static void sendRefreshBroadcast(Context context) {
        Logger.i("[voicemail] new voicemail push received. notifying to refresh list");
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("new_voicemail"));
    }

    /**
     * Starts a reload and shows the spinner; showVoicemails or showError hides it when the view
     * model posts a result.
     */
    public final void refreshList() {
        this.viewModel.loadVoicemails();
        this.swipeRefresh.setRefreshing(true);
    }

    /**
     * The ItemChangeListener add callback opens the single delete dialog for that item, with no
     * cancel callback.
     */
    @Override
    public void onItemAdded(ItemInfo item) {
        showDeleteDialog(item, null);
    }

    /**
     * Opens MainComposeActivity with an ACTION_VIEW tel: URI built from the item's number, e.g.
     * number 12345 gives tel:12345.
     */
    @Override
    public void onItemRemoved(ItemInfo item) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + item.getNumber()), this, MainComposeActivity.class);
        startActivity(intent);
    }

    /**
     * Single-item delete dialog: the title and message use quantity 1 with the caller name.
     * Confirming deletes the item and dismisses the dialog; cancelling runs dialogCallback, which
     * may be null, then dismisses.
     */
    public final void showDeleteDialog(ItemInfo item, DialogUtils.DialogCallback dialogCallback) {
        Resources resources = getResources();
        Logger.i("[voicemail] showing delete voicemail dialog for: %s", item);
        DialogUtils.showDialog(this, resources.getQuantityString(R.plurals.voicemail_delete_title, 1), resources.getQuantityString(R.plurals.voicemail_delete_message, 1, item.getCallerName()), getString(R.string.delete), getString(R.string.cancel), true, true, (AlertDialog dialog) -> {
            deleteVoicemail(item, dialog);
        }, (AlertDialog dialog) -> {
            VoicemailActivity.dismissWith(dialogCallback, dialog);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Resources resources;
        super.onCreate(savedInstanceState);
        String simpleName = getClass().getSimpleName();
        Logger.d("%s - %s", simpleName, this.hashCode());
        // The base layout has two containers; the second is hidden and the voicemail view is
        // inflated into the first.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.fragmentContainer);
        LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.fragmentContainer2);
        linearLayout2.setVisibility(View.GONE);
        LayoutInflater.from(this).inflate(R.layout.view_visual_voicemail, linearLayout, true);
        this.swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_to_refresh);
        // A provider scoped to this activity returns the same view model across configuration
        // changes; setView then hands it this activity.
        ViewModelProvider provider = new ViewModelProvider(this);
        this.viewModel = provider.get(VoicemailViewModel.class);
        this.viewModel.setView(this);
        this.noVoicemailText = (TextView) findViewById(R.id.tv_no_voicemails);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_voicemail);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        resources = getResources();
        this.adapter = new VoicemailAdapter(this.viewModel, this.viewModel);
        this.adapter.setOnSelectionChangedListener(selectedCount -> this.updateVisibility(selectedCount));

        //register the adapter observer
        this.adapter.registerAdapterDataObserver(this.adapterObserver);
        recyclerView.setAdapter(this.adapter);
        getSwipeTouchHelper().setCallback(position -> this.confirmDeleteAt(position));
        getSwipeTouchHelper().attachToRecyclerView(recyclerView);
        // Both observers are bound to this activity's lifecycle, so list and error updates are
        // delivered only while it is at least started.
        this.viewModel.getVoicemailsLiveData().observe(this, items -> this.showVoicemails(items));
        this.viewModel.getErrorMessage().observe(this, errorMessage -> this.showError(errorMessage));
        this.swipeRefresh.setOnRefreshListener(() -> this.refreshList());
        this.setAdapter(this.adapter);
        this.setTitle(R.string.voicemail);
        this.setupActionMode();
        // resources was read once above and is captured by the delete click lambda.
        this.getDeleteActionButton().setOnClickListener((View view) -> this.onDeleteClicked(resources, view));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume selects the voicemail tab through selectTabSilently and reloads the list.
        this.selectTabSilently(R.id.voicemail);
        this.refreshList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The caption font size is read again on every start, so a changed setting applies when
        // the user returns.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.newVoicemailReceiver, new IntentFilter("new_voicemail"));
        CaptionConfig captionConfig = CaptionConfig.getInstance(this);
        int captionTextSize = captionConfig.getFontSize();
        this.adapter.setCaptionTextSize(captionTextSize);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop so no broadcast reaches the receiver after the activity
        // stops.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.newVoicemailReceiver);
        super.onStop();
    }
}
