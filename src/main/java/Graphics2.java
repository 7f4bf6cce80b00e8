import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Arrays;

/**
 * The drawing surface: width * height RGB pixels, a clip box that every drawing call keeps to,
 * sprites (pixel 0 is transparent) and fonts built from AWT fonts. Text may hold colour codes
 * such as "@yel@", which change the colour of the characters after them and take no room.
 */
final class Graphics2 {
    /** sin, then cos, of a / 256 turns for a from 0 to 255, times 32768. */
    static int[] sinCosTable = new int[512];
    /** sin, then cos, of a / 1024 turns for a from 0 to 1023, times 32768. */
    static int[] sinCosTableLarge = new int[2048];
    /** The 6-bit value of each character of the text model format: A-Z, a-z, 0-9, + and /. */
    static int[] decodeTable = new int[256];
    /** The surface that shows loading messages. */
    static Graphics2 loadingDisplay;

    private static final String colourCodes = "cyagrewhiyel";
    private static final int[] codeColours = {0x00ffff, 0x00ff00, 0xffffff, 0xffff00};

    int width;
    int height;
    int[] pixels;
    int[] spriteWidths;
    int[] spriteHeights;
    /** Pixels of each sprite, row by row; a sprite without pixels draws nothing. */
    int[][] spritePixels;
    /** Where drawProgress shows each frame: the game window, whose paint draws the canvas. */
    Component display;
    private byte[][] fonts = new byte[50][];
    private int fontCount;
    private byte[] frame;
    private int clipTop;
    private int clipBottom;
    private int clipLeft;
    private int clipRight;

    static {
        for (int a = 0; a < 256; a++) {
            sinCosTable[a] = (int) (32768.0 * Math.sin(a * Math.PI / 128.0));
            sinCosTable[256 + a] = (int) (32768.0 * Math.cos(a * Math.PI / 128.0));
        }
        for (int a = 0; a < 1024; a++) {
            sinCosTableLarge[a] = (int) (32768.0 * Math.sin(a * Math.PI / 512.0));
            sinCosTableLarge[1024 + a] = (int) (32768.0 * Math.cos(a * Math.PI / 512.0));
        }
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        for (int i = 0; i < 64; i++)
            decodeTable[alphabet.charAt(i)] = i;
    }

    Graphics2(int width, int height, int sprites) {
        try {
            this.width = width;
            this.height = height;
            pixels = new int[width * height];
            frame = new byte[width * height];
            spriteWidths = new int[sprites];
            spriteHeights = new int[sprites];
            spritePixels = new int[sprites][];
            resetBounds(0);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "Graphics2.<init>(" + width + ',' + height + ',' + sprites + ')');
        }
    }

    /**
     * Builds the next font from an AWT font: Model3D.renderGlyph renders each character of
     * ImageFeed.allowedChars on canvas, which must be displayable, and the table it fills is
     * kept. Returns the font's number.
     */
    final int loadFont(Font font, boolean bold, ContentChecker canvas) {
        try {
            FontMetrics metrics = canvas.getFontMetrics(font);
            String chars = ImageFeed.allowedChars;
            FontBuilder.offset = 9 * chars.length();
            for (int i = 0; i < chars.length(); i++)
                Model3D.renderGlyph(i, chars.charAt(i), metrics, bold, canvas, false, font, fontCount);
            fonts[fontCount] = Arrays.copyOf(FontCache.glyphData, FontBuilder.offset);
            return fontCount++;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "Graphics2.loadFont(" + (font != null ? "{...}" : "null") + ',' + bold + ','
                    + (canvas != null ? "{...}" : "null") + ')');
        }
    }

    /** Limits drawing to left <= x < right and top <= y < bottom, within the surface. */
    final void setBounds(int guard, int top, int bottom, int right, int left) {
        try {
            clipTop = Math.max(0, top);
            clipBottom = Math.min(height, bottom);
            clipRight = Math.min(width, right);
            clipLeft = Math.max(0, left);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "Graphics2.setBounds(" + guard + ',' + top + ',' + bottom + ','
                    + right + ',' + left + ')');
        }
    }

    final void resetBounds(int guard) {
        try {
            setBounds(guard, 0, height, width, 0);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "Graphics2.resetBounds(" + guard + ')');
        }
    }

    /** The font's line height. */
    final int textHeight(int guard, int font) {
        try {
            return fonts[font][8] & 0xff;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "Graphics2.textHeight(" + guard + ',' + font + ')');
        }
    }

    /** The sum of the characters' advances; colour codes take no room. */
    final int textWidth(String text, byte guard, int font) {
        try {
            byte[] glyphs = fonts[font];
            int width = 0;
            for (int i = 0; i < text.length(); i++) {
                if (codeColour(text, i) >= 0)
                    i += 4;
                else
                    width += glyphs[Model3D.charCodeTable[text.charAt(i) & 0xff] + 7] & 0xff;
            }
            return width;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "Graphics2.textWidth(" + (text != null ? "{...}" : "null") + ',' + guard + ','
                    + font + ')');
        }
    }

    /** Draws text from x with its baseline at y. */
    final void drawString(int flags, int guard, int x, String text, int font, int colour, int y) {
        try {
            byte[] glyphs = fonts[font];
            boolean smoothed = ResourceLoader.fontSmoothed[font];
            for (int i = 0; i < text.length(); i++) {
                int code = codeColour(text, i);
                if (code >= 0) {
                    colour = code;
                    i += 4;
                    continue;
                }
                int record = Model3D.charCodeTable[text.charAt(i) & 0xff];
                int offset = (glyphs[record] & 0xff) * 16384 + (glyphs[record + 1] & 0xff) * 128 + (glyphs[record + 2] & 0xff);
                int glyphWidth = glyphs[record + 3] & 0xff;
                int left = x + glyphs[record + 5];
                int top = y - glyphs[record + 6];
                for (int row = 0; row < (glyphs[record + 4] & 0xff); row++) {
                    for (int col = 0; col < glyphWidth; col++) {
                        int value = glyphs[offset + row * glyphWidth + col] & 0xff;
                        if (smoothed)
                            plot(left + col, top + row, colour, value * 256 / 255);
                        else if (value >= 128)
                            plot(left + col, top + row, colour, 256);
                    }
                }
                x += glyphs[record + 7] & 0xff;
            }
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "Graphics2.drawString(" + flags + ',' + guard + ',' + x + ','
                    + (text != null ? "{...}" : "null") + ',' + font + ',' + colour + ',' + y + ')');
        }
    }

    final void drawString(String text, int x, int font, int colour, int y, boolean flag) {
        try {
            drawString(0, 0, x, text, font, colour, y);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "Graphics2.drawString(" + (text != null ? "{...}" : "null") + ','
                    + x + ',' + font + ',' + colour + ',' + y + ',' + flag + ')');
        }
    }

    final void drawBox(int height, int guard, int x, int y, int colour, int width) {
        try {
            fill(x, y, width, height, colour, 256);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "Graphics2.drawBox(" + height + ',' + guard + ',' + x + ',' + y + ','
                    + colour + ',' + width + ')');
        }
    }

    /** Lays colour over the box with alpha out of 256. */
    final void drawBoxAlpha(int y, int height, int colour, int guard, int alpha, int width, int x) {
        try {
            fill(x, y, width, height, colour, alpha);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "Graphics2.drawBoxAlpha(" + y + ',' + height + ',' + colour + ','
                    + guard + ',' + alpha + ',' + width + ',' + x + ')');
        }
    }

    /** The one-pixel outline of the box. */
    final void drawBoxEdge(int colour, int y, byte guard, int height, int x, int width) {
        try {
            fill(x, y, width, 1, colour, 256);
            fill(x, y + height - 1, width, 1, colour, 256);
            fill(x, y, 1, height, colour, 256);
            fill(x + width - 1, y, 1, height, colour, 256);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "Graphics2.drawBoxEdge(" + colour + ',' + y + ',' + guard + ','
                    + height + ',' + x + ',' + width + ')');
        }
    }

    /** Fills the box with rows shading from topColour at y towards bottomColour. */
    final void drawGradient(int y, int topColour, int bottomColour, int height, int x, boolean guard, int width) {
        try {
            for (int row = 0; row < height; row++) {
                int colour = 0;
                for (int shift = 0; shift < 24; shift += 8) {
                    int top = topColour >> shift & 0xff;
                    int bottom = bottomColour >> shift & 0xff;
                    colour |= (top + (bottom - top) * row / height) << shift;
                }
                fill(x, y + row, width, 1, colour, 256);
            }
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "Graphics2.drawGradient(" + y + ',' + topColour + ',' + bottomColour + ','
                    + height + ',' + x + ',' + guard + ',' + width + ')');
        }
    }

    final void drawLineHoriz(int x, int colour, int y, boolean guard, int width) {
        try {
            fill(x, y, width, 1, colour, 256);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "Graphics2.drawLineHoriz(" + x + ',' + colour + ',' + y + ','
                    + guard + ',' + width + ')');
        }
    }

    final void drawLineVert(int height, int guard, int colour, int y, int x) {
        try {
            fill(x, y, 1, height, colour, 256);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "Graphics2.drawLineVert(" + height + ',' + guard + ',' + colour + ','
                    + y + ',' + x + ')');
        }
    }

    /** Draws the sprite with its top-left corner at (x, y). */
    final void drawSprite(int y, int x, int sprite, int guard) {
        try {
            drawTile(sprite, true, 256, y, x);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "Graphics2.drawSprite(" + y + ',' + x + ',' + sprite + ',' + guard + ')');
        }
    }

    /** Draws the sprite at (x, y), laid over what is there with alpha out of 256. */
    final void drawTile(int sprite, boolean guard, int alpha, int y, int x) {
        try {
            int[] image = spritePixels[sprite];
            if (image == null)
                return;
            int spriteWidth = spriteWidths[sprite];
            for (int row = 0; row < spriteHeights[sprite]; row++) {
                for (int col = 0; col < spriteWidth; col++) {
                    int colour = image[row * spriteWidth + col];
                    if (colour != 0)
                        plot(x + col, y + row, colour, alpha);
                }
            }
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "Graphics2.drawTile(" + sprite + ',' + guard + ',' + alpha + ',' + y + ','
                    + x + ')');
        }
    }

    /** Shows text centred on a cleared surface and sends the frame out. */
    final void drawProgress(int guard, String text, int frameCount) {
        try {
            resetBounds(guard);
            fill(0, 0, width, height, 0, 256);
            drawString(0, guard, (width - textWidth(text, (byte) 0, 0)) / 2, text, 0, 0xffffff, height / 2);
            for (int i = 0; i < pixels.length; i++) {
                int rgb = pixels[i];
                frame[i] = (byte) (rgb >> 16 & 0xe0 | rgb >> 11 & 0x1c | rgb >> 6 & 0x03);
            }
            HuffmanCodec.flushPixels(frame, 9519);
            Graphics graphics = display == null ? null : display.getGraphics();
            if (graphics != null) {
                display.paint(graphics);
                graphics.dispose();
            }
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "Graphics2.drawProgress(" + guard + ',' + (text != null ? "{...}" : "null") + ','
                    + frameCount + ')');
        }
    }

    /** The colour of a code such as "@whi@" starting at index, or -1 when none starts there. */
    private static int codeColour(String text, int index) {
        if (text.charAt(index) != '@' || index + 4 >= text.length() || text.charAt(index + 4) != '@')
            return -1;
        int code = colourCodes.indexOf(text.substring(index + 1, index + 4));
        return code % 3 == 0 ? codeColours[code / 3] : -1;
    }

    private void fill(int x, int y, int width, int height, int colour, int alpha) {
        for (int row = Math.max(y, clipTop); row < Math.min(y + height, clipBottom); row++)
            for (int col = Math.max(x, clipLeft); col < Math.min(x + width, clipRight); col++)
                plot(col, row, colour, alpha);
    }

    private void plot(int x, int y, int colour, int alpha) {
        if (x < clipLeft || x >= clipRight || y < clipTop || y >= clipBottom)
            return;
        int index = y * width + x;
        if (alpha >= 256) {
            pixels[index] = colour;
            return;
        }
        int old = pixels[index];
        int rb = ((colour & 0xff00ff) * alpha + (old & 0xff00ff) * (256 - alpha)) >> 8 & 0xff00ff;
        int g = ((colour & 0xff00) * alpha + (old & 0xff00) * (256 - alpha)) >> 8 & 0xff00;
        pixels[index] = rb | g;
    }
}
