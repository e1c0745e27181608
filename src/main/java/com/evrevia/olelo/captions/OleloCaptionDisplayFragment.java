/*
 * Shows live captions in a scrolling list and feeds that list from a CaptionHandler it owns. It
 * registers as the handler's listener once its view exists and unregisters in onDestroy. The list
 * follows new captions to the bottom until the user scrolls away. While away from the bottom, a
 * "more" button appears that jumps back down. Font size is read from and written back to the
 * caption config, in steps of 2.
 */
package com.evrevia.olelo.captions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evrevia.olelo.R;

import java.util.List;

import app.core.CaptionConfig;
import app.core.Logger;

public class OleloCaptionDisplayFragment extends Fragment implements CaptionHandler.CaptionListener {

    public RecyclerView captionList;

    /**
     * Created with the fragment, so it outlives any recreation of the view and reads its colour
     * config only once.
     */
    public CaptionHandler captionHandler = new CaptionHandler();

    /**
     * When true, new captions and font changes no longer scroll the list to the bottom.
     */
    public boolean userScrolled = false;

    public CaptionAdapter adapter;

    public View moreView, noTranscriptView, networkErrorView;

    public int fontSize;

    public OleloCaptionDisplayFragment(){
        Logger.d("new OleloCaptionDisplayFragment ");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i("onCreateView ");
        View view = inflater.inflate(R.layout.olelo_caption_display_revamped, container, false);
        moreView = view.findViewById(R.id.more);
        moreView.setVisibility(View.GONE);
        noTranscriptView = view.findViewById(R.id.tv_no_transcript);
        captionList = view.findViewById(R.id.caption_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        captionList.setLayoutManager(linearLayoutManager);
        adapter = new CaptionAdapter();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Runs on whole-list reloads, which setCaptions and setCaptionsEnabled both
                // trigger.
                noTranscriptView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
        captionList.setAdapter(adapter);
        captionList.setItemAnimator(null);
        // Must come after the adapter exists, because it writes the size into it.
        loadFontSize();
        captionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any non-idle state, programmatic scrolls included, marks the user as scrolled.
                // Reaching idle re-evaluates from the bottom position.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateMoreButton();
                } else {
                    userScrolled = true;
                    moreView.setVisibility(isAtBottom() ? View.GONE : View.VISIBLE);
                }
            }
        });

        moreView.setOnClickListener(this::onMoreClicked);

        networkErrorView = view.findViewById(R.id.network_error);

        return view;
    }

    @Override
    public void onDestroy() {
        // Stops the handler from calling into this fragment after it is destroyed.
        captionHandler.setListener(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        onSaveInstanceState(this.getArguments());
        Logger.d("onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        captionHandler.setPaused(false);
        // Unpausing makes new bubbles use the live layouts, and registering pushes the current
        // list at once.
        captionHandler.setListener(this);
    }

    private void onMoreClicked(View view) {
        scrollToBottom();
        userScrolled = false;
        moreView.setVisibility(View.GONE);
    }

    public void changeFontSize(boolean increase) {
        Logger.d("changeFontSize " + increase);
        if (increase) {
            // Grows only while below 50, so 48 becomes 50 and 50 stays. An odd size such as 49 can
            // reach 51; shrinking stops at 10 in the same way.
            if (fontSize < 50) {
                fontSize += 2;
            }
        } else {
            if (fontSize > 10) {
                fontSize -= 2;
            }
        }
        if (adapter != null) {
            adapter.setFontSize(fontSize);
            // Needed because setFontSize alone does not refresh the rows.
            adapter.notifyDataSetChanged();
            if (!userScrolled) {
                scrollToBottom();
            }
        }
        // Saved even when there is no adapter yet.
        saveFontSize();
    }

    public void setCaptionsEnabled(boolean enable) {
        if (adapter != null) {
            adapter.setCaptionsEnabled(enable);
        }
    }

    public CaptionHandler getCaptionHandler() {
        return captionHandler;
    }

    public final boolean isAtBottom() {
        // Direction 1 checks downward; if nothing is left below, the list is at the bottom.
        return !captionList.canScrollVertically(1);
    }

    public final void updateMoreButton() {
        if (isAtBottom()) {
            userScrolled = false;
            moreView.setVisibility(View.GONE);
        } else {
            userScrolled = true;
            moreView.setVisibility(View.VISIBLE);
        }
    }

    public final void loadFontSize() {
        try {
            CaptionConfig config = CaptionConfig.getInstance(getActivity());
            fontSize = config.getFontSize();
            adapter.setFontSize(fontSize);
        } catch (Exception e) {
            Logger.error(e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
            // Config failure falls back to size 20.
            fontSize = 20;
        }
    }

    public void saveFontSize() {
        try {
            CaptionConfig config = CaptionConfig.getInstance(getActivity());
            config.setFontSize(fontSize);
        } catch (Exception e) {
            Logger.error(e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public final void scrollToBottom() {
        // The last position is the invisible footer, so scrolling to it brings the newest caption
        // into view just above it.
        int lastPos = adapter.getItemCount() - 1;
        captionList.scrollToPosition(lastPos);
    }

    @Override
    public void updateCaptions(List<CaptionAdapter.CaptionItem> captions) {
        if (adapter != null) {
            // The adapter keeps the handler's live list, so it shares the handler's later changes
            // to that list.
            adapter.setCaptions(captions);
            if (!userScrolled) {
                scrollToBottom();
            }
        }
    }

    @Override
    public void showNetworkError() {
        networkErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNetworkError() {
        networkErrorView.setVisibility(View.GONE);
    }

}
