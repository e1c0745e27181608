package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.linphone.core.Call;

/**
 * Used by onAnswer(videoState). Nothing of the video state reaches the call, which is accepted as
 * is.
 */
public final class AcceptCallAction extends Lambda<Unit> implements Function1<Call, Unit> {
    public static final AcceptCallAction INSTANCE = new AcceptCallAction();

    public AcceptCallAction() {
        super(1);
    }

    public final void invokeCall(Call call) {
        Intrinsics.checkNotNullParameter(call, "it");
        call.accept();
    }

    @Override
    public Unit invoke(Call call) {
        invokeCall(call);
        return Unit.INSTANCE;
    }
}
