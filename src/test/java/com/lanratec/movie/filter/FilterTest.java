package com.lanratec.movie.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilterTest {
    @Test
    public void cropsScalesAndMirrorsAnNv21Frame() {
        // 8x4 NV21: luma = 10 * column + row, chroma pairs (V, U) = (100 + column pair, 200 + row pair).
        byte[] frame = new byte[8 * 4 * 3 / 2];
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 8; x++) {
                frame[y * 8 + x] = (byte) (10 * x + y);
            }
        }
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 8; x += 2) {
                frame[32 + y * 8 + x] = (byte) (100 + x / 2);
                frame[32 + y * 8 + x + 1] = (byte) (200 + y);
            }
        }
        Filter filter = new Filter();
        assertEquals(0, Filter.init(filter.handle, 2, 2, 16, 0, 21));
        ByteBuffer out = Filter.getOutputBuffer(filter.handle);

        // The right half (4x4 from column 4), halved to 2x2 (each output pixel takes the source
        // pixel at its centre), mirrored, as NV12 (U, V): luma columns 7 and 5 of rows 1 and 3.
        filter.filter(frame, frame.length, 8, 4, 8, 4, 4, 0, 4, 4, 0, 0x8FFF0002, true, 0);

        byte[] result = new byte[6];
        out.position(0);
        out.get(result);
        assertArrayEquals(new byte[]{71, 51, 73, 53, (byte) 200, 103}, result);
    }
}
