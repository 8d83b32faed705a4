/*
 * Shows place autocomplete predictions in a RecyclerView, each row holding the main text, an
 * optional secondary line, a picture and a following label. setItems replaces the list and
 * addItems appends, both refreshing the whole view. The picture comes from the prediction's first
 * POI media when there is one, otherwise a default drawable, and onViewRecycled clears it so
 * reused rows start blank.
 */
package co.welmevia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.app.R;

import com.makeramen.roundedimageview.RoundedImageView;

import app.image.ImageHelper;
import app.image.ImageLoader;
import app.model.MediaKind;
import app.autocomplete.Prediction;
import app.model3.FollowStatus;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class PlaceSearchAdapter extends RecyclerView.Adapter<PlaceSearchAdapter.PlaceViewHolder> {

    private List<Prediction> items = new ArrayList<>();
    private BaseActivity context;

    public PlaceSearchAdapter(BaseActivity context, BaseFragment fragment) {
        this.context = context;
    }

    public void addItems(List<Prediction> items) {
        // Appends without checking for duplicates, so a prediction passed twice is shown twice.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setItems(List<Prediction> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Prediction getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(PlaceViewHolder holder, int position) {
        Prediction member = items.get(position);
        // Concatenating with the empty string turns the main text into a String for setText.
        holder.location.setText("" + member.getStructuredFormatting().getMainText());
        // The secondary line is hidden with GONE, not INVISIBLE, so a prediction without one takes
        // no space for it.
        if (member.getStructuredFormatting().getSecondaryText() != null) {
            holder.locationDetail.setVisibility(View.VISIBLE);
            holder.locationDetail.setText("" + member.getStructuredFormatting().getSecondaryText());
        } else {
            holder.locationDetail.setVisibility(View.GONE);
        }
        // The first media item is used only when the POI exists and its media list is non-empty;
        // otherwise the default picture is set, so a reused row never keeps another place's image.
        if (member.getPoi() != null && member.getPoi().getMedia() != null && !member.getPoi().getMedia().isEmpty()) {
            // Media with no public URL is loaded through ImageLoader as a thumbnail; media with
            // one is loaded straight from that URL.
            if (member.getPoi().getMedia().get(0).getPublicUrl() == null) {
                ImageLoader.loadMedia(member.getPoi().getMedia().get(0), holder.image, MediaKind.THUMBNAIL_IMAGE);
            } else {
                ImageHelper.loadUrl(member.getPoi().getMedia().get(0).getPublicUrl(), holder.image);
            }
        } else {
            holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.default_pictures));
        }
        // The label text is set again on every bind; only its visibility depends on the follow
        // state.
        holder.followingLabel.setText(context.getResources().getString(R.string.string_following));
        // Visible only for FOLLOWING; a null state or any other value hides it.
        if (member.getFollowState() != null && member.getFollowState().equals(FollowStatus.FOLLOWING))
            holder.followingLabel.setVisibility(View.VISIBLE);
        else
            holder.followingLabel.setVisibility(View.GONE);
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_places, parent, false);

        return new PlaceViewHolder(itemView);
    }

    @Override
    public void onViewRecycled(PlaceViewHolder holder) {
        super.onViewRecycled(holder);
        holder.image.setImageDrawable(null);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes whenever the list shifts.
        return position;
    }

    public class PlaceViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView image;

        TextView locationDetail;
        TextView location;
        TextView followingLabel;

        private PlaceViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.roundedImageView);
            locationDetail = itemView.findViewById(R.id.tv_location_detail);
            location = itemView.findViewById(R.id.tv_location);
            followingLabel = itemView.findViewById(R.id.textviewFollowing);
            LinearLayout linearLayoutRoot = itemView.findViewById(R.id.linearLayoutRoot);
        }
    }

}
