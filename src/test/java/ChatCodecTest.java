/*
 * Checks HuffmanCodec built from per-byte code lengths, and the encoded strings that WidgetPanel
 * writes into a ByteBuffer and that ArchiveHelper and ClientThread read back. codec() gives 27
 * byte values 5-bit codes and the other 229 values 11-bit codes. These still fit a prefix code,
 * since 27/32 + 229/2048 = 1957/2048 is below 1.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The chat text codec and encoded strings in packets. */
class ChatCodecTest {
    /** Letters and space take 5 bits, every other byte value 11. */
    static HuffmanCodec codec() {
        byte[] lengths = new byte[256];
        Arrays.fill(lengths, (byte) 11);
        for (char c = 'a'; c <= 'z'; c++)
            lengths[c] = 5;
        lengths[' '] = 5;
        return new HuffmanCodec(lengths);
    }

    @Test
    void compressThenDecompressGivesTheBytesBack() {
        HuffmanCodec codec = codec();
        byte[] text = "hello, World \u00e9!".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        byte[] packed = new byte[40];
        int length = codec.compress((byte) 99, 0, text.length, text, 0, packed);
        // 11 letters and spaces of 5 bits and 4 other bytes of 11 bits: 99 bits, 13 bytes.
        assertEquals(13, length);
        byte[] unpacked = new byte[text.length];
        // decompress returns the packed length it consumed, the same 13 that compress reported.
        assertEquals(length, codec.decompress((byte) 105, 0, 0, packed, unpacked, text.length));
        assertArrayEquals(text, unpacked);
    }

    @Test
    void aValueWithoutACodewordIsRefused() {
        byte[] lengths = new byte[256];
        // Only a and b have 1-bit codes, so c, value 99, has length 0 and no codeword.
        lengths['a'] = 1;
        lengths['b'] = 1;
        BufferCursor error = assertThrows(BufferCursor.class,
                () -> new HuffmanCodec(lengths).compress((byte) 99, 0, 1, new byte[] {'c'}, 0, new byte[4]));
        assertEquals("No codeword for data value 99", error.wrapped.getMessage());
    }

    @Test
    void anEncodedStringInAPacketReadsBack() {
        // setSource installs the codec that the put and read calls below use; writing starts at
        // index 3, so the offsets are checked too.
        ClientThread.setSource((byte) 61, codec());
        ByteBuffer packet = new ByteBuffer(400);
        packet.writeIndex = 3;
        String text = "x".repeat(150) + " \u20ac";
        // The returned length counts only the bytes after the starting index 3.
        int length = WidgetPanel.putEncodedString(text, false, packet);
        assertEquals(packet.writeIndex - 3, length);
        packet.writeIndex = 3;
        assertEquals(text, ArchiveHelper.toText((byte) -64, packet));
        assertEquals(3 + length, packet.writeIndex);
        packet.writeIndex = 3;
        // With a limit of 10, readString gives only the first ten characters.
        assertEquals("x".repeat(10), ClientThread.readString(packet, 10, false));
    }

    @Test
    void aStringThatCannotBeDecodedReadsAsTheFallback() {
        // With no codec installed, the four bytes cannot be decoded, and readString returns the
        // fixed text Cabbage.
        ClientThread.setSource((byte) 61, null);
        assertEquals("Cabbage", ClientThread.readString(new ByteBuffer(new byte[] {3, 1, 2, 3}), 100, false));
    }
}
