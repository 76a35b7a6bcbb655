/*
 * Final step after a successful encode, run from the activity handler. It posts the end
 * EncodingEvent (kind 2, value 0) and then finishes the edit activity.
 */
package app.media;

import com.lordevan.hyperlapse.event.EncodingEvent;

import de.greenrobot.event.EventBus;

final class EncodingFinishTask implements Runnable {

    private VideoEditEncodingCallback callback;

    EncodingFinishTask(VideoEditEncodingCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        EventBus.getDefault().post(new EncodingEvent(2, 0));
        callback.activity.finish();
    }
}
