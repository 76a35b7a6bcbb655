/*
 * Records camera frames and microphone audio into an MP4 file through an Mp4Muxer, with one worker
 * thread per stream. Callers set sizes, rates, paths and the activity, then call startRecording,
 * which creates and configures the muxer and starts a VideoThread and, if audio was enabled, an
 * AudioThread. queueVideoFrame and queueAudioFrame push byte arrays with microsecond timestamps
 * onto each thread's queue. stopRecording only sets finishing: each thread drains its queue, runs
 * onStop and release, and the two onStop methods use videoStopped and showReviewPrompt under the
 * recorder's monitor so that one finish task reaches the UI handler. onEncodingFinished then
 * releases the muxer and hands the result to the activity.
 */
package app.media;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.ViewGroup;

import com.lanratec.movie.filter.Filter;
import com.lanratec.movie.resample.Resample;
import com.lordevan.hyperlapse.BaseActivity;
import com.lordevan.hyperlapse.activity.RecorderActivity;
import com.lordevan.hyperlapse.activity.RecorderActivity_;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidParameterException;
import java.util.ArrayList;

public class VideoRecorder {
    private static final String TAG = VideoRecorder.class.getSimpleName();

    //Output settings
    private int outputWidth = 640;
    /**
     * Output frame size, given to configureVideo and the native filter init, and used by
     * adjustCropSize to choose the crop aspect ratio.
     */
    private int outputHeight = 480;
    /**
     * Bits per second, passed unchanged to configureVideo when a recording starts.
     */
    private int bitrate = 2000000;
    /**
     * Sets the output timestamp grid: VideoThread divides one second by it, so 30 gives 33333 µs
     * per frame.
     */
    private int frameRate = 30;
    /**
     * Passed unchanged to configureVideo; changing it affects only recordings started afterwards.
     */
    private int keyFrameInterval = 1;
    /**
     * Flags for the native filter.
     */
    private int filterFlags = 0x8FFF0002;
    /**
     * Read only in startRecording, so setRotation during a recording has no effect until the next
     * one.
     */
    private int rotation = 0;

    /**
     * Target audio bitrate, given to setAudioParams only when audio is enabled.
     */
    private int audioBitrate = 128000;
    /**
     * Output rate; AudioThread resamples only when sourceSampleRate differs from this value.
     */
    private int audioSampleRate = 44100;
    /**
     * Output channel count: 1 makes AudioThread mix stereo input down, and 2 makes it duplicate
     * mono input or keep both channels through resampling.
     */
    private int audioChannels = 1;

    //Audio resampling variables
    private boolean resamplerReady = false;

    //Flags
    private boolean videoStopped = false;
    /**
     * Part of the stop handshake: enableAudio clears it, and only AudioThread.onStop or resetAudio
     * sets it again, so VideoThread.onStop posts its finish task only when no audio thread is
     * still due to finish.
     */
    private boolean showReviewPrompt = true;
    /**
     * Set by enableAudio and cleared by resetAudio; startRecording reads it to decide whether to
     * configure audio and start an AudioThread.
     */
    private boolean audioEnabled = false;

    /**
     * Wraps the activity reference; every user copies activityHolder into a local before
     * dereferencing it.
     */
    public final static class ActivityHolder {
        public RecorderActivity_ activity;

        public ActivityHolder(RecorderActivity_ activity) {
            this.activity = activity;
        }
    }

    /**
    A chunk of data with its timestamp
     */
    final class DataChunk {
        /**
         * Owned by the queue until processed; on the video path the array goes back to the camera
         * with addCallbackBuffer once it is no longer needed.
         */
        byte[] data;
        /**
         * Microseconds. Video compares it with frameIndex × frameDurationUs, and audio passes it
         * to the muxer unchanged.
         */
        long timestampUs;

        DataChunk(byte[] data, long timeStamp) {
            this.data = data;
            this.timestampUs = timeStamp;
        }
    }

    /**
    Represents a thread and its lock used to process arrays of bytes.
     */
    abstract class BufferQueueThread extends Thread {
        /**
         * When false, finished arrays are returned to the camera through addCallbackBuffer.
         * VideoThread passes false and AudioThread passes true, so only video arrays are recycled.
         */
        boolean usesCameraBuffers = false;
        final VideoRecorder recorder = VideoRecorder.this;
        /**
         * Guarded by its own monitor, separate from lock, which serves only for wait/notify.
         */
        private ArrayList<DataChunk> pending = new ArrayList<DataChunk>();

        /**
         * The worker waits on this monitor, and enqueue and stopRecording notify on it.
         */
        Object lock = new Object();
        /**
         * When set, run leaves the loop at once and skips onStop, but release still runs.
         */
        boolean stopped = false;
        /**
         * Set by stopRecording; the loop exits only once pending is empty, so every queued chunk
         * is processed before onStop.
         */
        boolean finishing = false;
        /**
         * Only VideoThread sets this, so only video chunks can be dropped when the worker falls
         * behind.
         */
        protected boolean accepting = false;

        /**
         * The flag is fixed at construction and decides for the thread's lifetime whether
         * processed arrays go back to the camera.
         */
        public BufferQueueThread(boolean usesCameraBuffers) {
            this.usesCameraBuffers = usesCameraBuffers;
        }

        /**
          Pushes a byte array onto the queue. This operation is thread safe.
          If accepting is set and the queue holds more than one chunk, the chunk after the head is discarded.

          @param data An array of bytes
          @param timestamp The relative timestamp of the data
         */
        public final void enqueue(byte[] data, long timestamp) {
            // Caps the backlog: the head is kept because it is next to be processed, and the
            // second chunk is dropped. Example: pending [A, B] plus C gives [A, C], so the queue
            // grows only while it holds one chunk or fewer.
            if (accepting) {
                DataChunk chunk = null;
                synchronized (pending) {
                    if (pending.size() > 1) {
                        // The dropped chunk is taken out under the pending monitor, but its buffer
                        // is recycled after that monitor is released.
                        chunk = pending.remove(1);
                    }
                }
                //Recycle
                if (chunk != null && activityHolder != null) {
                    // Copying to a local avoids reading the field twice, since setActivity can
                    // replace it from another thread.
                    ActivityHolder holder = activityHolder;
                    if (!usesCameraBuffers) {
                        CameraController controller = RecorderActivity.getCameraController(holder.activity);
                        if (controller.camera != null) {
                            controller.camera.addCallbackBuffer(chunk.data);
                        }
                    }
                }
            }
            // The new chunk is always appended, whether or not an older one was dropped above.
            synchronized (pending) {
                pending.add(new DataChunk(data, timestamp));
            }
            //Notify thread to wake up
            synchronized (lock) { lock.notify(); }
        }

        /**
          Processes one chunk taken from the queue
         */
        protected abstract void processChunk(DataChunk chunk);

        //Only called on initialization
        protected abstract void onStart();

        //Called once the queue has been drained after finishing
        protected abstract void onStop();

        //Called on exit
        protected abstract void release();

        /**
         * The order is fixed: onStart, the processing loop, recycling of leftover arrays, onStop
         * unless stopped was set, then release in every case.
         */
        @Override
        public void run() {
            DataChunk chunk;
            onStart();

            // Ends on thread interruption, on stopped, or by the finishing breaks below once the
            // queue is empty.
            while(!interrupted() && !stopped) {
                chunk = null;

                //Thread-safe dequeue
                synchronized (pending) {
                    // FIFO dequeue: chunks are taken from the head, so timestamps reach
                    // processChunk in enqueue order.
                    if(!pending.isEmpty()) {
                        chunk = pending.remove(0);
                    } else if(finishing) {
                        break;
                    }
                }
                // After a chunk is processed, the loop goes straight back to the queue without
                // sleeping.
                if(chunk != null) {
                    processChunk(chunk);
                    continue;
                }
                // Rechecks outside the monitor so that a chunk or finishing flag that arrived
                // meanwhile avoids an unneeded wait.
                if(!pending.isEmpty()) {
                    continue;
                } else if(finishing) {
                    break;
                }

                //Thread sleep
                synchronized (lock) {
                    try {
                        // The guard is tested while lock is held, and enqueue and stopRecording
                        // notify only while holding lock, so a chunk added just before the wait
                        // cannot slip past unnoticed. Exceptions are swallowed and the loop
                        // re-evaluates its conditions.
                        if(pending.isEmpty() && !finishing) lock.wait();
                    } catch (Exception e) {}
                }
            }

            //Recycle unused buffers upon exit
            for(DataChunk data : pending)
                if(activityHolder != null) {
                    // Leftover chunks remain only when stopped or interruption ended the loop
                    // early, because finishing exits only on an empty queue.
                    ActivityHolder holder = activityHolder;
                    if (!usesCameraBuffers) {
                        CameraController controller = RecorderActivity.getCameraController(holder.activity);
                        if (controller.camera != null) {
                            controller.camera.addCallbackBuffer(data.data);
                        }
                    }
                }

            // Normal shutdown after draining runs onStop; a loop ended by stopped skips it.
            if(!stopped) onStop();
            // Runs even after an early stop, so native and resampler resources are freed on every
            // exit path.
            release();
        }

    }

    /**
      Encoder for the audio stream. Handles the encoding and writing in a separate thread.
     */
    final class AudioThread extends BufferQueueThread {

        /**
         * Passes true, so audio arrays are never handed to the camera. The thread keeps normal
         * priority, below the video thread's maximum.
         */
        public AudioThread() {
            super(true);
            setPriority(Thread.NORM_PRIORITY);
        }

        @Override
        protected final void onStart() {
            //Nothing to do here
        }

        /**
         * These scratch arrays live across chunks and are reallocated only when an incoming
         * chunk's length differs from the last one.
         */
        private short[] shortLeft;
        private short[] shortRight;
        private short[] resampledLeft;
        private byte[] stereoBuffer;
        private byte[] byteLeft;
        private byte[] byteRight;
        private byte[] resampledLeftBytes;
        private short[] resampledRight;
        private byte[] resampledRightBytes;
        private byte[] mixedBuffer;

        /**
         * Splits interleaved 16-bit stereo, 4 bytes per frame (left low, left high, right low,
         * right high). An 8-byte input gives 4 bytes per channel, so data.length must be a
         * multiple of 4 and each output at least half its length.
         */
        private static void splitStereo(byte[] data, byte[] left, byte[] right) {
            for(int i = 0; i < data.length; i += 4) {
                left[i / 2]     = data[i];
                left[i / 2 + 1] = data[i + 1];
                right[i / 2]     = data[i + 2];
                right[i / 2 + 1] = data[i + 3];
            }
        }

        @Override
        protected final void processChunk(DataChunk chunk) {
            //Step 1: Mono audio input
            byte[] audioData = chunk.data;
            // The source format comes from enableAudio. Conversion happens only when source and
            // output channel counts differ: mono to stereo duplicates samples, and stereo to mono
            // mixes them.
            if(sourceChannels == 1)  {
                if(audioChannels == 2) {
                    //Mono to stereo
                    if(stereoBuffer == null || stereoBuffer.length != audioData.length << 1) {
                        // Twice the input length: each 2-byte mono sample becomes a 4-byte stereo
                        // frame, so a 2048-byte chunk gives 4096 bytes.
                        stereoBuffer = new byte[audioData.length << 1];
                    }
                    int length = audioData.length;
                    // i walks mono samples in steps of 2 bytes and writes the same sample to both
                    // channels at 2i..2i+3. For example, the sample at bytes 2..3 lands at bytes
                    // 4..7.
                    for(int i = 0; i < length; i += 2) {
                        //Left channel
                        stereoBuffer[i << 1]       = audioData[i];
                        stereoBuffer[(i << 1) + 1] = audioData[i + 1];
                        //Right channel
                        stereoBuffer[(i << 1) + 2] = audioData[i];
                        stereoBuffer[(i << 1) + 3] = audioData[i + 1];
                    }
                    // From here on audioData is interleaved stereo, which the resampling branch
                    // expects when audioChannels is 2.
                    audioData = stereoBuffer;
                }
            } else if(audioChannels == 1) {
                //Stereo to mono, mixing both channels
                if(shortLeft == null || shortLeft.length != audioData.length / 4) {
                    // Sizes are keyed on shortLeft: a 4096-byte stereo chunk gives 2048 bytes and
                    // 1024 shorts per channel.
                    byteLeft = new byte[audioData.length / 2];
                    byteRight = new byte[audioData.length / 2];

                    shortLeft = new short[audioData.length / 4];
                    shortRight = new short[audioData.length / 4];
                }

                splitStereo(audioData, byteLeft, byteRight);

                // Samples are read as little-endian 16-bit PCM, the same order used when writing
                // bytes back.
                ByteBuffer.wrap(byteLeft).order(ByteOrder.LITTLE_ENDIAN)
                    .asShortBuffer().get(shortLeft);
                ByteBuffer.wrap(byteRight).order(ByteOrder.LITTLE_ENDIAN)
                    .asShortBuffer().get(shortRight);

                //Mix both channels and write
                short[] normalized = ConditionalTypeAdapter.ConditionalTypeAdapterFactory.mixSamples(shortLeft, shortRight);
                // Allocated anew for every chunk; its length follows whatever mixSamples returned,
                // at 2 bytes per sample.
                byte[] normalizedBytes = new byte[normalized.length<<1];
                ByteBuffer.wrap(normalizedBytes).order(ByteOrder.LITTLE_ENDIAN)
                        .asShortBuffer().put(normalized, 0, normalized.length);
                audioData = normalizedBytes;
            }

            if(sourceSampleRate != audioSampleRate) {
                //Resample audio
                if(audioChannels == 2) {
                    //Want stereo
                    if(shortLeft == null || shortLeft.length != audioData.length / 4) {
                        // audioData is interleaved stereo here, either from a stereo source or
                        // from the duplication step above.
                        byteLeft = new byte[audioData.length / 2];
                        byteRight = new byte[audioData.length / 2];

                        shortLeft = new short[audioData.length / 4];
                        shortRight = new short[audioData.length / 4];
                    }

                    // Both channels are decoded into shorts so that each can be resampled on its
                    // own channel index.
                    splitStereo(audioData, byteLeft, byteRight);

                    ByteBuffer.wrap(byteLeft).order(ByteOrder.LITTLE_ENDIAN)
                            .asShortBuffer().get(shortLeft);
                    ByteBuffer.wrap(byteRight).order(ByteOrder.LITTLE_ENDIAN)
                            .asShortBuffer().get(shortRight);

                    //Allocate room for the upsampled output
                    if(audioSampleRate > sourceSampleRate) {
                        // Upsampling capacity is ceil(ratio) + 1 outputs per input sample.
                        // Example: 22050 to 44100 gives ceil(2) + 1 = 3, so 1024 input shorts
                        // reserve 3072 per channel; downsampling needs no more than the input
                        // length.
                        int siz = (int) (Math.ceil(audioSampleRate / (float) sourceSampleRate) + 1);
                        siz *= shortLeft.length;
                        if(resampledLeft == null || resampledLeft.length != siz) {
                            resampledLeft = new short[siz];
                            resampledLeftBytes = new byte[siz<<1];
                            resampledRight = new short[siz];
                            resampledRightBytes = new byte[siz<<1];
                        }
                    } else if(resampledLeft == null || resampledLeft.length != shortLeft.length) {
                        resampledLeft = new short[shortLeft.length];
                        resampledLeftBytes = new byte[shortLeft.length<<1];
                        resampledRight = new short[shortLeft.length];
                        resampledRightBytes = new byte[shortLeft.length<<1];
                    }

                    // Initialized once with the first chunk's parameters and kept until release,
                    // so later chunks reuse the same resampler state.
                    if(!resamplerReady) {
                        Resample.initialize(sourceSampleRate, audioSampleRate, audioData.length/2, 2);
                        resamplerReady = true;
                    }
                    // The returned count sizes every later step, and the right channel is assumed
                    // to produce the same count as the left.
                    int size = Resample.process(shortLeft, resampledLeft, 0, false);
                    Resample.process(shortRight, resampledRight, 1, false);

                    // size samples × 2 channels × 2 bytes. For example, 3000 samples need 12000
                    // bytes.
                    if(mixedBuffer == null || mixedBuffer.length != size << 2) {
                        mixedBuffer = new byte[size<<2];
                    }

                    //Convert each channel to little-endian bytes, then interleave them
                    ByteBuffer.wrap(resampledLeftBytes)
                                .order(ByteOrder.LITTLE_ENDIAN)
                                    .asShortBuffer().put(resampledLeft, 0, size);
                    // Both channel arrays are written only up to size; any bytes past that point
                    // are never read.
                    ByteBuffer.wrap(resampledRightBytes)
                            .order(ByteOrder.LITTLE_ENDIAN)
                                .asShortBuffer().put(resampledRight, 0, size);
                    byte[] src = mixedBuffer;
                    byte[] left = resampledLeftBytes;
                    byte[] right = resampledRightBytes;
                    // The byte length of one channel. The loop below steps 2 bytes per sample and
                    // writes a 4-byte stereo frame at 2i, as in the mono-to-stereo loop.
                    int length = size << 1;

                    for(int i = 0; i < length; i += 2) {
                        //Left channel
                        src[i << 1]       = left[i];
                        src[(i << 1) + 1] = left[i + 1];
                        //Right channel
                        src[(i << 1) + 2] = right[i];
                        src[(i << 1) + 3] = right[i + 1];
                    }

                } else {
                    // Single-channel path: audioData is mono 16-bit, so it holds length / 2
                    // samples, and only shortLeft is filled.
                    if (shortLeft == null || shortLeft.length != audioData.length / 2) {
                        byteLeft = new byte[audioData.length];
                        byteRight = new byte[audioData.length];

                        shortLeft = new short[audioData.length / 2];
                        shortRight = new short[audioData.length / 2];
                    }

                    // The whole mono chunk is decoded into shortLeft in one call.
                    ByteBuffer.wrap(audioData).order(ByteOrder.LITTLE_ENDIAN)
                                .asShortBuffer().get(shortLeft);

                    // Uses the same capacity rule as the stereo path, for one channel only.
                    if (audioSampleRate > sourceSampleRate) {
                        int siz = (int) (Math.ceil(audioSampleRate / (float) sourceSampleRate) + 1);
                        siz *= shortLeft.length;
                        if (resampledLeft == null || resampledLeft.length != siz) {
                            resampledLeft = new short[siz];
                            resampledLeftBytes = new byte[siz << 1];
                        }
                    } else if (resampledLeft == null || resampledLeft.length != shortLeft.length) {
                        resampledLeft = new short[shortLeft.length];
                        resampledLeftBytes = new byte[shortLeft.length << 1];
                    }
                    // Initialized with a channel count of 1, and later chunks reuse that state.
                    if (!resamplerReady) {
                        Resample.initialize(sourceSampleRate, audioSampleRate, audioData.length / 2, 1);
                        resamplerReady = true;
                    }
                    // Only channel index 0 is processed here, and the count it returns sizes
                    // mixedBuffer.
                    int size = Resample.process(shortLeft, resampledLeft, 0, false);

                    // 2 bytes per mono sample.
                    if (mixedBuffer == null || mixedBuffer.length != size << 1) {
                        mixedBuffer = new byte[size << 1];
                    }

                    // The resampled shorts are stored as little-endian bytes straight into
                    // mixedBuffer, with no interleaving step.
                    ByteBuffer.wrap(mixedBuffer)
                                .order(ByteOrder.LITTLE_ENDIAN)
                                    .asShortBuffer().put(resampledLeft, 0, size);
                }
                // audioData is replaced only when resampling ran; otherwise it keeps the converted
                // or original chunk.
                audioData = mixedBuffer;
            }

            // Audio keeps the chunk's own timestamp, unlike video, which maps timestamps onto the
            // frame grid.
            muxer.writeAudio(audioData, audioData.length, chunk.timestampUs);
            //Recycle
            if(activityHolder != null) {
                // For AudioThread usesCameraBuffers is true, so the camera call below is skipped
                // and the array stays with whoever queued it.
                ActivityHolder holder = activityHolder;
                if (!usesCameraBuffers) {
                    CameraController controller = RecorderActivity.getCameraController(holder.activity);
                    if (controller.camera != null) {
                        controller.camera.addCallbackBuffer(chunk.data);
                    }
                }
            }
        }

        @Override
        protected final void onStop() {
            // The audio track is finished before the handshake, so a finish task posted below sees
            // a completed track.
            muxer.finishAudio();
            // Synchronized on the recorder, as in VideoThread.onStop. Example: if video stopped
            // first, it saw showReviewPrompt false and posted nothing; this side now sees
            // videoStopped and posts, so the later of the two threads posts.
            synchronized (VideoRecorder.this) {
            showReviewPrompt = true;
            //Defer the finish event to UI thread
            if(videoStopped) {
                // The finish task runs on the UI handler's thread rather than on this worker.
                uiHandler.post(new FinishAudioTask(this));
            }
            }
        }

        @Override
        protected final void release() {
            // Closed on exit so that the next recording initializes the resampler afresh with its
            // own rates.
            if(resamplerReady) {
                Resample.close();
                resamplerReady = false;
            }
        }

    }

    /**
      Encoder for the video stream. Filters, encodes and writes the frames in a separate thread.
     */
    final class VideoThread extends BufferQueueThread {

        //Current image filter instance
        private Filter filter = new Filter();

        //Output buffer of the filter
        private ByteBuffer outputBuffer;
        /**
         * The array of the most recently received frame is held back from the camera until the
         * next frame is processed, so it can be encoded to fill gaps.
         */
        private byte[] lastFrame;
        /**
         * The latest filtered output; while hasLastFrame is set, the fill loop resends it without
         * filtering again.
         */
        private byte[] outputBytes;

        /**
         * Integer microseconds, fixed when the thread is built: 30 fps gives 33333, and 25 gives
         * 40000.
         */
        private long frameDurationUs = 1000000 / frameRate;

        /**
         * The count of frames written so far. Output timestamps are frameIndex × frameDurationUs,
         * so they lie on a fixed grid whatever the input timing.
         */
        private long frameIndex = 0;
        /**
         * True when outputBytes holds the filtered form of the frame that is now lastFrame. Only
         * then may a gap be filled by resending bytes.
         */
        private boolean hasLastFrame = false;

        /**
         * Passes false, so frame arrays go back to the camera once processed.
         */
        public VideoThread() {
            super(false);
            // The native filter is set up on the caller's thread. The output buffer is fetched
            // only when init returns 0, and onStart then uses it.
            if (Filter.init(filter.handle, outputWidth, outputHeight, CodecSupport.getAvcLevel(),
                    CodecSupport.getAacLevel(), CodecSupport.getCompatCodecType()) == 0) {
                filter.outputBuffer = Filter.getOutputBuffer(filter.handle);
            }
            // Enables drop-on-backlog in enqueue, so a slow encoder loses frames instead of
            // holding many camera buffers.
            accepting = true;
            // Maximum priority, above the audio thread's normal priority.
            setPriority(Thread.MAX_PRIORITY);
        }

        @Override
        protected final void onStart() {
            // Called from onStart, so it runs on this worker thread before the first processChunk.
            Filter.initGLFilter(filter.handle, 0, 2, 0, true, CodecSupport.getCodecLevel(), false);
            Filter.setGLFilterType(filter.handle, 0);
            // Rewinds the shared output buffer before encodeFrame reads from it.
            filter.outputBuffer.position(0);
            outputBuffer = filter.outputBuffer;
        }

        @Override
        protected final void processChunk(DataChunk frame) {
            // Any Throwable is printed and swallowed, so one bad frame does not end the worker.
            try {
                //Avoid drift
                boolean needDrop = false;
                // Example with speed 4 and 33333 µs frames: frameIndex 2 gives currentTime 66666,
                // and a frame stamped 400000 gives scaledTime 100000.
                long currentTime = frameIndex * frameDurationUs;
                //Speed up the video if necessary
                long scaledTime = (long) (frame.timestampUs / speed);

                // Continuing the example, currentTime is below the timestamp, so if a previous
                // frame exists the fill loop runs.
                if (currentTime != frame.timestampUs) {
                    //Fill in frames until we're back on track
                    if (currentTime < frame.timestampUs) {
                        if(lastFrame != null) {
                            // It writes at 66666, frameIndex becomes 3 and currentTime 99999,
                            // still below 100000, so it writes again; then frameIndex is 4 and
                            // currentTime 133332, which ends the loop.
                            while (currentTime < scaledTime) {
                                if(hasLastFrame) {
                                    muxer.writeVideo(outputBytes, outputBuffer.limit(), currentTime);
                                    ++frameIndex;
                                } else {
                                    encodeFrame(lastFrame, currentTime);
                                    hasLastFrame = true;
                                }
                                // The time is recomputed from frameIndex, which both branches
                                // advance, so the loop always moves forward.
                                currentTime = frameIndex * frameDurationUs;
                            }
                            // After filling, the incoming frame is not encoded now; it becomes
                            // lastFrame and is filtered on the next fill.
                            needDrop = true;
                        }
                    } else if(currentTime > scaledTime) {
                        // The grid is already ahead of this frame's scaled time, so the frame is
                        // skipped.
                        needDrop = true;
                    }
                }
                // Encoded frames take the grid time, not their input timestamp.
                if (!needDrop) {
                    encodeFrame(frame.data, currentTime);
                    hasLastFrame = true;
                } else {
                    // outputBytes now belongs to an older frame than the new lastFrame, so the
                    // next fill must call encodeFrame instead of resending.
                    hasLastFrame = false;
                }

                //Done with the "last" buffer
                if (lastFrame != null) {
                    // The previous held frame is returned to the camera only now, after any
                    // filling that used it.
                    byte[] data = lastFrame;
                    if (activityHolder != null) {
                        ActivityHolder holder = activityHolder;
                        if (!usesCameraBuffers) {
                            CameraController controller = RecorderActivity.getCameraController(holder.activity);
                            if (controller.camera != null) {
                                controller.camera.addCallbackBuffer(data);
                            }
                        }
                    }
                }
                // This frame's array stays held until the next frame or onStop returns it.
                lastFrame = frame.data;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
          Applies filters and sends the result to the MP4 muxer
         */
        private void encodeFrame(byte[] image, long timestamp) {
            //Process the frame using our filters
            filter.filter(image, image.length, inputWidth, inputHeight, inputWidth, inputHeight, cropX, cropY, cropWidth, cropHeight,
                    0, filterFlags, mirrored, 0L);

            //Dump everything into a byte array and shove it into the encoder
            outputBuffer.position(0);
            // The buffer's limit is taken as the output length, and the scratch array is
            // reallocated only when that length changes.
            if(outputBytes == null || outputBytes.length != outputBuffer.limit()) {
                outputBytes = new byte[outputBuffer.limit()];
            }
            outputBuffer.get(outputBytes);
            muxer.writeVideo(outputBytes, outputBuffer.limit(), timestamp);
            // Each write advances the grid by one frame, in the fill loop as well as here.
            ++frameIndex;
        }

        @Override
        protected final void onStop() {
            // The video track is finished before the handshake flags are touched.
            muxer.finishVideo();
            synchronized (VideoRecorder.this) {
            // Lets an AudioThread that finishes later post its own finish task.
            videoStopped = true;
            //Defer the finish event to UI thread
            if(showReviewPrompt) {
                // True when audio was never enabled or has already finished, so exactly one finish
                // task is posted per session.
                uiHandler.post(new FinishVideoTask(this));
            }
            }

            // The last held frame has no successor to release it, so its array goes back to the
            // camera here.
            if(lastFrame != null) {
                byte[] data = lastFrame;
                if (activityHolder != null) {
                    ActivityHolder holder = activityHolder;
                    if (!usesCameraBuffers) {
                        CameraController controller = RecorderActivity.getCameraController(holder.activity);
                        if (controller.camera != null) {
                            controller.camera.addCallbackBuffer(data);
                        }
                    }
                }
            }
        }

        @Override
        protected final void release() {
            // The handle is zeroed after destroy, so a second release does nothing.
            if(filter != null && filter.handle != 0L) {
                Filter.destroy(filter.handle);
                filter.handle = 0L;
            }
        }

    }

    public final void setTempPath(String path) {
        // Given to the muxer as its tag at the next startRecording.
        this.tempPath = path;
    }

    public final void setOutputPath(String path) {
        // Read only at startRecording; onEncodingFinished takes the final path from the activity
        // instead.
        this.outputPath = path;
    }

    /**
     * The divisor for video timestamps, read for every frame: with 4, an input at 400000 µs maps
     * to 100000 µs, so the output covers a quarter of the input time.
     */
    private float speed;

    public final void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Size of incoming frames; the filter reads it on every frame to interpret the input.
     */
    private int inputWidth;
    private int inputHeight;

    /**
     * The crop is recomputed right away and read by encodeFrame on the next frame.
     */
    public final void setInputSize(int w, int h) {
        inputWidth = w;
        inputHeight = h;
        adjustCropSize();
    }

    /**
     * Read for every frame, so a change applies while recording.
     */
    private boolean mirrored = false;

    public final void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    /**
     * Affects only the next startRecording. Setting showReviewPrompt lets VideoThread.onStop post
     * the finish task by itself.
     */
    public final void resetAudio() {
        audioEnabled = false;
        showReviewPrompt = true;
    }

    /**
     * Also recomputes the crop, because the crop follows the output aspect ratio.
     */
    public final void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
        adjustCropSize();
    }

    public final void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public final void useLowFrameRate() {
        // Gives 40000 µs frames, but only for VideoThreads and configureVideo calls made
        // afterwards.
        frameRate = 25;
    }

    /**
     * Set only by enableAudio; AudioThread compares them with the output settings to choose
     * conversion and resampling.
     */
    private int sourceSampleRate;
    private int sourceChannels;

    /**
     * The source is fixed at 44100 Hz mono. Clearing showReviewPrompt makes VideoThread.onStop
     * wait for AudioThread.onStop.
     */
    public final void enableAudio() {
        sourceSampleRate = 44100;
        sourceChannels = 1;
        this.audioEnabled = true;
        showReviewPrompt = false;
    }

    private int cropX;
    private int cropY;
    private int cropWidth;
    private int cropHeight;

    /**
     * Crops the largest centered region of the input that matches the output aspect ratio.
     */
    private void adjustCropSize() {
        // Until both input dimensions are known, the previous crop values stay in place.
        if(inputHeight == 0 || inputWidth == 0) return;
        float input = inputWidth / (float) inputHeight;
        float desired = outputWidth / (float) outputHeight;
        // A wider input keeps full height. Example: 1920×1080 against 640×480 (1.333) gives
        // 1440×1080 at x 240, y 0.
        if(input >= desired) {
            cropWidth = (int) (inputHeight * desired);
            cropHeight = inputHeight;
        } else {
            cropWidth = inputWidth;
            cropHeight = (int) (inputWidth * (outputHeight / (float) outputWidth));
        }

        // Centers the crop. Portrait example: 1080×1920 against 640×480 gives height 810, and y
        // (1920 − 810) / 2 = 555.
        cropX = (inputWidth - cropWidth) / 2;
        cropY = (inputHeight - cropHeight) / 2;

        //Make sure the crop values are even
        cropX &= ~1;
        // Clearing bit 0 rounds down to even, so the 555 above becomes 554; all four values stay
        // even.
        cropY &= ~1;
        cropWidth &= ~1;
        cropHeight &= ~1;
    }

    /**
     * Package-visible; startRecording passes it to the muxer's setTag.
     */
    String tempPath;
    private String outputPath;

    //Threading / queueing
    VideoThread videoThread;
    /**
     * Stays null when audio is disabled, and queueAudioFrame and stopRecording check for that.
     */
    AudioThread audioThread;

    //MP4 container class
    Mp4Muxer muxer;

    /**
     * Bound to the thread that constructs the recorder, which must have a Looper; every finish and
     * error task runs there.
     */
    private Handler uiHandler = new Handler();

    public VideoRecorder() {}

    //Activity object
    ActivityHolder activityHolder;

    /**
     * Workers use the holder to reach the camera for recycling, and onEncodingFinished uses it to
     * update the activity.
     */
    public final void setActivity(ActivityHolder activity) {
        this.activityHolder = activity;
    }

    /**
     * Takes effect at the next startRecording.
     */
    public final void setRotation(int degrees) {
        rotation = degrees;
    }

    //Set while a recording is running
    public boolean isRecording = false;

    public final boolean startRecording() {
        // A non-null muxer marks an active session, so a second start is refused.
        if(muxer != null) return false;

        // The muxer is created before any format is set. Its existence is what marks a session as
        // active, so the next startRecording call returns false until onEncodingFinished (or, after
        // a failed start, ErrorMessage) clears it.
        muxer = MediaFactory.createMuxer();
        muxer.setTag(tempPath);
        muxer.setOutputPath(outputPath);
        muxer.setRotation(rotation);
        // Configuration failures are not thrown to the caller: they are posted to the UI thread
        // with code 1002 and the method returns false.
        try {
            muxer.configureVideo(outputWidth, outputHeight, CodecSupport.getAvcLevel(), CodecSupport.getAacLevel(),
                    frameRate, bitrate, keyFrameInterval, CodecSupport.getFallbackType(), CodecSupport.getCompatCodecType());
        } catch (InvalidParameterException e) {
            e.printStackTrace();
            String errorMessage = e.getMessage();
            uiHandler.post(new ErrorMessage(this, 1002, errorMessage));
            return false;
        } catch (EncoderException e) {
            e.printStackTrace();
            String errorMessage = e.getMessage();
            uiHandler.post(new ErrorMessage(this, 1002, errorMessage));
            return false;
        }
        try {
            // Audio parameters are set only when enableAudio was called, and their failures use
            // code 1003.
            if(audioEnabled) {
                muxer.setAudioParams(audioSampleRate, audioBitrate, audioChannels);
            }
        } catch (InvalidParameterException e) {
            e.printStackTrace();
            String errorMessage = e.getMessage();
            uiHandler.post(new ErrorMessage(this, 1003, errorMessage));
            return false;
        } catch (EncoderException e) {
            e.printStackTrace();
            String errorMessage = e.getMessage();
            uiHandler.post(new ErrorMessage(this, 1003, errorMessage));
            return false;
        }
        // The encoders start before either worker exists, so the first queued frame finds them
        // running.
        muxer.startEncoders();

        // Each recording clears the video side's flag, as enableAudio clears the audio side's.
        videoStopped = false;
        // Constructing the thread initializes the native filter and fixes frameDurationUs from the
        // current frameRate.
        videoThread = new VideoThread();
        videoThread.start();
        // A new AudioThread is started only in sessions where audio is enabled.
        if(audioEnabled) {
            audioThread = new AudioThread();
            audioThread.start();
        }
        // Set only after every step succeeded; onEncodingFinished clears it.
        isRecording = true;
        return true;
    }

    /**
     * Does not wait for the workers: it only asks them to drain and return. The muxer stays set
     * until onEncodingFinished, so frames queued meanwhile are still accepted and encoded.
     */
    public final void stopRecording() {
        if(muxer == null) return;
        // finishing is set before notify, so a worker woken from wait sees it and leaves once its
        // queue is empty.
        videoThread.finishing = true;
        synchronized (videoThread.lock) {
            videoThread.lock.notify();
        }
        if(audioThread != null) {
            audioThread.finishing = true;
            synchronized (audioThread.lock) {
                audioThread.lock.notify();
            }
        }
    }

    /**
     Pushes an array of bytes to the current video encoder.
     */
    public final void queueVideoFrame(byte[] data, long timestamp) {
        // Without a session, frames are ignored and the array is never handed back to the camera.
        if(muxer == null) return;
        videoThread.enqueue(data, timestamp);
    }

    /**
      Pushes an array of audio bytes to the current audio encoder.
     */
    public final void queueAudioFrame(byte[] data, long timestamp) {
        if(muxer == null)
            return;
        // Audio is dropped when the current session started without audio.
        if(audioThread == null)
            return;
        // Audio chunks are never dropped for backlog, because AudioThread leaves accepting false.
        audioThread.enqueue(data, timestamp);
    }

    /**
     Releases the muxer and hands the finished recording over to the activity.
     */
    static void onEncodingFinished(VideoRecorder recorder) {
        // Clearing the muxer after release lets startRecording begin a new session.
        recorder.videoThread = null;
        recorder.muxer.release();
        recorder.muxer = null;
        if (recorder.activityHolder != null) {
            ActivityHolder holder = recorder.activityHolder;
            RecorderActivity.onRecordingStopped(holder.activity);
            holder.activity.statusText.setText(null);
            // The count is read before this recording is added, so it still excludes the current
            // file.
            int count = holder.activity.getApplicationContext().getSharedPreferences("Hyperlapse", 0).getInt("recording_count", 0);
            // A discarded recording deletes the output file, resets the discard flag and leaves
            // the count unchanged.
            if (RecorderActivity.shouldDiscardRecording(holder.activity)) {
                //Throw the recorded file away
                File file = new File(RecorderActivity.getOutputPath(holder.activity));
                if (file.exists()) {
                    file.delete();
                }
                RecorderActivity.setDiscardRecording(holder.activity, false);
            } else {
                holder.activity.onVideoSaved(RecorderActivity.getOutputPath(holder.activity));
                AgentConstants.setLastOutputPath(holder.activity, RecorderActivity.getOutputPath(holder.activity));
                // Example: after one kept recording the count was 1, so this one stores 2.
                count++;
                SharedPreferences.Editor editor = holder.activity.getApplicationContext().getSharedPreferences("Hyperlapse", 0).edit();
                editor.putInt("recording_count", count);
                // commit writes synchronously, so the new count is saved before the prompt check
                // below reads it.
                editor.commit();
            }
            // UI changes are skipped when the activity is closing, but the file handling above has
            // already run.
            if (!holder.activity.isFinishing()) {
                BaseActivity activity = holder.activity;
                // The overlay is removed from its parent and its reference cleared, so a later
                // recording finds no stale overlay.
                if (activity.overlayView != null) {
                    ((ViewGroup) activity.overlayView.getParent()).removeView(activity.overlayView);
                    activity.overlayView = null;
                }
                //On every second recording, ask for a review or show an ad
                if (AppSettings.config != null && AppSettings.config.data.adInfo != null
                        && AppSettings.config.data.adInfo.showRecording == 1
                        && count % 2 == 0 && !RecorderActivity.isAdsDisabled(holder.activity)
                        && RecorderActivity.canShowAds(holder.activity)) {
                    // With remote config allowing it, an even count and ads permitted, users who
                    // have not reviewed get the rating dialog; otherwise a loaded interstitial is
                    // shown. For example, counts 2 and 4 qualify but 3 does not.
                    if (!holder.activity.getApplicationContext().getSharedPreferences("Hyperlapse", 0)
                            .getBoolean("user_review", false)) {
                        RatingDialogFragment dialog = RatingDialogFragment.newInstance();
                        dialog.show(holder.activity.getSupportFragmentManager(), dialog.getClass().getSimpleName());
                    } else if (RecorderActivity.getInterstitialAd(holder.activity) != null && !holder.activity.isFinishing()
                            && RecorderActivity.getInterstitialAd(holder.activity).isLoaded()) {
                        RecorderActivity.getInterstitialAd(holder.activity).show();
                    }
                }
            }
        }
        // Cleared even when no activity is attached, so isRecording always matches the released
        // muxer.
        recorder.isRecording = false;
    }
}
