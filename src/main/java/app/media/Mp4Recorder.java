/*
 * Records a video by driving native OMX encoders and muxing their output into one MP4. Callers set
 * the temp directory and output path, configure video and audio, call startEncoders, feed raw
 * frames through writeVideo and writeAudio, then call finishVideo and finishAudio in either order.
 * Each encoder gets an EncoderThread that drains encoded output into its own temp file: raw H.264
 * for video, ADTS-framed AAC for audio. After both finish calls, muxToFile joins the threads,
 * destroys the encoders, builds the MP4 with the mp4parser builder, writes it to the output path
 * and deletes the temp files.
 */
package app.media;

import android.os.Environment;
import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.H264TrackImpl;
import com.googlecode.mp4parser.util.Matrix;
import com.lanratec.movie.codec.OmxBufferInfo;
import com.lanratec.movie.codec.OmxEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Mp4Recorder implements Mp4Muxer{
	private static final String TAG = Mp4Recorder.class.getSimpleName();
	
	/**
	 * These select which encoder, temp stream and output format an EncoderThread handles.
	 */
	private static final int VIDEO_MODE = 1;
	private static final int AUDIO_MODE = 2;
	
	private OmxEncoder videoEncoder;
	private OmxEncoder audioEncoder;
	
	private String videoTempPath;
	private String audioTempPath;
	private String outputPath;
	private String tempDir;
	
	private FileOutputStream videoOutput;
	private FileOutputStream audioOutput;
	
	private EncoderThread audioThread;
	private EncoderThread videoThread;
	
	/**
	 * Holds the value CodecSupport.sampleRateIndex returns for sampleRate, and EncoderThread
	 * passes it to writeHeader for every audio frame.
	 */
	private int audioProfile;
	
	private int audioBitrate;
	private int sampleRate;
	private int channelCount;
	
	private boolean started = false;
	/**
	 * Set by deferAudio. While it is set, setAudioParams only stores parameters and writeAudio
	 * buffers copies in pendingAudio until finishAudio creates the encoder.
	 */
	private boolean audioDeferred = false;
	private int curFps = 0;
	/**
	 * Starts true, is cleared only by setAudioParams and is set again by finishAudio. While it is
	 * true, finishVideo muxes at once, so a recording that never sets audio params muxes on
	 * finishVideo alone.
	 */
	private boolean paused = true;
	/**
	 * Set by finishVideo, and finishAudio muxes when it finds this already true.
	 */
	private boolean stopRequested = false;
	private boolean finished = false;
	private String errorMessage;
	
	private int rotation = 0;
	private int frameRate;

    /**
     * Held by finishVideo and finishAudio while they set and test paused and stopRequested.
     */
    private Object lock = new Object();

	/**
	 * Holds copies of audio frames written while audioDeferred is set, replayed in order by
	 * flushPendingAudio.
	 */
	private ArrayList<Frame> pendingAudio = new ArrayList<Frame>();

	public Mp4Recorder() {
	}
	
	@Override
	public final boolean setOutputPath(String path) {
		outputPath = path;
		return true;
	}

	@Override
	public final void setTag(String dir) {
		tempDir = dir;
	}
	
	@Override
	public final boolean configureVideo(int width, int height, int videoStride, int videoSliceHeight, int fps, int bitrate, int keyframeInterval, int colorFormat, int level) {
		// A second call while an encoder exists is refused without touching any state.
		if (videoEncoder != null) {
			return false;
		}
		// The temp file name is the current time in milliseconds, under tempDir or under external
		// storage when setTag was not called. The video and audio files differ by extension.
		videoTempPath = (tempDir != null ? tempDir : Environment.getExternalStorageDirectory().getAbsolutePath()) + "/" + System.currentTimeMillis() +".h264"; 
		try {
			videoOutput = new FileOutputStream(videoTempPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		frameRate = fps;
		videoEncoder = new OmxEncoder();
		boolean ret = OmxEncoder.createVideoEncoder(videoEncoder.handle, width, height, videoStride, videoSliceHeight, frameRate, bitrate, keyframeInterval, colorFormat, level);
		// A failed create destroys any native handle and clears videoEncoder before throwing, so
		// configureVideo can be called again.
		if (!ret) {
			if (videoEncoder.handle != 0L) {
				OmxEncoder.destroy(videoEncoder.handle);
				videoEncoder.handle = 0L;
			}
            videoEncoder = null;
			throw new InvalidParameterException(String.format("Invalid parameter for video codec - width(%d), height(%d), bitrate(%d), framerate(%d), colorformat(%d)", width, height, bitrate, fps, colorFormat));
		}
		return true;
	}
	
	/**
	 * Opens the .aac temp stream and creates the native audio encoder from the stored sampleRate,
	 * audioBitrate and channelCount. It throws InvalidParameterException when creation fails;
	 * flushPendingAudio catches it, while setAudioParams lets it propagate.
	 */
	private boolean prepareAudioEncoder() {
		audioTempPath = (tempDir != null ? tempDir : Environment.getExternalStorageDirectory().getAbsolutePath()) + "/" + System.currentTimeMillis() +".aac"; 
		try {
			audioOutput = new FileOutputStream(audioTempPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		audioProfile = CodecSupport.sampleRateIndex(sampleRate);
		audioEncoder = new OmxEncoder();
		boolean ret = OmxEncoder.createAudioEncoder(audioEncoder.handle, sampleRate, audioBitrate, channelCount);
		if (!ret) {
			if (audioEncoder.handle != 0L) {
				OmxEncoder.destroy(audioEncoder.handle);
				audioEncoder.handle = 0L;
			}
			audioEncoder = null;
			throw new InvalidParameterException(String.format("Invalid parameter for audio codec - samplerate(%d), channel(%d), bitrate(%d)", sampleRate, channelCount, audioBitrate));
		}
		return true;
	}

	@Override
	public final boolean setAudioParams(int sampleRate, int bitRate, int channelCount) {

		if (audioEncoder != null) {
			return false;
		}

		audioBitrate = bitRate;
		this.sampleRate = sampleRate;
		this.channelCount = channelCount;
		
		// Clearing paused marks audio as expected, so finishVideo leaves muxing to finishAudio.
		paused = false;
		if (audioDeferred) return true;
			
		return prepareAudioEncoder();
	}

	@Override
	public final boolean startEncoders() {
		// ret ends as the result of the last start call, which is the video one when both encoders
		// exist.
		boolean ret = false;
		if (audioEncoder != null) {
			ret = OmxEncoder.start(audioEncoder.handle);
			// Each EncoderThread captures its encoder and temp stream when constructed, so threads
			// can only be made after those exist.
			audioThread = new EncoderThread(AUDIO_MODE);
			audioThread.start();
		}
		
		if (videoEncoder != null) {
			ret = OmxEncoder.start(videoEncoder.handle);
			videoThread = new EncoderThread(VIDEO_MODE);
			videoThread.start();
		}
		// Only after this do writeVideo and writeAudio accept frames.
		started = true;
		return ret;
	}
	
	@Override
	public final boolean stop() {
		boolean ret = false;
		started = false;
		if (audioEncoder != null) {
			synchronized (audioEncoder) {
				ret = OmxEncoder.stop(audioEncoder.handle);
			}
		}
		
		if (videoEncoder != null) {
			synchronized (videoEncoder) {
				ret = OmxEncoder.stop(videoEncoder.handle);
			}
		}
		
		if (videoOutput != null) {
			try {
				videoOutput.flush();
				videoOutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			videoOutput = null;
		}
		
		if (audioOutput != null) {
			try {
				audioOutput.flush();
				audioOutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			audioOutput = null;
		}
		return ret;
	}
	
	@Override
	public final boolean release() {
		
		stop();
		
		if (videoThread != null) {
			videoThread.stopped = true;
			videoThread = null;
		}
		
		if (audioThread != null) {
			audioThread.stopped = true;
			audioThread = null;
		} 
		
		try {
			Thread.sleep(100);
		}catch (Exception e) { 
			
		}
		
		if (videoEncoder != null) {
			synchronized (videoEncoder) {
				if (videoEncoder.handle != 0L) {
					OmxEncoder.destroy(videoEncoder.handle);
					videoEncoder.handle = 0L;
				}
				videoEncoder = null;
			}
		}
		
		if (audioEncoder != null) {
			synchronized (audioEncoder) {
				if (audioEncoder.handle != 0L) {
					OmxEncoder.destroy(audioEncoder.handle);
					audioEncoder.handle = 0L;
				}
				audioEncoder = null;
			}
		}
		
		return true;
	}
	
	@Override
	public final boolean writeVideo(byte[] frame, int offset, long timestamp) {
		if (!started) return false;
		if (videoEncoder == null) {
			Log.e("[" + TAG + "]", "Video Encoder is not initialized.");
			return false;
		}
		
		// Locking the encoder object keeps a write from running during stop, finishVideo or
		// destroy, which take the same monitor.
		synchronized (videoEncoder) {
			return OmxEncoder.write(videoEncoder.handle, frame, offset, timestamp);
		}
	}
	
	@Override
	public final boolean writeAudio(byte[] frame, int offset, long timestamp) {
		if (!started) return false;
		
		if (audioDeferred) {
			// keep a copy until the audio encoder is created
			Frame f = new Frame();
			// The whole array is copied, not just the part from offset on, so the stored offset
			// still applies when flushPendingAudio replays it.
			f.data = (byte[])frame.clone();
			f.offset = offset;
			f.timestamp = timestamp;
			pendingAudio.add(f);
			return true;
		}
		
		if (audioEncoder == null) {
			Log.e("[" + TAG + "]", "Audio Encoder is not initialized.");
			return false;
		}
		
		synchronized (audioEncoder) {
			return OmxEncoder.write(audioEncoder.handle, frame, offset, timestamp);
		}		
	}
	
	@Override
	public final boolean finishVideo() {

        // Muxing happens on whichever of finishVideo and finishAudio runs second: each
        // checks the flag the other sets.
        synchronized (lock) {

			boolean ret = false;

			if (videoEncoder == null) {
				Log.e("[" + TAG + "]", "Video Encoder is not initialized.");
				return false;
			}

			// This is set before the video stop, so a finishAudio blocked on lock will mux once it
			// gets in.
			stopRequested = true;

			synchronized (videoEncoder) {
				ret = OmxEncoder.stop(videoEncoder.handle);
			}

			// paused is set by finishAudio once audio has stopped, so only then is muxing
			// started here.
			if (paused) {
				return muxToFile();
			}

			return ret;
		}

	}
	
	@Override
	public final boolean finishAudio() {
		// Returns false before startEncoders. Once paused is set it returns true without effect,
		// which covers a second call and a recording without audio params.
		if (!started) return false;
		
		if (paused) return true;
		// Deferred audio is created and replayed here, outside lock, before the audio encoder is
		// stopped.
		if (audioDeferred) {
			if(!flushPendingAudio()) return false;
		}

        synchronized (lock) {

			boolean ret=true;

			paused = true;

			if (audioEncoder != null) {
				synchronized (audioEncoder) {
					ret = OmxEncoder.stop(audioEncoder.handle);
				}
			}

			// stopRequested is set by finishVideo after the video stop; if it is already set,
			// this call muxes.
			if (stopRequested) {
				return muxToFile();
			}

			return ret;
		}

	}
	
	/**
	 * Creates and starts the deferred audio encoder and its thread, then feeds each stored frame
	 * in order with a 10 ms pause between writes. It returns false if creation fails or if stop
	 * clears started midway. With nothing pending, no encoder is made and audioTempPath stays
	 * null, so muxing skips audio.
	 */
	private boolean flushPendingAudio() {
		if (pendingAudio.size() != 0) {
			try {
				if (!prepareAudioEncoder()) return false;
			}catch (Exception e) {
				return false;
			}
			OmxEncoder.start(audioEncoder.handle);
			audioThread = new EncoderThread(AUDIO_MODE);
			audioThread.start();
			
			for (Frame f : pendingAudio) {
				if(!started) return false;
				
				synchronized (audioEncoder) {
					OmxEncoder.write(audioEncoder.handle, f.data, f.offset, f.timestamp);
				}
				try {
                    Thread.sleep(10);
                } catch(Exception e) {}
			}
		}
		// Dropping the copies and clearing audioDeferred sends later writeAudio calls to the
		// encoder path instead of the buffer.
		pendingAudio.clear();
		System.gc();
		audioDeferred = false;
		return true;
	}
	
	/**
	 * Returns false without marking finished when neither temp file was set up. Otherwise it ends
	 * by deleting the temp files and setting finished, reporting the outcome through the return
	 * value and errorMessage.
	 */
	private boolean muxToFile() {

        if (audioTempPath == null && videoTempPath == null) {
			return false;
		}
		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// Each thread is flagged and joined before any encoder handle is destroyed.
		if (videoThread != null) {
			videoThread.stopped = true;
			// Each thread is joined so its temp file is closed before its handle goes and muxing reads it.
			try { videoThread.join(); } catch (InterruptedException e) { e.printStackTrace(); }
			videoThread = null;
		}
		
		if (audioThread != null) {
			audioThread.stopped = true;
			try { audioThread.join(); } catch (InterruptedException e) { e.printStackTrace(); }
			audioThread = null;
		} 
		
		if (videoEncoder != null) {
			synchronized (videoEncoder) {
				if (videoEncoder.handle != 0L) {
					OmxEncoder.destroy(videoEncoder.handle);
					videoEncoder.handle = 0L;
				}
				videoEncoder = null;
			}
		}
		
		if (audioEncoder != null) {
			synchronized (audioEncoder) {
				if (audioEncoder.handle != 0L) {
					OmxEncoder.destroy(audioEncoder.handle);
					audioEncoder.handle = 0L;
				}
				audioEncoder = null;
			}
		}
		
		boolean ret = true;
		try {

			List<Track> videoTracks = new LinkedList<Track>();
			List<Track> audioTracks = new LinkedList<Track>();
			
			if (videoTempPath != null ) {
				// A timescale of frameRate*1000 with 1001 ticks per frame gives fractional rates:
				// a frameRate of 30 yields 30000/1001, about 29.97 frames per second.
				H264TrackImpl videoTrack = new H264TrackImpl(new FileDataSourceImpl((new FileInputStream(videoTempPath)).getChannel()), "eng", frameRate * 1000, 1001);
				
				// Only 90, 180 and 270 set a matrix, and any other rotation keeps the default
				// orientation.
				if (rotation == 90) {
					videoTrack.getTrackMetaData().setMatrix(Matrix.ROTATE_90);
				} else if (rotation == 180) {
					videoTrack.getTrackMetaData().setMatrix(Matrix.ROTATE_180);
				} else if (rotation == 270) {
					videoTrack.getTrackMetaData().setMatrix(Matrix.ROTATE_270);
				}
				videoTracks.add(videoTrack);
			}
			
			if (audioTempPath != null) {
				// Audio failures are caught separately, so a bad AAC file still leaves a
				// video-only MP4.
				try {
				AACTrackImpl audioTrack = new AACTrackImpl(new FileDataSource(audioTempPath));
					audioTracks.add(audioTrack);
				}catch (Exception e) {e.printStackTrace();}
			}
			Movie video = new Movie();
					
			// Each list holds at most one track, so each AppendTrack wraps a single track, and
			// audio is added before video.
			if (audioTracks.size() > 0) {
				video.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
			}
			
			if (videoTracks.size() > 0) {
				video.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
			}
		
			
			Container out = new DefaultMp4Builder().build(video);
			FileChannel fc = new RandomAccessFile(outputPath, "rw").getChannel();
			out.writeContainer(fc);
			fc.close();
			
		} catch (Exception e) {
			errorMessage = e.getMessage();
			e.printStackTrace();
			ret = false;
		}
		if (videoTempPath != null) new File(videoTempPath).delete();
		if (audioTempPath != null) new File(audioTempPath).delete();
		finished = true;
		return ret;
	}

	@Override
	public final boolean isFinished() {
		return finished;
	}
	
	@Override
	public final void deferAudio() {
		audioDeferred = true;
	}
	
	@Override
	public final String getErrorMessage() {
		return errorMessage;
	}
	
	@Override
	public final void setRotation(int rotation) {
		this.rotation = rotation;
	}
	
	/**
	 * Drains one encoder into its temp stream until stopped is set or read returns nonzero, then
	 * flushes and closes that stream.
	 */
	final class EncoderThread extends Thread {
		private int mode;
		private FileOutputStream output;
		private OmxEncoder encoder;
		private OmxBufferInfo bufferInfo = new OmxBufferInfo();
		private byte[] frameBuffer = null;
		
		/**
		 * It is volatile so a flag set from another thread is seen at the next loop check.
		 */
		volatile boolean stopped = false;
		private Mp4Recorder owner = Mp4Recorder.this;
		
		public EncoderThread(int mode) {
			this.mode = mode;
			if (mode == Mp4Recorder.VIDEO_MODE) {
				output = videoOutput;
				encoder = videoEncoder;
			} else {
				output = audioOutput;
				encoder = audioEncoder;
			}
		}

		@Override
		public final void run() {

			boolean ret;
			ByteBuffer outputBuffer;
			
			while (!stopped) {
				// A nonzero result ends the loop at once. After a zero result, bufferInfo's offset
				// and size are applied to getOutputBuffer.
				int r = OmxEncoder.read(encoder.handle, bufferInfo);
				ret = true;
				if (r != 0) break;  
				
				outputBuffer = OmxEncoder.getOutputBuffer(encoder.handle);
				
				if (mode == VIDEO_MODE) {
					if (bufferInfo.getSize() != 0) {
						// The array is reused while sizes repeat and replaced when a frame's size
						// differs, because get(byte[]) fills the whole array.
						if (frameBuffer == null || frameBuffer.length != bufferInfo.getSize()) {
							frameBuffer = new byte[bufferInfo.getSize()];
						}
						outputBuffer.position(bufferInfo.getOffset());
						outputBuffer.get(frameBuffer);
					} else {
						ret = false; 
					}
				} else {
					// Buffers of 0 or 2 bytes are not written.
					if (bufferInfo.getSize() != 2 && bufferInfo.getSize() != 0) { 
						final int size = bufferInfo.getSize();
						// 7 bytes reserved for the ADTS header
						final int frameSize = size + 7;
						// For example, a 200-byte AAC buffer becomes a 207-byte frame, with the
						// writeHeader header in bytes 0 to 6 and the payload copied from index 7.
						// The limit stops get at the buffer's end.
						outputBuffer.position(bufferInfo.getOffset());
						outputBuffer.limit(bufferInfo.getOffset() + size);
						if (frameBuffer == null || frameBuffer.length != frameSize) {
							frameBuffer = new byte[frameSize];
						}
						CodecSupport.writeHeader(frameBuffer, frameSize, owner.audioProfile, owner.channelCount);
						outputBuffer.get(frameBuffer, 7, size);
					} else {
						
						ret = false; 
					}
				}
				
				try {
					// A false ret means the buffer was skipped, so the previous frameBuffer is not
					// written again.
					if (ret) output.write(frameBuffer);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			try {
				output.flush();
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
