package app.media;

import android.media.MediaFormat;

import com.googlecode.mp4parser.util.Matrix;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The file, rotation, size and tracks of an MP4 written by Muxer.
 */
final class OutputConfig {
    File file;
    Matrix matrix = Matrix.ROTATE_0;
    int width, height;
    List<Track> tracks = new ArrayList<Track>();

    /** Adds a track for the encoder's output format and returns its index. */
    int addTrack(MediaFormat format, boolean audio) {
        // The track id is its list index, so ids follow the order of adding, from 0.
        tracks.add(new Track(tracks.size(), format, audio));
        return tracks.size() - 1;
    }
}
