/*
 * Supplies a feed-based SHOTMOD timeline to BaseTimelineFragment, fetching its shares by passing
 * the state holder's state to getSmTimeline on the inherited api.
 */
package co.welmevia.app;

import co.welmevia.customviews.timeline.TimelineType;

import app.model2.Share;
import app.ui.base.StateHolder;

import java.util.List;

import retrofit2.Call;

public class ShotModTimelineFragment extends BaseTimelineFragment {
    @Override
    public Call<List<Share>> fetchTimeline(final StateHolder stateHolder) {
        return  api.getSmTimeline(stateHolder.state);
    }
    @Override
    public TimelineType getTimelineType() {
        return TimelineType.SHOTMOD;
    }
    @Override public boolean isFeedBased() {
        return true;
    }
}
