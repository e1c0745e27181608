package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.linphone.core.Call;

/**
 * Stateless, so one shared INSTANCE serves every connection. It ends the call when Telecom aborts.
 */
public final class AbortCallAction extends Lambda<Unit> implements Function1<Call, Unit> {
    public static final AbortCallAction INSTANCE = new AbortCallAction();

    public AbortCallAction() {
        super(1);
    }

    public final void invokeCall(Call call) {
        Intrinsics.checkNotNullParameter(call, "it");
        call.terminate();
    }

    @Override
    public Unit invoke(Call call) {
        invokeCall(call);
        return Unit.INSTANCE;
    }
}
