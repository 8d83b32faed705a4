/*
 * Discover timeline: pages come from api.getDiscoverTimeline with the StateHolder cursor, items
 * are shown unchanged, and as a feed-based timeline the container cache is enabled.
 */
package co.welmevia.app;

import co.welmevia.customviews.timeline.TimelineType;

import app.ui.base.StateHolder;
import app.model2.Share;

import java.util.List;

import retrofit2.Call;

public class DiscoverTimelineFragment extends BaseTimelineFragment {

    @Override
    public Call<List<Share>> fetchTimeline(StateHolder nextId) {
        return api.getDiscoverTimeline(nextId.state);
    }

    @Override
    public boolean isFeedBased() {
        return true;
    }

    @Override
    public TimelineType getTimelineType() {
        return TimelineType.DISCOVER;
    }
}
