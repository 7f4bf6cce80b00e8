/**
 * Static holder whose initialiser allocates a 256-entry lookupTable, zeroes index, sets
 * colourScale and builds a TextEntry label.
 */
final class ByteTables
{
    static int[] buffer;
    static int index;
    static int[] lookupTable;
    
    static {
        ByteTables.lookupTable = new int[256];
        ByteTables.colourScale = 114;
        ByteTables.index = 0;
        ByteTables.label = new TextEntry("RC", 1);
    }
    
    static TextEntry label;
    static int colourScale;
}
