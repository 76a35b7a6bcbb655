/*
 * Decides which output format code the device's decoder reports, and answers related capability
 * questions from that value. It keeps the result across launches in shared preferences. probe()
 * first checks a pending marker and the stored OS version, and reuses saved results when the last
 * run finished on the same SDK level. Otherwise it writes a bundled sample file to external
 * storage, decodes it with a reader from MediaFactory and records the value the reader reports.
 * Most getters reach probe() lazily through getCodecType(), so the first caller pays for a
 * two-second sleep and file I/O, while the static initializer fixes available and
 * unavailableReason before any method runs.
 */
package app.media;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.lanratec.movie.codec.util.Checker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class CodecSupport {
    /**
     * Delta table read by decodeString, where each entry after the start index is added to a
     * running byte value; single entries of it also serve as the numeric arguments of those calls.
     */
    private static final byte[] lookupBytes = {68, 118, -88, 118, 1, -19, 6, -2, 1, 12, -9, -2, 1, 12, 47, -1, 1, -3, -13, 18,
            -14, 17, 33, -2, 12, -11, 1, 13, -47, 44, -3, 3, 3, -44, 41, 3, -5, -12, 19, 30, -14, -18, 33, -19, 6, -2,
            1, 12, -9, -2, 1, 12, 37, 6, -13, 6, -2, -17, 27, -22, -3, -37, 1, 64, 6, -1, -4, -4, -11, 24, -26, 21, -15,
            14, 1, -66, -4, 63, 3, -60, 43, -3, -2, 7, -27, 33, -2, -9, -5, 1, 44, 3, -13, -15, 15, 13, 1, -10, 6, -1,
            14, 12, 3, -4, -7, -17, 17, 14, 1, -33, 33, -19, 17, 2, -15, 14, 1, -21, 19, -13, -4, 18, -4, -1, 33, -2,
            12, -11, 1, 13, -82, 35, 44, -3, 3, 3, -82, 38, 41, 3, -5, -12, 19, -84, 26, -26, 5, 63, -56, -12, 37, 41,
            -11, 12, -11, 1, 13, -82, 35, 44, -3, 3, 3, -82, 38, 41, 3, -5, -12, 19, -84, 26, -26, 5, 63, -64, -2, 36,
            -29, 15, 13, 1, -10, 6, -1, 1, -19, 6, -2, 1, 12, -9, -2, 1, 12, -66, -7, 5, 2, -5, 0, -1, 3, 2, -15, -1,
            -5, 5, 1, 17, -13, -6, 2, 20, 1, 10, -83, 36, 33, 17, -13, -6, 2, -69, 82, 3, -7, 5, -83, 79, -1, -78, 83,
            1, -19, 6, -2, 1, 12, -9, -2, 1, 12, 23, 0, -1, -20, 17, 3, 0, 5, 5, -7, 12, -2, -63, 65, 6, -1, -4, -4,
            -11, 24, -75, 63, 2, 7, -13, -4, -55, 69, -18, 12, 3, -4, -7, -6, 21, -15, 14, 1, -21, 20, 1, -19, 17, 2,
            64, 6, -1, -4, -4, -11, 24, -26, 21, -15, 14, 1, -70, 63, 3, -60, 41, -11, 12, -11, 1, 13, -47, 44, -3, 3,
            3, -44, 41, 3, -5, -12, 19, 14, 12, 3, -4, -7, -69, 52, 17, 14, 1, -84, 37, 41, -10, 37, -7, 13, -7, -2,
            -17, 27, -33, 8, -36, -1};
    static final String TAG = CodecSupport.class.getSimpleName();
    /**
     * 0 means not probed yet: getCodecType and probe treat 0 as the trigger, and probe replaces a
     * leftover 0 with 21 at its end.
     */
    static int codecType = 0;
    /**
     * Same 0 convention as codecType; it is set from the mapping after decoding, restored from
     * preferences, or defaulted to 21.
     */
    private static int codecTypeFallback = 0;
    static boolean useHwPath = false;
    /**
     * Combined with constants (seed | 0x11, seed | 0xa0) to form start offsets for decodeString,
     * so changing it moves every key built that way.
     */
    private static int seed = 78;
    /**
     * Set by probe from a stored flag or from a leftover pending marker, cleared when the stored
     * SDK level differs, and read by isForcedStagefright.
     */
    private static boolean forceStagefright = false;
    static boolean hwEnabled = true;
    static boolean secureEnabled = true;
    static boolean swFallback = false;
    /**
     * Set false only by the static initializer; while false, probe does nothing and
     * isHardwareAvailable reports false.
     */
    private static boolean available = true;
    static boolean probed = false;
    /**
     * Broadcasts and result tasks are posted here with a one-second delay, so they run on the UI
     * thread whichever thread probes.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Optional override installed by setOverride; while it is null, the capability queries use
     * defaultCapabilities.
     */
    private static DeviceQuirks quirks;
    private static String unavailableReason;
    private static DefaultCodecProbe defaultCapabilities = new DefaultCodecProbe();

    /**
     * Fills the first 7 bytes of payload with an AAC ADTS header: MPEG-2 sync word without CRC,
     * AAC LC profile (the 64), sampling index sncf, channel configuration split over bytes 2 and
     * 3, the 13-bit frame length and all-ones buffer fullness. length must include the 7 header
     * bytes and stay below 8192. Example: sncf 4, 2 channels and length 1031 give byte2 = 16+64+0
     * = 80, byte3 = 128, byte4 = 1031>>3 = 128 and byte5 = (7<<5)+31 = 255.
     */
    public static void writeHeader(byte[] payload, int length, int sncf, int channelNumber) {
        byte[] headers = payload;
        headers[0] = (byte) 0xFF;
        headers[1] = (byte) 0xF9;
        headers[2] = (byte) ((sncf << 2) + 64 + (channelNumber >> 2));
        headers[3] = (byte) (((channelNumber & 3) << 6) + (length >> 11));
        headers[4] = (byte) ((length & 0x7FF) >> 3);
        headers[5] = (byte) (((length & 7) << 5) + 31);
        headers[6] = (byte) 0xFC;
    }

    /**
     * Maps a rate in Hz to its ADTS sampling frequency index for writeHeader; an unlisted rate
     * such as 50000 falls back to 3, the 48000 index.
     */
    public static int sampleRateIndex(int sampleRate) {
        int track = 3;
        switch (sampleRate) {
            case 96000:
                track = 0;
                break;
            case 88200:
                track = 1;
                break;
            case 64000:
                track = 2;
                break;
            case 48000:
                track = 3;
                break;
            case 44100:
                track = 4;
                break;
            case 32000:
                track = 5;
                break;
            case 24000:
                track = 6;
                break;
            case 22050:
                track = 7;
                break;
            case 16000:
                track = 8;
                break;
            case 12000:
                track = 9;
                break;
            case 11025:
                track = 10;
                break;
            case 8000:
                track = 11;
                break;
            case 7350:
                track = 12;
                break;
        }
        return track;
    }

    /**
     * Builds length + 3 bytes: byte 0 is first + 47, and each later byte adds the next delta from
     * lookupBytes, starting at index start + 5, so start 10 reads deltas from index 15 on. The
     * highest index read is start + length + 6, which must lie inside the table. Each value is cut
     * to 8 bits and becomes a char with high byte 0, and the result is interned.
     */
    private static String decodeString(int start, int length, int first) {
        byte[] table = lookupBytes;
        int value = first + 47;
        int size = length + 3;
        int index = 0;
        int position = start + 4;
        byte[] byteArray = new byte[size];
        int last = size - 1;

        while (true) {
            position++;
            byteArray[index] = (byte) value;
            if (index == last) {
                return new String(byteArray, 0).intern();
            }
            index++;
            value += table[position];
        }
    }

    /**
     * Asks a fresh reader about the file and resets it before returning; only the result -3 counts
     * as undecodable, and any other value is reported as decodable.
     */
    public static boolean canDecodeFile(String file, int totalFrames) {
        ByteSource lib = MediaFactory.createReader(0);
        int r = lib.getOption(file, totalFrames, false);
        lib.reset();
        return r != -3;
    }

    /**
     * Unless available is false, a probe leaves codecType nonzero (21 at worst), so later calls
     * skip probe; when available is false, every call probes again and returns 0.
     */
    public static int getCodecType() {
        if (codecType == 0) {
            probe();
        }
        return codecType;
    }

    /**
     * Narrows the probed value to 19 or 21 for most known codes, keeps 2141391875 only while
     * hwEnabled, and turns 21 into -1879113726 when useHwPath is set; unknown codes give 21.
     */
    public static int getCompatCodecType() {
        switch (getCodecType()) {
            case 19:
                return 19;
            case 21:
                return useHwPath ? -1879113726 : 21;
            case 2130706433:
                return 19;
            case 2130706688:
                return 21;
            case 2130706944:
                return 19;
            case 2141192192:
                return 21;
            case 2141391872:
                return 21;
            case 2141391873:
                return 21;
            case 2141391875:
                return (getCodecType() == 2141391875 ? hwEnabled : false) ? 2141391875 : 21;
            case 2141391876:
                return 21;
            default:
                return 21;
        }
    }

    /**
     * True only when the probe found 2141391875 and hwEnabled, restored from preferences or left
     * at its default true, is set.
     */
    public static boolean isHardwareOk() {
        return getCodecType() == 2141391875 ? hwEnabled : false;
    }

    public static boolean isSecureAllowed() {
        return secureEnabled;
    }

    /**
     * Fixed level per probed code: 2141391876 gives 128 only while secureEnabled, and unlisted
     * codes give 0.
     */
    public static int getAvcLevel() {
        switch (getCodecType()) {
            case 19:
                return 16;
            case 21:
                return 16;
            case 2141391873:
                return 32;
            case 2141391875:
                return 16;
            case 2141391876:
                return secureEnabled ? 128 : 0;
            default:
                return 0;
        }
    }

    /**
     * Same scheme as getAvcLevel with its own values; 21 is not listed here, so it yields 0.
     */
    public static int getAacLevel() {
        switch (getCodecType()) {
            case 19:
                return 16;
            case 2141391873:
                return 32;
            case 2141391876:
                return secureEnabled ? 32 : 0;
            default:
                return 0;
        }
    }

    /**
     * Same lazy probe as getCodecType, keyed on codecTypeFallback instead.
     */
    public static int getFallbackType() {
        if (codecTypeFallback == 0) {
            probe();
        }
        return codecTypeFallback;
    }

    public static boolean isUseHwPath() {
        return useHwPath;
    }

    public static boolean isSwFallback() {
        return swFallback;
    }

    public static boolean isProbed() {
        return probed;
    }

    /**
     * Returns at once when a code is already known or the device was marked unavailable. Otherwise
     * it blocks its caller for at least two seconds and does file and preference I/O. On the merge
     * path it returns before the test ends, and probed stays false until onMergeTestPassed runs.
     */
    public static void probe() {
        if (codecType != 0) {
            return;
        }

        if (!available) {
            return;
        }

        // cleared when the pending marker is set for the first time
        boolean checkCache = true;

        // Three-way startup check on two keys in one store: a saved force flag wins; a pending
        // marker without that flag becomes a force flag of true; otherwise the marker is written
        // now.
        if (Build.VERSION.SDK_INT >= 16 && AppContext.getContext() != null) {
            SharedPreferences pref = AppContext.getContext().getSharedPreferences(decodeString(-lookupBytes[10], lookupBytes[6], lookupBytes[243]), 0);
            SharedPreferences.Editor editor;

            if (pref.contains(decodeString(lookupBytes[131] - 1, -lookupBytes[25], lookupBytes[137]))) {
                if (pref.getBoolean(decodeString(lookupBytes[131] - 1, -lookupBytes[25], lookupBytes[137]), false)) {
                    forceStagefright = true;
                }
            } else if (pref.contains(decodeString(seed | 0x11, lookupBytes[9], lookupBytes[177]))) {
                editor = pref.edit();
                editor.remove(decodeString(seed | 0x11, lookupBytes[9], lookupBytes[177]));
                editor.putBoolean(decodeString(lookupBytes[131] - 1, -lookupBytes[25], lookupBytes[137]), true);
                forceStagefright = true;
                decodeString(208, lookupBytes[58] + 1, lookupBytes[52]);
                editor.commit();
            } else {
                editor = pref.edit();
                editor.putBoolean(decodeString(seed | 0x11, lookupBytes[9], lookupBytes[177]), true);
                editor.commit();
                // A marker written just now means this run starts fresh: the cache lookup is
                // skipped and launchState stays 1.
                checkCache = false;
            }
        }

        // Sent with the broadcast: 1 when no codec result was ever stored; 3 when one was stored
        // but the last run did not store state 2; 2 when state 2 was stored but the cache could
        // not be used, for example after an SDK change or with a flag key missing.
        int launchState = 1;

        if (checkCache && AppContext.getContext() != null) {
            SharedPreferences pref = AppContext.getContext().getSharedPreferences(decodeString(-lookupBytes[10], lookupBytes[6], lookupBytes[243]), 0);

            int previousState = pref.getInt(decodeString(85, lookupBytes[342], lookupBytes[213]), 0);
            int previousOsVersion = pref.getInt(decodeString(172, lookupBytes[6], lookupBytes[22] - 1), 0);

            // A changed SDK level drops the stored force flag so it is decided again, and the
            // cache check below rejects the old results too.
            if (previousOsVersion != Build.VERSION.SDK_INT) {
                SharedPreferences.Editor editor = pref.edit();
                editor.remove(decodeString(lookupBytes[131] - 1, -lookupBytes[25], lookupBytes[137]));
                editor.commit();
                forceStagefright = false;
            }

            // Cached results count only when state 2 was stored at this same SDK level and all six
            // result keys exist; then probe returns without decoding.
            if (previousOsVersion == Build.VERSION.SDK_INT && 2 == previousState
                    && pref.contains(decodeString(lookupBytes[21], lookupBytes[94], lookupBytes[71]))
                    && pref.contains(decodeString(298, lookupBytes[94], -lookupBytes[59]))
                    && pref.contains(decodeString(329, -lookupBytes[10], lookupBytes[213]))) {
                int hwKeyStart = seed | 0xa0;
                byte hwKeyLength = lookupBytes[342];
                if (pref.contains(decodeString(hwKeyStart, hwKeyLength, hwKeyLength | 0x17))
                        && pref.contains(decodeString(-lookupBytes[263], lookupBytes[342], lookupBytes[19]))
                        && pref.contains(decodeString(lookupBytes[14], -lookupBytes[10], lookupBytes[213]))) {
                    codecType = pref.getInt(decodeString(lookupBytes[21], lookupBytes[94], lookupBytes[71]), 21);
                    codecTypeFallback = pref.getInt(decodeString(298, lookupBytes[94], -lookupBytes[59]), 21);
                    useHwPath = pref.getBoolean(decodeString(329, -lookupBytes[10], lookupBytes[213]), false);
                    int hwStart = seed | 0xa0;
                    byte hwLength = lookupBytes[342];
                    hwEnabled = pref.getBoolean(decodeString(hwStart, hwLength, hwLength | 0x17), true);
                    secureEnabled = pref.getBoolean(decodeString(-lookupBytes[263], lookupBytes[342], lookupBytes[19]), true);
                    swFallback = pref.getBoolean(decodeString(lookupBytes[14], -lookupBytes[10], lookupBytes[213]), false);
                    probed = true;
                    return;
                }
            }

            launchState = !pref.contains(decodeString(lookupBytes[21], lookupBytes[94], lookupBytes[71])) ? 1 : previousState != 2 ? 3 : 2;
        }

        if (AppContext.getContext() != null) {
            SharedPreferences pref = AppContext.getContext().getSharedPreferences(decodeString(-lookupBytes[10], lookupBytes[6], lookupBytes[243]), 0);
            SharedPreferences.Editor editor = pref.edit();
            // State 2 and the current SDK level are stored before the test starts, so the next
            // launch can compare against them.
            editor.putInt(decodeString(85, lookupBytes[342], lookupBytes[213]), 2);
            editor.putInt(decodeString(172, lookupBytes[6], lookupBytes[22] - 1), Build.VERSION.SDK_INT);
            editor.commit();
        }
        Intent intent = new Intent(decodeString(248, 32, lookupBytes[326]));
        intent.putExtra(decodeString(109, lookupBytes[342], lookupBytes[270]), launchState);
        // Posted for one second later, while the two-second sleep below blocks the calling thread;
        // if that thread is the main thread, the broadcast runs only after probe returns.
        mainHandler.postDelayed(new BroadcastRunnable(intent), 1000L);

        try {
            Thread.sleep(2000L);
        } catch (Exception ignored) {
        }

        // The seven bundled byte arrays are written in this fixed order into one file, and the
        // order is the file's content.
        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String tempFilePath = absolutePath + decodeString(282, lookupBytes[73], lookupBytes[200]);
        File file = new File(tempFilePath);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(ByteTable.buffer);
            fos.write(ProbeDataB.data);
            fos.write(ByteTable2.table);
            fos.write(ByteTable3.table);
            fos.write(ProbeDataE.data);
            fos.write(LookupTable.lookupBytes);
            fos.write(EncodedTable.encodedData);
            fos.flush();
            fos.close();

            // The reader decodes the sample, and the value in its stats sampleRate field is taken
            // as the codec code.
            ByteSource lib = MediaFactory.createReader(0);
            lib.getOption(tempFilePath, 1, false);
            lib.readAt(new ByteSource.ReadPosition(), -1L, 2);
            codecType = lib.getStats().sampleRate;

            // Codes with a known counterpart map to 19 or 21, and a few keep their own value; an
            // unlisted code leaves codecTypeFallback at 0 until the default at the end.
            switch (codecType) {
                case 19:
                    codecTypeFallback = 19;
                    break;
                case 21:
                    codecTypeFallback = 21;
                    break;
                case 2130706433:
                    codecTypeFallback = 19;
                    break;
                case 2130706688:
                    codecTypeFallback = 2130706688;
                    break;
                case 2130706944:
                    codecTypeFallback = 19;
                    break;
                case 2141192192:
                    codecTypeFallback = 2141192192;
                    break;
                case 2141391872:
                    codecTypeFallback = 2141391872;
                    break;
                case 2141391873:
                    codecTypeFallback = 21;
                    break;
                case 2141391875:
                    codecTypeFallback = 21;
                    break;
                case 2141391876:
                    codecTypeFallback = 21;
                    break;
                default:
                    break;
            }
            lib.reset();

            int resultKeyStart = lookupBytes[1] + 1;
            decodeString(resultKeyStart, resultKeyStart & 0xb9, lookupBytes[71]);
            // Both codes are saved before the flags; if the later steps never finish, the next
            // launch finds state 2 without the flag keys and probes again.
            if (AppContext.getContext() != null) {
                SharedPreferences pref = AppContext.getContext().getSharedPreferences(decodeString(-lookupBytes[10], lookupBytes[6], lookupBytes[243]), 0);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt(decodeString(lookupBytes[21], lookupBytes[94], lookupBytes[71]), codecType);
                editor.putInt(decodeString(298, lookupBytes[94], -lookupBytes[59]), codecTypeFallback);
                editor.commit();
            }

            // For this code the test ends here with swFallback set; every other code goes through
            // a merge test whose listener finishes the same steps in onMergeTestPassed.
            if (codecType == 2130706944) {
                probed = true;
                File file2 = new File(tempFilePath);

                if (file2.exists()) {
                    file2.delete();
                }

                if (AppContext.getContext() != null) {
                    SharedPreferences pref = AppContext.getContext().getSharedPreferences(decodeString(-lookupBytes[10], lookupBytes[6], lookupBytes[243]), 0);

                    // The pending marker gives way to a force flag of false, so the next launch
                    // neither sets forceStagefright nor treats the probe as cut short.
                    if (Build.VERSION.SDK_INT >= 16 && pref.contains(decodeString(seed | 0x11, lookupBytes[9], lookupBytes[177]))) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.remove(decodeString(seed | 0x11, lookupBytes[9], lookupBytes[177]));
                        editor.putBoolean(decodeString(lookupBytes[131] - 1, -lookupBytes[25], lookupBytes[137]), false);
                        editor.commit();
                    }

                    swFallback = true;

                    SharedPreferences.Editor editor2 = pref.edit();
                    editor2.putBoolean(decodeString(329, -lookupBytes[10], lookupBytes[213]), useHwPath);
                    int hwKeyStart = seed | 0xa0;
                    byte hwKeyLength = lookupBytes[342];
                    editor2.putBoolean(decodeString(hwKeyStart, hwKeyLength, hwKeyLength | 0x17), hwEnabled);
                    editor2.putBoolean(decodeString(-lookupBytes[263], lookupBytes[342], lookupBytes[19]), secureEnabled);
                    editor2.putBoolean(decodeString(lookupBytes[14], -lookupBytes[10], lookupBytes[213]), swFallback);
                    editor2.commit();
                    probed = true;
                    mainHandler.postDelayed(new SampleTestEndRunnable(), 1000L);
                    decodeString(315, lookupBytes[9], lookupBytes[177]);
                }
            } else {
                // The merge test feeds the sample into a ClipMerger that writes a second file at
                // 480x480. If it rejects the input, the error task is posted and probe returns
                // before the defaults at the end are applied.
                String testFile = absolutePath + decodeString(58, lookupBytes[94], lookupBytes[200]);
                ClipMerger m = new ClipMerger(testFile);

                try {
                    m.addInput(tempFilePath);
                } catch (InvalidVideoException e) {
                    mainHandler.postDelayed(new SampleTestErrorRunnable(), 1000L);
                    return;
                }
                m.width = 480;
                m.height = 480;
                m.setListener(new ProbeMergeListener(testFile, tempFilePath));
                m.start();
            }
        } catch (FileNotFoundException e) {
            // Each failure is reported to the UI through a posted task, and the defaults below
            // still apply afterwards.
            e.printStackTrace();
            mainHandler.postDelayed(new FileNotFoundTask(e), 1000L);
        } catch (IOException e) {
            e.printStackTrace();
            mainHandler.postDelayed(new IoErrorTask(e), 1000L);
        } catch (Exception e) {
            mainHandler.postDelayed(new GenericErrorTask(e), 1000L);
        }

        // A failed or incomplete probe still leaves both codes nonzero, so the getters return 21
        // and don't probe again in this process.
        if (codecType == 0) {
            codecType = 21;
        }

        if (codecTypeFallback == 0) {
            codecTypeFallback = 21;
        }
    }

    /**
     * Ends a probe whose merge test passed (ProbeMergeListener), as the synchronous path does:
     * clears the pending marker, stores the flags and reports the end of the sample test.
     */
    static void onMergeTestPassed() {
        // probed is set before the preference writes, so isProbed turns true even when no context
        // exists.
        probed = true;
        if (AppContext.getContext() != null) {
            SharedPreferences pref = AppContext.getContext().getSharedPreferences(decodeString(-lookupBytes[10], lookupBytes[6], lookupBytes[243]), 0);
            if (Build.VERSION.SDK_INT >= 16 && pref.contains(decodeString(seed | 0x11, lookupBytes[9], lookupBytes[177]))) {
                SharedPreferences.Editor editor = pref.edit();
                editor.remove(decodeString(seed | 0x11, lookupBytes[9], lookupBytes[177]));
                editor.putBoolean(decodeString(lookupBytes[131] - 1, -lookupBytes[25], lookupBytes[137]), false);
                editor.commit();
            }
            SharedPreferences.Editor editor2 = pref.edit();
            editor2.putBoolean(decodeString(329, -lookupBytes[10], lookupBytes[213]), useHwPath);
            byte hwKeyLength = lookupBytes[342];
            editor2.putBoolean(decodeString(seed | 0xa0, hwKeyLength, hwKeyLength | 0x17), hwEnabled);
            editor2.putBoolean(decodeString(-lookupBytes[263], lookupBytes[342], lookupBytes[19]), secureEnabled);
            editor2.putBoolean(decodeString(lookupBytes[14], -lookupBytes[10], lookupBytes[213]), swFallback);
            editor2.commit();
        }
        mainHandler.postDelayed(new SampleTestEndRunnable(), 1000L);
    }

    /**
     * Always true; device limits are reported through isHardwareAvailable and getUnavailableReason
     * instead.
     */
    public static boolean isSupported() {
        return true;
    }

    /**
     * Delegates to the override when one is set, and otherwise to defaultCapabilities.
     */
    public static boolean hasCodec() {
        if (quirks != null) {
            return quirks.isModelAllowed();
        }
        return defaultCapabilities.isModelAllowed();
    }

    /**
     * Level 4 when the active capability source allows the model, otherwise 0.
     */
    public static int getCodecLevel() {
        return quirks != null ? quirks.isModelAllowed() ? 4 : 0 : defaultCapabilities.isModelAllowed() ? 4 : 0;
    }

    /**
     * A forced flag from probe wins; otherwise the active capability source decides.
     */
    public static boolean isForcedStagefright() {
        if (forceStagefright) {
            return true;
        }
        return quirks != null ? quirks.needsLegacyFix() : defaultCapabilities.needsLegacyFix();
    }

    /**
     * Passing null restores the default checks; the static initializer never consults an override,
     * since it runs before any call.
     */
    public static void setOverride(DeviceQuirks override) {
        quirks = override;
    }

    /**
     * With an override, its SDK check is required on top of the static result; without one, only
     * the static result counts.
     */
    public static boolean isHardwareAvailable() {
        return quirks != null ? available && quirks.isSdkSupported() : available;
    }

    public static String getUnavailableReason() {
        return unavailableReason;
    }

    static {
        // Runs once at class load and relies on lookupBytes, defaultCapabilities and mainHandler
        // being initialized above it. The first failing check sets available false and a reason
        // string, and the later checks are skipped.
        String deviceModel = Build.CPU_ABI;
        byte abiLength = lookupBytes[200];

        if (deviceModel.contains(decodeString(170, abiLength, abiLength | 0x49))) {
            available = false;
            byte reasonLength = lookupBytes[200];
            unavailableReason = decodeString(170, reasonLength, reasonLength | 0x49);
        } else if (!defaultCapabilities.isSdkSupported()) {
            available = false;
            unavailableReason = decodeString(191, lookupBytes[94], -lookupBytes[299]);
        } else if (forceStagefright || Build.VERSION.SDK_INT < 16) {
            // On this branch the native stagefright check and the native library both have to
            // succeed.
            if (!Checker.checkAvailableStagefright()) {
                available = false;
                unavailableReason = decodeString(lookupBytes[15], lookupBytes[342], lookupBytes[0]);
            } else if (!NativeHandle.isLibraryLoaded()) {
                available = false;
                unavailableReason = decodeString(180, -lookupBytes[10], lookupBytes[0]);
            }
        }

        // Unavailability is broadcast a second later, only if a context already exists at class
        // load.
        if (!available && AppContext.getContext() != null) {
            mainHandler.postDelayed(new BroadcastRunnable(new Intent("com.lanratec.movie.unsupported_device")), 1000L);
        }
    }
}
