/*
 * Wraps the module loaded from path when the path is non-empty and the platform is at least
 * GINGERBREAD_MR1, otherwise wraps null.
 */
package app.media;

import android.os.Build;
import android.text.TextUtils;

public final class VersionCheckedSource extends ModuleWrapper {

    private final int minVersion;

    public VersionCheckedSource(String path, int readSize) {
        super(!TextUtils.isEmpty(path) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1
                ? ModuleHolder.loadInstance(path) : null);
        this.minVersion = Build.VERSION_CODES.GINGERBREAD_MR1;
    }
}
