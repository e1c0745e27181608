package app.core;

import androidx.core.view.ContentInfoCompat;

/**
 * Takes content and returns the sa0 to use in its place.
 */
public interface ContentReceiver {
    ContentInfoCompat onReceiveContent(ContentInfoCompat content);
}
