/*
 * Main-thread step for a failed HTTP request. It only removes the thread through cancelRequest; no
 * callback is invoked.
 */
package app.media;

final class RequestErrorRunnable implements Runnable {

    private HttpRequestManager.RequestThread owner;

    private int status;

    RequestErrorRunnable(HttpRequestManager.RequestThread requestThread, int status) {
        owner = requestThread;
        this.status = status;
    }

    @Override
    public final void run() {

        HttpRequestManager.getInstance().cancelRequest(owner);
    }
}
