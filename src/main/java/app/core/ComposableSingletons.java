/*
 * Holds two shared composable lambda instances, each wrapping a stateless body object and created
 * once when the class loads. Both bodies only check the skip condition and, when tracing is
 * active, open and close a trace event with nothing in between. getLambda1 and getLambda2 return
 * the static fields, which are not final and can be reassigned.
 */
package app.core;

public final class ComposableSingletons {
    public static final ComposableSingletons INSTANCE = new ComposableSingletons();

    /**
     * The key given to composableLambdaInstance is the same one the body passes to
     * traceEventStart.
     */
    public static SuspendPredicate<Composer, Integer, UnitValue> lambda1 = (SuspendPredicate<Composer, Integer, UnitValue>) (SuspendPredicate) ComposableLambdaKt.composableLambdaInstance(954879418, false, Lambda1.INSTANCE);
    public static SuspendPredicate<Composer, Integer, UnitValue> lambda2 = (SuspendPredicate<Composer, Integer, UnitValue>) (SuspendPredicate) ComposableLambdaKt.composableLambdaInstance(1918065384, false, Lambda2.INSTANCE);


    public final SuspendPredicate<Composer, Integer, UnitValue> getLambda1() {
        return lambda1;
    }

    public final SuspendPredicate<Composer, Integer, UnitValue> getLambda2() {
        return lambda2;
    }

    public static final class Lambda1 extends LambdaBase implements SuspendPredicate {
        public static final Lambda1 INSTANCE = new Lambda1();

        public Lambda1() {
            super(2);
        }

        /**
         * Generic entry point: unboxes the second argument to int, runs the typed body and returns
         * UnitValue.
         */
        @Override
        public Object invoke(Object composer, Object num) {
            invoke((Composer) composer, ((Number) num).intValue());
            return UnitValue.INSTANCE;
        }

        /**
         * When the flags masked with 11 equal 2 and the composer reports skipping, the group is
         * skipped. Otherwise each trace call runs only while tracing is in progress, checked
         * separately before start and before end.
         */
        public final void invoke(Composer composer, int i) {
            if ((i & 11) == 2 && composer.getSkipping()) {
                composer.skipToGroupEnd();
                return;
            }
            if (Preconditions.isTraceInProgress()) {
                Preconditions.traceEventStart(954879418, i, -1, "androidx.compose.runtime.ComposableSingletons$CompositionKt.lambda-1.<anonymous> (Composition.kt:505)");
            }
            if (Preconditions.isTraceInProgress()) {
                Preconditions.traceEventEnd();
            }
        }
    }

    public static final class Lambda2 extends LambdaBase implements SuspendPredicate {
        public static final Lambda2 INSTANCE = new Lambda2();

        public Lambda2() {
            super(2);
        }

        @Override
        public Object invoke(Object composer, Object num) {
            invoke((Composer) composer, ((Number) num).intValue());
            return UnitValue.INSTANCE;
        }

        /**
         * Same logic as Lambda1, with its own key and trace label.
         */
        public final void invoke(Composer composer, int i) {
            if ((i & 11) == 2 && composer.getSkipping()) {
                composer.skipToGroupEnd();
                return;
            }
            if (Preconditions.isTraceInProgress()) {
                Preconditions.traceEventStart(1918065384, i, -1, "androidx.compose.runtime.ComposableSingletons$CompositionKt.lambda-2.<anonymous> (Composition.kt:596)");
            }
            if (Preconditions.isTraceInProgress()) {
                Preconditions.traceEventEnd();
            }
        }
    }
}
