/*
 * Shows one row per PoiShares group: a place-name header above a horizontal strip of share
 * thumbnails, each strip run by its own ShareThumbAdapter. Each bind builds a new
 * ShareThumbAdapter over the group's share list and stores it back on the PoiShares, so a later
 * page load goes through whichever adapter is attached at that moment. More shares are fetched
 * when a strip holds fewer than three items, or after a set sequence of overscroll states on the
 * strip. The result is appended to the thumb adapter's list, or replaces it, and then the row's
 * progress bar is hidden. ownProfile decides which service endpoint is called.
 */
package co.welmevia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.app.R;
import co.welmevia.app.TimelineOfPoiActivity;

import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model4.IdList;
import app.ui.base.BaseActivity;
import app.model2.PoiShares;
import app.model2.Share;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PoiSharesAdapter extends RecyclerView.Adapter<PoiSharesAdapter.PoiSharesViewHolder> {

    /**
     * Public and mutable; addItems, setItems and clearItems all change this same list.
     */
    public List<PoiShares> shares;
    private BaseActivity host;
    boolean ownProfile;
    Long poiId;

    /**
     * Holds only the decor from the most recent bindShares call, because every bind overwrites it.
     */
    private me.everything.android.ui.overscroll.IOverScrollDecor sharesSnapHelper;

    public PoiSharesAdapter(BaseActivity host, boolean ownProfile, Long poiId) {
        this.shares = new ArrayList<>();
        this.host = host;
        this.ownProfile = ownProfile;
        this.poiId = poiId;
    }

    /**
     * Ids are positions, so an item's id changes whenever rows before it are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return shares.size();
    }

    /**
     * Appends after the existing groups and redraws every row.
     */
    public void addItems(List<PoiShares> items) {
        shares.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * After the clear, the groups stay in input order: inserting the last one first at index 0
     * turns [p, q] into [q], then [p, q].
     */
    public void setItems(List<PoiShares> items) {
        clearItems();
        for (int i = items.size() - 1; i >= 0; i--) {
            shares.add(0, items.get(i));
        }

        notifyDataSetChanged();
    }

    public void clearItems() {
        this.shares.clear();
    }

    public int sharesSize() {
        return shares == null ? 0 : shares.size();
    }

    public List<PoiShares> getItems() {
        return this.shares;
    }

    /**
     * Pages from the last share now in the strip, whose shareId acts as the cursor. The POI id of
     * the first share, converted to a string, is sent as pagingToken. Nothing happens when the
     * group, its adapter, or its item list is null or empty.
     */
    public void loadMoreShares(PoiShares poiShares, PoiSharesViewHolder holder) {
        if (poiShares != null && poiShares.getAdapter() != null && poiShares.getAdapter().getItems() != null && poiShares.getAdapter().getItems().size() > 0) {

            int lastIndex = poiShares.getAdapter().getItems().size() - 1;
            if (poiShares.getAdapter().getItems().size() > lastIndex) {
                Long shareId = poiShares.getAdapter().getItems().get(lastIndex).getShareId();
                fetchShares("" + poiShares.getAdapter().getItems().get(0).getPoiSummary().getId(), shareId, poiShares.getAdapter(), holder);
            }
        }
    }

    @Override
    public void onBindViewHolder(PoiSharesViewHolder holder, int position) {

        PoiShares poiShares = shares.get(position);

        // The header shows the first share's place name, and opens that place's timeline, only
        // when the group has shares and its first share is not pending. Otherwise it shows the
        // pending label and clears any click listener left over from a recycled row.
        if (poiShares.getShares() != null && poiShares.getShares().size() > 0 && !poiShares.getShares().get(0).isPending()) {
            holder.poiNameView.setText(poiShares.getShares().get(0).getPoiSummary().getName());
            holder.poiNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TimelineOfPoiActivity.launch(host, poiShares.getPoiId());
                }
            });
        } else {
            holder.poiNameView.setText(host.getString(R.string.string_pending_shares));
            holder.poiNameView.setOnClickListener(null);
        }

        // A new thumb adapter is built on every bind, over the exact list object that getShares()
        // returns. Items added through it therefore also land in this PoiShares.
        poiShares.setAdapter(new ShareThumbAdapter(poiShares.getShares(), host));

        bindShares(holder, poiShares);

    }

    private void bindShares(final PoiSharesViewHolder holder, final PoiShares poiShares) {

        holder.sharesRecycler.setAdapter(poiShares.getAdapter());
        holder.sharesRecycler.setLayoutManager(new LinearLayoutManager(host, RecyclerView.HORIZONTAL, false));
        sharesSnapHelper = me.everything.android.ui.overscroll.OverScrollDecoratorHelper.setUpOverScroll(holder.sharesRecycler, 1);
        sharesSnapHelper.setOverScrollStateListener(new me.everything.android.ui.overscroll.IOverScrollStateListener() {
            @Override
            public void onOverScrollStateChange(me.everything.android.ui.overscroll.IOverScrollDecor recyclerView, int scrollPosition, int newState) {

                // The view's tag works as a two-step latch. State 3 sets it to "2". The next state
                // 2 then starts a load, if the strip has items, and resets the tag to "1". A state
                // 2 that does not follow a state 3 only resets the tag.
                if (newState == 2) {

                    if (holder.sharesRecycler.getTag().equals("2")) {
                        if (poiShares.getAdapter().getItems() != null && poiShares.getAdapter().getItems().size() > 0) {
                            holder.loadingBar.setVisibility(View.VISIBLE);
                            loadMoreShares(poiShares, holder);
                        }
                    }

                    holder.sharesRecycler.setTag("1");
                } else if (newState == 3) {

                    holder.sharesRecycler.setTag("2");
                }
            }
        });

        // A strip with fewer than three thumbnails loads more at once, without waiting for an
        // overscroll. An empty strip is then ignored by the guard in loadMoreShares.
        if (poiShares.getAdapter() != null && poiShares.getAdapter().getItems() != null && poiShares.getAdapter().getItems().size() < 3) {
            loadMoreShares(poiShares, holder);
        }

    }


    /**
     * Creates a new service for every call, and both endpoints receive an empty IdList. With
     * ownProfile, the V2 endpoint gets the cursor and the token. Otherwise poiId goes to
     * getUserShares as its first argument.
     */
    private void fetchShares(String pagingToken, final Long shareId, final ShareThumbAdapter thumbAdapter, final PoiSharesViewHolder holder) {

        ShotApiService service = RetrofitClient.getRetrofit().create(ShotApiService.class);

        Call<List<Share>> shares;
        if (ownProfile) {
            shares = service.getSharesV2(shareId, new IdList(), pagingToken);
        } else {
            shares = service.getUserShares(poiId, shareId, new IdList(), pagingToken);
        }

        shares.enqueue(new ResponseCallback<List<Share>>(host) {
            @Override
            public void onSuccess(Response<List<Share>> response) {
                onSharesFetched(response.body(), shareId, thumbAdapter, holder);
            }
        });

    }

    /**
     * An empty result changes no items but still hides the progress bar. A null shareId replaces
     * the strip's items; any other value appends the new shares after the current last one.
     */
    private void onSharesFetched(List<Share> sharesList, Long shareId, ShareThumbAdapter thumbAdapter, PoiSharesViewHolder holder) {

        if (sharesList.size() > 0) {

            if (shareId == null) {
                thumbAdapter.replaceItems(sharesList);
            } else {
                thumbAdapter.appendItems(sharesList);
            }
        }
        holder.loadingBar.setVisibility(View.GONE);
    }

    @Override
    public PoiSharesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_myshots_list, parent, false);
        return new PoiSharesViewHolder(view);
    }

    public class PoiSharesViewHolder extends RecyclerView.ViewHolder {

        TextView poiNameView;
        RecyclerView sharesRecycler;
        ProgressBar loadingBar;

        public PoiSharesViewHolder(final View itemView) {

            super(itemView);
            poiNameView = (TextView) itemView.findViewById(R.id.tv_poiname_sl);
            sharesRecycler = (RecyclerView) itemView.findViewById(R.id.lv_shares_sl);
            // Nested scrolling is turned off so the inner horizontal list does not take part in
            // the parent's nested scrolling.
            sharesRecycler.setNestedScrollingEnabled(false);
            loadingBar = (ProgressBar) itemView.findViewById(R.id.pb_end);
        }
    }

}
