import java.awt.Font;
import java.awt.Frame;

/** Test helper: a canvas that can make images, and surfaces with a font built on it. */
final class Surfaces {
    static ContentChecker canvas;

    static synchronized ContentChecker canvas() {
        if (canvas == null) {
            canvas = new ContentChecker();
            Frame frame = new Frame();
            frame.add(canvas);
            frame.addNotify();
        }
        return canvas;
    }

    /** A width * height surface with 7 sprites and font 0, plain 12-point sans serif. */
    static Graphics2 withFont(int width, int height) {
        Graphics2 surface = new Graphics2(width, height, 7);
        surface.loadFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12), false, canvas());
        return surface;
    }
}
