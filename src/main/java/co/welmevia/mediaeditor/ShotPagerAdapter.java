/*
 * Pager adapter that builds one editor fragment per shot and caches it by position in fragments,
 * which MediaEditorPagerLayout reads to reach live editors. destroyItem drops the cache entry and
 * getItem reuses or creates one. Adding a shot leaves the existing pages in place. Removing one
 * sets itemsChanged around notifyDataSetChanged, so for that pass alone getItemPosition returns
 * POSITION_NONE and every page is rebuilt.
 */
package co.welmevia.mediaeditor;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.model2.ShareMedia;

import java.util.ArrayList;
import java.util.List;

public class ShotPagerAdapter extends FragmentStatePagerAdapter {

    List<ShareMedia> shots = new ArrayList<>();
    SparseArray<BaseShotEditorFragment> fragments = new SparseArray<>();
    private boolean itemsChanged;

    ShotPagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        // Any exception from the base finishUpdate is logged and swallowed instead of propagated.
        try {
            super.finishUpdate(container);
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
    }

    @Override
    public int getCount() {
        return shots.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {

        if (itemsChanged) {
            // notify adapter to use getItem to recreate the pages
            return POSITION_NONE;
        } else {
            // instances exist in fragmentManager
            return POSITION_UNCHANGED;
        }
    }

    @Override
    public Fragment getItem(int position) {
        ShareMedia shot = shots.get(position);

        BaseShotEditorFragment fragment = fragments.get(position);
        if (fragment == null) {
            fragment = BaseShotEditorFragment.createFor(shot);
            fragments.put(position, fragment);
        }
        return fragment;
    }

    void addShot(ShareMedia shot) {

        // Duplicates are detected with equals; an already present shot changes nothing and
        // triggers no notification.
        if (!shots.contains(shot)) {
            shots.add(shot);
            notifyDataSetChanged();
        }

    }

    List<ShareMedia> getShots() {
        return shots;
    }

    void removeShot(ShareMedia shot) {
        shots.remove(shot);

        // The flag is true only during this notifyDataSetChanged call, which forces a full page
        // rebuild.
        itemsChanged = true;
        notifyDataSetChanged();
        itemsChanged = false;
    }
}
