/*
 * Runs ResourceQueue's mixing on plain arrays with no device: chunks are enqueued on a
 * SortedNodeList attached with setCurrent, and each process call fills the 256-int buffer. The
 * tests check the sum in one buffer and that finished chunks drop out so a later long chunk plays
 * to its end. They also check that close on a sound thread's worker stops that thread.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Mixing sound nodes into the output buffer, and closing the sound thread. */
class SoundTest {
    @Test
    void processMixesTheEnqueuedChunkIntoTheBuffer() {
        ResourceQueue queue = new ResourceQueue();
        queue.buffer = new int[256];
        // 256 is both the buffer length and max, so one process call mixes 256 samples.
        queue.max = 256;
        SortedNodeList mixer = new SortedNodeList();
        queue.setCurrent(100, mixer);
        byte[] samples = new byte[300];
        for (int i = 0; i < samples.length; i++)
            samples[i] = (byte) (i % 50 - 25);
        mixer.enqueue(new ByteChunk(1, samples, samples.length, samples.length), 10, 290);
        mixer.enqueue(new ByteChunk(2, samples, samples.length, samples.length), 0, 5);

        // Each output is the sum of both chunks times 256: sample i takes samples[10 + i] from the
        // first and, below 5, samples[i] from the second, so i = 0 gives (-15 + -25) * 256 =
        // -10240.
        queue.process(-101);
        for (int i = 0; i < 256; i++)
            assertEquals((samples[10 + i] + (i < 5 ? samples[i] : 0)) * 256, queue.buffer[i], "sample " + i);
    }

    @Test
    void finishedChunksLeaveTheMixerSoALaterChunkIsHeardToItsEnd() {
        List<int[]> taken = new ArrayList<>();
        // getLevel is fixed at 0, and step stores a copy of each processed buffer for the checks
        // below.
        ResourceQueue queue = new ResourceQueue() {
            int getLevel() {
                return 0;
            }

            void step() {
                taken.add(buffer.clone());
            }
        };
        queue.buffer = new int[256];
        queue.max = 256;
        SortedNodeList mixer = new SortedNodeList();
        queue.setCurrent(100, mixer);
        byte[] samples = new byte[12 * 256];
        Arrays.fill(samples, (byte) 10);
        for (int i = 0; i < 40; i++)
            mixer.enqueue(new ByteChunk(i, samples, 100, 100), 0, 100);
        queue.process(-101);
        // This 12 * 256 chunk of 10s should fill buffers 1 to 12 with at least 10 * 256 = 2560
        // each, after which buffer 13 is all zeros.
        mixer.enqueue(new ByteChunk(40, samples, samples.length, samples.length), 0, samples.length);
        while (taken.size() < 14)
            queue.process(-101);
        for (int i = 1; i <= 12; i++)
            assertEquals(2560, Arrays.stream(taken.get(i)).min().getAsInt(), "buffer " + i);
        assertEquals(0, Arrays.stream(taken.get(13)).max().getAsInt());
    }

    @Test
    void closeStopsTheSoundThreadAndEmptiesItsSlot() throws Exception {
        ResourceQueue queue = new ResourceQueue();
        // The thread runs on its own with the queue in workers[1]; the test waits until running is
        // set before closing.
        ClientThread thread = new ClientThread();
        thread.owner = new StorageLink();
        thread.workers[1] = queue;
        MixerThread.soundThread = thread;
        new Thread(thread).start();
        while (!thread.running)
            Thread.sleep(5);

        // close is expected to empty the worker slot, stop the thread, clear
        // MixerThread.soundThread and drop the buffer.
        queue.close((byte) 0);
        assertNull(thread.workers[1]);
        assertFalse(thread.running);
        assertNull(MixerThread.soundThread);
        assertNull(queue.buffer);
    }
}
