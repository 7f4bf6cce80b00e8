/**
 * A sound node that plays length signed 8-bit samples of a chunk from offset, mixing each one,
 * scaled to 16 bits, into the buffer it is handed. It has no children, and it leaves the list it
 * is in once its last sample has played or been skipped.
 */
final class NodeFactory extends RenderNode {
    private ByteChunk chunk;
    private int position;
    private int end;

    static final NodeFactory create(ByteChunk chunk, int offset, int length) {
        try {
            NodeFactory node = new NodeFactory();
            node.chunk = chunk;
            node.position = offset;
            node.end = offset + length;
            return node;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "NodeFactory.create(" + (chunk != null ? "{...}" : "null") + ',' + offset + ','
                    + length + ')');
        }
    }

    /** Adds up to count samples from frame offset on; with stereo set both channels get each one. */
    final void drawPixels(int[] buffer, int offset, int count) {
        try {
            for (int i = 0; i < count && position < end; i++) {
                int sample = chunk.data[position++] << 8;
                if (client.stereo) {
                    buffer[2 * (offset + i)] += sample;
                    buffer[2 * (offset + i) + 1] += sample;
                } else {
                    buffer[offset + i] += sample;
                }
            }
            if (position == end)
                unlink(true);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "NodeFactory.drawPixels(" + (buffer != null ? "{...}" : "null") + ',' + offset
                    + ',' + count + ')');
        }
    }

    /** Skips count samples, as time passes while the node is not heard. */
    final void renderRow(int count) {
        try {
            position = Math.min(end, position + count);
            if (position == end)
                unlink(true);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "NodeFactory.renderRow(" + count + ')');
        }
    }

    final int getKind() {
        return 1;
    }

    final RenderNode firstChild() {
        return null;
    }

    final RenderNode nextSibling() {
        return null;
    }
}
