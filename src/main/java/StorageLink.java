import java.applet.Applet;
import java.awt.EventQueue;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;

/**
 * The link to the platform: the applet and its page (null when the client runs on its own), the
 * event queue, the two cache files, and URLs opened on a thread of their own.
 */
final class StorageLink {
    static StorageLink instance;

    Applet applet;
    EventQueue eventQueue;
    /** The cache data file. */
    FileOnDisk store;
    /** The cache index file. */
    FileOnDisk dataStore;

    /**
     * Starts opening url on a new thread and returns at once. The node's state goes from 0 to 1,
     * with value the open DataInputStream, or from 0 to 2 when the URL cannot be opened.
     */
    final CacheNode open(int guard, URL url) {
        try {
            CacheNode node = new CacheNode();
            node.key = url;
            Thread thread = new Thread(() -> {
                try {
                    node.value = new DataInputStream(url.openStream());
                    node.state = 1;
                } catch (IOException e) {
                    node.state = 2;
                }
            });
            thread.setDaemon(true);
            thread.start();
            return node;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "StorageLink.open(" + guard + ',' + (url != null ? "{...}" : "null") + ')');
        }
    }
}
