package co.welmevia.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.ycuwq.datepicker.date.DatePicker;

public class CustomDatePicker extends DatePicker {

    public CustomDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stops the parent from intercepting touch events once a touch starts on the picker,
     * so the picker scrolls instead of its parent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Disallowing interception on ACTION_DOWN keeps the parent from taking the gesture, and
        // the request lasts only for that gesture.
        ViewParent parent = getParent();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }

        // Returning false means events are never taken from the picker's own children.
        return false;
    }
}
