package core;

import android.content.Context;

import com.evrevia.olelo.R;

/**
 * The layout of the older main screens: one layout with a second fragment pane that is used on
 * tablets only.
 */
public final class LayoutHelper {
    public static final LayoutHelper INSTANCE = new LayoutHelper();

    private LayoutHelper() {
    }

    public boolean isLargeLayout(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public int getLayout(Context context) {
        return R.layout.main;
    }
}
