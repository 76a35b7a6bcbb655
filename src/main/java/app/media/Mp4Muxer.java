package app.media;

/**
 * An MP4 writer fed with raw video frames and PCM audio: the native recorder (Mp4Recorder) or one
 * of the MediaCodec muxers (Mp4Encoder, AacMuxer). Created by MediaFactory.createMuxer().
 */
public interface Mp4Muxer {
    boolean setOutputPath(String path);

    void setTag(String tag);

    boolean configureVideo(int width, int height, int stride, int sliceHeight, int frameRate, int bitrate,
                           int iFrameInterval, int colorFormat, int inputFormat) throws EncoderException;

    boolean setAudioParams(int sampleRate, int bitrate, int channels) throws EncoderException;

    boolean startEncoders();

    boolean stop();

    boolean release();

    /**
     * ptsUs is a presentation time. Only the first length bytes of data are meant.
     */
    boolean writeVideo(byte[] data, int length, long ptsUs);

    boolean writeAudio(byte[] data, int length, long ptsUs);

    /** The video stream has ended. */
    boolean finishVideo();

    /** The audio stream has ended. */
    boolean finishAudio();

    boolean isFinished();

    void deferAudio();

    String getErrorMessage();

    void setRotation(int degrees);
}
