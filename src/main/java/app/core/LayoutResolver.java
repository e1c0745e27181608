package app.core;

import android.content.Context;

import com.evrevia.olelo.R;

/**
 * The layout of the older call details screen.
 */
public final class LayoutResolver {
    private LayoutResolver() {
    }

    public static int getLayoutId(Context context) {
        return R.layout.fragment_call_details;
    }
}
