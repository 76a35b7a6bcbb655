package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ClipMergerTest.TimedExtractor.class)
public class ClipMergerTest {
    /** Robolectric's extractor with sample times: one 30 fps frame per sample. */
    @Implements(MediaExtractor.class)
    public static class TimedExtractor extends ShadowMediaExtractor {
        private int samples;

        @Implementation
        protected boolean advance() {
            samples++;
            return super.advance();
        }

        @Implementation
        protected long getSampleTime() {
            // samples counts advance calls, so the first sample is at 0 µs, the second at 33333
            // and the third at 66666.
            return samples * 33333L;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        CodecSupport.codecType = 21; // probed already
        // The codec copies each input buffer to its output unchanged, so the muxed samples keep
        // the clips' raw sizes.
        ShadowMediaCodec.CodecConfig.Codec copy = (in, out) -> out.put(in);
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(4096, 4096, copy));
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(768, 768, copy));
    }

    static String clip(File dir, String name, int frames) {
        String path = new File(dir, name).getPath();
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 32, 16);
        // The duration in microseconds follows the frame count: 3 frames give 99999 µs, while the
        // retriever below reports 3 × 33 = 99 ms.
        video.setLong(MediaFormat.KEY_DURATION, frames * 33333L);
        video.setInteger(MediaFormat.KEY_COLOR_FORMAT, 21);
        video.setInteger("crop-left", 0);
        video.setInteger("crop-top", 0);
        video.setInteger("crop-right", 31);
        video.setInteger("crop-bottom", 15);
        // Sample data is 768 bytes per frame, matching the 768 set for the decoder in setUp, so 3
        // frames add 2304 bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[768 * frames]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + frames * 33);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "16");
        return path;
    }

    private ClipMerger merge(String output, String... clips) throws Exception {
        ClipMerger merger = new ClipMerger(output);
        for (String c : clips) {
            merger.addInput(c);
        }
        // The output size is fixed at the clips' own 32 × 16.
        merger.width = 32;
        merger.height = 16;
        return run(merger);
    }

    private ClipMerger run(ClipMerger merger) throws Exception {
        merger.setListener(new EncodingCallbacks.EncodingListener() {
            public void onProgress(int progress) { }
            public void onComplete() { events.add("complete"); }
            public void onError(String message) { events.add("error " + message); }
        });
        merger.start();
        // Runs at most 200 rounds of a 50 ms sleep plus 200 ms of main-looper time, and stops as
        // soon as the listener records anything.
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        return merger;
    }

    @Test
    public void twoClipsMergeIntoOneFile() throws Exception {
        File out = new File(tmp.getRoot(), "out.mp4");
        merge(out.getPath(), clip(tmp.getRoot(), "a.mp4", 3), clip(tmp.getRoot(), "b.mp4", 2));
        // Exactly one event, the completion, with no error before it.
        assertEquals("[complete]", events.toString());
        // ShadowMediaMuxer keeps the raw samples: a.mp4's 3 frames and b.mp4's first (at the next
        // 30 fps slot), and for the clips without audio, 25 ms of 22050 Hz mono silence at a time.
        assertEquals(4 * 768 + 7 * 1102, out.length());
    }

    @Test
    public void missingInputEndsInError() throws Exception {
        File out = new File(tmp.getRoot(), "out.mp4");
        ClipMerger merger = new ClipMerger(out.getPath());
        merger.addInput(new File(tmp.getRoot(), "gone.mp4").getPath());
        // No width or height is set here, and the listener must still report exactly one event, an
        // error.
        merger.trim(0, 1000000);
        run(merger);
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("error"));
    }
}
