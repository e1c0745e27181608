/* Stand-in for the Linphone SDK's mediastream.Version: facts about the Android device it runs on (no network, no audio). */
package org.linphone.mediastream;

import android.os.Build;

public final class Version {
    private Version() {
    }

    public static boolean sdkAboveOrEqual(int version) {
        return Build.VERSION.SDK_INT >= version;
    }

    public static String[] getCpuAbis() {
        return Build.SUPPORTED_ABIS.clone();
    }
}
