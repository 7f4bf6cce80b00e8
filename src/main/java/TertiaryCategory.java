/**
 * Holds a single static TextEntry created when the class loads.
 */
final class TertiaryCategory {
    static TextEntry category = new TextEntry(null, 2);
}
