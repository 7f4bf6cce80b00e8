import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;

/** Colour model of the frames HuffmanCodec.flushPixels sends: one byte a pixel, 3-3-2 bits of RGB. */
final class Painter {
    static ColorModel colorModel = new DirectColorModel(8, 0xe0, 0x1c, 0x03);
}
