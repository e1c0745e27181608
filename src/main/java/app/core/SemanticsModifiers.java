package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.core.c24;
import app.core.hj2;
import app.core.p14;
import app.core.tr1;
import app.core.wr1;

public final class SemanticsModifiers {
    /**
     * Bit 0 of mask means mergeDescendants was omitted. In that case it becomes false before
     * delegating. Other bits are ignored.
     */
    public static hj2 semantics$default(hj2 modifier, boolean mergeDescendants, Function1 properties, int mask, Object unused) {
        if ((mask & 1) != 0) {
            mergeDescendants = false;
        }
        return semantics(modifier, mergeDescendants, properties);
    }

    /**
     * mergeDescendants and properties are captured by the local class below for the inspector.
     */
    public static final hj2 semantics(hj2 modifier, boolean mergeDescendants, Function1<? super c24, Unit> properties) {
        Intrinsics.checkNotNullParameter(modifier, "<this>");
        Intrinsics.checkNotNullParameter(properties, "properties");
        // Records the modifier's name and arguments for the debug inspector.
        final class InspectorInfoFiller extends Lambda implements Function1 {
            public InspectorInfoFiller() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                invoke((wr1) obj);
                return Unit.INSTANCE;
            }

            public final void invoke(wr1 info) {
                Intrinsics.checkNotNullParameter(info, "$this$null");
                info.b("semantics");
                info.a().b("mergeDescendants", mergeDescendants);
                info.a().b("properties", properties);
            }
        }
        // The inspector filler is created only when tr1.c() is true. Otherwise tr1.a() is passed
        // in its place.
        return modifier.i0(new p14(mergeDescendants, false, properties, tr1.c() ? new InspectorInfoFiller() : tr1.a()));
    }
}
