package app.media;

import android.os.Build;

/**
 * Picks the muxer and the reader for this device: the native OMX path below API 16 or when
 * stagefright is forced (CodecSupport's rule), else MediaCodec (with MediaMuxer from API 18).
 */
public final class MediaFactory {

    static boolean useNative() {
        return Build.VERSION.SDK_INT < 16 || CodecSupport.isForcedStagefright();
    }

    public static Mp4Muxer createMuxer() {
        if (useNative()) {
            return new Mp4Recorder();
        }
        // API 16 and 17 get Mp4Encoder. API 18 and up get AacMuxer.
        return Build.VERSION.SDK_INT >= 18 ? new AacMuxer() : new Mp4Encoder();
    }

    public static ByteSource createReader(int type) {
        return useNative() ? new OmxMediaReader() : new MediaCodecReader();
    }
}
