package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.linphone.core.Call;

/**
 * Holds the single digit from one onPlayDtmfTone call.
 */
public final class SendDtmfAction extends Lambda<Unit> implements Function1<Call, Unit> {
    public final char digit;

    public SendDtmfAction(char c) {
        super(1);
        this.digit = c;
    }

    public final void invokeCall(Call call) {
        Intrinsics.checkNotNullParameter(call, "it");
        call.sendDtmf(this.digit);
    }

    @Override
    public Unit invoke(Call call) {
        invokeCall(call);
        return Unit.INSTANCE;
    }
}
