package com.lordevan.hyperlapse.adapter;

import java.io.Serializable;

/**
 * The video list's data. VideoInfo is one saved clip, handed to the editor as the "video_data"
 * extra.
 */
public class VideoListLoader {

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
}
