/*
 * Reads from a Source through an internal Buffer, pulling chunks of up to 8192 bytes only when a
 * call needs more than is already buffered. Most read methods first call require or request to
 * grow the buffer to the needed size, then hand the decoding to the Buffer. The scanning methods
 * indexOfRange, select, readDecimalLong and readUtf8LineStrict alternate between inspecting the
 * buffer and reading another chunk. The closed flag is shared state: after close, the source is
 * closed, the buffer is cleared, and every method that goes through request or checks the flag
 * throws IllegalStateException.
 */
package app.core;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class BufferedSourceImpl implements BufferedSource {

    /**
     * Holds bytes read from source but not yet consumed. Every read consumes from here, so data
     * loaded by a lookahead such as request or indexOf stays available to the next read.
     */
    public final Buffer buffer;

    public final Source source;

    /**
     * Set by close and never reset. request and the scanning methods check it and throw
     * IllegalStateException.
     */
    public boolean closed;

    public BufferedSourceImpl(Source source) {
        Intrinsics.checkNotNullParameter(source, "source");
        this.source = source;
        this.buffer = new Buffer();
    }

    /**
     * Searches from the current position to the end of the stream, reading as much as needed until
     * the byte appears or the source ends.
     */
    public long indexOf(byte b) throws IOException {
        return indexOfRange(b, 0L, Long.MAX_VALUE);
    }

    /**
     * Returns the buffer-relative index of the first b in [fromIndex, toIndex), or -1. Each pass
     * searches what is buffered, then reads one more chunk and resumes at the old buffer size, so
     * bytes already scanned are not searched again. Example: fromIndex 0 and 100 buffered bytes
     * without b; the next pass starts at 100.
     */
    public long indexOfRange(byte b, long fromIndex, long toIndex) throws IOException {
        if (!this.closed) {
            // Negative or inverted ranges are rejected before anything is read.
            if (0 > fromIndex || fromIndex > toIndex) {
                throw new IllegalArgumentException(("fromIndex=" + fromIndex + " toIndex=" + toIndex).toString());
            }
            while (fromIndex < toIndex) {
                long index = this.buffer.indexOf(b, fromIndex, toIndex);
                if (index != -1) {
                    return index;
                }
                long size = this.buffer.size();
                // If the buffer already reaches toIndex, the byte cannot be in range; otherwise
                // one more chunk is read, and end of source gives -1.
                if (size >= toIndex || this.source.read(this.buffer, 8192L) == -1) {
                    return -1L;
                }
                fromIndex = Math.max(fromIndex, size);
            }
            return -1L;
        }
        throw new IllegalStateException("closed".toString());
    }

    @Override
    public boolean rangeEquals(long offset, ByteString bytes) throws IOException {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        return rangeEquals(offset, bytes, 0, bytes.size());
    }

    /**
     * Compares byteCount bytes of bytes, starting at bytesOffset, with the stream starting at
     * offset. It requests one byte at a time, so it loads no further than the first mismatch.
     * Out-of-range arguments and an early end of stream both return false instead of throwing, and
     * nothing is consumed.
     */
    public boolean rangeEquals(long offset, ByteString bytes, int bytesOffset, int byteCount) throws IOException {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        if (!this.closed) {
            if (offset >= 0 && bytesOffset >= 0 && byteCount >= 0 && bytes.size() - bytesOffset >= byteCount) {
                for (int i = 0; i < byteCount; i++) {
                    long position = i + offset;
                    if (!request(1 + position) || this.buffer.getByte(position) != bytes.getByte(bytesOffset + i)) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
        throw new IllegalStateException("closed".toString());
    }

    /**
     * Repeated calls do nothing. The first call closes the source and then discards the buffered
     * bytes.
     */
    @Override
    public void close() throws IOException {
        if (this.closed) {
            return;
        }
        this.closed = true;
        this.source.close();
        this.buffer.clear();
    }

    /**
     * Drains the entire source into the buffer before converting it, so the call returns only once
     * the source ends.
     */
    @Override
    public byte[] readByteArray() throws IOException {
        this.buffer.writeAll(this.source);
        return this.buffer.readByteArray();
    }

    @Override
    public short readShortLe() throws IOException {
        require(2L);
        return this.buffer.readShortLe();
    }

    @Override
    public long readLongLe() throws IOException {
        require(8L);
        return this.buffer.readLongLe();
    }

    /**
     * Returns the next line, using the newline byte as terminator. At end of stream, a final
     * unterminated line is returned whole, and null is returned only when nothing is left.
     */
    @Override
    public String readUtf8Line() throws IOException {
        long newline = indexOf((byte) 10);
        if (newline == -1) {
            if (this.buffer.size() != 0) {
                return readUtf8(this.buffer.size());
            }
            return null;
        }
        return BufferUtil.readLine(this.buffer, newline);
    }

    @Override
    public byte[] readByteArray(long byteCount) throws IOException {
        require(byteCount);
        return this.buffer.readByteArray(byteCount);
    }

    @Override
    public Buffer getBuffer() {
        return this.buffer;
    }

    /**
     * Every fixed-size read relies on this: once it returns, the buffer holds at least byteCount
     * bytes; otherwise EOFException is thrown.
     */
    @Override
    public void require(long byteCount) throws IOException {
        if (!request(byteCount)) {
            throw new EOFException();
        }
    }

    /**
     * Copies up to byteCount bytes to sink and reads one chunk only when the buffer is empty, so
     * it can return fewer bytes than requested. -1 means the source is exhausted.
     */
    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        Intrinsics.checkNotNullParameter(sink, "sink");
        if (byteCount < 0) {
            throw new IllegalArgumentException(("byteCount < 0: " + byteCount).toString());
        }
        if (!this.closed) {
            if (this.buffer.size() == 0 && this.source.read(this.buffer, 8192L) == -1) {
                return -1L;
            }
            return this.buffer.read(sink, Math.min(byteCount, this.buffer.size()));
        }
        throw new IllegalStateException("closed".toString());
    }

    @Override
    public boolean isOpen() {
        return !this.closed;
    }

    @Override
    public String readUtf8(long byteCount) throws IOException {
        require(byteCount);
        return this.buffer.readUtf8(byteCount);
    }

    @Override
    public ByteString readByteString(long byteCount) throws IOException {
        require(byteCount);
        return this.buffer.readByteString(byteCount);
    }

    /**
     * On a short stream, the bytes that did arrive are still moved into sink before the
     * EOFException is rethrown.
     */
    @Override
    public void readFully(Buffer sink, long byteCount) throws IOException {
        Intrinsics.checkNotNullParameter(sink, "sink");
        try {
            require(byteCount);
        } catch (EOFException e) {
            sink.writeAll(this.buffer);
            throw e;
        }
        this.buffer.readFully(sink, byteCount);
    }

    /**
     * Reads a line of at most limit bytes before its terminator and throws EOFException otherwise.
     * Scanning limit + 1 bytes lets a newline directly after limit bytes count. Long.MAX_VALUE is
     * kept as it is, so adding one cannot overflow.
     */
    @Override
    public String readUtf8LineStrict(long limit) throws IOException {
        if (limit >= 0) {
            long scanLength = limit == Long.MAX_VALUE ? Long.MAX_VALUE : limit + 1;
            long newline = indexOfRange((byte) 10, 0L, scanLength);
            if (newline != -1) {
                return BufferUtil.readLine(this.buffer, newline);
            }
            // A carriage return as the last scanned byte, followed by a newline, also ends the
            // line. Example: limit 5 gives scanLength 6; if byte 5 is a carriage return and byte 6
            // a newline, the line is read up to index 6.
            if (scanLength < Long.MAX_VALUE && request(scanLength) && this.buffer.getByte(scanLength - 1) == ((byte) 13) && request(1 + scanLength) && this.buffer.getByte(scanLength) == ((byte) 10)) {
                return BufferUtil.readLine(this.buffer, scanLength);
            }
            // The error message shows at most the first 32 buffered bytes as hex. They are copied,
            // so the buffer is not consumed, and the text ends with a trailing marker character.
            Buffer buffer = new Buffer();
            Buffer buffer2 = this.buffer;
            buffer2.copyTo(buffer, 0L, Math.min(32, buffer2.size()));
            throw new EOFException("\\n not found: limit=" + Math.min(this.buffer.size(), limit) + " content=" + buffer.readByteString().hex() + (char) 8230);
        }
        throw new IllegalArgumentException(("limit < 0: " + limit).toString());
    }

    @Override
    public byte readByte() throws IOException {
        require(1L);
        return this.buffer.readByte();
    }

    @Override
    public void readFully(byte[] sink) throws IOException {
        Intrinsics.checkNotNullParameter(sink, "sink");
        // i counts how much of sink has been filled while buffered bytes are drained on failure.
        int i = 0;
        try {
            require(sink.length);
        } catch (EOFException e) {
            // Hand over whatever is buffered before reporting the end of the stream.
            while (this.buffer.size() > 0) {
                Buffer buffer = this.buffer;
                int read = buffer.read(sink, i, (int) buffer.size());
                if (read == -1) {
                    throw new AssertionError();
                }
                i += read;
            }
            throw e;
        }
        this.buffer.readFully(sink);
    }

    @Override
    public int read(ByteBuffer sink) throws IOException {
        Intrinsics.checkNotNullParameter(sink, "sink");
        if (this.buffer.size() == 0 && this.source.read(this.buffer, 8192L) == -1) {
            return -1;
        }
        return this.buffer.read(sink);
    }

    @Override
    public int readInt() throws IOException {
        require(4L);
        return this.buffer.readInt();
    }

    /**
     * Streams everything to sink and returns the total number of bytes written. Inside the loop,
     * only the count reported by completeSegmentByteCount is written, so any partial tail stays
     * buffered; that tail is flushed once the source ends.
     */
    @Override
    public long readAll(Sink sink) throws IOException {
        Intrinsics.checkNotNullParameter(sink, "sink");
        long written = 0;
        while (this.source.read(this.buffer, 8192L) != -1) {
            long completeCount = this.buffer.completeSegmentByteCount();
            if (completeCount > 0) {
                written += completeCount;
                sink.write(this.buffer, completeCount);
            }
        }
        if (this.buffer.size() <= 0) {
            return written;
        }
        long total = written + this.buffer.size();
        Buffer buffer = this.buffer;
        sink.write(buffer, buffer.size());
        return total;
    }

    @Override
    public String readString(Charset charset) throws IOException {
        Intrinsics.checkNotNullParameter(charset, "charset");
        this.buffer.writeAll(this.source);
        return this.buffer.readString(charset);
    }

    /**
     * Checks that a number starts here, then moves i over the digits, and over a minus sign at
     * position 0, only to make sure they are buffered; Buffer.readDecimalLong does the parsing.
     * Example: for input -42 followed by a comma, four bytes are buffered and the scan stops at
     * the comma.
     */
    @Override
    public long readDecimalLong() throws IOException {
        require(1L);
        long i = 0;
        while (true) {
            long next = i + 1;
            if (!request(next)) {
                break;
            }
            byte b = this.buffer.getByte(i);
            if ((b >= 48 && b <= 57) || (i == 0 && b == 45)) {
                i = next;
            } else {
                // A non-digit as the very first byte is an error reported with its hex value; a
                // non-digit later on simply ends the number.
                if (i == 0) {
                    String string = Integer.toString(b, CharsKt.checkRadix(CharsKt.checkRadix(16)));
                    Intrinsics.checkNotNullExpressionValue(string, "toString(this, checkRadix(radix))");
                    throw new NumberFormatException("Expected a digit or '-' but was 0x" + string);
                }
                break;
            }
        }
        return this.buffer.readDecimalLong();
    }

    @Override
    public int readIntLe() throws IOException {
        require(4L);
        return this.buffer.readIntLe();
    }

    @Override
    public long readLong() throws IOException {
        require(8L);
        return this.buffer.readLong();
    }

    /**
     * Same scan as readDecimalLong, but for hex digits of either case. The first non-hex byte ends
     * it, except at position 0, where it throws.
     */
    @Override
    public long readHexadecimalUnsignedLong() throws IOException {
        require(1L);
        int i = 0;
        while (true) {
            int next = i + 1;
            if (!request(next)) {
                break;
            }
            byte b = this.buffer.getByte(i);
            if ((b < 48 || b > 57) && ((b < 97 || b > 102) && (b < 65 || b > 70))) {
                if (i == 0) {
                    String string = Integer.toString(b, CharsKt.checkRadix(CharsKt.checkRadix(16)));
                    Intrinsics.checkNotNullExpressionValue(string, "toString(this, checkRadix(radix))");
                    throw new NumberFormatException("Expected leading [0-9a-fA-F] character but was 0x" + string);
                }
                break;
            } else {
                i = next;
            }
        }
        return this.buffer.readHexadecimalUnsignedLong();
    }

    @Override
    public short readShort() throws IOException {
        require(2L);
        return this.buffer.readShort();
    }

    /**
     * Returns the index of the option whose bytes prefix the stream and consumes exactly those
     * bytes, or returns -1 if none matches. When more data is needed, one chunk is read and the
     * match is retried; end of stream gives -1.
     */
    @Override
    public int select(Options options) throws IOException {
        Intrinsics.checkNotNullParameter(options, "options");
        if (!this.closed) {
            while (true) {
                // -2 means more data is needed before a match can be decided
                int index = BufferUtil.selectPrefix(this.buffer, options, true);
                if (index != -2) {
                    if (index != -1) {
                        this.buffer.skip(options.getByteStrings()[index].size());
                    } else {
                        index = -1;
                    }
                    return index;
                }
                if (this.source.read(this.buffer, 8192L) == -1) {
                    return -1;
                }
            }
        } else {
            throw new IllegalStateException("closed".toString());
        }
    }

    /**
     * Adapts this source as an InputStream that shares its buffer and closed flag, so closing the
     * stream closes this source. Its reads load at most one chunk, and only when the buffer is
     * empty.
     */
    @Override
    public InputStream inputStream() {
        return new InputStream() {
            @Override // java.io.InputStream
            public int available() throws IOException {
                BufferedSourceImpl bufferedSourceImpl = BufferedSourceImpl.this;
                if (!bufferedSourceImpl.closed) {
                    // Reports only the bytes already buffered, capped at Integer.MAX_VALUE, and
                    // never reads from source.
                    return (int) Math.min(bufferedSourceImpl.getBuffer().size(), Integer.MAX_VALUE);
                }
                throw new IOException("closed");
            }

            @Override // java.io.InputStream
            public void close() throws IOException {
                BufferedSourceImpl.this.close();
            }

            @Override // java.io.InputStream
            public int read() throws IOException {
                BufferedSourceImpl bufferedSourceImpl = BufferedSourceImpl.this;
                if (bufferedSourceImpl.closed) {
                    throw new IOException("closed");
                }
                if (bufferedSourceImpl.getBuffer().size() == 0 && BufferedSourceImpl.this.source.read(BufferedSourceImpl.this.buffer, 8192L) == -1) {
                    return -1;
                }
                // Masking maps the byte to 0..255, so no byte value can be confused with the -1
                // end marker.
                return BufferedSourceImpl.this.buffer.readByte() & 255;
            }

            @Override
            public String toString() {
                return BufferedSourceImpl.this + ".inputStream()";
            }

            @Override // java.io.InputStream
            public int read(byte[] data, int offset, int byteCount) throws IOException {
                Intrinsics.checkNotNullParameter(data, "data");
                if (BufferedSourceImpl.this.closed) {
                    throw new IOException("closed");
                }
                // Offset and count are validated against data before any read happens.
                Util.checkOffsetAndCount(data.length, offset, byteCount);
                if (BufferedSourceImpl.this.getBuffer().size() == 0 && BufferedSourceImpl.this.source.read(BufferedSourceImpl.this.buffer, 8192L) == -1) {
                    return -1;
                }
                return BufferedSourceImpl.this.buffer.read(data, offset, byteCount);
            }
        };
    }

    @Override
    public BufferedSource peek() {
        return Buffers.buffer(new PeekSource(this));
    }

    /**
     * True only when nothing is buffered and one more read finds the source at its end. A
     * successful read leaves the new data in the buffer.
     */
    @Override
    public boolean exhausted() throws IOException {
        if (!this.closed) {
            return this.buffer.exhausted() && this.source.read(this.buffer, 8192L) == -1;
        }
        throw new IllegalStateException("closed".toString());
    }

    /**
     * Reads chunks until at least byteCount bytes are buffered and returns false if the source
     * ends first. Nothing is consumed, so a second request for the same count reads nothing new.
     */
    @Override
    public boolean request(long byteCount) throws IOException {
        if (byteCount < 0) {
            throw new IllegalArgumentException(("byteCount < 0: " + byteCount).toString());
        }
        if (this.closed) {
            throw new IllegalStateException("closed".toString());
        }
        while (this.buffer.size() < byteCount) {
            if (this.source.read(this.buffer, 8192L) == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Discards buffered bytes first and refills only when the buffer is empty. EOFException is
     * thrown if the source ends before byteCount bytes are skipped; bytes already skipped stay
     * skipped.
     */
    @Override
    public void skip(long byteCount) throws IOException {
        if (this.closed) {
            throw new IllegalStateException("closed".toString());
        }
        while (byteCount > 0) {
            if (this.buffer.size() == 0 && this.source.read(this.buffer, 8192L) == -1) {
                throw new EOFException();
            }
            long toSkip = Math.min(byteCount, this.buffer.size());
            this.buffer.skip(toSkip);
            byteCount -= toSkip;
        }
    }

    @Override
    public Timeout timeout() {
        return this.source.timeout();
    }

    @Override
    public String toString() {
        return "buffer(" + this.source + ')';
    }
}
