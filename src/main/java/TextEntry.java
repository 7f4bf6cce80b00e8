/**
 * Small holder that keeps an int index; the label argument appears only in error text. toString
 * always throws a wrapped IllegalStateException, and the static initialiser allocates two 100-slot
 * string arrays while the other static arrays start null.
 */
final class TextEntry
{
    public final String toString() {
        try {
            ++TextEntry.toStringCalls;
            throw new IllegalStateException();
        }
        catch (RuntimeException exception) {
            throw ErrorWrapper.wrap(exception, "ra.toString(" + ')');
        }
    }
    
    TextEntry(final String label, final int index) {
        try {
            this.index = index;
        }
        catch (RuntimeException exception) {
            throw ErrorWrapper.wrap(exception, "ra.<init>(" + ((label != null) ? "{...}" : "null") + ',' + index + ')');
        }
    }
    
    int index;
    static int toStringCalls;
    static int[] intCache;
    static String[] labelBuffer;
    static String[] labelCache;
    static String[] labelList;
    
    static {
        TextEntry.labelCache = new String[100];
        TextEntry.labelBuffer = new String[100];
    }
}
