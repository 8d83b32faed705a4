/*
 * Lists hashtags with their counts, choosing between a comment-style and a search-style row layout
 * from the ViewName given at construction. Data arrives only through setItems, which replaces the
 * list and redraws everything.
 */
package co.welmevia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.badge.CountedItem;
import co.welmevia.analytics.ViewName;
import co.welmevia.app.R;

import java.util.List;

/**
 * Adapter for list of {@link CountedItem} items which show a hashtag and its count.
 * Comment and shot editing screens given by {@link #viewName} use a separate item layout.
 *
 */
public class HashtagAdapter extends RecyclerView.Adapter<HashtagAdapter.HashtagViewHolder> {

    private ViewName viewName;
    /**
     * Null until setItems is called; getItemCount and onBindViewHolder read it without a null
     * check, so setItems has to run before the list is shown.
     */
    private List<CountedItem> items;

    public HashtagAdapter(ViewName name) {
        this.viewName = name;
    }

    @Override
    public void onBindViewHolder(HashtagViewHolder holder, int position) {
        CountedItem item = items.get(position);
        // The name is shown with a leading hash, so a name of summer displays as #summer.
        holder.hashtagText.setText("#" + item.getName());
        holder.countText.setText(item.getCount().toString());
    }

    @Override
    public HashtagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The five comment and shot editing screens use the comment row layout; every other
        // ViewName gets the plain search row.
        if (viewName == ViewName.CommentList || viewName == ViewName.CommentEdit || viewName == ViewName.EditShot
                || viewName == ViewName.ShotPreview || viewName == ViewName.ShotPost) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_hashtag_comments, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_hashtag, parent, false);
        }
        return new HashtagViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replace current {@link #items} and notify attached recycler with calling {@link androidx.recyclerview.widget.RecyclerView.Adapter#notifyDataSetChanged()}
     *
     * @param items
     */
    public void setItems(List<CountedItem> items) {
        // Keeps the caller's list itself, so later edits to that list show up only after another
        // notify.
        this.items = items;
        notifyDataSetChanged();
    }

    public class HashtagViewHolder extends RecyclerView.ViewHolder {

        public TextView hashtagText;
        public TextView countText;

        public HashtagViewHolder(View itemView) {
            super(itemView);
            hashtagText = itemView.findViewById(R.id.textViewShotHashTag);
            countText = itemView.findViewById(R.id.textViewShotHashTagCount);
        }
    }

}
