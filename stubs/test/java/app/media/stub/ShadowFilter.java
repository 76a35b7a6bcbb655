// Stand-in for the native frame filter (liboutplayfilter) behind com.lanratec.movie.filter.Filter:
// crops a YUV frame, rotates, mirrors and scales it (nearest pixel) to the output size given to
// init, in the asked output format. The GL calls stay no-ops (no renderer here).
package app.media.stub;

import com.lanratec.movie.filter.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

@Implements(Filter.class)
public class ShadowFilter {
    static final int I420 = 19, NV12 = 21, NV21 = 0x8FFF0002, ARGB = 16;

    private static final Map<Long, int[]> sizes = new HashMap<>();
    private static final Map<Long, ByteBuffer> outputs = new HashMap<>();
    private static long nextHandle = 1;

    @Implementation
    protected static synchronized long newFilter() {
        return nextHandle++;
    }

    @Implementation
    protected static synchronized int init(long handle, int width, int height, int strideAlign, int sliceAlign, int format) {
        sizes.put(handle, new int[]{width, height, format});
        outputs.put(handle, ByteBuffer.allocate(format == ARGB ? width * height * 4 : width * height * 3 / 2));
        return 0;
    }

    @Implementation
    protected static synchronized ByteBuffer getOutputBuffer(long handle) {
        return outputs.get(handle);
    }

    @Implementation
    protected static synchronized void destroy(long handle) {
        sizes.remove(handle);
        outputs.remove(handle);
    }

    @Implementation
    protected static int applyFilter(long handle, byte[] in, int size, int srcWidth, int srcHeight, int stride,
                                     int slice, int cropX, int cropY, int cropWidth, int cropHeight, int rotation,
                                     int srcFormat, boolean mirror, long timestamp) {
        int[] out;
        ByteBuffer buffer;
        synchronized (ShadowFilter.class) {
            out = sizes.get(handle);
            buffer = outputs.get(handle);
        }
        if (out == null) {
            return -1;
        }
        int w = out[0], h = out[1], format = out[2];
        stride = Math.max(stride, srcWidth);
        slice = Math.max(slice, srcHeight);
        int chroma = stride * slice;
        byte[] dst = buffer.array();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double nx = (x + 0.5) / w, ny = (y + 0.5) / h, u, v;
                if (mirror) {
                    nx = 1 - nx;
                }
                if (rotation == 90) {
                    u = ny; v = 1 - nx;
                } else if (rotation == 180) {
                    u = 1 - nx; v = 1 - ny;
                } else if (rotation == 270) {
                    u = 1 - ny; v = nx;
                } else {
                    u = nx; v = ny;
                }
                int sx = cropX + (int) (u * cropWidth), sy = cropY + (int) (v * cropHeight);
                int luma = at(in, size, sy * stride + sx);
                int cb, cr;
                if (srcFormat == I420) {
                    int i = (sy / 2) * (stride / 2) + sx / 2;
                    cb = at(in, size, chroma + i);
                    cr = at(in, size, chroma + chroma / 4 + i);
                } else {
                    int i = chroma + (sy / 2) * stride + (sx & ~1);
                    boolean vu = srcFormat == NV21;
                    cb = at(in, size, vu ? i + 1 : i);
                    cr = at(in, size, vu ? i : i + 1);
                }
                if (format == ARGB) {
                    int p = (y * w + x) * 4, c = luma - 16, d = cb - 128, e = cr - 128;
                    dst[p] = clip((298 * c + 409 * e + 128) >> 8);
                    dst[p + 1] = clip((298 * c - 100 * d - 208 * e + 128) >> 8);
                    dst[p + 2] = clip((298 * c + 516 * d + 128) >> 8);
                    dst[p + 3] = (byte) 255;
                    continue;
                }
                dst[y * w + x] = (byte) luma;
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int planeSize = w * h;
                    if (format == I420) {
                        int i = (y / 2) * (w / 2) + x / 2;
                        dst[planeSize + i] = (byte) cb;
                        dst[planeSize + planeSize / 4 + i] = (byte) cr;
                    } else {
                        int i = planeSize + (y / 2) * w + x;
                        boolean vu = format == NV21;
                        dst[i] = (byte) (vu ? cr : cb);
                        dst[i + 1] = (byte) (vu ? cb : cr);
                    }
                }
            }
        }
        buffer.position(0);
        return 0;
    }

    private static int at(byte[] data, int size, int index) {
        return index >= 0 && index < size && index < data.length ? data[index] & 0xff : 0;
    }

    private static byte clip(int value) {
        return (byte) Math.max(0, Math.min(255, value));
    }
}
