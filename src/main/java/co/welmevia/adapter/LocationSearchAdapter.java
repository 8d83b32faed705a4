/*
 * Feeds autocomplete place predictions into a RecyclerView. setItems copies a result list into the
 * adapter's own list and redraws every row. onCreateViewHolder inflates one search row per holder,
 * and onBindViewHolder fills the holder's two text views from the prediction's structured
 * formatting. getItem lets a click handler read back the prediction at a tapped position.
 */
package co.welmevia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.app.R;

import app.autocomplete.Prediction;
import app.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class LocationSearchAdapter extends RecyclerView.Adapter<LocationSearchAdapter.LocationViewHolder> {

    private List<Prediction> items = new ArrayList<Prediction>();

    public LocationSearchAdapter(BaseActivity activity) {
    }

    /**
     * Copies the elements instead of keeping the caller's list, so later changes to that list
     * don't reach the adapter; a null argument throws from addAll after the old items have already
     * been cleared.
     */
    public void setItems(List<Prediction> items) {
       this.items.clear();
       this.items.addAll(items);
       notifyDataSetChanged();
    }

    public Prediction getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(LocationViewHolder vh, int position) {
        Prediction location = items.get(position);
        // Appending an empty string turns the value into text, so a null main text shows as the
        // word null rather than failing.
        vh.nameText.setText(location.getStructuredFormatting().getMainText() + "");
        if(location.getStructuredFormatting().getSecondaryText() != null) {
            vh.detailText.setVisibility(View.VISIBLE);
            vh.detailText.setText(location.getStructuredFormatting().getSecondaryText() + "");
        } else {
            // Hiding the detail view matters because holders are reused, and a row without
            // secondary text would otherwise show the previous prediction's detail.
            vh.detailText.setVisibility(View.GONE);
        }
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false);
        return new LocationViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public class LocationViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, detailText;

        private LocationViewHolder(View itemView) {
            super(itemView);

            detailText = (TextView) itemView.findViewById(R.id.tv_location_detail);
            nameText = (TextView) itemView.findViewById(R.id.tv_location);


        }
    }
}
