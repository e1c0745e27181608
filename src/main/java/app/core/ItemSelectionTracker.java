package app.core;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A list adapter whose rows can be selected, by item id, while selection mode is on. Leaving
 * selection mode clears the selection; every change of the selection is reported with the count.
 */
public abstract class ItemSelectionTracker<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told how many rows are selected whenever that changes. */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selectedCount);
    }

    private final Set<String> selectedIds = new LinkedHashSet<>();
    private boolean selectionMode;
    private OnSelectionChangedListener onSelectionChangedListener;

    /** The ids of all items, in list order. */
    protected abstract List<String> getItemIds();

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            selectedIds.clear();
        }
        selectionChanged();
    }

    public void setAllSelected(boolean selected) {
        selectedIds.clear();
        if (selected) {
            selectedIds.addAll(getItemIds());
        }
        selectionChanged();
    }

    public boolean isSelected(String id) {
        return selectedIds.contains(id);
    }

    public void toggleSelected(String id) {
        if (!selectedIds.remove(id)) {
            selectedIds.add(id);
        }
        selectionChanged();
    }

    public List<String> getSelectedIds() {
        return new ArrayList<>(selectedIds);
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.onSelectionChangedListener = listener;
    }

    /** Drops ids whose items are gone, e.g. after the list changed. */
    protected void retainSelection(List<String> ids) {
        if (selectedIds.retainAll(ids) && onSelectionChangedListener != null) {
            onSelectionChangedListener.onSelectionChanged(selectedIds.size());
        }
    }

    private void selectionChanged() {
        notifyDataSetChanged();
        if (onSelectionChangedListener != null) {
            onSelectionChangedListener.onSelectionChanged(selectedIds.size());
        }
    }
}
