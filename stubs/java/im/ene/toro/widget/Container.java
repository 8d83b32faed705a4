// Stand-in for Toro's Container: a RecyclerView that initializes the ToroPlayer holders it shows, plays those its
// PlayerSelector picks among the ones that want to play, and saves playback state per CacheManager key (or position).
package im.ene.toro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import im.ene.toro.CacheManager;
import im.ene.toro.PlayerSelector;
import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Container extends RecyclerView {
    public enum Filter { PLAYING, MANAGING }

    private final List<ToroPlayer> managed = new ArrayList<>();
    /**
     * Saved infos live only in this map for as long as the view does; unlike Toro's Container,
     * this stub does not override the view's instance-state saving, so they are lost when the view
     * is recreated.
     */
    private final Map<Object, PlaybackInfo> infos = new HashMap<>();
    private final Runnable selectRunnable = this::select;
    private PlayerSelector playerSelector = PlayerSelector.DEFAULT;
    private CacheManager cacheManager;

    /**
     * Toro's Container also has one-argument and three-argument constructors; this stub offers
     * only the Context-and-AttributeSet one, so it can be inflated from layout XML but not built
     * in code with just a Context.
     */
    public Container(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CacheManager getCacheManager() { return cacheManager; }
    public void setCacheManager(CacheManager cacheManager) { this.cacheManager = cacheManager; }

    public void setPlayerSelector(PlayerSelector selector) {
        playerSelector = selector;
        scheduleSelect();
    }

    public List<ToroPlayer> filterBy(Filter filter) {
        List<ToroPlayer> result = new ArrayList<>();
        for (ToroPlayer p : managed) if (filter == Filter.MANAGING || p.isPlaying()) result.add(p);
        result.sort((a, b) -> Integer.compare(a.getPlayerOrder(), b.getPlayerOrder()));
        return result;
    }

    public void savePlaybackInfo(int order, PlaybackInfo info) {
        Object key = key(order);
        if (key != null && info != null) infos.put(key, info);
    }

    public SparseArray<PlaybackInfo> getLatestPlaybackInfos() {
        for (ToroPlayer p : filterBy(Filter.PLAYING)) savePlaybackInfo(p.getPlayerOrder(), p.getCurrentPlaybackInfo());
        SparseArray<PlaybackInfo> result = new SparseArray<>();
        int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
        for (int order = 0; order < count; order++) {
            Object key = key(order);
            if (key != null && infos.containsKey(key)) result.put(order, infos.get(key));
        }
        return result;
    }

    private Object key(int order) {
        if (order < 0) return null;
        return cacheManager != null ? cacheManager.getKeyForOrder(order) : Integer.valueOf(order);
    }

    private PlaybackInfo infoFor(int order) {
        Object key = key(order);
        PlaybackInfo info = key == null ? null : infos.get(key);
        return info != null ? info : new PlaybackInfo();
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder instanceof ToroPlayer && !managed.contains(holder)) {
            ToroPlayer player = (ToroPlayer) holder;
            managed.add(player);
            player.initialize(this, infoFor(player.getPlayerOrder()));
            scheduleSelect();
        }
    }

    @Override
    public void onChildDetachedFromWindow(View child) {
        super.onChildDetachedFromWindow(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder instanceof ToroPlayer && managed.remove(holder)) stop((ToroPlayer) holder, true);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) scheduleSelect();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) scheduleSelect();
        else for (ToroPlayer p : filterBy(Filter.PLAYING)) stop(p, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(selectRunnable);
        for (ToroPlayer p : new ArrayList<>(managed)) stop(p, true);
        managed.clear();
        super.onDetachedFromWindow();
    }

    private void stop(ToroPlayer p, boolean release) {
        if (p.isPlaying()) {
            savePlaybackInfo(p.getPlayerOrder(), p.getCurrentPlaybackInfo());
            p.pause();
        }
        if (release) p.release();
    }

    private void scheduleSelect() {
        removeCallbacks(selectRunnable);
        post(selectRunnable);
    }

    private void select() {
        if (getScrollState() != SCROLL_STATE_IDLE) return;
        List<ToroPlayer> candidates = new ArrayList<>();
        for (ToroPlayer p : filterBy(Filter.MANAGING)) if (p.wantsToPlay()) candidates.add(p);
        java.util.Collection<ToroPlayer> chosen = playerSelector.select(this, candidates);
        for (ToroPlayer p : filterBy(Filter.MANAGING)) {
            if (chosen.contains(p)) {
                if (!p.isPlaying()) p.play();
            } else if (p.isPlaying()) {
                stop(p, false);
            }
        }
    }
}
