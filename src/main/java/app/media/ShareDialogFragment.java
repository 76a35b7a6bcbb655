/*
 * Dialog fragment listing up to four installed sharing apps followed by one generic share entry.
 * buildDialog reads the optional "key" argument, fills slots recom1 to recom4 from SHARE_TARGETS
 * in order, skipping apps that are not installed, and puts the generic entry in the next slot.
 * Each item carries its ShareTarget as a tag and uses the shared clickListener. share records the
 * key flag and a running "recommend_count" in the "Hyperlapse" preferences, then chooses a sharing
 * path by the target's type.
 */
package app.media;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.lordevan.timemovie.R;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public final class ShareDialogFragment extends BaseDialog {
	String preferenceKey;

	/**
	 * Every call first records the optional flag and the counter, and then sends the message
	 * through one path per type: 10 uses the system chooser, 9 SMS, 1 KakaoTalkLinker, 6
	 * KakaoStoryLinker, and any other type a text share aimed at the target's package.
	 */
	static void share(ShareDialogFragment fragment, ShareTarget target) {
		// preferenceKey is set only when newInstance got a non-null key, and the flag is always
		// stored as true.
		if (fragment.preferenceKey != null) {
			Context activity = fragment.getActivity();
			String key = fragment.preferenceKey;
			SharedPreferences.Editor editor = activity.getSharedPreferences(
					"Hyperlapse", 0).edit();
			editor.putBoolean(key, true);
			editor.commit();
		}
		// The counter is bumped on every call, before any branch can fail; for example, a stored 3
		// becomes 4.
		int count = fragment.getActivity()
				.getSharedPreferences("Hyperlapse", 0)
				.getInt("recommend_count", 0);
		SharedPreferences.Editor editor = fragment.getActivity()
				.getSharedPreferences("Hyperlapse", 0).edit();
		editor.putInt("recommend_count", count + 1);
		editor.commit();
		String title = "[" + fragment.getString(R.string.app_name) + "]";
		String message = fragment.getString(R.string.kakao_recommend_message);
		// Only the type 1 link gets no appended address, because that path passes the store URL as
		// its own "url" parameter.
		if (target.type != 1) {
			message = message + "\nhttp://short.example/app";
		}
		// Type 10 is the generic entry that buildDialog adds last.
		if (target.type == 10) {
			IntentHelper.shareText(fragment.getActivity(),
					fragment.getString(R.string.share_select), title, message,
					null);
			return;
		}
		if (target.type == 9) {
			IntentHelper.sendSms(fragment.getActivity(), "", message);
			return;
		}
		if (target.type == 1) {
			// A single meta entry describes an Android phone, with a market install URL built from
			// this package and an execute URL for the app's scheme.
			ArrayList<Map<String, String>> metaInfo = new ArrayList<>();
			Map<String, String> info = new Hashtable<>(1);
			info.put("os", "android");
			info.put("devicetype", "phone");
			info.put("installurl", "market://details?id="
					+ fragment.getActivity().getPackageName());
			info.put("executeurl", "timemovie://");
			metaInfo.add(info);
			KakaoTalkLinker talkLink = KakaoTalkLinker.getInstance(fragment
					.getActivity());
			try {
				FragmentActivity activity = fragment.getActivity();
				String url = "https://play.google.com/store/apps/details?id="
						+ fragment.getActivity().getPackageName();
				String packageName = fragment.getActivity().getPackageName();
				String versionName = fragment.getActivity().getPackageManager()
						.getPackageInfo(fragment.getActivity().getPackageName(),
								0).versionName;
				String appName = fragment.getString(R.string.app_name);
				// An empty required value throws, and the catch below then ends share silently
				// without falling back to another path.
				if (KakaoTalkLinker.isEmpty(url)
						|| KakaoTalkLinker.isEmpty(message)
						|| KakaoTalkLinker.isEmpty(packageName)
						|| KakaoTalkLinker.isEmpty(versionName)
						|| KakaoTalkLinker.isEmpty(appName)
						|| KakaoTalkLinker.isEmpty("utf-8")) {
					throw new IllegalArgumentException();
				}
				// When the linker's charset is UTF-8, the message is rebuilt from its UTF-8 bytes
				// using the linker's encoding. If the encoding is unsupported, only the stack
				// trace is printed and the original text is kept.
				try {
					if (KakaoTalkLinker.charset.equals(Charset
							.forName("utf-8"))) {
						message = new String(message.getBytes("utf-8"),
								KakaoTalkLinker.encoding);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// params is replaced before the parameters are appended, so each call starts from
				// newParams() rather than from values left by an earlier share.
				talkLink.params = KakaoTalkLinker.newParams();
				talkLink.appendParam("url", url);
				talkLink.appendParam("msg", message);
				talkLink.appendParam("apiver", KakaoTalkLinker.apiVersion);
				talkLink.appendParam("appid", packageName);
				talkLink.appendParam("appver", versionName);
				talkLink.appendParam("appname", appName);
				talkLink.appendParam("type", "app");
				talkLink.appendMetaInfo(metaInfo);
				KakaoTalkLinker.openLink(activity, talkLink.params);
				return;
			} catch (Exception e) {
				return;
			}
		}
		if (target.type == 6) {
			Hashtable<String, Object> urlInfo = new Hashtable<>(1);
			urlInfo.put("title", title);
			urlInfo.put("desc", message);
			urlInfo.put("imageurl",
					new String[] { "http://files.example/share_image.jpg" });
			urlInfo.put("type", "website");
			KakaoStoryLinker storyLink = KakaoStoryLinker.getInstance(fragment
					.getActivity().getApplicationContext());
			Uri uri = Uri.parse(KakaoStoryLinker.storyLinkUri);
			Intent intent = new Intent("android.intent.action.SEND", uri);
			// The send intent carries the story link URI, so only activities that accept it are
			// listed.
			List<ResolveInfo> list = storyLink.context.getPackageManager()
					.queryIntentActivities(intent, 65536);
			// only when an activity can handle the story link
			if (list != null && list.size() > 0) {
				try {
					FragmentActivity activity = fragment.getActivity();
					String packageName = fragment.getActivity()
							.getPackageName();
					String versionName = fragment.getActivity()
							.getPackageManager()
							.getPackageInfo(
									fragment.getActivity().getPackageName(), 0).versionName;
					String appName = fragment.getString(R.string.app_name);
					if (KakaoStoryLinker.isEmpty(message)
							|| KakaoStoryLinker.isEmpty(packageName)
							|| KakaoStoryLinker.isEmpty(versionName)
							|| KakaoStoryLinker.isEmpty(appName)
							|| KakaoStoryLinker.isEmpty("UTF-8")) {
						throw new IllegalArgumentException();
					}
					try {
						if (KakaoStoryLinker.charset.equals(Charset
								.forName("UTF-8"))) {
							message = new String(message.getBytes("UTF-8"),
									KakaoStoryLinker.encoding);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					storyLink.params = KakaoStoryLinker.newParams();
					storyLink.appendParam("post", message);
					storyLink.appendParam("appid", packageName);
					storyLink.appendParam("appver", versionName);
					storyLink.appendParam("apiver",
							KakaoStoryLinker.apiVersion);
					storyLink.appendParam("appname", appName);
					storyLink.appendUrlInfo(urlInfo);
					KakaoStoryLinker.openLink(activity, storyLink.params);
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
		} else {
			IntentHelper.shareText(fragment.getActivity(), null, title,
					message, target.packageName);
		}
	}

	/**
	 * The view and all click handlers come from buildDialog.
	 */
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				this.getActivity());
		buildDialog(builder);
		return builder.create();
	}

	/**
	 * type selects the branch in share; iconRes and labelRes fill the dialog item; packageName
	 * decides whether the item is shown.
	 */
	static final class ShareTarget {
		int type;
		int iconRes;
		int labelRes;
		String packageName;

		public ShareTarget(int type, final String pkg, int icon, int label) {
			this.type = type;
			this.packageName = pkg;
			this.iconRes = icon;
			this.labelRes = label;
		}
	}

	/**
	 * A null key sets no arguments, so buildDialog leaves preferenceKey null and share records no
	 * flag.
	 */
	public static ShareDialogFragment newInstance(final String key) {
		final ShareDialogFragment fragment = new ShareDialogFragment();
		Bundle args = null;
		if (key != null) {
			args = new Bundle();
			args.putString("key", key);
			fragment.setArguments(args);
		}
		return fragment;
	}

	/**
	 * Touches outside the dialog are ignored, and the decor view gets a horizontal padding from
	 * recom_popup_margin.
	 */
	@Override
	public final void onStart() {
		super.onStart();
		if (getDialog() != null) {
			final AlertDialog dialog = (AlertDialog) getDialog();
			dialog.setCanceledOnTouchOutside(false);
			int margin = getResources().getDimensionPixelSize(
					R.dimen.recom_popup_margin);
			dialog.getWindow().getDecorView()
					.setPadding(margin, 0, margin, 0);
		}
	}

	private void buildDialog(final AlertDialog.Builder builder) {
		// The key is read here, not in newInstance, so it is restored from the arguments whenever
		// the dialog is rebuilt.
		final Bundle args = getArguments();
		if (args != null) {
			preferenceKey = args.getString("key");
		}

		final View view = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_recommend, null);
		builder.setView(view);

		// index counts the slots filled so far and selects the next view id; it grows only when a
		// target is shown.
		int index = 0;
		int id = 0;
		TextView item = null;
		for (ShareTarget target : SHARE_TARGETS) {
			boolean ok = true;

			switch (index) {
			case 0:
				id = R.id.recom1;
				break;
			case 1:
				id = R.id.recom2;
				break;
			case 2:
				id = R.id.recom3;
				break;
			case 3:
				id = R.id.recom4;
				break;
			}

			// Targets with a package appear only if that package is installed; the SMS entry has
			// no package and always qualifies.
			if (target.packageName != null) {
				ok = SystemInfo.isPackageInstalled(getActivity(), target.packageName);
			}

			if (ok) {
				// 추천목록에 Install 된 항목 표시.
				item = (TextView) view.findViewById(id);
				item.setCompoundDrawablesWithIntrinsicBounds(target.iconRes,
						0, 0, 0);
				item.setText(target.labelRes);
				item.setTag(target);
				item.setVisibility(View.VISIBLE);
				item.setOnClickListener(clickListener);
				++index;
			}
			// Stops after four slots, because only recom1 to recom4 hold apps.
			if (index >= 4) {
				break;
			}
		} // for ShareTarget[]

		// 항상 마지막 하나는 OS 공유메뉴이다.
		switch (index) {
		case 1:
			id = R.id.recom2;
			break;
		case 2:
			id = R.id.recom3;
			break;
		case 3:
			id = R.id.recom4;
			break;
		case 4:
			id = R.id.recom5;
			break;
		}
		item = (TextView) view.findViewById(id);
		item.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		item.setText(R.string.recom_etc);
		// Type 0x0A is routed to the system chooser branch in share.
		item.setTag(new ShareTarget(0x0A, null, 0, 0));
		item.setVisibility(View.VISIBLE);
		item.setOnClickListener(clickListener);

		view.findViewById(R.id.close).setOnClickListener(
				new DismissClickListener(this));
	}

	/**
	 * The order sets priority: the first four entries available on the device fill the slots.
	 */
	private static final ShareTarget[] SHARE_TARGETS = new ShareTarget[] {
			new ShareTarget(0x06, "com.kakao.story", R.drawable.icon_kakaostory,
					R.string.recom_story),
			new ShareTarget(0x01, "com.kakao.talk", R.drawable.icon_msg_kakao,
					R.string.recom_kakao),
			new ShareTarget(0x07, "com.facebook.katana",
					R.drawable.icon_facebook, R.string.recom_facebook),
			new ShareTarget(0x0B, "com.twitter.android",
					R.drawable.icon_msg_twitter, R.string.recom_twitter),
			new ShareTarget(0x08, "com.nhn.android.band",
					R.drawable.icon_band, R.string.recom_band),
			new ShareTarget(0x02, "jp.naver.line.android",
					R.drawable.icon_msg_line, R.string.recom_line),
			new ShareTarget(0x03, "com.whatsapp", R.drawable.icon_msg_whats,
					R.string.recom_whatsapp),
			new ShareTarget(0x04, "com.tencent.mm",
					R.drawable.icon_msg_wechat, R.string.recom_wechat),
			new ShareTarget(0x05, "com.facebook.orca",
					R.drawable.icon_msg_fbmessage, R.string.recom_fbm),
			new ShareTarget(0x09, null, R.drawable.icon_message,
					R.string.recom_sms) };

	/**
	 * One listener instance serves every item, which tells them apart by the ShareTarget stored as
	 * each item's tag.
	 */
	private PopupItemClickListener clickListener = new PopupItemClickListener(
			this);
}
