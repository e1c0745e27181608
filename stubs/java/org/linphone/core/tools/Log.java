/* Stand-in for the Linphone SDK's tools.Log: writes the given objects, joined, to android.util.Log (no network, no audio). */
package org.linphone.core.tools;

public final class Log {
    private static final String TAG = "linphone";

    private Log() {
    }

    public static void i(Object... objects) {
        StringBuilder line = new StringBuilder();
        for (Object object : objects) {
            line.append(object);
        }
        android.util.Log.i(TAG, line.toString());
    }
}
