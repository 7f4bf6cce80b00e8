/*
 * Keeps a panel of on-screen controls in parallel per-control arrays. Each add method fills the
 * slot at count and returns that index, and callers pass the index to every other method.
 * handleMouse stores the mouse position, button state and clicks, and keyPress edits the focused
 * text input. drawPanel then draws each active control by its kind, hit-tests lists and option
 * rows against the stored mouse state, and clears the pending click at the end, so one click
 * reaches one draw. Callers read results with isClicked, which consumes a control's selected flag,
 * and with getSelectedIndex, getText and the list-entry getters.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Kinds handled by drawPanel: 0 left-aligned text, 1 centred text, 2 panel box, 3 line, 4 text
 * list, 5 text input, 6 centred text input, 7 horizontal options, 8 vertical options, 9 list box,
 * 11 rounded box, 12 sprite, 14 checkbox. Kinds 10 and 15 draw nothing and act only through
 * handleMouse: kind 10 on a button-1 click, kind 15 also repeatedly while the button is held.
 */
final class WidgetPanel {
    /**
     * Renderer that all drawing goes through; its text metrics also set list row heights and the
     * hit boxes of options and entries.
     */
    private Graphics2 graphics;
    /**
     * Inner bevel colour on the light top and left edges of a panel box, computed once in the
     * constructor.
     */
    private int panelLightInnerColour;
    /**
     * Per-control pending event, set by button clicks, Enter in a text input, or choosing a list
     * row or option, and cleared only when isClicked returns true for it.
     */
    private boolean[] selected;
    static int addListBoxCalls;
    static int drawPanelBoxCalls;
    static int addButtonBackgroundCalls;
    static int getListEntryExtraCalls;
    static int drawSpriteAtCalls;
    static String[] textLines = new String[200];
    static int setFocusCalls;
    /**
     * Per-control kind number; drawPanel picks the renderer from it and handleMouse picks the
     * click behaviour.
     */
    private int[] kinds;
    private int[] widths;
    /**
     * Number of consecutive handleMouse calls with the button held, which drives the repeat of
     * kind 15 controls; it drops by 5 after each pass that checks them.
     */
    private int heldTicks;
    static int addSpriteCalls;
    static int keyPressCalls;
    static int hideCalls;
    static String[] offerPrompt = {"Enter number of items to offer and press enter"};
    static int addCenteredTextCalls;
    static int drawTextListCalls;
    static int addListEntryCalls;
    /**
     * Whether the list's scrollbar handle is being dragged; while true, the sideways grab zone
     * widens to 12 pixels either side of the bar.
     */
    private boolean[] scrollbarDragging;
    /**
     * Per-entry int handed to graphics.drawString as its first argument when the entry is drawn.
     */
    private int[][] listEntryFlags;
    static int scaledColourCalls;
    private int scrollbarTopColour;
    static int readResourceCalls;
    static int getSelectedIndexCalls;
    /**
     * Live entries per list; both list draw loops stop at this count, so slots past it are never
     * drawn.
     */
    int[] listEntryCount;
    private int boxEdgeMiddleColour;
    private boolean[] maskInput;
    /**
     * Latest non-zero click button given to handleMouse; it stays set until drawPanel finishes and
     * zeroes it.
     */
    private int mouseClick;
    static int getListEntryTagCalls;
    /**
     * Entry limit for lists, and the maximum text length keyPress allows for text inputs.
     */
    private int[] capacity;
    static int drawTextInputCalls;
    /**
     * Row under the mouse in a list box as of its last draw, or -1.
     */
    private int[] hoveredEntry;
    static int drawLineCalls;
    /**
     * Meaning depends on kind: the chosen row or option (-1 for a new list box with nothing
     * chosen), the checkbox state 0 or 1, or for text lists the click button shifted left 16 and
     * combined with the row.
     */
    private int[] selectedIndex;
    private int boxEdgeOuterColour;
    /**
     * Hidden controls are not drawn or hit-tested, and isClicked reports false for them.
     */
    private boolean[] active;
    private String[][] listEntryTags;
    private int mouseX;
    static int drawCheckboxCalls;
    /**
     * Font index for text-bearing kinds, sprite index for kind 12.
     */
    private int[] fontOrSprite;
    static int[] scratchValues;
    static int drawPanelCalls;
    static int addAreaCalls;
    static int drawHorizontalOptionsCalls;
    private int[] yPos;
    static int addTextInputCalls;
    static int getHoveredEntryCalls;
    static int showCalls;
    private int mouseY;
    static int addButtonCalls;
    static int addTextListCalls;
    static int putEncodedStringCalls;
    private int scrollHandleColour;
    /**
     * Button state from the latest handleMouse; 1 means held, which steps and drags list
     * scrollbars on every draw.
     */
    private int mouseButtonDown = 0;
    static int resetListBoxCalls;
    /**
     * -1 when no control has focus; keyPress edits only this control's text.
     */
    private int focusIndex;
    /**
     * Index of the first visible entry of each list.
     */
    int[] scrollPosition;
    static int drawListBoxCalls;
    static int drawStringCalls;
    private String[][] listEntries;
    static int drawScrollbarCalls;
    private int panelDarkInnerColour;
    private String[][] listEntryExtras;
    private int[] heights;
    /**
     * Number of controls added so far, and the slot the next add method fills; no method removes a
     * control.
     */
    private int count;
    static int setListEntryCalls;
    static int getTextCalls;
    /**
     * When true, list boxes draw the selected row in the selected colour.
     */
    private boolean highlightSelection;
    private int scrollbarBottomColour;
    static int categoriesCalls;
    private int scrollHandleLeftColour;
    private int scrollHandleRightColour;
    static int addCenteredTextInputCalls;
    static int clearListCalls;
    private int panelLightColour;
    static int drawVerticalOptionsCalls;
    /**
     * Per-control choice between the two text colour schemes used by drawString and the option
     * renderers.
     */
    private boolean[] whiteText;
    static int[] scratchTable;
    /**
     * Label text for text controls and the typed text for inputs; null for controls that never set
     * it.
     */
    private String[] controlText;
    private int[] xPos;
    static int drawRoundedBoxCalls;
    private int boxEdgeInnerColour;
    static int updateTextCalls;
    static int drawTextCalls;
    private int panelDarkColour;
    static int isClickedCalls;
    static int handleMouseCalls;

    /**
     * Draws the options as a column centred vertically on y, with each line centred on x. Hovered
     * and selected options change colour, and a button-1 click picks one.
     */
    private final void drawVerticalOptions(int control, int font, String[] options, boolean guard, int y, int x) {
        boolean clientFlag = client.clientFlag;
        try {
            drawVerticalOptionsCalls++;
            int optionCount = options.length;
            // The first baseline sits half the extra height of the block above y, so the column
            // centres on y; 3 options with text height 12 give y - 12, then y and y + 12.
            int lineY = y + -((optionCount - 1) * this.graphics.textHeight(126, font) / 2);
            int index = 0;
            int testNext;
            if (guard) {
                this.drawRoundedBox(-88, -68, 45, false, 107);
                if (clientFlag) {
                    testNext = 0;
                } else {
                    testNext = 1;
                }
            } else {
                testNext = 1;
            }
            // testNext alternates a bound check with one pass of the body; when client.clientFlag
            // is set, the body runs once before the first check.
            while (true) {
                if (testNext != 0) {
                    if (optionCount <= index) {
                        return;
                    }
                    testNext = 0;
                } else {
                    int colour;
                    if (!this.whiteText[control]) {
                        colour = 0;
                        if (clientFlag) {
                            colour = 16777215;
                        }
                    } else {
                        colour = 16777215;
                    }
                    int width = this.graphics.textWidth(options[index], (byte) -89, font);
                    // The hit box spans the text width centred on x and one text height ending at
                    // the baseline, tested against the mouse 2 pixels higher.
                    if (~this.mouseX <= ~(-(width / 2) + x) && ~(width / 2 + x) <= ~this.mouseX
                            && ~lineY <= ~(-2 + this.mouseY)
                            && -2 + this.mouseY > -this.graphics.textHeight(97, font) + lineY) {
                        if (!this.whiteText[control]) {
                            colour = 16777215;
                            if (clientFlag) {
                                colour = 8421504;
                            }
                        } else {
                            colour = 8421504;
                        }
                        // Only button 1 picks an option; the selected flag stays until isClicked
                        // consumes it.
                        if (this.mouseClick == 1) {
                            this.selectedIndex[control] = index;
                            this.selected[control] = true;
                        }
                    }
                    // The selected colour is applied after the hover colour, so a selected option
                    // keeps it while hovered.
                    if (~this.selectedIndex[control] == ~index) {
                        if (!this.whiteText[control]) {
                            colour = 12582912;
                            if (clientFlag) {
                                colour = 16711680;
                            }
                        } else {
                            colour = 16711680;
                        }
                    }
                    // Each option is drawn starting half its width left of x, so it centres on x.
                    this.graphics.drawString(0, 16777215, x + -(width / 2), options[index], font, colour, lineY);
                    lineY += this.graphics.textHeight(103, font);
                    index++;
                    testNext = 1;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.SA(" + control + ',' + font + ','
                    + (options != null ? "{...}" : "null") + ',' + guard + ',' + y + ',' + x + ')');
        }
    }

    /**
     * Adds a kind 11 control centred on (x, y), which drawPanel draws as a rounded box; clicked
     * seeds its selected flag. Returns the new control index.
     */
    final int addButtonBackground(int y, boolean clicked, int height, int x, int width) {
        try {
            this.kinds[this.count] = 11;
            addButtonBackgroundCalls++;
            this.active[this.count] = true;
            this.selected[this.count] = clicked;
            // Stored coordinates are the top-left corner: width 100 at x 200 gives xPos 150.
            this.xPos[this.count] = x + -(width / 2);
            this.yPos[this.count] = -(height / 2) + y;
            this.widths[this.count] = width;
            this.heights[this.count] = height;
            return this.count++;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.R(" + y + ',' + clicked + ',' + height + ',' + x + ',' + width + ')');
        }
    }

    /**
     * Applies one key code to the focused text input: backspace, Enter, allowed characters and
     * Tab.
     */
    final void keyPress(int key, int guard) {
        boolean clientFlag = client.clientFlag;
        try {
            keyPressCalls++;
            // Key 0 stands for no key, so nothing changes.
            if (key == 0) {
                return;
            }
            if (guard != 30552) {
                this.capacity = null;
            }
            // Only an active focused control that holds text is edited; labels and lists have no
            // text slot for typing unless their text is set.
            if (this.focusIndex != -1 && this.controlText[this.focusIndex] != null && this.active[this.focusIndex]) {
                int length = this.controlText[this.focusIndex].length();
                // backspace
                if (~key == -9 && ~length < -1) {
                    // ~key == -9 means key 8; the last character goes only when the text is not
                    // empty.
                    this.controlText[this.focusIndex] = this.controlText[this.focusIndex].substring(0, length - 1);
                }
                // enter
                if ((~key == -11 || ~key == -14) && ~length < -1) {
                    // Enter (key 10 or 13) on non-empty text marks the input as submitted, and
                    // isClicked reports it once.
                    this.selected[this.focusIndex] = true;
                }
                // Only characters in this set are appended, so control keys such as 8, 9, 10 and
                // 13 never enter the text; each character appears once, so a key appends at most
                // one character.
                String allowed = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"\u00a3$%^&*()-_=+[{]};:'@#~,<.>/?\\| ";
                // Appending stops at the input's capacity; length was read before any backspace in
                // this call, which does not matter because key 8 is not in the set.
                if (length < this.capacity[this.focusIndex]) {
                    int index = 0;
                    int testNext;
                    if (clientFlag) {
                        testNext = 0;
                    } else {
                        testNext = 1;
                    }
                    while (true) {
                        if (testNext != 0) {
                            if (~allowed.length() >= ~index) {
                                break;
                            }
                            testNext = 0;
                        } else {
                            // ~a == ~b holds only when a == b, so this compares the key with the
                            // set character.
                            if (~allowed.charAt(index) == ~key) {
                                String[] texts = this.controlText;
                                int focus = this.focusIndex;
                                texts[focus] = texts[focus] + (char) key;
                            }
                            index++;
                            testNext = 1;
                        }
                    }
                }
                // tab moves the focus to the next text input
                if (key == 9) {
                    // Tab moves focus forward, wrapping modulo count, until it lands on a kind 5
                    // or kind 6 input; with a single input the focus comes back to it.
                    do {
                        this.focusIndex = (1 + this.focusIndex) % this.count;
                        if (~this.kinds[this.focusIndex] == -6) {
                            return;
                        }
                    } while (~this.kinds[this.focusIndex] != -7);
                    return;
                }
            }
            return;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.W(" + key + ',' + guard + ')');
        }
    }

    /**
     * Records mouse position, button state and click, then presses buttons, toggles checkboxes and
     * fires repeating controls under the mouse.
     */
    final void handleMouse(int buttonDown, int x, int click, int y, byte guard) {
        boolean clientFlag = client.clientFlag;
        try {
            // A zero click leaves an earlier click in place until drawPanel clears it, so a click
            // between draws is not lost.
            if (~click != -1) {
                this.mouseClick = click;
            }
            this.mouseButtonDown = buttonDown;
            handleMouseCalls++;
            this.mouseY = y;
            this.mouseX = x;
            // A button-1 click presses kind 10 buttons and toggles kind 14 checkboxes whose box
            // contains the mouse, edges included.
            if (click == 1) {
                int control = 0;
                int testNext;
                if (clientFlag) {
                    testNext = 0;
                } else {
                    testNext = 1;
                }
                while (true) {
                    if (testNext != 0) {
                        if (control >= this.count) {
                            break;
                        }
                        testNext = 0;
                    } else {
                        if (this.active[control] && this.kinds[control] == 10 && this.mouseX >= this.xPos[control]
                                && ~this.mouseY <= ~this.yPos[control]
                                && ~(this.widths[control] + this.xPos[control]) <= ~this.mouseX
                                && this.heights[control] + this.yPos[control] >= this.mouseY) {
                            this.selected[control] = true;
                        }
                        if (this.active[control] && ~this.kinds[control] == -15 && ~this.mouseX <= ~this.xPos[control]
                                && ~this.mouseY <= ~this.yPos[control]
                                && this.mouseX <= this.xPos[control] + this.widths[control]
                                && this.heights[control] + this.yPos[control] >= this.mouseY) {
                            // 1 - value flips 0 to 1 and 1 to 0.
                            this.selectedIndex[control] = -this.selectedIndex[control] + 1;
                        }
                        control++;
                        testNext = 1;
                    }
                }
            }
            // Any button state other than 1 resets the held count; holding the button adds one per
            // call.
            if (buttonDown != 1) {
                this.heldTicks = 0;
                if (clientFlag) {
                    this.heldTicks++;
                }
            } else {
                this.heldTicks++;
            }
            if (guard >= -72) {
                this.addCenteredTextInput(false, false, -121, 59, -120, 17, 85, true, -5);
            }
            // controls of kind 15 also fire repeatedly while the button is held
            if (~click == -2 || ~this.heldTicks < -21) {
                // Kind 15 fires on a button-1 click or once heldTicks passes 20; subtracting 5
                // afterwards makes a held button refire every 5 calls: the count reaches 21,
                // fires, drops to 16, then fires again at 21.
                int control = 0;
                int testNext;
                if (clientFlag) {
                    testNext = 0;
                } else {
                    testNext = 1;
                }
                while (true) {
                    if (testNext != 0) {
                        if (~this.count >= ~control) {
                            // The subtraction happens only after this pass runs; a click with the
                            // button down takes the count from 1 to -4, so repeats begin 25 calls
                            // later.
                            this.heldTicks -= 5;
                            return;
                        }
                        testNext = 0;
                    } else {
                        if (this.active[control] && ~this.kinds[control] == -16 && this.mouseX >= this.xPos[control]
                                && ~this.mouseY <= ~this.yPos[control]
                                && this.mouseX <= this.xPos[control] - -this.widths[control]
                                && this.heights[control] + this.yPos[control] >= this.mouseY) {
                            this.selected[control] = true;
                        }
                        control++;
                        testNext = 1;
                    }
                }
            }
            return;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.F(" + buttonDown + ',' + x + ',' + click + ',' + y + ',' + guard + ')');
        }
    }

    /**
     * Adds a kind 10 button centred on (x, y). It draws nothing and only sets selected when
     * handleMouse sees a button-1 click inside it.
     */
    final int addButton(int height, int width, int y, int x, byte guard) {
        try {
            this.kinds[this.count] = 10;
            addButtonCalls++;
            this.active[this.count] = true;
            this.selected[this.count] = false;
            // Stored as the top-left corner, like the other centred add methods.
            this.xPos[this.count] = -(width / 2) + x;
            this.yPos[this.count] = -(height / 2) + y;
            int guardCheck = 7 / ((15 - guard) / 50);
            this.widths[this.count] = width;
            this.heights[this.count] = height;
            return this.count++;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.T(" + height + ',' + width + ',' + y + ',' + x + ',' + guard + ')');
        }
    }

    /**
     * Moves keyboard focus straight to a control; keyPress edits it only if it is active and holds
     * text.
     */
    final void setFocus(int guard, int control) {
        try {
            if (guard != 31957) {
                return;
            }
            this.focusIndex = control;
            setFocusCalls++;
            return;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.NA(" + guard + ',' + control + ')');
        }
    }

    /**
     * Reports a pending event once: returns true and clears selected, so a second call for the
     * same event returns false. A hidden control returns false and keeps its flag until it is
     * shown.
     */
    final boolean isClicked(byte guard, int control) {
        try {
            isClickedCalls++;
            if (guard > -1) {
                this.keyPress(-119, -72);
            }
            if (this.active[control] && this.selected[control]) {
                this.selected[control] = false;
                return true;
            }
            return false;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.FA(" + guard + ',' + control + ')');
        }
    }

    /**
     * Appends an entry with its flags, extra string and tag. When the list is full the oldest
     * entry is dropped, so the newest always lands last; scrollToEnd also asks the list to show
     * the end.
     */
    final void addListEntry(boolean scrollToEnd, String tag, int flags, int guard, int control, String entry,
            String extra) {
        boolean clientFlag = client.clientFlag;
        try {
            addListEntryCalls++;
            // The slot is taken and the count bumped before the capacity check, which undoes the
            // bump when the list is full.
            int slot = this.listEntryCount[control]++;
            // a full list drops its first entry
            if (this.capacity[control] <= slot) {
                // With capacity 3 holding A, B, C: slot 3 fails, the count returns to 3, slot
                // becomes 2, B and C move to slots 0 and 1, and the new entry goes into slot 2.
                this.listEntryCount[control]--;
                slot--;
                int index = 0;
                int testNext;
                if (clientFlag) {
                    testNext = 0;
                } else {
                    testNext = 1;
                }
                while (true) {
                    if (testNext != 0) {
                        if (~index <= ~slot) {
                            break;
                        }
                        testNext = 0;
                    } else {
                        // All four per-entry arrays shift together, so an entry's flags, extra
                        // string and tag stay with its text.
                        this.listEntries[control][index] = this.listEntries[control][index - -1];
                        this.listEntryFlags[control][index] = this.listEntryFlags[control][1 + index];
                        this.listEntryExtras[control][index] = this.listEntryExtras[control][index - -1];
                        this.listEntryTags[control][index] = this.listEntryTags[control][1 + index];
                        index++;
                        testNext = 1;
                    }
                }
            }
            this.listEntries[control][slot] = entry;
            this.listEntryFlags[control][slot] = flags;
            if (guard != -1) {
                this.panelDarkInnerColour = 63;
            }
            this.listEntryExtras[control][slot] = extra;
            this.listEntryTags[control][slot] = tag;
            if (!scrollToEnd) {
                return;
            }
            // The large value is clamped by drawTextList to the last page, showing the newest
            // entry.
            this.scrollPosition[control] = 999999;
            return;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.Q(" + scrollToEnd + ',' + (tag != null ? "{...}" : "null") + ','
                    + flags + ',' + guard + ',' + control + ',' + (entry != null ? "{...}" : "null") + ','
                    + (extra != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Overwrites one slot and grows listEntryCount to cover it; writing index 5 into a list of 2
     * makes the count 6, and slots 2 to 4 keep what they held.
     */
    final void setListEntry(int control, byte guard, String entry, String tag, int index, int flags, String extra) {
        try {
            setListEntryCalls++;
            this.listEntries[control][index] = entry;
            if (guard < 40) {
                this.drawScrollbar(-70, -71, true, 98, -1, 56, -4);
            }
            this.listEntryFlags[control][index] = flags;
            this.listEntryExtras[control][index] = extra;
            this.listEntryTags[control][index] = tag;
            // A write inside the live range leaves the count alone.
            if (this.listEntryCount[control] >= 1 + index) {
                return;
            }
            this.listEntryCount[control] = index + 1;
            return;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.GA(" + control + ',' + guard + ',' + (entry != null ? "{...}" : "null")
                    + ',' + (tag != null ? "{...}" : "null") + ',' + index + ',' + flags + ','
                    + (extra != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Draws a control's text with the baseline a third of the text height below y, in the colour
     * drawString picks from whiteText.
     */
    private final void drawText(String text, byte guard, int font, int control, int x, int y, int flags) {
        try {
            if (guard != 26) {
                this.drawVerticalOptions(11, 50, null, true, 125, -90);
            }
            drawTextCalls++;
            this.drawString(x, this.graphics.textHeight(guard ^ 0x40, font) / 3 + y, flags, -2855, control, text, font);
            return;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.E(" + (text != null ? "{...}" : "null") + ',' + guard + ',' + font + ','
                    + control + ',' + x + ',' + y + ',' + flags + ')');
        }
    }

    /**
     * Draws a kind 9 list box: a scrollbar when entries outnumber visible rows, then rows from the
     * scroll position. It tracks the hovered row, selects on button 1 and can highlight the
     * selected row, updating scrollPosition, hoveredEntry, selectedIndex and selected as it goes.
     */
    private final void drawListBox(int scroll, int y, int x, int entryCount, int[] flags, int width, int control,
            int font, int guard, String[] entries, int height) {
        boolean clientFlag = client.clientFlag;
        try {
            drawListBoxCalls++;
            // Whole rows that fit: height 100 with text height 12 gives 8.
            int visibleRows = height / this.graphics.textHeight(115, font);
            scrollbar: {
                // ~a >= ~b means a <= b; when all entries fit, scrolling resets to the top and no
                // scrollbar is drawn.
                if (~entryCount >= ~visibleRows) {
                    this.scrollPosition[control] = 0;
                    scroll = 0;
                    if (!clientFlag) {
                        break scrollbar;
                    }
                }
                int barX = -12 + (x - -width);
                // Handle length is the visible share of the track, which is 27 pixels shorter than
                // the box, with 6 as the least: 10 visible rows of 40 entries in height 100 give
                // 10*73/40 = 18.
                int handleLength = visibleRows * (height - 27) / entryCount;
                if (~handleLength > -7) {
                    handleLength = 6;
                }
                int handleTop = scroll * (-27 + height - handleLength) / (-visibleRows + entryCount);
                // Holding button 1 over the 12-pixel bar column steps one entry per draw: the top
                // 12 pixels scroll up, the bottom 12 scroll down, staying within 0 to entryCount -
                // visibleRows.
                if (this.mouseButtonDown == 1 && barX <= this.mouseX && ~this.mouseX >= ~(12 + barX)) {
                    if (~this.mouseY < ~y && this.mouseY < y - -12 && scroll > 0) {
                        scroll--;
                    }
                    if (~(-12 + height + y) > ~this.mouseY && this.mouseY < y + height
                            && scroll < entryCount - visibleRows) {
                        scroll++;
                    }
                    this.scrollPosition[control] = scroll;
                }
                drag: {
                    // Dragging stops when the button is not held, or when the mouse leaves the bar
                    // column and is either outside barX - 12 to barX + 24 or not yet dragging; a
                    // drag may therefore stray 12 pixels sideways.
                    if (~this.mouseButtonDown != -2 || (this.mouseX < barX || this.mouseX > barX + 12)
                            && (~(barX - 12) < ~this.mouseX || ~this.mouseX < ~(24 + barX)
                                    || !this.scrollbarDragging[control])) {
                        this.scrollbarDragging[control] = false;
                        if (!clientFlag) {
                            break drag;
                        }
                    }
                    // Dragging only applies between the two 12-pixel arrow zones.
                    if (~(12 + y) > ~this.mouseY && this.mouseY < -12 + y - -height) {
                        this.scrollbarDragging[control] = true;
                        // Maps the handle centre to an entry: 40 entries, height 100, handle 18
                        // and the mouse 50 pixels below y give 40*(50-12-9)/76 = 15, which is then
                        // clamped to 0 to entryCount - visibleRows.
                        scroll = entryCount * (-(handleLength / 2) + (this.mouseY - y - 12)) / (height - 24);
                        if (scroll < 0) {
                            scroll = 0;
                        }
                        if (~scroll < ~(-visibleRows + entryCount)) {
                            scroll = entryCount - visibleRows;
                        }
                        this.scrollPosition[control] = scroll;
                    }
                }
                // The handle offset is recomputed from the scroll as changed above:
                // scroll*(height-27-handleLength)/(entryCount-visibleRows), so scroll 15 in the
                // example gives 15*55/30 = 27.
                this.drawScrollbar(y, width, true, height,
                        scroll * (-handleLength + height - 27) / (entryCount - visibleRows), x, handleLength);
            }
            // Cleared on every draw, so getHoveredEntry gives -1 unless the mouse is over a row
            // drawn this time.
            this.hoveredEntry[control] = -1;
            // Leftover pixels below the last whole row are split above and below, and the first
            // baseline sits five sixths of a row lower: height 100 and text height 12 leave 4
            // spare, so the first baseline is y + 2 + 10.
            int spare = -(visibleRows * this.graphics.textHeight(89, font)) + height;
            int lineY = this.graphics.textHeight(guard + 120, font) * 5 / 6 + (y - -(spare / 2));
            int index = scroll;
            int testNext;
            if (clientFlag) {
                testNext = 0;
            } else {
                testNext = 1;
            }
            while (true) {
                if (testNext != 0) {
                    if (index < entryCount) {
                        testNext = 0;
                        continue;
                    }
                } else {
                    int colour;
                    if (!this.whiteText[control]) {
                        colour = 0;
                        if (clientFlag) {
                            colour = 16777215;
                        }
                    } else {
                        colour = 16777215;
                    }
                    // The hit area is the entry's text width from x + 2 and one row ending at the
                    // baseline, tested 2 pixels above the mouse.
                    if (this.mouseX >= 2 + x
                            && this.mouseX <= this.graphics.textWidth(entries[index], (byte) -63, font) + 2 + x
                            && ~(-2 + this.mouseY) >= ~lineY
                            && ~(-2 + this.mouseY) < ~(-this.graphics.textHeight(guard ^ 0xffffff85, font) + lineY)) {
                        if (!this.whiteText[control]) {
                            colour = 16777215;
                            if (clientFlag) {
                                colour = 8421504;
                            }
                        } else {
                            colour = 8421504;
                        }
                        // Hovering is always recorded; selecting needs mouseClick 1, which stays
                        // set until drawPanel ends.
                        this.hoveredEntry[control] = index;
                        if (~this.mouseClick == -2) {
                            this.selectedIndex[control] = index;
                            this.selected[control] = true;
                        }
                    }
                    // The highlight is applied last, so it wins over the hover colour.
                    if (this.selectedIndex[control] == index && this.highlightSelection) {
                        colour = 16711680;
                    }
                    this.graphics.drawString(flags[index], 16777215, x - -2, entries[index], font, colour, lineY);
                    lineY += this.graphics.textHeight(96, font);
                    // Drawing stops once the next baseline reaches the bottom of the box, which
                    // with the layout above allows at most visibleRows rows.
                    if (lineY < height + y || clientFlag) {
                        index++;
                        testNext = 1;
                        continue;
                    }
                }
                break;
            }
            if (guard != -12) {
                this.fontOrSprite = null;
                return;
            }
            return;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.A(" + scroll + ',' + y + ',' + x + ',' + entryCount + ','
                    + (flags != null ? "{...}" : "null") + ',' + width + ',' + control + ',' + font + ',' + guard
                    + ',' + (entries != null ? "{...}" : "null") + ',' + height + ')');
        }
    }

    /**
     * Returns the row the mouse was over at the list box's last draw, or -1; it reflects the
     * previous drawPanel, not the current mouse position.
     */
    final int getHoveredEntry(boolean guard, int control) {
        try {
            getHoveredEntryCalls++;
            if (!guard) {
                this.addButton(49, -3, -53, -112, (byte) -57);
            }
            return this.hoveredEntry[control];
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.OA(" + guard + ',' + control + ')');
        }
    }

    /**
     * Encodes the text with StringCodec.encode, compresses it with the chat codec straight into
     * the buffer's array at writeIndex, advances writeIndex by the size the codec returns, and
     * returns the number of bytes this call added.
     */
    static final int putEncodedString(String text, boolean guard, ByteBuffer buffer) {
        try {
            if (guard) {
                scratchTable = null;
            }
            putEncodedStringCalls++;
            // The start index is kept so the result counts only this call's bytes.
            int start = buffer.writeIndex;
            byte[] bytes = StringCodec.encode(text, (byte) -25);
            // Room is requested for the uncompressed length before the codec writes into the
            // buffer's array.
            buffer.reserve((byte) 68, bytes.length);
            buffer.writeIndex += Crc64Tables.chatCodec.compress((byte) 99, 0, bytes.length, bytes, buffer.writeIndex, buffer.data);
            return -start + buffer.writeIndex;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.CA(" + (text != null ? "{...}" : "null") + ',' + guard + ','
                    + (buffer != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Hiding keeps all of the control's state; show makes it visible and clickable again.
     */
    final void hide(int guard, int control) {
        try {
            if (guard != -12) {
                this.drawRoundedBox(-12, 98, 30, true, -128);
            }
            this.active[control] = false;
            hideCalls++;
            return;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.HA(" + guard + ',' + control + ')');
        }
    }

    /**
     * Draws a kind 5 or 6 text input, masking it if asked; a button-1 click inside its box gives
     * it focus, and the focused input shows a trailing asterisk.
     */
    private final void drawTextInput(int control, int width, int font, int y, byte guard, int x, int height,
            String text) {
        boolean clientFlag = client.clientFlag;
        try {
            // Masked inputs draw one X per character; only the local copy changes, so controlText
            // keeps the real text.
            if (this.maskInput[control]) {
                int length = text.length();
                text = "";
                int index = 0;
                int testNext;
                if (clientFlag) {
                    testNext = 0;
                } else {
                    testNext = 1;
                }
                while (true) {
                    if (testNext != 0) {
                        if (index >= length) {
                            break;
                        }
                        testNext = 0;
                    } else {
                        text = text + "X";
                        index++;
                        testNext = 1;
                    }
                }
            }
            drawTextInputCalls++;
            focus: {
                // A kind 5 input is left-aligned: its hit box runs from x to x + width and
                // height/2 above and below y.
                if (~this.kinds[control] == -6) {
                    if (this.mouseClick != 1 || this.mouseX < x || ~(y + -(height / 2)) < ~this.mouseY
                            || x + width < this.mouseX || ~this.mouseY < ~(y - -(height / 2))) {
                        break focus;
                    }
                    this.focusIndex = control;
                    if (!clientFlag) {
                        break focus;
                    }
                }
                // A kind 6 input is centred: its hit box spans width/2 either side of x, and the
                // text moves left by half its width.
                if (this.kinds[control] == 6) {
                    if (this.mouseClick == 1 && ~this.mouseX <= ~(x - width / 2) && -(height / 2) + y <= this.mouseY
                            && ~(x + width / 2) <= ~this.mouseX && this.mouseY <= y + height / 2) {
                        this.focusIndex = control;
                    }
                    x -= this.graphics.textWidth(text, (byte) -56, font) / 2;
                }
            }
            // The asterisk is added after centring, so it does not shift the text.
            if (control == this.focusIndex) {
                text = text + "*";
            }
            // Same baseline rule as drawText: a third of the text height below y.
            int textY = this.graphics.textHeight(98, font) / 3 + y;
            if (guard >= -116) {
                return;
            }
            this.drawString(x, textY, 0, -2855, control, text, font);
            return;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.BA(" + control + ',' + width + ',' + font + ',' + y + ',' + guard + ','
                    + x + ',' + height + ',' + (text != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Returns a new three-element array of the category entries held in PrimaryCategory,
     * ByteTables and TertiaryCategory, in that order.
     */
    static final TextEntry[] categories(int guard) {
        try {
            if (guard != 24949) {
                scratchTable = null;
            }
            categoriesCalls++;
            return new TextEntry[]{PrimaryCategory.category, ByteTables.label, TertiaryCategory.category};
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.M(" + guard + ')');
        }
    }

    /**
     * Adds a control of the given kind centred on (x, y) with only box fields set and no text,
     * font or list storage, for kinds drawn from the box alone such as 2, 3, 10, 11, 14 and 15.
     */
    final int addArea(int y, int x, int kind, int height, int width) {
        try {
            this.kinds[this.count] = kind;
            addAreaCalls++;
            this.active[this.count] = true;
            this.selected[this.count] = false;
            this.xPos[this.count] = x + -(width / 2);
            this.yPos[this.count] = -(height / 2) + y;
            this.widths[this.count] = width;
            this.heights[this.count] = height;
            return this.count++;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.JA(" + y + ',' + x + ',' + kind + ',' + height + ',' + width + ')');
        }
    }

    /**
     * Draws a kind 12 sprite with its top-left corner at (x, y).
     */
    private final void drawSpriteAt(int y, byte guard, int x, int sprite) {
        try {
            this.graphics.drawSprite(y, x, sprite, -30268);
            if (guard >= -76) {
                this.highlightSelection = false;
            }
            drawSpriteAtCalls++;
            return;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.I(" + y + ',' + guard + ',' + x + ',' + sprite + ')');
        }
    }

    private final void drawScrollbar(int y, int width, boolean gradientFlag, int height, int handleTop, int x,
            int handleLength) {
        try {
            drawScrollbarCalls++;
            int barX = x + width - 12;
            this.graphics.drawBoxEdge(0, y, (byte) 53, height, barX, 12);
            // The end sprites sit one pixel inside the bar, at y + 1 and y + height - 12.
            this.graphics.drawSprite(y - -1, barX - -1, SpriteIndex.panelStart, -30268);
            this.graphics.drawSprite(-12 + (y - -height), 1 + barX, 1 - -SpriteIndex.panelStart, -30268);
            this.graphics.drawLineHoriz(barX, 0, 13 + y, true, 12);
            this.graphics.drawLineHoriz(barX, 0, -13 + height + y, true, 12);
            this.graphics.drawGradient(y + 14, this.scrollbarTopColour, this.scrollbarBottomColour, height - 27,
                    barX + 1, gradientFlag, 11);
            // The handle fill runs from barX + 3; the side lines at barX + 2 and barX + 10 frame
            // it.
            this.graphics.drawBox(handleLength, -1, 3 + barX, handleTop - (-y - 14), this.scrollHandleColour, 7);
            this.graphics.drawLineVert(handleLength, -21969, this.scrollHandleLeftColour, handleTop - -y - -14,
                    2 + barX);
            this.graphics.drawLineVert(handleLength, -21969, this.scrollHandleRightColour, 14 + (y + handleTop),
                    8 + (barX - -2));
            return;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.B(" + y + ',' + width + ',' + gradientFlag + ',' + height + ','
                    + handleTop + ',' + x + ',' + handleLength + ')');
        }
    }

    /**
     * Returns the extra string stored with a list entry, read straight from the array without
     * checking listEntryCount.
     */
    final String getListEntryExtra(int index, boolean guard, int control) {
        try {
            if (guard) {
                this.getListEntryExtra(23, false, 60);
            }
            getListEntryExtraCalls++;
            return this.listEntryExtras[control][index];
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.C(" + index + ',' + guard + ',' + control + ')');
        }
    }

    /**
     * Draws a kind 2 panel: clips to the box, fills a gradient, optionally covers it with
     * 128-pixel tiles when RenderOptions.drawPanelTexture is set, then draws a three-line bevel
     * with light top and left edges and dark bottom and right edges.
     */
    private final void drawPanelBox(int height, int x, boolean guard, int width, int y) {
        boolean clientFlag = client.clientFlag;
        try {
            WidgetPanel.drawPanelBoxCalls++;
            // Clipping keeps tiles that overhang the box from drawing outside it; resetBounds at
            // the end lifts the clip.
            this.graphics.setBounds(126, y, y + height, x - -width, x);
            this.graphics.drawGradient(y, this.panelLightColour, this.panelDarkColour, height, x, true, width);
            if (RenderOptions.drawPanelTexture) {
                int tileX = x - (y & 0x3f);
                int testColumn;
                if (clientFlag) {
                    testColumn = 0;
                } else {
                    testColumn = 1;
                }
                // Columns step right by 128 and, for each column, rows step down by 128 until they
                // pass the bottom edge.
                columns: while (true) {
                    if (testColumn == 0) {
                        // Rows start at y rounded down to a multiple of 32, so the first tile may
                        // begin above the box: y 70 gives 64.
                        int tileY = -(0x1f & y) + y;
                        int testRow;
                        if (clientFlag) {
                            testRow = 0;
                        } else {
                            testRow = 1;
                        }
                        while (true) {
                            if (testRow != 0) {
                                // ~a >= ~b means tileY >= y + height: the column is done, so move
                                // one tile right.
                                if (~(y + height) >= ~tileY) {
                                    tileX += 128;
                                    testColumn = 1;
                                    continue columns;
                                }
                                testRow = 0;
                                continue;
                            }
                            this.graphics.drawTile(SpriteIndex.panelStart + 6, true, 128, tileY, tileX);
                            tileY += 128;
                            testRow = 1;
                        }
                    }
                    // Columns continue while tileX is left of the right edge.
                    if (x + width <= tileX) {
                        break;
                    }
                    testColumn = 0;
                }
            }
            // Each bevel side has three lines that step one pixel inward and shrink by two; the
            // innermost uses the inner colour.
            this.graphics.drawLineHoriz(x, this.panelLightColour, y, true, width);
            this.graphics.drawLineHoriz(x + 1, this.panelLightColour, y + 1, !guard, -2 + width);
            this.graphics.drawLineHoriz(x - -2, this.panelLightInnerColour, 2 + y, true, width - 4);
            this.graphics.drawLineVert(height, -21969, this.panelLightColour, y, x);
            this.graphics.drawLineVert(height - 2, -21969, this.panelLightColour, 1 + y, x + 1);
            this.graphics.drawLineVert(height - 4, -21969, this.panelLightInnerColour, y + 2, 2 + x);
            this.graphics.drawLineHoriz(x, this.panelDarkColour, y - -height - 1, true, width);
            this.graphics.drawLineHoriz(1 + x, this.panelDarkColour, y + (height - 2), !guard, -2 + width);
            this.graphics.drawLineHoriz(x + 2, this.panelDarkInnerColour, -3 + (y - -height), true, -4 + width);
            if (guard) {
                this.addCenteredTextInput(false, false, 91, -35, -56, 47, 72, false, 94);
            }
            // The right-hand lines sit at x + width - 1, - 2 and - 3, mirroring the left side.
            this.graphics.drawLineVert(height, -21969, this.panelDarkColour, y, -1 + width + x);
            this.graphics.drawLineVert(height - 2, -21969, this.panelDarkColour, y + 1, -2 + (x + width));
            this.graphics.drawLineVert(-4 + height, -21969, this.panelDarkInnerColour, y + 2, x + (width - 3));
            this.graphics.resetBounds(7810);
            return;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.V(" + height + ',' + x + ',' + guard + ',' + width + ',' + y + ')');
        }
    }

    /**
     * Adds a kind 1 label. drawPanel centres it on x using the current text width on every draw,
     * so text changed by updateText stays centred.
     */
    final int addCenteredText(int x, String text, int font, int y, boolean white, int guard) {
        try {
            this.kinds[this.count] = 1;
            addCenteredTextCalls++;
            this.active[this.count] = true;
            this.selected[this.count] = false;
            this.fontOrSprite[this.count] = font;
            this.whiteText[this.count] = white;
            this.xPos[this.count] = x;
            this.yPos[this.count] = y;
            this.controlText[this.count] = text;
            if (guard < 111) {
                this.fontOrSprite = null;
            }
            return this.count++;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.H(" + x + ',' + (text != null ? "{...}" : "null") + ',' + font + ','
                    + y + ',' + white + ',' + guard + ')');
        }
    }

    /**
     * Empties a list by zeroing its count only: old strings stay in the arrays but the draw loops
     * stop at the count, and scrollPosition, selectedIndex and hoveredEntry are left as they were.
     */
    final void clearList(int guard, int control) {
        try {
            clearListCalls++;
            this.listEntryCount[control] = 0;
            if (guard == 3) {
                return;
            }
            this.addArea(32, 56, -47, -69, 115);
            return;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.K(" + guard + ',' + control + ')');
        }
    }

    // Draws every visible control according to its kind.
    final void drawPanel(int guard) {
        boolean clientFlag = client.clientFlag;
        try {
            if (guard != 1) {
                this.scrollbarBottomColour = -89;
            }
            // Controls are drawn in index order, so later ones paint over earlier ones.
            int control = 0;
            int testNext;
            if (clientFlag) {
                testNext = 0;
            } else {
                testNext = 1;
            }
            while (true) {
                if (testNext != 0) {
                    // mouseClick is cleared after every control is drawn, so a click is seen only
                    // by this draw's hit tests; handleMouse has to run before drawPanel for its
                    // click to register.
                    if (~this.count >= ~control) {
                        drawPanelCalls++;
                        this.mouseClick = 0;
                        return;
                    }
                    testNext = 0;
                } else {
                    draw: {
                        // Hidden controls are skipped entirely.
                        if ((this.active[control] ? 0 : 1) != 1) {
                            // The outer tests send kind 0 to left-aligned text, kind 1 to centred
                            // text and kind 3 to a line, and the inner tests route the rest; each
                            // break draw ends this control when client.clientFlag is clear.
                            if (~this.kinds[control] != -1) {
                                if (this.kinds[control] != 1) {
                                    if (~this.kinds[control] == -3) {
                                        this.drawPanelBox(this.heights[control], this.xPos[control], false,
                                                this.widths[control], this.yPos[control]);
                                        if (!clientFlag) {
                                            break draw;
                                        }
                                    }
                                    if (~this.kinds[control] != -4) {
                                        if (~this.kinds[control] == -5) {
                                            // Text lists pass their stored scroll, which
                                            // drawTextList clamps and writes back.
                                            this.drawTextList(control, this.xPos[control], this.heights[control], true,
                                                    this.yPos[control], this.listEntries[control],
                                                    this.scrollPosition[control], this.listEntryFlags[control],
                                                    this.widths[control], this.listEntryCount[control],
                                                    this.fontOrSprite[control]);
                                            if (!clientFlag) {
                                                break draw;
                                            }
                                        }
                                        if (~this.kinds[control] == -6 || this.kinds[control] == 6) {
                                            this.drawTextInput(control, this.widths[control], this.fontOrSprite[control],
                                                    this.yPos[control], (byte) -126, this.xPos[control],
                                                    this.heights[control], this.controlText[control]);
                                            if (!clientFlag) {
                                                break draw;
                                            }
                                        }
                                        if (~this.kinds[control] == -8) {
                                            // Option rows draw every slot of listEntries, not
                                            // listEntryCount entries, so each slot is meant to
                                            // hold an option.
                                            this.drawHorizontalOptions(this.fontOrSprite[control], guard + 178,
                                                    this.yPos[control], this.listEntries[control], this.xPos[control],
                                                    control);
                                            if (!clientFlag) {
                                                break draw;
                                            }
                                        }
                                        if (this.kinds[control] == 8) {
                                            this.drawVerticalOptions(control, this.fontOrSprite[control],
                                                    this.listEntries[control], false, this.yPos[control],
                                                    this.xPos[control]);
                                            if (!clientFlag) {
                                                break draw;
                                            }
                                        }
                                        if (~this.kinds[control] != -10) {
                                            if (this.kinds[control] != 11) {
                                                if (~this.kinds[control] == -13) {
                                                    this.drawSpriteAt(this.yPos[control], (byte) -93,
                                                            this.xPos[control], this.fontOrSprite[control]);
                                                    if (!clientFlag) {
                                                        break draw;
                                                    }
                                                }
                                                // Kinds 10, 13, 15 and any other kind not tested
                                                // above end here with nothing drawn.
                                                if (~this.kinds[control] != -15) {
                                                    break draw;
                                                }
                                                this.drawCheckbox(this.xPos[control], control, this.widths[control],
                                                        this.yPos[control], true, this.heights[control]);
                                                if (!clientFlag) {
                                                    break draw;
                                                }
                                            }
                                            // Kind 11 controls, such as those from
                                            // addButtonBackground, are drawn as rounded boxes.
                                            this.drawRoundedBox(this.yPos[control], this.heights[control],
                                                    this.widths[control], false, this.xPos[control]);
                                            if (!clientFlag) {
                                                break draw;
                                            }
                                        }
                                        this.drawListBox(this.scrollPosition[control], this.yPos[control],
                                                this.xPos[control], this.listEntryCount[control],
                                                this.listEntryFlags[control], this.widths[control], control,
                                                this.fontOrSprite[control], -12, this.listEntries[control],
                                                this.heights[control]);
                                        if (!clientFlag) {
                                            break draw;
                                        }
                                    }
                                    this.drawLine(this.xPos[control], this.widths[control], this.yPos[control],
                                            guard ^ 3);
                                    if (!clientFlag) {
                                        break draw;
                                    }
                                }
                                // Centred text starts half its width left of xPos.
                                this.drawText(this.controlText[control], (byte) 26, this.fontOrSprite[control], control,
                                        this.xPos[control] - this.graphics.textWidth(this.controlText[control],
                                                (byte) -83, this.fontOrSprite[control]) / 2,
                                        this.yPos[control], 0);
                                if (!clientFlag) {
                                    break draw;
                                }
                            }
                            this.drawText(this.controlText[control], (byte) 26, this.fontOrSprite[control], control,
                                    this.xPos[control], this.yPos[control], 0);
                        }
                    }
                    control++;
                    testNext = 1;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.DA(" + guard + ')');
        }
    }

    /**
     * Returns the raw selectedIndex, whose meaning depends on the control's kind.
     */
    final int getSelectedIndex(int control, byte guard) {
        try {
            int guardCheck = 44 / ((54 - guard) / 43);
            getSelectedIndexCalls++;
            return this.selectedIndex[control];
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.RA(" + control + ',' + guard + ')');
        }
    }

    /**
     * Draws a one-pixel horizontal line of the given width at (x, y) for a kind 3 control.
     */
    private final void drawLine(int x, int width, int y, int guard) {
        try {
            drawLineCalls++;
            if (guard != 2) {
                this.drawTextInput(35, 14, -66, 9, (byte) 71, 17, 81, null);
            }
            this.graphics.drawLineHoriz(x, 0, y, true, width);
            return;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.L(" + x + ',' + width + ',' + y + ',' + guard + ')');
        }
    }

    /**
     * Opens the named resource through ResourceLoader and reads up to length bytes into the start
     * of data. An early end of stream is ignored, leaving the bytes read so far and the rest of
     * data as it was; the stream is closed on every path, and other read or open failures reach
     * the caller as IOException.
     */
    static final void readResource(int length, String name, byte[] data, byte guard) throws IOException {
        try {
            readResourceCalls++;
            InputStream input = ResourceLoader.openStream(name, 200);
            DataInputStream dataInput = new DataInputStream(input);
            try {
                dataInput.readFully(data, 0, length);
            } catch (EOFException ignored) {
                // a shorter resource is kept as far as it was read
            } finally {
                dataInput.close();
            }
            if (guard >= -43) {
                categories(114);
            }
            return;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.TA(" + length + ',' + (name != null ? "{...}" : "null") + ','
                    + (data != null ? "{...}" : "null") + ',' + guard + ')');
        }
    }

    /**
     * Draws a kind 4 text list: clamps and stores the scroll, adds a scrollbar like drawListBox
     * when entries outnumber visible rows, then draws rows from the scroll position. Unlike
     * drawListBox, any mouse button selects a row, no hovered row or highlight is kept, and rows
     * sit closer by StringCodec.lineSpacing.
     */
    private final void drawTextList(int control, int x, int height, boolean guard, int y, String[] entries,
            int scroll, int[] flags, int width, int entryCount, int font) {
        boolean clientFlag = client.clientFlag;
        try {
            drawTextListCalls++;
            int visibleRows = height / this.graphics.textHeight(99, font);
            // The upper clamp runs first, so a list shorter than the box ends at 0: 3 entries and
            // 8 rows turn 999999 into -5 and then 0.
            if (scroll > entryCount + -visibleRows) {
                scroll = entryCount - visibleRows;
            }
            if (~scroll > -1) {
                scroll = 0;
            }
            // Writing the clamped value back is what turns addListEntry's scroll-to-end value into
            // the last page.
            this.scrollPosition[control] = scroll;
            // Same scrollbar handling as drawListBox: the arrow zones step one entry per draw
            // while button 1 is held, and dragging maps the handle centre to an entry.
            if (visibleRows < entryCount) {
                int barX = x + width - 12;
                int handleLength = visibleRows * (-27 + height) / entryCount;
                if (~handleLength > -7) {
                    handleLength = 6;
                }
                int handleTop = scroll * (-handleLength + (-27 + height)) / (-visibleRows + entryCount);
                if (this.mouseButtonDown == 1 && barX <= this.mouseX && 12 + barX >= this.mouseX) {
                    if (~this.mouseY < ~y && ~this.mouseY > ~(y + 12) && ~scroll < -1) {
                        scroll--;
                    }
                    if (this.mouseY > y - (-height - -12) && height + y > this.mouseY
                            && ~scroll > ~(entryCount - visibleRows)) {
                        scroll++;
                    }
                    this.scrollPosition[control] = scroll;
                }
                drag: {
                    if (~this.mouseButtonDown != -2 || (this.mouseX < barX || this.mouseX > barX - -12)
                            && (barX - 12 > this.mouseX || ~this.mouseX < ~(24 + barX)
                                    || !this.scrollbarDragging[control])) {
                        this.scrollbarDragging[control] = false;
                        if (!clientFlag) {
                            break drag;
                        }
                    }
                    if (~(y - -12) > ~this.mouseY && -12 + (y + height) > this.mouseY) {
                        this.scrollbarDragging[control] = true;
                        // 20 entries, height 80 and 5 visible rows give a handle of 5*53/20 = 13;
                        // with the mouse 40 pixels below y, 20*(40-12-6)/56 = 7.
                        scroll = entryCount * (-12 + this.mouseY - (y - -(handleLength / 2))) / (-24 + height);
                        if (-visibleRows + entryCount < scroll) {
                            scroll = entryCount - visibleRows;
                        }
                        if (scroll < 0) {
                            scroll = 0;
                        }
                        this.scrollPosition[control] = scroll;
                    }
                }
                this.drawScrollbar(y, width, true, height,
                        (-27 + (height + -handleLength)) * scroll / (-visibleRows + entryCount), x, handleLength);
            }
            // Rows are centred in the box the same way as in drawListBox.
            int spare = height + -(visibleRows * this.graphics.textHeight(108, font));
            int lineY = 5 * this.graphics.textHeight(113, font) / 6 + (y - -(spare / 2));
            if (!guard) {
                this.drawText(null, (byte) 99, 125, -79, -26, 52, -30);
            }
            int index = scroll;
            int testNext;
            if (clientFlag) {
                testNext = 0;
            } else {
                testNext = 1;
            }
            while (true) {
                if (testNext != 0) {
                    if (~index <= ~entryCount) {
                        return;
                    }
                    testNext = 0;
                } else {
                    // Any non-zero mouseClick selects the row under the mouse, tested against the
                    // text width from x + 2 and one text height ending at the baseline, 2 pixels
                    // above the mouse.
                    if (~this.mouseClick != -1 && ~(2 + x) >= ~this.mouseX
                            && ~this.mouseX >= ~(this.graphics.textWidth(entries[index], (byte) -28, font) + x + 2)
                            && lineY >= this.mouseY - 2
                            && ~(-2 + this.mouseY) < ~(-this.graphics.textHeight(104, font) + lineY)) {
                        this.selected[control] = true;
                        // the mouse button goes into the upper bits, the entry index into the lower ones
                        this.selectedIndex[control] = ErrorReporter.bitOr(this.mouseClick << 16, index);
                    }
                    this.drawString(2 + x, lineY, flags[index], -2855, control, entries[index], font);
                    // Rows advance by the text height less StringCodec.lineSpacing and stop once
                    // the baseline reaches y + height, so that bottom edge, not visibleRows, sets
                    // how many rows are drawn.
                    lineY += this.graphics.textHeight(108, font) - StringCodec.lineSpacing;
                    if (~(y + height) >= ~lineY) {
                        return;
                    }
                    index++;
                    testNext = 1;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.J(" + control + ',' + x + ',' + height + ',' + guard + ',' + y + ','
                    + (entries != null ? "{...}" : "null") + ',' + scroll + ',' + (flags != null ? "{...}" : "null")
                    + ',' + width + ',' + entryCount + ',' + font + ')');
        }
    }

    /**
     * Adds a kind 12 sprite centred on (x, y), sized from the renderer's sprite tables: a sprite
     * 32 wide and 20 high at (100, 50) is stored at top-left (84, 40).
     */
    final int addSprite(int sprite, int x, int y, byte guard) {
        try {
            addSpriteCalls++;
            int width = this.graphics.spriteWidths[sprite];
            if (guard >= -6) {
                scratchValues = null;
            }
            int height = this.graphics.spriteHeights[sprite];
            this.kinds[this.count] = 12;
            this.active[this.count] = true;
            this.selected[this.count] = false;
            this.xPos[this.count] = x + -(width / 2);
            this.yPos[this.count] = y - height / 2;
            this.widths[this.count] = width;
            this.heights[this.count] = height;
            this.fontOrSprite[this.count] = sprite;
            return this.count++;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.U(" + sprite + ',' + x + ',' + y + ',' + guard + ')');
        }
    }

    /**
     * Draws a control's text in the colour its whiteText flag chooses, passing flags through to
     * the renderer; callers in this class pass -2855 as guard.
     */
    private final void drawString(int x, int y, int flags, int guard, int control, String text, int font) {
        try {
            if (guard != -2855) {
                return;
            }
            drawStringCalls++;
            int colour;
            if (this.whiteText[control]) {
                colour = 16777215;
                if (client.clientFlag) {
                    colour = 0;
                }
            } else {
                colour = 0;
            }
            this.graphics.drawString(flags, 16777215, x, text, font, colour, y);
            return;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.QA(" + x + ',' + y + ',' + flags + ',' + guard + ',' + control + ','
                    + (text != null ? "{...}" : "null") + ',' + font + ')');
        }
    }

    /**
     * Returns the tag stored with a list entry, read straight from the array without checking
     * listEntryCount.
     */
    final String getListEntryTag(int control, byte guard, int index) {
        try {
            getListEntryTagCalls++;
            int guardCheck = -47 / ((guard - -59) / 45);
            return this.listEntryTags[control][index];
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.LA(" + control + ',' + guard + ',' + index + ')');
        }
    }

    /**
     * Draws the options on one line centred on x, separated by two spaces, with hover and selected
     * colours and selection by button 1.
     */
    private final void drawHorizontalOptions(int font, int guard, int y, String[] options, int x, int control) {
        boolean clientFlag = client.clientFlag;
        try {
            drawHorizontalOptionsCalls++;
            // The first pass adds the option widths plus a two-space gap between neighbours:
            // widths 30 and 40 with an 8-pixel gap give 78, so drawing starts at x - 39.
            int totalWidth = 0;
            int optionCount = options.length;
            if (guard != 179) {
                this.widths = null;
            }
            int index = 0;
            int testNext;
            if (clientFlag) {
                testNext = 0;
            } else {
                testNext = 1;
            }
            while (true) {
                if (testNext != 0) {
                    if (index >= optionCount) {
                        int optionX = x + -(totalWidth / 2);
                        // All options share one baseline a third of the text height below y.
                        int textY = this.graphics.textHeight(119, font) / 3 + y;
                        int option = 0;
                        int testOption;
                        if (clientFlag) {
                            testOption = 0;
                        } else {
                            testOption = 1;
                        }
                        while (true) {
                            if (testOption != 0) {
                                if (optionCount <= option) {
                                    return;
                                }
                                testOption = 0;
                            } else {
                                int colour;
                                if (this.whiteText[control]) {
                                    colour = 16777215;
                                    if (clientFlag) {
                                        colour = 0;
                                    }
                                } else {
                                    colour = 0;
                                }
                                // The hit box spans the option's width from optionX and one text
                                // height ending at the baseline, with no 2-pixel mouse offset as
                                // in the vertical column.
                                if (this.mouseX >= optionX
                                        && this.mouseX <= this.graphics.textWidth(options[option], (byte) -79, font)
                                                + optionX
                                        && this.mouseY <= textY
                                        && ~this.mouseY < ~(-this.graphics.textHeight(123, font) + textY)) {
                                    if (!this.whiteText[control]) {
                                        colour = 16777215;
                                        if (clientFlag) {
                                            colour = 8421504;
                                        }
                                    } else {
                                        colour = 8421504;
                                    }
                                    if (~this.mouseClick == -2) {
                                        this.selectedIndex[control] = option;
                                        this.selected[control] = true;
                                    }
                                }
                                // The selected colour is applied after the hover colour and wins
                                // over it.
                                if (~this.selectedIndex[control] == ~option) {
                                    if (this.whiteText[control]) {
                                        colour = 16711680;
                                        if (clientFlag) {
                                            colour = 12582912;
                                        }
                                    } else {
                                        colour = 12582912;
                                    }
                                }
                                this.graphics.drawString(0, guard ^ 0xffff4c, optionX, options[option], font, colour,
                                        textY);
                                // Moves past the option and its trailing gap, matching the spacing
                                // used for totalWidth.
                                optionX += this.graphics.textWidth(options[option] + "  ", (byte) -65,
                                        font);
                                option++;
                                testOption = 1;
                            }
                        }
                    }
                    testNext = 0;
                } else {
                    totalWidth += this.graphics.textWidth(options[index], (byte) -115, font);
                    if (~(-1 + optionCount) < ~index) {
                        totalWidth += this.graphics.textWidth("  ", (byte) -91, font);
                    }
                    index++;
                    testNext = 1;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.EA(" + font + ',' + guard + ',' + y + ','
                    + (options != null ? "{...}" : "null") + ',' + x + ',' + control + ')');
        }
    }

    /**
     * Draws a kind 14 checkbox: a filled box, light top and left edges, dark bottom and right
     * edges, and when selectedIndex is 1 a cross made of two one-pixel diagonals.
     */
    private final void drawCheckbox(int x, int control, int width, int y, boolean lineFlag, int height) {
        boolean clientFlag = client.clientFlag;
        try {
            drawCheckboxCalls++;
            this.graphics.drawBox(height, -1, x, y, 16777215, width);
            this.graphics.drawLineHoriz(x, this.panelLightColour, y, lineFlag, width);
            this.graphics.drawLineVert(height, -21969, this.panelLightColour, y, x);
            this.graphics.drawLineHoriz(x, this.panelDarkColour, y - (-height - -1), lineFlag, width);
            this.graphics.drawLineVert(height, -21969, this.panelDarkColour, y, -1 + width + x);
            // handleMouse keeps selectedIndex at 0 or 1 for checkboxes, so only 1 draws the cross.
            if (this.selectedIndex[control] == 1) {
                int step = 0;
                int testNext;
                if (clientFlag) {
                    testNext = 0;
                } else {
                    testNext = 1;
                }
                while (true) {
                    if (testNext != 0) {
                        if (step >= height) {
                            return;
                        }
                        testNext = 0;
                    } else {
                        // Each step plots one pixel on each diagonal for step 0 to height - 1: a
                        // 10 by 10 box gets pixels from (x, y) and (x+9, y) down to (x+9, y+9) and
                        // (x, y+9).
                        this.graphics.drawLineHoriz(step + x, 0, y + step, true, 1);
                        this.graphics.drawLineHoriz(-step - 1 + width + x, 0, step + y, true, 1);
                        step++;
                        testNext = 1;
                    }
                }
            }
            return;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.KA(" + x + ',' + control + ',' + width + ',' + y + ',' + lineFlag + ','
                    + height + ')');
        }
    }

    /**
     * Scales the second component by client.colourScale over 114, the first by
     * ByteTables.colourScale over 114 and the third by PacketReader.colourScale over 176, then
     * hands the three results to ColourUtil.scaledRgb in the order shown.
     */
    private final int scaledColour(int firstComponent, int guard, int secondComponent, int thirdComponent) {
        try {
            scaledColourCalls++;
            if (guard <= 69) {
                this.drawScrollbar(-76, -107, true, -87, -94, -68, 83);
            }
            return ColourUtil.scaledRgb(secondComponent * client.colourScale / 114, -97,
                    firstComponent * ByteTables.colourScale / 114, PacketReader.colourScale * thirdComponent / 176);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.MA(" + firstComponent + ',' + guard + ',' + secondComponent + ','
                    + thirdComponent + ')');
        }
    }

    /**
     * Makes a hidden control visible, hit-testable and able to report isClicked again.
     */
    final void show(int guard, int control) {
        try {
            if (guard != -13) {
                this.addTextList(-55, -20, false, -42, -105, -114, -103, -2);
            }
            this.active[control] = true;
            showCalls++;
            return;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.G(" + guard + ',' + control + ')');
        }
    }

    /**
     * Adds a kind 9 list box at top-left (x, y) with buffers for maxEntries entries, scroll 0, no
     * selection (-1) and no hovered row.
     */
    final int addListBox(int width, int y, int x, int font, boolean white, int guard, int maxEntries, int height) {
        try {
            this.kinds[this.count] = 9;
            addListBoxCalls++;
            this.active[this.count] = true;
            this.selected[this.count] = false;
            this.fontOrSprite[this.count] = font;
            this.whiteText[this.count] = white;
            this.xPos[this.count] = x;
            this.yPos[this.count] = y;
            this.widths[this.count] = width;
            this.heights[this.count] = height;
            // capacity bounds addListEntry, which drops the oldest entry once it is reached.
            this.capacity[this.count] = maxEntries;
            this.listEntries[this.count] = new String[maxEntries];
            this.listEntryFlags[this.count] = new int[maxEntries];
            if (guard < 14) {
                return -43;
            }
            this.listEntryExtras[this.count] = new String[maxEntries];
            this.listEntryTags[this.count] = new String[maxEntries];
            this.listEntryCount[this.count] = 0;
            this.scrollPosition[this.count] = 0;
            this.selectedIndex[this.count] = -1;
            this.hoveredEntry[this.count] = -1;
            return this.count++;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.O(" + width + ',' + y + ',' + x + ',' + font + ',' + white + ',' + guard
                    + ',' + maxEntries + ',' + height + ')');
        }
    }

    /**
     * Adds a kind 5 left-aligned text input with empty text. x is the left edge and y the vertical
     * centre of its hit box, maxLength caps what keyPress appends, and masked draws it as X
     * characters.
     */
    final int addTextInput(int y, boolean white, int x, int height, boolean masked, int guard, int width,
            int maxLength, int font) {
        try {
            addTextInputCalls++;
            this.kinds[this.count] = 5;
            this.active[this.count] = true;
            this.maskInput[this.count] = masked;
            this.selected[this.count] = false;
            this.fontOrSprite[this.count] = font;
            this.whiteText[this.count] = white;
            this.xPos[this.count] = x;
            this.yPos[this.count] = y;
            this.widths[this.count] = width;
            this.heights[this.count] = height;
            if (guard < 95) {
                this.getText(27, (byte) -74);
            }
            this.capacity[this.count] = maxLength;
            // Starts as empty text rather than null, so keyPress can edit it once it has focus.
            this.controlText[this.count] = "";
            return this.count++;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.P(" + y + ',' + white + ',' + x + ',' + height + ',' + masked + ','
                    + guard + ',' + width + ',' + maxLength + ',' + font + ')');
        }
    }

    /**
     * Fills the box, draws three nested outlines inset by 0, 1 and 2 pixels, then a corner sprite
     * at each corner, placed 7 pixels in from the right and bottom edges.
     */
    private final void drawRoundedBox(int y, int height, int width, boolean guard, int x) {
        try {
            this.graphics.drawBox(height, -1, x, y, 0, width);
            if (guard) {
                this.addButton(-90, 97, 101, -36, (byte) 101);
            }
            drawRoundedBoxCalls++;
            this.graphics.drawBoxEdge(this.boxEdgeOuterColour, y, (byte) 117, height, x, width);
            this.graphics.drawBoxEdge(this.boxEdgeMiddleColour, 1 + y, (byte) 113, -2 + height, x - -1, -2 + width);
            this.graphics.drawBoxEdge(this.boxEdgeInnerColour, y + 2, (byte) 71, height - 4, x - -2, -4 + width);
            this.graphics.drawSprite(y, x, 2 - -SpriteIndex.panelStart, -30268);
            this.graphics.drawSprite(y, -7 + (x - -width), SpriteIndex.panelStart + 3, -30268);
            this.graphics.drawSprite(-7 + (y - -height), x, SpriteIndex.panelStart + 4, -30268);
            this.graphics.drawSprite(height + y - 7, width + x - 7, 5 + SpriteIndex.panelStart, -30268);
            return;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.D(" + y + ',' + height + ',' + width + ',' + guard + ',' + x + ')');
        }
    }

    /**
     * Returns the control's text, or the four-letter string "null" when none was set, so the
     * result is never a Java null.
     */
    final String getText(int control, byte guard) {
        try {
            getTextCalls++;
            if (guard >= -123) {
                this.drawCheckbox(-92, -18, 110, 21, false, 114);
            }
            if (this.controlText[control] == null) {
                return "null";
            }
            return this.controlText[control];
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.IA(" + control + ',' + guard + ')');
        }
    }

    /**
     * Adds a kind 6 input centred on x, with y as the vertical centre; clicked seeds its selected
     * flag and the text starts empty.
     */
    final int addCenteredTextInput(boolean masked, boolean clicked, int width, int height, int maxLength, int x,
            int font, boolean white, int y) {
        try {
            this.kinds[this.count] = 6;
            addCenteredTextInputCalls++;
            this.active[this.count] = true;
            this.maskInput[this.count] = masked;
            this.selected[this.count] = clicked;
            this.fontOrSprite[this.count] = font;
            this.whiteText[this.count] = white;
            this.xPos[this.count] = x;
            this.yPos[this.count] = y;
            this.widths[this.count] = width;
            this.heights[this.count] = height;
            this.capacity[this.count] = maxLength;
            this.controlText[this.count] = "";
            return this.count++;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.PA(" + masked + ',' + clicked + ',' + width + ',' + height + ','
                    + maxLength + ',' + x + ',' + font + ',' + white + ',' + y + ')');
        }
    }

    /**
     * Replaces a control's text; centred labels and inputs re-centre on the next draw.
     */
    final void updateText(int control, String text, int guard) {
        try {
            if (guard != 9) {
                this.drawText(null, (byte) -92, 39, -106, -17, 126, -77);
            }
            this.controlText[control] = text;
            updateTextCalls++;
            return;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.N(" + control + ',' + (text != null ? "{...}" : "null") + ',' + guard
                    + ')');
        }
    }

    /**
     * Scrolls a list back to the top and clears its hovered row; entries, count and selection
     * stay.
     */
    final void resetListBox(int control, int guard) {
        try {
            this.scrollPosition[control] = 0;
            resetListBoxCalls++;
            this.hoveredEntry[control] = -1;
            if (guard >= 39) {
                return;
            }
            this.getListEntryExtra(-78, false, 122);
            return;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.S(" + control + ',' + guard + ')');
        }
    }

    /**
     * Adds a list-backed control of the caller's kind at top-left (x, y); drawPanel draws kind 4
     * as a text list and kinds 7 and 8 as option rows, and all three read listEntries.
     * selectedIndex and hoveredEntry are not reset here.
     */
    final int addTextList(int font, int x, boolean white, int y, int kind, int height, int maxEntries, int width) {
        try {
            addTextListCalls++;
            this.kinds[this.count] = kind;
            this.active[this.count] = true;
            this.selected[this.count] = false;
            this.xPos[this.count] = x;
            this.yPos[this.count] = y;
            this.widths[this.count] = width;
            this.heights[this.count] = height;
            this.whiteText[this.count] = white;
            this.fontOrSprite[this.count] = font;
            this.capacity[this.count] = maxEntries;
            this.listEntryCount[this.count] = 0;
            this.scrollPosition[this.count] = 0;
            this.listEntries[this.count] = new String[maxEntries];
            this.listEntryFlags[this.count] = new int[maxEntries];
            this.listEntryExtras[this.count] = new String[maxEntries];
            this.listEntryTags[this.count] = new String[maxEntries];
            return this.count++;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.AA(" + font + ',' + x + ',' + white + ',' + y + ',' + kind + ','
                    + height + ',' + maxEntries + ',' + width + ')');
        }
    }

    /**
     * size fixes how many controls the panel can hold: every per-control array has that length and
     * nothing grows them, so adding more throws an index error.
     */
    WidgetPanel(Graphics2 graphics, int size) {
        // Starts with no click, no focus and no held ticks, with selection highlighting on.
        this.mouseClick = 0;
        this.focusIndex = -1;
        this.heldTicks = 0;
        this.mouseY = 0;
        this.highlightSelection = true;
        this.mouseX = 0;
        this.count = 0;
        try {
            this.widths = new int[size];
            this.xPos = new int[size];
            this.listEntries = new String[size][];
            this.selected = new boolean[size];
            this.graphics = graphics;
            this.maskInput = new boolean[size];
            this.selectedIndex = new int[size];
            this.listEntryCount = new int[size];
            this.yPos = new int[size];
            this.heights = new int[size];
            this.whiteText = new boolean[size];
            this.listEntryTags = new String[size][];
            this.controlText = new String[size];
            this.scrollbarDragging = new boolean[size];
            this.hoveredEntry = new int[size];
            this.scrollPosition = new int[size];
            this.listEntryFlags = new int[size][];
            this.active = new boolean[size];
            this.listEntryExtras = new String[size][];
            this.fontOrSprite = new int[size];
            this.capacity = new int[size];
            this.kinds = new int[size];
            // Colours are computed once from the current colour scales, so later changes to those
            // scales do not reach an existing panel.
            this.scrollbarBottomColour = this.scaledColour(114, 70, 114, 176);
            this.scrollbarTopColour = this.scaledColour(14, 127, 14, 62);
            this.scrollHandleLeftColour = this.scaledColour(208, 90, 200, 232);
            this.scrollHandleColour = this.scaledColour(129, 109, 96, 184);
            this.scrollHandleRightColour = this.scaledColour(95, 122, 53, 115);
            this.boxEdgeOuterColour = this.scaledColour(142, 125, 117, 171);
            this.boxEdgeMiddleColour = this.scaledColour(122, 79, 98, 158);
            this.boxEdgeInnerColour = this.scaledColour(100, 78, 86, 136);
            this.panelLightColour = this.scaledColour(146, 115, 135, 179);
            this.panelLightInnerColour = this.scaledColour(112, 81, 97, 151);
            this.panelDarkInnerColour = this.scaledColour(102, 91, 88, 136);
            this.panelDarkColour = this.scaledColour(93, 101, 84, 120);
            return;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "wa.<init>(" + (graphics != null ? "{...}" : "null") + ',' + size + ')');
        }
    }
}
