package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.linphone.core.Call;

/**
 * Used by onAnswer(). It behaves the same as AcceptCallAction and calls accept() on the call.
 */
public final class AnswerCallAction extends Lambda<Unit> implements Function1<Call, Unit> {
    public static final AnswerCallAction INSTANCE = new AnswerCallAction();

    public AnswerCallAction() {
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
