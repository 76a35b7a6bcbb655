package app.media;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A singly linked list of nodes, walked from its head.
 */
class NodeList {
    Node head;

    static final class Node {
        Object value;
        Node next;
    }

    /**
     * A view bound to the list it was made from.
     */
    static final class NodeCursor {
        NodeList this$0;
    }

    abstract class NodeIterator implements Iterator {
        /**
         * Taken from head when the iterator is made; nodes later put ahead of it are not visited.
         */
        private Node next = head;

        @Override
        public final boolean hasNext() {
            return next != null;
        }

        /**
         * Returns the next node and moves past it.
         */
        final Node current() {
            Node node = next;
            // Past the end it throws, as Iterator.next does.
            if (node == null) {
                throw new NoSuchElementException();
            }
            next = node.next;
            return node;
        }
    }
}
