/*
 * Flow backed by a suspend block. Collecting the flow hands the producer scope to block and
 * reports either suspension or completion. The context, capacity and overflow policy go unchanged
 * to FlowBase.
 */
package app.core;

public class BlockFlow<T> extends FlowBase<T> {
        public final SuspendPredicate<ProducerScope<? super T>, Continuation<? super UnitValue>, Object> block;

        public BlockFlow(SuspendPredicate<? super ProducerScope<? super T>, ? super Continuation<? super UnitValue>, ? extends Object> block, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
            super(context, capacity, onBufferOverflow);
            // The cast through the raw SuspendPredicate only narrows the wildcard bounds so that
            // invoke can take the scope directly; no conversion happens at runtime.
            this.block = (SuspendPredicate<ProducerScope<? super T>, Continuation<? super UnitValue>, Object>) (SuspendPredicate) block;
        }

        @Override
        public Object collectTo(ProducerScope<? super T> scope, Continuation<? super UnitValue> $completion) {
            return runBlock(this, scope, $completion);
        }

        @Override
        public String toString() {
            return "block[" + this.block + "] -> " + super.toString();
        }

    /**
     * The suspended marker is passed through so the caller suspends too. Any other return from
     * block means it ran to completion, which is reported as UnitValue.INSTANCE.
     */
    public static Object runBlock(BlockFlow flow, ProducerScope scope, Continuation $completion) {
            Object result = flow.block.invoke(scope, $completion);
            return result == CoroutineIntrinsics.getCOROUTINE_SUSPENDED() ? result : UnitValue.INSTANCE;
        }
}
