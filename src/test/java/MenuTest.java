/*
 * Builds MenuBox menus of four entries on a surface with a font, then checks sorting, removal,
 * size, hit rows and drawing. row is one text height plus one pixel, the unit in which menu rows
 * are measured.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The context menu. */
class MenuTest {
    final Graphics2 surface = Surfaces.withFont(300, 200);
    final int row = 1 + surface.textHeight(0, 0);

    MenuBox menu(String title) {
        MenuBox menu = new MenuBox(surface, 0, title);
        menu.addEntry(1, 30, false, "Third", "c", 0);
        menu.addEntry(2, 10, false, "First", "a", 0);
        menu.addEntry(3, 30, false, "Last", "d", 0);
        menu.addEntry(4, 20, false, "Second", "b", 0);
        return menu;
    }

    @Test
    void entriesSortByTypeFromTheStartKeepingTheOrderOfEqualTypes() {
        MenuBox menu = menu("Title");
        // Sorting from 0 orders the types 10, 20, 30, 30 and keeps Third ahead of Last, since
        // Third was added first at the same type; sorting from 1 leaves Third in place and sorts
        // the rest.
        menu.sortEntries(0);
        String names = "";
        for (int i = 0; i < 4; i++)
            names += menu.getEntryName((byte) 25, i) + " ";
        assertEquals("First Second Third Last ", names);

        menu = menu("Title");
        menu.sortEntries(1);
        names = "";
        for (int i = 0; i < 4; i++)
            names += menu.getEntryName((byte) 25, i) + " ";
        assertEquals("Third First Second Last ", names);
    }

    @Test
    void removingAnEntryShiftsTheRestAndShrinksTheMenu() {
        MenuBox menu = menu("Title");
        // The title and four entries make five rows; after the two removals, three entries and the
        // title make four.
        assertEquals(5 * row, menu.getRowGap(0));
        menu.removeEntry(0, 0);
        menu.removeEntry(7, 0);
        assertEquals(3, menu.getCount((byte) 83));
        assertEquals("First", menu.getEntryName((byte) 25, 0));
        assertEquals(4 * row, menu.getRowGap(0));
        // The width is that of the widest name with its second text, Second b, plus 5.
        int widest = 5 + surface.textWidth("Second b", (byte) 0, 0);
        assertEquals(widest, menu.getMaxWidth(-126));
    }

    @Test
    void rowsAreHitStrictlyInsideAndTheTitleRowGivesMinusTwo() {
        MenuBox menu = menu("Title");
        // Rows count down from the top at 100: half a row down is the title, -2, and two and a
        // half rows down is entry 1. The top edge, equal third and fourth arguments, a y past the
        // five rows and an empty untitled menu all give -1.
        assertEquals(-2, menu.findRow(100 + row / 2, 100, 50, 60, -11652));
        assertEquals(1, menu.findRow(100 + 2 * row + row / 2, 100, 50, 60, -11652));
        assertEquals(-1, menu.findRow(100, 100, 50, 60, -11652));
        assertEquals(-1, menu.findRow(100 + row / 2, 100, 50, 50, -11652));
        assertEquals(-1, menu.findRow(100 + 6 * row, 100, 50, 60, -11652));
        assertEquals(-1, new MenuBox(surface, 0, null).findRow(101, 100, 50, 60, -11652));
    }

    @Test
    void drawingPaintsTheHoveredRowYellow() {
        MenuBox menu = menu(null);
        // With no title, row 3 is entry 3; hitTest also draws the menu, so the hovered row's
        // yellow shows in surface.pixels.
        assertEquals(3, menu.hitTest(20, 20 + 3 * row + row / 2, 160, 30, 10));
        int yellow = 0;
        for (int pixel : surface.pixels)
            if (pixel == 0xffff00)
                yellow++;
        assertTrue(yellow > 0);
    }
}
