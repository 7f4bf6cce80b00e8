/** Where Model3D.renderGlyph puts the next glyph pixel in FontCache.glyphData. */
final class FontBuilder {
    static int offset;
}
