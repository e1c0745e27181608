/*
 * TreeSet ordered by a required comparator, whose size is routed through rawSize, which reports
 * TreeSet's own count.
 */
package app.core;

import java.util.Comparator;
import kotlin.jvm.internal.Intrinsics;
import java.util.TreeSet;

public final class SizedTreeSet<E> extends TreeSet<E> {
    public SizedTreeSet(Comparator<? super E> comparator) {
        super(comparator);
        // The null check runs after super, so TreeSet's constructor receives the comparator before
        // it is validated.
        Intrinsics.checkNotNullParameter(comparator, "comparator");
    }

    /**
     * Calls super.size directly, so it never loops back into the overridden size below.
     */
    public int rawSize() {
        return super.size();
    }

    @Override
    public final int size() {
        return rawSize();
    }
}
