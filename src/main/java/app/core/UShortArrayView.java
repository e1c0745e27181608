/*
 * Presents a short array as a read-only Collection whose elements are unsigned shorts boxed as
 * UShortValue. The static *_impl helpers take the raw array and do the work, and the instance
 * methods pass this.storage to them. UShortIterator walks the same array with a forward-only
 * index. Every mutating Collection method throws UnsupportedOperationException, but setElement and
 * the public storage field still allow writes to the array itself.
 */
package app.core;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import app.core.v10;

public final class UShortArrayView implements Collection, ReadOnlyMarker {
   /**
    * The constructor stores the caller's array without copying it, so writes through either
    * reference are visible to both.
    */
   public final short[] storage;

	/**
	 * Iterator with a cursor that starts at 0 and is advanced only by nextShort.
	 */
	public static final class UShortIterator implements Iterator, ReadOnlyMarker {
	   public final short[] storage;
	   public int index;

	   public UShortIterator(short[] array) {
	      Intrinsics.g(array, "array");
	      this.storage = array;
	   }

	   public boolean hasNext() {
	      int index = this.index;
	      short[] storage = this.storage;
	      if (index < storage.length) {
		 return true;
	      }
	      return false;
	   }

	   /**
	    * Boxes each element so that generic Iterator callers receive objects rather than raw
	    * shorts.
	    */
	   public Object next() {
	      return UShortValue.box(nextShort());
	   }

	   public void remove() {
	      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
	   }

	   public short nextShort() {
	      int index = this.index;
	      short[] storage = this.storage;
	      // Past the end it throws, with the failing index as the message; on a 3-element array
	      // this happens when index is 3.
	      if (index >= storage.length) {
		 throw new NoSuchElementException(String.valueOf(this.index));
	      }
	      this.index = index + 1;
	      return UShortValue.fromBits(storage[index]);
	   }
	}

   public UShortArrayView(short[] storage) {
      this.storage = storage;
   }

   public static final UShortArrayView wrap(short[] storage) {
      return new UShortArrayView(storage);
   }

   public static short[] constructor_impl(short[] storage) {
      Intrinsics.g(storage, "storage");
      return storage;
   }

   /**
    * Gives a zero-filled array, so allocate(3) holds three zeros; a negative size throws
    * NegativeArraySizeException.
    */
   public static short[] allocate(int size) {
      short[] array = new short[size];
      return constructor_impl(array);
   }

   public static boolean containsValue(short[] array, short value) {
      return ArrayUtils.contains(array, value);
   }

   /**
    * An empty collection gives true. Otherwise each element must be a UShortValue found in the
    * array, and the first miss returns false: with array {1, 2} and elements [1, 3], 1 is found, 3
    * is not, and the result is false.
    */
   public static boolean containsAllValues(short[] array, Collection<UShortValue> elements) {
      Intrinsics.g(elements, "elements");
      Iterable iterable = (Iterable) elements;
      boolean result;
      if (((Collection)iterable).isEmpty()) {
	 result = true;
      } else {
	 Iterator iterator = iterable.iterator();

	 do {
	    if (!iterator.hasNext()) {
	       result = true;
	       return result;
	    }

	    Object element = iterator.next();
	    boolean found;
	    // Elements of any other type, including null, count as not found.
	    if (element instanceof UShortValue && ArrayUtils.contains(array, ((UShortValue) element).unbox())) {
	       found = true;
	    } else {
	       found = false;
	    }

	    if (!found) {
	       result = false;
	       return result;
	    }
	 } while(true);
      }

      return result;
   }

   /**
    * Only another UShortArrayView can be equal; the two storage arrays are then compared through
    * Intrinsics.b.
    */
   public static boolean equals_impl(short[] array, Object other) {
      if (!(other instanceof UShortArrayView)) {
	 return false;
      } else if (!Intrinsics.b(array, ((UShortArrayView) other).getStorage())) {
	 return false;
      } else {
	 return true;
      }
   }

   public static final short getElement(short[] array, int index) {
      return UShortValue.fromBits(array[index]);
   }

   public static int getSize_impl(short[] array) {
      return array.length;
   }

   /**
    * Content-based, so two views over arrays with the same contents hash alike.
    */
   public static int hashCode_impl(short[] array) {
      return Arrays.hashCode(array);
   }

   public static boolean isEmpty_impl(short[] array) {
     return array.length == 0;
  }

   public static Iterator<UShortValue> iterator_impl(short[] array) {
      return new UShortIterator(array);
   }

   /**
    * Writes straight into the backing array, bypassing the read-only Collection surface.
    */
   public static final void setElement(short[] array, int index, short value) {
      array[index] = (short) value;
   }

   public static String toString_impl(short[] array) {
      // For storage {1, 2} this yields "UShortArray(storage=[1, 2])", with each short printed as a
      // signed value.
      return "UShortArray(storage=" + Arrays.toString(array) + ")";
   }

   public boolean add(Object element) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   public boolean addAll(Collection collection) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   public void clear() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   /**
    * Only UShortValue arguments are checked; any other type, including null, gives false.
    */
   public final boolean contains(Object element) {
      if (element instanceof UShortValue) {
	 short value = ((UShortValue) element).unbox();
	 return contains(value);
      } else {
	 return false;
      }
   }

   public boolean containsAll(Collection elements) {
      Intrinsics.g(elements, "elements");
      return containsAllValues(this.storage, elements);
   }

   public boolean contains(short value) {
      return containsValue(this.storage, value);
   }

   public boolean equals(Object other) {
      return equals_impl(this.storage, other);
   }

   public int hashCode() {
      return hashCode_impl(this.storage);
   }

   public boolean isEmpty() {
      return isEmpty_impl(this.storage);
   }

   public Iterator<UShortValue> iterator() {
      return iterator_impl(this.storage);
    }

   public int getSize() {
      return getSize_impl(this.storage);
   }

   public boolean remove(Object element) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   public boolean removeAll(Collection collection) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   public boolean retainAll(Collection collection) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   public final short[] getStorage() {
      return this.storage;
   }

   /**
    * Delegates through getSize, so the result is the backing array's length.
    */
   public int size() {
      return this.getSize();
   }

   public Object[] toArray(Object[] array) {
      Intrinsics.g(array, "array");
      return v10.b(this, array);
   }

   public Object[] toArray() {
      return v10.a(this);
   }

   public String toString() {
      return toString_impl(this.storage);
   }
}
