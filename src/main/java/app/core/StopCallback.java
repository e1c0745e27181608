package app.core;

public final class StopCallback implements SpeechTranscriber.ResultListener<Void> {
    public final Function0<UnitValue> callback;

    public StopCallback(Function0<UnitValue> callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(Void result) {
        // Runs the stop callback on the executor thread and ignores the Void result.
        this.callback.invoke();
    }
}
