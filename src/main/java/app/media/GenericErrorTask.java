/*
 * Broadcasts an exception's message under a fixed intent action through the application context.
 * It does nothing when that context is null.
 */
package app.media;

import android.content.Intent;

final class GenericErrorTask implements Runnable
{
    private final Exception error;

    GenericErrorTask(Exception e) {
        error = e;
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
