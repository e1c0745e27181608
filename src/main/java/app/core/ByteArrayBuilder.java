/*
 * Accumulates bytes in a growable array and treats every byte of the initial array as already
 * written.
 */
package app.core;

import java.util.Arrays;

public final class ByteArrayBuilder extends ArrayBuilder<byte[]> {

    public byte[] buffer;

    public int position;

    public ByteArrayBuilder(byte[] bufferWithData) {
        Intrinsics.checkNotNullParameter(bufferWithData, "bufferWithData");
        this.buffer = bufferWithData;
        // The existing contents count as data, so appends go after them; capacity then grows to at
        // least 10.
        this.position = bufferWithData.length;
        ensureCapacity(10);
    }

    @Override // app.core.ArrayBuilder
    public byte[] toArray() {
        // Copies only the written prefix, so spare capacity is never returned.
        byte[] copy = Arrays.copyOf(this.buffer, size());
        Intrinsics.checkNotNullExpressionValue(copy, "copyOf(this, newSize)");
        return copy;
    }

    @Override // app.core.ArrayBuilder
    public void ensureCapacity(int requiredCapacity) {
        byte[] array = this.buffer;
        if (array.length < requiredCapacity) {
            // Grows to the larger of the requested capacity and double the current length.
            // Example: length 4 with a request for 10 gives 10; a request for 6 gives 8.
            byte[] copy = Arrays.copyOf(array, Ranges.coerceAtLeast(requiredCapacity, array.length * 2));
            Intrinsics.checkNotNullExpressionValue(copy, "copyOf(this, newSize)");
            this.buffer = copy;
        }
    }

    @Override // app.core.ArrayBuilder
    public int size() {
        return this.position;
    }

    public final void append(byte b) {
        ArrayBuilder.ensureCapacity$default(this, 0, 1, null);
        byte[] array = this.buffer;
        int index = size();
        this.position = index + 1;
        array[index] = b;
    }
}
