/*
 * Tests timing helpers: LinkNode.dispatchEvent against a queue that records posts and can claim to
 * be always busy, Ticker pauses and power-of-two rounding, and BufferUtil's pooled buffers.
 * Elapsed times are checked with System.nanoTime against a lower or an upper bound.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;

import org.junit.jupiter.api.Test;

/** Events posted once the queue drains, pauses and buffer pools. */
class TimingTest {
    /** An event queue that keeps what is posted to it instead of dispatching it. */
    static final class Recording extends EventQueue {
        AWTEvent posted;
        /**
         * When set, peekEvent always reports a pending event, so the queue never looks drained.
         */
        boolean busy;

        public void postEvent(AWTEvent event) {
            posted = event;
        }

        public AWTEvent peekEvent() {
            return busy ? new ActionEvent(this, 1, "busy") : null;
        }
    }

    @Test
    void anActionEventIsPostedOnceTheQueueDrains() {
        StorageLink link = new StorageLink();
        Recording queue = new Recording();
        link.eventQueue = queue;
        LinkNode.dispatchEvent(true, link, "source");
        assertEquals(ActionEvent.ACTION_PERFORMED, queue.posted.getID());
        assertEquals("source", queue.posted.getSource());

        queue.posted = null;
        // A false flag or a null source posts nothing.
        LinkNode.dispatchEvent(false, link, "source");
        LinkNode.dispatchEvent(true, link, null);
        assertNull(queue.posted);
    }

    @Test
    void aQueueThatNeverDrainsDelaysThePostByFiftyPulses() {
        StorageLink link = new StorageLink();
        Recording queue = new Recording();
        queue.busy = true;
        link.eventQueue = queue;
        long start = System.nanoTime();
        LinkNode.dispatchEvent(true, link, "source");
        // A queue that never drains still gets the event, but only after at least 50 ms.
        assertTrue(System.nanoTime() - start >= 50_000_000L);
        assertNotNull(queue.posted);
    }

    @Test
    void pausesRoundingAndTheClock() {
        long start = System.nanoTime();
        Ticker.pulse(false, 20L);
        assertTrue(System.nanoTime() - start >= 20_000_000L);
        start = System.nanoTime();
        // With true the long pause ends well before a second, while false waited the full 20 ms.
        Ticker.pulse(true, 1000L);
        assertTrue(System.nanoTime() - start < 500_000_000L);

        // Values round up to a power of two, an exact power stays as it is, and 0 gives 0.
        assertEquals(128, Ticker.nextPowerOfTwo(100, true));
        assertEquals(64, Ticker.nextPowerOfTwo(64, true));
        assertEquals(0, Ticker.nextPowerOfTwo(0, true));
    }

    @Test
    void aPooledBufferIsHandedOutOnceAndItsSlotCleared() {
        byte[] pooled = new byte[5000];
        Logger.mediumBufferPool = new byte[][] {pooled};
        DecoderState.mediumBufferCount = 1;
        // The pool holds one buffer: the first request gets it and empties its slot, and the
        // second gets a new array.
        assertSame(pooled, BufferUtil.allocBuffer(5000, -4006));
        assertNull(Logger.mediumBufferPool[0]);
        assertNotSame(pooled, BufferUtil.allocBuffer(5000, -4006));
    }
}
