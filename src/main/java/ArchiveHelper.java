/**
 * Two static entry points that count their calls and then hand off: transform looks up an entry by
 * filename in the given data through CacheFile2, and toText reads a string from a ByteBuffer,
 * passing 32767 and false. Any RuntimeException is rewrapped with a tag naming the call and its
 * arguments, with arrays and strings shown only as null or {...}.
 */
final class ArchiveHelper {

    static int state = 0;
    static int textCalls = 0;
    static int transformCalls = 0;

    static final byte[] transform(byte mode, byte[] data, int length, String filename) {
        try {
            transformCalls++;
            int ignored = -8 / ((-5 - mode) / 41);
            return CacheFile2.findEntryByName(filename, data, null, -23481, length);
        } catch (RuntimeException cause) {
            throw ErrorWrapper.wrap(cause,
                    "pb.A(" + mode + ',' + (data != null ? "{...}" : "null") + ','
                            + length + ',' + (filename != null ? "{...}" : "null") + ')');
        }
    }

    final static String toText(byte action, ByteBuffer buffer) {
        try {
            textCalls++;
            // Any action other than -64 sets the shared static state to 1; the returned string
            // does not depend on it.
            if (action != -64) state = 1;
            return ClientThread.readString(buffer, 32767, false);
        } catch (RuntimeException cause) {
            throw ErrorWrapper.wrap(cause,
                    "pb.B(" + action + ',' + (buffer != null ? "{...}" : "null") + ')');
        }
    }
}
