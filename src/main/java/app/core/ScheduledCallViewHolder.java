package app.core;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrevia.olelo.R;

/**
 * A row of the older scheduled calls list: a date header, or a call with its title and subtitle.
 * A view the row's layout lacks reads as null.
 */
public final class ScheduledCallViewHolder extends RecyclerView.ViewHolder {
    public ScheduledCallViewHolder(View itemView) {
        super(itemView);
    }

    public TextView getDateView() {
        return itemView.findViewById(R.id.scheduled_call_date);
    }

    public TextView getTitleView() {
        return itemView.findViewById(R.id.scheduled_call_title);
    }

    public TextView getSubtitleView() {
        return itemView.findViewById(R.id.scheduled_call_subtitle);
    }
}
