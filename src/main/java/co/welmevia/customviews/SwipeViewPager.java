package co.welmevia.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be limited to one direction or turned off; pages can still be
 * changed in code.
 */
public class SwipeViewPager extends ViewPager {

    public enum SwipeDirection { all, left, right, none }

    private SwipeDirection direction = SwipeDirection.all;
    private boolean pagingEnabled = true;
    private float initialX;

    public SwipeViewPager(Context context) {
        super(context);
    }

    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowedSwipeDirection(SwipeDirection direction) {
        this.direction = direction;
    }

    /** false turns swiping off in every direction. */
    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isSwipeAllowed(event) && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isSwipeAllowed(event) && super.onInterceptTouchEvent(event);
    }

    /** left lets the finger move left (to the next page), right lets it move right. */
    private boolean isSwipeAllowed(MotionEvent event) {
        if (!pagingEnabled || direction == SwipeDirection.none) return false;
        if (direction == SwipeDirection.all) return true;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            initialX = event.getX();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float diffX = event.getX() - initialX;
            if (diffX > 0 && direction == SwipeDirection.left) return false;
            if (diffX < 0 && direction == SwipeDirection.right) return false;
        }
        return true;
    }
}
