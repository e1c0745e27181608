package core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

import app.core.CaptionDatabase;

/**
 * Decides on the older screens when to ask for an in-app review after a call rating: a good rating,
 * at least two rated calls averaging 4 or more, and no prompt in the last seven days. The prompt
 * time is kept in the same preferences the current screens use.
 */
public final class ReviewPrompt {
    private static final String PREFS = "olelo_app_review_prefs";
    private static final String LAST_PROMPT = "lastAppReviewPrompt";

    private final SharedPreferences prefs;
    private final CaptionDatabase ratings;

    public ReviewPrompt(Context context, CaptionDatabase ratings) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.ratings = ratings;
    }

    public void recordPrompt() {
        prefs.edit().putLong(LAST_PROMPT, System.currentTimeMillis()).apply();
    }

    public boolean shouldRequestReview(float rating) {
        if (rating < 4f || ratings.getRatedCallCount() < 2 || ratings.getAverageRating() < 4f) {
            return false;
        }
        return System.currentTimeMillis() > prefs.getLong(LAST_PROMPT, 0L) + TimeUnit.DAYS.toMillis(7);
    }
}
