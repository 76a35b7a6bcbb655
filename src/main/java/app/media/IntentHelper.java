package app.media;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents to other apps and to this app's own launcher screen.
 */
public final class IntentHelper {

	/**
	 * The launcher intent of the given package (null when it has no launcher activity).
	 */
	public static Intent launchIntent(Context context, String packageName) {
		// Callers must check for null before starting the returned intent.
		return context.getPackageManager().getLaunchIntentForPackage(packageName);
	}

	/**
	 * Opens the store page of the given package; nothing happens when no store app is installed.
	 */
	public static void openStore(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		// Needed because context may not be an Activity, and starting from one without this flag
		// throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		start(context, intent);
	}

	/**
	 * Shares a text through ACTION_SEND: to the given package, or through a chooser when the package
	 * is null.
	 */
	public static void shareText(Activity activity, String chooserTitle, String subject, String text, String packageName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (packageName != null) {
			// If that package is not installed, start catches the failure and nothing opens.
			intent.setPackage(packageName);
		} else {
			// chooserTitle is used only on this path.
			intent = Intent.createChooser(intent, chooserTitle);
		}
		start(activity, intent);
	}

	/**
	 * Opens the messaging app with the given number and text.
	 */
	public static void sendSms(Activity activity, String number, String body) {
		// number goes into the URI unencoded.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", body);
		start(activity, intent);
	}

	/**
	 * Opens a mail app with the address, subject and text filled in.
	 */
	public static void sendEmail(Context context, String to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		start(context, intent);
	}

	// Nothing happens when no app can take the intent.
	private static void start(Context context, Intent intent) {
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
