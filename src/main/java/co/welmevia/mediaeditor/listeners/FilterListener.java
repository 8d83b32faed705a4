package co.welmevia.mediaeditor.listeners;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * Receives the Filter chosen from the filter list or set by the code.
 */
public interface FilterListener {
    void onFilterChanged(Filter filter);
}
