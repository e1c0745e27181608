/*
 * Holds a value with its object number, generation and owning PdfDocument, and writes it as an
 * indirect object. The output is the number, a space, the generation, the open marker, the value
 * as serialized by the document, then the close marker. Construction attaches any non-null value.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;

public class PdfIndirectObject {
    public static final byte[] objectOpenBytes = Bytes.toBytes(" obj\n");
    public static final byte[] objectCloseBytes = Bytes.toBytes("\nendobj\n");
    /**
     * Total byte count of both markers, the fixed overhead around each serialized value, not
     * counting the number and generation digits.
     */
    public static final int markerLength = PdfIndirectObject.objectOpenBytes.length + PdfIndirectObject.objectCloseBytes.length;
    public int generation;
    public PdfDocument document;
    public int number;
    public PdfValue value;

    public PdfIndirectObject(int objectNumber, PdfDocument doc, PdfValue val) {
        this(objectNumber, 0, doc, val);
    }

    public PdfIndirectObject(int objectNumber, int generation, PdfDocument doc, PdfValue val) {
        this.value = val;
        this.number = objectNumber;
        this.generation = generation;
        this.document = doc;
        if (val != null) {
            val.attach();
        }
    }

    public void writeTo(OutputStream os) throws IOException {
        os.write(Bytes.toBytes(String.valueOf(this.number)));
        // Byte 32 is the ASCII space, so object 12 in generation 0 starts with the bytes for 12, a
        // space, 0 and then " obj".
        os.write(32);
        os.write(Bytes.toBytes(String.valueOf(this.generation)));
        os.write(PdfIndirectObject.objectOpenBytes);
        // Unlike toString, writing needs a non-null document to serialize the value.
        this.document.writeValue(this.value, os);
        os.write(PdfIndirectObject.objectCloseBytes);
    }

    public PdfReference toReference() {
        // Each call takes a new number from the document's allocator and pairs it with this
        // object's own number and generation.
        return new PdfReference(this.document.allocateNumber(), this.number, this.generation);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(this.number).append(' ').append(this.generation).append(" R: ").append(this.document != null ? this.document.toString() : "null");
        return buffer.toString();
    }
}
