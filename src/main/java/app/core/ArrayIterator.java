/*
 * Walks an array forward and backward, with the cursor and its bounds kept by IteratorBase through
 * getIndex and setIndex.
 */
package app.core;

import java.util.NoSuchElementException;

public final class ArrayIterator<T> extends IteratorBase<T> {

    public final T[] array;

    public ArrayIterator(T[] buffer, int index, int size) {
        super(index, size);
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        this.array = buffer;
    }

    @Override // app.core.IteratorBase
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        T[] items = this.array;
        // next reads at the cursor before advancing it. Example: at index 3 it returns array[3]
        // and leaves the cursor at 4.
        int index = getIndex();
        setIndex(index + 1);
        return items[index];
    }

    @Override // app.core.IteratorBase
    public T previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        T[] items = this.array;
        // previous steps back before reading, so it returns the element that next just returned.
        setIndex(getIndex() - 1);
        return items[getIndex()];
    }
}
