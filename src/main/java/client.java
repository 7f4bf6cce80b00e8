import java.applet.Applet;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;

/**
 * The program's start, and the flags and helpers the other files read from it.
 */
final class client {
    /** These only steer the other files' control flow and stay false. */
    static boolean controlFlag;
    static boolean cl;
    static boolean clientFlag;
    static boolean altFlow;
    static boolean fallThrough;
    static boolean flowToggle;
    static boolean isDebug;
    /** Sound output has two interleaved channels when set. */
    static boolean stereo;
    /** Colour scale over 114, so 114 keeps a component as it is. */
    static int colourScale = 114;

    /**
     * Signed big-endian 16-bit value, so 0xff 0xfe gives -2.
     */
    static final int readShort(int offset, int guard, byte[] data) {
        try {
            return (short) (((data[offset] & 0xff) << 8) + (data[offset + 1] & 0xff));
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "client.readShort(" + offset + ',' + guard + ',' + (data != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Starts the client: client [content server URL] [cache folder]. Opens the game window with
     * the loading display, starts the sound thread, then checks the content against the server
     * and opens the cache. A failure is reported to the server.
     */
    public static void main(String[] args) throws Exception {
        URL content = new URL(args.length > 0 ? args[0] : "http://127.0.0.1:8080/");
        File folder = new File(args.length > 1 ? args[1] : "cache");
        folder.mkdirs();
        StorageLink link = new StorageLink();
        link.eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        link.store = new FileOnDisk(new File(folder, "cache.dat"), "rw", 50000000L);
        link.dataStore = new FileOnDisk(new File(folder, "cache.idx"), "rw", 1000000L);
        link.applet = new Applet();
        link.applet.setStub(new BrowserPage(content));
        StorageLink.instance = link;

        ImageSize.width = 512;
        SpanDrawer.height = 346;
        ContentChecker canvas = new ContentChecker();
        GameWindow window = new GameWindow(canvas, ImageSize.width, SpanDrawer.height, "Client", false, false);
        window.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                System.exit(0);
            }
        });
        // The canvas is never shown, as the window paints it, but it needs a peer to make images.
        canvas.setVisible(false);
        window.add(canvas);
        Graphics2 surface = new Graphics2(ImageSize.width, SpanDrawer.height, 0);
        surface.loadFont(new Font(Font.SANS_SERIF, Font.BOLD, 13), false, canvas);
        surface.display = window;
        Graphics2.loadingDisplay = surface;

        ClientThread sound = new ClientThread();
        sound.owner = link;
        SoundPlayer player = new SoundPlayer();
        player.attach(canvas);
        player.setCurrent(100, new SortedNodeList());
        sound.workers[0] = player;
        MixerThread.soundThread = sound;
        new Thread(sound).start();

        try {
            ContentChecker.verifyContentCrc(content, canvas, 100);
            DebugLog.log(0, "Content checked, " + ImageFeed.cache + " open");
        } catch (Exception e) {
            ErrorReporter.reportError(e, null, true);
        }
    }
}
