/*
 * Drives a selection mode for a list screen through status bar buttons and a selection-tracking
 * adapter. setupActionMode builds a status bar model whose actions call the static helpers below.
 * Entering select mode turns on the adapter's selection mode and swaps the edit and drawer buttons
 * for cancel and select-all; exiting reverses this and also hides the delete button. The
 * select-all and deselect-all actions mark every item in the adapter and swap which of those two
 * buttons is visible. The adapter is shared state set by subclasses, and every helper skips it
 * while it is null, so the buttons still toggle before an adapter exists.
 */
package com.evrevia.olelo.base;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ActionCellSwipeCallback;
import app.core.ItemSelectionTracker;
import app.core.SwipeTouchHelper;

import com.evrevia.olelo.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import org.linphone.activities.MainActivity;
import org.linphone.fragments.StatusBarModel;
import org.linphone.fragments.StatusBarModel.StatusBarModelBuilder;

/** This activity manages a status bar for entering and exiting an action mode for a recycler
 * view. Subclasses connect a recyclerview via an adapter.
 */
public abstract class ActionRecyclerViewActivity<T> extends MainActivity {
    /**
     * One helper for the whole activity; attachSwipeCallback gives it a callback and attaches it
     * to a list.
     */
    public final SwipeTouchHelper swipeTouchHelper = new SwipeTouchHelper();
    public ItemSelectionTracker<T> adapter;
    /**
     * Each button view is looked up on first access through its getter and that result is reused;
     * every getter except the delete one throws if the lookup returns null.
     */
    public final Lazy cancelActionButton = LazyKt.lazy(() -> findViewById(R.id.status_bar_cancel));
    public final Lazy editActionButton = LazyKt.lazy(() -> findViewById(R.id.status_bar_edit));
    public final Lazy selectAllActionButton = LazyKt.lazy(() -> findViewById(R.id.status_bar_select_all));
    public final Lazy deselectAllActionButton = LazyKt.lazy(() -> findViewById(R.id.status_bar_deselect_all));
    public final Lazy deleteActionButton = LazyKt.lazy(() -> findViewById(R.id.btn_action_delete));
    public final Lazy drawerToggleButton = LazyKt.lazy(() -> findViewById(R.id.status_bar_side_menu));

    /**
     * Calls {@link #replaceWithLegacyChildFragment} with the defaults selected by the mask:
     * an empty name for bit 2 and adding to the backstack for bit 4.
     */
    public static void replaceWithLegacyChildFragment$default(ActionRecyclerViewActivity activity, Fragment fragment, String name, boolean addToBackstack, int mask, Object handler) {
        // A non-null handler throws; only calls that pass null here are supported.
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: replaceWithLegacyChildFragment");
        }
        // Example: mask 6 (bits 2 and 4) ignores both passed values and uses an empty name with
        // addToBackstack true; mask 0 uses both passed values unchanged.
        activity.replaceWithLegacyChildFragment(fragment, (mask & 2) != 0 ? "" : name, (mask & 4) != 0 ? true : addToBackstack);
    }

    /**
     * @param childFragment The child to be added
     * @param name The name passed on with the fragment
     * */
    public final void replaceWithLegacyChildFragment(Fragment childFragment, String name, boolean addToBackstack) {
        // Hands the same three arguments to replaceFragment inherited from MainActivity.
        replaceFragment(childFragment, name, addToBackstack);
    }

    public final void attachSwipeCallback(RecyclerView recyclerView, ActionCellSwipeCallback actionCellSwipeCallback) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        Intrinsics.checkNotNullParameter(actionCellSwipeCallback, "actionCellSwipeCallback");
        // The shared helper gets the new callback first and is then attached to the given list.
        swipeTouchHelper.setCallback(actionCellSwipeCallback);
        swipeTouchHelper.attachToRecyclerView(recyclerView);
    }

    public final void performCancelClick() {
        // Runs whatever click listener is currently set on the cancel view, the same path as a
        // user tap.
        getCancelActionButton().performClick();
    }

    /**
     * Starts in the non-select layout, since 103 is also the code exitSelectMode sends. Each
     * lambda captures this builder, and the mode switches build a new StatusBarModel from it, so
     * both modes are built from the same builder and its actions.
     */
    public final void setupActionMode() {
        StatusBarModelBuilder builder = new StatusBarModelBuilder();
        // The side menu action goes through onCancelActionClicked, which toggles the side menu.
        builder.setSideMenuAction(() -> onCancelActionClicked(this));
        builder.setEditAction(() -> enterSelectMode(this, builder));
        builder.setCancelAction(() -> exitSelectMode(this, builder));
        // Select-all marks every item and then shows the deselect-all button; deselect-all clears
        // every item and shows select-all again.
        builder.setSelectAllAction(() -> showDeselectAllButton(this));
        builder.setDeselectAllAction(() -> showSelectAllButton(this));
        builder.setTitle(getTitle().toString());
        onStatusOptionSelected(103,new StatusBarModel(builder));
    }

    public final ItemSelectionTracker<T> getAdapter() {
        return this.adapter;
    }

    public final void setAdapter(ItemSelectionTracker<T> tItemSelectionTracker) {
        this.adapter = tItemSelectionTracker;
    }

    public final void setAdapterAndRefresh(ItemSelectionTracker<T> actionAdapter) {
        // Null is rejected here with an exception, so after this call the adapter is set and the
        // list is redrawn from its current data.
        Intrinsics.checkNotNullParameter(actionAdapter, "actionAdapter");
        this.adapter = actionAdapter;
        if(actionAdapter != null){
            actionAdapter.notifyDataSetChanged();
        }
    }

    public final SwipeTouchHelper getSwipeTouchHelper() {
        return this.swipeTouchHelper;
    }

    public final View getCancelActionButton() {
        Object value = cancelActionButton.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-cancelActionButton>(...)");
        return (View) value;
    }

    public final View getEditActionButton() {
        Object value = editActionButton.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-editActionButton>(...)");
        return (View) value;
    }

    public final View getSelectAllActionButton() {
        Object value = selectAllActionButton.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-selectAllActionButton>(...)");
        return (View) value;
    }

    public final View getDeselectAllActionButton() {
        Object value = deselectAllActionButton.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-deselectAllActionButton>(...)");
        return (View) value;
    }

    /**
     * Unlike the other getters this one returns the lookup without a null check, so exitSelectMode
     * tests it for null itself.
     */
    public final View getDeleteActionButton() {
        return (View) deleteActionButton.getValue();
    }

    public final View getDrawerToggleButton() {
        Object value = drawerToggleButton.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-drawerToggleButton>(...)");
        return (View) value;
    }

    public static final void onCancelActionClicked(ActionRecyclerViewActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        activity.toggleSideMenu();
    }

    public static final void enterSelectMode(ActionRecyclerViewActivity activity, StatusBarModelBuilder builder) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(builder, "builder");
        // 402 is the status option code sent while selecting, in contrast to 103 when not
        // selecting.
        activity.onStatusOptionSelected(402,new StatusBarModel(builder));
        ItemSelectionTracker itemSelectionTracker = activity.adapter;
        if(itemSelectionTracker != null){
            itemSelectionTracker.setSelectionMode(true);
        }
        activity.getCancelActionButton().setVisibility(View.VISIBLE);
        activity.getSelectAllActionButton().setVisibility(View.VISIBLE);
        activity.getEditActionButton().setVisibility(View.INVISIBLE);
        activity.getDrawerToggleButton().setVisibility(View.INVISIBLE);
    }

    public static final void exitSelectMode(ActionRecyclerViewActivity activity, StatusBarModelBuilder builder) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(builder, "builder");
        activity.onStatusOptionSelected(103,new StatusBarModel(builder));
        ItemSelectionTracker itemSelectionTracker = activity.adapter;
        if(itemSelectionTracker != null){
            itemSelectionTracker.setSelectionMode(false);
        }
        activity.getSelectAllActionButton().setVisibility(View.INVISIBLE);
        View deleteButton = activity.getDeleteActionButton();
        if(deleteButton != null){
            // GONE rather than INVISIBLE, so the delete button takes no layout space outside
            // select mode.
            deleteButton.setVisibility(View.GONE);
        }
        activity.getCancelActionButton().setVisibility(View.INVISIBLE);
        activity.getEditActionButton().setVisibility(View.VISIBLE);
        activity.getDrawerToggleButton().setVisibility(View.VISIBLE);
    }

    public static final void showDeselectAllButton(ActionRecyclerViewActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        ItemSelectionTracker itemSelectionTracker = activity.adapter;
        if(itemSelectionTracker != null){
            itemSelectionTracker.setAllSelected(true);
        }
        activity.getDeselectAllActionButton().setVisibility(View.VISIBLE);
        activity.getSelectAllActionButton().setVisibility(View.INVISIBLE);
    }

    public static final void showSelectAllButton(ActionRecyclerViewActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        ItemSelectionTracker itemSelectionTracker = activity.adapter;
        if(itemSelectionTracker != null){
            itemSelectionTracker.setAllSelected(false);
        }
        activity.getSelectAllActionButton().setVisibility(View.VISIBLE);
        activity.getDeselectAllActionButton().setVisibility(View.INVISIBLE);
    }
}
