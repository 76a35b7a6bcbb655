/*
 * Shows saved clips as an expandable list that is refreshed on every resume. loadVideos builds a
 * fresh VideoListLoader and reads the folder off the UI thread. showVideos then runs on the UI
 * thread: it attaches a new VideoGroupAdapter over that loader and switches between the list and
 * the empty text.
 */
package com.lordevan.hyperlapse.activity;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lordevan.hyperlapse.BaseActivity;
import com.lordevan.hyperlapse.adapter.VideoListLoader;
import com.lordevan.timemovie.R;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import app.media.VideoGroupAdapter;

/**
 * The saved clips, grouped by day with two clips a row; reloaded each time the screen comes back,
 * so clips saved or edited meanwhile show up.
 */
@EActivity(R.layout.activity_video_list)
public class VideoListActivity extends BaseActivity {

	@ViewById(R.id.list)
	public ExpandableListView listView;
	@ViewById(R.id.empty_text)
	public TextView emptyText;

	@Override
	public void onResume() {
		super.onResume();
		loadVideos();
	}

	@Background
	void loadVideos() {
		VideoListLoader loader = new VideoListLoader(this);
		loader.load();
		showVideos(loader);
	}

	@UiThread
	void showVideos(VideoListLoader loader) {
		VideoGroupAdapter adapter = new VideoGroupAdapter(this, listView, loader);
		listView.setAdapter(adapter);
		// Every day group is expanded, so all clips are visible without tapping a header.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
		// groups stays empty when the base folder is missing or unreadable, or holds no .mp4
		// files.
		boolean empty = loader.groups.isEmpty();
		listView.setVisibility(empty ? View.GONE : View.VISIBLE);
		emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
	}
}
