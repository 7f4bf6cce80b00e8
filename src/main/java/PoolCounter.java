/** Number of buffers in ErrorHandler.largeBufferPool. */
final class PoolCounter {
    static int largeBufferCount;
}
