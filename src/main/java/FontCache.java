/**
 * Left x of the view box that Model3D.project culls against, and the glyph table that
 * Model3D.renderGlyph fills while a font is built.
 */
final class FontCache {
    static int clipMinX;
    static byte[] glyphData = new byte[100000];
}
