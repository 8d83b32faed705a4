/*
 * Binds filter thumbnail items to rows holding an image and a name, and highlights one selected
 * row with a blue color and a medium font. Tapping a thumbnail reports the item's filter to the
 * FilterListener, records that position and rebinds every row. The item list is held by reference,
 * so an owner that changes it and notifies the adapter changes what is shown. selectFilter turns a
 * filter name into an index through FilterUtils, so the highlight lands on the right row only when
 * the items follow FilterUtils.getFilters order.
 */
package co.welmevia.mediaeditor.filterlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.app.R;
import co.welmevia.mediaeditor.filters.FilterUtils;
import co.welmevia.mediaeditor.listeners.FilterListener;

import app.util.AppFonts;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    /**
     * Starts at 0, so the first row is highlighted before any choice. In FilterUtils order that
     * row is the none filter.
     */
    private int selectedPosition = 0;
    private List<com.zomato.photofilters.utils.ThumbnailItem> items;
    private FilterListener listener;
    private Context context;

    public FilterAdapter(List<com.zomato.photofilters.utils.ThumbnailItem> items, FilterListener listener, Context context) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {

        final com.zomato.photofilters.utils.ThumbnailItem item = items.get(position);
        holder.thumbnail.setImageBitmap(item.image);
        holder.thumbnail.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click uses the position given at bind time. The full rebind that
                        // follows keeps every row's highlight consistent with the new selection.
                        listener.onFilterChanged(item.filter);
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }
                });
        holder.name.setText(item.filterName);
        // Exactly one row matches selectedPosition. Every other row gets the muted color and the
        // regular font.
        if (selectedPosition == position) {
            holder.name.setTextColor(ContextCompat.getColor(context, R.color.color_1b9cec));
            holder.name.setTypeface(AppFonts.getInstance(holder.name.getContext()).robotoMedium);
        } else {
            holder.name.setTextColor(ContextCompat.getColor(context, R.color.color_9FA9BA));
            holder.name.setTypeface(AppFonts.getInstance(holder.name.getContext()).robotoRegular);
        }
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(context).inflate(R.layout.thumbnail_item, parent, false);
        return new FilterViewHolder(view);
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView name;

        public FilterViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.thumbnail);
            name = itemView.findViewById(R.id.filter_name);
        }
    }

    public void clearSelection() {
        // Moves the highlight back to row 0 without telling the listener.
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    public int selectFilter(String selectedFilter) {
        // For an unknown name, FilterUtils returns the filter count. When items has the same
        // count, no row matches, so nothing is highlighted.
        selectedPosition = FilterUtils.indexOfFilter(selectedFilter);
        notifyDataSetChanged();
        return selectedPosition;
    }
}
