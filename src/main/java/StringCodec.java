import java.util.Arrays;

import org.apache.commons.math3.random.ISAACRandom;

/**
 * The packet cipher: an ISAAC keystream seeded with the session keys, padded with zeros to ISAAC's
 * 256 seed words, so two codecs made from the same keys give the same keys in the same order.
 * Also encodes text as CP1252 bytes.
 */
final class StringCodec {
    /** How much tighter than the font height WidgetPanel packs the rows of a text list. */
    static int lineSpacing;

    private final ISAACRandom keystream;

    StringCodec(int[] keys) {
        try {
            keystream = new ISAACRandom(Arrays.copyOf(keys, 256));
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "StringCodec.<init>(" + (keys != null ? "{...}" : "null") + ')');
        }
    }

    final int nextKey(byte guard) {
        try {
            return keystream.nextInt();
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "StringCodec.nextKey(" + guard + ')');
        }
    }

    /** One CP1252 byte per character; characters CP1252 lacks become '?'. */
    static final byte[] encode(String text, byte guard) {
        try {
            byte[] bytes = new byte[text.length()];
            ImageFeed.encodeCp1252(text, text.length(), -32142, 0, 0, bytes);
            return bytes;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "StringCodec.encode(" + (text != null ? "{...}" : "null") + ',' + guard + ')');
        }
    }
}
