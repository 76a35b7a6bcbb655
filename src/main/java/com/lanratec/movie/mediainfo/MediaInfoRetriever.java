/*
 * Static helpers that read duration, rotation and full media info by combining three sources: the
 * native getInfo, Android's MediaMetadataRetriever and mp4parser. The file name chooses the route:
 * paths containing .mp4 or .3gp (lower or upper case) are parsed with mp4parser for rotation and
 * frame count, and other files go to the native reader first. Asset and resource paths need the
 * context from AppContext. No native handle is created, and release is empty.
 */
package com.lanratec.movie.mediainfo;

import android.annotation.TargetApi;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.util.Matrix;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import app.media.AppContext;
import app.media.NativeHandle;

@TargetApi(14)
public class MediaInfoRetriever extends NativeHandle {
	private final static String TAG = MediaInfoRetriever.class.getSimpleName();

	private static native MediaInfo getInfo(String file_path);

	/**
	 * Thin public wrapper; the result comes entirely from the native reader.
	 */
	public static MediaInfo retrieveInfo(String file_path) {
		return getInfo(file_path);
	}

	/**
	 * Returns the duration in microseconds and picks the source from the path prefix: a plain
	 * path, an asset path or an android.resource URI.
	 */
	public static long getDuration(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		// Plain paths go straight to the retriever. If it rejects the path with
		// IllegalArgumentException, the native reader's duration is returned instead.
		if (!filePath.contains("android.resource://") && !filePath.contains("file:///android_asset/"))
		{
            try {
                retriever.setDataSource(filePath);
            }catch(IllegalArgumentException ex){
                long duration = getInfo(filePath).durationUS;
                return duration;
			}
		}else if (filePath.contains("file:///android_asset/"))
		{
			// Asset paths cannot be opened without a context, so the method returns 0.
			if (AppContext.getContext() == null)
			{
				Log.e("[" + TAG + "]", "Android Context must be set before load file in asset");
				return 0;
			}
			AssetFileDescriptor afd;
			try {
				afd = AppContext.getContext().getAssets().openFd(filePath.replace("file:///android_asset/", ""));
			} catch (IOException e) {
				e.printStackTrace();
				return 0;
			}
			retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		}else
		{
			// Only android.resource paths reach this branch; they are resolved as a Uri through
			// the context.
			if (AppContext.getContext() == null)
			{
				Log.e("[" + TAG + "]", "Android Context must be set before load file in asset");
				return 0;
			}
			Uri uri = Uri.parse(filePath);
			retriever.setDataSource(AppContext.getContext(), uri);
		}
        long duration = 0;
        try {
            // The metadata is in milliseconds, so "12345" gives 12345000. A missing or unparsable
            // value leaves the result at 0.
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try { retriever.release(); } catch (IOException e) { }
        return duration;

	}

	/**
	 * For MP4/3GP names the rotation is read from the first video track's matrix. Other names, and
	 * mp4 parsing failures other than IllegalArgumentException, fall back to the native rotation.
	 */
	public static int getRotation(String filePath)
	{
		// This is a substring match with exact case, so ".Mp4" does not match and takes the native
		// route.
		if (filePath.contains(".mp4") || filePath.contains(".MP4") || filePath.contains(".3gp") || filePath.contains(".3GP")) {

			try {
				Movie mov = MovieCreator.build(filePath);
				List<Track> tracks = mov.getTracks();
				for (Track trackTmp : tracks) {
					// The return inside this branch means only the first track with handler "vide"
					// is examined.
					if (trackTmp.getHandler().equals("vide")) {
						Matrix matrix = trackTmp.getTrackMetaData().getMatrix();
						try {
							// Setting the translation fields to zero makes the equality checks
							// below compare only the rotation part of the matrix.
							Field field = Matrix.class.getDeclaredField("tx");
							field.setAccessible(true);
							field.setDouble(matrix, 0d);
							field = Matrix.class.getDeclaredField("ty");
							field.setAccessible(true);
							field.setDouble(matrix, 0d);
						}catch (Exception ex)
						{
							ex.printStackTrace();
						}
						if (matrix.equals(Matrix.ROTATE_90)) {
							return 90;
						} else if (matrix.equals(Matrix.ROTATE_180)) {
							return 180;
						} else if (matrix.equals(Matrix.ROTATE_270)) {
							return 270;
						} else {
							// Any other matrix, including a flipped one, reports 0.
							return 0;
						}
					}
				}
			}catch (IllegalArgumentException ex)
			{
				// IllegalArgumentException from mp4parser returns 0 without trying the native
				// reader.
				return 0;
			}
			catch (Exception ex)
			{
			}
		}
		MediaInfo info = getInfo(filePath);
		return info.rotation;
	}
	/**
	 * Returns null when the retriever rejects the path. Otherwise it fills duration, size,
	 * rotation and frame rate, and applies the 1088-to-1080 height and zero-frame-rate fixes at
	 * the end.
	 */
	public static MediaInfo getFullInfo(String filePath) {
        MediaInfo info = new MediaInfo();
        if (filePath.contains(".mp4") || filePath.contains(".MP4") || filePath.contains(".3gp") || filePath.contains(".3GP")) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(filePath);
                // Milliseconds become microseconds; width and height come from the container
                // metadata.
                info.durationUS = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
                info.width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                info.height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            }catch(IllegalArgumentException ex){
				ex.printStackTrace();
                return null;
            }
            try { retriever.release(); } catch (IOException e) { }
            // Set for any MP4/3GP file that got this far, whether or not a video track is found
            // below.
            info.hasVideo = true;
            try {
                Movie mov = MovieCreator.build(filePath);
                List<Track> tracks = mov.getTracks();
                int numFrames = 0;
                for (Track trackTmp : tracks) {
                    if (trackTmp.getHandler().equals("vide")) {
                        Matrix matrix = trackTmp.getTrackMetaData().getMatrix();
                        try {
                            Field field = Matrix.class.getDeclaredField("tx");
                            field.setAccessible(true);
                            field.setDouble(matrix, 0d);
                            field = Matrix.class.getDeclaredField("ty");
                            field.setAccessible(true);
                            field.setDouble(matrix, 0d);
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        if (matrix.equals(Matrix.ROTATE_90)) {
                            info.rotation = 90;
                        } else if (matrix.equals(Matrix.ROTATE_180)) {
                            info.rotation = 180;
                        } else if (matrix.equals(Matrix.ROTATE_270)) {
                            info.rotation = 270;
                        } else {
                            info.rotation = 0;
                        }

                        // Only the first video track is counted; the break stops the loop there.
                        numFrames += trackTmp.getSamples().size();
                        break;
                    }
                }
                // Frames over seconds: 300 samples and 10000000 µs give 10000 ms, so 10.0 s and
                // 30.0 fps. The integer division drops any sub-millisecond part.
                info.frameRate = numFrames / ((info.durationUS / 1000) / 1000.0f); // frames per second
            }catch (Exception ex)
            {
                // Any mp4parser failure falls back to 30 fps; rotation then stays at 0.
                info.frameRate = 30;
            }
        }else
        {
            info = getInfo(filePath);
            // When the native reader finds no video, duration and size come from the retriever
            // instead, with fixed defaults of 30 fps and rotation 0.
            if (!info.hasVideo) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(filePath);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return null;
                }
                info.durationUS = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
                info.width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                info.height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                info.frameRate = 30;
                info.rotation = 0;
                try { retriever.release(); } catch (IOException e) { }
            }
        }
        // A coded height of 1088 is reported as 1080.
        if (info.height == 1088) {
            info.height = 1080;
        }
        // Covers a video track with no samples, so a frame rate of 0 is never returned.
        if (info.frameRate == 0) {
            info.frameRate = 30;
        }
        return info;
	}

	/**
	 * Nothing native is owned by this class, so there is nothing to release.
	 */
	@Override
	protected final void release() {
	}
}
