/*
 * Shows a horizontal list of filter previews next to a loading spinner, and relays taps from
 * FilterAdapter to its own FilterListener. generateThumbnails runs on the AsyncTask executor. It
 * shrinks the image, builds one preview per filter through ThumbnailBuilder, then on the UI thread
 * replaces the contents of the list shared with the adapter. setSelectedFilter reports the named
 * filter to the listener, then on the UI thread shows the list, hides the spinner and highlights
 * and scrolls to that filter. reset returns to the first entry and reports a default Filter. The
 * context must be a BaseActivity, because UI work is posted through it.
 */
package co.welmevia.mediaeditor.photofilter.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.app.R;
import co.welmevia.mediaeditor.filterlist.FilterAdapter;
import co.welmevia.mediaeditor.filters.FilterUtils;
import co.welmevia.mediaeditor.image.filters.SpacingItemDecoration;
import co.welmevia.mediaeditor.filters.ThumbnailBuilder;
import co.welmevia.mediaeditor.listeners.FilterListener;

import app.ui.base.BaseActivity;

import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

public class FilterTool extends FrameLayout implements FilterListener {

    RecyclerView recyclerView;
    Context context;
    FilterListener listener;
    FilterAdapter adapter;
    String selectedFilter;
    ProgressBar progressBar;
    /**
     * The same list instance is given to the adapter. It is changed only in the UI-thread block of
     * generateThumbnails.
     */
    List<com.zomato.photofilters.utils.ThumbnailItem> filters;

    public FilterTool(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_filters_list, this);
        progressBar = view.findViewById(R.id.progressBarLoading);
        filters = new ArrayList<>();
        adapter = new FilterAdapter(filters, this, context);
        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        int horizontalSpaceSize =
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        recyclerView.addItemDecoration(new SpacingItemDecoration(horizontalSpaceSize));
        recyclerView.setAdapter(adapter);
        // With a null image the background task returns at once, so the list stays empty until a
        // bitmap is supplied.
        generateThumbnails(null);
    }

    @Override
    public void onFilterChanged(Filter filter) {
        // Relays adapter taps. A tap is dropped when no listener has been set.
        if (listener != null) listener.onFilterChanged(filter);
    }

    public void generateThumbnails(final Bitmap image) {
        AsyncTask.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        if (image == null) return;

                        // Squeezes the image to 100×100 whatever its aspect ratio.
                        // ThumbnailBuilder later rescales it to thumbnail_size.
                        final Bitmap smallImage = Bitmap.createScaledBitmap(image, 100, 100, false);
                        if (smallImage == null) return;

                        ThumbnailBuilder builder = new ThumbnailBuilder();
                        builder.reset();

                        // The local list declared next shadows the field list shared with the
                        // adapter, hence FilterTool.this below.
                        List<Filter> filters = FilterUtils.getFilters(context);
                        for (Filter filter : filters) {
                            com.zomato.photofilters.utils.ThumbnailItem d = new com.zomato.photofilters.utils.ThumbnailItem();
                            // Every item starts from the same small bitmap. The builder replaces
                            // each item's image with its own scaled, filtered result.
                            d.image = smallImage;
                            d.filter = filter;
                            d.filterName = filter.getName();
                            builder.add(d);
                        }
                        // The shared list is refilled and the adapter notified on the UI thread.
                        final List<com.zomato.photofilters.utils.ThumbnailItem> items = new ArrayList<>();
                        // Builds into a separate list so the adapter's list is touched only on the
                        // UI thread.
                        items.addAll(builder.buildThumbnails(context));
                        ((BaseActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (FilterTool.this.filters != null) FilterTool.this.filters.clear();
                                FilterTool.this.filters.addAll(items);
                                // A full notify is used because the whole list has been replaced.
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
    }

    public void setSelectedFilter(String selectedFilter) {
        this.selectedFilter = selectedFilter;
        // An unknown or empty name gives a default Filter. The listener is called on the caller's
        // thread, before the UI block runs.
        Filter filter = FilterUtils.findFilter(selectedFilter);
        if (listener != null) listener.onFilterChanged(filter);
        ((BaseActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                // The index comes from FilterUtils order. An unknown name gives the filter count,
                // which matches no row.
                int index = FilterTool.this.adapter.selectFilter(FilterTool.this.selectedFilter);
                recyclerView.scrollToPosition(index);
            }
        });
    }

    public void reset() {
        // Touches views directly, so it has to be called on the UI thread. A new default Filter is
        // reported as the cleared choice.
        recyclerView.scrollToPosition(0);
        adapter.clearSelection();
        if (listener != null) listener.onFilterChanged(new Filter());
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }
}
