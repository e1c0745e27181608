/*
 * Feeds an expandable list from a snapshot of calls taken by setCalls. Each call is a group
 * labelled with its remote address, and each group has three fixed child lines (state, duration in
 * seconds, quality) that are read live from the call whenever a row is drawn. Ids are plain
 * positions, so rows are rebuilt rather than tracked across updates.
 */
package app.core;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.linphone.core.Call;

/**
 * The call statistics drawer of the older call screen: one group per call (its remote address),
 * with the call's state, duration and quality below it.
 */
public class CallStatsAdapter extends BaseExpandableListAdapter {
    /**
     * The number of child rows per group, which must match the cases of getChild: position 0 is
     * the state, 1 the duration and every other position the quality.
     */
    private static final int LINES = 3;

    private final Activity activity;
    private List<Call> calls = new ArrayList<>();

    public CallStatsAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setCalls(List<Call> calls) {
        // Copying means later changes to the caller's list show only after the next setCalls.
        this.calls = new ArrayList<>(calls);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return calls.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A position past the snapshot has no children instead of throwing.
        return groupPosition < calls.size() ? LINES : 0;
    }

    @Override
    public Call getGroup(int groupPosition) {
        return calls.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        Call call = calls.get(groupPosition);
        switch (childPosition) {
            case 0:
                return "State: " + call.getState();
            case 1:
                return String.format(Locale.ROOT, "Duration: %d s", call.getDuration());
            default:
                // Locale.ROOT keeps a dot as the decimal mark, so a quality of 3.46 reads
                // "Quality: 3.5" on any device.
                return String.format(Locale.ROOT, "Quality: %.1f", call.getCallLog().getQuality());
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift whenever setCalls replaces the list.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = textView(convertView, parent, android.R.layout.simple_expandable_list_item_1);
        view.setText(getGroup(groupPosition).getRemoteAddress().asStringUriOnly());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = textView(convertView, parent, android.R.layout.simple_list_item_1);
        view.setText(getChild(groupPosition, childPosition));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private TextView textView(View convertView, ViewGroup parent, int layout) {
        // Reuses the recycled row when one is given; both layouts used here have a TextView as
        // their root, which the cast relies on.
        return (TextView) (convertView != null ? convertView : LayoutInflater.from(activity).inflate(layout, parent, false));
    }
}
