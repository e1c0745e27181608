/*
 * Sets a view's tooltip text by forwarding to View.setTooltipText through the nested TooltipApi
 * class.
 */
package app.core;

import android.view.View;

public class TooltipHelper {
    public static class TooltipApi {
        public static void setTooltip(View view, CharSequence text) {
            view.setTooltipText(text);
        }
    }
    public static void setTooltip(View view, CharSequence text) {
        TooltipApi.setTooltip(view, text);
    }
}
