/*
 * Walks a doubly linked chain of PathEvent nodes from current to end inclusive, following next
 * when direction is 0 and previous otherwise. next returns the current node and then steps on,
 * stopping once end has been returned. dispatch moves either cursor off the node it is given, so
 * iteration can go on while nodes are taken out of the chain.
 */
package app.core;

import java.util.Iterator;

public final class TreeNodeIterator extends NodeRemovalHandler implements Iterator {
    public PathEvent current;
    public PathEvent end;
    public final  int direction;

    public TreeNodeIterator(final PathEvent current, final PathEvent end, final int direction) {
        super();
        this.direction = direction;
        this.end = end;
        this.current = current;
    }

    @Override
    public final void dispatch(final PathEvent node) {
        final PathEvent end = this.end;
        PathEvent current = null;
        // When the node is both cursors, the iteration ends at once.
        if (end == node && node == this.current) {
            this.current = null;
            this.end = null;
        }
        final PathEvent endNode = this.end;
        if (endNode == node) {
            // The end moves against the iteration direction
            PathEvent replacement;
            switch (this.direction) {
                case 0:
                    replacement = endNode.previous;
                    break;
                default:
                    replacement = endNode.next;
                    break;
            }
            this.end = replacement;
        }
        final PathEvent currentNode = this.current;
        if (currentNode == node) {
            // A removed current that was also end, or with no end left, ends the iteration;
            // otherwise current steps to the following node.
            if (currentNode != this.end && this.end != null) {
                current = this.advance(currentNode);
            }
            this.current = current;
        }
    }
    
    public final PathEvent advance(final PathEvent node) {
        switch (this.direction) {
            case 0: {
                return node.next;
            }
            default: {
                return node.previous;
            }
        }
    }

    @Override
    public final boolean hasNext() {
        return this.current != null;
    }

    @Override
    public final Object next() {
        PathEvent current;
        final PathEvent current2 = this.current;
        // Once end has been handed out, current becomes null, so hasNext returns false.
        if (current2 != this.end && (current = this.end) != null) {
            current = this.advance(current2);
        }
        else {
            current = null;
        }
        this.current = current;
        return current2;
    }
}
