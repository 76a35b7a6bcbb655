/*
 * Decodes one audio or video track with the platform MediaExtractor and MediaCodec, and hands each
 * decoded buffer to the caller. getOption opens the source, selects the first usable track of the
 * requested kind, then creates, configures and starts a decoder. Each readAt call feeds compressed
 * samples into the decoder until an output event arrives. It returns -2 after a format change,
 * once BufferStats is filled. It returns 0 when a decoded buffer is ready, which getBuffer then
 * exposes through the shared outputIndex. getOption must succeed before readAt, and reset releases
 * both platform objects.
 */
package app.media;

import android.annotation.TargetApi;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MediaCodecReader implements ByteSource {

    private static final String TAG = MediaCodecReader.class.getSimpleName();

    /**
     * Created in getOption and released and nulled in reset; a null extractor is what readAt
     * checks to report an uninitialized reader.
     */
    private MediaCodec codec;
    private MediaExtractor extractor;
    private MediaCodec.BufferInfo bufferInfo;
    private BufferStats trackInfo;
    /**
     * Indexed by the buffer indices that dequeueInputBuffer and dequeueOutputBuffer return, so
     * both arrays must come from the same started codec.
     */
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;

    private int trackType;
    private boolean preferSoftware = false;

    /**
     * Set once the extractor runs out of samples and an end-of-stream input has been queued; a
     * seek in readAt clears it.
     */
    private boolean inputEos = false;
    /**
     * Set when the decoder's output flags carry end of stream; while set and no seek is requested,
     * readAt returns -1 at once.
     */
    private boolean outputEos = false;
    /**
     * Stays false until the first output format change, and decoded buffers are withheld until
     * then.
     */
    private boolean formatSet = false;
    /**
     * Last value from dequeueOutputBuffer: a real index stays held by this reader until the next
     * readAt releases it, while -1 or a negative info code means no buffer is held.
     */
    private int outputIndex = -1;
    /**
     * Lets the first seek skip codec.flush, since nothing has been queued yet.
     */
    private boolean firstInput = true;

    /**
     * trackInfo exists from construction, so getStats never returns null, even before a track is
     * opened.
     */
    public MediaCodecReader() {
        trackInfo = new BufferStats();
    }

    /**
     * Returns 0 on success and -3 after reset when the source cannot be opened or no matching
     * track, decoder, configuration or duration is found. Returns -5 if the codec's buffer arrays
     * cannot be fetched after start.
     */
    @Override
    public final int getOption(final String uri, int trackType, boolean preferSoftware) {
        this.trackType = trackType;
        this.preferSoftware = preferSoftware;
        extractor = new MediaExtractor();
        try {
            // Matching uses contains, not a prefix test. Resource URIs go through the app Context,
            // asset URIs through a file descriptor with offset and length, and any other string is
            // handed to the extractor as a path.
            if (uri.contains("android.resource://")) {
                Uri u = Uri.parse(uri);
                extractor.setDataSource(AppContext.getContext(), u, null);
            } else if (uri.contains("file:///android_asset/")) {
                AssetManager assetManager = AppContext.getContext().getAssets();
                AssetFileDescriptor assetFd;
                try {
                    assetFd = assetManager.openFd(uri.replace("file:///android_asset/", ""));
                } catch (IOException e) {
                    e.printStackTrace();
                    reset();
                    return -3;
                }
                extractor.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(),
                        assetFd.getLength());
            } else {
                extractor.setDataSource(uri);
            }
        } catch (Exception e) {
            reset();
            e.printStackTrace();
            return -3;
        }
        // trackType 1 selects video tracks; any other value selects audio.
        String typePrefix = trackType == 1 ? "video/" : "audio/";
        boolean selected = false;
        for (int trackIndex = 0, tracks = extractor.getTrackCount(); trackIndex < tracks;
             trackIndex++) {
            MediaFormat format = extractor.getTrackFormat(trackIndex);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // The first track whose MIME type has the prefix and does not contain "unknown" is
            // used; the break below stops the search there.
            if (mime.startsWith(typePrefix)) {
                if (mime.contains("unknown")) {
                    continue;
                }
                // The extractor only returns samples from selected tracks, so this must happen
                // before readAt reads any sample.
                extractor.selectTrack(trackIndex);
                try {
                    if (mime.equals(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                        // For AVC with preferSoftware, the codec list is scanned for the exact
                        // name in the string; if it is absent, the type-based decoder is used as
                        // in every other case.
                        if (preferSoftware) {
                            boolean swFound = false;
                            for (int k = 0, codecCount = MediaCodecList.getCodecCount(); k < codecCount; k++) {
                                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(k);
                                if (codecInfo.getName().equals("OMX.SEC.avc.sw.dec")) {
                                    swFound = true;
                                    break;
                                }
                            }
                            if (swFound) {
                                codec = MediaCodec.createByCodecName("OMX.SEC.avc.sw.dec");
                            } else {
                                codec = MediaCodec.createDecoderByType(mime);
                            }
                        } else {
                            codec = MediaCodec.createDecoderByType(mime);
                        }
                    } else {
                        codec = MediaCodec.createDecoderByType(mime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reset();
                    return -3;
                }
                try {
                    // No output surface is given, so decoded frames land in the codec's
                    // ByteBuffers that getBuffer returns.
                    codec.configure(format, null, null, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    reset();
                    return -3;
                }
                // Fails if the container gives no duration for the chosen track.
                try {
                    trackInfo.durationUs = format.getLong(MediaFormat.KEY_DURATION);
                } catch (Exception e) {
                    e.printStackTrace();
                    reset();
                    return -3;
                }
                selected = true;
                break;
            }
        }
        if (!selected) {
            reset();
            return -3;
        }
        // The codec must be started before its input and output buffer arrays can be fetched.
        codec.start();
        try {
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
        } catch (Exception e) {
            return -5;
        }

        bufferInfo = new MediaCodec.BufferInfo();
        return 0;
    }

    /**
     * A non-negative uSecs requests a seek to that time with seekMode passed to the extractor; a
     * negative value continues from the current point. The buffer from the previous 0 result is
     * released at the start of the loop, so its contents are valid only until the next call.
     */
    @Override
    public final int readAt(ReadPosition position, long uSecs, int seekMode) {
        if (extractor == null) {
            Log.e("[" + TAG + "]", "Decoder is not initialized.");
            return -4;
        }
        // A seek revives a stream that already reached its end by clearing both end flags and the
        // stale output flags.
        if (uSecs >= 0) {
            inputEos = false;
            outputEos = false;
            bufferInfo.flags = 0;
        }
        if (outputEos) {
            return -1;
        }

        boolean flush = false;
        do {
            // Releases the buffer handed out by the last 0 result, or one withheld because no
            // format was set yet; info codes are negative and skip this.
            if (outputIndex >= 0) {
                codec.releaseOutputBuffer(outputIndex, false);
            }
            if (!inputEos) {
                // A flush drops queued input and pending output so no frames from before the seek
                // come out. The flush flag limits it to once per call, since the loop can run many
                // times.
                if (uSecs >= 0 && !firstInput && !flush) {
                    codec.flush();
                    flush = true;
                }
                // Waits at most 1000 microseconds; with no free input slot this pass goes straight
                // on to polling output.
                int inputBufferIndex = codec.dequeueInputBuffer(1000L);
                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                    // The seek waits until an input slot is free, and uSecs then becomes -1 so
                    // later passes read on in order instead of seeking again.
                    if (uSecs >= 0) {
                        extractor.seekTo(uSecs, seekMode);
                        uSecs = -1;
                    }
                    inputBuffer.clear();
                    int sampleSize = extractor.readSampleData(inputBuffer, 0);
                    // A negative size means no samples are left; an empty buffer with the
                    // end-of-stream flag lets the decoder drain what it still holds.
                    if (sampleSize < 0) {
                        codec.queueInputBuffer(inputBufferIndex, 0, 0, 0,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputEos = true;
                    } else {
                        codec.queueInputBuffer(inputBufferIndex, 0, sampleSize,
                                extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                    firstInput = false;
                }
            }
            outputIndex = codec.dequeueOutputBuffer(bufferInfo, 1000L);
            // The flag is tested even for info codes. A real buffer that carries it is still
            // returned with 0, and the next call then returns -1.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                    == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                outputEos = true;
            }
            switch (outputIndex) {
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    break;
                // The old array may no longer match the codec's buffers, so later indices must be
                // looked up in the refreshed one.
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    outputBuffers = codec.getOutputBuffers();
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    new StringBuilder("New format ").append(codec.getOutputFormat());
                    MediaFormat format = codec.getOutputFormat();
                    if (trackType == 1) {
                        boolean hevcL22 = false;
                        // The sampleRate field receives the output color format. Two specific
                        // format values are replaced by a third when CodecSupport.isSwFallback()
                        // is true, and only the first of them sets hevcL22.
                        trackInfo.sampleRate = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                        if (trackInfo.sampleRate == 2130706433
                                && CodecSupport.isSwFallback()) {
                            trackInfo.sampleRate = -1879113727;
                            hevcL22 = true;
                        }
                        if (trackInfo.sampleRate == 2130706944
                                && CodecSupport.isSwFallback()) {
                            trackInfo.sampleRate = -1879113727;
                        }
                        try {
                            // Crop bounds are inclusive, so crop-left 0 and crop-right 1919 give a
                            // width of 1920. If any crop key is missing, the plain width and
                            // height keys are used.
                            trackInfo.channels = format.getInteger("crop-right")
                                    - format.getInteger("crop-left") + 1;
                            trackInfo.readCount = format.getInteger("crop-bottom")
                                    - format.getInteger("crop-top") + 1;
                        } catch (Exception e) {
                            trackInfo.channels = format.getInteger(MediaFormat.KEY_WIDTH);
                            trackInfo.readCount = format.getInteger(MediaFormat.KEY_HEIGHT);
                        }
                        try {
                            // For color format 21 the stride and slice height are taken as the
                            // visible width and height. Otherwise they come from the format and
                            // are raised to at least the visible size, with 0 also replaced by it.
                            if (trackInfo.sampleRate == 21) {
                                trackInfo.frameHeight = trackInfo.channels;
                                trackInfo.errorCount = trackInfo.readCount;
                            } else {
                                trackInfo.frameHeight = format.getInteger("stride");
                                trackInfo.errorCount = format.getInteger("slice-height");
                                if (trackInfo.frameHeight == 0) {
                                    trackInfo.frameHeight = trackInfo.channels;
                                } else if (trackInfo.frameHeight < trackInfo.channels) {
                                    trackInfo.frameHeight = trackInfo.channels;
                                }
                                if (trackInfo.errorCount == 0) {
                                    // With slice height 0 and color format 19, the height is
                                    // rounded up to a multiple of 16, e.g. 1080 has remainder 8
                                    // and becomes 1088.
                                    if (trackInfo.sampleRate == 19) {
                                        if (trackInfo.readCount % 16 != 0) {
                                            trackInfo.errorCount = trackInfo.readCount + (
                                                    16 - (trackInfo.readCount % 16));
                                        } else {
                                            trackInfo.errorCount = trackInfo.readCount;
                                        }
                                    } else {
                                        trackInfo.errorCount = trackInfo.readCount;
                                    }
                                } else if (trackInfo.errorCount < trackInfo.readCount) {
                                    trackInfo.errorCount = trackInfo.readCount;
                                }
                                // hevcL22 overrides the rounding above and pins the slice height
                                // to the visible height.
                                if (hevcL22) {
                                    trackInfo.errorCount = trackInfo.readCount;
                                }
                            }
                            // The raw crop coordinates are stored as well; a missing stride,
                            // slice-height or crop key sends every value to the catch below.
                            trackInfo.writeCount = format.getInteger("crop-left");
                            trackInfo.retryCount = format.getInteger("crop-top");
                            trackInfo.frameCount = format.getInteger("crop-right");
                            trackInfo.frameWidth = format.getInteger("crop-bottom");
                        } catch (Exception e) {
                            // Falls back to a full-frame crop: offsets 0, and right and bottom at
                            // width - 1 and height - 1.
                            e.printStackTrace();
                            trackInfo.frameHeight = trackInfo.channels;
                            trackInfo.errorCount = trackInfo.readCount;
                            trackInfo.writeCount = 0;
                            trackInfo.retryCount = 0;
                            trackInfo.frameCount = trackInfo.channels - 1;
                            trackInfo.frameWidth = trackInfo.readCount - 1;
                        }

                    } else {
                        // For audio, keyFrames holds the channel count and bitrate holds the
                        // sample rate.
                        trackInfo.keyFrames = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        trackInfo.bitrate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    }
                    // Returning -2 tells the caller to reread getStats; the next decoded buffer
                    // can then be returned.
                    formatSet = true;
                    return -2;
                default:
                    if (formatSet) {
                        if (trackType == 1) {
                            // For video, length is 0 and flags holds the byte count:
                            // bufferInfo.size when the buffer's limit is below its capacity,
                            // otherwise the full capacity, and 0 for an empty buffer.
                            position.length = 0;
                            if (bufferInfo.size != 0) {
                                if (outputBuffers[outputIndex].limit()
                                        < outputBuffers[outputIndex].capacity()) {
                                    position.flags = bufferInfo.size;
                                } else {
                                    position.flags = outputBuffers[outputIndex].capacity();
                                }
                            } else {
                                position.flags = 0;
                            }
                        } else {
                            // For audio, the offset and size are copied from the decoder's output
                            // info.
                            position.length = bufferInfo.offset;
                            position.flags = bufferInfo.size;
                        }
                        // Presentation time in microseconds, as set on the input sample it came
                        // from.
                        position.offset = bufferInfo.presentationTimeUs;
                        return 0;
                    } else {
                        // A buffer that arrives before any format is kept in outputIndex and
                        // released on the next loop pass.
                        LogUtil.Logger.warn(TAG, "Media format is not set");
                    }
            }
        } while (!outputEos);
        // Reached only when the end flag is seen on a pass that returned nothing.
        return -1;
    }

    /**
     * Returns the buffer of the last 0 result, rewound to position 0. It returns null when
     * outputIndex is -1, an info code, or outside the array.
     */
    @Override
    public final ByteBuffer getBuffer() {
        if (outputBuffers == null) {
            return null;
        } else if (outputIndex >= 0 && outputIndex < outputBuffers.length) {
            outputBuffers[outputIndex].position(0);
            return outputBuffers[outputIndex];
        }
        return null;
    }

    /**
     * Returns the shared object that readAt overwrites on every -2, not a snapshot.
     */
    @Override
    public final BufferStats getStats() {
        return trackInfo;
    }

    /**
     * Releases the extractor and codec and drops the buffer arrays; a later readAt then returns -4
     * until getOption runs again.
     */
    @Override
    public final void reset() {
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        inputBuffers = null;
        outputBuffers = null;
    }
}
