package com.lordevan.hyperlapse;

import static org.junit.Assert.assertEquals;

import com.lordevan.timemovie.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BuildTest {
    @Test
    public void resourcesComeFromTheAaptApk() {
        assertEquals("Time-lapse Recorder", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
