/*
 * Shows a list of addresses as single-choice rows in a RecyclerView, each row built from street,
 * unit, city, state and zip. setItems replaces the whole list and clears the selection. A tap
 * moves the checkmark by redrawing the old and new rows, then passes the tapped address to the
 * listener, if one is set. The selection is kept as a position, so it only means something for the
 * list currently shown.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * List of suggested addresses, one a row; a tapped row becomes the selected one and is reported to
 * the listener.
 */
public final class AddressSuggestionAdapter extends RecyclerView.Adapter<AddressSuggestionAdapter.ViewHolder> {
    private final List<AddressData> items = new ArrayList<>();
    private OnAddressSelectedListener listener;
    private int selected = RecyclerView.NO_POSITION;

    public void setItems(List<AddressData> items) {
        this.items.clear();
        this.items.addAll(items);
        // Positions from the old list point at other addresses in the new one, so the selection
        // has to be cleared.
        selected = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        return new ViewHolder((CheckedTextView) row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AddressData address = items.get(position);
        String line2 = address.getOptionalAddressType();
        // The unit follows the street, after a space, only when it is non-empty, for example "12
        // Main St Apt 4" on the first line and "Honolulu, HI 96813" on the second.
        holder.text.setText(address.getStreetAddress() + (line2 != null && !line2.isEmpty() ? " " + line2 : "")
                + "\n" + address.getCity() + ", " + address.getState() + " " + address.getZip());
        holder.text.setChecked(position == selected);
        holder.text.setOnClickListener(v -> {
            int previous = selected;
            // The position is read from the holder at tap time, not taken from the bound position,
            // which may be stale once rows move.
            selected = holder.getBindingAdapterPosition();
            // The old row is redrawn so its checkmark clears; this is skipped when nothing was
            // selected yet.
            if (previous != RecyclerView.NO_POSITION) {
                notifyItemChanged(previous);
            }
            notifyItemChanged(selected);
            if (listener != null) {
                listener.onAddressSelected(items.get(selected));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView text;

        ViewHolder(CheckedTextView text) {
            super(text);
            this.text = text;
        }
    }
}
