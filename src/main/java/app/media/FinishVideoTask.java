package app.media;

/**
 * Runnable that calls VideoRecorder.access$5600 on the holder's recorder.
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
        VideoRecorder.access$5600(this.holder.recorder);
        return;
    }
}
