/*
 * Starts a new encode thread on the clip merger that owns the given thread. With an empty clip
 * queue it encodes from clipPaths; otherwise it encodes the queued clips and sets fastPath. Both
 * branches pass 0, 0, 2 and the computed duration. The new thread is stored as pendingThread
 * before start is called.
 */
package app.media;

final class StartRunnable implements Runnable
{
    private ClipMerger.EncodeThread holder;

    StartRunnable(ClipMerger.EncodeThread t) {
        holder = t;
    }

    @Override
    public final void run()
    {
        // start encoding
        if (holder.clipMerger.clipQueue.size() == 0) {
            holder.clipMerger.pendingThread = holder.clipMerger.new EncodeThread(
                holder.clipMerger.clipPaths, 0, 0, 2,
                holder.clipMerger.computeDurationMs());
        } else {
            holder.clipMerger.pendingThread = holder.clipMerger.new EncodeThread(
                holder.clipMerger.clipQueue, 0, 0, 2,
                holder.clipMerger.computeDurationMs());
            holder.clipMerger.pendingThread.fastPath = true;
        }
        holder.clipMerger.pendingThread.start();
    }
}
