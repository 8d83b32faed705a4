/*
 * Custom layout that hosts a pager of per-shot editor fragments and keeps it in step with an
 * optional ShareMediaSelector. Adding or removing media updates both the selector and the adapter,
 * choosing media in the selector moves the pager, and selecting a page passes that page's shot to
 * the selector's deselectMedia. The adapter's shot list is the single source of positions, and its
 * cached fragments are how resetEdits and setPlaybackPosition reach live editors.
 */
package co.welmevia.mediaeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import app.model2.ShareMedia;
import app.ui.base.BaseActivity;

import co.welmevia.app.R;
import co.welmevia.customviews.ShareMediaSelector;

import java.util.List;

public class MediaEditorPagerLayout extends RelativeLayout {

    private MediaEditorViewPager viewPager;
    private ShareMediaSelector shareMediaSelector;
    private ShotPagerAdapter adapter;

    public MediaEditorPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPager(context);
    }

    private void setupPager(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_media_editor_pager, this);

        viewPager = (MediaEditorViewPager) view.findViewById(R.id.media_editor_pager);
        // Keeps up to five pages on each side of the current one alive, which keeps their
        // fragments in adapter.fragments for resetEdits and setPlaybackPosition.
        viewPager.setOffscreenPageLimit(5);

        // The context must be a BaseActivity, or this cast fails. Behavior 0 is
        // FragmentStatePagerAdapter's setUserVisibleHint mode.
        adapter = new ShotPagerAdapter(((BaseActivity) getContext()).getSupportFragmentManager(), 0);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                ShareMedia media = adapter.getShots().get(position);
                if (shareMediaSelector != null) shareMediaSelector.deselectMedia(media);
            }
        });
    }

    /**
     * Marks the media as local-only and adds it to the selector and the adapter. The adapter
     * ignores media it already holds, so adding again simply jumps to the existing page. Returns
     * the media's page index.
     */
    public int addShareMedia(ShareMedia media) {
        media.setLocalOnly(true);
        if (shareMediaSelector != null) shareMediaSelector.addMedia(media);
        adapter.addShot(media);
        int position = indexOfMedia(media);
        viewPager.setCurrentItem(indexOfMedia(media));
        return position;
    }

    public int indexOfMedia(ShareMedia shareMedia) {
        return adapter.getShots().indexOf(shareMedia);
    }

    /**
     * The index is read before removal, so this returns the former position, or -1 if the media
     * was not present.
     */
    public int removeShareMedia(ShareMedia media) {
        int position = adapter.getShots().indexOf(media);
        if (shareMediaSelector != null) shareMediaSelector.removeMedia(media);
        adapter.removeShot(media);
        return position;
    }

    public List<ShareMedia> getShareMediaList() {
        return adapter.getShots();
    }

    /**
     * Resets only the first cached editor whose shot equals media. A page whose fragment is not
     * currently cached is left unchanged.
     */
    public void resetEdits(ShareMedia media) {
        for (int i = 0; i < adapter.fragments.size(); i++) {
            if (adapter.fragments.valueAt(i).getShot().equals(media)) {
                adapter.fragments.valueAt(i).reset();
                return;
            }
        }
    }

    /**
     * Sends the trim position to every cached video editor; image editors are skipped.
     */
    public void setPlaybackPosition(int playbackPosition) {
        if (adapter != null && adapter.fragments != null) {
            int size = adapter.fragments.size();
            for (int i = 0; i < size; i++) {
                BaseShotEditorFragment fragment = adapter.fragments.valueAt(i);
                if (fragment instanceof VideoEditorFragment) {
                    ((VideoEditorFragment) fragment).setTrimPosition(playbackPosition);
                }
            }
        }
    }

    /**
     * selector must not be null; choosing media in it moves the pager to that media's index.
     */
    public void setShareMediaSelector(ShareMediaSelector selector) {
        this.shareMediaSelector = selector;
        shareMediaSelector.setSelectorListener(new ShareMediaSelector.SelectorListener() {
            @Override
            public void onMediaSelected(ShareMedia media) {
                int newPosition = adapter.getShots().indexOf(media);
                viewPager.setCurrentItem(newPosition);
            }

            @Override
            public void onPositionChanged(int position) {

            }

            @Override
            public void onMediaRemoved(ShareMedia media) {
            }
        });
    }
}
