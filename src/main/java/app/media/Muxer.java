/*
 * Streams encoded samples straight into an MP4 file through a FileChannel and builds the
 * sample-table boxes for the moov. Before the first write, channel and dataOffset must be set.
 * writeSampleData appends each MediaCodec buffer after a 16-byte mdat header at dataOffset and
 * records the sample's file offset on its Track. finishMdat rewrites that header with the final
 * size. The static helpers then turn each Track's offsets and durations into stts, stsc and stco
 * boxes, and getTimescale gives the movie timescale.
 */
package app.media;

import android.media.MediaCodec;

import com.coremedia.iso.boxes.SampleTableBox;
import com.coremedia.iso.boxes.SampleToChunkBox;
import com.coremedia.iso.boxes.StaticChunkOffsetBox;
import com.coremedia.iso.boxes.TimeToSampleBox;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mp4Encoder's MP4 writer: samples go into one mdat as they come (each its own chunk), and its
 * size is patched at the end; Mp4Encoder then writes the moov from the tracks.
 */
final class Muxer {
    OutputConfig config;
    FileOutputStream outputStream;
    FileChannel channel;
    /** Where the mdat starts (after ftyp). */
    long dataOffset;
    long writtenBytes;
    Mdat mdat;
    Map<Track, long[]> sampleSizes = new HashMap<Track, long[]>();

    /** The mdat box: a 16-byte header (64-bit size) written with the first sample. */
    final class Mdat {
        long dataSize;

        Mdat(Object parent) {
        }
    }

    private void writeMdatHeader() throws IOException {
        // The size field 1 means the real size follows as a 64-bit largesize, which counts the 16
        // header bytes plus the data; 1000 bytes of samples give 1016.
        ByteBuffer header = ByteBuffer.allocate(16);
        header.putInt(1);
        header.put(new byte[]{'m', 'd', 'a', 't'});
        header.putLong(16 + mdat.dataSize);
        header.flip();
        // A positional write leaves the channel's own position unchanged, so the header can be
        // patched without disturbing where sample data goes.
        channel.write(header, dataOffset);
    }

    void writeSampleData(int trackIndex, ByteBuffer buffer, MediaCodec.BufferInfo info) throws IOException {
        // The first sample finds dataSize 0, writes a provisional header and puts the data right
        // after it, at dataOffset + 16.
        if (mdat.dataSize == 0) {
            writeMdatHeader();
            writtenBytes = dataOffset + 16;
        }
        // Works on a duplicate so the caller's buffer keeps its position and limit; the window is
        // offset to offset + size.
        ByteBuffer data = buffer.duplicate();
        data.limit(info.offset + info.size);
        data.position(info.offset);
        channel.position(writtenBytes);
        // A single write may not drain the buffer, so it loops until every byte is out.
        while (data.hasRemaining()) {
            channel.write(data);
        }
        // The offset is recorded before writtenBytes advances, so it points at this sample's first
        // byte.
        config.tracks.get(trackIndex).addSample(writtenBytes, info);
        writtenBytes += info.size;
        mdat.dataSize += info.size;
    }

    void finishMdat() throws IOException {
        // Rewrites the header with the final size. The channel is then placed at the end of the
        // data so the moov is appended after the mdat.
        writeMdatHeader();
        channel.position(writtenBytes);
    }

    /** The movie timescale: the common divisor of the track timescales (1000 without tracks). */
    static long getTimescale(OutputConfig config) {
        // Starting from 0 makes the first gcd return the first track's timescale: 90000 and then
        // 44100 give gcd(44100, 90000) = 900.
        long timescale = 0;
        for (Track track : config.tracks) {
            timescale = gcd(track.timescale, timescale);
        }
        return timescale == 0 ? 1000 : timescale;
    }

    private static long gcd(long a, long b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    static void addTimeToSampleBox(Track track, SampleTableBox table) {
        List<TimeToSampleBox.Entry> entries = new ArrayList<TimeToSampleBox.Entry>();
        TimeToSampleBox.Entry last = null;
        // Run-length codes equal neighbouring durations; 3000, 3000, 3001 become the entries (2,
        // 3000) and (1, 3001).
        for (long delta : track.sampleDurations) {
            if (last != null && last.getDelta() == delta) {
                last.setCount(last.getCount() + 1);
            } else {
                last = new TimeToSampleBox.Entry(1, delta);
                entries.add(last);
            }
        }
        TimeToSampleBox box = new TimeToSampleBox();
        box.setEntries(entries);
        table.addBox(box);
    }

    static void addSampleToChunkBox(Track track, SampleTableBox table) {
        SampleToChunkBox box = new SampleToChunkBox();
        // One entry, first chunk 1 with 1 sample and description 1, covers every chunk because
        // each sample was written as its own chunk.
        box.setEntries(new ArrayList<SampleToChunkBox.Entry>(
                Collections.singletonList(new SampleToChunkBox.Entry(1, 1, 1))));
        table.addBox(box);
    }

    static void addChunkOffsetBox(Track track, SampleTableBox table) {
        // One absolute file offset per sample, since every sample is a chunk.
        long[] offsets = new long[track.samples.size()];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = track.samples.get(i).offset;
        }
        StaticChunkOffsetBox box = new StaticChunkOffsetBox();
        box.setChunkOffsets(offsets);
        table.addBox(box);
    }
}
