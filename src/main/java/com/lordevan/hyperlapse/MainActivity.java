/*
 * Entry screen that starts Crashlytics and, on every resume, opens the recorder screen and
 * finishes itself.
 */
package com.lordevan.hyperlapse;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.lordevan.hyperlapse.activity.RecorderActivity_;
import com.lordevan.timemovie.R;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Crashlytics.start(this);
	}

	@Override
	public void onResume() {
		RecorderActivity_.IntentBuilder_ intentBuilder = RecorderActivity_.intent(this);
		intentBuilder.context.startActivity(intentBuilder.intent);
		// finish runs before super.onResume; BaseActivity.finish skips the slide-out animation for
		// this class.
		finish();

		super.onResume();
	}
}
