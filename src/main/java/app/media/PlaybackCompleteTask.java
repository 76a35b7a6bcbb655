package app.media;

import com.lordevan.hyperlapse.activity.VideoEditActivity;

/**
 * Posted when the playlist has played to its end: rewinds the player and the trim bar to the trim
 * start.
 */
final class PlaybackCompleteTask implements Runnable {
    private VideoPlayer.DecodeThread owner;

    PlaybackCompleteTask(VideoPlayer.DecodeThread owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        BaseVideoRenderer.ActivityRef ref = owner.listener();
        // The listener or the player may be gone by the time this runs.
        if (ref == null || VideoEditActivity.getPlayer(ref.activity) == null) {
            return;
        }
        long start = ref.activity.timeline.startTime;
        // Timeline values are scaled by 1000 for seekTo; e.g. 2500 becomes 2500000.
        VideoEditActivity.getPlayer(ref.activity).seekTo(start * 1000L);
        ref.activity.timeline.setPosition(start);
    }
}
