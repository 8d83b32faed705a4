/*
 * Static helpers over the photofilters filter pack with a localized none entry put at index 0.
 * Each call rebuilds the list from the application context. findFilter and indexOfFilter compare
 * names without regard to case.
 */
package co.welmevia.mediaeditor.filters;

import android.content.Context;

import co.welmevia.app.R;
import co.welmevia.application.WAApplication;

import com.zomato.photofilters.imageprocessors.Filter;

import java.util.List;

public class FilterUtils {

    public static Filter findFilter(String filterName) {
        // A null, empty or unmatched name gives a new default Filter rather than null.
        if (filterName == null || filterName.isEmpty()) return new Filter();
        for (Filter filter : getFilters(WAApplication.getAppInstance())) {
            if (filter.getName().equalsIgnoreCase(filterName)) {
                return filter;
            }
        }
        return new Filter();
    }

    public static int indexOfFilter(String filterName) {
        int index = 0;
        // A null or empty name gives 0. An unmatched name gives the list size: a pack of 3 filters
        // plus none returns 4.
        if (filterName == null || filterName.isEmpty()) return index;
        for (Filter filter : getFilters(WAApplication.getAppInstance())) {
            if (filter.getName().equalsIgnoreCase(filterName)) {
                return index;
            }
            index++;
        }
        return index;
    }

    // The "none" filter is always placed first in the list
    public static List<Filter> getFilters(Context context) {
        Filter noneFilter = new Filter();
        String none = context.getResources().getString(R.string.none);
        noneFilter.setName(none);
        // Inserting none at index 0 requires the list returned by FilterPack to allow insertion.
        List<Filter> filters = com.zomato.photofilters.FilterPack.getFilterPack(context);
        filters.add(0, noneFilter);
        return filters;
    }
}
