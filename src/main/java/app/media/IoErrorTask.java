/*
 * Broadcasts an IOException's message under a fixed intent action through the application context.
 * The broadcast is skipped when no context is set.
 */
package app.media;

import android.content.Intent;

import java.io.IOException;

final class IoErrorTask implements Runnable
{
    private final IOException error;

    IoErrorTask(IOException e) {
        this.error = e;
    }

    @Override
    public final void run()
    {
        Intent intent = new Intent("com.lanratec.movie.sample_test_error");
        intent.putExtra("message", this.error.getMessage());
        if (AppContext.getContext() != null) {
            AppContext.getContext().sendBroadcast(intent);
        }
    }
}
