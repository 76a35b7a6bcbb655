/*
 * Encodes three tiny frames and two audio buffers with Mp4Encoder over a pass-through encoder. It
 * then reads the file back with isoparser's MovieCreator to check track order, rotation, sample
 * counts and content.
 */
package app.media;

import static org.junit.Assert.assertEquals;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.util.Matrix;
import com.lanratec.movie.mediainfo.MediaInfoRetriever;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Mp4EncoderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void outputParsesBackWithIsoparser() throws Exception {
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        String path = new File(tmp.getRoot(), "enc.mp4").getPath();
        Mp4Encoder encoder = new Mp4Encoder();
        encoder.setOutputPath(path);
        encoder.setRotation(90);
        encoder.configureVideo(32, 16, 0, 0, 30, 100000, 1, 21, 21);
        encoder.setAudioParams(22050, 64000, 1);
        encoder.startEncoders();
        // Audio buffers go in at 0 and 46440 µs, around three video frames at 0, 33333 and 66666
        // µs.
        encoder.writeAudio(new byte[200], 200, 0);
        for (int i = 0; i < 3; i++) {
            byte[] frame = new byte[768];
            // Frame i is filled with byte i + 1, so the third sample should hold 3 at any offset.
            Arrays.fill(frame, (byte) (i + 1));
            encoder.writeVideo(frame, frame.length, i * 33333L);
        }
        encoder.writeAudio(new byte[200], 200, 46440);
        encoder.finishVideo();
        encoder.finishAudio();

        Movie movie = MovieCreator.build(path);
        assertEquals(2, movie.getTracks().size());
        // The audio track came first: the encoder waits for both tracks before writing the second.
        Track audio = movie.getTracks().get(0);
        assertEquals("soun", audio.getHandler());
        assertEquals(2, audio.getSamples().size());
        Track video = movie.getTracks().get(1);
        assertEquals("vide", video.getHandler());
        // The rotation must show both in the track matrix and through MediaInfoRetriever.
        assertEquals(Matrix.ROTATE_90, video.getTrackMetaData().getMatrix());
        assertEquals(90, MediaInfoRetriever.getRotation(path));
        assertEquals(3, video.getSamples().size());
        // A size of 768 bytes, the size written, confirms the encoder passed each frame through
        // whole.
        assertEquals(768, video.getSamples().get(2).getSize());
        assertEquals(3, video.getSamples().get(2).asByteBuffer().get(100));
        // 33333 µs at 90 kHz is 2999.97 ticks, kept as 2999 per frame.
        assertEquals(3 * 2999, video.getDuration()); // 3 frames, 33333 us apart, at 90 kHz
    }
}
