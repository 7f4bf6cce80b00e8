/**
 * The flags and helpers the other files read from the program's start.
 */
final class client {
    /** These only steer the other files' control flow and stay false. */
    static boolean controlFlag;
    static boolean cl;
    static boolean clientFlag;
    static boolean altFlow;
    static boolean fallThrough;
    static boolean flowToggle;
    static boolean isDebug;
    /** Sound output has two interleaved channels when set. */
    static boolean stereo;
    /** Colour scale over 114, so 114 keeps a component as it is. */
    static int colourScale = 114;

    /**
     * Signed big-endian 16-bit value, so 0xff 0xfe gives -2.
     */
    static final int readShort(int offset, int guard, byte[] data) {
        try {
            return (short) (((data[offset] & 0xff) << 8) + (data[offset + 1] & 0xff));
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "client.readShort(" + offset + ',' + guard + ',' + (data != null ? "{...}" : "null") + ')');
        }
    }
}
