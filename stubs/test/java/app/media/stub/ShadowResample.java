// Stand-in for the native PCM resampler (liblanratec) behind com.lanratec.movie.resample.Resample:
// linear interpolation, one running position per channel so buffers join without a gap.
package app.media.stub;

import com.lanratec.movie.resample.Resample;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Resample.class)
public class ShadowResample {
    private static double step = 1;
    private static final double[] position = new double[8];
    private static final short[] previous = new short[8];

    /** Called as (input rate, output rate, samples per buffer, channels). */
    @Implementation
    protected static synchronized void initialize(int inputRate, int outputRate, int samples, int channels) {
        step = (double) inputRate / outputRate;
        java.util.Arrays.fill(position, 0);
        java.util.Arrays.fill(previous, (short) 0);
    }

    /** Called as (input, output, channel index, last); returns the output sample count. */
    @Implementation
    protected static synchronized int process(short[] in, short[] out, int channel, boolean last) {
        double t = position[channel];
        int count = 0;
        while (t <= in.length - 1 && count < out.length) {
            int i = (int) Math.floor(t);
            double f = t - i;
            double a = i < 0 ? previous[channel] : in[i];
            double b = f == 0 ? a : in[i + 1];
            out[count++] = (short) Math.round(a + (b - a) * f);
            t += step;
        }
        position[channel] = t - in.length;
        if (in.length > 0) {
            previous[channel] = in[in.length - 1];
        }
        return count;
    }

    @Implementation
    protected static void close() {
    }
}
