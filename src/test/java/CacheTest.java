/*
 * Exercises CacheFile over two CacheFile2 files, one for chained blocks and one for the slot
 * index, along with CacheFile2 buffering and the FileOnDisk length limit. Each test builds fresh
 * files in a temporary folder. file() records every FileOnDisk so that close() shuts them all
 * after each test.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.EOFException;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The cache store over its data and index files. */
class CacheTest {
    @TempDir
    File dir;

    private final List<FileOnDisk> files = new ArrayList<>();
    private CacheFile2 data;
    private CacheFile2 index;

    private FileOnDisk file(String name, long length) throws Exception {
        FileOnDisk file = new FileOnDisk(new File(dir, name), "rw", length);
        files.add(file);
        return file;
    }

    private CacheFile open() throws Exception {
        data = new CacheFile2(file("data", 1000000L), 5200, 0);
        index = new CacheFile2(file("index", 100000L), 6000, 0);
        return new CacheFile(3, data, index, 100000);
    }

    @org.junit.jupiter.api.AfterEach
    void close() throws Exception {
        for (FileOnDisk file : files)
            file.close(-119);
    }

    private static byte[] bytes(int length, int seed) {
        byte[] bytes = new byte[length];
        new Random(seed).nextBytes(bytes);
        return bytes;
    }

    @Test
    void aSlotIsWrittenAsAChainOfBlocksAndReadBack() throws Exception {
        CacheFile cache = open();
        byte[] first = bytes(1300, 1);
        assertTrue(cache.write(6, first, first.length, 5));
        assertArrayEquals(first, cache.readBlock(5, 255));
        // 1300 bytes take three 520-byte blocks of 8 header bytes and 512 data bytes. The third
        // block starts at 3 * 520 and ends after its header and the last 1300 - 1024 = 276 bytes,
        // so the file is 1844 bytes long.
        assertEquals(3 * 520 + 8 + 1300 - 1024, data.length(0));
        // A slot never written reads as null.
        assertNull(cache.readBlock(9, 255));
    }

    @Test
    void rewritingASlotReusesItsBlocks() throws Exception {
        CacheFile cache = open();
        cache.write(6, bytes(1300, 1), 1300, 5);
        long length = data.length(0);
        byte[] second = bytes(600, 2);
        assertTrue(cache.write(6, second, second.length, 5));
        assertArrayEquals(second, cache.readBlock(5, 255));
        // Writing 600 bytes into the same slot leaves the file no longer, so the slot's existing
        // blocks are written over.
        assertEquals(length, data.length(0));

        byte[] other = bytes(100, 3);
        assertTrue(cache.write(6, other, other.length, 6));
        assertArrayEquals(other, cache.readBlock(6, 255));
        // Writing slot 6 must leave slot 5's bytes as they were.
        assertArrayEquals(second, cache.readBlock(5, 255));
    }

    @Test
    void writesPastTheMaximumOrOfAnotherTypeAreRefused() throws Exception {
        CacheFile cache = open();
        // One byte over the 100000 passed to CacheFile throws the wrapping BufferCursor around an
        // IllegalArgumentException; a first argument of 5 in place of 6 gets false.
        BufferCursor error = assertThrows(BufferCursor.class, () -> cache.write(6, new byte[100001], 100001, 1));
        assertInstanceOf(IllegalArgumentException.class, error.wrapped);
        assertFalse(cache.write(5, new byte[10], 10, 1));
    }

    @Test
    void aChainWhoseBlockNamesAnotherSlotReadsAsNull() throws Exception {
        CacheFile cache = open();
        cache.write(6, bytes(100, 4), 100, 1);
        // Index entries are 6 bytes at slot * 6. Slot 1's entry is copied over slot 2's, so slot 2
        // points at a chain whose blocks name slot 1, and the read gives null.
        byte[] entry = new byte[6];
        index.seek((byte) 102, 6);
        index.read(0, false, 6, entry);
        index.seek((byte) 102, 12);
        index.write(6, 0, entry, true);
        assertNull(cache.readBlock(2, 255));
    }

    @Test
    void bufferedWritesAreLaidOverWhatTheDiskHolds() throws Exception {
        CacheFile2 file = new CacheFile2(file("buffered", 1000L), 64, 16);
        byte[] disk = bytes(40, 5);
        file.write(40, 0, disk, true);
        // The 3 bytes written at 10 may still sit in the buffer, and the read from 0 must lay them
        // over the 40 bytes from the file.
        file.seek((byte) 102, 10);
        file.write(3, 0, new byte[] {1, 2, 3}, true);
        byte[] read = new byte[40];
        file.seek((byte) 102, 0);
        file.read(0, false, 40, read);
        disk[10] = 1;
        disk[11] = 2;
        disk[12] = 3;
        assertArrayEquals(disk, read);
        // The position is now 40, the end of the data, so one more byte is an EOFException.
        assertThrows(EOFException.class, () -> file.read(0, false, 1, new byte[1]));
    }

    @Test
    void aFileRefusesWritesPastItsExpectedLength() throws Exception {
        FileOnDisk file = file("small", 10L);
        // 8 bytes fit within the expected length of 10; the next 8 would end at 16 and are
        // refused.
        file.write(0, false, 8, new byte[8]);
        assertThrows(EOFException.class, () -> file.write(0, false, 8, new byte[8]));
        assertEquals(11, new File(dir, "small").length());
    }
}
