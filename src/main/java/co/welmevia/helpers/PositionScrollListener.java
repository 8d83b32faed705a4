package co.welmevia.helpers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

/**
 * Combines pager-style snapping with position reporting. After each scroll event it finds the view
 * this snap helper would snap to, and tells the listener when that view's adapter position differs
 * from the last one reported. Snapping itself needs the helper to be attached to the RecyclerView;
 * setPositionChangedListener only installs the scroll callback.
 */
public class PositionScrollListener extends PagerSnapHelper {

    private PositionChangedListener listener;
    /**
     * Starts at 0, so no callback fires until a position other than 0 is found. NO_POSITION also
     * counts as a change.
     */
    private int lastPosition = 0;


    public interface PositionChangedListener {

        void onPositionChanged(int position);
    }

    private int findCenterPosition(RecyclerView recyclerView) {

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();

        if (manager == null)
            return RecyclerView.NO_POSITION;

        View closetView = findSnapView(manager);

        if (closetView == null) return RecyclerView.NO_POSITION;

        return manager.getPosition(closetView);
    }

    private void
    notifyPositionChanged(RecyclerView recyclerView) {
        int newPosition = findCenterPosition(recyclerView);
        boolean positionChanged = lastPosition != newPosition;
        if (positionChanged) {
            lastPosition = newPosition;
            if (listener != null) {
                listener.onPositionChanged(newPosition);
            }
        }
    }

    public void setPositionChangedListener(RecyclerView recyclerView, PositionChangedListener listener) {
        this.listener = listener;
        // setOnScrollListener replaces any listener set earlier through the same method.
        if (recyclerView != null)
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    notifyPositionChanged(recyclerView);
                }
            });
    }
}
