/*
 * Watchdog run on the Timer thread when a request runs longer than its timeout plus five seconds.
 */
package app.media;

import java.util.TimerTask;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;

final class RequestTimeoutTask extends TimerTask {

    private HttpRequestManager.RequestThread owner;

    RequestTimeoutTask(HttpRequestManager.RequestThread requestThread) {
        owner = requestThread;
    }

    @Override
    public final void run() {

        Logger.debug(HttpRequestManager.TAG, "Request Timeout!!!!");
        // Reports 408 first. It then sets timedOut so executeRequest adds no second status, and
        // shuts down the connection manager to break a blocked execute.
        owner.dispatchStatus(HttpStatus.SC_REQUEST_TIMEOUT);
        owner.timedOut = true;
        owner.timer.cancel();
        owner.timer = null;
        ((HttpClient)owner.request.client).getConnectionManager().shutdown();
    }
}
