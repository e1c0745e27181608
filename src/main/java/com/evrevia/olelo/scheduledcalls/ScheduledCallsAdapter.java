/*
 * Shows the view model's ScheduledCallItem rows in a RecyclerView. getItemViewType returns each
 * row's layout resource ID, and onCreateViewHolder inflates that ID directly. setItems replaces
 * the whole list and redraws it. Header rows show their date. Call rows show a title and subtitle
 * and pass clicks to the callback given at construction. Empty and end-of-list rows are only
 * inflated and have nothing bound.
 */
package com.evrevia.olelo.scheduledcalls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrevia.olelo.R;
import com.evrevia.olelo.scheduledcalls.ScheduledCallsViewModel.ScheduledCallItem;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import app.core.ScheduledCallViewHolder;
import kotlin.Unit;

public final class ScheduledCallsAdapter extends RecyclerView.Adapter<ScheduledCallViewHolder> {
   public final Function1<ScheduledCallItem.CallItem, Unit> onItemClick;
   /**
    * Null until setItems is first called; getItemCount and the other readers treat null as an
    * empty list.
    */
   public List<? extends ScheduledCallItem> items;

   public ScheduledCallsAdapter(final Function1<? super ScheduledCallItem.CallItem, Unit> callback) {
      super();
      Intrinsics.checkNotNullParameter(callback, "callback");
      this.onItemClick = (Function1<ScheduledCallItem.CallItem, Unit>) callback;
   }

   public ScheduledCallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      // viewType is the layout ID chosen in getItemViewType. attachToRoot is false because
      // RecyclerView attaches the row itself.
      View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
      Intrinsics.checkNotNullExpressionValue(view, "from(parent.context)\n   …(viewType, parent, false)");
      return new ScheduledCallViewHolder(view);
   }

   public void onBindViewHolder(ScheduledCallViewHolder holder, int position) {
      Intrinsics.checkNotNullParameter(holder, "holder");
      List<? extends ScheduledCallItem> currentItems = this.items;
      ScheduledCallItem item = currentItems != null ? (ScheduledCallItem)currentItems.get(position) : null;
      if (item instanceof ScheduledCallItem.HeaderItem) {
         TextView dateView = holder.getDateView();
         // One holder class is built for every row layout, so each view is null-checked before
         // text is set.
         if (dateView != null) {
            dateView.setText(((ScheduledCallItem.HeaderItem)item).getDate());
         }
      } else if (item instanceof ScheduledCallItem.CallItem) {
         TextView textView = holder.getTitleView();
         if (textView != null) {
            textView.setText(((ScheduledCallItem.CallItem)item).getScheduledCall().getTitle());
         }

         textView = holder.getSubtitleView();
         if (textView != null) {
            textView.setText(((ScheduledCallItem.CallItem)item).getScheduledCall().getSubtitle());
         }

         // A new listener is set on every bind, so a recycled call row reports the item it shows
         // now, not the one it showed before.
         holder.itemView.setOnClickListener(view -> {
            handleItemClick(this, item, view);
         });
      }

   }

   public int getItemViewType(int position) {
      List<? extends ScheduledCallItem> currentItems = this.items;
      ScheduledCallItem item = currentItems != null ? (ScheduledCallItem)currentItems.get(position) : null;
      int layoutId;
      if (item instanceof ScheduledCallsViewModel.ScheduledCallItem.HeaderItem) {
         layoutId = R.layout.item_scheduled_call_header;
      } else if (item instanceof ScheduledCallsViewModel.ScheduledCallItem.EndOfListItem) {
         layoutId = R.layout.item_scheduled_call_end_of_list;
      } else if (item instanceof ScheduledCallsViewModel.ScheduledCallItem.EmptyItem) {
         layoutId = R.layout.item_scheduled_call_empty;
      } else {
         // Any other item, in practice a CallItem, uses the ordinary call row layout.
         layoutId = R.layout.item_scheduled_call;
      }

      return layoutId;
   }

   public final void setItems(List<? extends ScheduledCallItem> items) {
      this.items = items;
      // Every row is rebound; no per-item change is computed.
      this.notifyDataSetChanged();
   }

   public int getItemCount() {
      List<? extends ScheduledCallItem> currentItems = this.items;
      int count = currentItems != null ? currentItems.size() : 0;
      return count;
   }

   /**
    * Passes the clicked item unchanged to the adapter's callback; only call rows register this
    * handler.
    */
   public static final void handleItemClick(ScheduledCallsAdapter adapter, ScheduledCallsViewModel.ScheduledCallItem item, View view) {
      Intrinsics.checkNotNullParameter(adapter, "adapter");
      ((Function1) adapter.onItemClick).invoke(item);
   }
}
