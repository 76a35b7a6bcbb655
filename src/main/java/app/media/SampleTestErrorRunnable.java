/*
 * Broadcasts the sample-test-error action through AppContext's context when that context is not
 * null.
 */
package app.media;

import android.content.Intent;

final class SampleTestErrorRunnable implements Runnable {
    @Override
    public final void run() {
        if (AppContext.getContext() != null) {
            AppContext.getContext().sendBroadcast(new Intent("com.lanratec.movie.sample_test_error"));
        }
    }
}
