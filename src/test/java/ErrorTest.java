/*
 * Checks that a failing call's BufferCursor carries a label of space-separated frame contexts,
 * deepest first. It also checks that formatStackTrace joins the label, the frames and the
 * exception with " | " on one line.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The wrapped context chain and the one-line stack trace. */
class ErrorTest {
    @Test
    void eachWrappedFrameAddsItsContextAndTheTraceIsOneLine() throws Exception {
        // readPackedInt with null data fails with a NullPointerException, which is wrapped at two
        // frames on the way out.
        BufferCursor error = assertThrows(BufferCursor.class, () -> Model3D.readPackedInt((byte) -24, 0, null));
        assertEquals("da.A(0,null,255) t.F(-24,0,null)", error.label);
        assertInstanceOf(NullPointerException.class, error.wrapped);

        String line = BufferUtil.formatStackTrace(true, error);
        assertTrue(line.startsWith("da.A(0,null,255) t.F(-24,0,null) | TextUtil.readInt:"), line);
        assertTrue(line.contains(" Model3D.readPackedInt:"), line);
        assertTrue(line.contains(" | java.lang.NullPointerException"), line);
        assertFalse(line.contains("\n"));
    }
}
