package app.media;

import android.content.Intent;

import java.io.File;

/**
 * Ends the codec self-test when its merge of the test file finishes: deletes both files and
 * stores the result, or reports the error.
 */
final class ProbeMergeListener implements EncodingCallbacks.EncodingListener {
    private final String testFile;
    private final String sampleFile;

    ProbeMergeListener(String testFile, String sampleFile) {
        this.testFile = testFile;
        this.sampleFile = sampleFile;
    }

    private void deleteFiles() {
        // File.delete returns false instead of throwing, so a missing file does not stop the other
        // deletion.
        new File(testFile).delete();
        new File(sampleFile).delete();
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onComplete() {
        deleteFiles();
        CodecSupport.onMergeTestPassed();
    }

    @Override
    public void onError(String message) {
        deleteFiles();
        Intent intent = new Intent("com.lanratec.movie.sample_test_error");
        intent.putExtra("message", message);
        // Posted to the main handler, so the broadcast goes out on its thread, not the caller's.
        CodecSupport.mainHandler.post(new BroadcastRunnable(intent));
    }
}
