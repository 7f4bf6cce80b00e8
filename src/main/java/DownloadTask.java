import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Reads a URL through the platform link, keeping at most maxLength bytes. It is finished once the
 * URL failed to open or has been read to its end.
 */
final class DownloadTask {
    private final CacheNode node;
    private final int maxLength;
    private DownloadResult result;
    private boolean finished;

    DownloadTask(StorageLink link, URL url, int maxLength) {
        try {
            this.node = link.open(0, url);
            this.maxLength = maxLength;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "DownloadTask.<init>(" + (link != null ? "{...}" : "null") + ','
                    + (url != null ? "{...}" : "null") + ',' + maxLength + ')');
        }
    }

    final boolean isFinished(byte guard) {
        try {
            if (!finished && node.state != 0) {
                if (node.state == 1) {
                    try (DataInputStream input = (DataInputStream) node.value) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] block = new byte[4096];
                        for (int n; bytes.size() < maxLength && (n = input.read(block)) != -1; )
                            bytes.write(block, 0, Math.min(n, maxLength - bytes.size()));
                        result = new DownloadResult(bytes.toByteArray());
                    } catch (IOException e) {
                        result = null;
                    }
                }
                finished = true;
            }
            return finished;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "DownloadTask.isFinished(" + guard + ')');
        }
    }

    /** The bytes read, or null when the download failed. */
    final DownloadResult getResult(byte guard) {
        return result;
    }
}
