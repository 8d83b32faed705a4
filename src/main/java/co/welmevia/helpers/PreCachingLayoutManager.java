package co.welmevia.helpers;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A linear layout manager that lays out extra space beyond the visible area, so items just off
 * screen are bound ahead of time. It also smooth-scrolls targets to the start edge. The extra
 * space comes from setExtraLayoutSpace when that value is positive, and otherwise from a fixed 600
 * pixels.
 */
public class PreCachingLayoutManager extends LinearLayoutManager {

    /**
     * -1 means unset; zero or any negative value also falls back to the 600-pixel default in
     * getExtraLayoutSpace.
     */
    private int extraLayoutSpace = -1;

    private boolean horizontalScrollEnabled = true;

    /**
     * Precaching linear layout manager.
     *
     * @param context the context.
     */
    public PreCachingLayoutManager(Context context) {
        super(context);
    }

    public void setExtraLayoutSpace(int extraLayoutSpace) {
        this.extraLayoutSpace = extraLayoutSpace;
    }

    public PreCachingLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollHorizontally() {
        // Horizontal scrolling needs both this flag and a horizontal orientation in the base
        // class.
        return horizontalScrollEnabled && super.canScrollHorizontally();
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        if (extraLayoutSpace > 0) {
            return extraLayoutSpace;
        }
        return 600;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is made for each request. It asks this manager for the scroll direction,
        // so reversed layouts scroll the right way.
        PreCachingSmoothScroller preCachingSmoothScroller = new PreCachingSmoothScroller(recyclerView.getContext());
        preCachingSmoothScroller.setTargetPosition(position);
        startSmoothScroll(preCachingSmoothScroller);
    }

    private class PreCachingSmoothScroller extends LinearSmoothScroller {

        public PreCachingSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return PreCachingLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // Vertical targets end flush with the top edge rather than at the nearest edge.
            return LinearSmoothScroller.SNAP_TO_START;
        }
    }

}
