/*
 * Binds SideMenuItem entries into rows of the single layout given at construction. That layout
 * must contain views with ids item_name and item_icon.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrevia.olelo.R;

import java.util.List;

/**
 * Rows of the older side menu, each its item's icon and label.
 */
public class SideMenuAdapter extends ArrayAdapter<SideMenuItem> {
    private final int layout;

    public SideMenuAdapter(Context context, int layout, List<SideMenuItem> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so both views must be set again on every call.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        // Positions index the list given to the constructor, in its order.
        SideMenuItem item = getItem(position);
        ((TextView) view.findViewById(R.id.item_name)).setText(item.name);
        ((ImageView) view.findViewById(R.id.item_icon)).setImageResource(item.icon);
        return view;
    }
}
