/*
 * Robolectric tests that click through the settings screen and its dialogs, then check what
 * reached the "Hyperlapse" shared preferences, the row subtitles, dialogs, toasts and started
 * intents. Before each test, BackgroundExecutor runs tasks inline, and after each test its default
 * is restored, so work the activity sends off the main thread is done when a click returns. open
 * builds the activity through its whole start-up and then idles the main looper. bindBilling has
 * to run before open, because the activity already talks to the billing service while it starts.
 */
package com.lordevan.hyperlapse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.lordevan.timemovie.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import app.media.ShareDialogFragment;
import common.BillingService;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Robolectric builds a fresh application for each test, so this file starts empty every time
     * and the 0 and false defaults read below mean the activity wrote nothing.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("Hyperlapse", 0);

    @Before
    public void runTasksInline() {
        // Runnable::run executes each submitted task on the calling thread before execute returns,
        // so no test has to wait for background work.
        BackgroundExecutor.setExecutor(Runnable::run);
    }

    @After
    public void resetExecutor() {
        // The executor is static and outlives the test, so leaving the inline one in place would
        // change how later tests in the same process run.
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
    }

    // The billing service the app binds to answers with this binder.
    static void bindBilling(BillingService.Stub service) {
        // The shadow matches a bindService call by this intent, so action and package must equal
        // those the app binds with, or the app gets no binder.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // The component name is only what the connection is told; the given stub is the binder the
        // app receives, so its answers are the billing results the activity sees.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "Billing"), service);
    }

    private SettingActivity_ open() {
        SettingActivity_ activity = Robolectric.buildActivity(SettingActivity_.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Robolectric's paused main looper holds posted work, such as clicks' follow-ups and
        // service connection callbacks, until idled; tests call this after any step whose effect
        // is posted rather than done in place.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String subTitle(View row) {
        return ((TextView) row.findViewById(R.id.subTitle)).getText().toString();
    }

    @Test
    public void recorderSettingsButtonOpensSettings() {
        RecorderActivity_ recorder = Robolectric.buildActivity(RecorderActivity_.class).setup().get();
        recorder.findViewById(R.id.settings).performClick();
        Intent next = shadowOf(recorder).getNextStartedActivity();
        assertEquals(SettingActivity_.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void rowsStoreTheirChoiceAndShowIt() {
        SettingActivity_ activity = open();
        assertEquals("Normal", subTitle(activity.qualityItem));

        activity.qualityItem.performClick();
        // Item 0 is stored as 1, so the stored value is the list position plus one; the resolution
        // pick below follows the same rule, with position 1 giving 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(1, prefs.getInt("qualtiy", 0));
        assertEquals("Low", subTitle(activity.qualityItem));

        activity.resolutionItem.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        String[] sizes = activity.getResources().getStringArray(R.array.setting_resolution_list2);
        // The picker offers exactly the entries of setting_resolution_list2 in order, so a picked
        // position maps straight to sizes[position].
        assertEquals(Arrays.asList(sizes), Arrays.asList(shadowOf(picker).getItems()));
        shadowOf(picker).clickOnItem(1);
        assertEquals(2, prefs.getInt("resolution", 0));
        // Choosing a resolution opens a second dialog, now the latest one, which carries the
        // resolution notice.
        assertEquals(activity.getString(R.string.setting_resolution_alert),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(sizes[1], subTitle(activity.resolutionItem));

        // From KitKat on the external card cannot be chosen: a toast only.
        activity.storageItem.performClick();
        assertEquals(activity.getString(R.string.setting_kitkat_does_not_support_external_sdcard), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("ext_sdcard"));
        assertEquals(activity.getString(R.string.setting_storage_inner), subTitle(activity.storageItem));
    }

    @Test
    public void mirrorWithoutPurchaseAsksToBuyAndStaysOff() {
        // Unpaid reports no purchases and answers a buy request with response code 3.
        bindBilling(new BillingService.Unpaid());
        SettingActivity_ activity = open();

        activity.mirrorItem.performClick();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.setting_mirror_purchase), shadowOf(notice).getMessage().toString());
        // Confirming the prompt asks to buy; idle lets the posted reaction run, which the test
        // expects to end in the cannot-purchase toast.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(activity.getString(R.string.setting_cannot_purchase), ShadowToast.getTextOfLatestToast());
        // Neither the mirror setting nor the purchase flag is written, and the row stays
        // unselected.
        assertFalse(prefs.contains("mirror"));
        assertFalse(prefs.getBoolean("pref_key_camera_mirror", false));
        assertFalse(activity.mirrorItem.isSelected());
    }

    @Test
    public void restoredPurchaseUnlocksMirror() {
        bindBilling(new BillingService.Unpaid() {
            @Override
            public Bundle getPurchases(int api, String pkg, String type, String token) {
                // super supplies RESPONSE_CODE 0; its empty lists are replaced by one owned item
                // whose purchase data carries token t1.
                Bundle owned = super.getPurchases(api, pkg, type, token);
                owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Arrays.asList("camera_mirror")));
                owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST",
                        new ArrayList<>(Arrays.asList("{\"productId\":\"camera_mirror\",\"purchaseToken\":\"t1\"}")));
                return owned;
            }
        });
        SettingActivity_ activity = open();
        // The token is stored after open alone, with no click, so the purchase query runs during
        // start-up.
        assertEquals("t1", prefs.getString("token_camera_mirror", null));

        activity.mirrorItem.performClick();
        // Each click flips the setting; reading with default true after the second click proves
        // false was written rather than the key removed.
        assertTrue(prefs.getBoolean("mirror", false));
        assertTrue(activity.mirrorItem.isSelected());
        activity.mirrorItem.performClick();
        assertFalse(prefs.getBoolean("mirror", true));
    }

    @Test
    public void purchaseResultTurnsMirrorOn() {
        // No billing binder is registered here; the purchase result is handed straight to
        // onActivityResult.
        SettingActivity_ activity = open();
        Intent result = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"camera_mirror\",\"purchaseToken\":\"t2\"}");
        activity.onActivityResult(65280, android.app.Activity.RESULT_OK, result);

        // One result records the purchase with its token t2 and switches the mirror on, with no
        // click on the row.
        assertTrue(prefs.getBoolean("pref_key_camera_mirror", false));
        assertEquals("t2", prefs.getString("token_camera_mirror", null));
        assertTrue(prefs.getBoolean("mirror", false));
        assertTrue(activity.mirrorItem.isSelected());
    }

    /**
     * The rows live in the fragment's own Dialog window, not among the activity's views, and
     * getDialog only returns it after the fragment was shown and the looper idled.
     */
    private static View shareItem(DialogFragment dialog, int id) {
        return dialog.getDialog().findViewById(id);
    }

    @Test
    public void shareListsSmsAndChooserAndCountsAPick() {
        SettingActivity_ activity = open();
        // The key passed here becomes the preference set to true once a share target is picked.
        ShareDialogFragment dialog = ShareDialogFragment.newInstance("recomm_local_music");
        dialog.show(activity.getSupportFragmentManager(), "share");
        idle();
        assertEquals(activity.getString(R.string.recom_sms), ((TextView) shareItem(dialog, R.id.recom1)).getText().toString());
        assertEquals(activity.getString(R.string.recom_etc), ((TextView) shareItem(dialog, R.id.recom2)).getText().toString());
        // Without KakaoTalk installed, two targets are offered: SMS first, the generic chooser
        // second, with the third row hidden.
        assertEquals(View.GONE, shareItem(dialog, R.id.recom3).getVisibility());

        shareItem(dialog, R.id.recom1).performClick();
        // One pick raises recommend_count from 0 to 1.
        assertEquals(1, prefs.getInt("recommend_count", 0));
        assertTrue(prefs.getBoolean("recomm_local_music", false));
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith(activity.getString(R.string.kakao_recommend_message)));
    }

    @Test
    public void kakaoTalkPickSendsAKakaoLink() throws Exception {
        PackageInfo talk = new PackageInfo();
        talk.packageName = "com.kakao.talk";
        // Registering a package named com.kakao.talk with the shadow package manager is enough to
        // put the KakaoTalk row first.
        shadowOf(app.getPackageManager()).installPackage(talk);
        SettingActivity_ activity = open();
        activity.findViewById(R.id.recommendItem).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment");
        assertEquals(activity.getString(R.string.recom_kakao), ((TextView) shareItem(dialog, R.id.recom1)).getText().toString());

        shareItem(dialog, R.id.recom1).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, link.getAction());
        assertTrue(link.getDataString().startsWith("kakaolink://sendurl?"));
        // The message must be URL-encoded as UTF-8 and followed by &, so it forms a complete msg
        // parameter with more parameters after it.
        assertTrue(link.getDataString().contains("msg=" + URLEncoder.encode(activity.getString(R.string.kakao_recommend_message), "utf-8") + "&"));
        assertEquals(1, prefs.getInt("recommend_count", 0));
    }

    @Test
    public void reviewFromSettingsOpensStoreAndRemembersIt() {
        SettingActivity_ activity = open();
        activity.findViewById(R.id.ratingItem).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RatingDialogFragment");
        dialog.getDialog().findViewById(R.id.review).performClick();
        idle();

        // Pressing review stores user_review, opens the store page for this app's own package and
        // dismisses the dialog, which leaves isAdded false.
        assertTrue(prefs.getBoolean("user_review", false));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertFalse(dialog.isAdded());
    }
}
