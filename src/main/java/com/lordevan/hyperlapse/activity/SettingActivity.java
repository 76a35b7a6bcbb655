/*
 * Settings screen that reads the private "Hyperlapse" preferences and shows each stored value as
 * the subtitle of its row. showSettings fills all four rows once the views are bound, and each
 * static on*Changed helper refreshes a single row after its value changes. When billing is ready
 * the screen restores purchases, and a completed "camera_mirror" purchase stores mirror as true
 * and checks the mirror row.
 */
package com.lordevan.hyperlapse.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordevan.hyperlapse.BaseActivity;
import com.lordevan.timemovie.R;

import app.media.SubTitleTextView;
import common.BillingService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Settings: video quality, resolution, storage, the paid camera mirror, purchase reset, feedback,
 * recommending and rating the app. Each row shows its current value.
 */
@EActivity(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

	public static final String TAG = SettingActivity.class.getSimpleName();

	@ViewById
	public SubTitleTextView qualityItem;
	@ViewById
	public SubTitleTextView resolutionItem;
	@ViewById
	public SubTitleTextView storageItem;
	@ViewById
	public SubTitleTextView mirrorItem;

	/**
	 * VideoEditActivity.save reads the same "Hyperlapse" file for resolution and quality.
	 */
	private static SharedPreferences getPreferences(SettingActivity activity) {
		return activity.getApplicationContext().getSharedPreferences("Hyperlapse", Context.MODE_PRIVATE);
	}

	public static void onQualityChanged(SettingActivity activity) {
		// The stored value is 1-based: the default 2 picks index 1 of setting_quality_list, and 0
		// or a value past the array's length throws.
		int quality = getPreferences(activity).getInt("qualtiy", 2);
		activity.qualityItem.setSubTitle(activity.getResources().getStringArray(R.array.setting_quality_list)[quality - 1]);
	}

	public static void onResolutionChanged(SettingActivity activity) {
		SharedPreferences preferences = getPreferences(activity);
		// support_hd chooses which list to read; the default resolution of 1 shows its first
		// entry.
		int list = preferences.getBoolean("support_hd", false) ? R.array.setting_resolution_list : R.array.setting_resolution_list2;
		activity.resolutionItem.setSubTitle(activity.getResources().getStringArray(list)[preferences.getInt("resolution", 1) - 1]);
	}

	public static void onStorageChanged(SettingActivity activity) {
		boolean external = getPreferences(activity).getBoolean("ext_sdcard", false);
		activity.storageItem.setSubTitle(activity.getString(external ? R.string.setting_storage_external : R.string.setting_storage_inner));
	}

	public static void onMirrorUnsupported(SettingActivity activity) {
		activity.showNotice(R.string.setting_mirror_purchase);
	}

	@AfterViews
	void showSettings() {
		onQualityChanged(this);
		onResolutionChanged(this);
		onStorageChanged(this);
		// Mirror stays false until the purchase below stores it.
		mirrorItem.setCheck(getPreferences(this).getBoolean("mirror", false));
	}

	@Override
	public void onBillingReady(BillingService service) {
		restorePurchases();
	}

	@Override
	public void onPurchased(String productId) {
		if ("camera_mirror".equals(productId)) {
			SharedPreferences.Editor editor = getPreferences(this).edit();
			editor.putBoolean("mirror", true);
			// commit writes synchronously, so the value is stored before the row is shown checked.
			editor.commit();
			mirrorItem.setCheck(true);
		}
	}
}
