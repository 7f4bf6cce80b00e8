/**
 * Holds a single static ErrorReporter created when the class loads.
 */
final class StringUtils {
    static ErrorReporter reporter = new ErrorReporter(null, 0);
}
