package app.core;

import android.view.View;

import com.evrevia.olelo.customviews.address.SuggestedAddressView;

/**
 * Click listener of the suggested-address view's "use selected" button: hands the checked
 * suggestions to the callback.
 */
public final class SuggestionClickListener implements View.OnClickListener {
    private final SuggestedAddressView view;
    private final SuggestedAddressView.SuggestionCallback callback;

    public SuggestionClickListener(SuggestedAddressView view, SuggestedAddressView.SuggestionCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onClick(View clicked) {
        SuggestedAddressView.onUseSelectedClicked(view, callback, clicked);
    }
}
