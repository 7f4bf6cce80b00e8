/*
 * Drives a WidgetPanel on a 300 by 200 surface with mouse presses and keys, then reads its state
 * back through isClicked, getText, getSelectedIndex and the list accessors. JUnit makes a new
 * instance per test, so each test starts with its own panel and surface. A click on a text input
 * or a list row takes effect only when drawPanel runs. Buttons and checkboxes react inside
 * handleMouse itself.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The control panel fed with mouse and keys, drawn, and read back. */
class PanelTest {
    final Graphics2 surface = Surfaces.withFont(300, 200);
    final WidgetPanel panel = new WidgetPanel(surface, 10);

    @Test
    void aButtonReportsOneClickInsideItsBoxEdgesIncluded() {
        // A press at 119, 100 is expected to miss and one at 120, 90 to hit; isClicked reports the
        // hit only once and then clears it.
        int button = panel.addButton(20, 60, 100, 150, (byte) 100);
        panel.handleMouse(1, 119, 1, 100, (byte) -73);
        assertFalse(panel.isClicked((byte) -1, button));
        panel.handleMouse(1, 120, 1, 90, (byte) -73);
        assertTrue(panel.isClicked((byte) -1, button));
        assertFalse(panel.isClicked((byte) -1, button));
    }

    @Test
    void keysTypeIntoTheFocusedInputUpToItsLength() {
        // With 3 as the length, a, b, backspace (8), c, d, e and é leave acd: backspace removes b,
        // and e and é find the input full.
        int input = panel.addTextInput(30, true, 10, 20, false, 95, 100, 3, 0);
        int next = panel.addTextInput(60, true, 10, 20, false, 95, 100, 3, 0);
        panel.setFocus(31957, input);
        for (int key : new int[] {'a', 'b', 8, 'c', 'd', 'e', '\u00e9'})
            panel.keyPress(key, 30552);
        assertEquals("acd", panel.getText(input, (byte) -124));
        assertFalse(panel.isClicked((byte) -1, input));
        // Enter (10) marks the focused input as clicked.
        panel.keyPress(10, 30552);
        assertTrue(panel.isClicked((byte) -1, input));

        // Tab (9) moves focus to the next input; once that input is hidden, keys no longer reach
        // it.
        panel.keyPress(9, 30552);
        panel.keyPress('z', 30552);
        assertEquals("z", panel.getText(next, (byte) -124));
        panel.hide(-12, next);
        panel.keyPress('y', 30552);
        assertEquals("z", panel.getText(next, (byte) -124));
    }

    @Test
    void aClickOnAnInputFocusesItWhenThePanelIsDrawn() {
        int input = panel.addTextInput(30, true, 10, 20, false, 95, 100, 5, 0);
        // The press at 50, 35 lies on the input, but focus moves only in drawPanel, so the key
        // typed after drawing lands in it.
        panel.handleMouse(1, 50, 1, 35, (byte) -73);
        panel.drawPanel(1);
        panel.keyPress('q', 30552);
        assertEquals("q", panel.getText(input, (byte) -124));
    }

    @Test
    void aClickedListRowIsSelectedWhenThePanelIsDrawn() {
        // The pointer's row comes from the font height: for height 14, the first line is 14 * 5 /
        // 6 + 40 + (100 - 98) / 2 = 52, and the press is at 52 + 14 + 2 - 7 = 61. The test expects
        // that press to select row 1 and also report it as hovered and clicked.
        int list = panel.addListBox(200, 40, 20, 0, true, 14, 10, 100);
        for (String row : new String[] {"zero", "one", "two"})
            panel.addListEntry(false, null, 0, -1, list, row, null);
        int height = surface.textHeight(0, 0);
        int firstLine = height * 5 / 6 + 40 + (100 - 100 / height * height) / 2;
        panel.handleMouse(1, 25, 1, firstLine + height + 2 - height / 2, (byte) -73);
        panel.drawPanel(1);
        assertEquals(1, panel.getSelectedIndex(list, (byte) 0));
        assertEquals(1, panel.getHoveredEntry(true, list));
        assertTrue(panel.isClicked((byte) -1, list));
        boolean drawn = false;
        // Any pure red pixel is taken as the selected row having been drawn.
        for (int pixel : surface.pixels)
            drawn |= pixel == 0xff0000;
        assertTrue(drawn, "the selected row is drawn in red");
    }

    @Test
    void aFullListDropsItsFirstEntry() {
        // The test expects this list to hold at most two entries, so adding a third drops the
        // first and leaves B and C at indices 0 and 1.
        int list = panel.addTextList(0, 10, true, 10, 4, 50, 2, 100);
        for (String extra : new String[] {"A", "B", "C"})
            panel.addListEntry(false, null, 0, -1, list, extra.toLowerCase(), extra);
        assertEquals(2, panel.listEntryCount[list]);
        assertEquals("B", panel.getListEntryExtra(0, false, list));
        assertEquals("C", panel.getListEntryExtra(1, false, list));
    }

    @Test
    void aCheckboxFlipsOnEachClick() {
        // Each press at 50, 50 flips the box's selected index between 1 and 0 inside handleMouse,
        // with no drawing.
        int box = panel.addArea(50, 50, 14, 10, 10);
        panel.handleMouse(1, 50, 1, 50, (byte) -73);
        assertEquals(1, panel.getSelectedIndex(box, (byte) 0));
        panel.handleMouse(1, 50, 1, 50, (byte) -73);
        assertEquals(0, panel.getSelectedIndex(box, (byte) 0));
    }
}
