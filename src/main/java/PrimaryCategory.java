/**
 * Holds one static TextEntry, built from null and 0 when the class first loads.
 */
final class PrimaryCategory {
    static TextEntry category = new TextEntry(null, 0);
}
