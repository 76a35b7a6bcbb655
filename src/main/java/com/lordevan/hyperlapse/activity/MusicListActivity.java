/*
 * Builds the list of bundled tracks off the UI thread by listing the asset folder and sorting the
 * names, then shows them on the UI thread; names keeps the shown order so a tapped position maps
 * back to its file. A tap returns an android_asset file URL, and a picked local file returns its
 * path when one can be found. Either way returnMusic sets the result and closes the screen.
 */
package com.lordevan.hyperlapse.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lordevan.hyperlapse.BaseActivity;
import com.lordevan.timemovie.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.media.MusicNameComparator;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

/**
 * Picks the background music for the editor: a bundled track (assets/music, named
 * "&lt;number&gt;.&lt;ext&gt;") or, once unlocked, a local audio file. The path goes back as
 * EXTRA_MUSIC_PATH.
 */
@EActivity(R.layout.activity_music_list)
public class MusicListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static final String EXTRA_MUSIC_PATH = "music_path";
	static final String MUSIC_FOLDER = "music";

	ListView listView;
	List<String> names = new ArrayList<String>();

	void afterViews() {
		listView.setOnItemClickListener(this);
		loadList();
	}

	@Background
	void loadList() {
		List<String> list = new ArrayList<String>();
		try {
			// On IOException the list stays empty and an empty list is shown.
			list.addAll(Arrays.asList(getAssets().list(MUSIC_FOLDER)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		Collections.sort(list, new MusicNameComparator((MusicListActivity_) this));
		showList(list);
	}

	@UiThread
	void showList(List<String> list) {
		// names is replaced together with the adapter, so positions in onItemClick index the list
		// being shown.
		names = list;
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		returnMusic("file:///android_asset/" + MUSIC_FOLDER + "/" + names.get(position));
	}

	/** A local file picked with ACTION_GET_CONTENT: the readers take file paths only. */
	void onLocalMusicPicked(int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Uri uri = data.getData();
		String path = null;
		// A file URI already holds the path; other URIs are queried for the MediaStore DATA column
		// of their first row. A null cursor, no rows or a null value leave path null, so nothing
		// is returned and the screen stays open.
		if ("file".equals(uri.getScheme())) {
			path = uri.getPath();
		} else {
			Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Audio.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
		}
		if (path != null) {
			returnMusic(path);
		}
	}

	private void returnMusic(String path) {
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_MUSIC_PATH, path));
		finish();
	}
}
