/*
 * Delivers the outcome of a typeface request to a callback on the thread behind the given Handler.
 * dispatchResult checks the result and posts either the typeface or the failure code. Because
 * delivery goes through Handler.post, the callback runs later and never inside the calling method.
 */
package app.core;

import android.graphics.Typeface;
import android.os.Handler;

public class FontCallbackDispatcher {
    public final TypefaceRequest.FontRequestCallback callback;
    public final Handler handler;

    public FontCallbackDispatcher(final TypefaceRequest.FontRequestCallback callback, final Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    public void dispatchResult(final FontRequestResult.FontResult result) {
        if (result.isSuccess()) {
            // Only the typeface is passed on success and only resultCode on failure; the other
            // field is not forwarded.
            dispatchSuccess(result.typeface);
        }else {
            dispatchFailure(result.resultCode);
        }
    }

    public final void dispatchFailure(final int resultCode) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onTypefaceRequestFailed(resultCode);
            }
        });
    }

    public final void dispatchSuccess(final Typeface typeface) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onTypefaceRetrieved(typeface);
            }
        });
    }
}
