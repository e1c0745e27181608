/*
 * Caches the child views of one call-history row and switches the row between its missed-call
 * layout and its normal layout. The adapter fills in the text through bindCallInfo. A tap on the
 * row's root view reports the holder's adapter position to the listener, if one was given.
 */
package org.linphone.contacts;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrevia.olelo.R;

public class CallHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public LinearLayout missedCallLayout;
        public TextView missedCallDay;
        public TextView missedCallDateCallType;
        public LinearLayout historyItemLayout;
        public LinearLayout callHistoryItemLayout;
        public TextView historyItemDay;
        public TextView historyItemDateCallType;
        public ImageView chevronIcon;
        public LinearLayout tableSpacer;
        /**
         * May be null; onClick checks for that before forwarding.
         */
        final CallHistoryListener listener;
        final View rootView;

        public CallHistoryViewHolder(View view, CallHistoryListener listener) {
            super(view);
            this.rootView = view;
            this.callHistoryItemLayout = view.findViewById(R.id.contact_call_history_item_layout);
            this.missedCallLayout = view.findViewById(R.id.history_item_missed_call_layout);
            this.missedCallDay = view.findViewById(R.id.history_item_missed_call_day);
            this.missedCallDateCallType = view.findViewById(R.id.history_item_missed_call_date_call_type);
            this.historyItemLayout = view.findViewById(R.id.history_item_layout);
            this.historyItemDay = view.findViewById(R.id.history_item_day);
            this.historyItemDateCallType = view.findViewById(R.id.history_item_date_call_type);
            this.chevronIcon = view.findViewById(R.id.history_item_chevron);
            this.tableSpacer = view.findViewById(R.id.table_spacer);
            this.listener = listener;
            // The holder registers itself as the root's click handler. CallHistoryAdapter replaces
            // this during binding with its own lambda on the same view.
            view.setOnClickListener(this);

        }

        /**
         * Both sets of views get the same text, so switching layouts never shows stale text. Their
         * visibilities are always opposite. The chevron follows the normal layout, so missed calls
         * show no chevron.
         */
        public void bindCallInfo(boolean isMissedCall, String date, String dateCallType) {
            int missedCallVisibility = isMissedCall ? View.VISIBLE : View.GONE;
            int historyItemVisibility = isMissedCall ? View.GONE : View.VISIBLE;
            this.missedCallDay.setText(date);
            this.missedCallDateCallType.setText(dateCallType);
            this.historyItemDay.setText(date);
            this.historyItemDateCallType.setText(dateCallType);
            this.missedCallLayout.setVisibility(missedCallVisibility);
            this.missedCallDay.setVisibility(missedCallVisibility);
            this.missedCallDateCallType.setVisibility(missedCallVisibility);
            this.historyItemLayout.setVisibility(historyItemVisibility);
            this.historyItemDay.setVisibility(historyItemVisibility);
            this.historyItemDateCallType.setVisibility(historyItemVisibility);
            this.chevronIcon.setVisibility(historyItemVisibility);

        }

        @Override
        public void onClick(View view) {
            if (this.listener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a removal is
                // still pending in the layout. The value is passed on without a check.
                this.listener.onCallEntryClick(this.getAdapterPosition());
            }
        }


        /**
         * The adapter and this holder both report row taps through this single callback.
         */
        public interface CallHistoryListener {
            void onCallEntryClick(int position);
        }

}
