/*
 * Stand-in for the Pendo SDK's setup callback: told when init starts, completes or fails.
 */
package sdk.pendo.io;

public interface PendoPhasesCallbackInterface {
    default void onInitStarted() {
    }

    void onInitComplete();

    void onInitFailed();
}
