/*
 * Merges a list of clips into one output file. start builds the output path, creates a muxer and
 * launches an EncodeThread. The thread opens each clip in turn through a decoder and moves every
 * sample onto one continuous timeline. It writes the samples to the shared muxer, either as
 * filtered video frames or as audio converted to the output channel count and sample rate. The
 * thread reports progress, errors and the end of its stream by posting runnables to a Handler.
 * onVideoDone and onAudioDone each set a flag, and tryFinish closes the muxer and reports
 * completion only once both flags are set. cancel can stop the work at any point and deletes an
 * explicitly chosen output file that was never finished.
 */
package app.media;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.lanratec.movie.filter.Filter;
import com.lanratec.movie.mediainfo.MediaInfo;
import com.lanratec.movie.mediainfo.MediaInfoRetriever;
import com.lanratec.movie.resample.Resample;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Merges the given clips into a single MP4 file by decoding every clip and
 * re-encoding its frames on a background thread.
 */

@TargetApi(14)
public class ClipMerger extends EncodingCallbacks {
    /**
     * Log tag; the trim warning wraps it in square brackets.
     */
    private static final String TAG = ClipMerger.class.getSimpleName();

    /**
     * Instance of the class {@link EncodeThread}
     */
    private EncodeThread encodeThread;

    /**
     * Second thread that cancel flags in the same way as encodeThread, when it is set.
     */
    EncodeThread pendingThread;

    private int outSampleRate;

    private long startTimeMs;

    /**
     * Created by start and configured by the video thread in initFilters. Both threads write to
     * it. tryFinish stops it, releases it and sets it to null.
     */
    Mp4Muxer muxer;

    /**
     * Set once the video part and the audio part are done, see {@link ClipMerger#tryFinish()}
     */
    boolean videoDone = false;
    /**
     * Set by onAudioDone. Together with videoDone it is the gate checked in tryFinish.
     */
    boolean audioDone = false;

    /**
     * Guards start so that a second call does not create another muxer and thread.
     */
    private boolean started = false;

    /**
     * Once set, onVideoDone, onAudioDone and onProgress return without effect, so nothing reports
     * completion or progress after a cancel. onError still forwards.
     */
    boolean cancelled = false;

    /**
     * Indicates whether or not the process is completed
     */
    private boolean finished = false;

    private int mergeState = 0;

    private boolean mergeStopped = false;

    /**
     * @param clips value passed on to the super class
     */
    public ClipMerger(String clips) {
        super(clips);
    }

    /**
     * Passes the trim points to the parent class; trimming is only supported for one clip
     * @param startTrimUs the start point of clip to be trimmed
     * @param stopTrimUs the end point of clip to be trimmed
     */
    @Override
    public final void trim(long startTrimUs, long stopTrimUs) {
        // With more than one clip the trim points are not passed on. computeDurationMs and
        // EncodeThread.run then use whatever trim values the parent class already holds.
        if (clipPaths.size() > 1) {
            Log.e("[" + TAG + "]", "Trim is supported for one clip.");
        } else {
            super.trim(startTrimUs, stopTrimUs);
        }
    }

    /**
     *  Starts merging the clips on a background thread
     */
    public final void start() {
        // Does nothing when there are no clips or the merge has already started. started is set
        // only after the thread is launched.
        if (clipPaths.size() > 0 && !started) {
            startTimeMs = System.currentTimeMillis();
            // Default folder for the output when no explicit output path has been set.
            String outputPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            muxer = MediaFactory.createMuxer();
            CodecSupport.isSupported();
            muxer.deferAudio();

            String path;
            // Default file name built from the settings. For example, width 640, height 360,
            // frameRate 30 and scaleMode 1 with an Mp4Recorder muxer give
            // ".../ics_merge_640x360_30_1.mp4"; any other muxer type uses the jb_ prefix.
            if (this.outputPath == null) {
                if (muxer instanceof Mp4Recorder) {
                    path = outputPath + "/ics_merge_" + width + "x" + height + "_" + frameRate + "_" + scaleMode + ".mp4";
                } else {
                    path = outputPath + "/jb_merge_" + width + "x" + height + "_" + frameRate + "_" + scaleMode + ".mp4";
                }
            } else {
                path = this.outputPath;
            }
            // The muxer gets its path and tag before the thread starts, because the thread
            // configures and writes to it.
            muxer.setOutputPath(path);
            muxer.setTag(tag);
            // Mode 1 makes this the video thread. Its total length is the trimmed length or the
            // summed clip durations from computeDurationMs.
            encodeThread = new EncodeThread(clipPaths, width, height, 1, computeDurationMs());
            encodeThread.start();
            started = true;
        }
    }

    /**
     * Stops the running threads, releases the muxer and deletes the given output file
     * if the merge did not finish
     */
    public final void cancel() {
        // Setting finished makes the run loop exit at its next check. Setting cancelled stops run
        // from finishing the muxer stream and posting completion or errors.
        if (encodeThread != null) {
            encodeThread.cancelled = true;
            encodeThread.finished = true;
        }
        if (pendingThread != null) {
            pendingThread.cancelled = true;
            pendingThread.finished = true;
        }
        // Marks the merger itself cancelled so later done and progress callbacks are ignored.
        cancelled = true;
        if (muxer != null) {
            // The muxer is stopped and released here on the calling thread, and there is a
            // half-second pause between the two calls.
            muxer.stop();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            muxer.release();
        }
        // Only an explicitly set output path is deleted. A default path leaves outputPath null, so
        // its partial file stays. Once tryFinish has set finished, nothing is deleted.
        if (outputPath != null && !finished) {
            try {
                File file = new File(outputPath);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called when the video stream has ended; completion still waits for audioDone.
     */
    void onVideoDone() {
        if (!cancelled) {
            videoDone = true;
            tryFinish();
        }
    }

    /**
     * Forwards progress to the listener unless the merge was cancelled.
     */
    void onProgress(int progress) {
        if (!cancelled && callbacks != null) {
            callbacks.onProgress(progress);
        }
    }

    /**
     * Forwards errors even after a cancel, unlike the other callbacks.
     */
    void onError(String message) {
        if (callbacks != null) {
            callbacks.onError(message);
        }
    }

    /**
     * Audio counterpart of onVideoDone; whichever of the two arrives second triggers the finish.
     */
    void onAudioDone() {
        if (!cancelled) {
            audioDone = true;
            tryFinish();
        }
    }

    /**
     * Closes the muxer and reports completion once both video and audio are done
     */
    final void tryFinish() {
        // Runs only when both parts have ended. muxer is set to null after release. finished is
        // set after onComplete, and from then on cancel no longer deletes the file.
        if (videoDone && audioDone) {
            muxer.stop();
            muxer.release();
            muxer = null;
            try {
                Thread.sleep(100);
            } catch (Exception ignored) {
            }
            if (callbacks != null) {
                callbacks.onComplete();
            }
            finished = true;
        }
    }

    /**
     * Returns the trimmed length if a trim is set, else the summed duration of all clips
     * @return duration in microseconds
     */
    final long computeDurationMs() {
        // Returns microseconds. With both trim points set it returns their difference. Otherwise
        // it sums each clip's METADATA_KEY_DURATION, which is in milliseconds, times 1000. For
        // example, clips of 2000 ms and 3500 ms give 5,500,000.
        try {
            long duration = 0;
            List<String> clips = clipPaths;
            if (trimStartUs != -1 && trimEndUs != -1) {
                duration = trimEndUs - trimStartUs;
            } else {
                for (String clip : clips) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(clip);
                    // A clip without a duration value makes parseLong throw. sneakyThrow passes
                    // that on unchanged to the caller of start.
                    duration += Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
                    retriever.release();
                }
            }
            return duration;
        } catch (Throwable ex) {
            // Rethrows any Throwable, including checked exceptions, without declaring them.
            // Writing it as throw keeps the compiler satisfied that the method returns or throws.
            throw sneakyThrow(ex);
        }
    }

    /**
     * At the call site T is inferred as RuntimeException, so the unchecked cast lets a checked
     * exception escape without a throws clause. The cast is erased at runtime.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        // noinspection unchecked
        throw (T) ex;
    }

    /**
     * Worker that streams every clip through a decoder into the muxer. Mode 1 handles video frames
     * and mode 2 handles audio samples. Timestamps are kept continuous across clips through
     * ptsOffsetUs. Results reach the UI side only through runnables posted to handler.
     */
    final class EncodeThread extends Thread {
        final ClipMerger clipMerger = ClipMerger.this;
        /**
         * The no-argument Handler binds to the Looper of the thread that constructs this object,
         * which is the caller of start, not this worker. So every posted runnable runs on the
         * caller's thread, and start must be called on a thread that has a Looper.
         */
        Handler handler = new Handler();

        /**
         * Resampled samples of the first channel
         */
        private  short[] resampleOut;

        /**
         * Output buffer of the filter
         */
        private ByteBuffer filterOutput;

        /**
         * Position of the last read sample
         */
        private  ByteSource.ReadPosition pos;

        /**
         * Private copy of the path list, so later changes to the merger's list do not affect a
         * running thread.
         */
        private ArrayList<String> clipPaths;

        /**
         * Buffer for mono data duplicated to stereo
         */
        private  byte[] interleaveBuf;

        /**
         * Source frame size
         */
        private  int srcWidth, srcHeight;

        /**
         * Value from the decoder stats that readClipInfo stores and writeSample passes to the
         * filter.
         */
        private  int trackIndex;

        /**
         * Cropping co-ordinate values
         */
        private  int cropLeft, cropTop, cropWidth, cropHeight;

        /**
         * Rotation of the clip in degrees
         */
        private  int rotation;

        /**
         * Color format of the decoded frames
         */
        private  int colorFormat;

        private  Filter filter;

        private  ByteSource decoder;

        /**
         * Data of the current sample
         */
        private  byte[] frameBuf;

        /**
         * Data of the last sample which was read
         */
        private  byte[] lastFrame;

        /**
         * Filtered frame which is passed to the muxer
         */
        private  byte[] outBuf;

        /**
         * The channel-split buffers from here down are reused across samples and reallocated only
         * when the chunk size changes.
         */
        private  byte[] leftBytes;

        private  byte[] rightBytes;

        private  short[] leftSamples;

        private  short[] rightSamples;

        private  byte[] resampleOutLeft;

        private  short[] resampleOutRight;

        private  byte[] resampleOutRightBytes;

        /**
         * Resampled audio data
         */
        private  byte[] resampleBytes;

        /**
         * Input sample rate
         */
        private  int inSampleRate;

        /**
         * Channel mode of the input audio, 1 for mono
         */
        private  int channelMode;

        private  int sampleRate = ClipMerger.this.frameRate;

        /**
         * Duration of one output frame in micro secs
         */
        private  long sampleDurationUs = 1000000 / ClipMerger.this.frameRate;

        /**
         * Frames written to the muxer
         */
        private  long samplesWritten = 0;

        /**
         * Starts at -1 because openNextClip increments before use, so the first call opens clip 0.
         */
        private  int clipIndex = -1;

        private  boolean decodeStarted = false;

        /**
         * When set, the clips are looped and the trim points of the merger are not used
         */
        boolean fastPath = false;

        /**
         * Tracks whether the native resampler is open. It is closed for each new audio clip in
         * openNextClip and at the end of run.
         */
        private  boolean resampleInitialized = false;

        /**
         * Frame rate of the current clip
         */
        private  float frameRate;

        /**
         * Total output duration in micro secs
         */
        private  long totalUs;

        /**
         * Duration of the current clip
         */
        private  long durationUs;

        /**
         * Start of the current clip on the output timeline. It grows by each finished clip's last
         * timestamp, plus a 10 ms gap once it is non-zero.
         */
        private  long ptsOffsetUs = 0;

        /**
         * Latest timestamp seen in the current clip; video values are divided by playbackSpeed. It
         * is reset per clip and added to ptsOffsetUs when the clip ends.
         */
        private  long lastFramePts = 0;

        /**
         * Last output timestamp handed to writeSample. It keeps later frames from being stamped
         * earlier than it.
         */
        private  long lastWrittenPts = -1;
        private  boolean clipDone = false;
        /**
         * Volatile because cancel sets it from another thread to stop the run loop.
         */
        volatile boolean finished = false;
        private  boolean limitReached = false;
        private  boolean completed = false;
        private  boolean initialized = false;
        private  boolean eofReached = false;
        int progress = 0;

        /**
         * 1 encodes video frames, 2 encodes audio samples
         */
        private  int mode;

        private  int outWidth, outHeight;

        private  int flipMode;

        /**
         * Trim start in microseconds, or -1 when there is none. run clears it once the first
         * sample at or after it has been read.
         */
        private long seekUs = -1;

        private  long trimEndUs = -1;

        /**
         * Source timestamp of the first accepted sample of the current clip, which is subtracted
         * to make clip times start at zero. openNextClip resets it to -1.
         */
        private  long firstPtsUs = -1;

        private  boolean seekDone = false;

        private  long startWallMs;

        /**
         * Posted with a delay once the video stream completes.
         */
        FinishRunnable finishRunnable = new FinishRunnable(this);

        long delayMs;
        volatile boolean cancelled = false;

        /**
         * totalUs is divided by playbackSpeed to give the output length. For example, 10,000,000
         * us at speed 2 becomes 5,000,000 us.
         */
        public EncodeThread(List<String> paths, int width, int height, int mode, long totalUs) {
            clipPaths = new ArrayList<String>(paths);
            this.mode = mode;
            this.totalUs = (long) (totalUs / playbackSpeed);
            outWidth = width;
            outHeight = height;
        }

        @Override
        public final void run() {
            // With no clips the thread only posts NoClipRunnable and ends.
            if (clipPaths.size() == 0) {
                handler.post(new NoClipRunnable(this));
                return;
            }

            startWallMs = System.currentTimeMillis();

            // Outside fastPath, the merger's trim points are copied into this thread.
            if (!fastPath) {
                seekUs = trimStartUs;
                trimEndUs = ClipMerger.this.trimEndUs;
            }

            // Both trim points must be set for trimming; otherwise both are cleared. For example,
            // a trim from 2,000,000 to 7,000,000 at speed 1 gives totalUs 5,000,000.
            if (trimEndUs != -1 && seekUs != -1) {
                totalUs = (long) ((trimEndUs - seekUs) / playbackSpeed);
            } else {
                seekUs = -1;
                trimEndUs = -1;
            }

            boolean streaming = true;
            // The result is ignored. If this first clip fails to open, decoder stays null, result
            // stays -1, and the loop below moves on to the next clip.
            openNextClip();

            while (!finished) {
                if (streaming) {
                    int result = -1;

                    if (decoder != null) {
                        try {
                            // The seek is done only once per thread, because seekDone is never
                            // reset, so the trim start applies only to the first clip read.
                            if (!seekDone && seekUs > 0) {
                                // read from the trim start point
                                result = decoder.readAt(pos, seekUs, 0);
                                seekDone = true;
                            } else {
                                result = decoder.readAt(pos, -1, 2);
                            }
                        } catch (final Exception ex) {
                            // Read failures post error 1001 for video and 1000 for audio, then end
                            // the current clip as if it had run out.
                            if (mode == 1) {
                                String message = ex.getMessage();
                                handler.post(new ErrorRunnable(this, 1001, message));
                            } else {
                                String message = ex.getMessage();
                                handler.post(new ErrorRunnable(this, 1000, message));
                            }
                            result = -1;
                        }
                        // As handled here, -1 ends the clip, -2 means the format is known, and any
                        // other value is a sample described by pos.
                        if (result == -1) {
                            streaming = false;
                        } else if (result == -2) {
                            // Format information arrived before any sample. The clip info is read,
                            // and the encoders and filter are set up once per thread; if setup
                            // fails the loop stops without completing.
                            readClipInfo();
                            eofReached = true;
                            if (!initialized) {
                                if (!initFilters())
                                    break;
                                initialized = true;
                            }
                        } else {
                            // Samples before the trim start are dropped.
                            if (seekUs != -1 && pos.offset < seekUs) {
                                continue;
                            }
                            // The first sample at or after the trim start, or the first sample of
                            // each clip, fixes firstPtsUs. Video timestamps are scaled by
                            // playbackSpeed; audio timestamps are not.
                            if (seekUs != -1) {
                                if (mode == 2) {
                                    firstPtsUs = pos.offset;
                                } else {
                                    firstPtsUs = (long) (pos.offset / playbackSpeed);
                                }
                            } else {
                                if (firstPtsUs == -1) {
                                    if (mode == 2) {
                                        firstPtsUs = pos.offset;
                                    } else {
                                        firstPtsUs = (long) (pos.offset / playbackSpeed);
                                    }
                                }
                            }
                            seekUs = -1;
                            ByteBuffer buf = decoder.getBuffer();

                            long newPtsUs;
                            long curUs;
                            // For audio the output time equals the rebased source time. For video,
                            // curUs counts frames already written at the output rate, while
                            // newPtsUs is where the source says this frame belongs. For example,
                            // at 30 fps sampleDurationUs is 33,333, so after 10 frames curUs is
                            // 333,330.
                            if (mode == 2) {
                                curUs = ptsOffsetUs + pos.offset - firstPtsUs;
                                newPtsUs = ptsOffsetUs + pos.offset - firstPtsUs;
                            } else {
                                curUs = (samplesWritten * sampleDurationUs);
                                newPtsUs = ptsOffsetUs + (long) (pos.offset / playbackSpeed) - firstPtsUs;
                            }

                            // A sample past the output length ends the whole merge instead of
                            // being written.
                            if (newPtsUs > totalUs) {
                                limitReached = true;
                            } else {
                                int percent;
                                // These two muxer types scale progress to the full 100; the others
                                // use only half the scale. For example, 2,500,000 of 5,000,000 us
                                // gives 50 or 25. Only the video thread posts progress.
                                if (muxer instanceof AacMuxer || muxer instanceof Mp4Encoder) {
                                    percent = (int) (((float) curUs / totalUs) * 100);
                                } else {
                                    percent = (int) (((float) curUs / totalUs) * 50);
                                }
                                if (progress != percent) {
                                    progress = percent;
                                    if (mode == 1) {
                                        handler.post(new ProgressRunnable(this));
                                    }
                                }

                                boolean skipWrite = false;
                                // Keeps video at a constant frame rate. For example, at 30 fps
                                // with curUs 333,330 and newPtsUs 400,000, the last frame is
                                // written at 333,330, 366,663 and 399,996, and then curUs becomes
                                // 433,329. The loop stops there and the new frame is not written.
                                if (mode == 1 && curUs != newPtsUs) {
                                    if (curUs < newPtsUs) {
                                        // Without a previous frame, such as at the very start,
                                        // nothing is repeated and the current frame is written
                                        // normally.
                                        if (lastFrame != null) {
                                            // repeat the last frame until the output catches up
                                            // or a write fails
                                            while (curUs < newPtsUs) {
                                                writeSample(lastFrame, curUs);
                                                if (curUs == samplesWritten * sampleDurationUs) {
                                                    break;
                                                }
                                                curUs = (samplesWritten * sampleDurationUs);
                                            }
                                            skipWrite = true;
                                        }
                                    } else if (curUs > newPtsUs) {
                                        // the output is already ahead of this frame
                                        skipWrite = true;
                                    }
                                }
                                // As used here, pos.flags holds the sample's byte count and
                                // pos.length its start offset in the decoder buffer. A zero size
                                // writes nothing.
                                if (pos.flags > 0) {
                                    if (!eofReached) {
                                        readClipInfo();
                                        eofReached = true;
                                    }
                                    if (!initialized) {
                                        if (!initFilters()) {
                                            break;
                                        }
                                        initialized = true;
                                    }

                                    // Tracks the clip's latest timestamp. This value later shifts
                                    // ptsOffsetUs so that the next clip follows this one.
                                    if (lastFramePts < pos.offset) {
                                        if (mode == 1) {
                                            lastFramePts = (long) (pos.offset / playbackSpeed);
                                        } else {
                                            lastFramePts = pos.offset;
                                        }
                                    }

                                    // lastFrame may be this same array. The repeat loop above
                                    // therefore has to run before this copy overwrites it with the
                                    // new sample.
                                    if (frameBuf == null || frameBuf.length != pos.flags) {
                                        frameBuf = new byte[pos.flags];
                                    }
                                    buf.position(pos.length);
                                    buf.get(frameBuf, 0, pos.flags);

                                    // Prevents output timestamps from going backwards when a
                                    // frame's computed time is behind the last one written.
                                    if (lastWrittenPts != -1 && lastWrittenPts > curUs) {
                                        curUs = lastWrittenPts;
                                    }
                                    if (!skipWrite) {
                                        writeSample(frameBuf, curUs);
                                    }
                                    lastFrame = frameBuf;
                                    lastWrittenPts = curUs;
                                }
                            }
                        }
                    }

                    // Keeps reading the same clip while samples still arrive and the length limit
                    // has not been hit.
                    if (!limitReached && (finished || result != -1)) {
                        continue;
                    }
                    // Evaluated as (last clip done and not looping) or limit reached. Either case
                    // ends the loop and marks the run completed.
                    if (clipIndex >= clipPaths.size() - 1 && !fastPath || limitReached) {
                        completed = true;
                        finished = true;
                        continue;
                    }
                    // Moves the timeline past the clip that just ended.
                    ptsOffsetUs += lastFramePts;

                    // In fastPath the list wraps, so openNextClip reopens clip 0 after the last
                    // clip.
                    if (fastPath && (clipIndex == clipPaths.size() - 1)) {
                        clipIndex = -1;
                    }

                    int res;
                    // Result 3 (silence written) and 4 (open failed) both move on to the following
                    // clip. Result 2 means the list is exhausted, which completes the run.
                    while ((res = openNextClip()) != 1) {
                        if (res == 2) {
                            limitReached = true;
                            completed = true;
                            finished = true;
                            break;
                        }
                    }
                    streaming = true;
                }
            }

            // Releases the decoder whether the loop ended normally, through cancel or through a
            // failed setup.
            if (decoder != null) {
                decoder.reset();
                decoder = null;
            }

            if (completed && !cancelled) {
                boolean recordingFinished;
                if (mode == 1) {
                    // Delay is the elapsed wall time scaled by playbackSpeed, then times 50/100
                    // and divided by 50, which is about one hundredth of it, with a floor of 100
                    // ms. For example, 20,000 ms at speed 1 gives 200 ms.
                    delayMs = ((long) ((System.currentTimeMillis() - startWallMs) / playbackSpeed) * 50 / 100) / 50;
                    if (delayMs < 100) {
                        delayMs = 100;
                    }
                    handler.postDelayed(finishRunnable, delayMs);
                    // Each thread ends its own stream; video and audio are written through the
                    // same muxer, which closes the file once both have ended.
                    recordingFinished = muxer.finishVideo();
                } else {
                    recordingFinished = muxer.finishAudio();
                }
                // On success CompleteRunnable is posted after 100 ms. Otherwise error 1100 carries
                // the muxer's own message.
                if (!cancelled) {
                    if (recordingFinished) {
                        handler.postDelayed(new CompleteRunnable(this), 100);
                    } else {
                        String message = muxer.getErrorMessage();
                        handler.post(new ErrorRunnable(this, 1100, message));
                    }
                }

            }

            // A handle of 0 means no native filter exists, so destroy runs at most once.
            if (filter != null && filter.handle != 0) {
                Filter.destroy(filter.handle);
                filter.handle = 0;
            }

            // Releases the native resampler if the last audio clip opened it.
            if (resampleInitialized) {
                Resample.close();
                resampleInitialized = false;
            }
        }

        /**
         * Configures the muxer's encoders and the filter for the video thread
         * @return false if the encoders could not be configured
         */
        private boolean initFilters() {
            // The audio thread skips all setup. Both encoders and outSampleRate are set here by
            // the video thread, and the audio thread relies on those values.
            if (mode == 2) {
                return true;
            }
            CodecSupport.probe();
            // Falls back to 22050 Hz when the input sample rate is 0.
            outSampleRate = inputSampleRate != 0 ? inputSampleRate : 22050;

            // Setup failures post distinct codes: 1002 for video configuration, 1003 for audio
            // parameters and 1004 for starting the encoders. Each one stops setup.
            try {
                muxer.configureVideo(width, height, CodecSupport.getAvcLevel(), CodecSupport.getAacLevel(),
                        ClipMerger.this.frameRate, videoBitrate, iFrameInterval, CodecSupport.getFallbackType(), CodecSupport.getCompatCodecType());
            } catch (InvalidParameterException e) {
                e.printStackTrace();
                String message = e.getMessage();
                handler.post(new ErrorRunnable(this, 1002, message));
                return false;
            } catch (EncoderException e) {
                e.printStackTrace();
                String message = e.getMessage();
                handler.post(new ErrorRunnable(this, 1002, message));
                return false;
            }

            try {
                muxer.setAudioParams(outSampleRate, audioBitrate, channels);
            } catch (InvalidParameterException e) {
                e.printStackTrace();
                String message = e.getMessage();
                handler.post(new ErrorRunnable(this, 1003, message));
                return false;
            } catch (EncoderException e) {
                e.printStackTrace();
                String message = e.getMessage();
                handler.post(new ErrorRunnable(this, 1003, message));
                return false;
            }

            try {
                muxer.startEncoders();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                String message = e.getMessage();
                handler.post(new ErrorRunnable(this, 1004, message));
                return false;
            }

            // A new filter object is created each time setup runs.
            filter = new Filter();
            // The output buffer is only taken when init returns 0; otherwise setup stops here.
            if (Filter.init(filter.handle, outWidth, outHeight, CodecSupport.getAvcLevel(), CodecSupport.getAacLevel(), CodecSupport.getCompatCodecType()) == 0) {
                filter.outputBuffer = Filter.getOutputBuffer(filter.handle);
            } else {
                return false;
            }
            Filter.setScaleFilter(filter.handle, scaleMode);
            // The GL rotation is forced to 0 when CodecSupport reports no codec.
            Filter.initGLFilter(filter.handle, 0, 2, 0, true, !CodecSupport.hasCodec() ? 0 : glRotation, false);
            Filter.setGLFilterType(filter.handle, 0);
            // The filter's output buffer is rewound and kept as filterOutput, which writeSample
            // reads after every filtered frame.
            filter.outputBuffer.position(0);
            filterOutput = filter.outputBuffer;

            // The start notice is posted only after every step above has succeeded.
            handler.post(new StartRunnable(this));
            return true;
        }

        /**
         * Passes a sample to the muxer: filtered video frames in mode 1, audio samples
         * converted to the output channels and sample rate otherwise
         * @param data sample data
         * @param ptsUs presentation time of the sample
         */
        private void writeSample(byte[] data, long ptsUs) {
            try {
                if (mode == 1) {
                    // Filters the raw frame with the crop, rotation and color values from
                    // readClipInfo. It then copies the whole filter output, up to its limit, into
                    // outBuf for the muxer.
                    filter.filter(data, data.length, srcWidth, srcHeight, flipMode , trackIndex , cropLeft, cropTop, cropWidth, cropHeight, rotation, colorFormat, false, 0);
                    filterOutput.position(0);
                    if (outBuf == null || outBuf.length != filterOutput.limit()) {
                        outBuf = new byte[filterOutput.limit()];
                    }
                    filterOutput.get(outBuf);
                    muxer.writeVideo(outBuf, filterOutput.limit(), ptsUs);
                    // Counted only after a successful write. The repeat loop in run compares this
                    // count to detect a failed write.
                    samplesWritten++;
                } else {
                    LogUtil.Logger.log(TAG, "Audio PTS : " + ptsUs);
                    byte[] writeData = data;
                    // channelMode 1 means mono input, which is duplicated when the output is
                    // stereo. Stereo input with mono output is split into channels and mixed.
                    if (channelMode == 1) {
                        if (channels == 2) {
                            writeData = duplicateSamples(writeData);
                        }
                    } else {
                        if (channels == 1) {
                            // Stereo 16-bit audio uses 4 bytes per frame. For example, 4096 bytes
                            // give 2048 bytes and 1024 samples per channel.
                            if (leftSamples == null || leftSamples.length != writeData.length / 4) {
                                leftBytes = new byte[writeData.length / 2];
                                rightBytes = new byte[writeData.length / 2];
                                leftSamples = new short[writeData.length / 4];
                                rightSamples = new short[writeData.length / 4];
                            }
                            splitChannels(writeData, leftBytes, rightBytes);
                            ByteBuffer.wrap(leftBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(leftSamples);
                            ByteBuffer.wrap(rightBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(rightSamples);
                            short[] interleaved = ConditionalTypeAdapter.ConditionalTypeAdapterFactory.mixSamples(leftSamples, rightSamples);
                            writeData = new byte[interleaved.length << 1];
                            ByteBuffer.wrap(writeData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(interleaved, 0, interleaved.length);
                        }
                    }

                    // Resampling runs only when the input and output rates differ; the channel
                    // layout already matches the output at this point.
                    if (inSampleRate != outSampleRate) {
                        if (channels == 2) {
                            if (leftSamples == null || leftSamples.length != writeData.length / 4) {
                                leftBytes = new byte[writeData.length / 2];
                                rightBytes = new byte[writeData.length / 2];
                                leftSamples = new short[writeData.length / 4];
                                rightSamples = new short[writeData.length / 4];
                            }
                            splitChannels(writeData, leftBytes, rightBytes);
                            ByteBuffer.wrap(leftBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(leftSamples);
                            ByteBuffer.wrap(rightBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(rightSamples);
                            if (outSampleRate > inSampleRate) {
                                // Room for upsampled output. For example, 1024 samples from 22050
                                // to 44100 Hz gives ceil(2.0)+1 = 3, so 3072 samples per channel.
                                int max = leftSamples.length * (int) (Math.ceil((float) outSampleRate / inSampleRate) + 1);
                                if (resampleOut == null || resampleOut.length != max) {
                                    resampleOut = new short[max];
                                    resampleOutLeft = new byte[max << 1];
                                    resampleOutRight = new short[max];
                                    resampleOutRightBytes = new byte[max << 1];
                                }
                            } else {
                                if (resampleOut == null || resampleOut.length != leftSamples.length) {
                                    resampleOut = new short[leftSamples.length];
                                    resampleOutLeft = new byte[leftSamples.length << 1];
                                    resampleOutRight = new short[leftSamples.length];
                                    resampleOutRightBytes = new byte[leftSamples.length << 1];
                                }
                            }

                            // The resampler is opened once per clip, sized from the first chunk as
                            // writeData.length/2. It is reopened after openNextClip closes it.
                            if (!resampleInitialized) {
                                Resample.initialize(inSampleRate, outSampleRate, writeData.length/2, 2);
                                resampleInitialized = true;
                            }

                            int resampleRes = Resample.process(leftSamples, resampleOut, 0, false);
                            Resample.process(rightSamples, resampleOutRight, 1, false);
                            // resampleRes is the sample count per channel, so the stereo byte size
                            // is resampleRes*4.
                            if (resampleBytes == null || resampleBytes.length != resampleRes << 2) {
                                resampleBytes = new byte[resampleRes << 2];
                            }
                            ByteBuffer.wrap(resampleOutLeft).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(resampleOut, 0, resampleRes);
                            ByteBuffer.wrap(resampleOutRightBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(resampleOutRight, 0, resampleRes);
                            // The size argument is the byte length of one channel, resampleRes*2.
                            interleaveChannels(resampleBytes, resampleOutLeft, resampleOutRightBytes, resampleRes << 1);
                        } else {
                            if (leftSamples == null || leftSamples.length != writeData.length / 2) {
                                leftBytes = new byte[writeData.length];
                                rightBytes = new byte[writeData.length];
                                leftSamples = new short[writeData.length / 2];
                                rightSamples = new short[writeData.length / 2];
                            }
                            ByteBuffer.wrap(writeData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(leftSamples);
                            if (outSampleRate > inSampleRate) {
                                int max = leftSamples.length * (int) (Math.ceil((float) outSampleRate / inSampleRate) + 1);
                                if (resampleOut == null || resampleOut.length != max) {
                                    resampleOut = new short[max];
                                    resampleOutLeft = new byte[max << 1];
                                }
                            } else {
                                if (resampleOut == null || resampleOut.length != leftSamples.length) {
                                    resampleOut = new short[leftSamples.length];
                                    resampleOutLeft = new byte[leftSamples.length << 1];
                                }
                            }

                            if (!resampleInitialized) {
                                Resample.initialize(inSampleRate, outSampleRate, writeData.length/2, 1);
                                resampleInitialized = true;
                            }

                            int resampleRes = Resample.process(leftSamples, resampleOut, 0, false);
                            // Mono output needs 2 bytes per resampled sample.
                            if (resampleBytes == null || resampleBytes.length != resampleRes << 1) {
                                resampleBytes = new byte[resampleRes << 1];
                            }
                            ByteBuffer.wrap(resampleBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(resampleOut, 0, resampleRes);
                        }
                        writeData = resampleBytes;
                    }
                    muxer.writeAudio(writeData, writeData.length, ptsUs);

                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Duplicate the samples in case of mono audio
         * @param data byte array data
         * @return data
         */
        private byte[] duplicateSamples(byte[] data) {
            // Each 16-bit sample is written twice, doubling the size. For example, bytes a,b,c,d
            // become a,b,a,b,c,d,c,d. The returned array is reused by the next call.
            if (interleaveBuf == null || interleaveBuf.length != data.length << 1)
                interleaveBuf = new byte[data.length << 1];
            for (int i = 0, size = data.length; i < size; i += 2) {
                interleaveBuf[i << 1] = data[i];
                interleaveBuf[(i << 1) + 1] = data[i + 1];
                interleaveBuf[(i << 1) + 2] = data[i];
                interleaveBuf[(i << 1) + 3] = data[i + 1];
            }
            return interleaveBuf;
        }

        /**
         * Split interleaved 16 bit stereo data into its left and right channels
         * @param data audio data
         * @param left left channel from the audio data
         * @param right right channel from the audio data
         */
        private void splitChannels(byte[] data, byte[] left, byte[] right) {
            // Each 4-byte stereo frame gives 2 bytes to the left array and 2 to the right. The
            // data length is taken as a multiple of 4.
            for (int i = 0, size = data.length; i < size; i += 4) {
                left[i / 2] = data[i];
                left[i / 2 + 1] = data[i + 1];

                right[i / 2] = data[i + 2];
                right[i / 2 + 1] = data[i + 3];
            }
        }

        /**
         * Interleave the 16 bit left and right channel data into stereo data
         * @param data output audio data
         * @param left left channel from audio
         * @param right right channel from audio
         * @param size  size of the channel data in bytes
         */
        private void interleaveChannels(byte[] data, byte[] left, byte[] right, int size) {
            // Inverse of splitChannels. The loop steps 2 bytes through each channel and writes 4
            // bytes per step into data.
            for (int i = 0; i < size; i += 2) {
                data[i << 1] = left[i];
                data[(i << 1) + 1] = left[i + 1];
                data[(i << 1) + 2] = right[i];
                data[(i << 1) + 3] = right[i + 1];
            }
        }

        /**
         * Reads the decoder's format and computes the crop rectangle (mode 1)
         * or the input audio format (mode 2)
         */
        private void readClipInfo() {
            // The decoder stats carry the video format in mode 1 and the audio format in mode 2,
            // mapped field by field as below.
            ByteSource.BufferStats stats = decoder.getStats();
            if (mode == 1) {
                colorFormat = stats.sampleRate;
                srcWidth = stats.channels;
                srcHeight = stats.readCount;

                int sourceHeight = srcHeight;
                // A 1088-line source is treated as 1080 lines when the crop is centred.
                if (srcHeight == 1088) {
                    sourceHeight = 1080;
                }

                if (cropRect == null) {
                    int outWidth = ClipMerger.this.width;
                    int outHeight = ClipMerger.this.height;
                    // Picks the largest centred area with the output aspect ratio. Rotated clips
                    // compare the ratio the other way round. For example, a 1920x1080 source and
                    // 640x640 output give a 1080x1080 crop at left 420, top 0.
                    if (rotation == 90 || rotation == 270) {
                        if ((float) sourceHeight / srcWidth >= (float) outWidth / outHeight) {
                            cropWidth = srcWidth;
                            cropHeight = (int) (srcWidth * ((float) outWidth / outHeight));
                        } else {
                            cropWidth = (int) (sourceHeight * ((float) outHeight / outWidth));
                            cropHeight = sourceHeight;
                        }
                    } else {
                        if ((float) srcWidth / sourceHeight >= (float) outWidth / outHeight) {
                            cropWidth = (int) (sourceHeight * ((float) outWidth / outHeight));
                            cropHeight = sourceHeight;
                        } else {
                            cropWidth = srcWidth;
                            cropHeight = (int) (srcWidth * ((float) outHeight / outWidth));
                        }
                    }

                    cropLeft = (srcWidth - cropWidth) / 2;
                    cropTop = (sourceHeight - cropHeight) / 2;
                } else {
                    // An explicit crop rectangle has inclusive edges, hence the +1. Its size is
                    // clamped to the source size.
                    Rect cropRect = ClipMerger.this.cropRect;
                    cropLeft = cropRect.left;
                    cropTop = cropRect.top;
                    cropWidth = cropRect.right - cropRect.left + 1;
                    cropHeight = cropRect.bottom - cropRect.top + 1;

                    if (cropWidth > srcWidth) {
                        cropWidth = srcWidth;
                    }

                    if (cropHeight > srcHeight) {
                        cropHeight = srcHeight;
                    }
                }

                flipMode = stats.frameHeight;
                trackIndex = stats.errorCount;

                // Adds extra offsets from the decoder stats to the crop origin.
                cropLeft += stats.writeCount;
                cropTop += stats.retryCount;

                // Rounds every crop value down to an even number. For example, 421 becomes 420.
                cropLeft &= ~1;
                cropTop &= ~1;
                cropWidth &= ~1;
                cropHeight &= ~1;
            } else {
                // For audio only the input sample rate and channel mode are taken.
                inSampleRate = stats.bitrate;
                channelMode = stats.keyFrames;
            }
        }

        /**
         * Opens the next clip
         * @return 1 when opened, 2 when no clip is left, 3 when silence was written
         * in its place and 4 when it could not be opened
         */
        private int openNextClip() {
            // The index is advanced before anything can fail, so the next call after a failure
            // tries the following clip.
            clipIndex++;
            if (decoder != null) {
                decoder.reset();
                decoder = null;
            }
            if (clipIndex > clipPaths.size() - 1) {
                return 2;
            }

            if (clipPaths.size() == 0) return 2;
            decodeStarted = false;
            clipDone = false;
            firstPtsUs = -1;
            // A fresh reader is created for each clip.
            decoder = MediaFactory.createReader(0);

            int res = -5;
            if (mode == 1) {
                res = decoder.getOption(clipPaths.get(clipIndex), 1, false);
            } else {
                // Audio is opened only when fast reading is allowed and the speed is 1 or fastPath
                // is on. Otherwise res stays -5 and the clip is filled with silence.
                if (!noFastPath && (playbackSpeed == 1 || fastPath)) {
                    res = decoder.getOption(clipPaths.get(clipIndex), 2, false);
                }
            }
            if (res != 0) {
                if (mode == 2) {
                    if (decoder != null) {
                        decoder.reset();
                        decoder = null;
                    }
                    // Silence lasts the clip's duration divided by playbackSpeed.
                    long ptsUs = (long) (MediaInfoRetriever.getDuration(clipPaths.get(clipIndex)) / playbackSpeed);
                    writeSilence(ptsUs);
                    return 3;
                } else {
                    if (decoder != null) {
                        decoder.reset();
                        decoder = null;
                    }
                    return 4;
                }
            }


            if (mode == 1) {
                MediaInfo info = MediaInfoRetriever.getFullInfo(clipPaths.get(clipIndex));

                durationUs = info.durationUS;
                rotation = info.rotation;
                frameRate = info.frameRate;

            } else {
                durationUs = MediaInfoRetriever.getDuration(clipPaths.get(clipIndex));

                // Closes the resampler so that the next audio chunk reopens it for this clip's
                // sample rate.
                if (resampleInitialized) {
                    Resample.close();
                    resampleInitialized = false;
                }
            }

            // A new read position per clip, so no offsets carry over from the previous clip.
            pos = new ByteSource.ReadPosition();

            lastFramePts = 0;

            eofReached = false;

            if (ptsOffsetUs != 0) {
                ptsOffsetUs += 10000; // 10ms gap between files
            }

            return 1;
        }

        /**
         * Writes silent 25 ms chunks in place of a clip whose audio could not be opened
         * @param ptsUs duration to fill
         */
        private void writeSilence(long ptsUs) {
            // Chunk size is one fortieth of a second of 16-bit audio. For example, 44100 Hz stereo
            // gives 44100*4/40 = 4410 bytes, and mono gives 2205.
            int size;
            if (channels == 2) {
                size = (outSampleRate << 2) / 40;
            } else {
                size = (outSampleRate << 1) / 40;
            }
            byte[] aacSilence = new byte[size];
            Arrays.fill(aacSilence, (byte) 0);

            if (ptsOffsetUs != 0) {
                ptsOffsetUs += 10000; // 10ms gap between files
            }

            // Writes one chunk every 25,000 us until the clip's duration is covered or the output
            // length totalUs is reached.
            for (long i = 0; i < ptsUs && ptsOffsetUs + i < totalUs; i += 25000) {
                muxer.writeAudio(aacSilence, aacSilence.length, ptsOffsetUs + i);
            }

            // The timeline advances by the full duration even when the loop stopped early at
            // totalUs.
            ptsOffsetUs += ptsUs;
        }
    }
}
