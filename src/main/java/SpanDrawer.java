final class SpanDrawer {
    /** Height of the frame that ImageFeed sends. */
    static int height;
    /** bitMasks[n] has the low n bits set, for n from 0 to 32. */
    static int[] bitMasks = new int[33];

    static {
        for (int n = 0; n < 32; n++)
            bitMasks[n] = (1 << n) - 1;
        bitMasks[32] = -1;
    }
}
