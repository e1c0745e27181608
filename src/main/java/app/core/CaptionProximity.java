/*
 * Two-caption predicate that is true when the second caption starts less than three seconds after
 * the first; SpeechTranscriber uses it to decide which captions merge into one line.
 */
package app.core;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CaptionProximity extends Lambda<Boolean> implements Function2<Caption, Caption, Boolean> {
    public static final CaptionProximity INSTANCE = new CaptionProximity();

    public CaptionProximity() {
        super(2);
    }

    @Override
    public final Boolean invoke(Caption caption, Caption caption2) {
        Intrinsics.checkNotNullParameter(caption, "caption");
        Intrinsics.checkNotNullParameter(caption2, "caption2");
        // The difference is in milliseconds and is compared against 3000: starts of 1000 and 3999
        // give 2999, which is true, while 1000 and 4000 give false. A negative difference also
        // counts as true.
        return (caption2.getStartTime() - caption.getStartTime()) < TimeUnit.SECONDS.toMillis((long) 3);
    }
}
