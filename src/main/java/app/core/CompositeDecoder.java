/*
 * Declares the element-by-element reading side of a structured decoder. Each typed method reads
 * one element, at a given index, of the structure described by a SerialDescriptor. The remaining
 * methods report element indices and collection size, say whether sequential reading is used,
 * close the structure and expose the serializers module. DefaultImpls supplies static fallback
 * bodies that take the decoder as an explicit first argument.
 */
package app.core;

public interface CompositeDecoder {
    boolean decodeBooleanElement(SerialDescriptor serialDescriptor, int i);

    byte decodeByteElement(SerialDescriptor serialDescriptor, int i);

    char decodeCharElement(SerialDescriptor serialDescriptor, int i);

    int decodeCollectionSize(SerialDescriptor serialDescriptor);

    boolean decodeSequentially();

    double decodeDoubleElement(SerialDescriptor serialDescriptor, int i);

    int decodeElementIndex(SerialDescriptor serialDescriptor);

    float decodeFloatElement(SerialDescriptor serialDescriptor, int i);

    Decoder decodeInlineElement(SerialDescriptor serialDescriptor, int i);

    int decodeIntElement(SerialDescriptor serialDescriptor, int i);

    long decodeLongElement(SerialDescriptor serialDescriptor, int i);

    <T> T decodeSerializableElement(SerialDescriptor serialDescriptor, int i, DeserializationStrategy<T> deserializationStrategy, T t);

    short decodeShortElement(SerialDescriptor serialDescriptor, int i);

    String decodeStringElement(SerialDescriptor serialDescriptor, int i);

    void endStructure(SerialDescriptor serialDescriptor);

    SerializersModule getSerializersModule();

    // --- Default implementations ---

    final class DefaultImpls {
        /**
         * Returns -1 for any descriptor; a null descriptor makes checkNotNullParameter throw.
         */
        public static int decodeCollectionSize(CompositeDecoder self, SerialDescriptor serialDescriptor) {
            Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
            return -1;
        }

        public static boolean decodeSequentially(CompositeDecoder self) {
            return false;
        }

        /**
         * Bridge for calls that leave the last argument at its default. obj2 must be null,
         * otherwise UnsupportedOperationException is thrown. If i3 has the bit with value 8 set,
         * obj is replaced by null: i3 = 8 passes null, while i3 = 0 passes obj through.
         */
        public static Object decodeSerializableElementDefault(
                CompositeDecoder self,
                SerialDescriptor serialDescriptor,
                int i,
                DeserializationStrategy deserializationStrategy,
                Object obj,
                int i3,
                Object obj2) {
            if (obj2 != null) {
                throw new UnsupportedOperationException(
                        "Super calls with default arguments not supported in this target, function: decodeSerializableElement");
            }
            boolean z = (i3 & 8) != 0;
            Object t = obj;
            if (z) {
                t = null;
            }
            return self.decodeSerializableElement(serialDescriptor, i, deserializationStrategy, t);
        }
    }
}
