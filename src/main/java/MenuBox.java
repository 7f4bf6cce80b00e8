/**
 * Context menu data container and painter.
 * Stores menu entries, sizes itself to fit their text and draws them.
 */
final class MenuBox {
    private int rowGap;
    private int maxWidth;
    private DataUnpacker[] entries;
    private int count;
    private String title;
    private Graphics2 font;
    private int margin;

    MenuBox(Graphics2 font, int text_margin) {
        this(font, text_margin, null);
    }

    /**
     * Constructs a new MenuBox.
     *
     * @param font        The Graphics2 font.
     * @param text_margin Value passed along with every font call.
     * @param title       Optional title string. May be null.
     */
    MenuBox(Graphics2 font, int text_margin, String title) {
        rowGap = 0;
        count = 0;
        maxWidth = 0;
        try {
            this.title = title;
            this.margin = text_margin;
            // Ten entries are allocated up front so that insertEntry can fill slots through
            // setFields, and no slot below the array length is ever null.
            this.entries = new DataUnpacker[10];
            this.font = font;

            for (int i = 0; i < 10; i++)
                this.entries[i] = new DataUnpacker();

            // There are no entries yet, so the sizes cover only the title, or both stay 0 when
            // there is no title.
            this.layout(false);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.<init>(" + (font != null ? "{...}" : "null") + ',' + text_margin + ','
                    + (title != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Recompute total row gap and max width.
     *
     * @param check If true, the layout is computed a second time.
     */
    private final void layout(boolean check) {
        try {
            layoutCalls++;

            // Each row is one text height plus one pixel, and rowGap ends as that value times the
            // number of rows. With a text height of 12, a title and 3 entries give 13 × 4 = 52.
            int lineHeight = 1 + font.textHeight(105, margin);

            if (title != null) {
                rowGap = lineHeight;
                maxWidth = 5 + font.textWidth(title, (byte) -45, margin);
            } else {
                maxWidth = 0;
                rowGap = 0;
            }

            for (int i = 0; i < count; i++) {
                rowGap += lineHeight;
                // Widths are measured on label + " " + source, the same string hitTestRows draws,
                // plus 5; the widest one sets maxWidth.
                int width = 5 + font.textWidth(entries[i].label + " " + entries[i].source, (byte) -109, margin);
                if (width > maxWidth)
                    maxWidth = width;
            }

            if (check)
                layout(false);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.V(" + check + ')');
        }
    }

    /**
     * Find which item is under the cursor without drawing.
     *
     * @param mouseY The Y-coordinate of the mouse for hit testing.
     * @param y      The top of the menu.
     * @param x      The left of the menu.
     * @param mouseX The X-coordinate of the mouse for hit testing.
     * @param check  Guard value; anything but -11652 clears the entries.
     * @return Index of the hovered item, -2 for the title, -1 if none.
     */
    final int findRow(int mouseY, int y, int x, int mouseX, int check) {
        try {
            findRowCalls++;

            if (check != -11652)
                entries = null;

            // Start index 0 with draw false: nothing is painted, and the first row hit is returned
            // at once.
            return hitTestRows(mouseX, 0, mouseY, y, false, x);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.A(" + mouseY + ',' + y + ',' + x + ',' + mouseX + ',' + check + ')');
        }
    }

    /**
     * Convenience wrapper: draw and return hovered index.
     *
     * @param y      The top of the menu.
     * @param mouseY The Y-coordinate of the mouse for hit testing.
     * @param check  Guard value, expected to be 160.
     * @param mouseX The X-coordinate of the mouse for hit testing.
     * @param x      The left of the menu.
     * @return Index of the hovered item, -2 for the title, -1 if none.
     */
    final int hitTest(int y, int mouseY, int check, int mouseX, int x) {
        try {
            if (check != 160)
                getEntryType(44, -59);

            hitTestCalls++;

            // check ^ 0xa0 is 0 for the expected 160, so drawing starts at the first entry; a
            // check of 161 would start at entry 1.
            return hitTestRows(mouseX, check ^ 0xa0, mouseY, y, true, x);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.B(" + y + ',' + mouseY + ',' + check + ',' + mouseX + ',' + x + ')');
        }
    }

    /**
     * Remove the entry at {@code index}; it is moved behind the last used slot
     * so it can be reused.
     *
     * @param index     The index of the entry to remove.
     * @param secondary Nothing is removed if {@code index} is below this value.
     */
    final void removeEntry(int index, int secondary) {
        try {
            removeEntryCalls++;

            // An index below secondary, or at or past count, is ignored without any error.
            if (index >= secondary && count > index) {
                DataUnpacker removed = entries[index];

                // Later entries shift down one slot and the removed object moves to the freed last
                // slot, where the next insert reuses it. With count 4, removing 1 moves entries 2
                // and 3 to slots 1 and 2, puts the old entry 1 in slot 3 and leaves count at 3.
                for (int j = index; j < count - 1; j++)
                    entries[j] = entries[j + 1];

                entries[--count] = removed;
                layout(false);
            }
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.F(" + index + ',' + secondary + ')');
        }
    }

    /**
     * Add an entry with all four texts.
     *
     * @param check     Values of 126 or below clear the title.
     * @param prefix    The fourth text slot of the entry.
     * @param extraText The second text slot of the entry.
     * @param text      The text shown after the label.
     * @param label     The label.
     * @param type      The entry type.
     */
    final void addHeader(byte check, String prefix, String extraText, String text, String label, int type) {
        try {
            // extraText and prefix fill the two extra text slots, and every numeric field except
            // type is 0.
            insertEntry(label, 0, 0, -20452, type, 0, extraText, null, text, 0, prefix, 0);
            addHeaderCalls++;

            // A byte is at most 127, so only 127 keeps the title.
            if (check <= 126)
                title = null;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.H(" + check + ',' + (prefix != null ? "{...}" : "null") + ','
                    + (extraText != null ? "{...}" : "null") + ',' + (text != null ? "{...}" : "null") + ','
                    + (label != null ? "{...}" : "null") + ',' + type + ')');
        }
    }

    /**
     * Add an entry.
     *
     * @param label    The label.
     * @param text     The text shown after the label.
     * @param recordId The record identifier.
     * @param check    Guard value; anything but -11146 clears the font.
     * @param type     The entry type.
     * @param order    The order value.
     * @param index    The index value.
     */
    final void addSimpleEntry(String label, String text, int recordId, int check, int type, int order, int index) {
        try {
            if (check != -11146)
                font = null;

            // The fixed -20452 makes insertEntry skip its extra hit test.
            insertEntry(label, 0, order, -20452, type, recordId, null, null, text, 0, null, index);
            addSimpleEntryCalls++;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.G(" + (label != null ? "{...}" : "null") + ','
                    + (text != null ? "{...}" : "null") + ',' + recordId + ',' + check + ',' + type + ',' + order
                    + ',' + index + ')');
        }
    }

    /**
     * Add an entry unless {@code skip} is set.
     *
     * @param recordId The record identifier.
     * @param type     The entry type.
     * @param skip     If true, nothing is added.
     * @param text     The text shown after the label.
     * @param label    The label.
     * @param index    The index value.
     */
    final void addEntry(int recordId, int type, boolean skip, String text, String label, int index) {
        try {
            addEntryCalls++;

            // addEntryCalls counts skipped calls as well.
            if (skip)
                return;

            insertEntry(label, 0, 0, -20452, type, recordId, null, null, text, 0, null, index);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.I(" + recordId + ',' + type + ',' + skip + ','
                    + (text != null ? "{...}" : "null") + ',' + (label != null ? "{...}" : "null") + ',' + index
                    + ')');
        }
    }

    /**
     * Sort entries by their sort key in ascending order from index {@code start}.
     *
     * @param start Index from which sorting starts.
     */
    final void sortEntries(int start) {
        try {
            sortEntriesCalls++;

            if (count == 0)
                return;

            // Both arrays hold the entries from start to count; those before start stay in place.
            int[] keyArray = new int[count - start];
            Object[] unpackerArray = new Object[count - start];

            // ~count < ~j is the same as j < count.
            for (int j = start; ~count < ~j; j++) {
                DataUnpacker entry = entries[j];
                keyArray[j - start] = entry.kind;
                unpackerArray[j - start] = entry;
            }

            ArrayUtil.sortByKey(keyArray, 0, unpackerArray);

            // Entries are written back in the order that remains in unpackerArray.
            for (int i = start; i < count; i++)
                entries[i] = (DataUnpacker) unpackerArray[i - start];
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.K(" + start + ')');
        }
    }

    /**
     * Get the number of entries.
     *
     * @param check Guard value; below 83 returns -89.
     * @return The entry count.
     */
    final int getCount(byte check) {
        try {
            if (check < 83)
                return -89;

            getCountCalls++;
            return count;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.S(" + check + ')');
        }
    }

    /**
     * Add a plain entry.
     *
     * @param isEnabled Nothing is added if false.
     * @param nameA     The label.
     * @param nameB     The text shown after the label.
     * @param type      The entry type.
     */
    final void addTitle(boolean isEnabled, String nameA, String nameB, int type) {
        try {
            if (!isEnabled)
                return;

            insertEntry(nameA, 0, 0, -20452, type, 0, null, null, nameB, 0, null, 0);
            addTitleCalls++;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.DA(" + isEnabled + ',' + (nameA != null ? "{...}" : "null") + ','
                    + (nameB != null ? "{...}" : "null") + ',' + type + ')');
        }
    }

    /**
     * Add an entry with flags; removes nothing unless {@code check} is non-zero.
     *
     * @param mode     The mode value.
     * @param label    The label.
     * @param text     The text shown after the label.
     * @param flags    The flags value.
     * @param order    The order value.
     * @param recordId The record identifier.
     * @param index    The index value.
     * @param type     The entry type.
     * @param check    Guard value, expected to be 0.
     */
    final void addOptionEntry(int mode, String label, String text, int flags, int order, int recordId, int index, int type, int check) {
        try {
            addOptionEntryCalls++;
            // check - 20452 equals -20452 only when check is 0, and that is the only value that
            // lets insertEntry skip its extra hit test.
            insertEntry(label, mode, order, check - 20452, type, recordId, null, null, text, flags, null, index);

            if (check == 0)
                return;

            // This removes nothing: index -85 is below secondary -38.
            removeEntry(-85, -38);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.BA(" + mode + ',' + (label != null ? "{...}" : "null") + ','
                    + (text != null ? "{...}" : "null") + ',' + flags + ',' + order + ',' + recordId + ',' + index
                    + ',' + type + ',' + check + ')');
        }
    }

    /**
     * Add an entry with a mode value.
     *
     * @param recordId The record identifier.
     * @param label    The label.
     * @param text     The text shown after the label.
     * @param check    Guard value.
     * @param index    The index value.
     * @param order    The order value.
     * @param mode     The mode value.
     * @param type     The entry type.
     */
    final void addModeEntry(int recordId, String label, String text, byte check, int index, int order, int mode, int type) {
        try {
            // The entry is added before the division, so it stays in place even when the division
            // throws.
            insertEntry(label, mode, order, -20452, type, recordId, null, null, text, 0, null, index);

            // The divisor is 0 for any check from -28 to 44, and those values throw an
            // ArithmeticException that is rethrown wrapped.
            int guard = 26 / ((-check + 8) / 37);
            addModeEntryCalls++;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.P(" + recordId + ',' + (label != null ? "{...}" : "null") + ','
                    + (text != null ? "{...}" : "null") + ',' + check + ',' + index + ',' + order + ',' + mode + ','
                    + type + ')');
        }
    }

    /**
     * Add an entry with a record identifier.
     *
     * @param type     The entry type.
     * @param check    Nothing is added if 8 or less.
     * @param recordId The record identifier.
     * @param label    The label.
     * @param text     The text shown after the label.
     */
    final void addTip(int type, int check, int recordId, String label, String text) {
        try {
            // The method returns before counting, so addTipCalls counts only entries that were
            // added.
            if (check <= 8)
                return;

            addTipCalls++;
            insertEntry(label, 0, 0, -20452, type, recordId, null, null, text, 0, null, 0);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.E(" + type + ',' + check + ',' + recordId + ','
                    + (label != null ? "{...}" : "null") + ',' + (text != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Returns the prefix field of the entry; with skip true it returns null without reading, so
     * any index is accepted.
     */
    final String getEntryTooltip(int index, boolean skip) {
        try {
            if (!skip) {
                getEntryTooltipCalls++;
                return entries[index].prefix;
            }
            return null;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.T(" + index + ',' + skip + ')');
        }
    }

    final String getEntryName(byte check, int index) {
        try {
            // Any check other than 25 first appends an entry with null texts and type -113, and
            // also clears the title because -88 is at most 126.
            if (check != 25)
                addHeader((byte) -88, null, null, null, null, -113);

            getEntryNameCalls++;
            return entries[index].label;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.D(" + check + ',' + index + ')');
        }
    }

    final int getEntryType(int index, int check) {
        try {
            getEntryTypeCalls++;

            if (check != 0)
                getEntryType(77, 117);
            // Returns the flags field of the entry, whatever the method name says.
            return entries[index].flags;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.EA(" + index + ',' + check + ')');
        }
    }

    final String getEntryLabel(int check, int index) {
        try {
            getEntryLabelCalls++;

            // A non-zero check returns null; otherwise the result is source, the text drawn after
            // the label.
            if (check != 0)
                return null;
            return entries[index].source;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.Q(" + check + ',' + index + ')');
        }
    }

    final int getEntryFlags(int check, int index) {
        try {
            getEntryFlagsCalls++;

            // The divisor is 0 for any check from -9 to 55, which throws an ArithmeticException;
            // every other value goes on to return the size field.
            int guard = -125 / ((23 - check) / 33);
            return entries[index].size;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.O(" + check + ',' + index + ')');
        }
    }

    final int getEntryOffset(int index, int check) {
        try {
            // Any check above -106 appends an entry with null texts and type -24 before tag is
            // read.
            if (check > -106)
                addTitle(true, null, null, -24);

            getEntryOffsetCalls++;
            return entries[index].tag;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.N(" + index + ',' + check + ')');
        }
    }

    final int getEntryMode(int index, byte check) {
        try {
            getEntryModeCalls++;

            // Any check other than -24 returns 41 without reading the entry.
            if (check != -24)
                return 41;
            return entries[index].limit;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.L(" + index + ',' + check + ')');
        }
    }

    final int getEntryId(byte check, int index) {
        try {
            getEntryIdCalls++;

            // Any check other than -30 clears the title, but the record id is still returned.
            if (check != -30)
                title = null;
            return entries[index].recordId;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.U(" + check + ',' + index + ')');
        }
    }

    final void clear(int check) {
        try {
            clearCalls++;

            // Entries stay allocated for reuse; only count is reset, and layout shrinks the sizes
            // back to the title alone.
            count = 0;
            layout(false);

            if (check < -31)
                return;

            clear(94);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.J(" + check + ')');
        }
    }

    final int getMaxWidth(int check) {
        try {
            // Any check above -126 appends an entry first, so the width returned includes that
            // entry.
            if (check > -126)
                addTitle(true, null, null, -62);

            getMaxWidthCalls++;
            return maxWidth;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.AA(" + check + ')');
        }
    }

    final int getRowGap(int i) {
        try {
            // i must be 0; any other value returns -125 without counting.
            if (i != 0)
                return -125;

            getRowGapCalls++;
            return rowGap;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.R(" + i + ')');
        }
    }

    final int getEntrySortKey(int index, int check) {
        try {
            if (check != 160)
                getEntrySortKey(-84, 48);

            getEntrySortKeyCalls++;
            // Returns kind, the key that sortEntries orders by.
            return entries[index].kind;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.CA(" + index + ',' + check + ')');
        }
    }

    /**
     * Set the visibility of a node and, recursively, of its children.
     *
     * @param node    The node to update.
     * @param visible The new visibility.
     */
    static final void setVisible(RenderNode node, boolean visible) {
        try {
            if (node.pool != null)
                node.pool.count = 0;

            node.visible = visible;
            setVisibleCalls++;

            // firstChild and nextSibling are both called on node, so node itself steps through its
            // children, and the loop ends when nextSibling returns null. The recursion goes as
            // deep as the tree.
            RenderNode child = node.firstChild();
            while (child != null) {
                setVisible(child, visible);
                child = node.nextSibling();
            }
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.M(" + (node != null ? "{...}" : "null") + ',' + visible + ')');
        }
    }

    private final void insertEntry(String label, int mode, int order, int check, int type, int recordId, String extraText, String extraName, String text, int flags, String prefix, int index) {
        try {
            // A full array grows by 10 slots, so a count of 10 gives a length of 20. Every new
            // slot gets a fresh object, so no slot is null.
            if (count == entries.length) {
                DataUnpacker[] previous = entries;
                entries = new DataUnpacker[10 + count];
                for (int i = 0; i < entries.length; i++) {
                    if (count > i)
                        entries[i] = previous[i];
                    else
                        entries[i] = new DataUnpacker();
                }
            }

            // Callers pass -20452 to skip this call.
            if (check != -20452)
                hitTestRows(-90, 81, -63, -126, true, 2);

            insertEntryCalls++;
            // setFields takes its arguments in a different order from this method's parameters.
            // Layout runs again after every insert, so the sizes always cover count rows.
            entries[count++].setFields(flags, order, true, type, extraText, recordId, mode, prefix, extraName, index, label, text);
            layout(false);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.C(" + (label != null ? "{...}" : "null") + ',' + mode + ',' + order + ','
                    + check + ',' + type + ',' + recordId + ',' + (extraText != null ? "{...}" : "null") + ','
                    + (extraName != null ? "{...}" : "null") + ',' + (text != null ? "{...}" : "null") + ',' + flags
                    + ',' + (prefix != null ? "{...}" : "null") + ',' + index + ')');
        }
    }

    /**
     * Draw the menu and find which item is under the cursor.
     *
     * @param mouseX     The X-coordinate of the mouse for hit testing.
     * @param startIndex The starting index of the items to draw.
     * @param mouseY     The Y-coordinate of the mouse for hit testing.
     * @param y          The top of the menu.
     * @param draw       Whether the menu should actually be drawn or only hit-tested.
     * @param x          The left of the menu.
     * @return The index of the hovered item, -1 if no items are hovered, or -2 if the title is hovered.
     */
    private final int hitTestRows(int mouseX, int startIndex, int mouseY, int y, boolean draw, int x) {
        try {
            hitTestRowsCalls++;

            // Nothing is laid out, for example when there is no title and no entries, so nothing
            // is drawn and -1 is returned.
            if (maxWidth == 0 || rowGap == 0)
                return -1;

            if (draw)
                font.drawBoxAlpha(y, rowGap, 13684944, 0, 160, maxWidth, x);

            int lineHeight = 1 + font.textHeight(97, margin);
            // rowPos is the text baseline of the current row, 3 pixels above the bottom of the
            // row. With y at 100 and lineHeight at 13, rowPos is 110.
            int rowPos = y + lineHeight - 3;

            int index = -1;

            if (title != null) {
                // A row is hit only when mouseY lies strictly between rowPos - lineHeight + 3 and
                // rowPos + 3, which is 100 < mouseY < 113 in that example. Edge pixels hit no row,
                // and x and x + maxWidth bound the other axis strictly as well.
                if (mouseX > x && rowPos - lineHeight + 3 < mouseY && rowPos + 3 > mouseY && x + maxWidth > mouseX) {
                    // A hit returns at once only when not drawing; when drawing, the loop goes on
                    // so every row is painted, and the hit is returned at the end.
                    if (!draw)
                        return -2;
                    index = -2;
                }
                if (draw)
                    font.drawString(title, 2 + x, margin, 65535, rowPos, false);
                rowPos += lineHeight;
            }

            // ~key > ~count is the same as key < count. Rows are placed from the top, so the entry
            // at startIndex takes the first row below the title.
            for (int key = startIndex; ~key > ~count; key++) {
                int keyColor = 16777215;
                if (mouseX > x && 3 + rowPos - lineHeight < mouseY && mouseY < rowPos + 3 && mouseX < x + maxWidth) {
                    // The hovered row is drawn in 16776960 instead of 16777215.
                    keyColor = 16776960;
                    if (!draw)
                        return key;
                    index = key;
                }
                if (draw)
                    font.drawString(entries[key].label + " " + entries[key].source, 2 + x, margin, keyColor, rowPos, false);
                rowPos += lineHeight;
            }

            return index;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ca.W(" + mouseX + ',' + startIndex + ',' + mouseY + ',' + y + ',' + draw
                    + ',' + x + ')');
        }
    }

    static int getEntryLabelCalls;

    static int clearCalls;

    static int getEntryModeCalls;

    static int getEntryIdCalls;

    static int getRowGapCalls;

    static int hitTestRowsCalls;

    static int addTipCalls;

    static int layoutCalls;

    static int addSimpleEntryCalls;

    static int findRowCalls;

    static int removeEntryCalls;

    static int getEntryNameCalls;

    static int getEntryOffsetCalls;

    static int getEntryTooltipCalls;

    static int getMaxWidthCalls;

    static int addTitleCalls;

    static int setVisibleCalls;

    static int getEntryTypeCalls;

    static int addEntryCalls;

    static int addModeEntryCalls;

    static int getEntryFlagsCalls;

    static int sortEntriesCalls;

    static int addOptionEntryCalls;

    static int addHeaderCalls;

    static int getCountCalls;

    static int insertEntryCalls;

    static int hitTestCalls;

    static String[] text = new String[200];

    static int getEntrySortKeyCalls;

}
