/*
 * Builds archives and packed data by hand, then checks the unpackers and lookups against the known
 * plain bytes. bzip2 compresses with Commons Compress and cuts the header. nameHash and put
 * compute the name hashes and big-endian fields that an archive header holds. archive lays out two
 * entries, one stored and one compressed, and the lookup tests share it.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.jupiter.api.Test;

/** Unpacking stored and bzip2 data, archive entries by name, and name hashes. */
class ArchiveTest {
    /** A bzip2 stream of block size 1 without its 4-byte "BZh1" header, as the client reads it. */
    static byte[] bzip2(byte[] plain) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the stream in the try-with-resources writes the last block and the stream
        // trailer, so toByteArray after it sees the whole stream.
        try (BZip2CompressorOutputStream bz = new BZip2CompressorOutputStream(out, 1)) {
            bz.write(plain);
        }
        byte[] packed = out.toByteArray();
        return Arrays.copyOfRange(packed, 4, packed.length);
    }

    /**
     * Upper-cases first, so names match whatever their case; each character gives hash * 61 + c -
     * 32 with int overflow wrapping, so "AB" gives 33 * 61 + 34 = 2047.
     */
    static int nameHash(String name) {
        int hash = 0;
        for (char c : name.toUpperCase().toCharArray())
            hash = hash * 61 + c - 32;
        return hash;
    }

    /**
     * Writes the low bytes of value big-endian: put(data, 0, 0x012345, 3) stores 01 23 45.
     */
    static void put(byte[] data, int offset, int value, int bytes) {
        for (int i = 0; i < bytes; i++)
            data[offset + i] = (byte) (value >> 8 * (bytes - 1 - i));
    }

    static final byte[] HELLO = "hello".getBytes(StandardCharsets.US_ASCII);
    static final byte[] WORDS = "word word word word word word".getBytes(StandardCharsets.US_ASCII);

    /** An archive of "a.txt", stored, then "b.txt", bzip2: a count, 10-byte entries, then the data. */
    static byte[] archive() throws Exception {
        byte[] packed = bzip2(WORDS);
        // The data starts at 22: a 2-byte count, then two 10-byte entries, each a 4-byte hash and
        // two 3-byte lengths.
        byte[] archive = new byte[22 + HELLO.length + packed.length];
        put(archive, 0, 2, 2);
        put(archive, 2, nameHash("a.txt"), 4);
        // a.txt gives the same length twice, while b.txt below gives its plain length and then its
        // packed length.
        put(archive, 6, HELLO.length, 3);
        put(archive, 9, HELLO.length, 3);
        put(archive, 12, nameHash("b.txt"), 4);
        put(archive, 16, WORDS.length, 3);
        put(archive, 19, packed.length, 3);
        System.arraycopy(HELLO, 0, archive, 22, HELLO.length);
        System.arraycopy(packed, 0, archive, 22 + HELLO.length, packed.length);
        return archive;
    }

    @Test
    void unpackCopiesStoredDataAndDecompressesTheRest() throws Exception {
        // Both 3-byte lengths are 5, and the five bytes follow.
        byte[] stored = {0, 0, 5, 0, 0, 5, 'h', 'e', 'l', 'l', 'o'};
        assertArrayEquals(HELLO, DataUnpacker.unpack(stored, false, -9929));

        // 250000 bytes fill more than one 100000-byte bzip2 block, so the stream holds several
        // blocks.
        byte[] plain = new byte[250000];
        for (int i = 0; i < plain.length; i++)
            plain[i] = (byte) (i / 7 % 5 == 0 ? 'x' : 'a' + i % 3);
        byte[] packed = bzip2(plain);
        byte[] data = new byte[6 + packed.length];
        put(data, 0, plain.length, 3);
        put(data, 3, packed.length, 3);
        System.arraycopy(packed, 0, data, 6, packed.length);
        assertArrayEquals(plain, DataUnpacker.unpack(data, false, -9929));
    }

    @Test
    void aBlockEndingInAPairOfEqualBytesKeepsBoth() throws Exception {
        byte[] plain = "abcabcxx".getBytes(StandardCharsets.US_ASCII);
        byte[] packed = bzip2(plain);
        byte[] out = new byte[plain.length];
        // decompress returns the count of bytes it wrote, here all 8, so the trailing xx must not
        // be lost.
        assertEquals(plain.length, Bzip2Decompressor.decompress(out, plain.length, packed, packed.length, 0));
        assertArrayEquals(plain, out);
    }

    @Test
    void entriesAreFoundByNameWhateverTheCase() throws Exception {
        byte[] archive = archive();
        // A.TXT hashes like a.txt because nameHash upper-cases; a missing name gives null.
        assertArrayEquals(HELLO, CacheFile2.findEntryByName("A.TXT", archive, null, -23481, 0));
        assertArrayEquals(WORDS, ArchiveHelper.transform((byte) 100, archive, 0, "b.txt"));
        assertNull(CacheFile2.findEntryByName("c.txt", archive, null, -23481, 0));
    }

    @Test
    void nameHashesGiveTheStoredValueAndTheDataOffset() throws Exception {
        byte[] archive = archive();
        // lookupHash returns 5, the length stored for a.txt, and 0 for a name not present.
        assertEquals(HELLO.length, DataUnpacker.lookupHash(archive, 22030, "a.txt"));
        assertEquals(0, DataUnpacker.lookupHash(archive, 22030, "c.txt"));
        // Offsets count from the archive start: a.txt's data is at 22, and b.txt's follows a.txt's
        // five bytes at 27; B.txt matches despite the case, and a missing name gives 0.
        assertEquals(22, PacketReader.findEntryOffset("a.txt", 29, archive));
        assertEquals(22 + HELLO.length, PacketReader.findEntryOffset("B.txt", 29, archive));
        assertEquals(0, PacketReader.findEntryOffset("c.txt", 29, archive));
    }
}
