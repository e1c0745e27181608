/*
 * Builds new Object arrays for a hash trie node whose array holds key/value pairs side by side,
 * followed by single child-node cells, so that each edit yields a fresh array. Each public wrapper
 * hands off to a copy helper, which allocates the result at its new length and moves the segments
 * on either side of the edited index. hashFragment extracts the 5-bit slice of a hash that picks
 * one of 32 positions at a given shift.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;

public final class TrieArraysKt {
    public static final Object[] insertPair(Object[] insertPair, int i, Object k, Object v) {
        return copyInsertPair(insertPair, i, k, v);
    }

    public static final Object[] removePair(Object[] removePair, int i) {
        return copyRemovePair(removePair, i);
    }

    public static final Object[] removeElement(Object[] removeElement, int i) {
        return copyRemoveElement(removeElement, i);
    }

    public static final Object[] replaceWithNode(Object[] replaceWithNode, int i, int i2, HashTrieNode node) {
        return copyReplaceWithNode(replaceWithNode, i, i2, node);
    }

    public static final Object[] insertPairExpanding(Object[] insertPairExpanding, int i, int i2, Object k, Object v) {
        return copyInsertPairExpanding(insertPairExpanding, i, i2, k, v);
    }

    /**
     * Example: hash 1000 at shift 5 gives 1000 >> 5 = 31, and masking with 31 leaves 31. The
     * result is always in 0..31.
     */
    public static final int hashFragment(int i, int i2) {
        return (i >> i2) & 31;
    }

    /**
     * Example: length 4 and i 2 give a length-6 result in which old 0..1 stay in place, old 2..3
     * move to 4..5, and k and v fill slots 2 and 3.
     */
    public static final <K, V> Object[] copyInsertPair(Object[] copyInsertPair, int i, K k, V v) {
        Object[] result = new Object[copyInsertPair.length + 2];
        ArrayCopies.copyIntoDefault(copyInsertPair, result, 0, 0, i, 6, null);
        ArrayCopies.copyInto(copyInsertPair, result, i + 2, i, copyInsertPair.length);
        result[i] = k;
        result[i + 1] = v;
        return result;
    }

    public static final Object[] copyRemovePair(Object[] copyRemovePair, int i) {
        Object[] result = new Object[copyRemovePair.length - 2];
        ArrayCopies.copyIntoDefault(copyRemovePair, result, 0, 0, i, 6, null);
        ArrayCopies.copyInto(copyRemovePair, result, i, i + 2, copyRemovePair.length);
        return result;
    }

    public static final Object[] copyRemoveElement(Object[] copyRemoveElement, int i) {
        Object[] result = new Object[copyRemoveElement.length - 1];
        ArrayCopies.copyIntoDefault(copyRemoveElement, result, 0, 0, i, 6, null);
        ArrayCopies.copyInto(copyRemoveElement, result, i, i + 1, copyRemoveElement.length);
        return result;
    }

    /**
     * Drops the pair at i and puts node at i2 - 2, where i2 is an old index past that pair.
     * Example: [k0,v0,k1,v1,n0] with i 0 and i2 4 gives [k1,v1,node,n0].
     */
    public static final Object[] copyReplaceWithNode(Object[] copyReplaceWithNode, int i, int i2, HashTrieNode<?, ?> node) {
        int newCellIndex = i2 - 2;
        Object[] result = new Object[(copyReplaceWithNode.length - 2) + 1];
        ArrayCopies.copyIntoDefault(copyReplaceWithNode, result, 0, 0, i, 6, null);
        ArrayCopies.copyInto(copyReplaceWithNode, result, i, i + 2, i2);
        result[newCellIndex] = node;
        ArrayCopies.copyInto(copyReplaceWithNode, result, newCellIndex + 1, i2, copyReplaceWithNode.length);
        return result;
    }

    /**
     * Removes the cell at i and inserts the pair at i2 (with i2 ≤ i), so the array grows by one.
     * Example: [k0,v0,n0,n1,n2] with i 3 and i2 2 gives [k0,v0,k,v,n0,n2].
     */
    public static final <K, V> Object[] copyInsertPairExpanding(Object[] copyInsertPairExpanding, int i, int i2, K k, V v) {
        Object[] result = Arrays.copyOf(copyInsertPairExpanding, copyInsertPairExpanding.length + 1);
        Intrinsics.checkNotNullExpressionValue(result, "copyOf(this, newSize)");
        // The tail after i must shift first, because the next move writes into slots i and i+1. In
        // the other order, old element i+1 would be overwritten before it was moved.
        ArrayCopies.copyInto(result, result, i + 2, i + 1, copyInsertPairExpanding.length);
        ArrayCopies.copyInto(result, result, i2 + 2, i2, i);
        result[i2] = k;
        result[i2 + 1] = v;
        return result;
    }
}
