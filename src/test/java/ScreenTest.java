/*
 * Checks how frames drawn on a Graphics2 surface leave it: through an ImageFeed to a PixelGrabber,
 * through a canvas paint, and as the loading message DataUnpacker shows. Also checks GameWindow's
 * title-bar offset and fonts built from AWT metrics. Several tests first set shared statics
 * (ImageSize.width, SpanDrawer.height, Graphics2.loadingDisplay, ClientThread.consumer) to the
 * surface's size and target, because these hold across tests in the same JVM.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;

import org.junit.jupiter.api.Test;

/** Frames out through ImageFeed, loading messages, and fonts. */
class ScreenTest {
    @Test
    void aFlushedFrameReachesTheImageConsumerPixelForPixel() throws Exception {
        Graphics2 surface = Surfaces.withFont(120, 40);
        // The frame size is set to the surface's 120 by 40 before grabbing, so the grabber
        // receives the whole frame drawProgress sends.
        ImageSize.width = 120;
        SpanDrawer.height = 40;
        int[] grabbed = new int[120 * 40];
        PixelGrabber grabber = new PixelGrabber(new ImageFeed(), 0, 0, 120, 40, grabbed, 0, 120);
        grabber.startGrabbing();
        surface.drawProgress(0, "Frame", 0);
        assertTrue(grabber.grabPixels(5000));
        // Surface pixels carry no alpha but the grabber returns ARGB, so the expected value has
        // opaque alpha added.
        for (int i = 0; i < grabbed.length; i++)
            assertEquals(surface.pixels[i] | 0xff000000, grabbed[i], "pixel " + i);
    }

    @Test
    void theWindowShiftsMouseEventsAndDrawingByTheTitleBar() {
        ContentChecker canvas = new ContentChecker();
        // Disposed in finally so a failed assertion leaves no window open.
        GameWindow window = new GameWindow(canvas, 200, 100, "Test", false, false);
        try {
            int[] seen = new int[1];
            window.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent event) {
                    seen[0] = event.getY();
                }
            });
            // A press at y 50 is expected to reach listeners at y 26, and the window's graphics to
            // be moved down 24: both shift by the same 24 pixels.
            window.dispatchEvent(new MouseEvent(window, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 50, 1, false));
            assertEquals(26, seen[0]);
            assertEquals(24.0, ((Graphics2D) window.getGraphics()).getTransform().getTranslateY());
        } finally {
            window.dispose();
        }
    }

    @Test
    void theCanvasPaintsTheLastFrameUntilTheNextComes() {
        ImageSize.width = 120;
        SpanDrawer.height = 40;
        Graphics2 surface = Surfaces.withFont(120, 40);
        // A paint with no frame drawn yet; its result is not checked.
        surface.display = Surfaces.canvas();
        BufferedImage painted = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Surfaces.canvas().paint(painted.getGraphics());
        for (String text : new String[] {"One", "Two"}) {
            surface.drawProgress(0, text, 0);
            // Two paints per frame check that repainting without a new frame shows the same
            // pixels, and the second message checks that a new frame replaces the old one;
            // getRGB's alpha is masked off before comparing.
            for (int paint = 0; paint < 2; paint++) {
                painted = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
                Surfaces.canvas().paint(painted.getGraphics());
                for (int i = 0; i < surface.pixels.length; i++)
                    assertEquals(surface.pixels[i], painted.getRGB(i % 120, i / 120) & 0xffffff, text + " pixel " + i);
            }
        }
    }

    @Test
    void unpackingShowsTheLoadingMessage() throws Exception {
        Graphics2 shown = Surfaces.withFont(300, 40);
        // Unpacking draws its message on loadingDisplay, so it points at this surface during the
        // call and is cleared right after it.
        Graphics2.loadingDisplay = shown;
        // No window takes this frame. A window an earlier test closed may still hold the feed, and
        // its image drops out of it part way through a frame once that canvas is collected.
        ClientThread.consumer = null;
        ContentChecker.statusMessage = "Checking for new content";
        // The test builds a six-byte header before the bzip2 data, putting the unpacked size 2 in
        // byte 2 and the packed size in byte 5; packing two bytes gives output short enough for
        // one byte.
        byte[] packed = ArchiveTest.bzip2(new byte[] {'h', 'i'});
        byte[] data = new byte[6 + packed.length];
        data[2] = 2;
        data[5] = (byte) packed.length;
        System.arraycopy(packed, 0, data, 6, packed.length);
        assertArrayEquals(new byte[] {'h', 'i'}, DataUnpacker.unpack(data, true, -9929));
        Graphics2.loadingDisplay = null;

        // White text centred on the middle row, and nothing else.
        FontMetrics metrics = Surfaces.canvas().getFontMetrics(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
        // The expected message joins Unpacking, the status message and 0%, measured with 12-point
        // sans-serif metrics.
        int width = metrics.stringWidth("Unpacking Checking for new content - 0%");
        int left = 300;
        int right = 0;
        // Every lit pixel must be white and lie on the rows around the baseline at 20. The
        // leftmost and rightmost lit columns must be within 2 of a centred span: for a width of
        // 200, that is 50 and 250.
        for (int y = 0; y < 40; y++)
            for (int x = 0; x < 300; x++)
                if (shown.pixels[y * 300 + x] != 0) {
                    assertEquals(0xffffff, shown.pixels[y * 300 + x]);
                    assertTrue(y > 20 - metrics.getAscent() && y <= 20 + metrics.getDescent(), "row " + y);
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
        assertEquals((300 - width) / 2, left, 2);
        assertEquals((300 + width) / 2, right, 2);
    }

    @Test
    void fontsAreBuiltFromTheAwtFontsMetrics() {
        Graphics2 surface = new Graphics2(100, 40, 0);
        Font font = new Font(Font.SANS_SERIF, Font.BOLD, 14);
        int number = surface.loadFont(font, false, Surfaces.canvas());
        FontMetrics metrics = Surfaces.canvas().getFontMetrics(font);
        // textHeight must equal the AWT height, and textWidth must skip the @yel@ colour code so
        // only W and i are counted.
        assertEquals(metrics.getHeight(), surface.textHeight(0, number));
        assertEquals(metrics.charWidth('W') + metrics.charWidth('i'), surface.textWidth("W@yel@i", (byte) 0, number));

        // Drawing W at 10, 30 must light more than 20 pixels. All of them must stay within W's
        // advance plus one column and no lower than the maximum descent.
        surface.drawString(0, 0, 10, "W", number, 0xffffff, 30);
        int lit = 0;
        for (int y = 0; y < 40; y++)
            for (int x = 0; x < 100; x++)
                if (surface.pixels[y * 100 + x] != 0) {
                    lit++;
                    assertTrue(x >= 10 && x < 10 + metrics.charWidth('W') + 1 && y <= 30 + metrics.getMaxDescent());
                }
        assertTrue(lit > 20);
    }

    @Test
    void aGlyphCannotBeRenderedWithoutACanvasThatMakesImages() {
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
        // A ContentChecker never added to a window is expected to make renderGlyph return false.
        ContentChecker unshown = new ContentChecker();
        assertFalse(Model3D.renderGlyph(0, 'A', unshown.getFontMetrics(font), false, unshown, false, font, 0));
    }
}
