/*
 * Base for frame sources that keep two string lists: history, which only grows, and queue, which
 * is consumed from the front. The add and enqueue methods append first, then pass the entry and
 * its new index to a subclass hook. processNext removes the head and hands it to processEntry with
 * index 0.
 */
package app.media;

import android.graphics.Rect;

import java.util.ArrayList;

public abstract class FrameQueueBase {

    public Rect cropRect;

    public boolean enabled;

    public int height;

    public int mode;

    public ArrayList<String> history;

    public ArrayList<String> queue;

    private int state;

    public int width;

    protected abstract void insertEntry(String s, int i)
            throws InvalidVideoException;

    protected abstract void queueEntry(String s, int i)
            throws InvalidVideoException;

    protected abstract void processEntry(String s, int i);


    public FrameQueueBase() {
        width = 640;
        height = 480;
        history = new ArrayList<>();
        queue = new ArrayList<>();
        state = 0;
        mode = 2;
        enabled = false;
    }

    public void addEntry(String s)
            throws InvalidVideoException {
        history.add(s);
        // The index is the entry's position after appending, e.g. the third add passes 2; if the
        // hook throws, the entry stays in history.
        insertEntry(s, history.size() - 1);
    }

    public final void enqueueEntry(String s)
            throws InvalidVideoException {
        queue.add(s);
        queueEntry(s, queue.size() - 1);
    }

    public final void processNext() {
        // On an empty queue, processEntry is not called.
        if (0 >= queue.size()) return;
        processEntry(queue.remove(0), 0);
    }

    // Dimensions are rounded down to even values
    public final void setDimensions(int i, int j) {
        // Clearing the lowest bit gives 641 → 640 and 479 → 478; a negative odd value such as -3
        // becomes -4.
        width = i & 0xfffffffe;
        height = j & 0xfffffffe;
    }

    public void setMode(int i) {
        mode = i;
    }

    public final void setCropRect(int i, int j, int k, int l) {
        // k and l act as width and height with inclusive right and bottom edges, e.g. (10, 20,
        // 100, 50) gives Rect(10, 20, 109, 69).
        cropRect = new Rect(i, j, -1 + (i + k), -1 + (j + l));
    }

    public void setEnabled(boolean flag) {
        enabled = flag;
    }

}
