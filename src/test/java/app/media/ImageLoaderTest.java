/*
 * Exercises ImageLoader through RemoteImageView and DiskCache under Robolectric. setUp clears the
 * loader singleton and initializes it with two 1 MiB limits. show attaches a view, sets a Uri and
 * waits until child 1 is no longer visible; shows checks whether the image child has a drawable.
 * Cases cover a local file, a memory-cache hit, a missing file, a download from a local HTTP
 * server, and eviction in a small disk cache.
 */
package app.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageLoaderTest {

    private Activity activity;

    @Before
    public void setUp() {
        // Clearing instance lets initialize build a fresh loader, so no cached image carries over
        // between tests.
        ImageLoader.instance = null;
        ImageLoader.initialize(1 << 20, 1 << 20);
        activity = Robolectric.setupActivity(Activity.class);
    }

    private static byte[] png() {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // An 8 × 8 opaque red bitmap, encoded as PNG in memory.
        b.eraseColor(0xffff0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static File write(File f, byte[] data) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    /** A laid-out, attached view showing the uri; waits for the load to end. */
    private RemoteImageView show(Uri uri, boolean wait) throws Exception {
        RemoteImageView v = new RemoteImageView(activity);
        activity.setContentView(v, new ViewGroup.LayoutParams(40, 40));
        shadowOf(Looper.getMainLooper()).idle();
        v.setImageUri(uri);
        // Polls up to 500 times, 10 ms apart, while child 1 is visible. With wait false the check
        // below runs at once, so child 1 must already be hidden.
        for (int i = 0; wait && i < 500 && v.getChildAt(1).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.INVISIBLE, v.getChildAt(1).getVisibility());
        return v;
    }

    private static boolean shows(RemoteImageView v) {
        return ((ImageView) v.getChildAt(0)).getDrawable() != null;
    }

    @Test
    public void showsLocalImageThenFromMemoryCache() throws Exception {
        Uri uri = Uri.fromFile(write(new File(activity.getCacheDir(), "a.png"), png()));
        assertTrue(shows(show(uri, true)));
        // served from the cache at once: no wait, no progress
        assertTrue(shows(show(uri, false)));
        // a file that is gone: progress hidden, nothing shown
        assertFalse(shows(show(Uri.fromFile(new File(activity.getCacheDir(), "gone.png")), true)));
    }

    @Test
    public void downloadsRemoteImageToDiskCache() throws Exception {
        byte[] png = png();
        String[] agent = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.png", ex -> {
            agent[0] = ex.getRequestHeaders().getFirst("User-Agent");
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        server.start();
        try {
            // The user agent set here must reach the server, which the handler records in agent.
            ImageLoader.getInstance(activity).settings.userAgent = "test-agent";
            RemoteImageView v = show(Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/img.png"), true);
            assertTrue(shows(v));
            assertEquals("test-agent", agent[0]);
            // Dot-files are left out of the count; the single cached file is exactly the PNG's
            // size, so the bytes are stored as fetched.
            File[] cached = new File(activity.getCacheDir(), "images").listFiles(f -> !f.getName().startsWith("."));
            assertEquals(1, cached.length);
            assertEquals(png.length, cached[0].length());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void diskCacheDeletesOldestPastItsSize() throws Exception {
        File dir = new File(activity.getCacheDir(), "dc");
        // A 10-byte limit: two 6-byte files total 12, so touching the younger one must delete the
        // older.
        DiskCache cache = new DiskCache(activity, dir.getPath(), 10);
        File old = new File(cache.cachePathFor("old"));
        File young = new File(cache.cachePathFor("young"));
        write(old, new byte[6]);
        assertTrue(cache.touch(old.getPath()));
        write(young, new byte[6]);
        assertTrue(cache.touch(young.getPath()));
        assertFalse(old.exists());
        assertTrue(young.exists());
    }
}
