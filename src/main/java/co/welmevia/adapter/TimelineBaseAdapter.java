package co.welmevia.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.actions.AppActions;
import app.ads.cache.PromoFeed;
import app.model.shot.MediaType;
import app.model.AdType;
import app.model2.Share;
import app.ui.base.BaseActivity;
import co.welmevia.adapter.timeline.TimelineViewHolder;
import co.welmevia.adapter.timeline.TimelineViewHolder2;
import co.welmevia.customviews.timeline.LayoutType;
import co.welmevia.customviews.timeline.TimelineType;
import co.welmevia.customviews.timeline.WAContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for displaying a list of {@link Share} items. This adapter uses {@link TimelineViewHolder}
 * as base class of its ViewHolders. Holders based on {@link TimelineViewHolder2} get their scroll helper
 * attached and detached together with their views.
 */
public abstract class TimelineBaseAdapter extends RecyclerView.Adapter<TimelineViewHolder>
        implements androidx.lifecycle.LifecycleObserver, im.ene.toro.CacheManager {
    /**
     * Base list for display items
     */
    protected List<Share> items = new ArrayList<>();
    /**
     * Decides the view types in getItemViewType: LINEAR maps share types to 1 to 5, while any
     * other layout only tells a null share type (6) apart from everything else (0).
     */
    private LayoutType layoutType;
    /**
     * Instance of {@link BaseActivity} which uses this adapter
     */
    private BaseActivity session;
    private WAContainer container;

    public TimelineBaseAdapter(BaseActivity session, WAContainer container, LayoutType layoutType) {
        this.session = session;
        this.container = container;
        this.layoutType = layoutType;
    }

    public TimelineBaseAdapter(BaseActivity session, WAContainer container) {
        this.session = session;
        this.container = container;
        // The two-argument constructor always starts in LINEAR layout, so it gets the full set of
        // view types.
        layoutType = LayoutType.LINEAR;
    }

    /**
     * Injects promo items into the given list, counting from the given start index
     */
    private List<Share> prepareItems(List<Share> shares, int startIndex) {
        // startIndex is how many items already come before the new ones. appendItems passes the
        // valid item count and replaceItems passes 0.
        return PromoFeed.injectTimelinePromos(session, shares, startIndex);
    }


    @Override
    public void onBindViewHolder(TimelineViewHolder holder, int position) {
    }

    /**
     * Called when a timeline viewholder is detached from the window. Holders based on
     * {@link TimelineViewHolder2} detach their scroll helper here.
     */
    @Override
    public void onViewDetachedFromWindow(TimelineViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Only TimelineViewHolder2 holders have a scroll helper. This detach pairs with the attach
        // in onViewAttachedToWindow.
        if (holder instanceof TimelineViewHolder2) ((TimelineViewHolder2) holder).detachScrollHelper();
    }


    @Override
    public void onViewRecycled(TimelineViewHolder holder) {
        super.onViewRecycled(holder);
        holder.recycle();
    }


    public void setLayoutType(LayoutType layoutType){
        this.layoutType=layoutType;
    }

    public abstract TimelineType getTimelineType();

    public void setItems(List<Share> items){
        // The old list is cleared before the reference is swapped, so a caller still holding it
        // sees it emptied. No notify is sent here; the caller must notify.
        clearItems();
        this.items = items;
    }

    @Override
    public Object getKeyForOrder(int i) {
        return i;
    }

    /**
     * Append new list of {@link Share} items to end of current items. This method includes injection
     * of promo items if there is any
     */
    public void appendItems(List<Share> shares) {
        // The start index counts only items with a non-null id, while lastIndex counts every
        // entry. Example: 10 items, 2 of them without an id, gives start index 8, and the
        // insertion is notified at 10.
        shares = prepareItems(shares, getValidItems().size());
        int lastIndex = items.size();
        // shares now holds the prepared list, so the notified count includes any injected promos.
        this.items.addAll(shares);
        notifyItemRangeInserted(lastIndex, shares.size());
    }

    /**
     * Replace current item list with the new list of {@link Share} items. This method includes injection
     * of promo items if there is any
     */
    public void replaceItems(List<Share> shares) {
        this.items.clear();
        // Keeps the same list instance, unlike setItems, and restarts promo injection from 0.
        items.addAll(prepareItems(shares, 0));
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // items can be null after setItems(null), so this returns 0 instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list or an out-of-range position gets type 0.
        if (items.size() > 0 && position < items.size()) {
            Share share = items.get(position);
            if (layoutType == LayoutType.LINEAR) {
                if (share.getShareType() == null) return 5;

                // A promotion whose media is neither photo nor video falls through to 0. getAdInfo
                // and getContent are expected to be non-null for promotions.
                if (share.getShareType() == AdType.PROMOTION) {
                    if (share.getAdInfo().getContent().getMediaType() == MediaType.PHOTO_SHOT)
                        return 1;
                    else if (share.getAdInfo().getContent().getMediaType() == MediaType.VIDEO_SHOT)
                        return 2;
                } else {
                    if (share.getShareType() == AdType.FACEBOOK_ADS)
                        return 3;
                    else if (share.getShareType() == AdType.ADMOB_NATIVE)
                        return 4;
                }
            } else {
                if (share.getShareType() == null) return 6;
            }
        }

        return 0;
    }

    /**
     * Clear items, checking the list for null first
     */
    public void clearItems(){
        if(items!=null) items.clear();
    }

    /**
     * Checks whether a {@link Share} item with the given id already exists in {@link #items} or not.
     * Compare based on {@link Share#getShareId()}
     */
    public boolean containsItem(Long id) {
        // The probe Share carries only the id. contains() goes through Share.equals, so a match
        // depends on how that compares the id.
        Share share = new Share();
        share.setShareId(id);
        if (items == null || items.isEmpty()) return false;
        return items.contains(share);
    }

    public WAContainer getContainer() {
        return container;
    }

    public List<Share> getItems() {
        return items;
    }

    /**
     * Returns the {@link #items} which have a non null {@link Share#getShareId()}
     */
    public List<Share> getValidItems(){
        List<Share> list=new ArrayList<>();
        // Always returns a new list and never null. Null entries and entries without an id are
        // skipped.
        if(items!=null && items.size()>0){
            for (int i = 0; i < items.size(); i++) {
                if(items.get(i)!=null && items.get(i).getShareId()!=null)
                    list.add(items.get(i));
            }
        }
        return list;
    }

    public BaseActivity getSession() {
        return session;
    }

    /**
     * Replace the {@link Share} with the same id held by {@link #items} with the new instance and
     * notify {@link #notifyItemChanged(int, Object)} to refresh the item
     *
     * @param share {@link Share}
     */
    public void updateItem(Share share) {
        // The update is ignored when indexOfPost gives -1 or an index past the end. The true
        // payload reaches the three-argument onBindViewHolder as a partial bind.
        int index = AppActions.indexOfPost(items, share.getShareId());
        if (items != null && index > -1 && items.size() > index) {
            items.set(index, share);
            notifyItemChanged(index, true);
        }
    }

    /**
     * Remove the {@link Share} item with the same id from the list
     */
    public void removeItem(Share share) {
        // Same bounds rule as updateItem: an unknown id removes nothing.
        int index = AppActions.indexOfPost(items, share.getShareId());

        if (items != null && index > -1 && items.size() > index) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void removeItemById(Long id) {
        Share share = new Share();
        share.setShareId(id);
        removeItem(share);
    }

    /**
     * Binds the holder with the current items and logs how long binding took.
     */
    @Override
    public void onBindViewHolder(TimelineViewHolder holder, int position, List<Object> payloads) {
        // The default super call forwards to the two-argument onBindViewHolder, which is empty
        // here. The real binding is holder.bind below.
        super.onBindViewHolder(holder, position, payloads);
        long time = System.currentTimeMillis();
        holder.setAdapter(this);
        holder.bind(holder, items, position, payloads);
        long time2 = System.currentTimeMillis();
        // getItemViewType is evaluated a second time on every bind, only for this log line.
        timber.log.Timber.d("HolderPerf > pos:" + position + " type: " + getItemViewType(position) + " time:" + (time2 - time));
    }

    @Override
    public TimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A throwaway TimelineViewHolder builds the holder that matches viewType.
        return (new TimelineViewHolder(parent)).createViewHolder(parent, viewType);
    }

    /**
     * Called each time a timeline viewholder is attached to the window. Holders based on
     * {@link TimelineViewHolder2} attach their scroll helper here.
     */
    @Override
    public void onViewAttachedToWindow(TimelineViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Counterpart of onViewDetachedFromWindow; only TimelineViewHolder2 holders get a scroll
        // helper.
        if (holder instanceof TimelineViewHolder2) ((TimelineViewHolder2) holder).attachScrollHelper();
    }
}
