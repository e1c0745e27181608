package app.core;

import kotlin.jvm.internal.Intrinsics;

import app.core.vv4;

/**
 * Equality and hashCode depend only on the verbatim text. Two annotations with the same text are
 * therefore interchangeable as map keys.
 */
public final class VerbatimTtsAnnotation extends vv4 {
    public final String verbatim;

    public VerbatimTtsAnnotation(String str) {
        super(null);
        Intrinsics.checkNotNullParameter(str, "verbatim");
        this.verbatim = str;
    }

    public final String getVerbatim() {
        return this.verbatim;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof VerbatimTtsAnnotation) && Intrinsics.areEqual(this.verbatim, ((VerbatimTtsAnnotation) obj).verbatim);
    }

    public int hashCode() {
        return this.verbatim.hashCode();
    }

    public String toString() {
        return "VerbatimTtsAnnotation(verbatim=" + this.verbatim + ')';
    }
}
