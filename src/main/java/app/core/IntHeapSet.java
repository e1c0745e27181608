/*
 * Keeps integers in a binary max-heap stored in a backing list, so the largest value sits at index
 * 0. offer sifts a new value up, peek reads the top, and poll removes the top value and then sifts
 * down. The list passed in is used as is, so it must already be in heap order, because nothing
 * reorders it on construction.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

import kotlin.KotlinNothingValueException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

// Simple max heap
public final class IntHeapSet {
    /**
     * The heap in array form: the children of index i sit at 2i+1 and 2i+2, and the list is
     * changed in place.
     */
    public final List<Integer> list;

    public IntHeapSet(List<Integer> list) {
        Intrinsics.checkNotNullParameter(list, "list");
        this.list = list;
    }

    // Starts from an empty list when bit 0 of mask is set
    public IntHeapSet(List list, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? new ArrayList() : list);
    }

    public final void offer(int value) {
        // Skip values already at the top or at the end of the heap
        if (!list.isEmpty()) {
            // A value is skipped as a duplicate only when it equals the current top or the last
            // element. An equal value elsewhere is added again, and a later poll drains every copy
            // of the top.
            if (list.get(0) == value) {
                return;
            }
            if (list.get(list.size() - 1) == value) {
                return;
            }
        }

        int index = list.size();
        list.add(value);

        // Sift-up: each smaller parent is moved down into the hole, and the new value is written
        // once, at its final spot.
        int current = index;
        while (current > 0) {
            // (current + 1) >>> 1, minus 1, is the parent index. For example, current 5 gives 6
            // >>> 1 = 3, and 3 - 1 = 2.
            index = (current + 1 >>> 1) - 1;
            int parent = index;
            int parentValue = ((Number) list.get(index)).intValue();
            // Stopping on equality leaves a new value below an equal parent, which ends the loop
            // early.
            if (value <= parentValue) {
                break;
            }
            list.set(current, parentValue);
            current = parent;
        }
        list.set(current, value);
    }

    public final boolean hasItems() {
        return !list.isEmpty();
    }

    public final int peek() {
        // Kotlin's first throws NoSuchElementException on an empty list, so peek has no custom
        // message, unlike poll.
        return ((Number)CollectionsKt.first(list)).intValue();
    }

    public final int poll() {
        // Polling an empty heap throws IllegalStateException with this message.
        if (!(this.list.size() > 0)) {
            androidx.compose.runtime.PreconditionsKt.throwIllegalStateException("Set is empty".toString());
            throw new KotlinNothingValueException();
        }
        // The variable last holds the top value, which is returned at the end.
        int last = ((Number)this.list.get(0)).intValue();

        // Remove every copy of the top value, sifting down after each removal
        while (!this.list.isEmpty() && ((Number)this.list.get(0)).intValue() == last) {
            List<Integer> items = this.list;
            // Moves the final element into the root and drops the tail. With a single element, the
            // set followed by the remove leaves the list empty.
            items.set(0, CollectionsKt.last(items));
            items = this.list;
            items.remove(items.size() - 1);
            int size = this.list.size();
            // Only indices below size/2 have a left child, so sift-down stops there. For example,
            // size 5 gives half 2, and index 2's left child would be 5, which is out of range.
            int half = this.list.size() >>> 1;
            int index = 0;

            while (index < half) {
                int currentValue = ((Number)this.list.get(index)).intValue();
                int idxR = (index + 1) * 2;
                int idxL = idxR - 1;
                int leftValue = ((Number)this.list.get(idxL)).intValue();
                // idxR is 2i+2 and idxL is 2i+1. The right child exists only when idxR < size.
                if (idxR < size) {
                    int rightValue = ((Number)this.list.get(idxR)).intValue();
                    // Descends toward the larger child. When the right child is not strictly
                    // larger, the tie goes to the left.
                    if (rightValue > leftValue) {
                        if (rightValue > currentValue) {
                            this.list.set(index, rightValue);
                            this.list.set(idxR, currentValue);
                            index = idxR;
                            continue;
                        }
                        break;
                    }
                }

                if (leftValue <= currentValue) {
                    break;
                }

                this.list.set(index, leftValue);
                this.list.set(idxL, currentValue);
                index = idxL;
            }
        }
        return last;
    }
}
