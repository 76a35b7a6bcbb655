/*
 * Runnable that reports a FileNotFoundException by broadcasting an intent with the exception's
 * message in the "message" extra.
 */
package app.media;

import android.content.Intent;

import java.io.FileNotFoundException;

final class FileNotFoundTask implements Runnable {
    private final FileNotFoundException exception;

    FileNotFoundTask(final FileNotFoundException exception) {
        this.exception = exception;
    }

    @Override
    public final void run() {
        Intent intent = new Intent("com.lanratec.movie.sample_test_error");
        intent.putExtra("message", this.exception.getMessage());
        // When no application context is available, the broadcast is skipped without any error.
        if(AppContext.getContext() != null) AppContext.getContext().sendBroadcast(intent);
    }
}
