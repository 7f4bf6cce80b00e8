/**
 * Circular doubly linked list of LinkNode around a sentinel, walked from the front with one
 * cursor: first starts a walk, next continues it and gives null after the last node.
 */
final class NodeQueue {
    LinkNode sentinel = new LinkNode();
    private LinkNode cursor;

    NodeQueue() {
        sentinel.next = sentinel;
        sentinel.prev = sentinel;
    }

    final LinkNode first(byte guard) {
        try {
            cursor = sentinel.next;
            return next(guard);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "NodeQueue.first(" + guard + ')');
        }
    }

    final LinkNode next(byte guard) {
        try {
            LinkNode node = cursor;
            if (node == sentinel || node == null) {
                cursor = null;
                return null;
            }
            cursor = node.next;
            return node;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "NodeQueue.next(" + guard + ')');
        }
    }

    /** Appends node at the back, taking it out of any list it is in first. */
    final void insertAt(int guard, LinkNode node) {
        try {
            ImageSize.link(guard, node, sentinel.prev);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "NodeQueue.insertAt(" + guard + ',' + (node != null ? "{...}" : "null") + ')');
        }
    }
}
