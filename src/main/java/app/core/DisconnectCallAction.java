package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.linphone.core.Call;

/**
 * Used by onDisconnect. It terminates the call exactly as AbortCallAction does.
 */
public final class DisconnectCallAction extends Lambda<Unit> implements Function1<Call, Unit> {
    public static final DisconnectCallAction INSTANCE = new DisconnectCallAction();

    public DisconnectCallAction() {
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
