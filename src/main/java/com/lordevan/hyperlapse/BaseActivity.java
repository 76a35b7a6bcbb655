/*
 * Base activity for the app's screens, combining analytics reporting, in-app billing and slide
 * animations between screens. onCreate sends a screen-view hit and binds the billing service.
 * billingService stays null until something assigns it, for example through setBillingService. A
 * purchase starts in buyItem, which shows a touch-blocking overlay and launches the store's buy
 * intent with request code 65280. The result reaches handlePurchaseResult, which removes the
 * overlay, records the product in the "Hyperlapse" preferences and calls the onPurchased hook.
 * restorePurchases writes the same preference keys for every owned item.
 */
package com.lordevan.hyperlapse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordevan.timemovie.R;

import java.util.ArrayList;

import app.media.AppGlobals;
import common.BillingService;
import app.media.BaseActivityServiceConnection;
import app.media.DotsLoadingView;
import common.NoticeCancelListener;
import common.NoticeOkListener;
import common.SessionTracker;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The subclass BaseActivity_ runs restorePurchases on a background executor and routes request
 * code 65280 to handlePurchaseResult.
 */
@EActivity
public class BaseActivity extends FragmentActivity {

	private static final String TAG = BaseActivity.class.getSimpleName();

	/**
	 * Cleared by each startActivity call and set again in onResume, so a second launch requested
	 * before this screen resumes, such as a double tap, is dropped.
	 */
	private boolean transitionAllowed = true;
	/**
	 * True only between onResume and onPause; public so other code can read it.
	 */
	public boolean resumed = false;
	private boolean finishing = false;

	/**
	 * Constructed with this activity; bound in onCreate and unbound in onDestroy.
	 */
	private BaseActivityServiceConnection billingConnection = new BaseActivityServiceConnection(this);
	/**
	 * buyItem and restorePurchases dereference this without a check and catch the resulting
	 * exception; onDestroy uses it to decide whether to unbind.
	 */
	public BillingService billingService;
	public RelativeLayout overlayView;

	public static BillingService getBillingService(BaseActivity activity) {
		return activity.billingService;
	}

	/**
	 * Returns the stored service so a caller can assign and use it in one expression.
	 */
	public static BillingService setBillingService(BaseActivity activity, BillingService service) {
		activity.billingService = service;
		return service;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The screen name comes from the runtime class, so a subclass such as MainActivity_ is
		// reported under its own name.
		Tracker tracker = ((BaseApplication) getApplication()).getTracker(BaseApplication.TrackerId.APP_TRACKER);
		tracker.setScreenName(this.getClass().getSimpleName());
		tracker.send(new HitBuilders.AppViewBuilder().build());

		// An explicit package plus BIND_AUTO_CREATE starts the billing service if needed; the
		// connection receives it asynchronously.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables activity launches once this screen is in front again.
		transitionAllowed = true;
		resumed = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics activity reporting and the session are opened here and closed in onStop,
		// keeping the pairs balanced.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

		SessionTracker.startSession(this, "YOUR_ANALYTICS_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);

		SessionTracker.endSession(this);
	}

	@Override
	public void onDestroy() {
		// Unbinds only once a service has been assigned.
		if (billingService != null) {
			unbindService(billingConnection);
		}

		super.onDestroy();
	}

	/**
	 * Does nothing if an overlay already exists; otherwise it covers the whole window with a layer
	 * holding a centered loading indicator, until handlePurchaseResult removes it and clears the
	 * field.
	 */
	public final void showOverlay() {
		if (overlayView == null) {
			Window window = getWindow();
			overlayView = new RelativeLayout(this);

			DotsLoadingView loadingView = new DotsLoadingView(this);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			overlayView.addView(loadingView, layoutParams);
			// Clickable, so touches stop at the overlay instead of reaching the views beneath.
			overlayView.setClickable(true);
			ViewGroup decorView = (ViewGroup) window.getDecorView();
			decorView.addView(overlayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		if (!transitionAllowed) {
			return;
		}

		super.startActivity(intent);
		// The slide transition must follow the launch call to apply to it; launches are then
		// blocked until onResume.
		overridePendingTransition(R.anim.slide_in_activity, R.anim.front_to_back);
		transitionAllowed = false;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Same gate as startActivity; startIntentSenderForResult in buyItem does not pass through
		// it.
		if (!transitionAllowed) {
			return;
		}

		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_in_activity, R.anim.front_to_back);
		transitionAllowed = false;
	}

	@Override
	public void finish() {
		super.finish();

		// MainActivity keeps the default exit animation; every other screen slides out.
		if (!(this instanceof MainActivity)) {
			overridePendingTransition(R.anim.back_to_front, R.anim.slide_out_activity);
		}
	}

	/**
	 * Empty hook for subclasses; nothing in this class calls it.
	 */
	public void onBillingReady(BillingService service) {

	}

	/**
	 * Empty hook; handlePurchaseResult calls it with the product id after both preference entries
	 * are committed.
	 */
	public void onPurchased(String productId) {

	}

	/**
	 * Reads owned in-app items with billing API version 3. For each item it stores the purchase
	 * token under token_<sku> and an owned flag under pref_key_<sku>.
	 */
	@Background
	public void restorePurchases() {
		try {
			Bundle ownedItems = this.billingService.getPurchases(3, this.getPackageName(), "inapp", null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			// A response code of 0 means success; any other code leaves the preferences untouched.
			if (response == 0) {
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

				Log.i(TAG, "Purchased List : " + purchaseDataList.size());

				// The two lists are parallel, so index i pairs a sku with its purchase JSON. A
				// null list or malformed JSON throws, and the catch ends the loop with earlier
				// items already saved.
				for (int i = 0; i < purchaseDataList.size(); ++i) {
					final String sku = ownedSkus.get(i);

					Log.i(TAG, "Info : " + sku);

					final String purchaseData = purchaseDataList.get(i);
					JSONObject jsonObject = new JSONObject(purchaseData);
					String token = jsonObject.getString("purchaseToken");

					Context context = getApplicationContext();
					String tokenKey = "token_" + sku; // Key for storing token in shared preference.
					SharedPreferences.Editor editor = context.getSharedPreferences("Hyperlapse", Context.MODE_PRIVATE).edit(); // SharedPreferences
																												// name.
					editor.putString(tokenKey, token);
					// commit writes synchronously, which is acceptable here because this method
					// runs off the main thread.
					editor.commit();

					String prefKey = "pref_key_" + sku;
					editor = context.getSharedPreferences("Hyperlapse", Context.MODE_PRIVATE).edit(); // SharedPreferences
																										// name.
					editor.putBoolean(prefKey, true);
					editor.commit();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the result for request code 65280, the code buyItem passes with the buy intent.
	 */
	@OnActivityResult(65280)
	public final void handlePurchaseResult(int resultCode, Intent data) {
		// The overlay is removed for every result code, including a cancelled purchase.
		if (overlayView != null) {
			((ViewGroup) overlayView.getParent()).removeView(overlayView);
			overlayView = null;
		}

		if (resultCode == Activity.RESULT_OK) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

			try {
				JSONObject jsonObject = new JSONObject(purchaseData);
				String productId = jsonObject.getString("productId");

				Context context = this.getApplicationContext();
				// Uses the same keys that restorePurchases writes, so purchased and restored items
				// share the same entries.
				String prefKey = "pref_key_" + productId;
				SharedPreferences.Editor editor = context.getSharedPreferences("Hyperlapse", Context.MODE_PRIVATE).edit();
				editor.putBoolean(prefKey, true);
				editor.commit();

				// Save the purchase token.
				String token = jsonObject.getString("purchaseToken");
				context = this.getApplicationContext();
				String tokenKey = "token_" + productId; // Key for storing token in shared preference.
				editor = context.getSharedPreferences("Hyperlapse", Context.MODE_PRIVATE).edit(); // SharedPreferences
																									// name.
				editor.putString(tokenKey, token);
				editor.commit();

				this.onPurchased(productId);

				// Uses the application context that BaseApplication.onCreate stores in AppGlobals.
				Toast.makeText(AppGlobals.appContext, R.string.setting_purchase_complete, Toast.LENGTH_LONG).show();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public final void showNotice(int resId) {
		// The OK and Cancel buttons are handled by listeners that are given this activity.
		new AlertDialog.Builder(this).setTitle(R.string.common_notice).setMessage(resId).setPositiveButton(R.string.common_ok, new NoticeOkListener(this))
				.setNegativeButton(R.string.common_cancel, new NoticeCancelListener(this)).show();
	}

	/**
	 * Returns the billing response code, or -1 if any step throws, for example while
	 * billingService is null. For instance, response 7 triggers a restore, shows a toast and
	 * returns 7.
	 */
	public final int buyItem(final String productId) {
		try {
			Bundle bundle = this.billingService.getBuyIntent(3, getPackageName(), productId, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
			int response = bundle.getInt("RESPONSE_CODE");
			if (response == 0) {
				showOverlay();

				PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
				// Request code 65280 ties this launch to handlePurchaseResult; the overlay shown
				// just before stays up until that result arrives.
				startIntentSenderForResult(pendingIntent.getIntentSender(), 65280, new Intent(), Integer.valueOf(0),
						Integer.valueOf(0), Integer.valueOf(0));
			} else if (response == 7) {
				restorePurchases();

				Toast.makeText(AppGlobals.appContext, R.string.setting_already_purchased, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(AppGlobals.appContext, R.string.setting_cannot_purchase, Toast.LENGTH_LONG).show();
			}

			return response;

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
