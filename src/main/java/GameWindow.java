/*
 * Wraps an AWT Frame for the client view, making it taller by a border allowance and offsetting
 * coordinates by 24 pixels so the content starts below the top edge. Mouse events are moved up 24
 * pixels before normal dispatch, while getGraphics moves drawing down 24 pixels, so input and
 * drawing share one coordinate space. Painting is handed to the ContentChecker given at
 * construction. Static counters record how often each method runs.
 */
import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

final class GameWindow extends Frame
{
    protected final void processEvent(final AWTEvent awtEvent) {
        try {
            ++GameWindow.eventCount;
            AWTEvent sourceEvent = awtEvent;
            if (awtEvent instanceof MouseEvent) {
                final MouseEvent mouseEvent = (MouseEvent)awtEvent;
                // shift mouse events up by the title bar height
                sourceEvent = new MouseEvent(mouseEvent.getComponent(), mouseEvent.getID(), mouseEvent.getWhen(), mouseEvent.getModifiers(), mouseEvent.getX(), -24 + mouseEvent.getY(), mouseEvent.getClickCount(), mouseEvent.isPopupTrigger());
            }
            // Non-mouse events pass through unchanged.
            super.processEvent(sourceEvent);
        }
        catch (RuntimeException ex) {
            // sourceEventOrNull returns its argument, so the text reports whether the original
            // event was null.
            throw ErrorWrapper.wrap(ex, "v.processEvent(" + ((sourceEventOrNull(awtEvent) != null) ? "{...}" : "null") + ')');
        }
    }
    
    private static AWTEvent sourceEventOrNull(final AWTEvent awtEvent) {
        return awtEvent;
    }
    
    private int frameWidth;
    private int frameHeight;
    /**
     * Added to every height passed to resize: 28 normally, 48 with a large border or in debug
     * mode.
     */
    private int extraHeight = 28;
    private ContentChecker painter;
    private int offset = 0;
    static int[] lookup;
    static byte[] pixelData;
    static int[] pixelBuffer;
    static int[] pixelOffsets;
    static String[] messageBuffer;
    static char[] markupChars;
    static String[] colorTags;
    static int[] slotValues;
    static int eventCount;
    static int paintCount;
    static int graphicsCalls;
    static int resizeCount;
    static int counter;
    
    static {
        GameWindow.markupChars = new char[] { '[', ']', '#' };
        GameWindow.counter = 0;
        GameWindow.colorTags = new String[] { "@whi@", "@cya@", "@cya@", "@whi@", "@yel@", "@cya@", "@whi@", "@whi@" };
        GameWindow.messageBuffer = new String[100];
        GameWindow.slotValues = new int[100];
        GameWindow.lookup = new int[256];
    }
    
    /**
     * show runs before resize, and resize is this class's override, so the frame ends up
     * frameHeight + extraHeight tall; e.g. 334 with extraHeight 28 gives 362.
     */
    GameWindow(final ContentChecker painter, final int frameWidth, final int frameHeight, final String s, final boolean resizable, final boolean largeBorder) {
        try {
            this.frameWidth = frameWidth;
            this.painter = painter;
            this.frameHeight = frameHeight;
            if (!largeBorder) {
                this.extraHeight = 28;
                if (client.isDebug) {
                    this.extraHeight = 48;
                }
            }
            else {
                this.extraHeight = 48;
            }
            this.setTitle(s);
            this.setResizable(resizable);
            this.show();
            this.toFront();
            this.resize(this.frameWidth, this.frameHeight);
            this.getGraphics();
        }
        catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, "v.<init>(" + ((painter != null) ? "{...}" : "null") + ',' + frameWidth + ',' + frameHeight + ',' + ((s != null) ? "{...}" : "null") + ',' + resizable + ',' + largeBorder + ')');
        }
    }
    
    public final void resize(final int width, final int height) {
        try {
            // Subtracting the negation adds extraHeight to the requested height.
            super.resize(width, height - -this.extraHeight);
            ++GameWindow.resizeCount;
        }
        catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, "v.resize(" + width + ',' + height + ')');
        }
    }
    
    public final void paint(final Graphics graphics) {
        try {
            this.painter.paint(graphics);
            ++GameWindow.paintCount;
        }
        catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, "v.paint(" + ((graphics != null) ? "{...}" : "null") + ')');
        }
    }
    
    public final Graphics getGraphics() {
        try {
            ++GameWindow.graphicsCalls;
            final Graphics graphics = super.getGraphics();
            // With offset 0 the origin moves down 24 pixels, matching the mouse shift in
            // processEvent; otherwise it moves 5 pixels left and, in debug mode only, also 24
            // pixels down.
            if (this.offset == 0) {
                graphics.translate(0, 24);
            }
            else {
                graphics.translate(-5, 0);
                if (!client.isDebug) {
                    return graphics;
                }
                graphics.translate(0, 24);
            }
            return graphics;
        }
        catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, "v.getGraphics(" + ')');
        }
    }
}
