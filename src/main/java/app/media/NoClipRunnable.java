package app.media;

/**
 * Runnable that reports an error (no clip to encode) to the holder's clipMerger.
 */
final class NoClipRunnable implements Runnable
{
    private ClipMerger.EncodeThread holder;

    NoClipRunnable(ClipMerger.EncodeThread holder)
    {
        this.holder = holder;
    }

    @Override
    public final void run()
    {
        this.holder.clipMerger.onError(null);
    }
}
