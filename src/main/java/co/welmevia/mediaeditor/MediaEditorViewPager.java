/*
 * ViewPager that never intercepts a touch in its lower half, so drags there reach the child views
 * instead of turning the page.
 */
package co.welmevia.mediaeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MediaEditorViewPager extends ViewPager {


    public MediaEditorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // For example, with a height of 1000, touches below y = 500 are left to the children.
        if (ev.getY() > getHeight()/2) return false;
        return super.onInterceptTouchEvent(ev);
    }
}
