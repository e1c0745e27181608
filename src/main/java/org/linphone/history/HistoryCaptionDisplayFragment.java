/*
 * Shows the saved captions of one past call in a scrolling list, with a header holding the call's
 * start time and duration, and an empty-state view when there are no captions. Raw caption lines
 * go through setCaptions to the CaptionHandler presenter, and the adapter is refilled only in
 * updateCaptions, the listener callback registered in onViewCreated and cleared in onDestroy. The
 * userScrolled flag is shared by the scroll listener, the 'more' button and updateCaptions: while
 * it is set, new captions do not pull the list to the end. setCallLog and nestedScrollDisabled
 * must be set before the view is created, since onCreateView and onViewCreated read them only
 * once.
 */
package org.linphone.history;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evrevia.olelo.R;
import com.evrevia.olelo.captions.CaptionAdapter;
import com.evrevia.olelo.captions.CaptionHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import app.core.CaptionLine;
import app.core.Logger;
import app.core.CaptionConfig;

import org.linphone.core.CallLog;

public class HistoryCaptionDisplayFragment extends Fragment implements CaptionHandler.CaptionListener {
    public RecyclerView captionList;
    public CaptionAdapter captionAdapter;
    public View moreView;
    /**
     * Read only in onCreateView and onViewCreated, so setting it later changes neither nested
     * scrolling nor the presenter's paused state.
     */
    public boolean nestedScrollDisabled = false;
    public final CaptionHandler presenter = new CaptionHandler();
    /**
     * Holds the font size read in loadCaptionLimit, or 20 when reading it fails.
     */
    public int captionLimit;
    public View noTranscriptView;
    public AppCompatTextView dateTimeText;
    public CallLog callLog = null;
    /**
     * Set once the reader leaves the end of the list, and blocks auto-scrolling in updateCaptions
     * until the reader returns to the bottom or taps 'more'.
     */
    public boolean userScrolled = false;

    public HistoryCaptionDisplayFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.olelo_caption_display_revamped, container, false);

        moreView = view.findViewById(R.id.more);
        moreView.setVisibility(View.GONE);

        dateTimeText = view.findViewById(R.id.call_log_date_time);
        dateTimeText.setVisibility(View.VISIBLE);

        noTranscriptView = view.findViewById(R.id.tv_no_transcript);

        // RecyclerView and Adapter initialization
        captionList = view.findViewById(R.id.caption_list);
        captionList.setLayoutManager(new LinearLayoutManager(getContext()));
        captionAdapter = new CaptionAdapter();
        // Runs when the adapter reports a whole-data change: with captions the header is shown and
        // the empty-state view hidden, and without captions the reverse.
        captionAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                boolean hasCaptions = captionAdapter.hasCaptions();
                dateTimeText.setVisibility(hasCaptions ? View.VISIBLE : View.GONE);
                noTranscriptView.setVisibility(hasCaptions ? View.GONE : View.VISIBLE);
            }
        });
        captionList.setAdapter(captionAdapter);
        // With no item animator, replacing the whole caption list redraws without change
        // animations.
        captionList.setItemAnimator(null);

        // Both calls need the views found above, and updateDateTime reads callLog, so a log set
        // after this point is not shown.
        loadCaptionLimit();
        updateDateTime();

        // Observe scroll changes
        captionList.addOnScrollListener(
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Done scrolling? Check position again
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        updateMoreVisibilityFromScroll();
                    } else {
                        // User started scrolling or continuing to scroll => if not at bottom, show
                        // the 'more' button
                        userScrolled = true;
                        moreView.setVisibility(
                                isScrolledToBottom() ? View.GONE : View.VISIBLE);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            }
        );

        moreView.setOnClickListener(this::onMoreClicked);

        // Hide the network error view initially
        View networkError = view.findViewById(R.id.network_error);
        networkError.setVisibility(View.GONE);

        if (nestedScrollDisabled) {
            disableNestedScrolling();
        }

        return view;
    }
    private void onMoreClicked(View view) {
        // Scroll to bottom (the newest message)
        scrollToLatest();
        userScrolled = false;
        moreView.setVisibility(View.GONE);
    }

    /**
     * Targets the last adapter position, so 10 items give position 9.
     */
    public final void scrollToLatest() {
        int lastIndex = captionAdapter.getItemCount() - 1;
        captionList.scrollToPosition(lastIndex);
    }

    public void setCallLog(CallLog log)
    {
        this.callLog = log;
    }

    @Override
    public void onCaptionsStarted() {
        /* not needed for history view */
    }

    @Override
    public void updateCaptions(List<CaptionAdapter.CaptionItem> items) {
        // Replace the adapter contents and follow the newest caption unless the user scrolled away
        if (captionAdapter != null) {
            captionAdapter.setCaptions(items);

            // Auto-follows the newest caption only while the reader has not scrolled away from the
            // bottom.
            if (!userScrolled) {
                scrollToLatest();
            }
        }
    }

    @Override
    public void onCaptionsStopped() {
        /* not needed for history view */
    }

    public void setCaptions(List<CaptionLine> captions) {
        // Forward to presenter for processing
        presenter.applyUpdates(captions);
    }



    @Override
    public void onDestroy() {
        Logger.debug("%s - %s", this.getClass().getSimpleName(), this.hashCode());
        presenter.setListener(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        onSaveInstanceState(getArguments());
        Logger.debug("onPause");
        super.onPause();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is paused exactly when nested scrolling was disabled for this fragment.
        presenter.setPaused(nestedScrollDisabled);
        // Registered only once the views exist, so updateCaptions can reach captionList and the
        // adapter.
        presenter.setListener(this);
    }

    public final void disableNestedScrolling() {
        captionList.setHasFixedSize(false);
        captionList.setNestedScrollingEnabled(false);
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds, dropping leading zero units: 45
     * gives "45s", 125 gives "2m 5s", and 3725 gives "1h 2m 5s".
     */
    public final String formatDuration(int totalSeconds) {
        int hours = 0;
        int minutes = 0;
        int seconds = totalSeconds;
        if (seconds >= 3600) {
            hours = seconds / 3600;
            seconds %= 3600;
        }
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds %= 60;
        }

        if (hours == 0 && minutes == 0) {
            return String.format("%ds", seconds);
        } else if (hours == 0) {
            return String.format("%dm %ds", minutes, seconds);
        } else {
            return String.format("%dh %dm %ds", hours, minutes, seconds);
        }
    }

    public final void updateDateTime()
    {
        if (callLog != null)
        {
            dateTimeText.setVisibility(View.VISIBLE);
            dateTimeText.setText("");
            // The start date is in seconds, and multiplying by 1000 gives the milliseconds
            // Calendar expects.
            long timestamp = callLog.getStartDate() * 1000;
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timestamp);
            String dateTime = new SimpleDateFormat(getActivity().getResources().getString(R.string.day_month_time_date_format)).format(cal.getTime());

            String duration = formatDuration(callLog.getDuration());
            // The result is the formatted start time followed by the duration in brackets, such as
            // " (2m 5s)".
            dateTimeText.setText(dateTime + " (" + duration + ")");
        }
        else
        {
            dateTimeText.setVisibility(View.GONE);
        }
    }

    public final boolean isScrolledToBottom() {
        // canScrollVertically(1) is false when the list cannot move further down, which also holds
        // when all the content fits on screen.
        return !captionList.canScrollVertically(1);
    }

    public final void updateMoreVisibilityFromScroll() {
        if (isScrolledToBottom()) {
            userScrolled = false;
            moreView.setVisibility(View.GONE);
        } else {
            userScrolled = true;
            moreView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Load caption limit from user preferences
     */
    public final void loadCaptionLimit() {
        // Any exception is logged, reported to Crashlytics and replaced by a default of 20; the
        // adapter is not given that default.
        try {
            Activity activity = getActivity();
            captionLimit = CaptionConfig.getInstance(activity).getFontSize();
            captionAdapter.setFontSize(captionLimit);
        } catch (Exception e) {
            Logger.error(e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
            captionLimit = 20; // Default
        }
    }
}
