/*
 * Sends the Intent given at construction as a broadcast through AppContext's context, and does
 * nothing when that context is null.
 */
package app.media;

import android.content.Intent;

final class BroadcastRunnable implements Runnable {
    private final Intent intent;

    BroadcastRunnable(Intent intent) {
        this.intent = intent;
    }

    @Override
    public final void run() {
        if (AppContext.getContext() != null) {
            AppContext.getContext().sendBroadcast(this.intent);
            String str = CodecSupport.TAG;
        }
    }
}
