/*
 * Runnable that, when run, sets the pending field reached through owner.parent.host to null.
 */
package app.media;

final class ClearFieldTask implements Runnable {
    private TaskOwner owner;

    ClearFieldTask(TaskOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.parent.host.pending = null;
    }
}
