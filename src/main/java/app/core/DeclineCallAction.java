package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.linphone.core.Call;
import org.linphone.core.Reason;

/**
 * Used by onReject(). It declines with Reason.Declined, the same reason the other reject paths
 * use.
 */
public final class DeclineCallAction extends Lambda<Unit> implements Function1<Call, Unit> {
    public static final DeclineCallAction INSTANCE = new DeclineCallAction();

    public DeclineCallAction() {
        super(1);
    }

    public final void invokeCall(Call call) {
        Intrinsics.checkNotNullParameter(call, "it");
        call.decline(Reason.Declined);
    }

    @Override
    public Unit invoke(Call call) {
        invokeCall(call);
        return Unit.INSTANCE;
    }
}
