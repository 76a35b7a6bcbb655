/*
 * Collects per-track data for the MP4 that Muxer writes. The constructor reads the encoder's
 * output MediaFormat once. For video it builds an avc1 entry with an avcC box from csd-0 and csd-1
 * and a 90 kHz clock; for audio it builds an mp4a entry with an esds descriptor for AAC and a
 * clock equal to the sample rate. Muxer calls addSample for each written buffer, which stores the
 * file location and fixes the previous sample's duration from the timestamps. Muxer's box helpers
 * later read samples, sampleDurations and getSyncSamples.
 */
package app.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.SoundMediaHeaderBox;
import com.coremedia.iso.boxes.VideoMediaHeaderBox;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.boxes.mp4.ESDescriptorBox;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.AudioSpecificConfig;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.DecoderConfigDescriptor;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.ESDescriptor;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.SLConfigDescriptor;
import com.mp4parser.iso14496.part15.AvcConfigurationBox;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * One track of the file written by Muxer: its samples, their durations and its sample entry
 * (avc1 or mp4a) built from the encoder's MediaFormat.
 */
final class Track {
    List<Sample> samples = new ArrayList<Sample>();
    /** Duration of each sample, in timescale units. */
    List<Long> sampleDurations = new ArrayList<Long>();
    /**
     * One-based sample numbers of key frames, filled for video only.
     */
    private List<Long> syncSamples = new ArrayList<Long>();
    /**
     * -1 marks that no sample has been added yet.
     */
    private long lastPtsUs = -1;
    /**
     * Sum of sampleDurations, kept in step whenever one is set or added.
     */
    long duration;
    long timescale;
    long trackId;
    Date creationTime = new Date();
    int width, height;
    float volume;
    String handlerType;
    Box mediaHeader;
    SampleDescriptionBox sampleDescriptionBox = new SampleDescriptionBox();
    private final boolean audio;

    Track(int id, MediaFormat format, boolean audio) {
        this.audio = audio;
        // The index in OutputConfig's track list, so the first track gets id 0.
        trackId = id;
        if (!audio) {
            width = format.getInteger(MediaFormat.KEY_WIDTH);
            height = format.getInteger(MediaFormat.KEY_HEIGHT);
            // 90000 ticks per second, so one 30 fps frame lasts 3000 ticks.
            timescale = 90000;
            handlerType = "vide";
            mediaHeader = new VideoMediaHeaderBox();
            VisualSampleEntry entry = new VisualSampleEntry("avc1");
            entry.setDataReferenceIndex(1);
            entry.setDepth(24);
            entry.setFrameCount(1);
            entry.setHorizresolution(72);
            entry.setVertresolution(72);
            entry.setWidth(width);
            entry.setHeight(height);
            AvcConfigurationBox avcc = new AvcConfigurationBox();
            // Without both csd buffers the avcC carries no parameter sets, and its profile fields
            // keep their defaults.
            if (format.containsKey("csd-0") && format.containsKey("csd-1")) {
                byte[] sps = parameterSet(format.getByteBuffer("csd-0"));
                avcc.setSequenceParameterSets(Collections.singletonList(sps));
                avcc.setPictureParameterSets(Collections.singletonList(parameterSet(format.getByteBuffer("csd-1"))));
                // SPS byte 0 is the NAL header, and bytes 1 to 3 are profile, compatibility flags
                // and level; the length check keeps short sets from indexing past the end.
                if (sps.length > 3) {
                    avcc.setAvcProfileIndication(sps[1] & 0xff);
                    avcc.setProfileCompatibility(sps[2] & 0xff);
                    avcc.setAvcLevelIndication(sps[3] & 0xff);
                }
            }
            avcc.setConfigurationVersion(1);
            // Lengths of 4 bytes: each NAL unit in the samples is prefixed by a 4-byte length.
            avcc.setLengthSizeMinusOne(3);
            entry.addBox(avcc);
            sampleDescriptionBox.addBox(entry);
        } else {
            int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // With the sample rate as clock, one 1024-sample AAC frame lasts 1024 ticks, about
            // 23.2 ms at 44100 Hz.
            timescale = rate;
            volume = 1;
            handlerType = "soun";
            mediaHeader = new SoundMediaHeaderBox();
            AudioSampleEntry entry = new AudioSampleEntry("mp4a");
            entry.setDataReferenceIndex(1);
            entry.setChannelCount(channels);
            entry.setSampleRate(rate);
            entry.setSampleSize(16);
            ESDescriptor descriptor = new ESDescriptor();
            descriptor.setEsId(0);
            SLConfigDescriptor sl = new SLConfigDescriptor();
            sl.setPredefined(2);
            descriptor.setSlConfigDescriptor(sl);
            DecoderConfigDescriptor decoderConfig = new DecoderConfigDescriptor();
            // 0x40 is MPEG-4 Audio and stream type 5 an audio stream; audio object type 2 below is
            // AAC LC.
            decoderConfig.setObjectTypeIndication(0x40);
            decoderConfig.setStreamType(5);
            decoderConfig.setBufferSizeDB(1536);
            if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                decoderConfig.setMaxBitRate(format.getInteger(MediaFormat.KEY_BIT_RATE));
                decoderConfig.setAvgBitRate(format.getInteger(MediaFormat.KEY_BIT_RATE));
            }
            AudioSpecificConfig config = new AudioSpecificConfig();
            config.setAudioObjectType(2);
            config.setSamplingFrequencyIndex(CodecSupport.sampleRateIndex(rate));
            config.setChannelConfiguration(channels);
            decoderConfig.setAudioSpecificInfo(config);
            descriptor.setDecoderConfigDescriptor(decoderConfig);
            ESDescriptorBox esds = new ESDescriptorBox();
            esds.setEsDescriptor(descriptor);
            esds.setData(descriptor.serialize());
            entry.addBox(esds);
            sampleDescriptionBox.addBox(entry);
        }
    }

    /** The csd bytes without their 4-byte start code. */
    private static byte[] parameterSet(ByteBuffer csd) {
        ByteBuffer buffer = csd.duplicate();
        // Reads from index 0 up to the limit, whatever the codec left as position; the duplicate
        // leaves the format's buffer untouched.
        buffer.position(0);
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        // Only a 4-byte 00 00 00 01 prefix is stripped; 12 bytes starting with it give an 8-byte
        // set.
        int start = bytes.length > 4 && bytes[0] == 0 && bytes[1] == 0 && bytes[2] == 0 && bytes[3] == 1 ? 4 : 0;
        byte[] set = new byte[bytes.length - start];
        System.arraycopy(bytes, start, set, 0, set.length);
        return set;
    }

    /** Adds a sample; the previous one lasts until this one starts. */
    void addSample(long offset, MediaCodec.BufferInfo info) {
        // Audio samples are never recorded as sync samples.
        boolean sync = !audio && (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
        samples.add(new Sample(offset, info.size));
        if (sync) {
            // After the add, the list size is this sample's one-based number.
            syncSamples.add((long) samples.size());
        }
        // The last sample gets the duration of the one before it (1024 for the first AAC frame,
        // one 30 fps frame for the first video frame).
        long delta = audio ? 1024 : timescale / 30;
        // Trace at 90000: the first frame at 0 µs gets a provisional 3000. The next at 33366 µs
        // gives 33366 × 90000 / 1000000 = 3002, which replaces the 3000, adds 2 to duration, and
        // also becomes the new provisional value.
        if (lastPtsUs >= 0) {
            int last = sampleDurations.size() - 1;
            long previous = sampleDurations.get(last);
            // Multiplies before dividing to keep precision; a timestamp earlier than the last one
            // is clamped to 0.
            delta = Math.max(0, (info.presentationTimeUs - lastPtsUs) * timescale / 1000000);
            sampleDurations.set(last, delta);
            duration += delta - previous;
        }
        lastPtsUs = info.presentationTimeUs;
        sampleDurations.add(delta);
        duration += delta;
    }

    /** One-based numbers of the key frames, or null when every sample is one (audio). */
    long[] getSyncSamples() {
        // Video with no flagged key frame also returns null.
        if (audio || syncSamples.isEmpty()) {
            return null;
        }
        long[] numbers = new long[syncSamples.size()];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = syncSamples.get(i);
        }
        return numbers;
    }
}
