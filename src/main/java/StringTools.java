/**
 * Delegates to String.replace; a runtime failure, such as a null argument, is rethrown wrapped,
 * with each string shown only as {...} or null.
 */
final class StringTools {
    /** Replaces every occurrence of from in text with to. */
    static final String replace(String text, String from, String to, int guard) {
        try {
            return text.replace(from, to);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "StringTools.replace(" + (text != null ? "{...}" : "null") + ','
                    + (from != null ? "{...}" : "null") + ',' + (to != null ? "{...}" : "null") + ',' + guard + ')');
        }
    }
}
