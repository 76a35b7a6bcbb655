/*
 * Gives the same read contract as the MediaCodec-based reader, using static OmxDecoder calls keyed
 * by decoder.handle. getOption opens an asset or raw-resource file descriptor, or passes the path,
 * to the decoder's init. readAt reads one video or audio unit per call and copies offset, size and
 * time into ReadPosition. A size of -1 becomes a lasting end of stream, and -2 triggers
 * fillTrackInfo. getBuffer returns the decoder's current output buffer, and reset destroys the
 * handle and closes any descriptor.
 */
package app.media;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.lanratec.movie.codec.OmxBufferInfo;
import com.lanratec.movie.codec.OmxDecoder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;

public class OmxMediaReader implements ByteSource {

    private static final String TAG = OmxMediaReader.class.getSimpleName();

    /**
     * Kept open while the decoder uses its descriptor, and closed only in reset.
     */
    private AssetFileDescriptor assetFd;
    private OmxDecoder decoder;
    private OmxBufferInfo bufferInfo;
    private BufferStats trackInfo;
    private int trackType;
    private boolean infoReady = false;
    /**
     * Once set, readAt returns -1 on every later call; nothing in this class clears it.
     */
    private boolean endOfStream = false;

    /**
     * Returns 0 on success, -5 when an asset or resource URI is given without an app Context, and
     * -3 after reset when the decoder cannot be opened.
     */
    @Override
    public final int getOption(String uri, int trackType, boolean preferSoftware) {
        boolean audioOnly;
        decoder = new OmxDecoder();
        int result = -1000;
        // trackType 1 opens the source for video; any other value opens it audio-only.
        if (trackType == 1) audioOnly = false;
        else
            audioOnly = true;

        if (uri.contains("file:///android_asset/")) {
            if (AppContext.getContext() == null) {
                Log.e("[" + TAG + "]", "Android Context must be set before load file in asset");
                return -5;
            }
            AssetManager assetManager = AppContext.getContext().getAssets();
            try {
                assetFd = assetManager.openFd(uri.replace("file:///android_asset/", ""));
                FileDescriptor fd = assetFd.getFileDescriptor();
                result = OmxDecoder.initWithFD(decoder.handle, fd, assetFd.getStartOffset(),
                        assetFd.getLength(), audioOnly) ? 0 : -1000;
            } catch (IOException e) {
                // The IOException leaves result at -1000, which the check below turns into -3.
                e.printStackTrace();
            }
        } else if (uri.contains("android.resource://")) {
            if (AppContext.getContext() == null) {
                Log.e("[" + TAG + "]", "Android Context must be set before load file in asset");
                return -5;
            }
            Resources resources = AppContext.getContext().getResources();
            int id = resources.getIdentifier(
                    uri.replace("android.resource://" + AppContext.getContext().getPackageName() + "/",
                            ""), null, AppContext.getContext().getPackageName());
            if (id != 0) {
                assetFd = resources.openRawResourceFd(id);
                FileDescriptor fd = assetFd.getFileDescriptor();
                result = OmxDecoder.initWithFD(decoder.handle, fd, assetFd.getStartOffset(),
                        assetFd.getLength(), audioOnly) ? 0 : -1000;
            }
        } else {
            result = OmxDecoder.init(decoder.handle, uri, audioOnly) ? 0 : -1000;
        }

        if (result != 0) {
            reset();
            return -3;
        }
        // Created only on success, so readAt, fillTrackInfo and getStats depend on getOption
        // having returned 0.
        bufferInfo = new OmxBufferInfo();
        trackInfo = new BufferStats();
        this.trackType = trackType;
        return 0;
    }

    /**
     * ts and mode go straight to the decoder. ReadPosition is filled before the size is checked,
     * so it is also written on -1 and -2 results.
     */
    @Override
    public final int readAt(ReadPosition position, long ts, int mode) {
        if (decoder == null) {
            Log.e("[" + TAG + "]", "Decoder is not initialized.");
            return -4;
        }
        if (endOfStream) {
            return -1;
        }
        int size;
        if (trackType == 1) {
            size = OmxDecoder.readVideo(decoder.handle, ts, bufferInfo, mode);
        } else {
            size = OmxDecoder.readAudio(decoder.handle, ts, bufferInfo, mode);
        }
        position.length = bufferInfo.getOffset();
        position.flags = bufferInfo.getSize();
        position.offset = bufferInfo.getPresentationTimeUS();
        if (size == -1) {
            endOfStream = true;
            return -1;
        }
        if (size == -2) {
            fillTrackInfo();
            return -2;
        }
        return 0;
    }

    /**
     * Returns the buffer the decoder currently holds for the track kind, or null after reset.
     */
    @Override
    public final ByteBuffer getBuffer() {
        if (decoder == null) {
            return null;
        } else if (trackType == 1) {
            return OmxDecoder.getVideoOutputBuffer(decoder.handle);
        } else {
            return OmxDecoder.getAudioOutputBuffer(decoder.handle);
        }
    }

    /**
     * Uses the same field layout as the MediaCodec reader: color format, width, height, stride and
     * slice height, with slice height equal to height for color format 21. Crop left and top come
     * from the decoder, and audio stores channel count and sample rate.
     */
    private void fillTrackInfo() {
        if (trackType == 1) {
            trackInfo.sampleRate = OmxDecoder.getColorFormat(decoder.handle);
            trackInfo.channels = OmxDecoder.getVideoWidth(decoder.handle);
            trackInfo.readCount = OmxDecoder.getVideoHeight(decoder.handle);
            trackInfo.frameHeight = OmxDecoder.getStride(decoder.handle);

            if (trackInfo.sampleRate == 21) {
                trackInfo.errorCount = trackInfo.readCount;
            } else {
                trackInfo.errorCount = OmxDecoder.getSliceHeight(decoder.handle);
            }
            trackInfo.writeCount = OmxDecoder.getCropLeft(decoder.handle);
            trackInfo.retryCount = OmxDecoder.getCropTop(decoder.handle);
            // The decoder gives no right or bottom crop, so the crop ends at the frame's last
            // column and row, as MediaCodecReader does without crop keys.
            trackInfo.frameCount = trackInfo.channels - 1;
            trackInfo.frameWidth = trackInfo.readCount - 1;
        } else {
            trackInfo.keyFrames = OmxDecoder.getAudioChannelCount(decoder.handle);
            trackInfo.bitrate = OmxDecoder.getAudioSampleRate(decoder.handle);
        }
        infoReady = true;
    }

    /**
     * Fills the stats on first use if readAt has not yet reported a format change.
     */
    @Override
    public final BufferStats getStats() {
        if (!infoReady) {
            fillTrackInfo();
        }
        return trackInfo;
    }

    /**
     * Destroys the handle only when nonzero and then zeroes it, so a second reset does not destroy
     * it again.
     */
    @Override
    public final void reset() {
        if (decoder != null) {
            if (decoder.handle != 0L) {
                OmxDecoder.destroy(decoder.handle);
                decoder.handle = 0L;
            }
            decoder = null;
        }
        if (assetFd != null) {
            try {
                assetFd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
