/*
 * Declares how the elements of one structure are written: a typed write method per primitive and
 * String, writeObject for values that need a ValueSerializer, and getElementEncoder for an
 * element-level ValueEncoder, each addressed by descriptor and element index.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public interface ElementEncoder {
    void beginStructure(ElementDescriptor serialDescriptor);

    /**
     * Takes the same descriptor and index as the writes; DefaultImpls.shouldEncode gives a stock
     * answer of true.
     */
    boolean shouldEncodeElement(ElementDescriptor serialDescriptor, int index);

    void writeBoolean(ElementDescriptor serialDescriptor, int index, boolean value);

    void writeByte(ElementDescriptor serialDescriptor, int index, byte value);

    void writeChar(ElementDescriptor serialDescriptor, int index, char value);

    void writeDouble(ElementDescriptor serialDescriptor, int index, double value);

    void writeFloat(ElementDescriptor serialDescriptor, int index, float value);

    void writeInt(ElementDescriptor serialDescriptor, int index, int value);

    void writeLong(ElementDescriptor serialDescriptor, int index, long value);

    void writeShort(ElementDescriptor serialDescriptor, int index, short value);

    void writeString(ElementDescriptor serialDescriptor, int index, String value);

    ValueEncoder getElementEncoder(ElementDescriptor serialDescriptor, int startIndex);

    <T> void writeObject(ElementDescriptor serialDescriptor, int index, ValueSerializer<? super T> serializer, T value);

    public static final class DefaultImpls {
        /**
         * Returns true for any encoder and index; only serialDescriptor is null-checked, and the
         * exception message calls it descriptor.
         */
        public static boolean shouldEncode(ElementEncoder encoder, ElementDescriptor serialDescriptor, int index) {
            Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
            return true;
        }
    }
}
