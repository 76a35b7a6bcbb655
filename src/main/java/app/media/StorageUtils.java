/*
 * Resolves and prepares the app's folders on external storage. The base folder, named by
 * folderName, is cached in a static field, and a temp subfolder inside it holds a .nomedia marker;
 * helpers empty that folder and copy assets into it. Before KitKat, and only when the "ext_sdcard"
 * preference is set, the base folder may sit on a removable card. That card is found by matching
 * vold mounts in /proc/mounts against /system/etc/vold.fstab. The cached path lasts until
 * resetExternalPath clears it, so a changed preference takes effect only after that call.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.lordevan.hyperlapse.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class StorageUtils {
	private static final String TAG = StorageUtils.class.getSimpleName();

	private static String folderName = "TimeMovie";

	/**
	 * Set by the first getBaseFolder call made while storage is mounted. It holds the full path
	 * including folderName and stays set even if creating the folder then fails.
	 */
	private static String cachedBaseFolder = null;

	/**
	 * From KitKat on this returns false without scanning, because the card lookup is skipped.
	 */
	public static boolean hasExternalSdCard() {
		String sdcard = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			sdcard = findExternalSdCard();
		}
		return sdcard != null;
	}

	public static void resetExternalPath() {
		cachedBaseFolder = null;
	}

	/**
	 * Returns null when external storage is not mounted or the folder cannot be created. Otherwise
	 * it returns the cached path.
	 */
	public static String getBaseFolder(Context context) {
		if (!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			Log.e(TAG, "Failed to access external storage");
			return null;
		}

		if (cachedBaseFolder == null) {
			final SharedPreferences settings = context.getSharedPreferences(
					"Hyperlapse", Context.MODE_PRIVATE);
			boolean isExtSdCard = settings.getBoolean("ext_sdcard", false);
			if (isExtSdCard) {
				// On KitKat and later the preference is ignored and the primary storage is used.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					cachedBaseFolder = findExternalSdCard();
				}
			}
			if (cachedBaseFolder == null) {
				cachedBaseFolder = android.os.Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/" + folderName;
			} else {
				// findExternalSdCard returns only the mount point, so folderName is appended here
				// too; for example, a mount point /storage/ext gives /storage/ext/TimeMovie.
				cachedBaseFolder += "/" + folderName;
			}
		}

		File baseFolderFile = new File(cachedBaseFolder);
		if (!baseFolderFile.exists()) {
			if (!baseFolderFile.mkdirs()) {
				Log.e(TAG, "Failed to create base folder");
				return null;
			}
		}

		return cachedBaseFolder;
	}

	/**
	 * The root of the removable storage (the second external files dir, cut before "/Android/"),
	 * where apps may not rename files from KitKat on; null when there is none.
	 */
	public static String getExternalDir(Context context) {
		File[] dirs = context.getExternalFilesDirs(null);
		if (dirs.length < 2 || dirs[1] == null) {
			return null;
		}
		String path = dirs[1].getAbsolutePath();
		// The cut needs "/Android/" after at least one character. For example,
		// /storage/card/Android/data/x/files gives /storage/card, and a path without that segment
		// gives null.
		int end = path.indexOf("/Android/");
		return end > 0 ? path.substring(0, end) : null;
	}

	public static String getTempFolder(Context context) {
		String baseFolder = getBaseFolder(context);
		if (baseFolder == null) {
			return null;
		}

		String tempPath = baseFolder + "/temp";
		File tempFolder = new File(tempPath);
		// mkdir is enough here because getBaseFolder has already created the parent.
		if (!tempFolder.exists() && !tempFolder.mkdir()) {
			return null;
		}

		String noMediaPath = tempPath + "/.nomedia";
		File noMediaFile = new File(noMediaPath);
		// The .nomedia marker keeps media scanners from indexing temp files. A failure to create
		// it is only logged, and the path is still returned.
		if (!noMediaFile.exists()) {
			try {
				noMediaFile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tempPath;
	}

	public static void clearTempFiles(BaseApplication application) {
		String tempFolder = getTempFolder(application);
		if (tempFolder == null) {
			return;
		}

		File root = new File(tempFolder);
		if (!root.exists()) {
			return;
		}

		File[] files = root.listFiles();
		for (File file : files) {
			// Only regular files are deleted. Names starting with a dot, such as .nomedia, are
			// kept, and subfolders are left alone.
			if (file.isFile() && !file.getName().startsWith(".")) {
				file.delete();
			}
		}
	}

	/**
	 * An existing copy is returned without copying again. Copies are keyed only by the asset's
	 * last path segment, so two assets with the same file name share one cached file.
	 */
	public static String copyAssetToCache(Context context, String assetPath) {
		String tempFolder = getTempFolder(context);
		AssetManager assets = context.getAssets();

		InputStream is = null;
		OutputStream os = null;
		String destPath = tempFolder + "/"
				+ Uri.parse(assetPath).getLastPathSegment();
		if (new File(destPath).exists()) {
			return destPath;
		}

		try {
			is = assets.open(assetPath.replace("file:///android_asset/", ""));
			os = new FileOutputStream(destPath);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = is.read(buffer)) != -1) {
				os.write(buffer, 0, read);
			}
			is.close();
			is = null;
			os.flush();
			os.close();
			return destPath;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}

		return null;
	}

	// Returns the only vold-mounted, usable directory of at least 1 GiB, or null.
	private static String findExternalSdCard() {
		List<String> mountPoints = readMountPoints();
		List<String> voldFstabPaths = readVoldFstabPaths();

		// Removing an entry shifts later ones left, so i steps back to visit the element that now
		// sits at this index.
		for (int i = 0; i < mountPoints.size(); i++) {
			String path = mountPoints.get(i);
			if (!voldFstabPaths.contains(path)) {
				mountPoints.remove(i);
				i--;
			} else {
				File file = new File(path);
				if (!file.exists() || !file.isDirectory()) {
					mountPoints.remove(i);
					i--;
				} else {
					if (!isUsableStoragePath(path)) {
						mountPoints.remove(i);
						i--;
					} else {
						StatFs stat = new StatFs(path);
						// Multiplies in long so the product cannot overflow int. For example,
						// 4096-byte blocks need at least 262144 blocks to reach 1073741824 bytes.
						boolean isValid = (long) stat.getBlockSize()
								* (long) stat.getBlockCount() >= 1024 * 1024 * 1024;
						if (!isValid) {
							mountPoints.remove(i);
							i--;
						}
					}
				}
			}
		}

		// With zero candidates or several, no single card can be chosen, so null is returned.
		if (mountPoints.size() == 1) {
			return mountPoints.get(0);
		}

		return null;
	}

	/**
	 * Collects the second whitespace-separated field of each /proc/mounts line whose device starts
	 * with /dev/block/vold/. On a read error it returns the points gathered so far.
	 */
	private static ArrayList<String> readMountPoints() {
		ArrayList<String> mountPoints = new ArrayList<String>();

		try {
			Scanner s = new Scanner(new File("/proc/mounts"));

			while (s.hasNext()) {
				String line = s.nextLine();
				if (line.startsWith("/dev/block/vold/")) {
					String[] lineElements = line.split("[ \t]+");
					String element = lineElements[1];

					mountPoints.add(element);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mountPoints;
	}

	/**
	 * Collects the third field of each dev_mount line and cuts it at the first colon; for example,
	 * "/mnt/sdcard:auto" becomes "/mnt/sdcard". On a read error it returns what was gathered so
	 * far.
	 */
	private static ArrayList<String> readVoldFstabPaths() {
		ArrayList<String> voldFstabPaths = new ArrayList<String>();

		try {
			Scanner s = new Scanner(new File("/system/etc/vold.fstab"));

			while (s.hasNext()) {
				String line = s.nextLine();
				if (line.startsWith("dev_mount")) {
					String[] lineElements = line.split("[ \t]+");
					String element = lineElements[2];

					if (element.contains(":")) {
						element = element.substring(0, element.indexOf(":"));
					}

					voldFstabPaths.add(element);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return voldFstabPaths;
	}

	private static boolean isUsableStoragePath(String path) {
		String[] dirsToExclude = { "/dev", "/mnt/asec", "/mnt/obb", "/system",
				"/data", "/cache", "/efs", "/firmware" };
		for (String dir : dirsToExclude) {
			// This is a substring match, so a path containing any of these anywhere is rejected;
			// for example, /mnt/ext/data/x is rejected as well as /data.
			if (path.contains(dir)) {
				return false;
			}
		}

		// The primary external storage is excluded, so only a second storage can be picked.
		if (android.os.Environment.getExternalStorageDirectory()
				.getAbsolutePath().equals(path)) {
			return false;
		}

		return true;
	}
}
