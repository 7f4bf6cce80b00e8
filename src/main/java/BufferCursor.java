/**
 * The wrapper that ErrorWrapper.wrap throws: label is the chain of call contexts and wrapped the
 * original exception, which BufferUtil.formatStackTrace traces.
 */
final class BufferCursor extends RuntimeException {
    String label;
    Throwable wrapped;

    BufferCursor(Throwable wrapped, String label) {
        this.wrapped = wrapped;
        this.label = label;
    }
}
