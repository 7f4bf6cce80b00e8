/** The bytes a DownloadTask read. */
final class DownloadResult {
    private final byte[] bytes;

    DownloadResult(byte[] bytes) {
        this.bytes = bytes;
    }

    final byte[] getBytes(byte guard) {
        return bytes;
    }
}
