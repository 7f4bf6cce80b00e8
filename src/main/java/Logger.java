/** Pool of 5000-byte buffers for BufferUtil.allocBuffer; nothing fills it. */
final class Logger {
    static byte[][] mediumBufferPool;
}
