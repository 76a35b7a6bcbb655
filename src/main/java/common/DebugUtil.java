package common;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class DebugUtil {

	/**
	 * True when the app is built debuggable (android:debuggable in its manifest).
	 */
	public static boolean isDebuggable(Context context) {
		// Tests only the FLAG_DEBUGGABLE bit and ignores all other flags.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
