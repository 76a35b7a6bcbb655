/*
 * Keeps a size-bounded file cache in one directory, with the most recently used entry first. The
 * constructor scans the directory once to load existing files and their total size, newest first.
 * touch then either moves a known file to the front or adds a new one there and deletes the oldest
 * files until the total drops below the limit. cachePathFor only maps a URI to a file name inside
 * the directory.
 */
package app.media;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.LinkedList;

class DiskCache {

	static final class CacheEntry {

		CacheEntry(String path, long size, long lastModified) {
			this.path = path;
			this.size = size;
			this.lastModified = lastModified;
		}

		String path;
		long size;
		long lastModified;
	}

	private LinkedList<CacheEntry> entries = new LinkedList<DiskCache.CacheEntry>();

	private ByLastModifiedComparator comparator = new ByLastModifiedComparator(
			this);

	private long maxSize;
	private long totalSize;
	private String directory;
	private Context context;

	private static final String TAG = DiskCache.class.getSimpleName();

	DiskCache(Context ctx, String dir, long size) {
		this.context = ctx.getApplicationContext();
		this.directory = dir;
		this.maxSize = size;

		scanDirectory();
	}

	private void scanDirectory() {
		entries = new LinkedList<DiskCache.CacheEntry>();
		File file = new File(directory);
		if (!file.exists()) {
			file.mkdirs();
		}

		// The .nomedia marker is created here; names starting with a dot are skipped below, so it
		// never counts toward the cache size.
		String noMediaFilePath = directory + "/.nomedia";
		File noMediaFile = new File(noMediaFilePath);
		if (!noMediaFile.exists()) {
			try {
				noMediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		File dir = new File(directory);
		if (!dir.exists()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory() || f.getName().startsWith(".")) {
					continue;
				}
				entries.add(new CacheEntry(f.getAbsolutePath(), f.length(), f
						.lastModified()));
				totalSize += f.length();
			}
		}

		// Newest first, so the tail of the list holds the oldest files, which trim deletes first.
		Collections.sort(entries, comparator);

		Log.i(TAG, String.format("Cache file count : %d, size : %d",
				entries.size(), totalSize));
	}

	final boolean touch(String file) {
		synchronized (entries) {
			String path = file;
			File f = new File(path);
			if (!f.exists()) {
				return false;
			}
			int index = 0;
			boolean found = false;
			for (CacheEntry entry : entries) {
				if (entry.path.equals(path)) {
					found = true;
					totalSize -= entry.size;
					totalSize += f.length();
					entry.size = f.length();
					// The loop breaks right after this change, so the for-each iterator is never
					// advanced over the modified list.
					entries.remove(index);
					entries.add(0, entry);
					break;
				} else {
					index++;
				}
			}
			// Only a new file triggers trim; a known file that grew updates totalSize but deletes
			// nothing.
			if (!found) {
				totalSize += f.length();
				entries.add(0, new CacheEntry(path, f.length(), f
						.lastModified()));
				trim();
			}
			return true;
		}
	}

	private void trim() {
		if (totalSize > maxSize) {
			// Stops at index 1, so the entry at index 0, the one just added, is never deleted even
			// if it alone exceeds maxSize.
			for (int i = entries.size() - 1; i > 0; i--) {
				CacheEntry entry = entries.get(i);
				File f = new File(entry.path);
				if (f.exists()) {
					totalSize -= f.length();
					f.delete();
				}
				entries.remove(i);
				Log.i(TAG,
						String.format("Cache file removed : %d, size : %d",
								entries.size(), totalSize));
				if (totalSize < maxSize) {
					return;
				}
			}
		}
	}

	final String cachePathFor(String uri) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update((new String(uri.getBytes(), "UTF-8")).getBytes());
			byte messageDigest[] = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Each byte is padded to two hex digits, e.g. 0x0a gives "a" then "0a", so the 16
				// digest bytes always form a 32-character name. A null uri fails on getBytes and
				// the catch returns null.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				if (h.length() == 1)
					h = "0" + h;
				hexString.append(h);
			}
			String path = hexString.toString();
			return directory + "/" + path;
		} catch (Exception e) {
			return null;
		}
	}
}
