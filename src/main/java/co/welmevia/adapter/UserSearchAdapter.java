/*
 * Lists PlaceDetails entries as @-prefixed names in the comment-style search row. Entries whose
 * POI id is -1 are painted blue, and the count text is always hidden. setItems replaces the list
 * and redraws it.
 */
package co.welmevia.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model4.PlaceDetails;
import co.welmevia.app.R;

import java.util.ArrayList;
import java.util.List;

public class UserSearchAdapter extends RecyclerView.Adapter<UserSearchAdapter.UserViewHolder> {

    private List<PlaceDetails> items = new ArrayList<>();
    private Activity activity;

    public UserSearchAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        PlaceDetails user = items.get(position);
        holder.nameText.setText("@" + user.getPrettyName());

        // getPoiId is checked for null first because comparing it with -1 unboxes it; the else
        // branch restores the saved default colors so a reused holder does not stay blue.
        if(user.getPoiId() != null && user.getPoiId() == -1)
            holder.nameText.setTextColor(activity.getResources().getColor(R.color.textBlue));
        else
            holder.nameText.setTextColor(holder.defaultNameColors);

        // The shared row layout has a count field that this list never shows.
        holder.countText.setVisibility(View.GONE);
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_hashtag_comments, parent, false);

        return new UserViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<PlaceDetails> items) {
        // Keeps the caller's list without copying it.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView countText;
        private ColorStateList defaultNameColors;

        public UserViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.textViewShotHashTag);
            // Captured before any bind changes the color, so it holds the layout's original text
            // colors for restoring later.
            defaultNameColors = nameText.getTextColors();
            countText = itemView.findViewById(R.id.textViewShotHashTagCount);
        }
    }

}
