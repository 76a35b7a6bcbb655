/*
 * Checks that AppContext.init starts the codec probe once and, when the probe fails, broadcasts
 * the outcome and leaves CodecSupport on its fallback values.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CodecProbeTest {
    @Test
    public void initProbesOnceAndBroadcastsTheResult() throws Exception {
        // initialized is a private static flag. Resetting it by reflection makes init probe again
        // even if an earlier test in this process already ran it, and codecType 0 marks the codec
        // as not probed.
        Field initialized = AppContext.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        CodecSupport.codecType = 0;
        Application app = RuntimeEnvironment.getApplication();

        AppContext.init(app);
        // The second init must add no broadcast of its own, which the count of two below checks.
        AppContext.init(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The start broadcast, then the end of the test: the stand-in codecs can't decode the
        // self-test file, so the merge test fails and the fallback type is kept.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals("com.lanratec.movie.sample_test_error", sent.get(1).getAction());
        assertEquals(21, CodecSupport.getCodecType());
        assertEquals(21, CodecSupport.getCompatCodecType());
        assertEquals(16, CodecSupport.getAvcLevel());
        assertEquals(0, CodecSupport.getAacLevel());
        assertFalse(CodecSupport.isProbed());
    }
}
