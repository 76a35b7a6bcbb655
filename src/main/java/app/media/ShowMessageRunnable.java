/*
 * Runnable that, on whatever thread runs it, passes the stored activity and message to the static
 * RecorderActivity_.handleMessage.
 */
package app.media;

import com.lordevan.hyperlapse.activity.RecorderActivity_;

public final class ShowMessageRunnable implements Runnable {
    private RecorderActivity_ recorder;
    private String message;

    public ShowMessageRunnable(RecorderActivity_ recorder ,String message) {
        this.recorder = recorder;
        this.message = message;
    }
 
    public final void run() {
    	RecorderActivity_.handleMessage(recorder, message);
    }
}
