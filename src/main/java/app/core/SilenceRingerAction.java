package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.linphone.core.Call;

/**
 * The call is only null-checked here. stopRinging acts on the Core as a whole, not on this call.
 */
public final class SilenceRingerAction extends Lambda<Unit> implements Function1<Call, Unit> {
    public static final SilenceRingerAction INSTANCE = new SilenceRingerAction();

    public SilenceRingerAction() {
        super(1);
    }

    public final void invokeCall(Call call) {
        Intrinsics.checkNotNullParameter(call, "it");
        CoreWrapper.INSTANCE.stopRinging();
    }

    @Override
    public Unit invoke(Call call) {
        invokeCall(call);
        return Unit.INSTANCE;
    }
}
