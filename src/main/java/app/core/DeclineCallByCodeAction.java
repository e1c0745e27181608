package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.linphone.core.Call;
import org.linphone.core.Reason;

/**
 * Used by onReject(int). The Telecom reject code is not passed through, so the decline is always
 * Reason.Declined.
 */
public final class DeclineCallByCodeAction extends Lambda<Unit> implements Function1<Call, Unit> {
    public static final DeclineCallByCodeAction INSTANCE = new DeclineCallByCodeAction();

    public DeclineCallByCodeAction() {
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
