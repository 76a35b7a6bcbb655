package app.media;

/**
 * Runnable that hands the finished recording of the holder's recorder over (the audio thread's twin
 * of FinishVideoTask).
 */
final class FinishAudioTask implements Runnable
{
    private VideoRecorder.AudioThread holder;

    FinishAudioTask(VideoRecorder.AudioThread holder)
    {
        this.holder = holder;
    }

    @Override
    public final void run()
    {
        // Passes on only the recorder; the audio thread itself is not handed over.
        VideoRecorder.onEncodingFinished(this.holder.recorder);
    }
}
