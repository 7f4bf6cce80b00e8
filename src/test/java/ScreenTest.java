import static org.junit.jupiter.api.Assertions.*;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.PixelGrabber;

import org.junit.jupiter.api.Test;

/** Jobs 2, 3 and 14: frames out through ImageFeed, loading messages, and fonts. */
class ScreenTest {
    @Test
    void aFlushedFrameReachesTheImageConsumerPixelForPixel() throws Exception {
        Graphics2 surface = Surfaces.withFont(120, 40);
        ImageSize.width = 120;
        SpanDrawer.height = 40;
        int[] grabbed = new int[120 * 40];
        PixelGrabber grabber = new PixelGrabber(new ImageFeed(), 0, 0, 120, 40, grabbed, 0, 120);
        grabber.startGrabbing();
        surface.drawProgress(0, "Frame", 0);
        assertTrue(grabber.grabPixels(5000));
        for (int i = 0; i < grabbed.length; i++)
            assertEquals(surface.pixels[i] | 0xff000000, grabbed[i], "pixel " + i);
    }

    @Test
    void theWindowShiftsMouseEventsAndDrawingByTheTitleBar() {
        ContentChecker canvas = new ContentChecker();
        GameWindow window = new GameWindow(canvas, 200, 100, "Test", false, false);
        try {
            int[] seen = new int[1];
            window.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent event) {
                    seen[0] = event.getY();
                }
            });
            window.dispatchEvent(new MouseEvent(window, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 50, 1, false));
            assertEquals(26, seen[0]);
            assertEquals(24.0, ((java.awt.Graphics2D) window.getGraphics()).getTransform().getTranslateY());
        } finally {
            window.dispose();
        }
    }

    @Test
    void unpackingShowsTheLoadingMessage() throws Exception {
        Graphics2 shown = Surfaces.withFont(200, 40);
        Graphics2 expected = Surfaces.withFont(200, 40);
        Graphics2.loadingDisplay = shown;
        ContentChecker.statusMessage = "Checking for new content";
        byte[] packed = ArchiveTest.bzip2(new byte[] {'h', 'i'});
        byte[] data = new byte[6 + packed.length];
        data[2] = 2;
        data[5] = (byte) packed.length;
        System.arraycopy(packed, 0, data, 6, packed.length);
        assertArrayEquals(new byte[] {'h', 'i'}, DataUnpacker.unpack(data, true, -9929));
        expected.drawProgress(0, "Unpacking Checking for new content - 0%", 0);
        assertArrayEquals(expected.pixels, shown.pixels);
        Graphics2.loadingDisplay = null;
    }

    @Test
    void fontsAreBuiltFromTheAwtFontsMetrics() {
        Graphics2 surface = new Graphics2(100, 40, 0);
        Font font = new Font(Font.SANS_SERIF, Font.BOLD, 14);
        int number = surface.loadFont(font, false, Surfaces.canvas());
        FontMetrics metrics = Surfaces.canvas().getFontMetrics(font);
        assertEquals(metrics.getHeight(), surface.textHeight(0, number));
        assertEquals(metrics.charWidth('W') + metrics.charWidth('i'), surface.textWidth("W@yel@i", (byte) 0, number));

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
        ContentChecker unshown = new ContentChecker();
        assertFalse(Model3D.renderGlyph(0, 'A', unshown.getFontMetrics(font), false, unshown, false, font, 0));
    }
}
