/*
 * Binds a list of call log entries to history rows inflated from contact_history_cell, giving each
 * row a day label and a line made of the start time plus a call-type string. Incoming missed calls
 * are drawn in the view holder's missed-call layout; every other entry uses the normal layout.
 * Every tap target in a row reports the row's position to the one shared CallHistoryListener. The
 * adapter keeps the list it was given rather than a copy, so clear() empties the caller's list,
 * and clear() does not notify the RecyclerView.
 */
package org.linphone.contacts;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrevia.olelo.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import app.core.AddressFormatter2;
import androidx.recyclerview.widget.RecyclerView;

import org.linphone.activities.MainActivity;
import org.linphone.core.Call;
import org.linphone.core.CallLog;

public class CallHistoryAdapter extends RecyclerView.Adapter<CallHistoryViewHolder> {

    private final List<CallLog> callLogs;
    private final MainActivity activity;
    private final CallHistoryViewHolder.CallHistoryListener listener;

    public CallHistoryAdapter(MainActivity activity, List<CallLog> callLogs, CallHistoryViewHolder.CallHistoryListener listener) {

        this.callLogs = callLogs;
        this.activity = activity;
        this.listener = listener;
    }

    public void clear(){
        this.callLogs.clear();
    }

    @Override
    public int getItemCount() {
        return this.callLogs.size();
    }

    /**
     * Two calendars fall on the same day only when era, year and day-of-year all match. Comparing
     * the year keeps the last day of one year apart from the first day of the next. Either
     * calendar being null gives false.
     */
    private boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null)
            return false;
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    private boolean isToday(Calendar cal) {
        return isSameDay(cal, Calendar.getInstance());
    }

    /**
     * The day is subtracted with Calendar.add, so it rolls over month and year boundaries. On the
     * first of January, "yesterday" becomes the thirty-first of December of the previous year.
     */
    private boolean isYesterday(Calendar cal) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        return isSameDay(cal, yesterday);
    }

    @Override
    public void onBindViewHolder(CallHistoryViewHolder callHistoryViewHolder, int position) {

        String missedCall = this.activity.getString(R.string.history_missed_call);
        String incomingCall = this.activity.getString(R.string.history_incoming_call);
        String outgoingCall = this.activity.getString(R.string.history_outgoing_call);

        CallLog callLog = this.callLogs.get(position);

        // The start date is treated as seconds since the epoch, so it is scaled to milliseconds
        // for the Calendar; 60 seconds becomes 60000 ms.
        long timeStampLog = callLog.getStartDate() * 1000;

        Calendar dateCal = Calendar.getInstance();
        dateCal.setTimeInMillis(timeStampLog);

        String date = formatDate(dateCal);

        // Converting to a String and back gives the same long value. The formatter is given
        // seconds, not the millisecond value used for the day label.
        long unixSeconds = Long.parseLong(String.valueOf(callLog.getStartDate()));
        String timeStamp = AddressFormatter2.format(this.activity, unixSeconds,
                this.activity.getString(R.string.today_date_format));

        // Two spaces separate the time from the call-type text.
        var firstpart = timeStamp + "  ";

        // Only an incoming call with Missed status picks the missed layout. Outgoing calls are
        // labelled outgoing whatever their status.
        if (callLog.getDir() == Call.Dir.Incoming) {
            if (callLog.getStatus() == Call.Status.Missed) {
                var secondPart = missedCall;
                callHistoryViewHolder.bindCallInfo(true, date, firstpart + secondPart);
            } else {
                var secondPart = incomingCall;
                callHistoryViewHolder.bindCallInfo(false, date, firstpart + secondPart);

            }
        } else {
            var secondPart = outgoingCall;
            callHistoryViewHolder.bindCallInfo(false, date, firstpart + secondPart);
        }

        // The position is captured when the row is bound, so the row must be rebound after the
        // list changes or clicks report an old index. rootView is the holder's item view, so this
        // replaces the click listener the holder set on itself.
        callHistoryViewHolder.rootView.setOnClickListener((View.OnClickListener) view -> listener.onCallEntryClick(position));

        // Each child view forwards the same bound position. All of them end up calling
        // onCallEntryClick, the same as a tap on the row itself.
        callHistoryViewHolder.historyItemLayout.setOnClickListener(view -> onMissedCallItemClick(position, view));
        callHistoryViewHolder.chevronIcon.setOnClickListener(view -> onChevronClick(position, view));
        callHistoryViewHolder.historyItemDay.setOnClickListener(view -> onDayClick(position, view));
        callHistoryViewHolder.callHistoryItemLayout.setOnClickListener((View.OnClickListener) view -> onCallHistoryItemClick(position, view));
        callHistoryViewHolder.historyItemDateCallType.setOnClickListener(view -> onCallTypeClick(position, view));
    }

    @Override
    public CallHistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        var itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contact_history_cell, viewGroup, false);
        // The holder gets the listener too, and uses it until binding replaces its root click
        // handler.
        return new CallHistoryViewHolder(itemView, listener);
    }

    /**
     * Today and Yesterday are judged against the device clock at bind time. Older dates use the
     * pattern from contact_call_history_date_format, and a new SimpleDateFormat is built on each
     * call.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatDate(Calendar dateCal) {

        if (isToday(dateCal)) {
            return activity.getString(R.string.today);
        } else if (isYesterday(dateCal)) {
            return activity.getString(R.string.yesterday);
        } else {
            return new SimpleDateFormat(activity.getResources().getString(R.string.contact_call_history_date_format)).format(dateCal.getTime());
        }
    }

    /**
     * This handler and the four below all forward the position unchanged to onCallEntryClick.
     */
    private void onCallHistoryItemClick(int position, View view){
        this.listener.onCallEntryClick(position);
    }

    private void onMissedCallItemClick(int position, View view){
        this.listener.onCallEntryClick(position);
    }

    private void onChevronClick(int position, View view){
        this.listener.onCallEntryClick(position);
    }

    private void onDayClick(int position, View view){
        this.listener.onCallEntryClick(position);
    }

    private void onCallTypeClick(int position, View view){
        this.listener.onCallEntryClick(position);
    }
}
