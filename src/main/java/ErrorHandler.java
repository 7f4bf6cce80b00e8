/** Pool of 30000-byte buffers for BufferUtil.allocBuffer; nothing fills it. */
final class ErrorHandler {
    static byte[][] largeBufferPool;
}
