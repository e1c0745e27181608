/*
 * Decides when to ask the user for an in-app review and runs the review flow. shouldShowAppReview
 * gates the prompt on the new call rating, the stored rating history and a seven-day cooldown.
 * requestReview then fetches the review info and launches the flow. It also stores the prompt time
 * and a prompt count in the review preferences, and isPromptDue reads that time back.
 */
package com.evrevia.olelo

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evrevia.olelo.callhistory.domain.CallLogsStore
import common.Analytics
import common.AppPreferences
import common.Clearable
import app.core.Logger
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

@Singleton
public class AppReviewManager @Inject constructor(@ApplicationContext private final val context: Context, private final val callLogsStore: CallLogsStore, private final val appPrefs: AppPreferences) : Clearable {
    private final val scope: CoroutineScope;

    init {
        this.scope = CoroutineScope(Dispatchers.IO.plus(SupervisorJob()));
    }

    private final val reviewManager: ReviewManager by lazy { ReviewManagerFactory.create(context) }

    // The review prompt is shown at most once every 7 days
    private fun isPromptDue(): Boolean {
        // With no stored timestamp, the default 0 puts the due date seven days after the epoch, so
        // the first prompt is always due.
        val lastPromptTimestamp: Long = this.appPrefs.getLong("lastAppReviewPrompt", 0L, "olelo_app_review_prefs");
        val promptDue: Date = Date(lastPromptTimestamp + TimeUnit.DAYS.toMillis(7L));
        return Date().after(promptDue);
    }

    public fun requestReview(activity: Activity) {
        this.reviewManager.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful()) {
                val reviewInfo: ReviewInfo? = task.getResult();
                // The prompt is recorded as soon as the flow is launched, without waiting for the
                // result; the result is only logged.
                this.reviewManager.launchReviewFlow(activity, reviewInfo!!).addOnCompleteListener { logFlowResult(it) };
                Logger.i("app rating flow launched");
                this.recordReviewPrompt();
            } else if (task.getException() != null) {
                Logger.e(task.getException());
                val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.recordException(task.getException()!!);
            }
        };
    }

    private fun logFlowResult(it: Task<*>) {
        Logger.i("app rating flow isSuccessful: " + it.isSuccessful());
    }

    private fun recordReviewPrompt() {
        this.appPrefs.putLong("lastAppReviewPrompt", Date().getTime(), "olelo_app_review_prefs");
        val appReviewCount: Int = this.appPrefs.getInt("app_reviews_count", 0, "olelo_app_review_prefs");
        this.appPrefs.putInt("app_reviews_count", appReviewCount + 1, "olelo_app_review_prefs");
        val bundle: Bundle = Bundle();
        // The event carries the count from before the increment, so the first prompt logs 0.
        bundle.putInt("count", appReviewCount);
        Analytics.logEvent("did_ask_for_review", bundle);
    }

    public suspend fun shouldShowAppReview(newCallRating: Int): Boolean {
        // Runs in the IO scope's context, so the rating queries stay off the caller's thread.
        return withContext(this.scope.coroutineContext) {
            if (newCallRating >= 4) {
                val avgRating: Double = callLogsStore.getAverageCallRating();
                val ratingsCount: Int = callLogsStore.getCallRatingsCount();
                // All conditions must hold; for example, a new rating of 5 with 3 ratings
                // averaging 4.2 still returns false if the last prompt was 3 days ago.
                if (ratingsCount < 2) false else if (avgRating < 4.0) false else isPromptDue();
            } else {
                false;
            }
        };
    }

    private companion object
}
