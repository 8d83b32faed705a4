/*
 * Shows Share posts as a grid of cells, each one third of the screen width tall. Each cell shows
 * the thumbnail of the share's first media, a play icon when that media is not a photo, and a
 * multi-media icon when the share has more than one. Tapping a thumbnail opens the post pager with
 * the whole list, the tapped share's id and the source given to the constructor. buildShotGroup
 * gathers the shares' ids in grid order.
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

import app.actions.AppActions;
import app.image.ImageHelper;
import app.model2.Share;
import app.model2.ShotType;
import app.model4.IdList;
import app.ui.base.BaseActivity;
import co.welmevia.app.R;

import java.util.ArrayList;
import java.util.List;

public class ShotMediaGridAdapter extends BaseAdapter {
	
	private Context context;
	private List<Share> items = new ArrayList<>();
    /**
     * Passed on unchanged to openPostPager, so the pager knows which screen the grid came from.
     */
    String source;

	public ShotMediaGridAdapter(Context context, String source) {
		this.context = context;
        this.source = source;
	}
	
	/**
	 * Redraws the whole grid even though only the end has changed.
	 */
	public void appendItems(List<Share> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	public void setItems(List<Share> items) {
		this.clearItems();
		// Inserting from the end at index 0 keeps the input order, the same as the add loop in
		// ShotControlGridAdapter.
		for (int i = items.size() -1; i >= 0; i--) {
			this.items.add(0, items.get(i));
		}
		notifyDataSetChanged();
	}
	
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
	
	@Override public int getItemViewType(int position) {
		return 0;
	}
	
	@Override public View getView(final int position, View convertView, ViewGroup parent) {
		Share share = items.get(position);
		ShotMediaGridHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_shots_grid, null);
			
			holder = new ShotMediaGridHolder();
			
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.rl_item_msgrid);
			holder.thumbnailImage = (ImageView) convertView.findViewById(R.id.iv_grid);
			holder.playIcon = (ImageView) convertView.findViewById(R.id.iv_play);
			holder.multiMediaIcon = (ImageView) convertView.findViewById(R.id.ivMultiMedia);

			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			holder.layout.setLayoutParams(
					new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dm.widthPixels / 3));
			
			convertView.setTag(holder);
		} else {
			holder = (ShotMediaGridHolder) convertView.getTag();
		}
		
		holder.thumbnailImage.setBackgroundColor(context.getResources().getColor(R.color.media_background));
        // Each share must have at least one media, because index 0 is read for the thumbnail, the
        // play icon and the count.
        ImageHelper.loadThumbnail(share.getMediaList().get(0), holder.thumbnailImage);
		holder.playIcon.setVisibility(share.getMediaList().get(0).getType() == ShotType.PHOTO_SHOT ? View.GONE : View.VISIBLE);
		holder.multiMediaIcon.setVisibility(share.getMediaList().size() <= 1 ? View.GONE : View.VISIBLE);
		holder.thumbnailImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The pager gets the adapter's live list and the share id, not the position, to
				// find the starting post.
				AppActions.openPostPager((BaseActivity)context, items, items.get(position).getShareId(), source);
			}
		});
		
		return convertView;
	}
	
	class ShotMediaGridHolder {
		RelativeLayout layout;
		ImageView thumbnailImage, playIcon, multiMediaIcon;
	}

	/**
	 * Keeps grid order; an empty grid yields an IdList with an empty id list.
	 */
	public IdList buildShotGroup() {
		IdList shotGroup = new IdList();
		List<Long> ids = new ArrayList<>();
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				ids.add(items.get(i).getShareId());
			}
		}
		shotGroup.setIds(ids);
		return shotGroup;
	}

	/**
	 * Keeps the caller's list itself and does not notify. Later calls to setItems, clearItems or
	 * appendItems therefore change that same list, and the grid redraws only on the next notify.
	 */
	public void assignItems(List<Share> items) { 
		this.items = items;
	}
}
