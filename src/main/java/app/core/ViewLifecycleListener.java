/*
 * Receives the View each time it is attached, detached or recycled.
 */
package app.core;

import android.view.View;

public interface ViewLifecycleListener {
    void onViewAttached(View view);

    void onViewDetached(View view);

    void onViewRecycled(View view);
}
