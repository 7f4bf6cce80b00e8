final class ImageSize {
    /** Width of the frame that ImageFeed sends. */
    static int width;

    /** Links node right after the node after, taking it out of any list it is in first. */
    static final void link(int guard, LinkNode node, LinkNode after) {
        try {
            node.unlink(true);
            node.prev = after;
            node.next = after.next;
            after.next.prev = node;
            after.next = node;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "ImageSize.link(" + guard + ',' + (node != null ? "{...}" : "null") + ','
                    + (after != null ? "{...}" : "null") + ')');
        }
    }
}
