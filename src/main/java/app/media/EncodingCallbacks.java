package app.media;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * The settings of a merge (clips, background music, trim, output format) and the listener that
 * gets its progress.
 */
public abstract class EncodingCallbacks {

    /**
     * Progress (0-100), completion and failure of a merge, called on the thread that made it.
     */
    public interface EncodingListener {
        void onProgress(int progress);

        void onComplete();

        void onError(String message);
    }

    /**
     * Paths in the order addInput added them.
     */
    public ArrayList<String> clipPaths = new ArrayList<String>();
    /** Background music clips, looped under the video. */
    public ArrayList<String> clipQueue = new ArrayList<String>();
    public String outputPath;
    public String tag;
    public int width = 640;
    public int height = 480;
    public int frameRate = 30;
    public int scaleMode = 2;
    public int videoBitrate = 2000000;
    public int iFrameInterval = 1;
    public int audioBitrate = 128000;
    public int channels = 1;
    /** 0 keeps the default output rate. */
    public int inputSampleRate = 0;
    public int glRotation = 4;
    public float playbackSpeed = 1;
    public boolean noFastPath;
    public Rect cropRect;
    /**
     * Both stay -1 until trim() sets them; trim stores its values unchanged.
     */
    public long trimStartUs = -1;
    public long trimEndUs = -1;
    /**
     * Null until setListener is called; a later call replaces the listener.
     */
    EncodingListener callbacks;

    public EncodingCallbacks(String outputPath) {
        this.outputPath = outputPath;
    }

    public void trim(long startUs, long endUs) {
        trimStartUs = startUs;
        trimEndUs = endUs;
    }

    /**
     * Only appends: the path is not checked here, and the same path may be added twice.
     */
    public void addInput(String path) throws InvalidVideoException {
        clipPaths.add(path);
    }

    public void setListener(EncodingListener listener) {
        callbacks = listener;
    }
}
