/*
 * Plays a playlist of media items with one decoding thread for video and a second for audio, each
 * walking its own copy of the track list. VideoPlayer's public calls (play, pause, seek, list
 * edits) go to a VideoRenderThread, which mirrors most of them onto its AudioOutputThread. Both
 * threads run DecodeThread's loop: wait on a lock while stopped, open the pending item, apply
 * seeks, read frames and hand them to onFrameDecoded, then advance or stop at end of stream. Video
 * frames are timed against the wall clock and drawn either through a Canvas on the display or,
 * with a GLSurfaceView, through FilterRenderer under a shared lock. When an overlay list is
 * queued, the audio thread loops that separate list instead and is kept in step by playlist
 * position rather than by item.
 */
package app.media;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.ThumbnailUtils;
import android.opengl.GLSurfaceView;
import android.provider.MediaStore;
import android.util.Log;

import com.lanratec.movie.filter.Filter;
import com.lanratec.movie.mediainfo.MediaInfo;
import com.lanratec.movie.mediainfo.MediaInfoRetriever;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * VideoPlayer class.
 * Plays a list of video items, decoding video and audio on separate threads.
 */
@TargetApi(14)
public class VideoPlayer extends BaseVideoRenderer {

    // Video Thread Object to decode and render video frames
    VideoRenderThread videoThread;

    // Handler and other miscellaneous field objects
    static final String TAG2 = VideoPlayer.class.getSimpleName();
    private boolean started = false;
    private int pendingSeeks = 0;
    private boolean paused = false;

    /**
     * Seeks the video thread to the given position in the playlist.
     */
    @Override
    public final void seekTo(long timestamp) {
        // The position spans the whole playlist, not a single item, and is ignored until a video
        // thread exists.
        if (videoThread != null)
            videoThread.seekToPosition(timestamp);
    }

    /**
     * start playing the selected video
     */
    public final void play() {
        // start rendering the selected item (if any)
        if (display == null && glView == null)
            return;

        // The thread is built lazily from the current track lists; later list edits reach it
        // through insertEntry, queueEntry and processEntry.
        if (videoThread == null)
            createVideoThread();

        // after pause() the decoders are released: unpause reopens them (no-op otherwise)
        videoThread.unpause();
        // Starting also clears the video clock anchor and starts the audio thread, as
        // VideoRenderThread.startRunning shows.
        videoThread.startRunning();
    }

    /**
     * Sets the clock offset to use with audio overlay. It is subtracted from seek positions
     * passed on to the overlay audio track.
     *
     * @param clockInSec offset applied to the overlay audio track
     */
    public final void setClockOffset(long clockInSec) {
        // Read by VideoRenderThread.seekToPosition, which seeks the overlay audio to position
        // minus this offset only while an overlay list is active.
        if (videoThread != null)
            videoThread.clockOffset = clockInSec;
    }

    /**
     * Sets the surface on which to render the video frames.
     * A GLSurfaceView causes the video thread to be re-created.
     */
    @Override
    public final void setDisplay(Object videoSurface) {
        // super.setDisplay runs first so that a thread created below is built after the surface
        // change.
        super.setDisplay(videoSurface);
        if (videoThread != null) {
            // A GL view needs a new thread because the renderer and EGL factories are attached
            // while a VideoRenderThread is constructed; other surfaces keep the existing thread,
            // since createVideoThread does nothing when one exists.
            if (videoSurface != null && videoSurface instanceof GLSurfaceView) {
                // release video thread and re-create to associate with GL context
                videoThread.terminate();
                videoThread = null;
            } else {
                // stop running
                videoThread.stopRunning();
                // Gives the decode loop time to see running cleared before the surface is used
                // again.
                try { Thread.sleep(100); } catch (Exception e) { }
            }
        }
        // A null surface leaves any existing thread stopped but alive.
        if (videoSurface != null)
            createVideoThread();
    }

    /**
     * @return    Returns true if the video thread is currently running
     */
    public final boolean isRunning() {
        return (videoThread != null ? videoThread.running : false);
    }

    @Override
    public final void releaseSurface() {
        // Returns early when the thread is stopped with an open decoder; otherwise playback is
        // stopped and the caller waits 50 ms for the loop to notice.
        if (videoThread != null) {
            if (!videoThread.running && (videoThread.decoder != null))
                return;

            // Stop output video and audio threads 
            videoThread.stopRunning();
            try { Thread.sleep(50); }
            catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Redraws the last decoded frame on the display while playback is stopped.
     */
    public final void drawFrame() {
        // Only a stopped thread holding a Canvas-path frame is redrawn; frameReady is set only by
        // the Canvas branch of onFrameDecoded, so GL playback never redraws here.
        if (videoThread != null) {
            VideoRenderThread thread = videoThread;
            if (thread.running || !thread.frameReady)
                return;

            if (display != null) {
                try {
                    Canvas canvas = display.lockCanvas();
                    if (canvas != null) {
                        Rect redrawRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
                        // Scales the whole bitmap area (destRect) onto the full canvas, as
                        // onFrameDecoded does during playback.
                        canvas.drawBitmap(thread.frameBitmap, thread.destRect, redrawRect, thread.paint);
                        if (display.surface != null)
                            display.surface.unlockCanvasAndPost(canvas);
                        if (display.textureView != null)
                            display.textureView.unlockCanvasAndPost(canvas);
                        return;
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }
        }
    }
    
    private void createVideoThread() {
        if (videoThread == null) {
        	// A non-empty queue means overlay audio exists, so the audio thread gets overlayTracks
        	// while video plays videoTracks; otherwise both threads use videoTracks.
        	boolean dualList = (queue.size() != 0);
            // Each list is copied here and again in the DecodeThread constructor, so later edits
            // to videoTracks reach the thread only through insertItem and the other list calls.
            if (!dualList) videoThread = new VideoRenderThread(new ArrayList<FrameInfo>(videoTracks));
            else videoThread = new VideoRenderThread(new ArrayList<FrameInfo>(videoTracks), new ArrayList<FrameInfo>(overlayTracks));
            // With looping off, finishing the last item ends playback and posts
            // PlaybackCompleteTask; the overlay audio list enables looping separately in
            // initFilter.
            videoThread.setLooping(false);  // disable looping
            // Starts the audio thread too; the audio thread waits for startRunning, while the
            // video thread, with previewPending initially true, first decodes one preview frame of
            // the first item.
            videoThread.start();
        }
    }

    /**
     * Stops the video thread and releases all resources
     */
    public final void stop() {
        // terminate stops both threads, asks the GL renderer to release its filter and ends both
        // loops.
        if (videoThread != null)
            videoThread.terminate();
    }

    @Override
    public final FrameInfo findTrack(String file, boolean getFullInfo) {
        // The FrameInfo carries media data under other names: timestamp holds the duration, index
        // the rotation and scale the frame rate, which DecodeThread.openNextItem reads back with
        // these meanings.
        FrameInfo currentTrack = new FrameInfo();
        currentTrack.name = file;
        if (getFullInfo) {
            MediaInfo info = MediaInfoRetriever.getFullInfo(file);
            // A file that cannot be inspected yields null rather than a partial entry.
            if (info == null)
                return null;

            // update other members
            currentTrack.timestamp = info.durationUS;
            currentTrack.width = info.width;
            currentTrack.height = info.height;
            currentTrack.index = info.rotation;
            currentTrack.scale = info.frameRate;
            // A zero frame rate becomes 1 so openNextItem's 1E06 / frameRate gives a finite
            // interval of 1,000,000 µs.
            if (currentTrack.scale == 0)
                currentTrack.scale = 1;

            currentTrack.frame = ThumbnailUtils.createVideoThumbnail(file, MediaStore.Images.Thumbnails.MINI_KIND);
        } else {
            // The short path fills only the duration and leaves frame and the other fields unset.
            currentTrack.timestamp = MediaInfoRetriever.getDuration(file);
        }
        return currentTrack;
    }

    @Override
    public final void setMode(int mode) {
        super.setMode(mode);

        if (videoThread != null) {
            // update video filter scaling mode
            if (videoThread.filter != null) {
                // Pushes the mode stored by super.setMode to the running filter; a new thread
                // picks it up in initFilter instead.
                Filter.setScaleFilter(videoThread.filter.handle, this.mode);
            }
        }
    }

    @Override
    protected final void insertEntry(String filePath, int index) throws InvalidVideoException {
        // update internal track list with the specified track
        super.insertEntry(filePath, index);

        if (videoThread != null) {
            // super.insertEntry has already put the track into videoTracks at index, so that
            // element is passed on; VideoRenderThread.insertItem also adds it to the audio list
            // when no overlay list is active.
            videoThread.insertItem(new ArrayList<FrameInfo>(videoTracks).get(index), index);
        }
    }

    @Override
    protected final void queueEntry(String filePath, int index) throws InvalidVideoException {
        // update internal overlay track list with the specified inserted track
        super.queueEntry(filePath, index);

        if (videoThread != null) {
            VideoRenderThread thread = videoThread;
            // The new overlay track is read back from overlayTracks, which super.queueEntry has
            // just updated.
            FrameInfo item = new ArrayList<FrameInfo>(overlayTracks).get(index);
            thread.stopRunning();
            // switch the audio thread over to the overlay list
            if (!thread.dualList)
                thread.audioThread.clearItems();
            // Once dualList is set, later queued tracks are added to the overlay list instead of
            // replacing it, and edits to the video list stop being mirrored to audio.
            thread.dualList = true;
            thread.audioThread.insertItem(item, index);
            // Overlay mode makes the audio thread move to the next item at each end, wrap seeks
            // around the overlay's total duration and stay decoded during scaled playback.
            thread.audioThread.setAudioMuted(true);
            thread.audioThread.setLooping(true);
            // Restarts video at its first item, and the overlay audio is sought to 0 as well;
            // playback stays stopped until play() because stopRunning was called above.
            thread.seekToItem(0, 0L);
        }
    }

    @Override
    protected final void processEntry(String filePath, int index) {
        super.processEntry(filePath, index);

        if (videoThread != null) {
            // rebuildPlaylist does nothing unless an overlay list is active.
            videoThread.rebuildPlaylist(index);
        }
    }

    /**
     * Each decode thread releases its decoder and remembers its item and position, which unpause
     * uses to reopen them.
     */
    public final void pause() {
        // pause both audio and video threads
        if (videoThread != null)
            videoThread.pause();

        // pause display (if needed)
        if (glView != null)
            glView.onPause();

        // Gives the decode threads time to act on the release request before the caller continues.
        try { Thread.sleep(100); }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * The GL view is resumed before the threads, so frames decoded after unpause have a view to
     * render into.
     */
    public final void resume() {
        // resume display surface (if needed)
        if (glView != null)
            glView.onResume();

        // resume both audio and video threads
        if (videoThread != null)
            videoThread.unpause();
    }

    @Override
    public final void setEnabled(boolean enable) {
        super.setEnabled(enable);

        // The audio thread applies volume itself on its next decoded buffer, so only a flag is set
        // here; the value then depends on the enabled field read in onFrameDecoded.
        if (videoThread != null) {
            // ask the audio thread to re-apply its volume
            if (videoThread.audioThread != null)
                videoThread.audioThread.needsVolumeUpdate = true;
        }
    }

    /**
     * Audio output thread, writes decoded PCM data to an AudioTrack.
     */
    final class AudioOutputThread extends DecodeThread {
        /**
         * Recreated by openOutput for each opened item and released by onRelease when the loop
         * ends.
         */
        private AudioTrack audioTrack;
        /**
         * Reused between buffers of equal size.
         */
        private byte[] pcmBuffer;
        /**
         * True while the audio thread plays the separate overlay list.
         */
        private boolean overlayMode = false;
        /**
         * Set when the output, enable state or running state changes; onFrameDecoded applies the
         * volume once and clears it.
         */
        boolean needsVolumeUpdate = true;

        public AudioOutputThread(List<FrameInfo> list) {
            // Track type 2 marks audio in DecodeThread: it idles while stopped and reads directly
            // at every seek target.
            super(list, 2);
            // audio is not decoded during scaled playback
            if (scale != 1.0F) {
                // With skipDecoding set, openNextItem opens no decoder, so this thread produces no
                // sound while scale differs from 1.
                skipDecoding = true;
            }
        }

        /**
         * Sets overlayMode; when scale differs from 1, overlay audio is decoded while the video
         * list's own audio is skipped.
         */
        public final void setAudioMuted(boolean overlay) {
            overlayMode = overlay;
            if (scale != 1.0F) {
                if (overlayMode) {
                    skipDecoding = false;
                    return;
                }
                skipDecoding = true;
            }
        }

        @Override
        public final void startRunning() {
            super.startRunning();
        }

        @Override
        public final void seekToPosition(long position) {
            // Outside overlay mode the position must fall within the list, since
            // DecodeThread.seekToPosition ignores positions past its total.
            if (!overlayMode) {
                super.seekToPosition(position);
                return;
            }
            // the overlay track loops, so wrap the position around its total duration
            long total = totalDuration();
            // Example: a 60,000,000 µs overlay and a position of 150,000,000 µs seek to 30,000,000
            // µs; an empty list with total 0 passes the position through unchanged.
            super.seekToPosition(total != 0L ? position % total : position);
        }

        @Override
        protected final void onFrameDecoded(ByteBuffer buffer, ByteSource.ReadPosition position, long ptsUs, boolean seeking) {
            // position.flags holds the byte count and position.length the start offset in buffer,
            // the same layout the video thread reads.
            if (pcmBuffer == null || pcmBuffer.length != position.flags) {
                pcmBuffer = new byte[position.flags];
            }
            ((Buffer) buffer).position(position.length);
            buffer.get(pcmBuffer, 0, position.flags);
            if (audioTrack != null) {
                if (needsVolumeUpdate) {
                    // Full volume is set only when enabled is false and the audio is either
                    // overlay or unscaled; any other case sets the volume to zero and keeps
                    // writing.
                    if (!enabled && (overlayMode || scale == 1.0F)) {
                        audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
                    } else {
                        audioTrack.setStereoVolume(0.0F, 0.0F);
                    }
                    needsVolumeUpdate = false;
                }
                // In MODE_STREAM this write blocks until the data is queued, which paces the audio
                // decode loop to the playback rate.
                audioTrack.write(pcmBuffer, 0, position.flags);
            }
        }

        @Override
        protected final void onStart() {}

        @Override
        protected final void onRelease() {
            if (audioTrack != null) {
                audioTrack.release();
                audioTrack = null;
            }
        }

        @Override
        protected final void onStop() {}

        @Override
        protected final void onFlush() {}

        @Override
        protected final boolean shouldOpenNext() {
            // Overlay audio moves on, and with looping wraps, at each item end; the video list's
            // audio stops instead, and VideoRenderThread.onSeekComplete moves it to the next item
            // when video opens that item.
            if (overlayMode) {
                return true;
            }
            return false;
        }

        @Override
        protected final void openOutput() {
            // Called for the first frame of each item and whenever a read returns -2, so the
            // previous track is released before one matching the new stats is built.
            if (audioTrack != null) {
                audioTrack.release();
                audioTrack = null;
            }
            int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
            ByteSource.BufferStats stats;
            // stats.keyFrames equal to 1 selects mono, any other value stereo.
            if ((stats = decoder.getStats()).keyFrames != 1) {
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
            }
            // stats.bitrate is passed as the sample rate both for the minimum buffer size and for
            // the track.
            int minBufferSize = AudioTrack.getMinBufferSize(stats.bitrate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            // A new track starts at its default volume, so the volume rule must be applied again
            // on the first write.
            needsVolumeUpdate = true;
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, stats.bitrate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
            audioTrack.play();
        }

        @Override
        protected final void onSeekComplete(int index, long pos) {}
    }

    /**
     * Base decoding thread: walks the item list, decodes each item and hands the frames to the subclass.
     */
    abstract class DecodeThread extends Thread {
        /**
         * Set only for video, from FrameInfo.timestamp; caps the position posted in SeekTask.
         */
        protected long durationUs;
        /**
         * Filled by each readAt call: offset is the frame time, length the data start and flags
         * the data size.
         */
        private ByteSource.ReadPosition readPosition;
        ByteSource decoder;
        protected int rotation;
        private float frameRate;
        /**
         * Microseconds per frame of the current video item; the seek skip rules allow three of
         * these.
         */
        private long frameIntervalUs;
        /**
         * Guards the seek, switch and list fields shared between caller threads and the loop, and
         * is the monitor the idle loop waits on.
         */
        private Object lock = new Object();
        /**
         * Set by startRunning, cleared by stopRunning and at the end of the playlist; the loop
         * reads it without the lock.
         */
        boolean running = false;
        /**
         * Item being decoded; -1 before the first item opens and after insertItem or clearItems,
         * which forces the next seek to switch items.
         */
        int currentIndex = -1;
        /**
         * Item to open on the next switch instead of currentIndex + 1; -1 when none.
         */
        private int pendingIndex = -1;
        boolean quit = false;
        private boolean looping = false;
        /**
         * When set, openNextItem advances the index but opens no decoder.
         */
        boolean skipDecoding = false;
        /**
         * Starts true so the first pass through the loop opens an item.
         */
        protected boolean needsSwitch = true;
        /**
         * While true, a stopped video thread keeps decoding until a frame that is not a seek
         * preview has been delivered.
         */
        private boolean previewPending = true;
        /**
         * Seek targets in microseconds, -1 meaning none: seekTargetUs is the request, readTargetUs
         * is passed to the next readAt only, and skipUntilUs marks video frames to drop until it
         * is reached.
         */
        private long seekTargetUs = -1L;
        private long readTargetUs = -1L;
        private long skipUntilUs = -1L;
        private boolean seekPending = false;
        /**
         * Frames dropped in a row after passing the target; once it exceeds 15, the next frame
         * past the target is shown anyway.
         */
        private int skipCount = 0;
        /**
         * previousPtsUs is the last frame read, skipped frames included; currentPtsUs is the last
         * frame delivered.
         */
        private long previousPtsUs = -1L;
        private long currentPtsUs = -1L;
        private boolean outputOpened = false;
        /**
         * Item and position saved by pause and applied by unpause; seekToItem also updates them
         * while suspended.
         */
        private int resumeIndex = -1;
        private long resumePositionUs = 0L;
        /**
         * Set by pause and cleared by unpause; each returns early when the thread is already in
         * the state it requests.
         */
        private boolean suspended = false;
        /**
         * Requests from caller threads that the loop carries out itself, so the decoder is reset
         * only on the decode thread.
         */
        private boolean releaseRequested = false;
        private boolean restartRequested = false;
        /**
         * Media second and the number of frames decoded within it, kept by the video thread.
         */
        protected long currentSecond = 0L;
        protected int framesInSecond = 0;
        protected ArrayList<FrameInfo> items;
        int trackType;

        /**
         * The list is copied, so this thread's items change only through insertItem, removeItem
         * and clearItems.
         */
        public DecodeThread(List<FrameInfo> list, int trackType) {
            items = new ArrayList<>(list);
            this.trackType = trackType;
        }

        @Override
        public void run() {
            // An empty list at start ends the thread at once without calling onStart or onRelease.
            if (items != null && items.size() != 0) {
                boolean endOfStream = false;
                onStart();
                while (!quit) {
                    // A release closes the decoder without choosing a new item; the following
                    // restart reopens one through needsSwitch.
                    if (releaseRequested) {
                        if (decoder != null) {
                            decoder.reset();
                            decoder = null;
                        }
                        onStop();
                        releaseRequested = false;
                    }
                    // onFlush lets the subclass rebuild what onStop tore down before the item is
                    // reopened.
                    if (restartRequested) {
                        needsSwitch = true;
                        onFlush();
                        restartRequested = false;
                    }
                    // video keeps decoding while stopped until a preview frame has been shown
                    if (!running && (!previewPending || trackType != 1)) {
                        synchronized (lock) {
                            try {
                                Log.i(TAG2, "Waiting : " + trackType);
                                // Woken by startRunning, seek, pause, unpause and terminate; an
                                // interrupt ends the thread. Checked again under the lock, so a
                                // start that came after the check above is not missed.
                                if (!running && (!previewPending || trackType != 1)) lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                quit = true;
                            }
                        }
                        // All requests are checked again after waking rather than assuming
                        // playback resumed.
                        continue;
                    }
                    // openNextItem applies pendingIndex and any stored seek target, so a switch
                    // needs no separate seek step.
                    if (needsSwitch) {
                        openNextItem();
                        endOfStream = false;
                    }
                    if (seekPending) {
                        synchronized (lock) {
                            // a seek after pause() (decoder released) reopens the item, as at its end
                            if (!endOfStream && decoder != null) {
                                // For short forward seeks video keeps reading from where it is and
                                // only drops frames; example: from 2,000,000 µs, a target of
                                // 2,400,000 skips frames, while 1,500,000 or 3,500,000 reads at
                                // the target.
                                if (trackType == 1) {
                                    // only re-position the decoder for backward or far seeks
                                    if (seekTargetUs < previousPtsUs || seekTargetUs - previousPtsUs >= 1000000L) {
                                        previousPtsUs = -1L;
                                        readTargetUs = seekTargetUs;
                                    }
                                } else {
                                    // Audio reads at the target on every seek.
                                    previousPtsUs = -1L;
                                    readTargetUs = seekTargetUs;
                                }
                                // Video frames before the target are dropped by the skip rules
                                // below.
                                skipUntilUs = seekTargetUs;
                                seekTargetUs = -1L;
                                skipCount = 0;
                            } else {
                                // With the decoder closed or the item finished, the same item is
                                // reopened, and openNextItem applies the still-set seekTargetUs.
                                pendingIndex = currentIndex;
                                openNextItem();
                                endOfStream = false;
                            }
                            seekPending = false;
                        }
                    }
                    if (decoder != null && !endOfStream) {
                        int result;
                        synchronized (lock) {
                            if (trackType == 1) {
                                try {
                                    // Targets below 50,000 µs use read mode 2, as audio does, and
                                    // others mode 0; only the read right after a seek or open
                                    // carries a target, since readTargetUs is reset to -1 below.
                                    if (readTargetUs != -1L && readTargetUs < 50000L) {
                                        result = decoder.readAt(readPosition, readTargetUs, 2);
                                    } else {
                                        result = decoder.readAt(readPosition, readTargetUs, 0);
                                    }
                                } catch (Exception e) {
                                    // A read failure is reported to the listener and handled as
                                    // end of stream.
                                    handler.post(new ErrorNotifier(this, 1001));
                                    result = -1;
                                }
                            } else {
                                try {
                                    result = decoder.readAt(readPosition, readTargetUs, 2);
                                } catch (Exception e) {
                                    handler.post(new ErrorNotifier(this, 1000));
                                    result = -1;
                                }
                            }
                            readTargetUs = -1L;
                        }
                        // -1 ends the item, -2 reopens the output, and any other value delivers a
                        // frame.
                        if (result == -1) {
                            endOfStream = true;
                        } else if (result == -2) {
                            openOutput();
                            outputOpened = true;
                        } else {
                            // Output opens on the first frame of each item because openNextItem
                            // clears outputOpened.
                            if (!outputOpened) {
                                openOutput();
                                outputOpened = true;
                            }
                            // Reads that yield no data bytes are not delivered.
                            if (readPosition.flags > 0) {
                                boolean seeking = false;
                                if (trackType == 1) {
                                    long distance = Math.abs(skipUntilUs - readPosition.offset);
                                    if (skipUntilUs != -1L) {
                                        // skip frames until the seek target is reached
                                        boolean skip = false;
                                        // After a repositioning read previousPtsUs is -1, so the
                                        // first frame read is not taken as the seek result.
                                        if (previousPtsUs == -1L) {
                                            skip = true;
                                        } else if (readPosition.offset < skipUntilUs) {
                                            // Frames before the target are dropped and reset the
                                            // counter.
                                            skipCount = 0;
                                            skip = true;
                                        } else if (previousPtsUs > skipUntilUs) {
                                            // Dropped when the previous frame had already passed
                                            // the target.
                                            skip = true;
                                        } else if (distance > frameIntervalUs * 3L) {
                                            // Dropped when more than three frame intervals away
                                            // from the target; at 25 fps that is 120,000 µs.
                                            skip = true;
                                        }
                                        // Example at 25 fps with a target of 5,000,000 µs: a frame
                                        // at 4,960,000 is dropped, and the next at 5,000,000,
                                        // following a frame before the target and within 120,000
                                        // µs, is shown.
                                        if (readPosition.offset > skipUntilUs && skipCount > 15) {
                                            skip = false;
                                        }
                                        previousPtsUs = readPosition.offset;
                                        try {
                                            Thread.sleep(1L);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (skip) {
                                            skipCount++;
                                            // With no newer seek waiting, the dropped frame is
                                            // simply discarded.
                                            if (!seekPending) {
                                                continue;
                                            }
                                            // show frames lying between the old and the new seek target
                                            if (seekTargetUs < currentPtsUs) {
                                                // While a newer seek waits, frames strictly between
                                                // the last delivered frame and the new target are
                                                // shown as previews; example: last shown 3,000,000,
                                                // new target 2,000,000, a frame at 2,500,000 is
                                                // shown.
                                                if (readPosition.offset <= seekTargetUs || readPosition.offset >= currentPtsUs) {
                                                    continue;
                                                }
                                                seeking = true;
                                            } else {
                                                if (readPosition.offset >= seekTargetUs || readPosition.offset <= currentPtsUs) {
                                                    continue;
                                                }
                                                seeking = true;
                                            }
                                        }
                                    }
                                    // Only a frame that passed the skip rules, not a preview,
                                    // reports where the seek landed.
                                    if (skipUntilUs != -1L && !seeking) {
                                        onSeekComplete(currentIndex, readPosition.offset);
                                    }
                                }
                                // Clearing skipUntilUs after a preview too ends skipping for the
                                // older target; the pending seek sets a new one on the next pass.
                                previousPtsUs = readPosition.offset;
                                currentPtsUs = readPosition.offset;
                                skipUntilUs = -1L;
                                onFrameDecoded(decoder.getBuffer(), readPosition, readPosition.offset, seeking);
                                // A frame that arrives while a switch is still pending does not
                                // count, so a stopped thread keeps decoding until the target frame
                                // is delivered.
                                if (previewPending && !needsSwitch && !seeking) {
                                    previewPending = false;
                                }
                            }
                        }
                        // End of stream is handled under the lock so concurrent seeks and list
                        // changes see a consistent index.
                        if (!quit && result == -1) {
                            synchronized (lock) {
                                // With looping off and the last item finished, playback ends and
                                // the listener is told; otherwise the next item opens if
                                // shouldOpenNext allows, or the thread stops in place.
                                if (!looping && currentIndex >= items.size() - 1) {
                                    // end of the playlist
                                    running = false;
                                    onStopped();
                                    handler.post(new PlaybackCompleteTask(this));
                                } else {
                                    needsSwitch = shouldOpenNext();
                                    if (!needsSwitch) {
                                        running = false;
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached once terminate sets quit: onRelease frees subclass resources, then the
                // decoder is reset.
                onRelease();
                if (decoder != null) {
                    decoder.reset();
                    decoder = null;
                }
            }
        }

        protected void onStopped() {}

        // The screen that listens to this player (SeekTask, PlaybackCompleteTask, ErrorNotifier).
        final BaseVideoRenderer.ActivityRef listener() {
            return listener;
        }

        /**
         * Base threads move to the next item at every end of stream; AudioOutputThread limits this
         * to overlay mode.
         */
        protected boolean shouldOpenNext() {
            return true;
        }

        public void startRunning() {
            if (!running) {
                synchronized (lock) {
                    // The first start after creation, insertItem or clearItems forces an item
                    // switch; notify wakes the idle loop.
                    if (currentIndex == -1) {
                        needsSwitch = true;
                    }
                    running = true;
                    lock.notify();
                }
            }
        }

        public void pause() {
            if (suspended) {
                return;
            }
            // Clearing previewPending lets a stopped video thread go idle instead of decoding a
            // preview.
            previewPending = false;
            stopRunning();
            try {
                // Gives the loop time to finish its current read before the release request is
                // set.
                Thread.sleep(50L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            resumeIndex = currentIndex;
            resumePositionUs = currentPtsUs;
            // The loop, not this caller, resets the decoder and calls onStop.
            releaseRequested = true;
            suspended = true;
            synchronized (lock) {
                lock.notify();
            }
        }

        public void unpause() {
            if (!suspended) {
                return;
            }
            restartRequested = true;
            // suspended must be cleared before seekToItem, which would otherwise only store the
            // resume position again.
            suspended = false;
            if (resumeIndex != -1) {
                seekToItem(resumeIndex, resumePositionUs);
            }
            synchronized (lock) {
                lock.notify();
            }
        }

        public void stopRunning() {
            // Only clears the flag; the loop notices at its next check and waits on the lock.
            if (running) {
                running = false;
            }
        }

        public void setLooping(boolean looping) {
            this.looping = looping;
        }

        public void seekToItem(int index, long offset) {
            // Indexes past the end are ignored.
            if (index > items.size() - 1) {
                return;
            }
            synchronized (lock) {
                if (!suspended) {
                    // An open decoder on the same item is sought in place; anything else reopens
                    // the item through a switch.
                    if (currentIndex == index && decoder != null) {
                        seekPending = true;
                    } else {
                        pendingIndex = index;
                        needsSwitch = true;
                    }
                    // Asks a stopped video thread to decode and show the target frame.
                    previewPending = true;
                    seekTargetUs = offset;
                    lock.notify();
                } else {
                    // remember the position until the thread is unpaused
                    resumeIndex = index;
                    resumePositionUs = offset;
                }
            }
        }

        public void seekToPosition(long position) {
            // Positions past the end are ignored, and positions within the last 100,000 µs are
            // pulled back to 100,000 µs before the end.
            if (position > totalDuration()) {
                return;
            }
            if (position > totalDuration() - 100000L) {
                position = totalDuration() - 100000L;
            }
            // find the item containing the position and the offset inside it
            int index = 0;
            long itemStart = 0L;
            long offset = 0L;
            // Example: items of 3,000,000 and 5,000,000 µs and a position of 4,500,000 select item
            // 1 at offset 1,500,000.
            for (int x = 0; x < items.size(); x++) {
                if (position < items.get(x).timestamp + itemStart) {
                    index = x;
                    offset = position - itemStart;
                    break;
                }
                itemStart += items.get(x).timestamp;
            }
            synchronized (lock) {
                // Unlike seekToItem, a seek inside the current item is flagged even with the
                // decoder closed, and the loop then reopens the item at the target.
                if (currentIndex != index) {
                    pendingIndex = index;
                    needsSwitch = true;
                } else {
                    seekPending = true;
                }
                seekTargetUs = offset;
                previewPending = true;
                lock.notify();
            }
        }

        public void removeItem(int index) {
            synchronized (lock) {
                if (index < items.size()) {
                    items.remove(index);
                    stopRunning();
                    // Removing the current item moves to the one now at that index, or to the
                    // first when it was last; an earlier removal shifts the index down by one; a
                    // later removal restarts the current item at 0.
                    if (index == currentIndex) {
                        if (index < items.size()) {
                            seekToItem(index, 0L);
                        } else {
                            seekToItem(0, 0L);
                        }
                    } else if (index < currentIndex) {
                        seekToItem(currentIndex - 1, 0L);
                    } else {
                        seekToItem(currentIndex, 0L);
                    }
                }
            }
        }

        public void insertItem(FrameInfo f, int index) {
            synchronized (lock) {
                stopRunning();
                items.add(index, f);
                // currentIndex -1 makes seekToItem choose a switch, so the item at index opens
                // from its start even when it equals the old index.
                currentIndex = -1;
                seekToItem(index, 0L);
            }
        }

        public final void clearItems() {
            synchronized (lock) {
                stopRunning();
                items.clear();
                currentIndex = -1;
            }
        }

        /**
         * Sum of FrameInfo.timestamp over the list, the playlist length in microseconds; 0 for an
         * empty list.
         */
        protected final long totalDuration() {
            long total = 0L;
            for (FrameInfo f : items) {
                total += f.timestamp;
            }
            return total;
        }

        private boolean openNextItem() {
            // The old decoder is reset before the lock is taken.
            if (decoder != null) {
                decoder.reset();
                decoder = null;
            }
            synchronized (lock) {
                // With an empty list nothing is opened and the index stays unchanged.
                if (items.size() == 0) {
                    return true;
                }
                if (pendingIndex != -1) {
                    currentIndex = pendingIndex;
                    pendingIndex = -1;
                } else {
                    currentIndex++;
                }
                // Advancing past the last item wraps to the first; run decides beforehand, from
                // looping, whether that may happen.
                if (currentIndex > items.size() - 1) {
                    currentIndex = 0;
                }
                int index = currentIndex;
                // Any in-place seek is dropped because the stored seekTargetUs is applied below
                // instead.
                needsSwitch = false;
                seekPending = false;
                outputOpened = false;
                // Skipped items get no decoder, so run reads nothing until the next switch.
                if (skipDecoding) {
                    return false;
                }
                decoder = MediaFactory.createReader(0);
                // On failure the decoder is reset and left null, and false is returned.
                if ((trackType == 1 ? decoder.getOption(items.get(currentIndex).name, 1, false) : decoder.getOption(items.get(currentIndex).name, 2, false)) != 0) {
                    Log.e("[" + TAG2 + "]", "Failure to initialize decoder.");
                    if (decoder != null) {
                        decoder.reset();
                        decoder = null;
                    }
                    return false;
                }
                // Frame rate, rotation and duration come from the fields findTrack filled;
                // example: a 30 fps item gets frameIntervalUs 33,333.
                if (trackType == 1) {
                    frameRate = items.get(currentIndex).scale;
                    rotation = items.get(currentIndex).index;
                    durationUs = items.get(currentIndex).timestamp;
                    frameIntervalUs = (long) (1E06F / frameRate);
                }
                readPosition = new ByteSource.ReadPosition();
                // A target of 0 counts as no target, so opening at the start neither repositions
                // nor drops frames.
                if (seekTargetUs == 0L) {
                    seekTargetUs = -1L;
                }
                // The stored target becomes both the first read position and the skip limit, then
                // is cleared.
                readTargetUs = seekTargetUs;
                skipUntilUs = seekTargetUs;
                skipCount = 0;
                seekTargetUs = -1L;
                previousPtsUs = -1L;
                currentPtsUs = -1L;
                // Subclasses learn the item and start position, reported as 0 when there is no
                // target.
                onSeekComplete(index, readTargetUs < 0L ? 0L : readTargetUs);
                return true;
            }
        }

        protected void terminate() {
            synchronized (lock) {
                // quit ends the loop at its next check, and notify wakes it if idle.
                quit = true;
                lock.notify();
            }
        }

        /**
         * Called by run when a read first yields data for an item or returns -2.
         */
        protected abstract void openOutput();

        /**
         * Called when an item is opened and when a seek lands on its first shown frame.
         */
        protected abstract void onSeekComplete(int index, long pos);

        /**
         * buffer holds position.flags bytes starting at position.length; seeking marks previews
         * shown while a newer seek waits.
         */
        protected abstract void onFrameDecoded(ByteBuffer buffer, ByteSource.ReadPosition position, long ptsUs, boolean seeking);

        /**
         * Called once on the decode thread before the loop; onRelease is called once after it
         * ends.
         */
        protected abstract void onStart();

        protected abstract void onRelease();

        /**
         * onStop follows the decoder release requested by pause; onFlush precedes the reopen after
         * unpause.
         */
        protected abstract void onStop();

        protected abstract void onFlush();
    }

    /**
     * Video rendering thread.
     * Decodes and renders the video frames and drives the audio output thread.
     */
    final class VideoRenderThread extends DecodeThread {
        /**
         * syncBaseUs is wall-clock time minus scaled media time, in microseconds; 0 means no
         * anchor, and the next non-preview frame sets one.
         */
        private long seekTimeUs, syncBaseUs;
        /**
         * Frames counted within the current window of at least one second, which gives fps.
         */
        private long droppedFrames, fpsCounter, fpsWindowStart;
        private long lastDrawTime, lastPtsUs;
        /**
         * Crop origin and output size in frame pixels for the filter, computed in openOutput.
         */
        private int cropX, cropY, outWidth, outHeight;
        /**
         * Decoded frame layout taken from the decoder stats in openOutput.
         */
        private int lineSize, colorFormat, frameWidth, frameHeight, frameStride;
        /**
         * Reused copy of the current frame bytes.
         */
        private byte[] frameBytes;
        private int fps;
        
        /**
         * Held by the decode thread while feeding the filter and by FilterRenderer while rendering
         * it.
         */
        Object glLock;
        FilterRenderer renderer;
        Paint paint;
        Bitmap frameBitmap;
        Rect destRect;
        private boolean firstFrame;
        /**
         * frameReady marks that drawFrame has a Canvas frame to redraw; dualList marks that audio
         * plays its own overlay list.
         */
        boolean frameReady, dualList;
        long clockOffset;  // offset in clock to read secondary audio track
        private final long syncWindowUs = 1000;
        
        Filter filter;

        // OpenGL Context sharing field
        EGLContext eglContext;

        // Internal Audio output thread
        AudioOutputThread audioThread;
        
        /**
         * The audio thread plays the same video list.
         */
        public VideoRenderThread(List<FrameInfo> videoTracks) {
        	super(videoTracks, 1);
        	glLock = new Object();
        	firstFrame = false;
        	frameReady = false;
        	dualList = false;
            droppedFrames = 0;
            seekTimeUs = 0;
            lastPtsUs = 0;
            lastDrawTime = 0;
            clockOffset = 0;
        	initFilter(videoTracks);
        }
        
        /**
         * Constructor that takes a separate track list for the audio thread
         */
        public VideoRenderThread(List<FrameInfo> videoTracks, List<FrameInfo> audioTracks) {
            super(videoTracks, 1);
            glLock = new Object();
            firstFrame = false;
            frameReady = false;
            // Set before initFilter, which reads it to put the audio thread into overlay mode with
            // looping.
            dualList = true;
            droppedFrames = 0;
            seekTimeUs = 0;
            lastPtsUs = 0;
            lastDrawTime = 0;
            clockOffset = 0;
            initFilter(audioTracks);
        }

        private void initFilter(List<FrameInfo> audioTracks) {
            // The audio thread is built from the list passed in, not from items.
            audioThread = new AudioOutputThread(audioTracks);
            if (dualList) {
                audioThread.setAudioMuted(true);
                audioThread.setLooping(true);  // force audio output to be continuous
            }

        	filter = new Filter();
        	// outputBuffer is fetched only when init returns 0.
        	if (Filter.init(filter.handle, width, height, 0, 0, 16) == 0)
        		filter.outputBuffer = Filter.getOutputBuffer(filter.handle);
        	
        	Filter.setScaleFilter(filter.handle, mode);
        	
        	// set up GL rendering when a GL view is used
        	if (glView != null) {
                // GL setup happens only when a GL view exists at construction, which is why
                // setDisplay recreates the thread for a GLSurfaceView.
                openCurrentItem();
        	}
        	
            // Canvas frames are copied into a bitmap sized to the player's width and height.
            frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frameBitmap.setDensity(0);  // tell bitmap that it is not display dependent
            destRect = new Rect(0, 0, width, height);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
        }
        
        private void openCurrentItem() {
        	GLSurfaceView glSurface = glView;
            // Render mode WHEN_DIRTY means the view draws only after requestRender, called from
            // onFrameDecoded and terminate.
            glSurface.setEGLContextClientVersion(2);

            // The renderer shares this thread's filter and glLock.
            renderer = new FilterRenderer(filter, glLock);
            glView.setEGLWindowSurfaceFactory(new EglSurfaceFactory(this));
            glView.setEGLContextFactory(new EglContextFactory(this));
            glView.setRenderer(renderer);
            glSurface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        /**
         * Starting the video thread starts its audio thread too.
         */
        @Override
        public synchronized final void start() {
            super.start();
            audioThread.start();
        }

        @Override
        protected final void onFrameDecoded(ByteBuffer buffer, ByteSource.ReadPosition position, long ptsUs, boolean seeking) {
            // count frames decoded within the current second of media time
            if (currentSecond != ptsUs / 1000000L) {
                // The count restarts whenever a frame falls in a new media second.
                framesInSecond = 1;
                currentSecond = ptsUs / 1000000L;
            } else {
                framesInSecond++;
            }
            boolean dropped = false;
            long currentTime = System.currentTimeMillis();
            // Media time is divided by the playback scale; example: at scale 2 a frame at
            // 4,000,000 µs is due 2,000,000 µs after the clock anchor.
            long videoTimeUs = (long)((float)ptsUs / (float)scale);

            // frame is due too far in the future: reset the clock
            if ((syncBaseUs + videoTimeUs - System.currentTimeMillis() * 1000) > 1000000) {
                // The frame is discarded and the next one anchors the clock again.
                syncBaseUs = 0;
                return;
            }

            // A frame due before now counts as dropped: it is not converted or drawn and posts no
            // SeekTask.
            if (syncBaseUs != 0 && ((currentTime * 1000) - (videoTimeUs + syncBaseUs)) > 0) {
                // frame is late, skip it
                droppedFrames++;
                dropped = true;
            } else {
            	// Re-read in microseconds; the anchor below uses this value.
            	currentTime = System.currentTimeMillis() * 1000;

                // The buffer is reallocated only when the frame size changes.
                if (frameBytes == null || frameBytes.length != position.flags)
                    frameBytes = new byte[position.flags];

                ((Buffer) buffer).position(position.length);
                buffer.get(frameBytes, 0, position.flags);
                
                if (renderer == null) {
                    // convert the frame in the native filter and draw it on the display
                    filter.filter(frameBytes, position.flags, frameWidth, frameHeight, lineSize, frameStride, cropX, cropY, outWidth, outHeight, rotation, colorFormat, false, 0);
                    
                    ((Buffer) filter.outputBuffer).position(0);
                    synchronized(frameBitmap) { frameBitmap.copyPixelsFromBuffer(filter.outputBuffer); }

                    // Lets drawFrame redraw this bitmap while playback is stopped.
                    frameReady = true;

                    // wait until the frame is due
                    if (syncBaseUs != 0) {
                        Log.i(TAG2, "Wait Time : " + (syncBaseUs + videoTimeUs - System.currentTimeMillis() * 1000) / 1000);
                        // Sleeps in 1 ms steps until the frame is due; before the clock is
                        // anchored the frame is drawn at once.
                        while (syncBaseUs + videoTimeUs > System.currentTimeMillis() * 1000) {
                            try {
                                sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                terminate();
                                break;
                            }
                        }
                    }

                    try {
                        if (display != null) {
                            // On failure the frame is not shown but playback continues.
                            Canvas canvas = display.lockCanvas();
                            if (canvas != null) {
                                Rect redrawRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
                                canvas.drawBitmap(frameBitmap, destRect, redrawRect, paint);
                                if (display.surface != null)
                                    display.surface.unlockCanvasAndPost(canvas);
                                if (display.textureView != null)
                                    display.textureView.unlockCanvasAndPost(canvas);
                            }
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                } else if (renderer.surfaceReady) {
                	// Frames reach GL only after onSurfaceChanged has set surfaceReady; earlier
                	// frames are not drawn.
                	if (!renderer.rendering)
                		renderer.rendering = true;
                	
                	// pass the frame to the GL filter together with the time until it is due
                	synchronized (glLock) {
                        // Time until the frame is due, negative when late.
                        long timestampUs = (videoTimeUs + syncBaseUs - System.currentTimeMillis() * 1000);
                        filter.filter(frameBytes, position.flags, frameWidth, frameHeight, lineSize, frameStride, cropX, cropY, outWidth, outHeight, rotation, colorFormat, false, timestampUs);
                    }
                	glView.requestRender();
                }

                long nextDrawTime = System.currentTimeMillis();
                // Example: 31 frames counted when the window reaches 1,030 ms give 31 / (1,030 /
                // 1,000) = 31 / 1 = 31, since the division is integral.
                long timeDelta = nextDrawTime - fpsWindowStart;
                if (timeDelta < 1000) {
                    fpsCounter++;
                } else {
                    fpsCounter++;
                    fps = (int)(fpsCounter / (timeDelta / 1000));
                    fpsCounter = 0;
                    fpsWindowStart = nextDrawTime;
                }
            }

            lastPtsUs = ptsUs;

            // The first non-preview frame after a reset anchors the clock so it is due now;
            // example: anchoring at wall time T µs on a frame at 2,000,000 µs makes a frame at
            // 2,040,000 due at T + 40,000.
            if (!seeking && (syncBaseUs == 0)) {
                syncBaseUs = currentTime - videoTimeUs;
                Log.i(TAG2, "Start Time(Video) : " + currentTime);
            }

            // Dispatch notification to update cursor location
            // Not performed while seeking, switching items or for dropped frames
            if (!seeking && !needsSwitch && !dropped) {
                lastDrawTime = System.currentTimeMillis();
                // The reported position is capped at the item duration.
                handler.post(new SeekTask(this, currentIndex, (lastPtsUs > durationUs ? durationUs : lastPtsUs)));
            }
        }

        @Override
        protected final void onStart() {
            // initialize GL filter rendering code
            initGlFilter();
        }

        /**
         * Runs after the loop ends; filter is null afterwards.
         */
        @Override
        protected final void onRelease() {
            // release filter stack
            if (filter != null) {
                if (filter.handle != 0) {
                    Filter.destroy(filter.handle);
                    filter.handle = 0;
                }
                filter = null;
            }
        }

        /**
         * Destroys the GL filter set up by initGlFilter after a pause release; onFlush rebuilds it
         * on unpause.
         */
        @Override
        protected final void onStop() {
        	// destroy shader output stack
    		if (display != null) {
                Filter.destroyGLFilter(filter.handle);
    		}
        }

        @Override
        protected final void onFlush() {
            // reinit stuff
            initGlFilter();
        }

        /**
         * Set up only when a display is present, from onStart and again from onFlush.
         */
        private void initGlFilter() {
            if (display != null) {
                Filter.initGLFilter(filter.handle, 0, 2, 0, true, 4, false);
                Filter.setGLFilterType(filter.handle, 0);
            }
        }

        @Override
        protected final void openOutput() {
        	ByteSource.BufferStats stats = decoder.getStats();
        	// Frame width and height come from the decoder stats fields channels and readCount.
        	frameWidth = stats.channels;
        	frameHeight = stats.readCount;
            // Only this local copy changes for the crop math; the field keeps the decoded height
            // passed to the filter.
            int frameHeight = this.frameHeight;

        	// 1088-line frames are handled as 1080
            if (this.frameHeight == 1088) {
                frameHeight = 1080;
            }
        	
        	// set custom crop rect for glSurface
        	if (cropRect == null) {
        		// calculate aspect and derived width/height based on associated surface
	            int w = width, h = height;
	        	// For 90 and 270 degrees the frame's height and width swap roles when matched to
	        	// the surface's aspect ratio.
	        	if (rotation == 90 || rotation == 270) {
		        	// Example: a 1920x1080 frame rotated 90 on a 1080x1920 surface gives 1080/1920
		        	// = 0.5625, equal to w/h, so outHeight = 1920 × 0.5625 = 1080 and outWidth =
		        	// 1920, with no crop.
		        	if (((float)frameHeight / (float)frameWidth) >= ((float)w / (float)h)) {
		        		outHeight = (int)((float)frameWidth * ((float)w / (float)h));
		        		outWidth = frameWidth;
		        	} else {
		        		outHeight = frameHeight;
		        		outWidth = (int)((float)frameHeight * ((float)h / (float)w));
		        	}
	        	} else {
		        	// Example: a 1920x1080 frame on a 1000x1000 surface gives 1.78 ≥ 1, so
		        	// outHeight and outWidth are 1080, and cropX is 420 with cropY 0.
		        	if (((float)frameWidth / (float)frameHeight) >= ((float)w / (float)h)) {
		        		outHeight = frameHeight;
		        		outWidth = (int)((float)frameHeight * ((float)w / (float)h));
		        	} else {
		        		outHeight = (int)((float)frameWidth * ((float)h / (float)w));
		        		outWidth = frameWidth;
		        	}
	        	}
	        	
	        	// Centers the crop within the frame.
	        	cropX = (frameWidth - outWidth) / 2;
	        	cropY = (frameHeight - outHeight) / 2;
        	} else {
        		cropX = cropRect.left; cropY = cropRect.top;
        		// cropRect bounds are taken as inclusive, so left 0 and right 639 give 640 pixels.
        		outWidth = (cropRect.right - cropRect.left) + 1;
        		outHeight = (cropRect.bottom - cropRect.top) + 1;
        	}
        	
        	// apply the decoder's crop offsets
        	lineSize = stats.frameHeight;
        	// Line size and stride come from stats.frameHeight and stats.errorCount, and the
        	// decoder's offsets in writeCount and retryCount are added to the crop origin.
        	frameStride = stats.errorCount;
        	cropX += stats.writeCount;
        	cropY += stats.retryCount;
        	
        	// round down to even values
        	cropX &= 0xFFFFFFFE; cropY &= 0xFFFFFFFE;
        	// Clears the lowest bit; example: 421 becomes 420.
        	outWidth &= 0xFFFFFFFE; outHeight &= 0xFFFFFFFE;
    		
    		colorFormat = stats.sampleRate;
        }

        @Override
        public final void startRunning() {
            if (!running) {
                // Clearing the anchor makes the first frame after a start play at once instead of
                // being dropped for the time spent stopped.
                syncBaseUs = 0;

                super.startRunning();
                // start the audio thread as well
                audioThread.startRunning();
            }
        }

        @Override
        public final void stopRunning() {
            super.stopRunning();
            // stop running and audio track
            audioThread.stopRunning();
            // The volume is applied again on the next audio write.
            audioThread.needsVolumeUpdate = true;
        }

        @Override
        public final void pause() {
            // Each thread saves its own item and position for unpause.
            audioThread.pause();
            super.pause();
        }

        @Override
        public final void unpause() {
            // resume the audio thread as well
            audioThread.unpause();
            super.unpause();
        }

        @Override
        public final void removeItem(int index) {
        	// tell audio output thread as well to remove from consideration
            if (!dualList)
                audioThread.removeItem(index);
            // Without an overlay list the audio list is kept identical to the video list.
            super.removeItem(index);
        }

        @Override
        public final void insertItem(FrameInfo f, int index) {
            if (!dualList)
                audioThread.insertItem(f, index);  // audio list should be identical to current video list
            super.insertItem(f, index);
        }

        /**
         * Removes an item from the separate audio list. When that list becomes empty, the audio thread
         * goes back to playing the video list. Seeks to the beginning of the playlist.
         */
        public final void rebuildPlaylist(int index) {
            if (dualList) {
                // Only video is stopped here; the audio stop and volume flag follow, matching
                // stopRunning.
                super.stopRunning();
                audioThread.stopRunning();
                audioThread.needsVolumeUpdate = true;

                audioThread.removeItem(index);
                // When the last overlay item is gone, audio goes back to following the video list
                // item by item.
                if (audioThread.items.size() == 0) {
                    dualList = false;
                    audioThread.setAudioMuted(false);
                    audioThread.setLooping(false);

                    // copy the video list over to the audio thread
                    int pos = 0;
                    for (FrameInfo f : items) {
                        // Each insert seeks the audio thread, but its position is set again when
                        // video reopens item 0 and onSeekComplete seeks audio to the same item.
                        audioThread.insertItem(f, pos);
                        pos++;
                    }

                }
                seekToItem(0, 0);
            }
        }

        @Override
        public final void seekToItem(int index, long offset) {
            super.seekToItem(index, offset);

            if (dualList) {
                    // seek the audio thread to the same overall playlist position
                    long audioOffset = 0;
                    // Example: items of 3,000,000 and 5,000,000 µs and seekToItem(1, 1,000,000)
                    // seek the overlay audio to 4,000,000 µs.
                    for (int x = 0; x < index; x++)
                        audioOffset += items.get(x).timestamp;
                    audioThread.seekToPosition(audioOffset + offset);
            }
        }

        @Override
        public final void seekToPosition(long position) {
            // Clearing the anchor makes the frame at the new position play at once.
            syncBaseUs = 0;
            if (dualList) {
                // apply the clock offset
                audioThread.seekToPosition(position - clockOffset);
            } 
            super.seekToPosition(position);
        }

        @Override
        protected final void terminate() {
            // A second terminate returns without repeating the shutdown.
            if (quit)
                return;

            // stop both audio and video
            super.stopRunning();
            audioThread.stopRunning();
            audioThread.needsVolumeUpdate = true;

            // wait around
            try { Thread.sleep(50); }
            catch (Exception e) { e.printStackTrace(); }
            
            // schedule renderer for rendering shutdown
            if (glView != null) {
                // The GL filter is destroyed on the GL thread in FilterRenderer.onDrawFrame, so a
                // flag is set and a render is requested.
                renderer.releasePending = true;
                glView.requestRender();

                // Short wait for that render before the loop is told to quit.
                try { Thread.sleep(10); }
                catch (Exception e) { e.printStackTrace(); }
            }

            // release thread
            super.terminate();

            // terminate audio thread
            audioThread.terminate();
        }

        @Override
        public final void setLooping(boolean looping) {
            super.setLooping(looping);
            // use the same looping parameter for the audio thread
            audioThread.setLooping(looping);
        }

        @Override
        protected final void onSeekComplete(int index, long pos) {
            // Resets timing so the next non-preview frame anchors the clock afresh.
            seekTimeUs = pos;
            lastPtsUs = 0;
            droppedFrames = 0;
            syncBaseUs = 0;
            lastDrawTime = 0;

            if (audioThread != null) {
                // Without an overlay list audio follows video item by item: each opened item or
                // landed seek moves audio to the same item and position, and restarts it while
                // video runs.
                if (!dualList) {
                    // seek the audio thread to the same item and position
                    audioThread.seekToItem(index, pos);
                    if (running)
                        audioThread.startRunning();
                } else if (index == 0 && pos == 0) {
                    // Overlay audio keeps its own position and is reset only when video restarts
                    // at the very start.
                    audioThread.seekToPosition(0);
                }
            }
        }

        @Override
        protected final void onStopped() {
            // At the end of the playlist audio stops along with video.
            if (audioThread != null)
                audioThread.stopRunning();
        }

    }

    /**
     * Renders the filter output into the GLSurfaceView.
     */
    final class FilterRenderer implements GLSurfaceView.Renderer {
        private Filter filter;
        private Object lock;
        /**
         * surfaceReady is set in onSurfaceChanged and checked by the decode thread; rendering is
         * set by the decode thread on its first GL frame.
         */
        boolean surfaceReady, rendering;
        private boolean initialized;
        /**
         * Set by terminate; the next draw destroys the GL filter on the GL thread.
         */
        boolean releasePending;

        public FilterRenderer(Filter filter, Object glLock) {
            this.filter = filter;
            lock = glLock;
            surfaceReady = false;
            rendering = false;
            initialized = false;
            releasePending = false;
        }

        @Override
        public final void onDrawFrame(GL10 gl) {
            // Nothing is drawn until the decode thread has passed a frame to the filter.
            if (rendering) {
                if (releasePending) {
                    Filter.destroyGLFilter(filter.handle);
                    // Once filter is null, onSurfaceChanged does nothing.
                    filter = null;

                    rendering  = false;
                    surfaceReady = false;
                    return;
                }
                // glLock keeps the decode thread from refilling the filter during a render.
                synchronized(lock) {
                	Filter.renderGLFilter(filter.handle);
                }
            }
        }

        @Override
        public final void onSurfaceChanged(GL10 gl, int width, int height) {
            if (filter == null)
                return;

            // Each surface change rebuilds the GL filter for the new view size before frames are
            // accepted.
            Filter.initGLFilter(filter.handle, 1, 2, 0, false, 0, true);
            Filter.setGLPreviewSize(filter.handle, width, height);
            Filter.setGLFilterType(filter.handle, 0);
            surfaceReady = true;
        }

        @Override
        public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        }
    }
}
