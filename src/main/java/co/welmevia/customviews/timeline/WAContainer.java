/*
 * The toro Container subclass used as the timeline's list, which TimelineContainer calls directly
 * to pass on window visibility and focus changes.
 */
package co.welmevia.customviews.timeline;

import android.content.Context;
import android.util.AttributeSet;

import im.ene.toro.widget.Container;

public class WAContainer extends Container {
    public WAContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Overridden as public so TimelineContainer can call it; it only defers to the parent.
     */
    @Override public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }
}
