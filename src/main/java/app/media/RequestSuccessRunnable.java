/*
 * Main-thread step for a successful HTTP request. finishRequest passes the stored result to the
 * callback and removes the thread.
 */
package app.media;

final class RequestSuccessRunnable implements Runnable {

    private HttpRequestManager.RequestThread owner;

    private int status;

    RequestSuccessRunnable(HttpRequestManager.RequestThread requestThread, int status) {
        owner = requestThread;
        this.status = status;
    }

    @Override
    public final void run() {

        HttpRequestManager.getInstance().finishRequest(owner);
    }
}
