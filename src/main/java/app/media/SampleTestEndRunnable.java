/*
 * Broadcasts the sample-test-end action through AppContext's context, and skips the broadcast when
 * that context is null.
 */
package app.media;

import android.content.Intent;

final class SampleTestEndRunnable implements Runnable {
    @Override
    public final void run() {
        Intent intent = new Intent("com.lanratec.movie.sample_test_end");
        if (AppContext.getContext() != null) {
            AppContext.getContext().sendBroadcast(intent);
        }
    }
}
