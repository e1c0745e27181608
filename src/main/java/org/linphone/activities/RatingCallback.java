/*
 * Handles the reply to the call rating request that submitRating enqueues. A failure shows a short
 * connection message. A successful response shows a saved message and marks the rating alert
 * dismissed, so no further rating prompt appears for that call. Any exception in either path is
 * logged and reported to Crashlytics.
 */
package org.linphone.activities;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evrevia.olelo.CallRatingPrefs;
import com.evrevia.olelo.R;

import retrofit2.Call;
import retrofit2.Callback;
import app.core.Logger;
import core.RatingResponse;
import retrofit2.Response;

public class RatingCallback implements Callback<RatingResponse> {

    /**
     * Used for the content view that anchors the snackbars and for string lookup.
     */
    public final MainActivity activity;
    public final CallRatingPrefs ratingPrefs;

    public RatingCallback(MainActivity activity, CallRatingPrefs ratingStorage) {
        this.activity = activity;
        this.ratingPrefs = ratingStorage;
    }

    @Override
    public void onFailure(@NonNull Call<RatingResponse> call, @NonNull Throwable t) {
        // Covers transport failures. The fixed English text is shown whatever the Throwable is.
        try {
            Snackbar.make(
                            activity.findViewById(android.R.id.content),
                            "Please check if you have a valid internet connection.",
                            Snackbar.LENGTH_SHORT)
                    .show();
        } catch (Exception e) {
            Logger.error(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onResponse(
            @NonNull Call<RatingResponse> call, @NonNull Response<RatingResponse> response) {
        try {
            // Only a successful HTTP response confirms and marks the alert dismissed. Any other
            // response is silently ignored.
            if (response.isSuccessful()) {
                Snackbar.make(
                                activity.findViewById(android.R.id.content),
                                activity.getString(R.string.rating_saved),
                                Snackbar.LENGTH_SHORT)
                        .show();
                // With the alert dismissed, isRecentCallPending turns false for this call.
                ratingPrefs.setAlertDismissed(true);
            }
        } catch (Exception e) {
            Logger.error(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
