/*
 * Encodes raw video frames and PCM audio with MediaCodec and writes the samples to one MP4 file
 * through MediaMuxer. writeVideo and writeAudio each go through feedEncoder, which queues the
 * bytes as encoder input and drains ready output into that stream's track. A track is added when
 * the encoder reports its output format or, failing that, from its codec-config buffer. addTrack
 * starts the muxer once all expected tracks exist, and until then a writer whose track is added
 * spins on muxerStarted. finishVideo and finishAudio push end of stream through their encoders,
 * and the one that finds the other side done calls stop to release the codecs and the muxer.
 */
package app.media;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;
import java.security.InvalidParameterException;

/**
 * Encodes H.264 video and optional AAC audio with MediaCodec and writes both to MP4 via
 * MediaMuxer, which needs API 18. Order: setOutputPath, setRotation, configureVideo and
 * setAudioParams, startEncoders, write calls, then finishVideo and finishAudio.
 */
@TargetApi(18)
public final class AacMuxer implements Mp4Muxer {

	/**
	 * Microseconds that signalEndOfStream waits on each dequeueOutputBuffer; feedEncoder polls
	 * with zero wait instead.
	 */
	private static final long TIMEOUT_USEC = 1000;

	private MediaMuxer muxer;
	private ByteBuffer[] videoInputBuffers;
	private ByteBuffer[] videoOutputBuffers;
	private ByteBuffer[] audioInputBuffers;
	private ByteBuffer[] audioOutputBuffers;
	private MediaCodec videoEncoder;
	private MediaCodec audioEncoder;
	/**
	 * Presentation time of the last writeVideo call, reused as the pts of the video end-of-stream
	 * buffer.
	 */
	private long lastVideoPts;
	/**
	 * Highest audio pts fed so far: writeAudio raises any earlier pts to it, and the audio
	 * end-of-stream buffer uses it.
	 */
	private long lastAudioPts;
	private int audioBitrate;
	private int audioSampleRate;
	private int audioChannels;
	/**
	 * videoTrack and audioTrack stay -1 until addTrack stores the muxer's index for that stream;
	 * feedEncoder and addTrackFromConfig test them so each track is added once.
	 */
	private int videoTrack = -1;
	private int audioTrack = -1;
	private int orientation;
	private String outputPath;
	/**
	 * Set by startEncoders and cleared first thing in stop; writes return false while it is clear,
	 * and feedEncoder rechecks it on every pass.
	 */
	private boolean started = false;
	private int videoWidth;
	private int videoHeight;
	/**
	 * Starts true so a video-only recording starts the muxer once its single track exists.
	 * setAudioParams clears it, and finishAudio sets it again after the audio end of stream.
	 */
	private boolean audioDisabled = true;
	private boolean videoDone = false;
	private boolean finished = false;
	private Object lock = new Object();
	private final Object muxerLock = new Object();
	/**
	 * Set only in addTrack, right after muxer.start(); a writer whose own track is added
	 * busy-waits on it.
	 */
	private boolean muxerStarted = false;
	
	public AacMuxer(){
		
	}
	
	@Override
	public boolean setOutputPath(String path){
		outputPath = path;
		try{
			muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public void setTag(String mime) {
		
	}

	@Override
	public boolean configureVideo(int width, int height, int pixelf, int internalFormat, int fps, int bitrate, int iframeInterval, int colorFormat, int orientation) throws EncoderException {
		
		if( videoEncoder != null ) return false;
		
		String videoMime = "video/avc";
		
		try {
			videoEncoder = MediaCodec.createEncoderByType(videoMime);
		} catch (Exception e) {
			throw new EncoderException("video - " +e.getMessage());
		}
		
		// Builds an H.264 format with the caller's bitrate, frame rate, color format and key-frame
		// interval in seconds.
		MediaFormat videoFormat = MediaFormat.createVideoFormat(videoMime, width, height);
		
		videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
		videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
		videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
		videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframeInterval);
		
		try{
			videoEncoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		}catch(Exception ex){	
			// Released and nulled so configureVideo can be retried with other parameters.
			videoEncoder.release();
			videoEncoder = null;
			throw new InvalidParameterException(ex.getMessage() + "\n" +String.format("Invalid parameter for video codec - width(%d), height(%d), bitrate(%d), framerate(%d), colorformat(%d)", width, height, bitrate, fps, colorFormat));
		}
		
		// the hint comes from setRotation(), not from the orientation argument
		muxer.setOrientationHint(this.orientation);
		
		videoWidth = width;
		videoHeight = height;
		
		return true;
	}
	
	/**
	 * Creates and configures the AAC-LC encoder from the sample rate, channel count and bitrate
	 * stored by setAudioParams, so those fields must be set first.
	 */
	private boolean prepareAudio() throws EncoderException {
		
		if( audioEncoder != null) return false;
		
		String audioMime = "audio/mp4a-latm";
		
		try {
			audioEncoder = MediaCodec.createByCodecName("OMX.google.aac.encoder");
		} catch (Exception e) {
			throw new EncoderException("audio - " +e.getMessage());
		}
		
		MediaFormat audioFormat = MediaFormat.createAudioFormat(audioMime, audioSampleRate, audioChannels);
		
		audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate);
		
		try{
			audioEncoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		}catch(Exception ex){	
			audioEncoder.release();
			audioEncoder = null;
			throw new InvalidParameterException(ex.getMessage() + "\n" +String.format("Invalid parameter for audio codec - samplerate(%d), channel(%d), bitrate(%d)", audioSampleRate, audioChannels, audioBitrate));
		}	
		
		audioDisabled = false;
		
		return true;
	}

	@Override
	public boolean setAudioParams(int sampleRate, int bitrate, int channels) throws EncoderException {
		
		if( audioEncoder != null) return false;
		
		audioBitrate = bitrate;
		audioSampleRate = sampleRate;
		audioChannels = channels;
		audioDisabled = false;
		
		return prepareAudio();
	}

	@Override
	public boolean startEncoders() {
		
		if( videoEncoder == null && audioEncoder == null) return false;
		
        if(videoEncoder != null)
        {
            videoEncoder.start();
            videoInputBuffers = videoEncoder.getInputBuffers();
            videoOutputBuffers = videoEncoder.getOutputBuffers();
        }
        if(audioEncoder != null)
        {
            audioEncoder.start();
            audioInputBuffers = audioEncoder.getInputBuffers();
            audioOutputBuffers = audioEncoder.getOutputBuffers();
        }
        started = true;
        return true;
	}

	@Override
	public boolean stop() {
		if( videoEncoder == null && audioEncoder == null) return false;
		
		started = false;
		
		try {
			Thread.sleep(100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		videoEncoder.stop();
		try{
			videoEncoder.release();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		videoEncoder = null;
		
		if(audioEncoder != null){
			audioEncoder.stop();
			try{
				audioEncoder.release();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		audioEncoder = null;
		videoInputBuffers = null;
		videoOutputBuffers = null;
		audioInputBuffers = null;
		audioOutputBuffers = null;
		
		// Nulled after release, so setOutputPath must run again before recording to a new file.
		if(muxer != null){
			try{muxer.stop(); muxer.release();}catch(Exception e){e.printStackTrace();}
			muxer = null;
		}
		
		return true;
	}

	@Override
	public boolean release() {
		stop();
		return true;
	}

	@Override
	public boolean writeVideo(byte[] data, int length, long pts) {
		if( !started ) return false;
		if( videoEncoder == null ) return false;
		
		feedEncoder(data, length, pts, false);
		
		lastVideoPts = pts;
		
		return true;
	}

	@Override
	public boolean writeAudio(byte[] data, int length, long pts) {
		if( !started ) return false;
		if( audioEncoder == null ) return false;
		
		// Keeps audio pts non-decreasing: with lastAudioPts 40000, a call with pts 39000 is fed at
		// 40000.
		if(pts < lastAudioPts) pts = lastAudioPts;
		
		feedEncoder(data, length, pts, true);
		
		lastAudioPts = pts;
		
		return true;
	}
	
	/**
	 * Queues length bytes as encoder input in chunks no larger than one input buffer, all stamped
	 * with the same pts, and after each attempt drains ready output into the muxer. For example
	 * 10000 bytes with 4096-byte buffers go in as 4096, 4096 and 1808.
	 */
	private void feedEncoder(final byte[] data, int length, long pts, boolean audio){
		
		ByteBuffer[] inputBuffers, outputBuffers;
		MediaCodec encoder;
		
		int track;
		
		// track is a local copy and may still be -1 here; it is refreshed when a track gets added
		// during the drain below.
		if( !audio ){
			inputBuffers = videoInputBuffers;
			outputBuffers = videoOutputBuffers;
			encoder = videoEncoder;
			track = videoTrack;
		}else{
			inputBuffers = audioInputBuffers;
			outputBuffers = audioOutputBuffers;
			encoder = audioEncoder;
			track = audioTrack;
		}
		
		int index = -1;
		int offset = 0;
		
		while(length > 0 && started)
		{
			// Polls with zero timeout until an input buffer frees up, draining output meanwhile.
			// offset is unchanged while waiting.
			if( (index = encoder.dequeueInputBuffer(0)) >= 0 )
			{
			
			ByteBuffer inputBuffer = inputBuffers[index];
			inputBuffer.clear();
			int bytes = 0;
			if(inputBuffer.capacity() < length)
			{
				inputBuffer.put(data, offset, inputBuffer.capacity());
				offset += inputBuffer.capacity();
				length = length - inputBuffer.capacity();
				bytes = inputBuffer.capacity();
			}else{
				inputBuffer.put(data, offset, length);
				bytes = length;
				length = 0;
			}
			encoder.queueInputBuffer(index, 0, bytes, pts, 0);
			}
			
			// Once this stream's track is added but the muxer still waits for the other track,
			// sleep in 1 ms steps before touching output; only the other stream's addTrack can end
			// the wait.
			if( audio ){
				if(audioTrack != -1 && !muxerStarted) while(!muxerStarted) try{Thread.sleep(1);}catch(Exception ex){};
			}else{
				if(videoTrack != -1 && !muxerStarted) while(!muxerStarted) try{Thread.sleep(1);}catch(Exception ex){};
			}
			
			BufferInfo bufferInfo = new BufferInfo();
            int j = encoder.dequeueOutputBuffer(bufferInfo, 0);
            // The track is added from the encoder's output format.
            if(j == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
            {
                MediaFormat mediaFormat = encoder.getOutputFormat();
            	track = addTrack(mediaFormat, audio);
            }

            for (;j >= 0; j = encoder.dequeueOutputBuffer(bufferInfo, 0))
            {
                ByteBuffer outputBuffer = outputBuffers[j];
                outputBuffer.position(bufferInfo.offset);
                outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                if((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0)
                {
                    muxer.writeSampleData(track, outputBuffer, bufferInfo);
                } else{
                	try{
                		// A codec-config buffer adds the track only if no format change added it
                		// yet, then waits for the muxer to start as above; errors are printed and
                		// the buffer is still released.
                		if(!audio && videoTrack == -1){
    	            		addTrackFromConfig(outputBuffer, bufferInfo , false);
    	            		track = videoTrack;
    	            		
    	            		if(!muxerStarted){
    	            			while(!muxerStarted){
    	            				try{Thread.sleep(1);}catch(Exception ex){}
    	            			}
    	            		}
    	            		
    	            	}else if (audio && audioTrack == -1){
    	            		addTrackFromConfig(outputBuffer, bufferInfo , true);
    	            		track = audioTrack;
    	            		
    	            		if(!muxerStarted){
    	            			while(!muxerStarted){
    	            				try{Thread.sleep(1);}catch(Exception ex){}
    	            			}
    	            		}
    	            	}
                	}catch(Exception e){
                		e.printStackTrace();
                	}
                }
                
                try{
                	encoder.releaseOutputBuffer(j, false);
                }catch(Exception e){
                	e.printStackTrace();
                }
            }
		}
	}
	
	/**
	 * Queues an empty end-of-stream buffer at the last pts, then writes output until the
	 * end-of-stream buffer comes out.
	 */
	private void signalEndOfStream(boolean audio){
		
		ByteBuffer[] outputBuffers;
		MediaCodec encoder;
		
		int track;
		long pts;
		
		if( !audio ){
			outputBuffers = videoOutputBuffers;
			encoder = videoEncoder;
			track = videoTrack;
			pts = lastVideoPts;
		}else{
			outputBuffers = audioOutputBuffers;
			encoder = audioEncoder;
			track = audioTrack;
			pts = lastAudioPts;
		}
		
		MediaCodec.BufferInfo encoderOutputBufferInfo = new MediaCodec.BufferInfo();
		boolean eosQueued = false;
		
		while( true )
		{
			// End of stream is queued once, retried on each pass until an input buffer frees up.
			if( !eosQueued ){
				int inputId = encoder.dequeueInputBuffer(0);
				if( inputId >= 0 ){
					encoder.queueInputBuffer(inputId, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
					eosQueued = true;
				}
			}
			
			int encoderStatus = encoder.dequeueOutputBuffer(encoderOutputBufferInfo, TIMEOUT_USEC);
			// The array is refreshed in place; the status is negative, so the pass ends at the
			// next check.
			if( encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED ){
				outputBuffers = encoder.getOutputBuffers();
			}
			// Timeouts and other info statuses just loop again; the loop ends only once a buffer
			// flagged end of stream comes out.
			if( encoderStatus < 0 ) continue;
			
			ByteBuffer encodedData = outputBuffers[encoderStatus];
			encodedData.position(encoderOutputBufferInfo.offset);
			encodedData.limit(encoderOutputBufferInfo.offset + encoderOutputBufferInfo.size);

			if ((encoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0)
			{
				muxer.writeSampleData(track, encodedData, encoderOutputBufferInfo);
			}
			
			try{
				encoder.releaseOutputBuffer(encoderStatus, false);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			if( (encoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 ) break;
		}
	}
	
	/**
	 * Builds a track format by hand from a codec-config buffer and adds it. Video gets csd-0 and
	 * csd-1 cut from the config bytes at the four-byte start codes; audio gets an AAC-LC format
	 * from the stored settings, with no csd.
	 */
	private void addTrackFromConfig(ByteBuffer encodedData, BufferInfo bufferInfo, boolean audio)
	{
		if(audio && audioTrack != -1) return;
		if(!audio && videoTrack != -1) return;
		
		MediaFormat mediaFormat = null;
		
		if( !audio ){
			
			// Copies bufferInfo.size bytes from the buffer's current position, which the caller
			// set to bufferInfo.offset.
			byte[] bytes = new byte[bufferInfo.size];
			encodedData.get(bytes);
			
			int position = 0;
			boolean oneSps = false;
			ByteBuffer sps = null;
			ByteBuffer pps = null;
			int spslen = 0;
			int spsCount = 0;
			
			// count 00 00 00 01 start codes in the codec config data
			for( int i = bufferInfo.size-1; i >= 0; i-- )
			{
				if( bytes[i] == 0x01 && bytes[i-1] == 0x00 && bytes[i-2] == 0x00 && bytes[i-3] == 0x00)
					++spsCount;
			}
			
			// With two start codes the last one splits the data: size 20 with start codes at 0 and
			// 12 gives i 15, csd-0 bytes 0 to 11 and csd-1 bytes 12 to 19.
			if( spsCount == 2 )
			{
				for( int i = bufferInfo.size-1; i > 3 && i >= 0; i-- )
				{
					if( bytes[i] == 0x01 && bytes[i-1] == 0x00 && bytes[i-2] == 0x00 && bytes[i-3] == 0x00)
					{	

						sps = ByteBuffer.allocate(i-3);
						pps = ByteBuffer.allocate(bufferInfo.size-(i-3));
						sps.put(bytes, 0, i-3).position(0);
						pps.put(bytes, i-3, bufferInfo.size-(i-3)).position(0);
						break;
					}
				}
			}else if( spsCount == 3 ){
				for( int i = bufferInfo.size-1; i > 3 && i >= 0; i-- )
				{
					if( bytes[i] == 0x01 && bytes[i-1] == 0x00 && bytes[i-2] == 0x00 && bytes[i-3] == 0x00 && oneSps)
					{
						sps = ByteBuffer.allocate(i-3);
						pps = ByteBuffer.allocate(spslen-(i-3));
						sps.put(bytes, 0, i-3).position(0);
						pps.put(bytes, i-3, spslen-(i-3)).position(0);
						break;
					}else if( bytes[i] == 0x01 && bytes[i-1] == 0x00 && bytes[i-2] == 0x00 && bytes[i-3] == 0x00){
						position = i;
						spslen = position-3;
						oneSps = true;
					}
				}
				
			}

			String videoMime = "video/avc";
	
			mediaFormat = MediaFormat.createVideoFormat(videoMime, videoWidth, videoHeight);
			
			// Any other count leaves both null, so the format reaches the muxer without csd.
			if(sps != null && pps != null)
			{
				mediaFormat.setByteBuffer("csd-0", sps);
				mediaFormat.setByteBuffer("csd-1", pps);
			}
		
		}else{
			
			String audioMime = "audio/mp4a-latm";
			
			mediaFormat = MediaFormat.createAudioFormat(audioMime, audioSampleRate, audioChannels);
			
			mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate);
			
		}
		
		addTrack(mediaFormat, audio);
	}
	
	/**
	 * Adds the track and returns its index. Video starts the muxer if audio is off or already
	 * added, and audio starts it only once video exists.
	 */
	private int addTrack(MediaFormat mediaFormat, boolean audio)
	{
		// Holding muxerLock makes adding a track and checking the other one a single step, so only
		// the second of two tracks starts the muxer.
		synchronized (muxerLock) {
			if( !audio ){
				videoTrack = muxer.addTrack(mediaFormat);
				if(audioDisabled || audioTrack != -1){
					muxer.start();
					muxerStarted = true;
				}
			}else{
				audioTrack = muxer.addTrack(mediaFormat);
				if(videoTrack != -1){
					muxer.start();
					muxerStarted = true;
				}
			}
			return audio ? audioTrack : videoTrack;
		}
	}
	
	@Override
	public boolean finishVideo() 
	{
		// lock serializes this with finishAudio, so whichever stream ends second runs stop() and
		// sets finished. videoDone makes repeat calls return true at once.
		synchronized (lock) {
			if(videoDone) return true;
			if( videoEncoder == null ) return false;
			
			signalEndOfStream(false);
			videoDone = true;
			
			// audioDisabled is true when audio was never set up or finishAudio already ended it,
			// so video is the last stream.
			if(audioDisabled){
				stop();
				finished = true;
				return true;
			}
			
			return true;
		}
	}

	@Override
	public boolean finishAudio() {
		if( !started ) return false;
		// Checked before taking lock: true at once when audio was never set up or already
		// finished.
		if(audioDisabled) return true;
		
		synchronized (lock) {
			if( audioEncoder == null ) return false;
			
			signalEndOfStream(true);
			audioDisabled = true;
			
			if(videoDone){
				stop();
				finished = true;
				return true;
			}
			
			return true;
		}
	}

	@Override
	public boolean isFinished() {
		// True only after finishVideo and finishAudio have both ended their streams, or finishVideo with
		// audio off.
		return finished;
	}

	@Override
	public void deferAudio() {
		
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void setRotation(int orientation) {
		// Only stored here. It reaches the muxer in configureVideo, so it must be set before that
		// call.
		this.orientation = orientation;
	}

}
