// Stand-in for the app's native media library (libyuv, mediainfo, outplayfilter, lanratec,
// outplayvid): NativeHandle's class init loads nothing, so the optional outplayvid counts as
// absent (libraryLoaded stays false).
package app.media.stub;

import app.media.NativeHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeHandle.class)
public class ShadowNativeHandle {
    @Implementation
    protected static void __staticInitializer__() {
    }
}
