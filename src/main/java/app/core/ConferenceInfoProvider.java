package app.core;

import android.os.Handler;
import android.os.Looper;

import com.evrevia.olelo.scheduledcalls.ScheduledCallManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import o.ScheduledEvent;

/**
 * The scheduled call the current call was placed for, if any: set when such a call is placed,
 * cleared when it ends. The older scheduled calls screen also reads the calendar's calls through
 * it, less the ones the user has dialled from that list.
 */
@Singleton
public class ConferenceInfoProvider {
    private volatile ConferenceInfo2 current;
    private final ScheduledCallManager calendar;
    private final Set<String> removed = new HashSet<>();
    private final ExecutorService loader = Executors.newSingleThreadExecutor();

    @Inject
    public ConferenceInfoProvider(ScheduledCallManager calendar) {
        this.calendar = calendar;
    }

    public ConferenceInfo2 getCurrent() {
        return current;
    }

    public void setCurrent(ConferenceInfo2 conferenceInfo) {
        current = conferenceInfo;
    }

    /** Reads the calendar's calls off the main thread and hands them to the callback on it. */
    public void getScheduledCalls(Function1<List<ConferenceInfo2>, Unit> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        loader.execute(() -> {
            List<ScheduledEvent> events;
            try {
                events = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                        (scope, continuation) -> calendar.loadScheduledCalls(continuation));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            List<ConferenceInfo2> calls = new ArrayList<>();
            for (ScheduledEvent event : events) {
                ConferenceInfo2 call = new ConferenceInfo2(event);
                synchronized (removed) {
                    if (!removed.contains(call.key())) {
                        calls.add(call);
                    }
                }
            }
            main.post(() -> callback.invoke(calls));
        });
    }

    /** Leaves the call out of the lists read from now on. */
    public void removeCall(ConferenceInfo2 call) {
        synchronized (removed) {
            removed.add(call.key());
        }
    }
}
