import java.awt.event.ActionEvent;

/**
 * Doubly linked list node; unlink treats a null next as meaning the node is not in a list.
 */
class LinkNode {
    /**
     * Find a text entry by its identifier.
     *
     * @param id    The entry identifier to find
     * @param check Guard value; values of -19 or more trigger an extra lookup
     * @return The matching TextEntry, or null if not found
     */
    final static TextEntry findRecord(int id, byte check) {
        try {
            findRecordCalls++;

            TextEntry[] entries = WidgetPanel.categories(24949);

            // The test ~i > ~entries.length is the same as i < entries.length, because bitwise NOT
            // reverses integer order.
            for (int i = 0; ~i > ~entries.length; i++) {
                TextEntry entry = entries[i];

                if (id == entry.index)
                    return entry;
            }

            // The result of the extra lookup is discarded, so this path still returns null.
            if (check >= -19)
                findRecord(7, (byte) 48);

            return null;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "c.IA(" + id + ',' + check + ')');
        }
    }

    /**
     * Remove this node from the doubly-linked list.
     *
     * @param keepState If false, linkState is set to -2
     */
    final void unlink(boolean keepState) {
        try {
            unlinkCalls++;

            // A node that is not linked is left as it is, and so is linkState.
            if (null == next)
                return;

            // linkState is static, so this changes a value shared by every node, not one held by
            // this node.
            if (!keepState)
                linkState = -2;

            // The neighbours are joined before this node's own links are cleared; prev must be
            // non-null whenever next is.
            next.prev = prev;
            prev.next = next;
            next = null;
            prev = null;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "c.HA(" + keepState + ')');
        }
    }

    static Registry registry;
    static int linkState;
    LinkNode prev;
    LinkNode next;
    static int[] slots = new int[100];
    public LinkNode() {
    }

    /**
     * Wait up to 50 pulses for the event queue to drain, then post a 1001 action event.
     *
     * @param busyWait  Nothing is done unless true
     * @param appConfig Application configuration with event queue
     * @param source    Source object for the action event; no event is posted if null
     */
    static final void dispatchEvent(boolean busyWait, StorageLink appConfig, Object source) {
        try {
            eventPollCount++;

            // appConfig must be non-null, because it is read before busyWait is checked.
            if (appConfig.eventQueue == null)
                return;

            if (!busyWait)
                return;

            int j = 0;

            while (true) {
                // peekEvent returns null on an empty queue; the loop spends at most 50 pulses, so
                // a queue that never drains cannot hold the caller.
                if (j >= 50 || null == appConfig.eventQueue.peekEvent())
                    break;

                Ticker.pulse(false, 1L);
                j++;
            }

            // 1001 is ActionEvent.ACTION_PERFORMED.
            if (null != source)
                appConfig.eventQueue.postEvent(new ActionEvent(source, 1001, "dummy"));
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "c.JA(" + busyWait + ',' + (appConfig != null ? "{...}" : "null") + ','
                    + (source != null ? "{...}" : "null") + ')');
        }
    }
    static int unlinkCalls;
    static int findRecordCalls;
    static int[] slotIndex;
    static int eventPollCount;
    static byte[][] byteCache = new byte[1000][];
}
