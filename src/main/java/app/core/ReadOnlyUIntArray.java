/*
 * Read-only Collection view of unsigned ints stored as raw int bits in one array. Static helpers
 * take that array as $this and hold the logic, and each instance method hands its storage to the
 * matching helper. Elements are boxed to UInt only when they cross the Collection interface. Every
 * mutating Collection method throws UnsupportedOperationException, though the array itself is kept
 * rather than copied and setValue writes straight into it.
 */
package app.core;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ReadOnlyUIntArray implements Collection, ReadOnlyMarker {
    public final int[] storage;

    public ReadOnlyUIntArray(int[] storage) {
        // The array is kept as given, so later writes to it show through this collection.
        this.storage = storage;
    }

    public static final ReadOnlyUIntArray of(int[] v) {
        return new ReadOnlyUIntArray(v);
    }

    public static int[] createStorage(int size) {
        int[] v = new int[size];
        return requireStorage(v);
    }

    public static int[] requireStorage(int[] v) {
        Intrinsics.checkNotNullParameter(v, "storage");
        return v;
    }

    public static boolean storageContains(int[] $this, int element) {
        return ArrayUtils.contains($this, element);
    }

    /**
     * An empty collection yields true. Each element must be a UInt whose raw value is in the
     * array. The first element that fails stops the scan and yields false, so a plain Integer with
     * a matching value still fails.
     */
    public static boolean containsAllValues(int[] $this, Collection<UInt> elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        java.lang.Iterable elementsIterable = (java.lang.Iterable)elements;
        boolean result = true;
        if (!((Collection)elementsIterable).isEmpty()) {
            Iterator iterator = elementsIterable.iterator();

            while(iterator.hasNext()) {
                Object element = iterator.next();
                if (!(element instanceof UInt && ArrayUtils.contains($this, ((UInt)element).raw()))) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Only another ReadOnlyUIntArray can compare equal; its array is then compared with
     * Intrinsics.areEqual.
     */
    public static boolean storageEquals(int[] $this, Object other) {
        if (!(other instanceof ReadOnlyUIntArray)) {
            return false;
        } else if (!Intrinsics.areEqual($this, ((ReadOnlyUIntArray)other).getStorage())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * An out-of-range index throws ArrayIndexOutOfBoundsException from the array access.
     */
    public static final int getValue(int[] $this, int index) {
        return UInt.unbox($this[index]);
    }

    public static int storageSize(int[] $this) {
        return $this.length;
    }

    /**
     * The hash comes from the array contents through Arrays.hashCode.
     */
    public static int storageHash(int[] $this) {
        return Arrays.hashCode($this);
    }

    public static boolean isEmptyStorage(int[] $this) {
        return $this.length == 0;
    }

    public static Iterator<UInt> iteratorOf(int[] $this) {
        return (Iterator)(new ReadOnlyUIntArray.UIntArrayIterator($this));
    }

    public static final void setValue(int[] $this, int index, int value) {
        $this[index] = value;
    }

    /**
     * Example: storage {1, 2} prints UIntArray(storage=[1, 2]).
     */
    public static String storageToString(int[] $this) {
        return "UIntArray(storage=" + Arrays.toString($this) + ")";
    }

    public boolean add(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public boolean addAll(Collection elements) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public void clear() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    /**
     * Anything that is not a UInt, null included, is reported absent without searching.
     */
    public final boolean contains(final Object value) {
        return value instanceof UInt ? containsValue(((UInt)value).raw()) : false;
    }

    public boolean containsAll(Collection elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        return containsAllValues(this.storage, elements);
    }

    public boolean containsValue(int element) {
        return storageContains(this.storage, element);
    }

    public boolean equals(Object other) {
        return storageEquals(this.storage, other);
    }

    public int hashCode() {
        return storageHash(this.storage);
    }

    public boolean isEmpty() {
        return isEmptyStorage(this.storage);
    }

    public Iterator<UInt> iterator() {
        return iteratorOf(this.storage);
    }

    public int getSize() {
        return storageSize(this.storage);
    }

    public boolean remove(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public boolean removeAll(Collection elements) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public boolean retainAll(Collection elements) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public final int[] getStorage() {
        return this.storage;
    }

    public Object[] toArray() {
        return ArrayConversions.toArray(this);
    }

    public Object[] toArray(Object[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        return ArrayConversions.toArrayTyped(this, array);
    }

    /**
     * size and getSize both report the array length.
     */
    public int size() {
        return this.getSize();
    }

    public String toString() {
        return storageToString(this.storage);
    }

    /**
     * Walks the array from index 0. nextRaw returns each raw int, and next boxes it as a UInt.
     */
    public static final class UIntArrayIterator implements Iterator, ReadOnlyMarker {
        public final int[] storage;
        public int index;

        public UIntArrayIterator(int[] array) {
            Intrinsics.checkNotNullParameter(array, "array");
            this.storage = array;
        }

        public int nextRaw() {
            int current = this.index;
            int[] values = this.storage;
            if (current >= values.length) {
                // An exhausted iterator throws NoSuchElementException with the failing index as
                // its message, for example "3" for a three-element array.
                throw new NoSuchElementException(String.valueOf(this.index));
            } else {
                int index = this.index;
                this.index = index + 1;
                return UInt.unbox(values[index]);
            }
        }

        public boolean hasNext() {
            return this.index < this.storage.length;
        }

        public Object next() {
            return UInt.box(this.nextRaw());
        }

        public void remove() {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}
