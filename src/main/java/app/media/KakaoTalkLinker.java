/*
 * params grows from the base that newParams gives, through the encoded name=value& pairs of
 * appendParam, and ends with appendMetaInfo. That method wraps the list of maps in a JSON object
 * under metainfo and URL-encodes it. params starts as null, so the caller must set it first.
 * getInstance ignores its context.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;

/**
 * Builds a kakaolink://sendurl? link (the talk app's link API) and opens it.
 */
public final class KakaoTalkLinker {
	static Charset charset = Charset.forName("utf-8");
	static String encoding = "utf-8";
	static String apiVersion = "2.0";

	String params;

	static KakaoTalkLinker getInstance(Context context) {
		return new KakaoTalkLinker();
	}

	static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	static String newParams() {
		return "kakaolink://sendurl?";
	}

	void appendParam(String name, String value) throws UnsupportedEncodingException {
		params = params + name + "=" + URLEncoder.encode(value, encoding) + "&";
	}

	void appendMetaInfo(ArrayList<Map<String, String>> metaInfo) throws Exception {
		JSONObject json = new JSONObject().put("metainfo", new JSONArray(metaInfo));
		params = params + "metainfo=" + URLEncoder.encode(json.toString(), encoding);
	}

	static void openLink(Activity activity, String params) {
		// Like any startActivity call, this throws ActivityNotFoundException when no installed app
		// handles the link.
		activity.startActivity(new Intent(Intent.ACTION_SEND, Uri.parse(params)));
	}
}
