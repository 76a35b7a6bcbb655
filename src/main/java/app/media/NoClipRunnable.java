package app.media;

/**
 * Runnable that calls ClipMerger.access$1700 on the holder's clipMerger.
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
        ClipMerger.access$1700(this.holder.clipMerger);
    }
}
