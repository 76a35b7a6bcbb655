/*
 * Holds either a Surface or a TextureView, depending on the constructor used, so drawing code can
 * lock a canvas without knowing which one it has.
 */
package app.media;

import android.graphics.Canvas;
import android.view.Surface;
import android.view.TextureView;

public final class VideoSurface
{
    public Surface surface;
    public TextureView textureView;

    public VideoSurface(Surface surface)
    {
        this.surface = surface;
        return;
    }

    public VideoSurface(TextureView textureView)
    {
        this.textureView = textureView;
        return;
    }

    /**
     * The Surface is used if both fields are set, and null is returned when neither is set. The
     * null dirty argument asks for the whole drawing area.
     */
    public final Canvas lockCanvas()
    {
        if (this.surface == null) {
            if (this.textureView == null) {
                return null;
            } else {
                return this.textureView.lockCanvas(null);
            }
        } else {
            return this.surface.lockCanvas(null);
        }
    }
}
