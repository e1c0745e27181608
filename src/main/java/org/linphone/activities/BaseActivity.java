/*
 * Every activity that extends this class records each back press in analytics, then runs the
 * default back handling.
 */
package org.linphone.activities;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AnalyticsTracker;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        AnalyticsTracker.INSTANCE.logBackNavigation();
        super.onBackPressed();
    }
}
