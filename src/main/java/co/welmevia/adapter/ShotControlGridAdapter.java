/*
 * Shows Share items in a grid of cells, each one third of the screen width tall. Each cell shows a
 * thumbnail, a play icon for anything other than a photo, and a check mark. A tap on the thumbnail
 * flips the share's flagged state and shows or hides the check mark in place. The state lives on
 * the Share itself, so a recycled cell shows it correctly when getView reads it again.
 */
package co.welmevia.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.image.ImageHelper;
import app.model2.Share;
import app.model2.ShotType;
import co.welmevia.app.R;

import java.util.ArrayList;
import java.util.List;

public class ShotControlGridAdapter extends BaseAdapter {
	
	private static final int MEDIA = 0;
	private Context context;
	private List<Share> items = new ArrayList<>();
	
	public ShotControlGridAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Adding from the last item to the first, each at index 0, keeps the input order: for [A,B,C],
	 * C goes in first, then B before it, then A, giving [A,B,C].
	 */
	public void setItems(List<Share> items) {
		this.clearItems();

		for (int i = items.size() -1; i >= 0; i--) {
			this.items.add(0, items.get(i));
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Does not notify the adapter; setItems notifies after it has refilled the list.
	 */
	public void clearItems() {
		this.items.clear();
	}
	
	@Override public Share getItem(int position) {
		return items.get(position);
	}
	
	public List<Share> getItems() {
		return items;
	}
	
	@Override public long getItemId(int position) {
		return position;
	}
	
	@Override public int getCount() {
		return items.size();
	}
	
	/**
	 * Every cell uses the same layout, so one view type is enough.
	 */
	@Override public int getItemViewType(int position) {
		return MEDIA;
	}

	
	@Override public View getView(final int position, View convertView, ViewGroup parent) {
		Share share = items.get(position);
		ShotControlGridHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_shotcontrol_grid, null);
			
			holder = new ShotControlGridHolder();
			
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.rl_item_msgrid);
			holder.thumbnailImage = (ImageView) convertView.findViewById(R.id.iv_grid);
			holder.playIcon = (ImageView) convertView.findViewById(R.id.iv_play);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.imageViewCheck);
			
			// The cell height is set only when a view is first inflated: a 1080px-wide screen
			// gives 360px cells.
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			holder.layout.setLayoutParams(
					new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dm.widthPixels / 3));
			
			convertView.setTag(holder);
		} else {
			holder = (ShotControlGridHolder) convertView.getTag();
		}
		
		holder.thumbnailImage.setBackgroundColor(context.getResources().getColor(R.color.media_background));

		ImageHelper.loadFirstThumbnailImage(share, holder.thumbnailImage);
		
		holder.playIcon.setVisibility(share.getMedia().getType() == ShotType.PHOTO_SHOT ? View.GONE : View.VISIBLE);

        if (items.get(position).isFlagged()) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
        final ShotControlGridHolder finalHolder = holder;
        holder.thumbnailImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Updates the check icon directly without notifying the adapter, so only this cell
                // changes.
                if (items.get(position).isFlagged()) {
                    items.get(position).setFlagged(false);
                    finalHolder.checkIcon.setVisibility(View.GONE);
                } else {
                    items.get(position).setFlagged(true);
                    finalHolder.checkIcon.setVisibility(View.VISIBLE);
                }
                
            }
        });
		return convertView;
	}
	
	class ShotControlGridHolder {
		RelativeLayout layout;
		ImageView thumbnailImage, playIcon, checkIcon;
	}
	
}
