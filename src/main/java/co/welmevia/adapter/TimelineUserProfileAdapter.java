/*
 * Timeline adapter for a user's profile shots: it reports the USERSHOT type and inherits all list
 * handling from TimelineBaseAdapter.
 */
package co.welmevia.adapter;

import app.ui.base.BaseActivity;
import co.welmevia.customviews.timeline.TimelineType;
import co.welmevia.customviews.timeline.WAContainer;

/**
 * Adapter for User profile timeline
 *
 */
public class TimelineUserProfileAdapter extends TimelineBaseAdapter {

    public TimelineUserProfileAdapter(BaseActivity session, WAContainer container) {
        // Uses the default LINEAR layout of the base class.
        super(session, container);
    }

    @Override
    public TimelineType getTimelineType() {
        return TimelineType.USERSHOT;
    }

}
