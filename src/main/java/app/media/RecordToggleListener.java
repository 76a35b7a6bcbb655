/*
 * Pauses or resumes an active recording on click, flipping recordingPaused, the stop button's
 * selected state and the audio thread's paused flag. Clicks while not recording are ignored.
 */
package app.media;

import android.view.View;

import com.lordevan.hyperlapse.activity.RecorderActivity;
import com.lordevan.hyperlapse.activity.RecorderActivity_;

public final class RecordToggleListener implements View.OnClickListener {
	private RecorderActivity_ recorder;

    public RecordToggleListener(RecorderActivity_ recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void onClick(View v) {
		if (!this.recorder.isRecording) return;

		if (this.recorder.recordingPaused) {
			// Backdating the start by recordedTime keeps elapsed time continuous. With 5000 ms
			// recorded, resuming at time t sets the start to t-5000, so now minus the start reads
			// 5000 at once.
			this.recorder.recordStartTime = System.currentTimeMillis() - this.recorder.recordedTime;
			this.recorder.recordingPaused = false;
			this.recorder.stopButton.setSelected(false);
			if (this.recorder.audioRecorder != null) {
				RecorderActivity.AudioRecorderThread aw = this.recorder.audioRecorder;
				// The audio thread's lastSampleTime is backdated the same way, by lastDurationSec.
				aw.lastSampleTime = System.currentTimeMillis() - aw.lastDurationSec;
				aw.paused = false;
			}
		} else {
			this.recorder.recordingPaused = true;
			this.recorder.stopButton.setSelected(true);
			if (this.recorder.audioRecorder != null) {
				RecorderActivity.AudioRecorderThread aw = this.recorder.audioRecorder;
				aw.paused = true;
			}				
		}
	}
}
