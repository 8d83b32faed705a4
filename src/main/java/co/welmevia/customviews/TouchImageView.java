/*
 * Keeps the zoom level in zoom and the pan and scale in zoomMatrix. Pinch, double tap and
 * setIsZoomEnabled change the level through zoomBy, and a one-finger scroll pans; both paths end
 * in applyZoom, which clamps the pan and sets fit matrix times zoom matrix as the image matrix. At
 * 1x the matrix is reset and the scale type first seen comes back. Every touch is consumed, and
 * while zoomed the parent is asked not to intercept.
 */
package co.welmevia.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that zooms with two fingers (up to 4x) and with a double tap, and pans while
 * zoomed. A tap reaches the double-tap listener's onSingleTapConfirmed and then the click
 * listener; a double tap that the listener handles does not zoom.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;

    /**
     * Scale and translation in view pixels, applied after the fit matrix; applyZoom rebuilds it
     * from zoom and a clamped translation.
     */
    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private GestureDetector.OnDoubleTapListener doubleTapListener;
    /**
     * Captured on the first applyZoom that has a drawable and a size, and restored whenever zoom
     * returns to 1x.
     */
    private ScaleType fitScaleType;
    private boolean zoomEnabled = true;
    /**
     * Kept between 1 and MAX_ZOOM, since every change goes through zoomBy.
     */
    private float zoom = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each pinch step multiplies the zoom about the point between the fingers.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (doubleTapListener != null && doubleTapListener.onSingleTapConfirmed(e)) return true;
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapListener != null && doubleTapListener.onDoubleTap(e)) return true;
                // Toggles between 1x and 2x about the tap point: from 1x the factor is 2, and from
                // any zoom above 1 the factor is 1/zoom, e.g. 1/3 at 3x, which lands on 1x.
                if (zoomEnabled) zoomBy((zoom > 1f ? 1f : 2f) / zoom, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return doubleTapListener != null && doubleTapListener.onDoubleTapEvent(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom <= 1f) return false;
                // distanceX is the old position minus the new one, so negating it moves the image
                // with the finger.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyZoom();
                return true;
            }
        });
    }

    public void setIsZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
        // Turning zoom off while zoomed goes straight back to 1x; the focus point is irrelevant
        // because applyZoom resets the matrix at 1x.
        if (!enabled && isZoomed()) zoomBy(1f / zoom, 0, 0);
    }

    public boolean isZoomed() {
        return zoom > 1f;
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        doubleTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees events only while zoom is enabled, but the gesture detector
        // always does, so taps and the double-tap listener work either way.
        if (zoomEnabled) scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Asked on every event while zoomed, so a surrounding pager or list cannot take over a
        // pan.
        if (isZoomed() && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamped first, and the matrix is scaled by the ratio actually applied: at 3x a factor of
        // 2 gives 4x and a matrix scale of 4/3.
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        zoomMatrix.postScale(newZoom / zoom, newZoom / zoom, focusX, focusY);
        zoom = newZoom;
        applyZoom();
    }

    /**
     * While zoomed the image is drawn fitted to the view and then through the zoom matrix, kept
     * so that it covers the view; at 1x the view's own scale type is back.
     */
    private void applyZoom() {
        Drawable drawable = getDrawable();
        // Without a drawable or a measured width nothing can be fitted; zoom keeps its value and
        // is applied on the next call.
        if (drawable == null || getWidth() == 0) return;
        // Captured before the first switch to MATRIX, so MATRIX itself is never stored as the
        // scale type to restore.
        if (fitScaleType == null) fitScaleType = getScaleType();
        if (!isZoomed()) {
            zoomMatrix.reset();
            setScaleType(fitScaleType);
            return;
        }
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // Keeps the scaled image covering the view: at 2x in a view 500 px wide, the x translation
        // is held in [-500, 0].
        float dx = Math.min(0, Math.max(getWidth() * (1 - zoom), values[Matrix.MTRANS_X]));
        float dy = Math.min(0, Math.max(getHeight() * (1 - zoom), values[Matrix.MTRANS_Y]));
        // Rebuilt as a plain scale followed by the clamped translation.
        zoomMatrix.setScale(zoom, zoom);
        zoomMatrix.postTranslate(dx, dy);
        Matrix matrix = new Matrix();
        // The drawable's intrinsic bounds are scaled and centred into the view, and the zoom
        // matrix then acts in view coordinates.
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postConcat(zoomMatrix);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }
}
