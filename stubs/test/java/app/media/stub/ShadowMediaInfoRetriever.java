// Stand-in for the native media info reader (libmediainfo) behind MediaInfoRetriever.getInfo:
// reads the MP4 with isoparser; anything else gives a MediaInfo with no video and no audio.
package app.media.stub;

import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.lanratec.movie.mediainfo.MediaInfo;
import com.lanratec.movie.mediainfo.MediaInfoRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaInfoRetriever.class)
public class ShadowMediaInfoRetriever {
    @Implementation
    protected static MediaInfo getInfo(String path) {
        MediaInfo info = new MediaInfo();
        try {
            Movie movie = MovieCreator.build(path);
            for (Track track : movie.getTracks()) {
                long durationUs = track.getDuration() * 1000000 / track.getTrackMetaData().getTimescale();
                info.durationUS = Math.max(info.durationUS, durationUs);
                if (track.getHandler().equals("vide") && !info.hasVideo) {
                    info.hasVideo = true;
                    info.width = (int) track.getTrackMetaData().getWidth();
                    info.height = (int) track.getTrackMetaData().getHeight();
                    info.frameRate = durationUs > 0 ? track.getSamples().size() * 1000000f / durationUs : 0;
                } else if (track.getHandler().equals("soun") && !info.hasAudio) {
                    info.hasAudio = true;
                    AudioSampleEntry entry = (AudioSampleEntry) track.getSampleDescriptionBox().getSampleEntry();
                    info.sampleRate = (int) entry.getSampleRate();
                    info.channelCount = entry.getChannelCount();
                }
            }
        } catch (Exception e) {
            return new MediaInfo();
        }
        return info;
    }
}
