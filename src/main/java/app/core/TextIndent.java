/*
 * Immutable pair of text-unit values giving the indent of a paragraph's first line and of its
 * remaining lines. The values are stored as packed longs and compared, hashed and printed through
 * TextUnits. DEFAULT uses zero for both and is reached through Companion.getDefault.
 */
package app.core;

public final class TextIndent {

    public static final Companion Companion = new Companion(null);

    public static final TextIndent DEFAULT = new TextIndent(TextUnitFactory.of(0), TextUnitFactory.of(0));

    /**
     * Packed text-unit value; equality is decided by TextUnits.equal.
     */
    public final long firstLine;

    public final long restLine;

    public static final class Companion {
        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final TextIndent getDefault() {
            return TextIndent.access$getDefault();
        }

        public Companion() {
        }
    }

    public /* synthetic */ TextIndent(long firstLine, long restLine, DefaultConstructorMarker defaultConstructorMarker) {
        this(firstLine, restLine);
    }

    public static final TextIndent access$getDefault() {
        return DEFAULT;
    }

    public final long getFirstLine() {
        return this.firstLine;
    }

    public final long getRestLine() {
        return this.restLine;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TextIndent)) {
            return false;
        }
        TextIndent textIndent = (TextIndent) other;
        return TextUnits.equal(this.firstLine, textIndent.firstLine) && TextUnits.equal(this.restLine, textIndent.restLine);
    }

    @Override
    public int hashCode() {
        // Combines both hashes with the usual multiplier of 31. It uses the same two fields as
        // equals, so equal indents hash alike.
        return (TextUnits.hash(this.firstLine) * 31) + TextUnits.hash(this.restLine);
    }

    @Override
    public String toString() {
        return "TextIndent(firstLine=" + TextUnits.describe(this.firstLine) + ", restLine=" + TextUnits.describe(this.restLine) + ')';
    }

    public TextIndent(long firstLine, long restLine) {
        this.firstLine = firstLine;
        this.restLine = restLine;
    }

    /**
     * Default-argument constructor: mask bit 1 replaces firstLine and bit 2 replaces restLine with
     * TextUnitFactory.of(0). Example: mask 2 keeps firstLine and zeroes restLine.
     */
    public /* synthetic */ TextIndent(long firstLine, long restLine, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this((mask & 1) != 0 ? TextUnitFactory.of(0) : firstLine, (mask & 2) != 0 ? TextUnitFactory.of(0) : restLine, (DefaultConstructorMarker) null);
    }
}
