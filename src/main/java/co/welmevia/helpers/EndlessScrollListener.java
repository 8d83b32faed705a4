package co.welmevia.helpers;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

// Implementation of the scroll listener
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;
    // The current offset index of data you have loaded
    private int currentPage = 0;
    // The total number of items in the dataset after the last load
    private int previousTotal = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    // Sets the starting page index
    private int startingPageIndex = 0;

    RecyclerView.LayoutManager layoutManager;

    // Initially set up our listener for the list
    public EndlessScrollListener(RecyclerView.LayoutManager layoutManager) {
        setLayoutManager(layoutManager);
    }

    // Helper to extract the largest element from an array
    public int getLastVisiblePosition(int[] lastVisiblePositions) {
        int maxSize = 0;
        for (int i = 0; i < lastVisiblePositions.length; i++) {
            if (i == 0) {
                maxSize = lastVisiblePositions[i];
            } else if (lastVisiblePositions[i] > maxSize) {
                maxSize = lastVisiblePositions[i];
            }
        }
        return maxSize;
    }

    // Call when resetting the data from scratch
    public void reset() {
        // With loading set to true, the next growth in item count is taken as the first page
        // arriving.
        currentPage = startingPageIndex;
        previousTotal = 0;
        loading = true;
    }

    // On scroll for the list
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition;

        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastVisibleItemPositions =
                    ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisibleItemPosition = getLastVisiblePosition(lastVisibleItemPositions);
        } else if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition =
                    ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition =
                    ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else {
            // Other layout managers count as position 0, so a load triggers only while there are
            // fewer items than visibleThreshold.
            lastVisibleItemPosition = 0;
        }

        // If the item count dropped, the list was invalidated, so we go back
        // to the starting page.
        if (totalItemCount < previousTotal) {
            this.currentPage = this.startingPageIndex;
            this.previousTotal = totalItemCount;
            // An empty list waits for the first page before it can trigger another load.
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the total item count.
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }
        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount && dy > 0) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, recyclerView);
            // loading stays true until the item count grows, so a burst of scroll events requests
            // only one page.
            loading = true;
        }
    }

    /**
     * onLoad is called when we need to load more data
     *
     * @param page            the page to load
     * @param totalItemsCount the current number of items
     * @param view            the scrolled recycler view
     */
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

    // Store the layout manager used by the recycler view
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // If the layout manager is a grid, we need to increase the visibleThreshold
        // by the number of columns shown to account for the number of grid items
        if (layoutManager instanceof GridLayoutManager) {
            visibleThreshold =
                    visibleThreshold * ((GridLayoutManager) layoutManager).getSpanCount();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            visibleThreshold =
                    visibleThreshold * ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
    }

}
