/*
 * Wraps the byte array in a ByteBuffer and ignores the decode options.
 */
package app.core;

import java.nio.ByteBuffer;

public final class ByteArrayDecoder implements DataConverter<byte[], ByteBuffer>
{
    @Override
    public ByteBuffer convert(byte[] bArr, DecodeOptions options) {
        return ByteBuffer.wrap(bArr);
    }
}
