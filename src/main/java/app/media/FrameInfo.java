/*
 * Plain mutable holder for one frame's bitmap, size, scale, index, name and timestamp.
 */
package app.media;

import android.graphics.Bitmap;

public final class FrameInfo {
    public Bitmap frame;
    public int height;
    public int index;
    public String name;
    public float scale;
    public long timestamp;
    public int width;
}
