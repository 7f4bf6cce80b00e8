/**
 * Drives a list of child render nodes (freeList) while resolving timed nodes from activeList at
 * set step counts. renderRow and drawPixels run the children in stretches. consumed counts steps
 * since the last rebase, and headKey, the level of the node before activeList's sentinel or -1
 * when there is none, is the count at which the next node is resolved. At that point all levels
 * drop by consumed, and the first node's resolve gives its next level. The node is then relinked
 * by level, or sent to insertNode when the level is negative. renderRow, drawPixels and addNode
 * all lock the instance, so enqueue waits while a pass runs.
 */
final class SortedNodeList extends RenderNode {
	final RenderNode nextSibling() {
		return (RenderNode) freeList.next((byte) 88);
	}

	private final void advanceAll(int steps) {
		RenderNode child = (RenderNode) freeList.first((byte) -109);
		for (; child != null; child = (RenderNode) freeList.next((byte) 88)) {
			child.renderRow(steps);
		}
	}

	private final void insertNode(AbstractNode node) {
		node.unlink(true);
		node.update();
		LinkNode prev = activeList.sentinel.prev;
		if (prev == activeList.sentinel)
			headKey = -1;
		else
			headKey = ((AbstractNode) prev).level;
	}

	private final void rebaseNodes() {
		if (consumed > 0) {
			for (AbstractNode node = (AbstractNode) activeList.first((byte) -104); node != null; node = (AbstractNode) activeList.next((byte) 88))
				node.level -= consumed;

			headKey -= consumed;
			consumed = 0;
		}
	}

	private final synchronized void addNode(RenderNode child) {
		freeList.insertAt(0, child);
	}

	final void enqueue(ByteChunk chunk, int offset, int length) {
		addNode(NodeFactory.create(chunk, offset, length));

	}

	// walks back from link until a node with a level not above the new one, then links the node there
	private final void insertSorted(LinkNode link, AbstractNode node) {
		for (; link != activeList.sentinel && ((AbstractNode) link).level <= node.level; link = link.prev);
		ImageSize.link(255, node, link);

		headKey = ((AbstractNode) activeList.sentinel.prev).level;
	}

	final RenderNode firstChild() {
		return (RenderNode) freeList.first((byte) -109);
	}

	private final void writeAllNodes(int[] pixels, int offset, int count) {
		RenderNode child = (RenderNode) freeList.first((byte) -119);
		for (; child != null; child = (RenderNode) freeList.next((byte) 88))
			child.draw(pixels, offset, count);
	}

	/**
	 * Worked example: headKey 10, consumed 4 and steps 20. The children advance 6, steps falls to
	 * 14 and consumed reaches 10. The rebase then lowers every level by 10 and headKey to 0, the
	 * due node is resolved, and the loop handles the remaining 14.
	 */
	final synchronized void renderRow(int steps) {
		do {
			if (headKey < 0) {
				advanceAll(steps);
				return;
			}

			if (consumed + steps < headKey) {
				consumed += steps;
				advanceAll(steps);
				return;
			}

			int step = headKey - consumed;
			advanceAll(step);
			steps -= step;
			consumed += step;
			rebaseNodes();

			AbstractNode node = (AbstractNode) activeList.first((byte) -102);

			synchronized (node) {
				int level = node.resolve(this);
				// A negative level sends the node to insertNode, which takes headKey from
				// whichever node then sits last, or -1 if none.
				if (level < 0) {
					node.level = 0;
					insertNode(node);
				} else {
					node.level = level;
					insertSorted(node.prev, node);
				}
			}
		} while (steps != 0);

	}

	final synchronized void drawPixels(int[] pixels, int offset, int count) {
		do {
			if (headKey < 0) {
				writeAllNodes(pixels, offset, count);
				return;
			}

			if (consumed + count < headKey) {
				consumed += count;
				writeAllNodes(pixels, offset, count);
				return;
			}

			int step = headKey - consumed;
			writeAllNodes(pixels, offset, step);
			// offset moves with each stretch, so the next call writes where the last stretch
			// ended.
			offset += step;
			count -= step;
			consumed += step;
			rebaseNodes();

			AbstractNode node = (AbstractNode) activeList.first((byte) -117);

			synchronized (node) {
				int level = node.resolve(this);
				if (level < 0) {
					node.level = 0;
					insertNode(node);
				} else {
					node.level = level;
					insertSorted(node.prev, node);
				}
			}
		} while (count != 0);

	}

	final int getKind() {
		return 0;
	}

	private NodeQueue freeList;
	private NodeQueue activeList;
	private int consumed;
	private int headKey;
	public SortedNodeList() {
		freeList = new NodeQueue();
		activeList = new NodeQueue();
		consumed = 0;
		headKey = -1;
	}
}
