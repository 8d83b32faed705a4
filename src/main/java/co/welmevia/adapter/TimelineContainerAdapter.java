package co.welmevia.adapter;

import app.actions.AppActions;
import app.model2.Share;
import app.ui.base.BaseActivity;
import co.welmevia.customviews.timeline.LayoutType;
import co.welmevia.customviews.timeline.TimelineType;
import co.welmevia.customviews.timeline.WAContainer;

/**
 * Adapter for container timeline
 *
 */
public class TimelineContainerAdapter extends TimelineBaseAdapter {
    /**
     * Stays OTHER until setTimelineType is called.
     */
    private TimelineType timelineType = TimelineType.OTHER;

    public TimelineContainerAdapter(BaseActivity session, WAContainer container, LayoutType layoutType) {
        super(session, container, layoutType);
    }

    /**
     * Inserts the {@link Share} item at the index given by {@link AppActions#findFirstVisible}, if that index
     * lies inside {@link #items}
     *
     * @param share
     */
    public void insertItem(Share share) {
        int index = AppActions.findFirstVisible(this.items, share.getShareId());
        // Inserts only when the index is below the current size. An index equal to the size, or
        // any index in an empty list, inserts nothing.
        if (items.size() > index) {
            items.add(index, share);
            notifyItemInserted(index);
        }
    }

    /**
     * Delete {@link Share} item from {@link #items} List and notify the removal
     *
     * @param share {@link Share} item to delete
     */
    public void deleteItem(Share share) {
        int index = AppActions.indexOfPost(this.items, share.getShareId());
        // Only -1 is treated as absent; any other value is used as an index directly.
        if (index != -1) {
            items.remove(index);//remove the item in target index
            notifyItemRemoved(index);//remove the target view
        }
    }

    public void setTimelineType(TimelineType timelineType) {
        this.timelineType = timelineType;
    }

    @Override
    public TimelineType getTimelineType() {
        return timelineType;
    }

    /**
     * Replace the item with the same id in {@link #items} and notify the change
     *
     * @param share
     */
    public void replaceItem(Share share) {
        int index = AppActions.indexOfPost(this.items, share.getShareId());
        if (index != -1) {
            items.set(index, share);
            // No payload here, so the holder gets a full rebind, unlike updateItem's partial one.
            notifyItemChanged(index);
        }
    }
}
