/*
 * Decodes an LZW byte stream into an OutputStream. decode rebuilds the code table as it reads
 * variable-width codes through readCode, writing each decoded string with writeBytes and adding
 * one table entry per code through addEntry or addEntryWithByte. Codes 0 to 255 are single bytes,
 * 256 clears the table, 257 ends the data, and the code width grows from 9 to 12 bits as the table
 * fills. All state lives in public fields, so an instance decodes one stream at a time.
 */
package app.core;

import com.itextpdf.text.ExceptionConverter;

import java.io.IOException;
import java.io.OutputStream;

public class LzwDecoder {

    public byte input[] = null;
    public int nextPossibleCode;
    public int nextCode = 9;
    public int bufferContents = 0;
    public int bufferLength = 0;
    /**
     * Masks for 9, 10, 11 and 12 bit codes, indexed by nextCode minus 9.
     */
    public int[] andTable = {511, 1023, 2047, 4095};
    public byte stringTable[][];
    public OutputStream fout;
    public int curPtr;
    public int writePtr;

    public void addEntry(byte[] newString) {
        if (nextPossibleCode >= stringTable.length) {
            return;
        }
        stringTable[nextPossibleCode++] = newString;
        // The width grows one entry early: after the entry at slot 510 is added, nextPossibleCode
        // is 511 and codes switch to 10 bits; likewise 1023 gives 11 and 2047 gives 12. Once the
        // 8192-slot table is full, new entries are dropped.
        if (nextPossibleCode == 511) {
            nextCode = 10;
        }
        else if (nextPossibleCode == 1023) {
            nextCode = 11;
        }
        else if (nextPossibleCode == 2047) {
            nextCode = 12;
        }
    }

    public void addEntryWithByte(byte[] preString, byte b) {
        if (nextPossibleCode >= stringTable.length) {
            return;
        }
        int a = preString.length;
        byte[] newString = new byte[a + 1];
        System.arraycopy(preString,0, newString, 0, a);
        newString[a] = b;
        stringTable[nextPossibleCode++] = newString;
        if (nextPossibleCode == 511) {
            nextCode = 10;
        }
        else if (nextPossibleCode == 1023) {
            nextCode = 11;
        }
        else if (nextPossibleCode == 2047) {
            nextCode = 12;
        }
    }

    public byte[] appendByte(byte[] string, byte b) {
        int a = string.length;
        byte[] newString = new byte[a + 1];
        System.arraycopy(string,0, newString, 0, a);
        newString[a] = b;
        return newString;
    }

    public void decode(byte[] input, OutputStream fout) {
        // Input starting with bytes 0 then 1 is rejected as an unsupported LZW flavour.
        if (input.length > 1 && input[0] == (byte)0 && input[1] == (byte)1) {
            throw new RuntimeException(com.itextpdf.text.error_messages.MessageLocalization.getComposedMessage("lzw.flavour.not.supported"));
        }

        resetStringTable();
        this.input = input;
        this.fout = fout;
        curPtr = 0;
        writePtr = 0;
        bufferContents = 0;
        bufferLength = 0;
        int cW = 0;
        int nW;

        while ((nW = readCode()) != 257) {
            byte[] ret;
            if (nW == 256) {
                resetStringTable();
                nW = readCode();
                if (nW == 257)
                    break;
                // After a clear, the first code must already be in the table. It is written as is
                // and no entry is added, since there is no previous string yet.
                if (nW >= nextPossibleCode || stringTable[nW] == null)
                    break;

                writeBytes(stringTable[nW]);
                cW = nW;
            }
            else {
                if (nW < nextPossibleCode) {
                    ret = stringTable[nW];
                    if (ret == null || stringTable[cW] == null)
                        break;
                    writeBytes(ret);
                    addEntryWithByte(stringTable[cW], ret[0]);
                }
                else {
                    // A code equal to the next free slot refers to the entry still being built:
                    // the previous string plus its own first byte. Example: with previous string
                    // "ab" and a code equal to nextPossibleCode, "aba" is written and stored. Any
                    // higher code stops decoding.
                    if (nW > nextPossibleCode || stringTable[cW] == null)
                        break;
                    ret = stringTable[cW];
                    ret = appendByte(ret, ret[0]);
                    writeBytes(ret);
                    addEntry(ret);
                }
                cW = nW;
            }
        }
    }

    public int readCode() {
        try {
            bufferContents <<= 8;
            bufferContents |= input[curPtr++] & 0xff;
            bufferLength += 8;
            // Pulls one byte, and a second one when fewer bits than the code width are buffered.
            // At most 11 leftover bits plus 16 new ones sit in the int, so no needed bit is
            // shifted out.
            if (bufferLength < nextCode) {
                bufferContents <<= 8;
                bufferContents |= input[curPtr++] & 0xff;
                bufferLength += 8;
            }
            // Takes the top nextCode buffered bits. Example at 9 bits from an empty buffer: two
            // bytes give 16 bits, the shift is 7, the mask is 511, and 7 bits remain; the next
            // call adds 8 to make 15, shifts by 6, and leaves 6.
            int ret = (bufferContents >> (bufferLength - nextCode)) & andTable[nextCode - 9];
            bufferLength -= nextCode;
            return ret;
        }
        catch (ArrayIndexOutOfBoundsException e) {
            // Running past the end of the input counts as the end code 257, so truncated data ends
            // decoding instead of throwing.
            return 257;
        }
    }

    public void resetStringTable() {
        stringTable = new byte[8192][];
        for (int k = 0; k < 256; ++k) {
            stringTable[k] = new byte[1];
            stringTable[k][0] = (byte)k;
        }
        // Slots 256 and 257 are reserved for clear and end, so new entries start at 258.
        nextPossibleCode = 256 + 2;
        nextCode = 9;
    }

    public void writeBytes(byte[] bytes) {
        try {
            fout.write(bytes);
        }
        catch (IOException e) {
            throw new ExceptionConverter(e);
        }
    }
}
