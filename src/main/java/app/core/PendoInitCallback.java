/*
 * Logs each phase of Pendo's setup (start, completion and failure) at debug level.
 * AppAnalytics.initPendo passes an instance to Pendo.setup.
 */
package app.core;

import sdk.pendo.io.PendoPhasesCallbackInterface;

public final class PendoInitCallback implements PendoPhasesCallbackInterface {
    @Override
    public void onInitComplete() {
        Logger.log.debug("Pendo init complete");
    }

    @Override
    public void onInitFailed() {
        Logger.log.debug("Pendo init failed");
    }

    @Override
    public void onInitStarted() {
        Logger.log.debug("Pendo init started");
    }
}
