/*
 * Decodes an image file into a bitmap fitted to a target box and turned by a requested angle plus
 * the EXIF camera orientation. A bounds-only pass reads the source size, and from it a
 * power-of-two sample size is chosen so the full decode stays near the target and under a memory
 * ceiling. The decoded bitmap is then either scaled to fit inside the box and rotated, or, in crop
 * mode, drawn centred onto a canvas of exactly the target size. A missing file, a failed decode,
 * an exception or an out-of-memory error all yield null.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;

public class BitmapDecoder {
    private static final String tag = BitmapDecoder.class.getSimpleName();

    /**
     * A width or height of zero means no target: the image keeps its decoded size and cropping is
     * switched off. config32 chooses ARGB_8888 over RGB_565, which doubles the bytes per pixel.
     */
    public static Bitmap decode(String pathName, int width, int height, int degree, boolean  config32, boolean crop) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        int dstWidth = width;
        int dstHeight = height;
        int sampleSize = 1;

        File sourceFile = new File(pathName);
        if (!sourceFile.exists()) {
            return null;
        }

        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixel
        // memory is allocated; -1 marks a file the decoder cannot read.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, opts);
        if (opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1) {
            return null;
        }

        try {
            ExifInterface exif = new ExifInterface(pathName);
            int cameraDegree = 0;
            // EXIF orientations 3, 6 and 8 add 180, 90 and 270 degrees; any other value adds
            // nothing.
            switch (exif.getAttributeInt("Orientation", 1)) {
                case 3:
                    cameraDegree = 180;
                    break;
                case 6:
                    cameraDegree = 90;
                    break;
                case 8:
                    cameraDegree = 270;
                    break;
            }
            // Example: a requested 180 plus a camera 270 gives 450, which wraps to 90.
            degree += cameraDegree;
            if (degree > 360) {
                degree -= 360;
            }
            // For a quarter turn the target box is swapped, because the source is decoded before
            // it is rotated: a 1080x1920 target is compared as 1920x1080 in source axes.
            switch (degree) {
                case 90:
                case 270:
                    dstWidth = height;
                    dstHeight = width;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // without a readable orientation the image is not rotated at all
            degree = 0;
        }

        Log.i(tag, "Decoding Thread : " + Thread.currentThread().getName());
        Log.i(tag, "Image size : " + opts.outWidth + "x" + opts.outHeight);

        if (dstWidth != 0 && dstHeight != 0) {
            if (opts.outHeight > dstHeight || opts.outWidth > dstWidth) {
                int qualityWidth = opts.outWidth;
                int qualityHeight = opts.outHeight;
                float scaledWidth = (float) qualityWidth / (float) dstWidth;
                float scaledHeight = (float) qualityHeight / (float) dstHeight;

                // Fits the source inside the box along its tighter axis: a 4000x3000 source in a
                // 1000x1000 box gives ratios 4 and 3, so the fit is 1000x750.
                if (scaledWidth > scaledHeight) {
                    qualityWidth = dstWidth;
                    qualityHeight = (int) ((float) dstWidth * ((float) opts.outHeight / (float) opts.outWidth));
                } else {
                    qualityHeight = dstHeight;
                    qualityWidth = (int) ((float) dstHeight * ((float) opts.outWidth / (float) opts.outHeight));
                }

                int halfHeight = opts.outHeight / 2;
                int halfWidth = opts.outWidth / 2;

                // Doubles the sample size while half the source, divided by it, still exceeds the
                // fit on both axes. For 4000x3000 against 1000x750 the halves are 2000x1500: at 1
                // both exceed, so the size becomes 2; at 2, 750 is not above 750, so it stops and
                // decodes to 2000x1500.
                while (halfHeight / sampleSize > qualityHeight && halfWidth / sampleSize > qualityWidth) {
                    sampleSize <<= 1;
                }
            }
        } else {
            crop = false;
        }
        if (sampleSize <= 0) {
            sampleSize = 1;
        }

        // Even with no downsampling, a memory cap applies: above 20,000,000 bytes at 4 bytes per
        // pixel, or 10,000,000 at 2, the sample size becomes 2. A 3000x2000 ARGB source needs
        // 24,000,000 bytes, so it is halved.
        if (sampleSize == 1) {
            int memorySize;
            if (config32) {
                memorySize = (opts.outHeight * opts.outWidth) << 2;
            } else {
                memorySize = (opts.outHeight * opts.outWidth) << 1;
            }

            if (config32 && memorySize > 20000000) {
                sampleSize = 2;
            } else if (!config32 && memorySize > 10000000) {
                sampleSize = 2;
            }
        }

        // The second pass decodes the pixels; with inScaled false there is no density scaling, so
        // the bitmap size depends only on inSampleSize.
        opts.inJustDecodeBounds = false;
        opts.inDither = true;
        opts.inScaled = false;

        if (config32) {
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        } else {
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
        }

        opts.inSampleSize = sampleSize;

        Log.i(tag, "Sample size : " + sampleSize);

        try {
            long start = System.currentTimeMillis();
            Bitmap decodeBitmap = BitmapFactory.decodeFile(pathName, opts);

            Log.i(tag, "Decoding image : " + (System.currentTimeMillis() - start));

            if (decodeBitmap == null) {
                Log.e(tag, Thread.currentThread().getName() + " : Decoding image fail");
                return null;
            }

            Bitmap resultBitmap;
            if (!crop) {
                int scaledWidth;
                int scaledHeight;

                // With no target, the decoded size, swapped for quarter turns, becomes the target
                // so nothing is scaled back up.
                if (dstWidth == 0 || dstHeight == 0) {
                    if (degree == 0 || degree == 180) {
                        dstWidth = decodeBitmap.getWidth();
                        dstHeight = decodeBitmap.getHeight();
                    } else {
                        dstWidth = decodeBitmap.getHeight();
                        dstHeight = decodeBitmap.getWidth();
                    }
                }

                // Fits the box by the tighter ratio, as in the sampling step, or keeps the decoded
                // dimensions when they already fit.
                if (opts.outWidth > dstWidth || opts.outHeight > dstHeight) {
                    if ((float) opts.outWidth / (float) dstWidth > (float) opts.outHeight / (float) dstHeight) {
                        scaledWidth = dstWidth;
                        scaledHeight = (int) (dstWidth * ((float) opts.outHeight / (float) opts.outWidth));
                    } else {
                        scaledHeight = dstHeight;
                        scaledWidth = (int) (dstHeight * ((float) opts.outWidth / (float) opts.outHeight));
                    }
                } else {
                    scaledWidth = opts.outWidth;
                    scaledHeight = opts.outHeight;
                }

                Log.i(tag, "Scaled size : " + scaledWidth + "x" + scaledHeight);

                // Scaling runs before rotating, so the rotation works on the smaller bitmap. Each
                // intermediate is recycled only when the call returned a new bitmap, because
                // createScaledBitmap and createBitmap may return their input unchanged.
                if (degree != 0) {
                    Bitmap scaleBitmap = Bitmap.createScaledBitmap(decodeBitmap, scaledWidth, scaledHeight, true);
                    if (decodeBitmap != scaleBitmap) {
                        decodeBitmap.recycle();
                    }
                    long start2 = System.currentTimeMillis();
                    Matrix matrix = new Matrix();
                    start = System.currentTimeMillis();
                    matrix.postRotate(degree);
                    resultBitmap = Bitmap.createBitmap(scaleBitmap, 0, 0, scaleBitmap.getWidth(), scaleBitmap.getHeight(), matrix, true);
                    Log.i(tag, "Image rotate time : " + (System.currentTimeMillis() - start));
                    if (resultBitmap != scaleBitmap) {
                        scaleBitmap.recycle();
                    }
                    Log.i(tag, "Resize and rotate by yuv : " + (System.currentTimeMillis() - start2));
                } else {
                    start = System.currentTimeMillis();
                    resultBitmap = Bitmap.createScaledBitmap(decodeBitmap, scaledWidth, scaledHeight, true);
                    if (resultBitmap != decodeBitmap) {
                        decodeBitmap.recycle();
                    }
                    Log.i(tag, "Resize and rotate : " + (System.currentTimeMillis() - start));
                }
            } else {
                // Crop mode fills a canvas of exactly the target size, covered by the rotated
                // image after scaling and centring.
                float scale;
                Matrix matrix = new Matrix();
                Bitmap.Config config;
                // Without 32-bit output, a bitmap with alpha uses ARGB_4444 to keep its
                // transparency; otherwise it uses RGB_565.
                if (config32) {
                    config = Bitmap.Config.ARGB_8888;
                } else if (decodeBitmap.hasAlpha()) {
                    config = Bitmap.Config.ARGB_4444;
                } else {
                    config = Bitmap.Config.RGB_565;
                }

                // The source size as it will appear after rotation, so the aspect comparison below
                // uses the final orientation.
                int srcWidth = degree == 0 || degree == 180 ? decodeBitmap.getWidth() : decodeBitmap.getHeight();
                int srcHeight = degree == 0 || degree == 180 ? decodeBitmap.getHeight() : decodeBitmap.getWidth();

                // Picks the scale at which the source covers the target. When the target's aspect
                // is wider, width governs and the excess height is cut off. A source smaller than
                // the target on that axis shrinks the target to the source, keeping the aspect
                // with rounding, so the image is not enlarged. Example: a 1000x500 target over an
                // 800x800 source becomes 800x400 with scale 1.
                if ((float) width / (float) height > (float) srcWidth / (float) srcHeight) {
                    if (srcWidth < width) {
                        height = (int) (srcWidth * ((float) height / (float) width) + 0.5f);
                        width = srcWidth;
                    }
                    scale = (float) width / (float) srcWidth;
                } else {
                    if (srcHeight < height) {
                        width = (int) (srcHeight * ((float) width / (float) height) + 0.5f);
                        height = srcHeight;
                    }
                    scale = (float) height / (float) srcHeight;
                }

                resultBitmap = Bitmap.createBitmap(width, height, config);
                // The matrix steps apply in order: centre the bitmap on the canvas, rotate it
                // about the canvas centre, then scale it about that same centre.
                matrix.postTranslate((width - decodeBitmap.getWidth()) / 2, (height - decodeBitmap.getHeight()) / 2);
                matrix.postRotate(degree, width / 2, height / 2);
                matrix.postScale(scale, scale, width / 2, height / 2);
                Canvas canvas = new Canvas(resultBitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setFilterBitmap(true);

                Rect dst = new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight());
                Paint paint2 = new Paint();

                // A default Paint fills the whole canvas in black first, so any area the image
                // leaves uncovered is opaque.
                canvas.drawRect(dst, paint2);
                canvas.drawBitmap(decodeBitmap, matrix, paint);
                // Once drawn into the result, the decoded source is no longer needed.
                decodeBitmap.recycle();
            }
            return resultBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
