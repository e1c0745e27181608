/*
 * Rows live in a LinkedHashMap keyed by voicemail id, so positions follow insertion order. After
 * every change to the map, the current keys are handed to the selection base's retainSelection and
 * the whole list redraws. Each bind builds a VoicemailView from the item, whether it is open, the
 * caption size, the listener and the tint provider.
 */
package app.core;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrevia.olelo.voicemail.list.VoicemailActionListener;
import com.evrevia.olelo.voicemail.list.VoicemailView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of the older voicemail list, keyed by voicemail id. Tapping a row opens it (its audio is
 * fetched and its player shown) or closes it again; in selection mode a tap selects it instead.
 */
public class VoicemailAdapter extends ItemSelectionTracker<ItemInfo> {
    private final VoicemailActionListener listener;
    private final VoicemailTintProvider tintProvider;
    private final Map<String, ItemInfo> items = new LinkedHashMap<>();
    /**
     * Id of the single open row, or null. Neither setItems nor removeItem clears it, so a
     * returning id opens again.
     */
    private String openId;
    private int captionTextSize = 15;

    public VoicemailAdapter(VoicemailActionListener listener, VoicemailTintProvider tintProvider) {
        this.listener = listener;
        this.tintProvider = tintProvider;
        // Stable ids come from idOf, the hash of each string id.
        setHasStableIds(true);
    }

    public void setItems(LinkedHashMap<String, ItemInfo> newItems) {
        items.clear();
        items.putAll(newItems);
        retainSelection(getItemIds());
        notifyDataSetChanged();
    }

    public void removeItem(String id) {
        if (items.remove(id) != null) {
            retainSelection(getItemIds());
            notifyDataSetChanged();
        }
    }

    public ItemInfo findItem(String id) {
        return items.get(id);
    }

    /**
     * A linear scan that compares idOf values. When two ids share a hash, the first one in list
     * order wins. Returns null if nothing matches.
     */
    public ItemInfo getItemForId(long itemId) {
        for (ItemInfo item : items.values()) {
            if (idOf(item) == itemId) {
                return item;
            }
        }
        return null;
    }

    public void setCaptionTextSize(int captionTextSize) {
        this.captionTextSize = captionTextSize;
        notifyDataSetChanged();
    }

    @Override
    protected List<String> getItemIds() {
        return new ArrayList<>(items.keySet());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return idOf(itemAt(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        VoicemailView view = new VoicemailView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VoicemailView view = (VoicemailView) holder.itemView;
        ItemInfo item = itemAt(position);
        // A row shows open only outside selection mode. For example, with openId "a" and selection
        // mode on, row "a" is drawn closed.
        boolean open = !isSelectionMode() && item.getId().equals(openId);
        view.setData(item, open, captionTextSize, listener, tintProvider);
        view.setActivated(isSelectionMode() && isSelected(item.getId()));
        view.getClickableArea().setOnClickListener(v -> onRowClicked(item));
    }

    private void onRowClicked(ItemInfo item) {
        if (isSelectionMode()) {
            toggleSelected(item.getId());
        } else {
            // Tapping the open row closes it by setting openId to null. Tapping any other row
            // moves openId to that row, and the full redraw closes the previous one.
            openId = item.getId().equals(openId) ? null : item.getId();
            notifyDataSetChanged();
        }
    }

    private ItemInfo itemAt(int position) {
        // The values are copied into a new list on every call, so each bind and getItemId takes
        // time linear in the size of the list.
        return new ArrayList<>(items.values()).get(position);
    }

    private static long idOf(ItemInfo item) {
        // A null id maps to 0. Any other id maps to String.hashCode, so two distinct ids can end
        // up with the same stable id.
        return item.getId() == null ? 0L : item.getId().hashCode();
    }
}
