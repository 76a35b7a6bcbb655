package com.lordevan.hyperlapse.adapter;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import com.lordevan.hyperlapse.activity.VideoListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import app.media.StorageUtils;

/**
 * The video list's data. VideoInfo is one saved clip, handed to the editor as the "video_data"
 * extra. load() reads the clips in the base folder, newest first, grouped by the day they were
 * saved; container is the screen that shows them.
 */
public class VideoListLoader {

    public final VideoListActivity container;
    public final ArrayList<VideoGroup> groups = new ArrayList<VideoGroup>();
    public final ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>();

    public VideoListLoader(VideoListActivity container) {
        this.container = container;
    }

    /**
     * Appends to groups and videos, so each loader should load only once. A null or unlistable
     * base folder leaves both lists empty.
     */
    public void load() {
        String baseFolder = StorageUtils.getBaseFolder(container);
        File[] files = baseFolder == null ? null : new File(baseFolder).listFiles();
        if (files == null) {
            return;
        }
        String tempFolder = StorageUtils.getTempFolder(container);
        // Sorts newest first. Grouping depends on clips from the same day being next to each
        // other.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        // The formatted day, in the default locale, is both the group key and the title shown.
        DateFormat dateFormat = DateFormat.getDateInstance();
        VideoGroup group = null;
        for (File file : files) {
            // Skips folders and any file whose name does not end in .mp4, ignoring case.
            if (!file.isFile() || !file.getName().toLowerCase().endsWith(".mp4")) {
                continue;
            }
            String day = dateFormat.format(new Date(file.lastModified()));
            // Starts a new group only when the day differs from the previous clip's day.
            if (group == null || !group.title.equals(day)) {
                group = new VideoGroup();
                group.title = day;
                groups.add(group);
            }
            // videos follows the group order, so group i covers the next count entries of videos.
            group.count++;
            videos.add(readInfo(file, tempFolder));
        }
    }

    /**
     * Reads the clip's metadata and writes its first frame, scaled down, as a JPEG into the temp
     * folder unless a newer one is there.
     */
    static VideoInfo readInfo(File file, String tempFolder) {
        VideoInfo info = new VideoInfo();
        info.fullPath = file.getAbsolutePath();
        info.size = file.length();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(info.fullPath);
            // A missing key reads as 0. Non-numeric text throws, is caught below, and leaves the
            // later fields at 0.
            info.duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            info.width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.rotation = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            if (tempFolder != null) {
                File thumbnail = new File(tempFolder, file.getName() + ".jpg");
                Bitmap frame;
                // A thumbnail that does not exist has lastModified 0, so it is always written. An
                // existing one is rewritten only when it is older than the clip.
                if (thumbnail.lastModified() < file.lastModified() && (frame = retriever.getFrameAtTime()) != null) {
                    // Width is 320 and height keeps the aspect ratio, e.g. a 1920x1080 frame gives
                    // 320x180. Integer division truncates.
                    Bitmap small = ThumbnailUtils.extractThumbnail(frame, 320, 320 * frame.getHeight() / frame.getWidth());
                    FileOutputStream out = new FileOutputStream(thumbnail);
                    small.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    out.close();
                }
                // filePath is set whenever a thumbnail exists, even an old one. Otherwise it stays
                // null.
                if (thumbnail.exists()) {
                    info.filePath = thumbnail.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Errors from release are ignored so that info is still returned.
                retriever.release();
            } catch (Exception e) {
            }
        }
        return info;
    }

    private static long parse(String value) {
        return value == null ? 0 : Long.parseLong(value);
    }

    public static class VideoInfo implements Serializable {
        /** The video file. */
        public String fullPath;
        /** Its thumbnail image. */
        public String filePath;
        /** Milliseconds. */
        public long duration;
        /** Bytes. */
        public long size;
        public int width;
        public int height;
        public int rotation;
    }

    /** The clips saved on one day: title is the day, count how many are left in the list. */
    public static class VideoGroup {
        public String title;
        public int count;
    }
}
