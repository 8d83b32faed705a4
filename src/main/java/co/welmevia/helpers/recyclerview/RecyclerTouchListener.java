/*
 * Turns touches on a RecyclerView into item tap and long-press callbacks. Events reach a
 * GestureDetector through onInterceptTouchEvent, which reports a finished tap; long presses are
 * reported from the detector's onLongPress. Nothing is ever intercepted, so scrolling and touches
 * on child views keep working.
 */
package co.welmevia.helpers.recyclerview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener  {

    private GestureDetector gestureDetector;
    private ItemClickListener listener;


    public RecyclerTouchListener(Context context, RecyclerView recyclerView, ItemClickListener listener) {

        this.listener = listener;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent report true for the up event
                // that ends a tap, which is the signal onInterceptTouchEvent waits for.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && listener != null) {
                    listener.onItemLongClick(child, recyclerView.getChildPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        View child = rv.findChildViewUnder(e.getX(), e.getY());

        // Because of short-circuiting, the detector only sees events that land on a child while a
        // listener is set; touches over empty space are never fed to it.
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, rv.getChildPosition(child));
        }

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
