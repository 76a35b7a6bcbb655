/*
 * Plain holder for the media properties that MediaInfoRetriever fills in, either natively or from
 * Android metadata. toString prints a general section and then only the video or audio sections
 * whose has-flag is set.
 */
package com.lanratec.movie.mediainfo;

public class MediaInfo {
	/**
	 * Gates the video block in toString; MediaInfoRetriever sets it for every MP4/3GP file it
	 * reads.
	 */
	public boolean hasVideo = false;
	public int width;
	public int height;
	public int rotation;
	public String videoCodec;
	public String videoCodecProfile;
	public int videoBitRate; // 비디오 비트레이트
	public float frameRate; // frames per second

	public boolean hasAudio = false;
	public int audioBitRate; // 오디오 비트레이트
	/**
	 * Microseconds; the retriever converts millisecond metadata by multiplying by 1000.
	 */
	public long durationUS;
	public int sampleRate; // 1Hz = 1 frames/s

	public int channelCount;
	public String audioCodec;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// The duration is printed as the raw microsecond count, with no unit conversion.
		sb.append("General Info\n")
				.append("Duration : " + durationUS + "\n\n");

		if (hasVideo) {
			sb.append("Video Info\n")
					.append("Size : " + width + "x" + height + "\n")
					.append("Codec : " + videoCodec + "\n")
					.append("Profile : " + videoCodecProfile + "\n")
					.append("Frame Rate : " + frameRate + "\n")
					.append("Bit Rate : " + videoBitRate + "\n")
					.append("Rotation : " + rotation + "\n\n");
		}

		if (hasAudio) {
			sb.append("Audio Info\n")
					.append("Codec : " + audioCodec + "\n")
					.append("Sample Rate : " + sampleRate + "\n")
					.append("Channel Count : " + channelCount + "\n")
					.append("Bit Rate : " + audioBitRate + "\n");
		}

		return sb.toString();
	}
}
