/**
 * Abstract scene graph node with parent/child linkage.
 * Extends LinkNode for list membership.
 */
abstract class RenderNode extends LinkNode {
    public RenderNode() {
        // Every node starts out visible.
        this.visible = true;
    }

    /**
     * Render the node into the pixel buffer if visible, otherwise pass on the row.
     */
    final void draw(int[] pixels, int offset, int tileX) {
        // A hidden node still receives renderRow(tileX), so the row is passed on without any
        // pixels being drawn.
        if (this.visible)
            this.drawPixels(pixels, offset, tileX);
        else
            this.renderRow(tileX);
    }

    abstract int getKind();

    /** Actually render this node into the pixel buffer. */
    abstract void drawPixels(int[] pixels, int offset, int tileX);

    abstract void renderRow(int tileX);

    abstract RenderNode firstChild();

    abstract RenderNode nextSibling();

    RenderNode parent;
    /**
     * The field is volatile, so a write made on one thread is seen by reads on other threads.
     */
    volatile boolean visible;

    int positionOffset;

    BaseNode pool;

    int getAlpha() {
        return 255;
    }
}
