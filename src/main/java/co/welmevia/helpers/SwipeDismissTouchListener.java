package co.welmevia.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

/* Implements swipe-to-dismiss by dragging the target view vertically.
  * Once released past an eighth of the touched view's height, the target view is moved off screen and dismissed. */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    /**
     * The view that moves. It can differ from the view receiving touch events, whose height sets
     * the threshold.
     */
    private final View targetView;
    private final DismissListener dismissListener;
    private DragListener dragListener;
    /**
     * Recomputed on every touch event as one eighth of the touched view's height.
     */
    private int threshold;
    private float downY;
    /**
     * Set only when the press starts inside targetView's hit rect; moves and releases are ignored
     * otherwise.
     */
    private boolean dragging = false;

    public SwipeDismissTouchListener(View targetView, DismissListener dismissListener, DragListener dragListener) {
        this.targetView = targetView;
        this.dismissListener = dismissListener;
        this.dragListener = dragListener;
    }

    private void animateTranslation(int canvasHeight) {
        float startPos = targetView.getTranslationY();
        // Translate off screen if we're dismissing it, otherwise to 0
        float endPos = startPos < -threshold ? -canvasHeight :
                (startPos > threshold ? canvasHeight : 0);
        // Only a slide off screen leads to the dismiss callback, which fires after the 200 ms
        // animation ends.
        final boolean dismiss = endPos != 0;
        final ObjectAnimator anim = ObjectAnimator.ofFloat(targetView, "translationY",
                startPos, endPos);
        anim.setDuration(200);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (dismiss) notifyDismiss();
            }
        });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Drag listeners also get every animated value, so they see the slide back or away
                // as well as the finger drag.
                notifyDrag((float) animation.getAnimatedValue(), threshold);
            }
        });
        anim.start();
    }

    private void notifyDismiss() {
        if (dismissListener != null)
            dismissListener.onDismiss();
    }

    private void notifyDrag(float currentOffset, int maxOffset) {
        if (dragListener != null)
            dragListener.onDrag(currentOffset, maxOffset);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        threshold = view.getHeight() / 8;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                Rect rect = new Rect();
                // getHitRect gives coordinates in targetView's parent, while event coordinates are
                // relative to the touched view. The check therefore lines up when the touched view
                // is that parent.
                targetView.getHitRect(rect);
                if (rect.contains((int) event.getX(), (int) event.getY()))
                    dragging = true;
                // Recorded even when the press misses the target, but read only while dragging.
                downY = event.getY();
                // Returning true for the down event keeps the rest of the gesture coming to this
                // listener.
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (dragging) {
                    dragging = false;
                    animateTranslation(view.getHeight());
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (dragging) {
                    // The translation follows the finger directly, with no clamp, in either
                    // direction.
                    float amt = event.getY() - downY;
                    targetView.setTranslationY(amt);
                    notifyDrag(amt, threshold);
                }
                return true;
            }
        }
        return false;
    }

    public interface DragListener {
        void onDrag(float offset, int threshold);
    }
}
