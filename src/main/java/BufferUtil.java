/*
 * Static byte-buffer and diagnostic helpers that share a set of call counters and one pool index.
 * Requests for 100, 5000 or 30000 bytes are served first from pools kept in other classes. Each
 * pool is popped from its top and the slot is cleared; a fresh array is allocated only when the
 * pool is empty. The private cacheIndex is both the 100-byte pool's fill count and a value the
 * table-expansion routine may overwrite. Most methods rewrap a RuntimeException through
 * ErrorWrapper.wrap with a label listing their arguments; the stack-trace formatter rethrows it
 * unchanged.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;

final class BufferUtil {

    /**
     * downloadCount, readShortCalls, allocCalls, fillCalls and stackTraceCalls each rise by one on
     * every call of their method, before any argument is checked.
     */
    static int downloadCount;
    /**
     * Number of filled slots at the front of LinkNode.byteCache: allocBuffer takes
     * byteCache[cacheIndex - 1] and decrements it, and fillTable sets it to 69 when its flag is
     * false.
     */
    private static int cacheIndex = 0;
    static int readShortCalls;
    static int allocCalls;
    static int fillCalls;
    static int[] lookupTable;
    static int[] scratchTable;
    static int stackTraceCalls;
    static int[][] tableGrid;

    static final synchronized byte[] allocBuffer(int size, int check) {
        try {
            allocCalls++;
            // reuse pooled buffers for the common sizes
            if (size == 100 && ~cacheIndex < -1) {
                byte[] bs = LinkNode.byteCache[--cacheIndex];
                // Clearing the slot stops the pool from still referencing a buffer that the caller
                // now owns.
                LinkNode.byteCache[cacheIndex] = null;
                return bs;
            }
            if (size == 5000 && DecoderState.mediumBufferCount > 0) {
                byte[] bs = Logger.mediumBufferPool[--DecoderState.mediumBufferCount];
                Logger.mediumBufferPool[DecoderState.mediumBufferCount] = null;
                return bs;
            }
            // ~size == -30001 is the same test as size == 30000.
            if (~size == -30001 && PoolCounter.largeBufferCount > 0) {
                byte[] bs = ErrorHandler.largeBufferPool[--PoolCounter.largeBufferCount];
                ErrorHandler.largeBufferPool[PoolCounter.largeBufferCount] = null;
                return bs;
            }
            if (check != -4006)
                BufferUtil.fillTable(null, 84, -65, -2, -125, 119, false, null);
            return new byte[size];
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ka.A(" + size + ',' + check + ')');
        }
    }

    static final String formatStackTrace(boolean log, Throwable error) throws IOException {
        boolean cl = client.cl;
        try {
            stackTraceCalls++;
            // With log false nothing is formatted and null is returned, whatever error is.
            if (!log) return null;
            String prefix;
            // A BufferCursor is unwrapped so that the trace printed is its wrapped throwable's,
            // with the cursor's label kept as the leading prefix.
            if (error instanceof BufferCursor) {
                BufferCursor cursor = (BufferCursor) error;
                prefix = cursor.label + " | ";
                error = cursor.wrapped;
                if (cl) prefix = "";
            } else {
                prefix = "";
            }

            StringWriter writer = new StringWriter();
            PrintWriter printer = new PrintWriter(writer);
            error.printStackTrace(printer);
            printer.close();
            String trace = writer.toString();
            BufferedReader reader = new BufferedReader(new StringReader(trace));
            // The first printed line is the throwable's own description, which is moved to the end
            // of the result; the remaining lines are frames.
            String firstLine = reader.readLine();

            while (true) {
                String line = reader.readLine();
                if (line == null) break;

                int openParen = line.indexOf(40);
                int closeParen = line.indexOf(41, 1 + openParen);
                String head;
                String trimmed;
                // ~openParen == 0 means the line has no '('.
                if (~openParen == 0) {
                    head = line;
                    if (cl) head = line.substring(0, openParen);
                } else head = line.substring(0, openParen);
                trimmed = head.trim();

                // For "\tat a.B.run(B.java:42)", head is "\tat a.B.run" and the text after the
                // last space is "a.B.run"; the tab cut then changes nothing. Lines without a
                // parenthesis, such as "... 3 more", contribute only their last word, "more".
                String frame = trimmed.substring(1 + trimmed.lastIndexOf(32));
                frame = frame.substring(frame.lastIndexOf(9) + 1);
                frame = prefix + frame;
                if (~openParen != 0 && closeParen != -1) {
                    int lineMarker = line.indexOf(".java:", openParen);
                    // lineMarker + 5 lands on the colon after ".java", so ":42" is appended,
                    // giving "a.B.run:42".
                    if (lineMarker >= 0) frame = frame + line.substring(lineMarker + 5, closeParen);
                }

                // prefix accumulates every frame followed by a space, so two frames under label L
                // give "L | a.B.run:42 c.D.go:7 | java.lang.Exception: msg".
                prefix = frame + ' ';
                // With client.cl set only the first frame is kept.
                if (cl) break;
            }

            return prefix + "| " + firstLine;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    static final byte[] downloadFile(boolean log, int mode, URL url) throws IOException {
        boolean cl = client.cl;
        try {
            downloadCount++;
            DownloadTask stream = new DownloadTask(StorageLink.instance, url, 2000000);
            int checkReady;
            if (log) {
                Model3D.logMessage(-108, "", 0);
                if (cl) {
                    checkReady = 0;
                } else {
                    checkReady = 1;
                }
            } else {
                checkReady = 1;
            }

            // poll until the download has finished
            while (true) {
                // checkReady alternates: a nonzero value tests isFinished, and an unfinished
                // download sets it to 0 so that the next pass sleeps 50 ms via Ticker.pulse before
                // testing again. With client.cl set while logging, the first pass sleeps before
                // any test.
                if (checkReady != 0) {
                    if (stream.isFinished((byte) 119)) {
                        // Any mode other than 100 returns null, but only after the download has
                        // finished; the result is then discarded.
                        if (mode != 100) return null;

                        DownloadResult result = stream.getResult((byte) -63);
                        // A finished task with no result becomes an IOException rather than a null
                        // return.
                        if (result == null) throw new IOException("Couldn't download file");

                        if (log) Model3D.logMessage(-98, "", 100);
                        return result.getBytes((byte) -66);
                    }
                    checkReady = 0;
                } else {
                    Ticker.pulse(false, 50L);
                    checkReady = 1;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ka.C(" + log + ',' + mode + ',' + (url != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * For example, bytes 0x12, 0x34 at offset yield 0x1234 = 4660. offset + 1 must lie inside
     * buffer.
     */
    static final int readShort(int marker, int offset, byte[] buffer) {
        try {
            readShortCalls++;
            // Any marker other than 255 returns -109 without reading buffer; -109 lies outside the
            // 0..65535 range of real results.
            if (marker != 255) return -109;

            // big-endian unsigned 16-bit value
            return ((0xff & buffer[offset]) << 8) - -(0xff & buffer[1 + offset]);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ka.E(" + marker + ',' + offset + ',' + (buffer != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Writes -count entries of table starting at index, repeating each fetched source entry four
     * times. pos is fixed-point and the source index is always bits 8 to 15 of pos, so source
     * needs 256 entries.
     */
    static final void fillTable(int[] table, int value, int count, int index, int pos, int step, boolean flag, int[] source) {
        boolean cl = client.cl;
        try {
            fillCalls++;
            // A count of zero or more writes nothing; callers pass the number of entries negated.
            if (count >= 0) return;

            // Every mask used for a source index (0xfffb, 0xffd1, 0xff89, 0xffeb, and 0xff after
            // the shift) keeps all of bits 8 to 15. The masks differ only below bit 8, which the
            // shift discards, so they all select the same entry.
            value = source[(0xfffb & pos) >> 8];
            // Each fetched value fills four entries, so step is scaled by four; every fetch is
            // followed by exactly one pos += step.
            step <<= 2;
            pos += step;
            // This overwrites the pool count that allocBuffer reads, so its next 100-byte request
            // takes LinkNode.byteCache[68].
            if (!flag) cacheIndex = 69;

            // write in blocks of 16 entries, then the remainder
            int blocks = count / 16;
            int checkBlocks;
            if (cl) {
                checkBlocks = 0;
            } else {
                checkBlocks = 1;
            }

            // The loop alternates a bound check with one body pass; starting with checkBlocks at
            // 0, when client.cl is set, runs one block before the first check.
            while (true) {
                if (checkBlocks != 0) {
                    if (blocks >= 0) break;
                    checkBlocks = 0;
                } else {
                    // One pass writes 16 entries from four source values, four entries each, and
                    // moves blocks up toward 0; table needs room for -count entries from the
                    // starting index.
                    table[index++] = value;
                    table[index++] = value;
                    table[index++] = value;
                    table[index++] = value;
                    value = source[(pos & 0xffd1) >> 8];
                    table[index++] = value;
                    pos += step;
                    table[index++] = value;
                    table[index++] = value;
                    table[index++] = value;
                    value = source[(0xff89 & pos) >> 8];
                    pos += step;
                    table[index++] = value;
                    table[index++] = value;
                    table[index++] = value;
                    table[index++] = value;
                    value = source[pos >> 8 & 0xff];
                    table[index++] = value;
                    pos += step;
                    table[index++] = value;
                    table[index++] = value;
                    table[index++] = value;
                    value = source[0xff & pos >> 8];
                    pos += step;
                    blocks++;
                    checkBlocks = 1;
                }
            }

            // Division truncates toward zero: count -37 gives blocks -2 (32 entries) and remainder
            // -(-37 % 16) = 5, for 37 entries in all.
            int remainder = -(count % 16);
            int written = 0;
            int checkRemainder;
            if (cl) {
                checkRemainder = 0;
            } else {
                checkRemainder = 1;
            }

            while (true) {
                if (checkRemainder != 0) {
                    if (written >= remainder) return;
                    checkRemainder = 0;
                } else {
                    table[index++] = value;
                    // Fetching after every fourth write keeps four entries per value, because each
                    // full block ended on a four-entry boundary.
                    if ((written & 3) == 3) {
                        value = source[(0xffeb & pos) >> 8];
                        pos += step;
                    }

                    written++;
                    checkRemainder = 1;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ka.D(" + (table != null ? "{...}" : "null") + ',' + value + ',' + count + ',' + index + ',' + pos + ',' + step + ',' + flag + ',' + (source != null ? "{...}" : "null") + ')');
        }
    }

}
