package app.core.widget.gesture.drag;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lets an attached view be dragged down inside its container. Released past a third of its
 * height it slides out of the container and is hidden; otherwise it springs back.
 */
public class DragController implements View.OnTouchListener {

    private final View container;
    private float downY;

    public DragController(Context context, View container) {
        this.container = container;
    }

    public void attach(View view) {
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                view.setTranslationY(Math.max(0, event.getRawY() - downY));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (view.getTranslationY() > view.getHeight() / 3f) {
                    view.animate().translationY(container.getHeight()).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(View.GONE);
                            view.setTranslationY(0);
                        }
                    });
                } else {
                    view.animate().translationY(0);
                }
                return true;
        }
        return false;
    }
}
