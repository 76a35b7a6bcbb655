/*
 * Runs on a frame or seek event from the render thread to keep the editing timeline within its
 * trimmed range. While the player's video thread is running, it moves the timeline to the reported
 * position. If that position is past endTime or before startTime, it seeks the thread back to
 * startTime and moves the timeline there. Past the end, the player's surface is released first.
 */
package app.media;

import com.lordevan.hyperlapse.activity.VideoEditActivity;

final class SeekTask implements Runnable {

    private final int frameIndex;
    /**
     * Microseconds; the timeline works in milliseconds, so run divides by 1000, e.g. 2,500,000
     * becomes 2500.
     */
    private final long positionUs;
    private VideoPlayer.VideoRenderThread owner;

    SeekTask(VideoPlayer.VideoRenderThread videoRenderThread, int index, long pos) {
        this.owner = videoRenderThread;
        this.frameIndex = index;
        this.positionUs = pos;
    }

    @Override
    public void run() {
        if (owner.listener() != null) {
            BaseVideoRenderer.ActivityRef activity = owner.listener();
            long posMs = ((positionUs / 1000));
            VideoPlayer current = VideoEditActivity.getPlayer(activity.activity);
            // Does nothing unless the player's video thread exists and is running.
            if (current.videoThread != null && current.videoThread.running) {
                activity.activity.timeline.setPosition((int) posMs);
                // The timeline is in milliseconds, so startTime is multiplied by 1000 for the
                // microsecond seek, e.g. 1200 ms seeks to 1,200,000.
                if ((int) posMs > activity.activity.timeline.endTime) {
                    VideoEditActivity.getPlayer(activity.activity).releaseSurface();
                    VideoPlayer player = VideoEditActivity.getPlayer(activity.activity);
                    long seekPos = activity.activity.timeline.startTime
                            * 1000L;
                    if (player.videoThread != null) {
                        player.videoThread.seekToPosition(seekPos);
                    }
                    activity.activity.timeline
                            .setPosition(activity.activity.timeline.startTime);
                } else if ((int) posMs < activity.activity.timeline.startTime) {
                    VideoPlayer player = VideoEditActivity.getPlayer(activity.activity);
                    long seekPos = activity.activity.timeline.startTime
                            * 1000L;
                    if (player.videoThread != null) {
                        player.videoThread.seekToPosition(seekPos);
                    }
                    activity.activity.timeline
                            .setPosition(activity.activity.timeline.startTime);
                }
            }
        }
    }
}
