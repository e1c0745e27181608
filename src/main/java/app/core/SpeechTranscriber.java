/*
 * Turns live audio into captions with the Azure Speech SDK. startRecognition opens an
 * AudioStreamSource, builds a SpeechRecognizer on it and starts continuous recognition. Recognizer
 * events call onRecognizing and onRecognized, which update the captions list and push merged lines
 * to captionCallback through notifyCaptions. Start and stop futures are awaited on the shared
 * executor, and their listeners set the recording flag, which gates later start and stop calls.
 * startTime is shared by both event handlers to date an utterance from its first partial result.
 */
package app.core;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionEventArgs;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.util.EventHandler;
import com.microsoft.cognitiveservices.speech.util.EventHandlerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SpeechTranscriber {
    public static final Companion companion = new Companion(null);
    /**
     * One cached pool shared by every instance; it only waits on recognizer futures.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Holds finalized captions only; a partial result is added just long enough to notify and is
     * then removed.
     */
    public final List<Caption> captions = new ArrayList<>();

    public Function1<? super List<Caption>, Unit> captionCallback;
    public AudioStreamSource audioStream;
    public SpeechConfig speechConfig;
    public SpeechRecognizer recognizer;
    private AudioConfig audioConfig;
    public Long startTime;
    public boolean recording;

    public final AudioStreamSource createStream() {
        // Always close the current stream before creating a new one
        releaseStream();

        return this.audioStream = new AudioStreamSource();
    }

    public final int getBufferedSize() {
        AudioStreamSource it = this.audioStream;
        // Zero when no stream is open.
        return it != null ? it.getBufferedSize() : 0;
    }

    // Groups consecutive elements while the predicate holds for the last element of the current group and the next element
    public final <T> List<List<T>> groupCaptions(Iterable<? extends T> iterable, Function2<? super T, ? super T, Boolean> predicate) {
        // Example with CaptionProximity and start times 0, 2000, 4500 and 8000: 2000 and 4500 each
        // start under 3000 ms after the group's last caption, so they join; 8000 is 3500 after
        // 4500 and opens a new group, giving [[0, 2000, 4500], [8000]]. An empty input gives an
        // empty list.
        List list;
        if (!CollectionsKt.any(iterable)) {
            list = CollectionsKt.emptyList();
        } else {
            Iterable rest = (Iterable) CollectionsKt.drop(iterable, 1);
            list = CollectionsKt.mutableListOf(new List[]{CollectionsKt.mutableListOf(new Object[]{CollectionsKt.first(iterable)})});
            for (Object element : rest) {
                List group = (List) CollectionsKt.last(list);
                if (predicate.invoke((T) CollectionsKt.last(group), (T) element).booleanValue()) {
                    group.add(element);
                    continue;
                }
                list.add(CollectionsKt.mutableListOf(element));
            }
        }
        return list;
    }

    public final void notifyCaptions() {
        // Nothing is built when no callback is set. Each group becomes one Caption dated by its
        // first member, and the callback gets the whole merged list on the calling thread.
        final Function1 callback = captionCallback;
        if (callback != null) {
            List filteredCaptions = this.groupCaptions(this.captions, CaptionProximity.INSTANCE);
            final Collection destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(filteredCaptions, 10));

            for (Object item : filteredCaptions) {
                List it = (List) item;
                long startTime = ((Caption) it.get(0)).getStartTime();
                String text = "";

                for (Object element : (Iterable) it) {
                    Caption textCaption = (Caption) element;
                    // The group's texts are joined, each followed by a space
                    text = text + textCaption.getText() + " ";
                }

                // Example: a group with texts hello and world yields one caption with the text
                // "hello world ", dated at the first caption.
                destination.add(new Caption(startTime, text));
            }
            callback.invoke(destination);
        }
    }

    /**
     * Halts recognition but keeps the stream and the captions. stopRecognition acts only while
     * recording, so when not recording onPaused never runs.
     */
    public final void pauseRecording(final Function0<Unit> onPaused) {
        this.stopRecognition(new Function0() {
            @Override
            public Object invoke() {
                this.perform();
                return Unit.INSTANCE;
            }
            public final void perform() {
                recording = false;
                if (onPaused != null) {
                    onPaused.invoke();
                }

                Logger.INSTANCE.info("Recording paused!");
            }
            });
    }

    public final void releaseStream() {
        AudioStreamSource it = this.audioStream;
        if (it != null) {
            it.close();
        }

        this.audioStream = null;
    }

    /**
     * Runs startRecognition. recording turns true only after the recognizer's start future
     * completes, on an executor thread.
     */
    public final void startRecording() {
        this.startRecognition(new Function0() {

            @Override
             public Object invoke() {
                perform();
                return Unit.INSTANCE;
            }
            public final void perform() {
                recording = true;

                Logger.INSTANCE.info("Recording started!");
            }
        });
    }

    public final void setCaptionCallback(Function1<? super List<Caption>, Unit> callback) {
        this.captionCallback = callback;
    }

    /**
     * Default-argument bridge: bit 1 of mask means onStopped was omitted, so null is passed.
     */
    public static void stopRecording$default(SpeechTranscriber transcriber, Function0 onStopped, int mask, Object marker) {
        transcriber.stopRecording((mask & 1) != 0 ? null : onStopped);
    }



    public final <T> void submitTask(final Future<T> task, final ResultListener<T> listener) {
        // The listener runs on a pool thread once the future completes. If get() throws, the
        // exception is logged and the listener is not called.
        executor.submit(() -> {
            try {
                return awaitAndNotify(task, listener);
            } catch (Exception e) {
                Logger.INSTANCE.error("Recognizer task failed: " + e);
                return null;
            }
        });
    }
    public static final Object awaitAndNotify(Future task, ResultListener listener) throws InterruptedException, ExecutionException {
        listener.onResult(task.get());
        return null;
    }
    /**
     * Same effect as startRecording. A new stream and recognizer are built, while the captions
     * kept from the pause remain.
     */
    public final void resumeRecording() {
        this.startRecognition(new Function0() {
            @Override
            public Object invoke() {
                this.perform();
                return Unit.INSTANCE;
            }

            public final void perform() {
                recording = true;
                Logger.INSTANCE.info("Recording started!");
            }
        });
    }

    public final void startRecognition(final Function0<Unit> callback) {
        // Does nothing while already recording.
        if (!recording) {
            this.createStream();

            AudioStreamSource stream = this.audioStream;

            AudioConfig it = AudioConfig.fromStreamInput(stream);
            if (speechConfig == null) {
                // The subscription key comes from Firebase Remote Config under azureSpeechAPIKey;
                // an empty key logs and returns without building a recognizer. The speech config
                // is built once and reused on later starts.
                String key = FirebaseRemoteConfig.getInstance().getString("azureSpeechAPIKey");
                if ((key.length() == 0 ? true : false) || ("centralus".length() == 0 ? true : false)) {
                    Logger.INSTANCE.error("Azure Speech credentials are empty. Please check your LaunchDarkly configuration.");
                    return;
                }
                this.speechConfig = SpeechConfig.fromSubscription(key, "centralus");
            }

            // The previous recognizer and audio config are closed before they are replaced, so
            // each start holds one of each.
            if (this.recognizer != null) {
                this.recognizer.close();
            }
            if (this.audioConfig != null) {
                this.audioConfig.close();
            }
            this.audioConfig = it;
            this.recognizer = new SpeechRecognizer(speechConfig, it);

            var current = this.recognizer;
            EventHandlerImpl handler;
            if (current != null) {
                // Both handlers are registered on the fresh recognizer, so each start wires them
                // exactly once.
                handler = current.recognizing;
                if (handler != null) {
                    handler.addEventListener((EventHandler<SpeechRecognitionEventArgs>) (s, e) -> onRecognizing(this, s, e));
                }
            }

            current = this.recognizer;
            if (current != null) {
                handler = current.recognized;
                if (handler != null) {
                    handler.addEventListener((EventHandler<SpeechRecognitionEventArgs>) (s, e) -> onRecognized(this, s, e));
                }
            }

            current = this.recognizer;
            if (current != null) {
                // Continuous recognition starts asynchronously; the callback runs through
                // StartCallback once the future completes.
                Future startTask = current.startContinuousRecognitionAsync();
                if (startTask != null) {
                    this.submitTask(startTask, new StartCallback(callback));
                }
            }
        }
    }

    public final void stopRecording(final Function0<Unit> onStopped) {
        Function0 stopped = new Function0() {


            @Override
            public Object invoke() {
                this.perform();
                return Unit.INSTANCE;
            }

            public final void perform() {
                recording = false;
                releaseStream();
                captions.clear();
                if (onStopped != null) {
                    onStopped.invoke();
                }

                Logger.INSTANCE.info("Recording stopped!");
            }
        };
        if (!this.recording && this.audioStream != null) {
            // Paused: the recognizer is already halted, so only the cleanup remains.
            stopped.invoke();
        } else {
            // If there is neither active recording nor a stream, stopRecognition does nothing and
            // onStopped is not called.
            this.stopRecognition(stopped);
        }
    }

    // A részleges felismerési eredmények kezelése
    public static final void onRecognizing(SpeechTranscriber transcriber, Object s, SpeechRecognitionEventArgs e) {
        // Example: the partials "how" and then "how are" both take the startTime set by the first
        // one, so the displayed line keeps its start while it grows.
        final String partial = e.getResult().getText();

        long presumedEventStart;
        if (transcriber.startTime != null) {
            presumedEventStart = transcriber.startTime;
        } else {
            presumedEventStart = new Date().getTime();
            transcriber.startTime = presumedEventStart;
        }

        transcriber.captions.add(new Caption(presumedEventStart, partial));

        // Frissítjük a kijelzőt a mostanra érkezett szavakkal.
        transcriber.notifyCaptions();

        // Removing the partial again keeps captions holding only final results; the next partial
        // or final result takes its place.
        CollectionsKt.removeLast(transcriber.captions);

        Logger.INSTANCE.info("partialText: " + partial);
    }


    // A végleges felismerési eredmények kezelése
    public static final void onRecognized(SpeechTranscriber transcriber, Object s, SpeechRecognitionEventArgs e) {
        final String finalText = e.getResult().getText();

        // Blank finals are skipped and startTime is left as is, so the next utterance's final
        // still uses it.
        if (!StringsKt.isBlank(finalText)) {
            Long presumedEventStart = transcriber.startTime;
            // With no earlier partial, the caption is dated now.
            if (presumedEventStart == null) {
                presumedEventStart = Long.valueOf(new Date().getTime());
            }

            transcriber.captions.add(new Caption(presumedEventStart, finalText));

            // Null state-re állítjuk a következő jelző érkezéséig
            transcriber.startTime = null;

            transcriber.notifyCaptions();

            Logger.INSTANCE.info("finalText: " + finalText);
        } else {
            Logger.INSTANCE.info("finalText empty. Skipping...");
        }
    }

    public final void stopRecognition(final Function0<Unit> callback) {
        // Only acts while recording; otherwise the callback is never invoked.
        if (this.recording) {
            Logger.INSTANCE.info("Stopping recording...");
            var current = this.recognizer;
            if (current != null) {
                Future stopTask = current.stopContinuousRecognitionAsync();
                // Throws if the SDK returns no future.
                Intrinsics.checkNotNullExpressionValue(stopTask, "task");
                this.submitTask(stopTask, new StopCallback(callback));
            }
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    /**
     * Receives a future's result on an executor thread after get() returns.
     */
    public interface ResultListener<T> {
        void onResult(T result);
    }
}
