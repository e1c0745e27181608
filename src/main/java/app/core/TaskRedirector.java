package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import dagger.hilt.android.qualifiers.ApplicationContext;

import com.evrevia.olelo.main.MainComposeActivity;

/**
 * Where the older screens send the user when they have nothing more to show: back to the main
 * screen the user last opened, or else to the main screen that holds the dialer.
 */
public class TaskRedirector {
    private final Context context;

    @Inject
    public TaskRedirector(@ApplicationContext Context context) {
        this.context = context;
    }

    public Class<?> getTargetActivity() {
        String last = CaptionConfig.getInstance(context).getLastActivity();
        if (last != null) {
            try {
                return Class.forName(last);
            } catch (ClassNotFoundException e) {
                Logger.warn("[TaskRedirector] last screen %s is gone", last);
            }
        }
        return MainComposeActivity.class;
    }

    public void redirect(Activity activity) {
        Intent intent = new Intent(activity, getTargetActivity());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
