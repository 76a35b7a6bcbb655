/*
 * Encodes raw video to H.264 and raw audio to AAC with MediaCodec and writes the result as an MP4
 * file through a Muxer. Callers set the output path, configure video and/or audio, and call
 * startEncoders to open the file and start the codecs. They then push data with writeVideo and
 * writeAudio, which fill input buffers and drain encoded output into muxer tracks. A track is
 * registered when its codec reports a new output format or emits a codec-config buffer, and
 * tracksReady holds writers until every expected track exists. finishVideo and finishAudio drain
 * the codecs, and once both streams have ended, stop writes the moov box and closes the file.
 */
package app.media;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.coremedia.iso.boxes.DataEntryUrlBox;
import com.coremedia.iso.boxes.DataInformationBox;
import com.coremedia.iso.boxes.DataReferenceBox;
import com.coremedia.iso.boxes.FileTypeBox;
import com.coremedia.iso.boxes.HandlerBox;
import com.coremedia.iso.boxes.MediaBox;
import com.coremedia.iso.boxes.MediaHeaderBox;
import com.coremedia.iso.boxes.MediaInformationBox;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.coremedia.iso.boxes.SampleSizeBox;
import com.coremedia.iso.boxes.SampleTableBox;
import com.coremedia.iso.boxes.SyncSampleBox;
import com.coremedia.iso.boxes.TrackBox;
import com.coremedia.iso.boxes.TrackHeaderBox;
import com.googlecode.mp4parser.util.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * MediaCodec encoder (API >= 18)
 */
@TargetApi(18)
public final class Mp4Encoder implements Mp4Muxer {

	/**
	 * Null means the stream is absent: configure methods fill these, stop nulls them again, and
	 * the write and finish methods refuse a null codec.
	 */
	private MediaCodec videoCodec;
	private MediaCodec audioCodec;

	private Muxer muxer;
	private String outputPath;

	/**
	 * Kept from configureVideo because handleCodecConfig builds the video track format from them
	 * rather than from the codec.
	 */
	private int width, height, frameRate;
	/**
	 * Degrees from setRotation; only 0, 90, 180 or 270 select a track matrix in startEncoders, and
	 * any other value leaves config.matrix unset.
	 */
	private int rotation;
	private int audioBitrate, audioSampleRate, audioChannels;

	/**
	 * Filled only after the codec starts; dequeue indexes from the codec point into these arrays,
	 * and stop clears them.
	 */
	private ByteBuffer[] videoInputBuffers;
	private ByteBuffer[] videoOutputBuffers;

	private ByteBuffer[] audioInputBuffers;
	private ByteBuffer[] audioOutputBuffers;

	/**
	 * Muxer track numbers, -1 until that stream's format has been added to the muxer config.
	 */
	private int videoTrackIndex = -1;
	private int audioTrackIndex = -1;

	/**
	 * Set by startEncoders and cleared first in stop, which also ends the input loop in feedCodec.
	 */
	private boolean started = false;
	/**
	 * Starts true so a video-only session can end with finishVideo alone; setting audio parameters
	 * turns it false.
	 */
	private boolean audioEnded = true;
	private boolean videoEnded = false;
	private boolean finished = false;

	/**
	 * Guards both finishVideo and finishAudio so only one of them can see both streams ended and call
	 * stop.
	 */
	private Object videoLock = new Object();
	/**
	 * Becomes true when registering one track finds the other already registered, or, for video,
	 * when audio has ended.
	 */
	private boolean tracksReady = false;

	private Object audioLock = new Object();
	/**
	 * Serializes both track-registration paths so each sees the other's index before deciding
	 * tracksReady.
	 */
	private final Object muxerLock = new Object();

	@Override
	public final boolean setOutputPath(String path) {
		outputPath = path;
		return true;
	}

	/**
	 * Creates and configures an H.264 encoder, returning false if one exists. A creation error
	 * becomes EncoderException; a configure error releases and nulls the codec, so a later call
	 * can start over, and throws InvalidParameterException listing the values.
	 */
	@Override
	public final boolean configureVideo(int w, int h, int threads, int profile,
			int fps, int bitrate, int iframeInterval, int colorFormat,
			int level) throws EncoderException {

		if (videoCodec != null)
			return false;

		try {
			videoCodec = MediaCodec
					.createEncoderByType("video/avc");
		} catch (Exception e) {
			throw new EncoderException("video - " + e.getMessage());
		}
		MediaFormat format = MediaFormat.createVideoFormat("video/avc", w, h);
		format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframeInterval);

		// Stored so the frame rate can be put back on the encoder's output format and on the
		// format handleCodecConfig builds.
		frameRate = fps;

		try {
			videoCodec.configure(format, null, null,
					MediaCodec.CONFIGURE_FLAG_ENCODE);
		} catch (Exception e) {
			videoCodec.release();
			videoCodec = null;
			throw new InvalidParameterException(e.getMessage() + "\n"
					+ String.format(
							"Invalid parameter for video codec - "
									+ "width(%d), height(%d), bitrate(%d), framerate(%d), colorformat(%d)",
							w, h, bitrate, fps, colorFormat));
		}
		// Width and height are recorded only once configure has succeeded.
		this.width = w;
		this.height = h;
		return true;
	}

	/**
	 * Builds an AAC-LC encoder by codec name from the rate, channels and bitrate setAudioParams
	 * stored; returns false if one exists. On a configure error the codec is released and nulled
	 * before the exception is thrown.
	 */
	private boolean configureAudioCodec() throws EncoderException {
		if (audioCodec != null)
			return false;

		try {
			audioCodec = MediaCodec
					.createByCodecName("OMX.google.aac.encoder");
		} catch (Exception e) {
			throw new EncoderException("audio - " + e.getMessage());
		}
		MediaFormat format = MediaFormat.createAudioFormat(
				"audio/mp4a-latm", audioSampleRate, audioChannels);
		format.setInteger(MediaFormat.KEY_AAC_PROFILE,
				MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		format.setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate);

		try {
			audioCodec.configure(format, null, null,
					MediaCodec.CONFIGURE_FLAG_ENCODE);
		} catch (Exception e) {
			audioCodec.release();
			audioCodec = null;
			throw new InvalidParameterException(
					e.getMessage()
							+ "\n"
							+ String.format(
									"Invalid parameter for audio codec - "
											+ "samplerate(%d), channel(%d), bitrate(%d)",
									audioSampleRate, audioChannels,
									audioBitrate));
		}
		// From here finishAudio must be called before stop can run from finishVideo.
		audioEnded = false;
		return true;
	}

	/**
	 * Records the audio settings and configures the codec; returns false without changing any
	 * field if an audio codec already exists.
	 */
	@Override
	public final boolean setAudioParams(int sampleRate, int bitrate,
			int channels) throws EncoderException {
		if (audioCodec != null)
			return false;
		audioBitrate = bitrate;
		audioSampleRate = sampleRate;
		audioChannels = channels;
		audioEnded = false;

		return configureAudioCodec();
	}

	/**
	 * Opens the output file, writes the ftyp header, then starts whichever codecs are configured.
	 * Returns false if a muxer already exists, if neither codec is configured, or if opening the
	 * file or writing the header throws; in that last case muxer is reset to null and no codec is
	 * started. setOutputPath must come first.
	 */
	@Override
	public final boolean startEncoders() {
		if (muxer != null)
			return false;

		if (videoCodec == null && audioCodec == null)
			return false;

		OutputConfig config = new OutputConfig();
		config.file = new File(outputPath);
		// Example: setRotation(90) puts ROTATE_90 on every track header, while stop always gives
		// the movie header ROTATE_0.
		if (rotation == 0)
			config.matrix = Matrix.ROTATE_0;
		else if (rotation == 90)
			config.matrix = Matrix.ROTATE_90;
		else if (rotation == 180)
			config.matrix = Matrix.ROTATE_180;
		else if (rotation == 270)
			config.matrix = Matrix.ROTATE_270;
		config.width = width;
		config.height = height;
		try {
			Muxer created = new Muxer();
			created.config = config;
			created.outputStream = new FileOutputStream(config.file);
			created.channel = created.outputStream.getChannel();
			// write the ftyp header
			LinkedList<String> brands = new LinkedList<>();
			brands.add("isom");
			brands.add("3gp4");
			// Major brand isom, minor version 0, compatible brands isom and 3gp4.
			FileTypeBox fileTypeBox = new FileTypeBox("isom", 0L, brands);
			fileTypeBox.getBox(created.channel);
			// dataOffset now equals the ftyp size, so media data starts right after the header;
			// writtenBytes counts the same bytes.
			created.dataOffset += fileTypeBox.getSize();
			created.writtenBytes += created.dataOffset;
			created.mdat = created.new Mdat(null);
			muxer = created;
		} catch (java.lang.Exception e) {
			muxer = null;
			return false;
		}

		if (videoCodec != null) {
			videoCodec.start();
			// The buffer arrays are read only after start, since MediaCodec provides them once
			// started.
			videoInputBuffers = videoCodec.getInputBuffers();
			videoOutputBuffers = videoCodec.getOutputBuffers();
		}

		if (audioCodec != null) {
			audioCodec.start();
			audioInputBuffers = audioCodec.getInputBuffers();
			audioOutputBuffers = audioCodec.getOutputBuffers();
		}

		started = true;
		return true;
	}

	/**
	 * Stops and releases both codecs, then finishes the file: closes the mdat if it holds data,
	 * collects per-track sample sizes, writes the moov box after the media data and closes the
	 * stream. Returns false only when neither codec exists; errors while writing are printed, and
	 * muxer is cleared either way.
	 */
	@Override
	public final boolean stop() {
		if (videoCodec == null && audioCodec == null)
			return false;

		// Clearing started first makes writeVideo and writeAudio refuse data and ends feedCodec's
		// loop; the 100 ms sleep gives a call in progress time to leave before the codecs stop.
		started = false;
		try {
			Thread.sleep(100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (videoCodec != null) {
			videoCodec.stop();
			try {
				videoCodec.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		videoCodec = null;
		if (audioCodec != null) {
			audioCodec.stop();
			try {
				audioCodec.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		audioCodec = null;

		videoInputBuffers = null;
		videoOutputBuffers = null;
		audioInputBuffers = null;
		audioOutputBuffers = null;

		if (muxer != null) {
			try {
				Muxer current = muxer;
				// finishMdat runs only when samples were written; an empty mdat is left alone.
				if (current.mdat.dataSize != 0L) {
					current.finishMdat();
				}
				Iterator<Track> iterator = current.config.tracks.iterator();
				while (iterator.hasNext()) {
					Track track = iterator.next();
					List<Sample> samples = track.samples;
					// Example: samples of 1200, 800 and 950 bytes give sizes {1200, 800, 950},
					// later used for the track's sample size box.
					long[] sizes = new long[samples.size()];
					for (int i = 0; i < sizes.length; i++) {
						sizes[i] = samples.get(i).size;
					}
					current.sampleSizes.put(track, sizes);
				}

				// write the moov box
				OutputConfig config = current.config;
				MovieBox movieBox = new MovieBox();
				MovieHeaderBox movieHeaderBox = new MovieHeaderBox();
				movieHeaderBox.setCreationTime(new Date());
				movieHeaderBox.setModificationTime(new Date());
				movieHeaderBox.setMatrix(Matrix.ROTATE_0);
				// Each track duration is in its own timescale and is converted to the movie one;
				// 90000 units at 90000 per second with a movie timescale of 1000 give 1000, and
				// the longest track sets the movie duration.
				long movieTimescale = Muxer.getTimescale(config);
				long duration = 0L;
				for (Track track : config.tracks) {
					long trackDuration = track.duration * movieTimescale / track.timescale;
					if (trackDuration > duration) {
						duration = trackDuration;
					}
				}
				movieHeaderBox.setDuration(duration);
				movieHeaderBox.setTimescale(movieTimescale);
				// Track headers use trackId + 1, and the next free id is the track count plus one.
				movieHeaderBox.setNextTrackId(config.tracks.size() + 1);
				movieBox.addBox(movieHeaderBox);
				for (Track track : config.tracks) {
					TrackBox trackBox = new TrackBox();
					TrackHeaderBox trackHeaderBox = new TrackHeaderBox();
					trackHeaderBox.setEnabled(true);
					trackHeaderBox.setInMovie(true);
					trackHeaderBox.setInPreview(true);
					trackHeaderBox.setMatrix(config.matrix);
					trackHeaderBox.setAlternateGroup(0);
					trackHeaderBox.setCreationTime(track.creationTime);
					// The track header takes the duration in the movie timescale, while the media
					// header below keeps the track's own timescale.
					trackHeaderBox.setDuration(track.duration * Muxer.getTimescale(config) / track.timescale);
					trackHeaderBox.setHeight(track.height);
					trackHeaderBox.setWidth(track.width);
					trackHeaderBox.setLayer(0);
					trackHeaderBox.setModificationTime(new Date());
					trackHeaderBox.setTrackId(track.trackId + 1L);
					trackHeaderBox.setVolume(track.volume);
					trackBox.addBox(trackHeaderBox);

					MediaBox mediaBox = new MediaBox();
					trackBox.addBox(mediaBox);
					MediaHeaderBox mediaHeaderBox = new MediaHeaderBox();
					mediaHeaderBox.setCreationTime(track.creationTime);
					mediaHeaderBox.setDuration(track.duration);
					mediaHeaderBox.setTimescale(track.timescale);
					mediaHeaderBox.setLanguage("eng");
					mediaBox.addBox(mediaHeaderBox);
					HandlerBox handlerBox = new HandlerBox();
					handlerBox.setName("VideoHandle");
					handlerBox.setHandlerType(track.handlerType);
					mediaBox.addBox(handlerBox);

					MediaInformationBox mediaInformationBox = new MediaInformationBox();
					mediaInformationBox.addBox(track.mediaHeader);
					DataInformationBox dataInformationBox = new DataInformationBox();
					DataReferenceBox dataReferenceBox = new DataReferenceBox();
					dataInformationBox.addBox(dataReferenceBox);
					DataEntryUrlBox dataEntryUrlBox = new DataEntryUrlBox();
					// Flag 1 on the data entry marks the media as stored in this same file.
					dataEntryUrlBox.setFlags(1);
					dataReferenceBox.addBox(dataEntryUrlBox);
					mediaInformationBox.addBox(dataInformationBox);

					// Boxes go in stsd, stts, stss, stsc, stsz, stco order; stss is added only
					// when the track reports sync samples, and without it every sample counts as a
					// sync sample.
					SampleTableBox sampleTableBox = new SampleTableBox();
					sampleTableBox.addBox(track.sampleDescriptionBox);
					Muxer.addTimeToSampleBox(track, sampleTableBox);
					long[] syncSamples = track.getSyncSamples();
					if (syncSamples != null && syncSamples.length > 0) {
						SyncSampleBox syncSampleBox = new SyncSampleBox();
						syncSampleBox.setSampleNumber(syncSamples);
						sampleTableBox.addBox(syncSampleBox);
					}
					Muxer.addSampleToChunkBox(track, sampleTableBox);
					SampleSizeBox sampleSizeBox = new SampleSizeBox();
					sampleSizeBox.setSampleSizes(current.sampleSizes.get(track));
					sampleTableBox.addBox(sampleSizeBox);
					Muxer.addChunkOffsetBox(track, sampleTableBox);
					mediaInformationBox.addBox(sampleTableBox);
					mediaBox.addBox(mediaInformationBox);
					movieBox.addBox(trackBox);
				}
				// The moov box lands after the media data, at the end of the file, before the
				// stream and channel are closed.
				movieBox.getBox(current.channel);
				current.outputStream.flush();
				current.channel.close();
				current.outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			muxer = null;
		}
		return true;
	}

	/**
	 * Same as stop, but always reports success.
	 */
	@Override
	public final boolean release() {
		stop();
		return true;
	}

	@Override
	public final void deferAudio() {
	}

	/**
	 * Takes data only between startEncoders and stop and only with a video codec; encoding runs on
	 * the caller's thread, which can wait in feedCodec until all tracks exist.
	 */
	@Override
	public final boolean writeVideo(byte[] data, int length,
			long presentationTimeUs) {

		if (!started)
			return false;

		if (videoCodec == null)
			return false;

		// compress the frame
		feedCodec(data, length, presentationTimeUs, false);

		return true;
	}

	/**
	 * Same rules as writeVideo, for the audio codec.
	 */
	@Override
	public final boolean writeAudio(byte[] data, int length,
			long presentationTimeUs) {

		if (!started)
			return false;

		if (audioCodec == null)
			return false;

		feedCodec(data, length, presentationTimeUs, true);

		return true;
	}

	/**
	 * Copies the data into input buffers, splitting it when it exceeds a buffer's capacity, and
	 * after each input attempt drains every ready output buffer into the muxer. A track is
	 * registered here on INFO_OUTPUT_FORMAT_CHANGED, or through handleCodecConfig on a
	 * codec-config buffer. It loops until all bytes are queued or started is cleared.
	 */
	private void feedCodec(byte[] data, int length, long pts, boolean audio) {

		// get buffers
		ByteBuffer[] inputBuffers;
		ByteBuffer[] outputBuffers;
		MediaCodec codec;
		// Local copy, refreshed once this stream's track is registered, since the field may still
		// be -1 here.
		int trackIndex;
		if (!audio) {
			inputBuffers = videoInputBuffers;
			outputBuffers = videoOutputBuffers;
			codec = videoCodec;
			trackIndex = videoTrackIndex;
		} else {
			inputBuffers = audioInputBuffers;
			outputBuffers = audioOutputBuffers;
			codec = audioCodec;
			trackIndex = audioTrackIndex;
		}

		int index, offset = 0;
		// Polls without waiting until an input buffer frees up, draining output meanwhile; a
		// timeout of 0 makes dequeueInputBuffer return -1 at once when none is free.
		while (length > 0 && started) {
			index = codec.dequeueInputBuffer(0);
			ByteBuffer buffer;
			// A negative index means no input buffer is free; output is still drained below so the
			// codec can free one.
			if (index >= 0) {
			buffer = inputBuffers[index];
			buffer.clear();
			// Example: 10000 bytes with 4096-byte buffers are queued as 4096, 4096 and 1808, each
			// with the same timestamp.
			if (buffer.capacity() < length) {
				buffer.put(data, offset, buffer.capacity());
				offset += buffer.capacity();
				length -= buffer.capacity();
				// send to the encoder
				codec.queueInputBuffer(index, 0, buffer.capacity(), pts, 0);
			} else {
				buffer.put(data, offset, length);
				// send to the encoder
				codec.queueInputBuffer(index, 0, length, pts, 0);
				length = 0;
			}
			}

			// wait for tracks ready
			if (audio) {
				// Once this stream has a track and the other has none yet, wait, so no samples are
				// written before every track exists.
				if (audioTrackIndex != -1 && !tracksReady) {
					while (!tracksReady) {
						try {
							Thread.sleep(1);
						} catch (Exception e) {
						}
					}
				}
			} else {
				if (videoTrackIndex != -1 && !tracksReady) {
					while (!tracksReady) {
						try {
							Thread.sleep(1);
						} catch (Exception e) {
						}
					}
				}
			}

			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			// Timeout 0 again; any negative result other than a format change skips the drain loop
			// below.
			index = codec.dequeueOutputBuffer(info, 0);

			if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				MediaFormat newFormat = codec.getOutputFormat();
				synchronized (muxerLock) {
				if (!audio) {
					try {
						// The frame rate is set again on the encoder's output format before the
						// track is added.
						newFormat.setInteger(MediaFormat.KEY_FRAME_RATE,
								 frameRate);
						videoTrackIndex = muxer.config
								.addTrack(newFormat, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					trackIndex = videoTrackIndex;

					// Video completes the set if audio has ended, or was never configured, or is
					// already registered.
					if (audioEnded || audioTrackIndex != -1)
						tracksReady = true;
				} else {
					try {
						newFormat.setInteger(
								MediaFormat.KEY_AAC_PROFILE,
								MediaCodecInfo.CodecProfileLevel.AACObjectLC);
						newFormat.setInteger(MediaFormat.KEY_BIT_RATE,
								audioBitrate);
						
						audioTrackIndex = muxer.config
								.addTrack(newFormat, true);
					} catch (Exception e) {
						e.printStackTrace();
					} 
					trackIndex = audioTrackIndex;
					// Audio completes the set only once video is registered.
					if (videoTrackIndex != -1)
						tracksReady = true;
				}
				}
			}
			while (index >= 0) {
				buffer = outputBuffers[index];
				buffer.position(info.offset);
				buffer.limit(info.offset + info.size);

				try {
					if (!audio) {
						if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
							// Overwrites the first four bytes, the start code, with the
							// byte-reversed payload length size - 4 (a 1504-byte buffer gets
							// 1500), the length-prefixed form MP4 uses for H.264 samples.
							buffer.putInt(Integer.reverseBytes(info.size - 4));
							muxer.writeSampleData(trackIndex, buffer, info);
						} else if (videoTrackIndex == -1) {
							// A config buffer that arrives before any format change registers the
							// track from its parameter sets, then waits for the other track.
							handleCodecConfig(buffer, info, false);
							trackIndex = videoTrackIndex;
							if (!tracksReady) {
								while (!tracksReady) {
									try {
										Thread.sleep(1);
									} catch (Exception e) {
									}
								}
							}
						}
					} else {
						if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
							// Audio samples are written as they come; only video needs the length
							// prefix.
							muxer.writeSampleData(trackIndex, buffer, info);
						} else if (audioTrackIndex == -1) {
							handleCodecConfig(buffer,  info, true);
							trackIndex = audioTrackIndex;
							if (!tracksReady) {
								while (!tracksReady) {
									try {
										Thread.sleep(1);
									} catch (Exception e) {
									}
								}
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Each dequeued buffer is released even when writing failed, so the codec
					// keeps output buffers to hand out.
					codec.releaseOutputBuffer(index, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				index = codec.dequeueOutputBuffer(info, 0);
			}
		}
	}

	/**
	 * Writes out whatever encoded output is ready now (timeout 0) and drops codec-config buffers;
	 * finishVideo and finishAudio call it before stop.
	 */
	private void drainCodec(boolean audio) {
		// get buffers
		ByteBuffer[] outputBuffers;
		MediaCodec codec;
		int trackIndex;
		if (!audio) {
			outputBuffers = videoOutputBuffers;
			codec = videoCodec;
			trackIndex = videoTrackIndex;
		} else {
			outputBuffers = audioOutputBuffers;
			codec = audioCodec;
			trackIndex = audioTrackIndex;
		}

		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int index = codec.dequeueOutputBuffer(info, 0);
		while (index >= 0) {
			ByteBuffer buffer = outputBuffers[index];
			buffer.position(info.offset);
			buffer.limit(info.offset + info.size);

			try {
				if (!audio) {
					if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
						buffer.putInt(Integer.reverseBytes(info.size - 4));
						muxer.writeSampleData(trackIndex, buffer, info);
					}
				} else {
					if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
						muxer.writeSampleData(trackIndex, buffer, info);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				codec.releaseOutputBuffer(index, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			index = codec.dequeueOutputBuffer(info, 0);
		}
	}

	/**
	 * Builds a track format from a codec-config buffer and registers it, returning at once if the
	 * stream already has a track. Video buffers are split into csd-0 and csd-1 by counting 00 00
	 * 00 01 start codes: with two, at the last one; with three, at the second-to-last, with csd-1
	 * ending before the last. Any other count adds no csd.
	 */
	private void handleCodecConfig(ByteBuffer buffer, 
			MediaCodec.BufferInfo info, boolean audio) throws IOException {
		if (audio && audioTrackIndex != -1) {
			return;
		}
		if (!audio && videoTrackIndex != -1) {
			return;
		}

		MediaFormat newFormat = null;
		if (!audio) {
			// extract csd0 and csd1
			byte[] bytes = new byte[info.size];
			buffer.get(bytes);

			ByteBuffer csd0 = null;
			ByteBuffer csd1 = null;

			int nal = 0;
			for (int i = info.size - 1; i >= 0; i--) {
				if (bytes[i] == 0x01 && bytes[i - 1] == 0x00
						&& bytes[i - 2] == 0x00 && bytes[i - 3] == 0x00)
					nal++;
			}

			// Example: 30 bytes with start codes at 0 and 18 match at i = 21, giving csd-0 as
			// bytes 0 to 17 and csd-1 as bytes 18 to 29.
			if (nal == 2) {
				for (int i = info.size - 1; i >= 0; i--) {
					if (i > 3) {
						if (bytes[i] == 0x01 && bytes[i - 1] == 0x00
								&& bytes[i - 2] == 0x00 && bytes[i - 3] == 0x00) {
							csd0 = ByteBuffer.allocate(i - 3);
							csd1 = ByteBuffer.allocate(info.size - (i - 3));
							csd0.put(bytes, 0, i - 3).position(0);
							csd1.put(bytes, i - 3, info.size - (i - 3))
									.position(0);
							break;
						}
					}
				}
			} else if (nal == 3) {
				boolean gotFirst = false, first = true;
				int pos1 = 0;
				for (int i = info.size - 1; i >= 0; i--) {
					if (i <= 3) {
						break;
					}

					if (bytes[i] == 0x01 && bytes[i - 1] == 0x00
							&& bytes[i - 2] == 0x00 && bytes[i - 3] == 0x00) {
						if (!gotFirst) {
							if (first) {
								first = false;
								pos1 = i - 3;
							} else {
								gotFirst = true;
								csd0 = ByteBuffer.allocate(i - 3);
								csd1 = ByteBuffer.allocate(pos1 - (i - 3));
								csd0.put(bytes, 0, i - 3).position(0);
								csd1.put(bytes, i - 3, pos1 - (i - 3))
										.position(0);
								break;
							}
						}
					}
				}
			}

			// Width, height and frame rate come from configureVideo, not from the codec.
			newFormat = MediaFormat.createVideoFormat("video/avc", width,
					height);
			newFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);

			if (csd0 != null && csd1 != null) {
				newFormat.setByteBuffer("csd-0", csd0);
				newFormat.setByteBuffer("csd-1", csd1);
			}
		} else {
			newFormat = MediaFormat.createAudioFormat("audio/mp4a-latm",
					audioSampleRate, audioChannels);
			newFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
					MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			newFormat.setInteger(MediaFormat.KEY_BIT_RATE,
					 audioBitrate);
		}

		// add to muxer
		synchronized (muxerLock) {
		if (!audio) {
			videoTrackIndex = muxer.config.addTrack(newFormat, false);
			if (audioEnded || audioTrackIndex != -1)
				tracksReady = true;
		} else {

			audioTrackIndex = muxer.config.addTrack(newFormat, true);
			if (videoTrackIndex != -1)
				tracksReady = true;
		}
		}
	}

	/**
	 * Drains the remaining video output and marks video ended; if audio has ended too, stop
	 * finishes the file and finished is set. Returns true if already ended, false if no video
	 * codec exists.
	 */
	@Override
	public final boolean finishVideo() {
		synchronized (videoLock) {
			if (videoEnded)
				return true;

			if (videoCodec == null)
				return false;

			drainCodec(false);
			videoEnded = true;

			// stop if both audio and video has been stopped
			if (audioEnded) {
				stop();
				finished = true;
				return true;
			}
			return true;
		}
	}

	/**
	 * Returns false before start or with no audio codec, and true if audio already ended. Unlike
	 * finishVideo, it checks started and audioEnded before taking the lock.
	 */
	@Override
	public final boolean finishAudio() {
		if (!started)
			return false;

		if (audioEnded)
			return true;

		synchronized (videoLock) {
			if (audioCodec != null) {
				drainCodec(true);
				audioEnded = true;

				// stop if both audio and video has been stopped
				if (videoEnded) {
					stop();
					finished = true;
					return true;
				}
				return true;
			} else
				return false;
		}
	}

	/**
	 * True only after finishVideo or finishAudio has called stop; a direct stop or release leaves
	 * it false.
	 */
	@Override
	public final boolean isFinished() {
		return finished;
	}

	@Override
	public final String getErrorMessage() {
		return null;
	}

	@Override
	public final void setRotation(int degree) {
		rotation = degree;
	}

	@Override
	public final void setTag(String uuid) {
	};
}
