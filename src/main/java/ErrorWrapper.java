/**
 * Wraps a runtime exception with the method tag and arguments of each frame it passes through.
 */
final class ErrorWrapper {
    /**
     * An exception already wrapped gets where appended to its label, so the label reads from the
     * innermost call outward; any other exception is wrapped in a new BufferCursor.
     */
    static final BufferCursor wrap(RuntimeException e, String where) {
        if (e instanceof BufferCursor) {
            BufferCursor cursor = (BufferCursor) e;
            cursor.label = cursor.label + " " + where;
            return cursor;
        }
        return new BufferCursor(e, where);
    }
}
