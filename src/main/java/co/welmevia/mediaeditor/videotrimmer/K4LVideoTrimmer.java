/*
 * Builds its whole layout in code: the VideoView takes the spare height, then a strip with
 * TimeLineView inset by one handle width on each side and RangeView drawn over it, then the info
 * text. The setters, refresh and the player's prepared callback all end in applyWindow, which does
 * nothing until duration is known and then clamps the window, tells the listener, updates text and
 * handles and seeks to the start. play and the progress runnable poll playback every 100 ms.
 * Dragging in RangeView changes one end live and reports the range when the finger lifts.
 */
package co.welmevia.mediaeditor.videotrimmer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import co.welmevia.mediaeditor.videotrimmer.listeners.OnK4LVideoListener;
import co.welmevia.mediaeditor.videotrimmer.listeners.OnTrimVideoListener;
import co.welmevia.mediaeditor.videotrimmer.view.SelectHandle;
import co.welmevia.mediaeditor.videotrimmer.view.TimeLineView;

import java.util.List;
import java.util.Locale;

/**
 * Video trim editor: the clip, a strip of its frames with two handles that choose the window to
 * keep, and a line with the window's times. Positions are in milliseconds, -1 meaning "not set";
 * the maximum duration is in seconds, 0 meaning no limit. A tap on the clip plays or pauses it
 * inside the window.
 */
public class K4LVideoTrimmer extends FrameLayout {

    private final VideoView videoView;
    private final TimeLineView timeLineView;
    private final RangeView rangeView;
    private final TextView infoView;
    /**
     * Index 0 is the start handle and index 1 the end handle, as RangeView positions and reads
     * them.
     */
    private final List<SelectHandle> handles;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OnTrimVideoListener onTrimVideoListener;
    private OnK4LVideoListener onK4LVideoListener;
    private String outputFilePath;
    private int maxDuration;
    /**
     * Clip length in milliseconds from the prepared player; while it is 0, applyWindow, play and
     * RangeView do nothing.
     */
    private int duration;
    private int startPosition = -1;
    private int endPosition = -1;

    /**
     * At or past endPosition it pauses, seeks back to startPosition and stops rescheduling, so the
     * window plays once per play call; each run that finds the clip playing reports the position.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // If playback stopped some other way, the poll ends without reporting a position.
            if (!videoView.isPlaying()) return;
            int position = videoView.getCurrentPosition();
            if (position >= endPosition) {
                videoView.pause();
                videoView.seekTo(startPosition);
                position = startPosition;
            } else {
                handler.postDelayed(this, 100);
            }
            if (onK4LVideoListener != null) onK4LVideoListener.onPositionChanged(position);
        }
    };

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Handles are created first because their width and height size the strip and RangeView.
        handles = SelectHandle.createHandles(getResources());
        int handleWidth = SelectHandle.firstHandleWidth(handles);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        videoView = new VideoView(context);
        column.addView(videoView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        FrameLayout strip = new FrameLayout(context);
        timeLineView = new TimeLineView(context, null);
        LayoutParams timeLineParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The same inset that toX uses, so the frames line up with the handle positions.
        timeLineParams.leftMargin = handleWidth;
        timeLineParams.rightMargin = handleWidth;
        strip.addView(timeLineView, timeLineParams);
        rangeView = new RangeView(context, handleWidth);
        strip.addView(rangeView, new LayoutParams(LayoutParams.MATCH_PARENT, SelectHandle.firstHandleHeight(handles)));
        column.addView(strip, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        infoView = new TextView(context);
        infoView.setTextColor(Color.WHITE);
        column.addView(infoView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        videoView.setOnPreparedListener(player -> {
            // Only now is the length known, so applyWindow can fill in ends that are still unset.
            duration = player.getDuration();
            applyWindow();
        });
        videoView.setOnErrorListener((player, what, extra) -> {
            if (onTrimVideoListener != null) onTrimVideoListener.onError("Video error " + what + " " + extra);
            // Returning true marks the error as handled, so VideoView does not show its own error
            // dialog.
            return true;
        });
        videoView.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                play();
            }
        });
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
        // Before the video is prepared the value is only stored; applyWindow clamps it once the
        // duration is known.
        applyWindow();
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
        applyWindow();
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
        applyWindow();
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        this.onTrimVideoListener = listener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener listener) {
        this.onK4LVideoListener = listener;
    }

    public void setVideoInformationVisibility(boolean visible) {
        infoView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Where the trimmed file goes; ShotExporter writes it when the shot is uploaded. */
    public void setOutputFilePath(String outputFilePath) {
        this.outputFilePath = outputFilePath;
    }

    public void setVideoURI(Uri uri) {
        videoView.setVideoURI(uri);
        timeLineView.setVideo(uri);
    }

    /** Goes back to the whole video, within the maximum duration. */
    public void refresh() {
        startPosition = -1;
        endPosition = -1;
        applyWindow();
    }

    public void release() {
        handler.removeCallbacks(progress);
        videoView.stopPlayback();
    }

    public void onOpened() {
        play();
    }

    public void onClosed() {
        videoView.pause();
        handler.removeCallbacks(progress);
    }

    private void play() {
        // Nothing plays before the video is prepared.
        if (duration <= 0) return;
        int position = videoView.getCurrentPosition();
        // Playback resumes where it paused when that point is inside the window, otherwise it
        // starts from startPosition.
        if (position < startPosition || position >= endPosition) videoView.seekTo(startPosition);
        videoView.start();
        // Any pending poll is removed first so that only one poll runs at a time.
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    /**
     * Fills unset ends from the video once its duration is known and keeps the window inside the
     * maximum duration; the filled window is reported to the listener.
     */
    private void applyWindow() {
        if (duration <= 0) return;
        // Example with a 60000 ms clip, a 15 s maximum and both ends unset: start becomes 0, end
        // becomes 60000 and is then cut to 15000. A start of 50000 with an end of 58000 is an 8 s
        // window and is left as it is.
        if (startPosition < 0 || startPosition >= duration) startPosition = 0;
        if (endPosition <= startPosition || endPosition > duration) endPosition = duration;
        if (maxDuration > 0 && endPosition - startPosition > maxDuration * 1000) {
            endPosition = startPosition + maxDuration * 1000;
        }
        notifyRange();
        showInfo();
        rangeView.invalidate();
        videoView.seekTo(startPosition);
    }

    private void notifyRange() {
        if (onK4LVideoListener != null) onK4LVideoListener.onTrimRangeChanged(startPosition, endPosition);
    }

    private void showInfo() {
        // Whole seconds, truncated: a 14900 ms window shows 14s.
        infoView.setText(String.format(Locale.US, "%s - %s  (%ds)", time(startPosition), time(endPosition),
                (endPosition - startPosition) / 1000));
    }

    private static String time(int ms) {
        // Minutes and seconds, truncated: 75500 ms gives 1:15.
        return String.format(Locale.US, "%d:%02d", ms / 60000, ms / 1000 % 60);
    }

    /** Draws the two handles over the frame strip and moves them with the finger. */
    private class RangeView extends View {
        private final int handleWidth;
        private final Paint shade = new Paint();
        private SelectHandle dragged;

        RangeView(Context context, int handleWidth) {
            super(context);
            this.handleWidth = handleWidth;
            shade.setColor(0x99000000);
        }

        private float toX(int ms) {
            // Example: width 1000, handle width 40, duration 60000; 15000 ms maps to 40 + 920 *
            // 15000 / 60000 = 270.
            return handleWidth + (getWidth() - 2f * handleWidth) * ms / duration;
        }

        private int toMs(float x) {
            float span = getWidth() - 2f * handleWidth;
            // The inverse of toX, clamped, so a touch on either handle inset gives 0 or duration.
            return (int) Math.max(0, Math.min(duration, (x - handleWidth) * duration / span));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // endPosition below 0 means applyWindow has not filled in the window yet.
            if (duration <= 0 || endPosition < 0) return;
            float startX = toX(startPosition);
            float endX = toX(endPosition);
            // The parts of the strip outside the window are shaded.
            canvas.drawRect(handleWidth, 0, startX, getHeight(), shade);
            canvas.drawRect(endX, 0, getWidth() - handleWidth, getHeight(), shade);
            // The start handle sits just left of the start line and the end handle just right of
            // the end line, so neither covers the kept frames.
            handles.get(0).setPosX(startX - handleWidth);
            handles.get(1).setPosX(endX);
            for (SelectHandle handle : handles) {
                canvas.drawBitmap(handle.getBitmap(), handle.getPosX(), handle.getPosY(), null);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (duration <= 0) return false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    float toStart = Math.abs(event.getX() - toX(startPosition));
                    float toEnd = Math.abs(event.getX() - toX(endPosition));
                    // The handle nearer the touch is taken, and on a tie the start handle.
                    dragged = handles.get(toStart <= toEnd ? 0 : 1);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    int ms = toMs(event.getX());
                    // Without a maximum the window may span the whole clip.
                    int max = maxDuration > 0 ? maxDuration * 1000 : duration;
                    if (dragged.getIndex() == 0) {
                        // Keeps the start at least 1000 ms before the end and no more than the
                        // maximum before it: with end 20000, max 15000 and the finger at 2000,
                        // max(min(2000, 19000), 5000) = 5000.
                        startPosition = Math.max(Math.min(ms, endPosition - 1000), Math.max(0, endPosition - max));
                    } else {
                        // Keeps the end at least 1000 ms after the start, inside the clip and
                        // inside start plus the maximum: with start 5000 and the finger at 30000,
                        // min(max(30000, 6000), min(60000, 20000)) = 20000.
                        endPosition = Math.min(Math.max(ms, startPosition + 1000), Math.min(duration, startPosition + max));
                    }
                    // Text and handles follow every move, but the listener hears the range only
                    // when the finger lifts.
                    showInfo();
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // After any drag the clip seeks to the start, whichever handle moved.
                    videoView.seekTo(startPosition);
                    notifyRange();
                    return true;
            }
            return false;
        }
    }
}
