/*
 * The link is built as a string in params: newParams gives the base ending in a question mark,
 * appendParam adds URL-encoded name=value& pairs, and appendUrlInfo ends the string with a
 * JSON-encoded urlinfo parameter. params starts as null, so callers must set it to the base before
 * appending, or the concatenation puts the text null at the front. openLink then sends the
 * finished string as the data of an ACTION_SEND intent.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Builds a storylink://posting? link (the story app's posting API) and opens it.
 */
public final class KakaoStoryLinker {
	static Charset charset = Charset.forName("UTF-8");
	static String encoding = "UTF-8";
	static String apiVersion = "1.0";
	static String storyLinkUri = "storylink://posting";

	Context context;
	String params;

	private KakaoStoryLinker(Context context) {
		this.context = context;
	}

	static KakaoStoryLinker getInstance(Context context) {
		return new KakaoStoryLinker(context);
	}

	/**
	 * A value counts as blank when it is null or only whitespace.
	 */
	static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	static String newParams() {
		return storyLinkUri + "?";
	}

	void appendParam(String name, String value) throws UnsupportedEncodingException {
		params = params + name + "=" + URLEncoder.encode(value, encoding) + "&";
	}

	void appendUrlInfo(Map<String, Object> urlInfo) throws UnsupportedEncodingException {
		params = params + "urlinfo=" + URLEncoder.encode(new JSONObject(urlInfo).toString(), encoding);
	}

	static void openLink(Activity activity, String params) {
		activity.startActivity(new Intent(Intent.ACTION_SEND, Uri.parse(params)));
	}
}
