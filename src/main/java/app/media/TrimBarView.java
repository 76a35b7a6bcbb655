/*
 * Video trim bar with a start handle, an end handle and a playback-position handle over a strip of
 * thumbnails. Times map to pixels as trackWidth * time / maxTime, and the left and right padding
 * views cover the trimmed-away parts. Touch listeners call the static move methods, which resize a
 * padding, derive startTime or endTime from its width, then call clampTrimRange. That method
 * enforces the trim-length limits and calls updateLayout to rewrite the widths from the times.
 * Thumbnails are decoded on a background thread, set on the UI thread, and recycled on reload or
 * detach.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordevan.hyperlapse.activity.VideoEditActivity;
import com.lordevan.timemovie.R;

import java.util.ArrayList;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.UiThread;

@EView
public class TrimBarView extends TimeBarBase {
    /**
     * The selected range, in the same units as maxTime. clampTrimRange keeps it inside 0..maxTime
     * and between minTrimLength and maxTrimLength.
     */
    public long startTime;
    public long endTime;
    float dragOffset;
    long minTrimLength;
    long maxTrimLength;
    /**
     * Activity holder set through setTrimBarMotionListener.
     */
    VideoActivityRef motionListener;
    View leftPadding;
    View rightPadding;
    float touchDownX;
    float touchDownPosition;
    LinearLayout trackLayout;
    private LinearLayout colorBar;
    private ImageView leftHandle;
    private ImageView rightHandle;
    private ImageView movieHandle;
    /**
     * Every bitmap handed to an ImageView, kept so clearThumbnails can recycle them.
     */
    private ArrayList<Bitmap> thumbnails;
    /**
     * Read by the background loader on every iteration so it stops once the view leaves the
     * window.
     */
    private boolean detached = false;
    /**
     * Field initializers run before the constructor body, so these listeners already exist when
     * initViews attaches them.
     */
    private StartHandleTouchListener leftTouchListener = new StartHandleTouchListener(this);
    private EndHandleTouchListener rightTouchListener = new EndHandleTouchListener(this);
    private SeekTouchListener movieTouchListener = new SeekTouchListener(this);

    // Shifts the whole trim range by the dragged distance, keeping both paddings non-negative.
    static void moveTrimRange(TrimBarView view, float delta) {
        LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) view.leftPadding.getLayoutParams();
        LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) view.rightPadding.getLayoutParams();
        // A positive delta (dragging right) shrinks the right padding, floored at 0, and the left
        // padding grows by exactly what the right lost, so the selection keeps its width. For
        // example, right 30 and delta 50 give right 0 and left +30.
        if (delta > 0.0F) {
            float oldWidth = rightParams.width;
            rightParams.width -= Math.round(delta);
            if (rightParams.width < 0) {
                rightParams.width = 0;
            }
            float moved = -(rightParams.width - oldWidth);
            leftParams.width = (int) (leftParams.width + moved);
        } else {
            float oldWidth = leftParams.width;
            leftParams.width += Math.round(delta);
            if (leftParams.width < 0) {
                leftParams.width = 0;
            }
            float moved = leftParams.width - oldWidth;
            rightParams.width = (int) (rightParams.width - moved);
        }
        // Converts widths back to times. With maxTime 10000, a 500-pixel track and a left width of
        // 100, startTime becomes 2000.
        view.startTime = (int) (view.maxTime * leftParams.width / view.trackLayout.getWidth());
        view.endTime = (int) (view.maxTime * (view.trackLayout.getWidth() - rightParams.width) / view.trackLayout.getWidth());
        // Passing true keeps startTime and refits endTime. The clamp then calls updateLayout,
        // which rounds the widths back from the times.
        view.clampTrimRange(true);
        view.requestLayout();
    }

    // Moves the start handle, keeping the selected length within the trim limits.
    static void moveStartHandle(TrimBarView view, float delta) {
        LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) view.leftPadding.getLayoutParams();
        leftParams.width += Math.round(delta);
        LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) view.rightPadding.getLayoutParams();
        // maxWidth is the left width that leaves exactly minTrimLength selected, and minWidth is
        // the one that leaves maxTrimLength. With a 500-pixel track, right width 100, maxTime
        // 10000, min 1000 and max 6000, these are 350 and 100.
        int maxWidth = Math.round(view.trackLayout.getWidth() - rightParams.width
                - (float) view.minTrimLength / view.maxTime * view.trackLayout.getWidth());
        int minWidth = Math.round(view.trackLayout.getWidth() - rightParams.width
                - (float) view.maxTrimLength / view.maxTime * view.trackLayout.getWidth());
        if (leftParams.width > maxWidth) {
            leftParams.width = maxWidth;
        } else if (leftParams.width < minWidth) {
            leftParams.width = minWidth;
        }
        // minWidth goes negative when maxTrimLength spans more than the track left of the right
        // padding, so the width is floored at 0 afterwards.
        if (leftParams.width < 0) {
            leftParams.width = 0;
        }
        // Uses long/int division, so the time is truncated toward zero.
        view.startTime = view.maxTime * leftParams.width / view.trackLayout.getWidth();
        view.clampTrimRange(true);
    }

    // Moves the end handle, keeping the selected length within the trim limits.
    static void moveEndHandle(TrimBarView view, float delta) {
        LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) view.rightPadding.getLayoutParams();
        // Subtracting delta means dragging right shrinks the right padding and moves the end
        // later.
        rightParams.width -= Math.round(delta);
        LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) view.leftPadding.getLayoutParams();
        // Mirrors the start-handle bounds: the right width may not exceed what leaves
        // minTrimLength or fall below what leaves maxTrimLength.
        int maxWidth = Math.round(view.trackLayout.getWidth() - leftParams.width
                - (float) view.minTrimLength / view.maxTime * view.trackLayout.getWidth());
        int minWidth = Math.round(view.trackLayout.getWidth() - leftParams.width
                - (float) view.maxTrimLength / view.maxTime * view.trackLayout.getWidth());
        if (rightParams.width > maxWidth) {
            rightParams.width = maxWidth;
        } else if (rightParams.width < minWidth) {
            rightParams.width = minWidth;
        }
        if (rightParams.width < 0) {
            rightParams.width = 0;
        }
        view.endTime = view.maxTime * (view.trackLayout.getWidth() - rightParams.width) / view.trackLayout.getWidth();
        // Passing false keeps endTime fixed and moves startTime if the length had to be clamped.
        view.clampTrimRange(false);
    }

    public TrimBarView(Context context) {
        super(context);
        initViews();
    }

    public TrimBarView(Context context, AttributeSet attr) {
        super(context, attr);
        initViews();
    }

    /**
     * Inflates the trim-bar layout and looks up the track, the handles and the paddings by id.
     * These must be resolved before touch listeners are attached or updateLayout runs.
     */
    private void initViews() {
        thumbnails = new ArrayList<Bitmap>();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_movie_trim_time_bar, null);
        this.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.trackLayout = (LinearLayout) findViewById(R.id.timeBarBg);
        this.colorBar = ( LinearLayout ) findViewById(R.id.timeBarColor);
        this.leftHandle = (ImageView) findViewById ( R.id.leftHandle );
        this.rightHandle = (ImageView) findViewById ( R.id.rightHandle );
        this.movieHandle = (ImageView) findViewById(R.id.movieHandle);
        this.leftPadding = findViewById(R.id.leftPadding);
        this.rightPadding = findViewById(R.id.rightPadding);
        setTrimBarActivated(true);
    }

    @Override
    public void setMaxTime(long maxTime) {
        this.startTime = 0;
        this.endTime = maxTime;
        this.minTrimLength = 1000;
        this.maxTrimLength = this.endTime;
        super.setMaxTime(maxTime);
    }

    @Override
    protected final void updateLayout()
    {
        // Skips the update when maxTime is 0, which would divide by zero, or when the track has
        // not been measured yet.
        if ( this.maxTime == 0 || this.trackLayout.getWidth () == 0 )
        {
            return;
        }
        View view = this.movieHandle;
        FrameLayout.LayoutParams handleParams = ( FrameLayout.LayoutParams ) view.getLayoutParams ();
        // Offsets by the track's left edge, since the handle is placed with a margin in a
        // FrameLayout. With a 500-pixel track at left 20, currentTime 4000 and maxTime 10000, the
        // margin is 220.
        handleParams.leftMargin = ( int ) ( this.trackLayout.getWidth () * this.currentTime / this.maxTime ) + this.trackLayout.getLeft ();
        view.setLayoutParams ( handleParams );
        LinearLayout.LayoutParams leftParams = ( LinearLayout.LayoutParams ) this.leftPadding.getLayoutParams ();
        // The float cast forces float division before rounding; startTime 2000 of 10000 on a
        // 500-pixel track gives 100.
        leftParams.width = Math.round ( ( float ) this.trackLayout.getWidth () * this.startTime / this.maxTime );
        LinearLayout.LayoutParams rightParams = ( LinearLayout.LayoutParams ) this.rightPadding.getLayoutParams ();
        // The right padding covers the time after endTime, so endTime 9000 of 10000 on 500 pixels
        // gives 50.
        rightParams.width = Math.round ( ( float ) this.trackLayout.getWidth () * ( this.maxTime - this.endTime ) / this.maxTime );
        requestLayout ();
    }


    public void setBackgroundFromMovie(final String movieFilePath , final long duration ) {
        // Old bitmaps are cleared and recycled before the new load starts filling the slots.
        clearThumbnails();
        this.loadThumbnails(movieFilePath, duration);
    }

    @Background
    void loadThumbnails(String movieFilePath , long duration) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(movieFilePath);
        int thumbnailHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        // getFrameAtTime takes microseconds, so duration is scaled by 1000 and split into eighths;
        // timeMs is half an eighth, so each frame comes from the middle of its eighth. With
        // duration 8000, slot 2 reads at 2,500,000.
        long thumbDuration = (duration * 1000 / 8);
        long timeMs = thumbDuration / 2;
        for (int i = 0; i < trackLayout.getChildCount(); i++) {
            if ( this.detached )
            {
                break;
            }
            Bitmap bitmap = metaRetriever.getFrameAtTime(1000 * duration * i / 8 + timeMs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (null == bitmap) {
                // A missing frame leaves that slot's image unchanged.
                continue;
            }
            // Scales to a 100dp height while keeping the aspect ratio. For example, a 1920x1080
            // frame at density 2 becomes 355x200.
            float scale = bitmap.getWidth() / (float) bitmap.getHeight();
            int thumbnailWidth = (int) (thumbnailHeight * scale);
            Bitmap thumbnailBitmap = Bitmap.createBitmap(thumbnailWidth, thumbnailHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(thumbnailBitmap);
            Rect source_rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect dest_rect = new Rect(0, 0, thumbnailWidth, thumbnailHeight);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(bitmap, source_rect, dest_rect, paint);
            // Only the scaled copy is kept; the full-size frame is recycled once it has been
            // drawn.
            bitmap.recycle();
            setThumbnail(i, thumbnailBitmap);
        }
        // Also reached after an early break on detach.
        try { metaRetriever.release(); } catch (java.io.IOException e) { }
    }

    @UiThread
    void setThumbnail(int idx, Bitmap bitmap) {
        ImageView imageView = (ImageView) trackLayout.getChildAt(idx);
        imageView.setImageBitmap(bitmap);
        thumbnails.add(bitmap);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears the flag so a load started after reattaching runs to completion.
        this.detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycles the bitmaps and raises the flag so a running background load stops at its next
        // slot.
        clearThumbnails();
        this.detached = true;
    }

    private void clearThumbnails() {
        // Images are detached from their views first so no view draws a bitmap after it is
        // recycled.
        for (int i = 0; i < trackLayout.getChildCount(); i++) {
            ImageView imageView = (ImageView) trackLayout.getChildAt(i);
            imageView.setImageBitmap(null);
        }

        for (Bitmap thumbnail : thumbnails) {
            if (null != thumbnail) {
                thumbnail.recycle();
            }
        }

        thumbnails.clear();
    }

    public void setLimitTrimLength(long min, long max) {
        long movieLength = maxTime;
        // Both limits are clamped to 1000..maxTime, then max is raised to min. With maxTime 5000,
        // min 8000 and max 3000, both become 5000.
        if (min < 1000) {
            min = 1000;
        } else if (min > movieLength) {
            min = movieLength;
        }
        if (max < 1000) {
            max = 1000;
        } else if (max > movieLength) {
            max = movieLength;
        }
        if (min > max) {
            max = min;
        }
        // The range is re-clamped only when a limit actually changed.
        if ( this.minTrimLength != min || this.maxTrimLength != max )
        {
            this.minTrimLength = min;
            this.maxTrimLength = max;
            clampTrimRange ( true );
        }
    }

    /**
     * The boolean chooses which edge moves when the length must change: true moves the end, false
     * moves the start.
     */
    final void clampTrimRange ( boolean end )
    {
        long length = this.endTime - this.startTime;
        if ( length >= this.maxTrimLength )
        {
            length = this.maxTrimLength;
        }
        else if ( length <= this.minTrimLength )
        {
            length = this.minTrimLength;
        }
        // Example: maxTime 10000, start 8000, end 9000 and minTrimLength 3000 give length 3000.
        // End would be 11000, so it is capped at 10000 and start becomes 7000.
        if ( end )
        {
            this.endTime = this.startTime + length;
            if ( this.endTime > maxTime )
            {
                this.endTime = maxTime;
                this.startTime = this.endTime - length;
            }
        }
        else
        {
            this.startTime = this.endTime - length;
            if ( this.startTime < 0 )
            {
                this.startTime = 0;
                this.endTime = length;
            }
        }
        // Always finishes by rewriting pixel widths from the clamped times.
        updateLayout ();
    }

    public void setTrimBarMotionListener(VideoActivityRef listener) {
        this.motionListener = listener;
    }

    public void setTrimBarActivated(boolean activated) {
        // Each trim handle shares a listener with its adjacent padding, so dragging the shaded
        // area moves that edge too.
        if (activated) {
            leftPadding.setOnTouchListener(leftTouchListener);
            leftHandle.setOnTouchListener(leftTouchListener);
            rightHandle.setOnTouchListener(rightTouchListener);
            rightPadding.setOnTouchListener(rightTouchListener);
        } else {
            leftHandle.setOnTouchListener(null);
            leftPadding.setOnTouchListener(null);
            rightHandle.setOnTouchListener(null);
            rightPadding.setOnTouchListener(null);
        }
    }

    /**
     * Holder for the VideoEditActivity passed to setTrimBarMotionListener.
     */
    public static final class VideoActivityRef {
        public VideoEditActivity activity;

        public VideoActivityRef(VideoEditActivity activity) {
            this.activity = activity;
        }
    }
}
