package app.core;

public final class StartCallback implements SpeechTranscriber.ResultListener<Void> {
    public final Function0<UnitValue> callback;

    public StartCallback(Function0<UnitValue> callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(Void result) {
        // Runs the start callback on the executor thread and ignores the Void result.
        this.callback.invoke();
    }
}
