/**
 * Holds two static ErrorReporter instances, built with null and with 1 and 5 respectively.
 */
final class ReporterHolder {
    static ErrorReporter primaryReporter = new ErrorReporter(null, 1);
    static ErrorReporter secondaryReporter = new ErrorReporter(null, 5);
}
