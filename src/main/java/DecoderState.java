/** Number of buffers in Logger.mediumBufferPool. */
final class DecoderState {
    static int mediumBufferCount;
}
