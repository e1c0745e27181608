/*
 * Adapts a Function0 to ResultListener so that the stop future's completion runs it; the Void
 * result is ignored.
 */
package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StopCallback implements SpeechTranscriber.ResultListener<Void> {
    public final Function0<Unit> callback;

    public StopCallback(Function0<Unit> callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(Void result) {
        this.callback.invoke();
    }
}
