package app.media;

/**
 * Runnable that calls VideoRecorder.onEncodingFinished on the holder's recorder.
 */
final class FinishVideoTask implements Runnable
{
    private VideoRecorder.VideoThread holder;

    FinishVideoTask(VideoRecorder.VideoThread holder)
    {
        this.holder = holder;
    }

    @Override
    public final void run()
    {
        VideoRecorder.onEncodingFinished(this.holder.recorder);
        return;
    }
}
