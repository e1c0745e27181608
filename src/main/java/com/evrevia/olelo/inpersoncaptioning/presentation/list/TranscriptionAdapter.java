/*
 * Recycler adapter for a list of saved transcriptions, where each row shows a name and a relative
 * date label, plus a checkbox and highlight in selection mode. Callers push a whole new list with
 * setItems and toggle selection mode with setSelectionMode, and both rebind every row. Row clicks
 * go to an optional listener along with the row's item. Callers express selection by building new
 * items with isSelected set.
 */
package com.evrevia.olelo.inpersoncaptioning.presentation.list;

import android.content.res.Resources;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrevia.olelo.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class TranscriptionAdapter extends RecyclerView.Adapter<TranscriptionAdapter.TranscriptionViewHolder> {
    /**
     * Compares four-digit year strings and is built once, with the locale in effect when the
     * adapter is created.
     */
    public final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
    /**
     * This field and dateFormatWithYear are null until the first onCreateViewHolder builds them
     * from string resources, so formatDate relies on binding happening only after creation.
     */
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat dateFormatWithYear;
    public Function1<? super TranscriptionAdapter.TranscriptionItem, Unit> onItemClickListener;
    public List<TranscriptionAdapter.TranscriptionItem> items = Collections.emptyList();
    public boolean selectionMode;

    /**
     * Checks run from most to least specific: today, yesterday, same calendar year, then any other
     * year. For a timestamp three days ago in the current year, the first two checks fail and
     * dateFormat is used.
     */
    public final CharSequence formatDate(Resources resources, long timestamp) {
        Date date = new Date(timestamp);
        CharSequence formatDate;
        if (DateUtils.isToday(date.getTime())) {
            formatDate = resources.getString(R.string.today);
        } else if (this.isYesterday(date)) {
            formatDate = resources.getString(R.string.yesterday);
        } else if (this.isSameYear(date)) {
            formatDate = this.dateFormat.format(date);
        } else {
            formatDate = this.dateFormatWithYear.format(date);
        }
        return formatDate;
    }

    public final boolean isSameYear(Date date) {
        // Both dates are formatted to yyyy and compared as strings, so two days in adjacent years
        // never match even when they are one day apart.
        return Objects.equals(this.yearFormat.format(date), this.yearFormat.format(new Date()));
    }

    public final boolean isYesterday(Date date) {
        // Adds 86,400,000 ms, one day, and asks whether the result falls today; a timestamp from
        // yesterday at 23:00 becomes today at 23:00 and passes.
        return DateUtils.isToday(date.getTime() + 86400000L);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the item's id rather than from its position.
        return this.items.get(position).getId();
    }

    @Override
    public void onBindViewHolder(TranscriptionAdapter.TranscriptionViewHolder holder, int position) {
        TranscriptionItem item = this.items.get(position);
        holder.getNameView().setText(item.getName());
        TextView timeView = holder.getTimeView();
        Resources resources = holder.itemView.getResources();
        timeView.setText(this.formatDate(resources, item.getTime()));
        // A new listener is set on every bind and captures this position's item, so a recycled row
        // always reports the item it currently shows.
        holder.itemView.setOnClickListener((View view) -> {
            onItemClicked(TranscriptionAdapter.this, item, view);
        });
        // Both checkbox visibility and the highlighted background require selection mode, but an
        // item's checked state is still applied while the box is hidden.
        holder.getCheckBox().setVisibility(this.selectionMode ? View.VISIBLE : View.GONE);
        holder.getCheckBox().setChecked(item.isSelected());
        holder.itemView.setBackgroundResource(
            this.selectionMode && item.isSelected() ? R.color.color_black_8 : R.color.sorenson_white_100percent
        );
    }

    @Override
    public TranscriptionAdapter.TranscriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The date formats are rebuilt for each new view holder, with patterns read from the
        // parent's context and the current default locale.
        this.dateFormat = new SimpleDateFormat(parent.getContext().getString(R.string.ipc_date_format), Locale.getDefault());
        this.dateFormatWithYear = new SimpleDateFormat(parent.getContext().getString(R.string.ipc_date_format_with_year), Locale.getDefault());
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transcription, parent, false);
        return new TranscriptionViewHolder(view);
    }

    public final void setOnItemClickListener(Function1<? super TranscriptionItem, Unit> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Every row must rebind because the visibility of each checkbox depends on this flag.
     */
    public final void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        this.notifyDataSetChanged();
    }

    public final boolean isSelectionMode() {
        return this.selectionMode;
    }

    public final List<TranscriptionItem> getItems() {
        return this.items;
    }

    /**
     * The list reference is stored without copying, and all rows rebind with no per-item diffing.
     */
    public final void setItems(List<TranscriptionItem> value) {
        this.items = value;
        this.notifyDataSetChanged();
    }

    /**
     * Does nothing when no listener is set; the clicked view is not used.
     */
    public static final void onItemClicked(TranscriptionAdapter adapter, TranscriptionItem transcription, View view) {
        Function1<? super TranscriptionItem, Unit> listener = adapter.onItemClickListener;
        if (listener != null) {
             listener.invoke(transcription);
        }
    }

    /**
     * Immutable row value whose equality covers all four fields, so a change to isSelected alone
     * makes a different item.
     */
    public static final class TranscriptionItem {
        public final boolean isSelected;
        public final long id;
        public final long time;
        public final String name;

        public TranscriptionItem(long id, String name, long time, boolean isSelected) {
            this.id = id;
            this.name = name;
            this.time = time;
            this.isSelected = isSelected;
        }

        public final long getId() {
            return this.id;
        }

        public final String getName() {
            return this.name;
        }

        public final long getTime() {
            return this.time;
        }

        public final boolean isSelected() {
            return this.isSelected;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof TranscriptionItem)) {
                return false;
            } else {
                TranscriptionItem item = (TranscriptionItem) other;
                if (this.id != item.id) {
                    return false;
                } else if (!Objects.equals(this.name, item.name)) {
                    return false;
                } else if (this.time != item.time) {
                    return false;
                } else {
                    return this.isSelected == item.isSelected;
                }
            }
        }

        @Override
        public int hashCode() {
            int result = Long.hashCode(this.id);
            // name must be non-null here, while equals tolerates null names through
            // Objects.equals.
            result = result * 31 + this.name.hashCode();
            result = result * 31 + Long.hashCode(this.time);
            result = result * 31;
            return result + (this.isSelected ? 1 : 0);
        }

        @Override
        public String toString() {
            return "TranscriptionItem(id=" + this.id + ", " + "name=" + this.name + ", " + "time=" + this.time + ", " + "isSelected=" + this.isSelected + ")";
        }
    }

    /**
     * Holds the row's name, time and checkbox views, found once by id so that binding avoids
     * repeated lookups. Each cast fails if the layout uses a different view type.
     */
    public static final class TranscriptionViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView nameView;
        public final TextView timeView;
        public final CheckBox checkBox;

        public TranscriptionViewHolder(View view) {
            super(view);
            this.rootView = view;
            View findViewById = view.findViewById(R.id.tv_name);
            this.nameView = (TextView)findViewById;
            findViewById = view.findViewById(R.id.tv_time);
            this.timeView = (TextView)findViewById;
            findViewById = view.findViewById(R.id.checkbox);
            this.checkBox = (CheckBox)findViewById;
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public final TextView getTimeView() {
            return this.timeView;
        }

        public final CheckBox getCheckBox() {
            return this.checkBox;
        }
    }
}
