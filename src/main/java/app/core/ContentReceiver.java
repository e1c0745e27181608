package app.core;

import app.core.sa0;

/**
 * Takes content and returns the sa0 to use in its place.
 */
public interface ContentReceiver {
    sa0 onReceiveContent(sa0 content);
}
