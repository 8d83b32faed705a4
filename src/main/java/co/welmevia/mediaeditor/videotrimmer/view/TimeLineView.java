/*
 * Draws a strip of square video thumbnails across the view's width. A width change in
 * onSizeChanged starts loadFrames as a background task. That task samples evenly spaced frames
 * with MediaMetadataRetriever, scales each to frameHeight by frameHeight, and passes the set to
 * updateFrames. updateFrames swaps the set in on the main thread and redraws. setVideo must be
 * called before the view is sized, because the task reads videoUri when it runs.
 */
package co.welmevia.mediaeditor.videotrimmer.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.View;

import co.welmevia.app.R;
import co.welmevia.mediaeditor.videotrimmer.utils.BackgroundTasks;
import co.welmevia.mediaeditor.videotrimmer.utils.MainThreadPoster;

public class TimeLineView extends View {

    private LongSparseArray<Bitmap> frames = null;
    private int frameHeight;

    private Uri videoUri;

    public TimeLineView (Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    private void loadFrames(final int width) {
        BackgroundTasks.execute(new BackgroundTasks.BackgroundTask("", 100L, "") {
            @Override
            public void doInBackground() {
                int takeAttempts = 10; // retry a few times on failure
                // Any throwable ends the attempt, lowers the count and repeats the whole
                // extraction with a new retriever; success sets the count to zero to leave the
                // loop.
                while (takeAttempts > 0) {
                    MediaMetadataRetriever retriever = null;
                    try {
                        final LongSparseArray<Bitmap> frames = new LongSparseArray<>();

                        retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(getContext(), videoUri);

                        // The duration metadata is in milliseconds, so after multiplying by 1000
                        // this value is in microseconds, the unit getFrameAtTime takes.
                        final long durationMs = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;

                        final int frameHeight = TimeLineView.this.frameHeight;
                        final int frameWidth = frameHeight;
                        // Frames are square, so the count is the width divided by the frame
                        // height, rounded up. For example, width 1000 and height 120 give
                        // ceil(8.33) = 9 frames, the last one running past the edge, and interval
                        // is duration / 9.
                        final int framesCount = (int) Math.ceil((float)width / frameWidth);
                        final long interval = durationMs / framesCount;

                        for (int i = 0; i < framesCount; i++) {
                            Bitmap bitmap = retriever.getFrameAtTime(i * interval, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            try {
                                // If scaling throws, for instance on a null frame, the unscaled or
                                // null bitmap is stored as is; onDraw skips null entries.
                                bitmap = Bitmap.createScaledBitmap(bitmap, frameWidth, frameHeight, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            frames.put(i, bitmap);
                        }
                        updateFrames(frames);
                        takeAttempts = 0;
                    } catch (Throwable t) {
                        takeAttempts--;
                        timber.log.Timber.e(t);
                    } finally {
                        if (retriever != null) {
                            try {
                                retriever.release();
                            } catch (java.io.IOException e) {
                                timber.log.Timber.e(e);
                            }
                        }
                    }
                }
            }
        });
    }

    private void initFrameHeight() {
        Resources resources = getContext().getResources();
        frameHeight = resources.getDimensionPixelOffset(R.dimen.frames_video_height);
    }

    private void updateFrames(final LongSparseArray<Bitmap> frames) {
        // invalidate must run on the main thread, and assigning the field there keeps the swap on
        // the same thread that onDraw reads it from.
        MainThreadPoster.post("",
                new Runnable() {
                    @Override
                    public void run() {
                        TimeLineView.this.frames = frames;
                        invalidate();
                    }
                }, 0L);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (frames == null) return;

        canvas.save();
        int x = 0;
        // Bitmaps are laid left to right at their own widths, in key order 0 to n-1 as loadFrames
        // stored them; a null frame leaves no gap.
        for (int i = 0; i < frames.size(); i++) {
            final Bitmap bitmap = frames.get(i);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, x, 0, null);
                x += bitmap.getWidth();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int height = frameHeight + getPaddingBottom() + getPaddingTop();
        setMeasuredDimension(
                resolveSizeAndState(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(), widthMeasureSpec, 1),
                resolveSizeAndState(height, heightMeasureSpec, 1)
        );
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        // Only a width change reloads frames, so a height-only change keeps the current strip.
        if (width != oldw) {
            loadFrames(width);
        }
    }

    public void setVideo(Uri data) {
        this.videoUri = data;
    }

    public TimeLineView (Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initFrameHeight();
    }
}
