final class ColourUtil {
    /** Packs three 8-bit components into one RGB value: 1, 2, 3 give 0x010203. */
    static final int scaledRgb(int red, int guard, int green, int blue) {
        try {
            return red << 16 | green << 8 | blue;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ColourUtil.scaledRgb(" + red + ',' + guard + ',' + green + ',' + blue + ')');
        }
    }
}
