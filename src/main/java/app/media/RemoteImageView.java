/*
 * Wraps a rounded image view and a small progress indicator to show an image that ImageLoader
 * fetches asynchronously from a URI. Requests go out only while the view is attached, and they are
 * sized from the laid-out size, the scale type, the stretch mode and the sample size. A cache hit
 * is shown at once; otherwise the request is queued with the view's single load listener.
 * Detaching or hiding cancels the request and drops the bitmap, while attaching or a size change
 * loads again. The direct image setters clear the URI so no load overwrites their content.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.makeramen.RoundedImageView;

public class RemoteImageView extends RelativeLayout {
    private static final String TAG = RemoteImageView.class.getSimpleName();
    /**
     * Source of the current request; null while a placeholder or directly set content is shown,
     * which keeps attach and layout from loading again.
     */
    private Uri imageUri;
    private String imageName;
    private RoundedImageView imageView;
    private View progressView;
    private Drawable placeholderDrawable;
    private int placeholderResId = 0;
    /**
     * True only while a bitmap placed by showBitmap is displayed; releaseBitmap and the load
     * checks depend on it.
     */
    private boolean imageLoaded = false;
    private int stretchMode = 0; // 0 = none, 1 = width follows height, 2 = height follows width
    /**
     * Set by resumeLoad and cleared by cancelLoad; while it is false, loadImage stores the URI but
     * issues no request.
     */
    private boolean loadAttached = false;
    private boolean showIndicator = true;
    /**
     * Last laid-out size, 0 before the first changed layout; request sizing is skipped while
     * either side is 0.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    private boolean resizeImage = true;
    /**
     * When true, bitmaps may be shared with the loader's cache, so releasing never recycles them
     * and a cache lookup comes before each request.
     */
    private boolean cacheEnabled = true;
    private boolean clickableOnSelected = false;
    private boolean dimOnPressed = false;
    private boolean grayOnDeactivated = false;
    private boolean fadeIn = true;
    /**
     * Divides the view size to get the requested image size, e.g. a 400x300 view with 2 asks for
     * 200x150; it must not be 0.
     */
    private int sampleSize = 1;
    private boolean highQuality = false;
    private int rotation = 0;
    private ImageLoader.ImageLoadedCallback onImageLoadedListener;
    /**
     * One instance per view; cancel is passed this same listener to drop this view's outstanding
     * request.
     */
    private ImageLoadListener loadListener = new ImageLoadListener(this);

    /**
     * Static accessors let holders of this view read its URI and log tag, show a loaded bitmap and
     * hide the indicator. showLoadedBitmap passes freshLoad false, so fade-in applies.
     */
    public static Uri getImageUri(RemoteImageView view) {
        return view.imageUri;
    }

    public static String getLogTag() {
        return TAG;
    }

    public static void showLoadedBitmap(RemoteImageView view, Bitmap bitmap) {
        view.showBitmap(bitmap, false);
    }

    public static void hideProgress(RemoteImageView view) {
        view.progressView.setVisibility(View.INVISIBLE);
    }

    public RemoteImageView(Context context) {
        super(context);
        initViews();
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * The image fills the layout, and the progress bar above it stays hidden until a request is
     * queued with the indicator on.
     */
    private void initViews() {
        this.imageView = new RoundedImageView(getContext());
        this.imageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.imageView.setScaleType(ScaleType.FIT_CENTER);
        addView(this.imageView);
        this.progressView = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(13);
        this.progressView.setLayoutParams(layoutParams);
        this.progressView.setVisibility(View.INVISIBLE);
        addView(this.progressView);
    }

    /**
     * Swaps in a custom indicator; null is ignored and the old one kept. A nonzero startOffset
     * wraps the view in a FrameLayout with that much top padding, e.g. 20 shifts it 20 pixels down
     * inside the wrapper.
     */
    public void setProgressView(View view, int startOffset) {
        if (view == null) {
            return;
        }
        if (this.progressView != null) {
            removeView(this.progressView);
            this.progressView = null;
        }
        if (startOffset == 0) {
            this.progressView = view;
        } else {
            FrameLayout frameLayout = new FrameLayout(getContext());
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            frameLayout.setPadding(0, startOffset, 0, 0);
            view.setLayoutParams(flp);
            frameLayout.addView(view);
            this.progressView = frameLayout;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(13);
        this.progressView.setLayoutParams(layoutParams);
        this.progressView.setVisibility(View.INVISIBLE);
        addView(this.progressView);
    }

    /**
     * Acts only on changed bounds. A first layout (prevWidth 0) or a new size drops the bitmap. If
     * a URI is set and the width is nonzero, it then forces a load, so the request carries the new
     * size.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            int prevWidth = this.viewWidth;
            int prevHeight = this.viewHeight;
            this.viewWidth = r - l;
            this.viewHeight = b - t;
            if (prevWidth == 0 || prevWidth != this.viewWidth || prevHeight != this.viewHeight) {
                releaseBitmap();
                if (this.imageUri != null && this.viewWidth != 0 && !this.imageLoaded) {
                    loadImage(this.imageUri, true);
                }
            }
        }
    }

    public void setHighQuality(boolean highQuality) {
        this.highQuality = highQuality;
    }

    /**
     * Only right-angle values are kept; any other value leaves the previous rotation in place.
     */
    public void setRotation(int rotation) {
        if (rotation == 0 || rotation == 180 || rotation == 270 || rotation == 90) {
            this.rotation = rotation;
        }
    }

    public void setOnImageLoadedListener(ImageLoader.ImageLoadedCallback listener) {
        this.onImageLoadedListener = listener;
    }

    public void setResizeImage(boolean resizeImage) {
        this.resizeImage = resizeImage;
    }

    public void setScaleType(ScaleType scaleType) {
        this.imageView.setScaleType(scaleType);
    }

    public void setIndicator(boolean enable) {
        this.showIndicator = enable;
    }

    public void setDimOnPressed(boolean dimOnPressed) {
        this.dimOnPressed = dimOnPressed;
    }

    public void setGrayOnDeactivated(boolean grayOnDeactivated) {
        this.grayOnDeactivated = grayOnDeactivated;
        if (grayOnDeactivated) {
            applyGrayFilter();
        } else {
            this.imageView.setColorFilter(null);
        }
    }

    public void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    /**
     * While the view is pressed, a color filter tints the image, and it is cleared on release or
     * cancel. The superclass result is returned unchanged.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (isClickable() && this.dimOnPressed) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.imageView.setColorFilter(-1610612736);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                this.imageView.setColorFilter(null);
            }
        }
        return super.onTouchEvent(event);
    }

    public void setColorFilter(ColorFilter cf) {
        this.imageView.setColorFilter(cf);
    }

    public void setColorFilter(int color) {
        this.imageView.setColorFilter(color);
    }

    /**
     * Turning this on makes clickability follow the current selection state; turning it off leaves
     * clickability as it is.
     */
    public void setClickableOnSelected(boolean enable) {
        this.clickableOnSelected = enable;
        if (!enable) return;
        if (isSelected()) {
            setClickable(true);
        } else {
            setClickable(false);
        }
    }

    public void setSelected(boolean selected) {
        if (this.clickableOnSelected) {
            if (selected) {
                setClickable(true);
            } else {
                setClickable(false);
            }
        }
        super.setSelected(selected);
        applyGrayFilter();
    }

    public void setActivated(boolean activated) {
        super.setActivated(activated);
        applyGrayFilter();
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        applyGrayFilter();
    }

    /**
     * Desaturates the image unless the view is selected. Activation and enable changes also rerun
     * this, but only selection decides the result, and nothing happens while gray mode is off.
     */
    private void applyGrayFilter() {
        if (this.grayOnDeactivated) {
            if (isSelected()) {
                this.imageView.setColorFilter(null);
            } else {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0.0f);
                this.imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
            }
        }
    }

    /**
     * Detaches the shown bitmap and recycles it only when caching is off, since the cache may
     * still hold it. imageLoaded ends false even when nothing was loaded.
     */
    private void releaseBitmap() {
        if (this.imageLoaded) {
            Drawable currentDrawable = this.imageView.getDrawable();
            if (currentDrawable != null && (currentDrawable instanceof BitmapDrawable)) {
                this.imageView.setImageBitmap(null);
                Bitmap bitmap = ((BitmapDrawable) currentDrawable).getBitmap();
                if (bitmap != null && !this.cacheEnabled) {
                    bitmap.recycle();
                }
            }
            Log.i(TAG, "Image Released");
        }
        this.imageLoaded = false;
    }

    /**
     * Marks the view detached, drops the bitmap and cancels its request. With no URI nothing else
     * changes, so directly set content stays.
     */
    private void cancelLoad() {
        this.loadAttached = false;
        if (this.imageUri != null) {
            releaseBitmap();
            this.imageView.setImageBitmap(null);
            ImageLoader.getInstance(getContext()).cancel(this.loadListener);
            this.progressView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Guarded so that attaching and becoming visible don't both issue a load; it loads only when a
     * URI is pending, a width is known and no bitmap is shown.
     */
    private void resumeLoad() {
        if (this.loadAttached) {
            return;
        }
        this.loadAttached = true;
        if (this.imageUri != null && this.viewWidth != 0 && !this.imageLoaded) {
            loadImage(this.imageUri, true);
        }
    }

    public void setFadeIn(boolean enable) {
        this.fadeIn = enable;
    }

    public void setAlpha(int alpha) {
        this.imageView.setAlpha(alpha);
    }

    protected void onDetachedFromWindow() {
        cancelLoad();
        super.onDetachedFromWindow();
    }

    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            resumeLoad();
        } else {
            cancelLoad();
        }
        super.onWindowVisibilityChanged(visibility);
    }

    protected void onAttachedToWindow() {
        resumeLoad();
        super.onAttachedToWindow();
    }

    /**
     * Stretch modes resize the view's layout params to the bitmap's aspect ratio before showing
     * it. Fade-in runs only when freshLoad is false, so it is skipped for a cache hit shown right
     * away. Any error, out of memory included, is printed and leaves imageLoaded false.
     */
    private void showBitmap(Bitmap bitmap, boolean freshLoad) {
        releaseBitmap();
        this.imageView.clearAnimation();
        try {
            if (this.stretchMode == 1) {
                int newWidth = (int) ((((float) (getHeight() - getPaddingTop())) - ((float) getPaddingBottom())) * (((float) bitmap.getWidth()) / ((float) bitmap.getHeight())));
                int w3 = getPaddingLeft();
                getLayoutParams().width = (getPaddingRight() + newWidth) + w3;
                requestLayout();
            } else if (this.stretchMode == 2) {
                // E.g. width 300 with 10 padding on each side leaves 280; a 400x200 bitmap gives
                // 280 * 0.5 = 140, plus top and bottom padding.
                int newHeight = (int) ((((float) (getWidth() - getPaddingLeft())) - ((float) getPaddingRight())) * (((float) bitmap.getHeight()) / ((float) bitmap.getWidth())));
                int h3 = getPaddingTop();
                getLayoutParams().height = (getPaddingBottom() + newHeight) + h3;
                requestLayout();
            }
            this.imageView.setImageBitmap(bitmap);
            if (this.fadeIn && !freshLoad) {
                this.imageView.startAnimation(AnimationUtils.loadAnimation(getContext(), 17432576));
            }
            this.imageLoaded = true;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Proceeds when forced, when clearing, or when the URI differs, so setting the same URI again
     * does nothing. A null URI cancels the request and shows the placeholder: the resource first,
     * then the drawable, otherwise no image.
     */
    private void loadImage(Uri uri, boolean force) {
        if (force || uri == null || !uri.equals(this.imageUri)) {
            this.imageView.clearAnimation();
            releaseBitmap();
            try {
                if (uri == null) {
                    this.imageUri = null;
                    ImageLoader.getInstance(getContext()).cancel(this.loadListener);
                    this.progressView.setVisibility(View.INVISIBLE);
                    if (this.placeholderResId != 0) {
                        this.imageView.setImageResource(this.placeholderResId);
                        return;
                    } else if (this.placeholderDrawable != null) {
                        this.imageView.setImageDrawable(this.placeholderDrawable);
                        return;
                    } else {
                        this.imageView.setImageBitmap(null);
                        return;
                    }
                }
                // Kept even while detached so that resumeLoad can issue it later.
                this.imageUri = uri;
                if (!this.loadAttached) {
                    return;
                }
                // Cancels any earlier request and shows the placeholder while this one loads.
                ImageLoader.getInstance(getContext()).cancel(this.loadListener);
                this.progressView.setVisibility(View.INVISIBLE);
                if (this.placeholderResId != 0) {
                    this.imageView.setImageResource(this.placeholderResId);
                } else if (this.placeholderDrawable != null) {
                    this.imageView.setImageDrawable(this.placeholderDrawable);
                } else {
                    this.imageView.setImageBitmap(null);
                }
                ImageRequestBuilder b = new ImageRequestBuilder(ImageLoader.getInstance(getContext()), this.imageUri);
                // scaleMode 2 crops to the requested size, 1 fits inside it
                if (this.viewWidth != 0 && this.viewHeight != 0 && this.resizeImage) {
                    // CENTER_CROP takes precedence over stretch modes. A stretch mode bounds one
                    // side and sets the other to ten times that, e.g. width 300 with sample size 1
                    // asks for 300x3000. Without a known size or with resizing off, no size is
                    // set.
                    if (this.imageView.getScaleType() == ScaleType.CENTER_CROP) {
                        ImageRequestOptions sizeOptions = b.options;
                        sizeOptions.width = this.viewWidth / this.sampleSize;
                        sizeOptions.height = this.viewHeight / this.sampleSize;
                        sizeOptions.scaleMode = 2;
                    } else if (this.stretchMode == 2) {
                        ImageRequestOptions sizeOptions = b.options;
                        sizeOptions.width = this.viewWidth / this.sampleSize;
                        sizeOptions.height = (this.viewWidth / this.sampleSize) * 10;
                        sizeOptions.scaleMode = 1;
                    } else if (this.stretchMode == 1) {
                        ImageRequestOptions sizeOptions = b.options;
                        sizeOptions.width = (this.viewHeight / this.sampleSize) * 10;
                        sizeOptions.height = this.viewHeight / this.sampleSize;
                        sizeOptions.scaleMode = 1;
                    } else {
                        ImageRequestOptions sizeOptions = b.options;
                        sizeOptions.width = this.viewWidth / this.sampleSize;
                        sizeOptions.height = this.viewHeight / this.sampleSize;
                        sizeOptions.scaleMode = 1;
                    }
                }
                // Every request carries the cache bypass flag, the display name, the listener, the
                // quality flag and the rotation.
                b.options.skipCache = !this.cacheEnabled;
                b.options.name = this.imageName;
                b.options.listener = this.loadListener;
                b.options.highQuality = this.highQuality;
                b.options.rotation = this.rotation;
                ImageRequestOptions options = b.options;
                // A cache hit is shown at once with no fade or indicator. On a miss the request is
                // queued and the indicator shown if enabled.
                if (this.cacheEnabled) {
                    Bitmap bitmap = ImageLoader.getInstance(getContext()).getCachedBitmap(options);
                    if (bitmap != null) {
                        showBitmap(bitmap, true);
                        return;
                    }
                }
                ImageLoader.getInstance(getContext()).enqueue(options);
                if (this.showIndicator) {
                    this.progressView.setVisibility(View.VISIBLE);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Log.i(TAG, "Image decoding fail. Out of memory!!");
            }
        }
    }

    /**
     * Direct setters drop the URI and any pending request, so no later load replaces this content.
     * They leave imageLoaded false, so releaseBitmap never recycles these images, and errors while
     * setting are ignored.
     */
    public void setImageBitmap(Bitmap bm) {
        this.imageUri = null;
        ImageLoader.getInstance(getContext()).cancel(this.loadListener);
        this.progressView.setVisibility(View.INVISIBLE);
        releaseBitmap();
        try {
            this.imageView.setImageBitmap(bm);
        } catch (Throwable th) {
        }
    }

    public void setImageDrawable(Drawable drawable) {
        this.imageUri = null;
        ImageLoader.getInstance(getContext()).cancel(this.loadListener);
        this.progressView.setVisibility(View.INVISIBLE);
        releaseBitmap();
        try {
            this.imageView.setImageDrawable(drawable);
        } catch (Throwable th) {
        }
    }

    public void setAnimationDrawable(Drawable drawable) {
        this.imageUri = null;
        ImageLoader.getInstance(getContext()).cancel(this.loadListener);
        this.progressView.setVisibility(View.INVISIBLE);
        releaseBitmap();
        try {
            this.imageView.setImageDrawable(drawable);
        } catch (Throwable th) {
        }
    }

    public void setImageResource(int res) {
        this.imageUri = null;
        ImageLoader.getInstance(getContext()).cancel(this.loadListener);
        this.progressView.setVisibility(View.INVISIBLE);
        releaseBitmap();
        try {
            this.imageView.setImageResource(res);
        } catch (Throwable th) {
        }
    }

    /**
     * Each variant resets the other placeholder and the name so only the given one applies. The
     * load is not forced, so the current URI again changes nothing.
     */
    public void setImageUri(Uri uri) {
        this.placeholderResId = 0;
        this.placeholderDrawable = null;
        this.imageName = null;
        loadImage(uri, false);
    }

    public void setImageUri(Uri uri, String name) {
        this.placeholderResId = 0;
        this.placeholderDrawable = null;
        this.imageName = name;
        loadImage(uri, false);
    }

    public void setImageUri(Uri uri, int placeholderResId) {
        this.placeholderResId = placeholderResId;
        this.placeholderDrawable = null;
        this.imageName = null;
        loadImage(uri, false);
    }

    public void setImageUri(Uri uri, Drawable placeholderDrawable) {
        this.placeholderResId = 0;
        this.placeholderDrawable = placeholderDrawable;
        this.imageName = null;
        loadImage(uri, false);
    }

    /**
     * Takes 0, 1 or 2 as noted on stretchMode; showBitmap and request sizing read it.
     */
    public void setStretchable(int stretchMode) {
        this.stretchMode = stretchMode;
    }

    public void setCornerRadius(int dp) {
        this.imageView.setCornerRadius((float) dp);
    }

    public void setBorderWidth(int dp) {
        this.imageView.setBorderWidth(dp);
    }

    public void setBorderColor(int color) {
        this.imageView.setBorderColor(color);
    }

    public void setRoundBackground(boolean roundBackground) {
        this.imageView.setMutateBackground(roundBackground);
    }

    public void setRoundBackgroundDrawable(Drawable background) {
        this.imageView.setBackground(background);
    }
}
