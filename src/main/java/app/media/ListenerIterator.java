/*
 * NodeList iterator built from a cursor, whose next() returns the value of the node that current()
 * reports.
 */
package app.media;

final class ListenerIterator extends NodeList.NodeIterator {
    private NodeList.NodeCursor cursor;

    ListenerIterator(NodeList.NodeCursor cursor) {
        // The superclass is an inner class of NodeList, so it is created against the cursor's
        // enclosing list.
        cursor.this$0.super();
        this.cursor = cursor;
    }

    @Override
    public final Object next() {
        return current().value;
    }
}
