/*
 * Reads little-endian integers and single bytes from an InputStream and counts the bytes consumed
 * in position.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;

public class StreamReader {

    public InputStream input;
    /**
     * Each read raises this by its nominal width before reading, even when the stream ends early.
     */
    public int position = 0;

    public StreamReader(InputStream inputStream) {
        this.input = inputStream;
    }

    public int getPosition() {
        return this.position;
    }

    public int readInt16() throws IOException {
        // Values above 32767 wrap to negatives, so 0xFFFF becomes -1.
        int unsignedInt16 = readUnsignedInt16();
        return unsignedInt16 > 32767 ? unsignedInt16 - 65536 : unsignedInt16;
    }

    // Little-endian; yields 0 when the stream is already at its end.
    public int readInt32() throws IOException {
        this.position += 4;
        int i = this.input.read();
        return i < 0 ? 0 : i + (this.input.read() << 8) + (this.input.read() << 16) + (this.input.read() << 24);
    }

    public int readUnsignedByte() throws IOException {
        this.position++;
        return this.input.read() & 255;
    }

    public int readUnsignedInt16() throws IOException {
        this.position += 2;
        int i = this.input.read();
        // Example: bytes 0x34 then 0x12 give 0x1234.
        return i < 0 ? 0 : (i + (this.input.read() << 8)) & 65535;
    }

    public void skipBytes(int i) throws IOException {
        this.position += i;
        IoUtils.skip(this.input, i);
    }

    // Reads three bytes and skips the fourth.
    public ByteTriple readTriple() throws IOException {
        int unsignedByte = readUnsignedByte();
        int unsignedByte2 = readUnsignedByte();
        int unsignedByte3 = readUnsignedByte();
        readUnsignedByte();
        return new ByteTriple(unsignedByte, unsignedByte2, unsignedByte3);
    }
}
