package co.welmevia.camera;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class TouchGestureListener implements View.OnTouchListener {
    private Context context;
    private GestureDetector gestureDetector;
    private GestureCallback listener;
    /**
     * Static, so the long-press state is shared by every instance; onTouch clears it on the
     * ACTION_UP or ACTION_CANCEL that ends the long press.
     */
    private static boolean longPressed;

    /**
     * Constructor
     *
     * @param context
     * @param listener Gesture callback.
     */
    public TouchGestureListener(Context context, GestureCallback listener) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Turned off so the second touch of a double tap does not also report a long
                // press; onTouch turns it back on after every event.
                gestureDetector.setIsLongpressEnabled(false);
                if (TouchGestureListener.this.listener != null) {
                    TouchGestureListener.this.listener.onDoubleTap();
                }
                return super.onDoubleTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (TouchGestureListener.this.listener != null) {
                    TouchGestureListener.this.listener.onLongPress();
                }
                longPressed = true;
                super.onLongPress(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (TouchGestureListener.this.listener != null) {
                    TouchGestureListener.this.listener.onSingleTap();
                }
                return super.onSingleTapConfirmed(e);
            }
        });
        // Assigned after the detector is built; the callbacks read the field when they fire, so
        // they see this value.
        this.listener = listener;
        this.context = context;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        gestureDetector.onTouchEvent(motionEvent);
        // onPress fires on every ACTION_DOWN, whatever gesture it turns out to be.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (listener != null) {
                listener.onPress();
            }
        }
        if ((motionEvent.getAction() == MotionEvent.ACTION_UP
                || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) && longPressed) {
            // define what to do when user stops clicking on button or view.
            if (listener != null) {
                listener.onLongPressRelease();
            }
            longPressed = false;
        }

        // If long click event canceled previously, set it as enables so it can work for next gestures.
        gestureDetector.setIsLongpressEnabled(true);

        // Consumes every event so this view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    public interface GestureCallback {
        void onSingleTap();

        void onLongPressRelease();

        void onPress();

        void onLongPress();

        void onDoubleTap();
    }
}
