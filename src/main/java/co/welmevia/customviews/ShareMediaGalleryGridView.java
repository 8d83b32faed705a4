/*
 * A grid that lists the user's saved shot media, filtered for a given help node and orientation.
 * At construction it inflates its layout, creates a GalleryAdapter2 and reads the saved media from
 * PrefsStore once. showGallery then filters that list, hands the result to the adapter and shows
 * an empty-state text when nothing matches. Taps go to the GalleryGridListener that
 * setGalleryGridListener gives the adapter.
 */
package co.welmevia.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.actions.ShotHelper;
import app.shot.HelpNode;
import app.model2.ShareMedia;
import app.ui.base.BaseActivity;
import app.util.PrefsStore;

import co.welmevia.adapter.GalleryAdapter2;
import co.welmevia.app.R;

import java.util.ArrayList;
import java.util.List;

public class ShareMediaGalleryGridView extends RelativeLayout {
    private BaseActivity host;
    private GridView gridView;
    private TextView emptyView;

    private GalleryGridListener galleryListener;
    private GalleryAdapter2 galleryAdapter;
    /**
     * Snapshot of the saved media taken in setupAdapter. showGallery filters this list and never
     * reloads it.
     */
    private List<ShareMedia> shareMediaList;

    public interface GalleryGridListener {
        void onMediaSelected(ShareMedia shareMedia);
    }

    public ShareMediaGalleryGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_gallery_gridview, this);
        initViews(context, view);
    }

    /**
     * Keeps only media whose isLandscape equals the requested orientation, then applies the check
     * that matches the node's code key in FOR_LISTING mode. An unknown key keeps every media of
     * that orientation, and the input order is preserved.
     */
    private List<ShareMedia> filterMedia(HelpNode helpNode, boolean isLandscape) {
        List<ShareMedia> filteredList = new ArrayList<>();
        for (ShareMedia shareMedia : shareMediaList) {
            if (shareMedia.isLandscape() == isLandscape) {
                switch (helpNode.getCodeKey()) {
                    case "Earthpix":
                        // Media that fails the earth check may still pass the selfie check
                        if (ShotHelper.checkEarthShot(shareMedia, ShotHelper.CheckMode.FOR_LISTING)) {
                            filteredList.add(shareMedia);
                        } else if (ShotHelper.checkSelfie(shareMedia, ShotHelper.CheckMode.FOR_LISTING)) {
                            filteredList.add(shareMedia);
                        }
                        break;
                    case "VLog":
                        if (ShotHelper.checkVLog(shareMedia, ShotHelper.CheckMode.FOR_LISTING)) {
                            filteredList.add(shareMedia);
                        }
                        break;
                    case "Selfie":
                        if (ShotHelper.checkSelfie(shareMedia, ShotHelper.CheckMode.FOR_LISTING)) {
                            filteredList.add(shareMedia);
                        }
                        break;
                    default:
                        filteredList.add(shareMedia);
                }
            }
        }

        return filteredList;
    }

    private void setupAdapter() {
        galleryAdapter = new GalleryAdapter2(host);
        // galleryListener is still null at this point during construction; setGalleryGridListener
        // hands the real listener to the adapter later.
        galleryAdapter.setItemClickListener(galleryListener);
        gridView.setAdapter(galleryAdapter);
        shareMediaList = PrefsStore.getSavedShotMedias(host);
    }

    private void initViews(Context context, View view) {
        // In the layout editor the method stops here, leaving host, gridView and the adapter
        // unset.
        if (isInEditMode()) return;
        // The view must be inflated with a BaseActivity context, or this cast throws
        // ClassCastException.
        host = (BaseActivity) context;
        gridView = view.findViewById(R.id.gridViewGalerySelection);
        emptyView = view.findViewById(R.id.textViewNoSavedShot);
        emptyView.setText(context.getString(R.string.no_saved_shot));

        setupAdapter();
    }

    /**
     * Reports this view's own visibility. showGallery does not change it, so the caller shows and
     * hides the view.
     */
    public boolean isGalleryShown() {
        return getVisibility() == VISIBLE;
    }

    public void showGallery(HelpNode helpNode, boolean isLandscape) {
        List<ShareMedia> filteredList = filterMedia(helpNode, isLandscape);

        galleryAdapter.replaceItems(filteredList);
        // The empty-state text shows only when the filter kept nothing.
        emptyView.setVisibility((filteredList.isEmpty()) ? VISIBLE : GONE);
    }

    public void setGalleryGridListener(GalleryGridListener listener) {
        this.galleryListener = listener;
        galleryAdapter.setItemClickListener(listener);
    }
}
