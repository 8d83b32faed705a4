/*
 * A strip of selected share media backed by a RecyclerView and a SelectedImageAdapter. Every
 * public method forwards to the adapter, which holds the items, the selected position and the
 * listeners, so this view keeps no state beyond its references to them.
 */
package co.welmevia.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.model2.ShareMedia;
import app.ui.base.BaseActivity;

import co.welmevia.adapter.SelectedImageAdapter;
import co.welmevia.app.R;

import java.util.List;

public class ShareMediaSelector extends ConstraintLayout {
    private RecyclerView recyclerView;
    private SelectedImageAdapter selectorAdapter;
    private BaseActivity host;

    public interface SelectorListener {
        void onMediaSelected(ShareMedia shareMedia);

        void onPositionChanged(int position);

        void onMediaRemoved(ShareMedia shareMedia);
    }

    public ShareMediaSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // The layout is inflated before the edit-mode check, so the editor preview still shows it.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_share_media_selector, this);
        if (isInEditMode()) return;
        // Requires a BaseActivity context, since the cast throws ClassCastException otherwise.
        host = (BaseActivity) context;
        recyclerView = view.findViewById(R.id.rvSelector);
        selectorAdapter = new SelectedImageAdapter(host);
        recyclerView.setAdapter(selectorAdapter);
    }

    public void addMedia(ShareMedia shareMedia) {
        selectorAdapter.addItem(shareMedia);
    }

    public void setSelectorListener(SelectorListener listener) {
        // Passes the listener to the adapter's addListener. The adapter reports selections,
        // position changes and removals through the SelectorListener methods.
        selectorAdapter.addListener(listener);
    }

    /**
     * Returns the int from the adapter's replaceItems unchanged.
     */
    public int addMediaList(List<ShareMedia> shareMediaList) {
        return selectorAdapter.replaceItems(shareMediaList);
    }

    public void removeMedia(ShareMedia shareMedia) {
        selectorAdapter.removeItem(shareMedia);
    }

    /**
     * Delegates to the adapter's selectItem with the given media.
     */
    public void deselectMedia(ShareMedia shareMedia) {
        selectorAdapter.selectItem(shareMedia);
    }

    public int getCount() {
        return selectorAdapter.getItemCount();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public ShareMedia getSelectedShareMedia() {
        return selectorAdapter.getSelectedItem();
    }

    public List<ShareMedia> getShareMediaList() {
        return selectorAdapter.getItems();
    }

    public void setPosition(int pos) {
        selectorAdapter.setSelectedPosition(pos);
    }

}
