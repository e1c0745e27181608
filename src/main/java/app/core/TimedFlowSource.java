package app.core;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.selects.SelectClause1;

/**
 * R is the result type shared by the blocks passed to combine and runTimed.
 */
public interface TimedFlowSource<R> {
    <Q> void combine(SelectClause1<? extends Q> clause, Function2<? super Q, ? super Continuation<? super R>, ? extends Object> block);

    void runTimed(long j, Function1<? super Continuation<? super R>, ? extends Object> block);
}
