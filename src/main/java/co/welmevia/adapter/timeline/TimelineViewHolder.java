/*
 * Base view holder for timeline rows, and the factory that maps view types 0 to 6 to their layouts
 * and subclasses. Subclasses override bind and recycle, which do nothing here. The recycler view,
 * the items and the host activity are all reached through the adapter given to setAdapter, so it
 * must be assigned before those getters or any bind runs.
 */
package co.welmevia.adapter.timeline;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.adapter.TimelineBaseAdapter;
import co.welmevia.app.R;

import app.model2.Share;
import app.ui.base.BaseActivity;
import app.util.ScreenUtils;

import java.util.List;

public class TimelineViewHolder extends RecyclerView.ViewHolder {
  /**
   * These are static, so every holder shares them, and each construction overwrites both with the
   * current dimension and screen width.
   */
  static int mediaHeight;
  static int itemWidth;

  private TimelineBaseAdapter adapter;

  /**
   * Maps a click to the share at the holder's current adapter position and drops positions outside
   * the items list, such as -1 for a removed row; subclasses override onItemClick.
   */
  public class ItemClickListener implements View.OnClickListener {

    private TimelineViewHolder holder;
    private List<Share> items;

    public ItemClickListener(TimelineViewHolder holder, List<Share> items) {
      this.holder = holder;
      this.items = items;
    }

    @Override public void onClick(View view) {
      final int adapterPosition = holder.getAdapterPosition();
      if (adapterPosition >= 0 && adapterPosition < items.size()) {
        onItemClick(items.get(adapterPosition), adapterPosition);
      }
    }

    public void onItemClick(Share share, int adapterPosition) {

    }

  }

  public TimelineViewHolder(View itemView) {
    super(itemView);
    Resources resources = itemView.getResources();

    //cached dimensions
    mediaHeight = resources.getDimensionPixelSize(R.dimen.timeline_media_height);
    itemWidth = ScreenUtils.getRealWidth();
  }

  /**
   * This is an instance method, so callers already need a holder; types 1 and 2 share the
   * promotion layout but get different holders, and any type outside 0 to 6 throws
   * IllegalArgumentException.
   */
  public TimelineViewHolder createViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater =
        (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view;
    TimelineViewHolder viewHolder;
    switch (viewType) {
      case 0:
        view = inflater.inflate(R.layout.timeline_item_blank, parent, false);
        viewHolder = new BlankViewHolder(view);
        break;
      case 1:
        view = inflater.inflate(R.layout.timeline_item_promotion, parent, false);
        viewHolder = new PromotionHolder(view);
        break;
      case 2:
        view = inflater.inflate(R.layout.timeline_item_promotion, parent, false);
        viewHolder = new PromotionVideoHolder(view);
        break;
      case 3:
        view = inflater.inflate(R.layout.timeline_item_facebook_ads, parent, false);
        viewHolder = new AdHolder(view);
        break;
      case 4:
        view = inflater.inflate(R.layout.timeline_item_admob_native_ads, parent, false);
        viewHolder = new AdMobHolder(view);
        break;
      case 5:
        view = inflater.inflate(R.layout.timeline_item_multi, parent, false);
        viewHolder = new TimelineViewHolder2(view);
        break;
      case 6:
        view = inflater.inflate(R.layout.timeline_item_grid, parent, false);
        viewHolder = new GridViewHolder(view);
        break;
      default:
        throw new IllegalArgumentException("Non supported view type: " + viewType);
    }
    return viewHolder;
  }

  public void bind(TimelineViewHolder viewHolder, List<Share> items, int adapterPosition,
      List<Object> payloads) {
    // do nothing
  }

  public void recycle() {
    // do nothing
  }

  public TimelineBaseAdapter getAdapter() {
    return adapter;
  }

  public void setAdapter(TimelineBaseAdapter adapter) {
    this.adapter = adapter;
  }

  /**
   * getRecyclerView, getItems and getHost all dereference the adapter, so each one throws until
   * setAdapter has been called.
   */
  public RecyclerView getRecyclerView() {
    return getAdapter().getContainer();
  }

  public List<Share> getItems() {
    return getAdapter().getItems();
  }

  public BaseActivity getHost() {
    return getAdapter().getSession();
  }
}
