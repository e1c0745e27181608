package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.linphone.core.Call;
import org.linphone.core.Reason;

/**
 * Used by onReject(String). The reply text is not passed through, so the decline is always
 * Reason.Declined.
 */
public final class DeclineCallByTextAction extends Lambda<Unit> implements Function1<Call, Unit> {
    public static final DeclineCallByTextAction INSTANCE = new DeclineCallByTextAction();

    public DeclineCallByTextAction() {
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
