/*
 * Generic RecyclerView adapter that owns a mutable item list and leaves each row's drawing to its
 * view holder. onBindViewHolder gives the holder a reference to this adapter, then calls its bind
 * with the whole list and the position. Subclasses supply onCreateViewHolder, and holders can
 * reach the activity, listener and API service through the getters.
 */
package co.welmevia.adapter;

import androidx.recyclerview.widget.RecyclerView;

import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.ui.base.BaseActivity;
import co.welmevia.adapter.base.BaseChallengeViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<BaseChallengeViewHolder> {

	public List<T> items;
	private ItemListener<T> listener;
	private BaseActivity activity;
	/**
	 * Built once per adapter instance from RetrofitClient's Retrofit object, and handed to holders
	 * through getService.
	 */
	private ShotApiService service = RetrofitClient.getRetrofit().create(ShotApiService.class);

	public BaseListAdapter(BaseActivity activity) {
		super();
		this.activity = activity;
		items = new ArrayList<>();
	}

	public void addItems(List<T> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public void setItems(List<T> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Unlike setItems and addItems, this does not notify the RecyclerView, so the caller must
	 * trigger a refresh itself.
	 */
	public void clearItems(){
		items.clear();
	}

	public BaseActivity getActivity() {
		return activity;
	}

	public ItemListener<T> getListener() {
		return listener;
	}

	public List<T> getItems() {
		return items;
	}

	public ShotApiService getService() {
		return service;
	}

	@Override
	public void onBindViewHolder(BaseChallengeViewHolder holder, int position) {
		// The adapter is set before bind so that bind can already use its getters.
		holder.setAdapter(this);
		holder.bind(holder, items, position);
	}

	@Override
	public void onViewRecycled(BaseChallengeViewHolder holder) {
		super.onViewRecycled(holder);
		// Forwards recycling to the holder's own onRecycle hook.
		holder.onRecycle();
	}

	public void setListener(ItemListener<T> listener) {
		this.listener = listener;
	}

	public interface ItemListener<T> {
		void onSelect(T item);
	}
}
