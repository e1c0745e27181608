package core;

import android.app.Activity;

/**
 * Leaves the older main screens: back on a root screen sends the app's task to the background
 * instead of closing it, so the calling service keeps running.
 */
public final class ExitHelper {
    private ExitHelper() {
    }

    public static void exitApp(Activity activity) {
        activity.moveTaskToBack(true);
    }
}
