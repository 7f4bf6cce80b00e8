/*
 * Checks static text helpers spread over several classes: which characters are allowed, decoding
 * bytes to strings, one-byte CP1252 encoding, accent stripping, base-37 name packing, wealth and
 * chat formatting, name sanitizing, a name registry, and zero-terminated string reads. The
 * registry and the string reader keep static state, so their tests set or compare that state
 * rather than rely on fixed values.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The text rules. */
class TextRulesTest {
    @Test
    void validCharactersAreLettersDigitsTheAllowedSetAndMarkup() {
        assertTrue(TextUtil.isValidChar(100, 'a'));
        assertTrue(TextUtil.isValidChar(100, '\u00a3'));
        assertTrue(TextUtil.isValidChar(100, '['));
        assertFalse(TextUtil.isValidChar(100, '\u00e9'));
        assertFalse(TextUtil.isValidChar(100, '\n'));
    }

    @Test
    void decodeStringSkipsZerosAndMapsCp1252() {
        byte[] bytes = {65, 0, 66, (byte) 0x80, (byte) 0x81, (byte) 0xe9};
        // Zero bytes are dropped, 0x80 becomes the euro sign, 0x81 becomes '?', and 0xe9 stays é;
        // readInt takes the first byte as the highest, so 12 34 56 78 gives 0x12345678.
        assertEquals("AB\u20ac?\u00e9", TextUtil.decodeString(114, 6, 0, bytes));
        assertEquals(0x12345678, TextUtil.readInt(0, new byte[] {0x12, 0x34, 0x56, 0x78}, 255));
    }

    @Test
    void encodeCp1252WritesOneByteACharacter() {
        byte[] out = new byte[6];
        // Each character takes one byte and the count 6 is returned: € is -128 (0x80), é is -23, Ÿ
        // is -97, ™ is -103, and the CJK character, which has no CP1252 byte, becomes 63 ('?').
        assertEquals(6, ImageFeed.encodeCp1252("a\u20ac\u00e9\u0178\u4e00\u2122", 6, -32142, 0, 0, out));
        assertArrayEquals(new byte[] {97, -128, -23, -97, 63, -103}, out);
    }

    @Test
    void accentsAndSeparators() {
        // Results are lowercase and unaccented, space and hyphen both become '_', '[' is kept, and
        // ß gives 'b'.
        assertEquals('e', ContentChecker.stripAccent('\u00c9', (byte) -50));
        assertEquals('_', ContentChecker.stripAccent(' ', (byte) -50));
        assertEquals('_', ContentChecker.stripAccent('-', (byte) -50));
        assertEquals('[', ContentChecker.stripAccent('[', (byte) -50));
        assertEquals('b', ContentChecker.stripAccent('\u00df', (byte) -50));
        assertEquals('q', ContentChecker.stripAccent('Q', (byte) -50));
        assertTrue(ImageFeed.isSpecialChar('\u00a0', (byte) -109));
        assertTrue(ImageFeed.isSpecialChar('_', (byte) -109));
        assertFalse(ImageFeed.isSpecialChar('a', (byte) -109));
    }

    @Test
    void namesPackInBase37() {
        // Letters count case-insensitively from 1, space is 0 and '0' is 27, so "Ab 0" packs as 1,
        // 2, 0, 27.
        assertEquals(((1 * 37 + 2) * 37 + 0) * 37 + 27, ErrorReporter.encodeName("Ab 0", -14927));
        // Only the first twelve characters count, so the two extra letters make no difference.
        assertEquals(ErrorReporter.encodeName("abcdefghijkl", -14927), ErrorReporter.encodeName("ABCDEFGHIJKLMN", -14927));
    }

    @Test
    void wealthGetsSeparatorsThenThousandsThenMillions() {
        // Below 1000 only the number is shown; thousands are truncated, so 999999 gives 999K, and
        // from a million the colour tag and the word change.
        assertEquals("999", PacketReader.formatWealth(999, (byte) 50));
        assertEquals("@cya@1K @whi@(1,000)", PacketReader.formatWealth(1000, (byte) 50));
        assertEquals("@cya@999K @whi@(999,999)", PacketReader.formatWealth(999999, (byte) 50));
        assertEquals("@gre@1 million @whi@(1,234,567)", PacketReader.formatWealth(1234567, (byte) 50));
    }

    @Test
    void sanitizedNamesKeepLettersAndDigitsAndPad() {
        // The result is padded with trailing spaces to five characters, and a null name gives an
        // empty string.
        assertEquals("_B3  ", PacketReader.sanitizeName(6, 1, "a-B3"));
        assertEquals("", PacketReader.sanitizeName(2, 2, null));
    }

    @Test
    void chatLinesByType() {
        assertEquals("Ann: hi", HuffmanCodec.formatChatMessage(0, -1, "Ann", "hi"));
        assertEquals("Ann tells you: hi", HuffmanCodec.formatChatMessage(1, -1, "Ann", "hi"));
        assertEquals("You tell Ann: hi", HuffmanCodec.formatChatMessage(2, -1, "Ann", "hi"));
        assertEquals("hi", HuffmanCodec.formatChatMessage(3, -1, "", "hi"));
        assertEquals("Ann wishes to trade with you.", HuffmanCodec.formatChatMessage(6, -1, "Ann", "hi"));
        // A type with no format, 9 here, gives an empty string.
        assertEquals("", HuffmanCodec.formatChatMessage(9, -1, "Ann", "hi"));
    }

    @Test
    void nameRegistryAddsUnknownNamesOnce() {
        // Lookups ignore case and add an unknown name only once, so the second lookup of the same
        // name gets the same index.
        assertEquals(0, ResourceQueue.lookupName("NA", 0));
        int index = ResourceQueue.lookupName("registered name", 0);
        assertEquals(index, ResourceQueue.lookupName("Registered Name", 0));
        assertNotEquals(index, ResourceQueue.lookupName("other name", 0));
    }

    @Test
    void zeroTerminatedStringsAndRecordsById() {
        ByteTables.buffer = new int[] {'h', 'i', 0, 'x', 0};
        TextUtil.spareCount = 0;
        // Reading starts at TextUtil.spareCount and goes past the zero: after "hi" it is 3, and
        // after "x" it is 5.
        assertEquals("hi", CacheFile.readString(-7075));
        assertEquals("x", CacheFile.readString(-7075));
        assertEquals(5, TextUtil.spareCount);
        assertSame(ByteTables.label, LinkNode.findRecord(1, (byte) -20));
        assertNull(LinkNode.findRecord(5, (byte) -20));
    }
}
