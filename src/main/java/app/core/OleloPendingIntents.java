package app.core;

import android.graphics.Color;
import android.view.View;
import android.view.Window;

/**
 * Window set-up shared by the older full-screen pages: a transparent status bar, with dark icons
 * when the page behind it is light.
 */
public final class OleloPendingIntents {
    private OleloPendingIntents() {
    }

    public static void setupWindow(boolean lightStatusBar, Window window) {
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(lightStatusBar ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
    }
}
