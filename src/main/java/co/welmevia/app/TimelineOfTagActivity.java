/*
 * Shows a paged timeline of shots for one tag, titled with the tag's label. launch passes the tag
 * key and label as extras. onCreate reads them, sets the title, and gives the TimelineContainer a
 * data source whose requests carry the tag key and paging state, then calls initialize.
 */
package co.welmevia.app;

import android.os.Bundle;

import co.welmevia.analytics.ViewName;
import co.welmevia.customviews.timeline.LayoutType;
import co.welmevia.customviews.timeline.TimelineContainer;
import co.welmevia.customviews.timeline.TimelineDataSource;
import co.welmevia.customviews.timeline.TimelineType;

import app.chat.ChatDraft;
import app.shot.HelpNode;
import app.model2.GeoPoint;
import app.model2.Share;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;
import app.ui.base.StateHolder;
import app.util.PrefsStore;

import java.util.List;

import retrofit2.Call;

public class TimelineOfTagActivity extends TimelineBaseActivity {

    private String tag;
    private String tagLocal;
    private TimelineContainer<TagTimelineItem> timelineContainer;


    /**
     * A null node makes launch do nothing. The code key goes under "tag" and drives the requests;
     * the label goes under "tagLocal" and is used only as the title.
     */
    public static void launch(Navigator navigator, HelpNode node) {
        if (node == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("tag", node.getCodeKey());
        bundle.putString("tagLocal", node.getLabel());
        navigator.launchIntent(TimelineOfTagActivity.class, bundle, null, true);
    }

    /**
     * Request object for the container: it pairs the tag key with the inherited state, a ChatDraft
     * that carries paging and location.
     */
    private class TagTimelineItem extends StateHolder {
        String tag;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setViewName(ViewName.TagTimeline);

        super.onCreate(savedInstanceState);
        tag = getIntent().getStringExtra("tag");
        tagLocal = getIntent().getStringExtra("tagLocal");

        setToolbarTitle(tagLocal);

        timelineContainer = findViewById(R.id.timelineBaseContainer);

        timelineContainer.setDataSource(new TimelineDataSource<TagTimelineItem>() {
            @Override
            public TimelineType getTimelineType() {
                return TimelineType.TAG;
            }

            @Override
            public LayoutType getDefaultLayoutType() {
                return LayoutType.LINEAR;
            }

            @Override
            public int getSpanCount() {
                return 2;
            }

            @Override
            public Call<List<Share>> fetchShares(TagTimelineItem request) {
                BaseActivity activity = TimelineOfTagActivity.this;
                // Falls back to an empty GeoPoint when no location is stored, so every page
                // request carries a location object.
                GeoPoint lastLocation = PrefsStore.getLocation(activity);
                if (lastLocation == null) {
                    lastLocation = new GeoPoint();
                }
                request.state.setLocation(lastLocation);
                return api.getTagTimeline(request.tag, request.state);
            }

            @Override
            public TagTimelineItem createFirstPageRequest(ChatDraft updateChatDraft) {
                TagTimelineItem tagTimelineItem = new TagTimelineItem();
                tagTimelineItem.tag = tag;
                tagTimelineItem.state = updateChatDraft;
                return tagTimelineItem;
            }

            @Override
            public TagTimelineItem createPagingRequest(ChatDraft updateChatDraft) {
                TagTimelineItem tagTimelineItem = new TagTimelineItem();
                tagTimelineItem.tag = tag;
                tagTimelineItem.state = updateChatDraft;
                return tagTimelineItem;
            }

            @Override
            public List<Share> filterShares(List<Share> shares, boolean countVisibleOnly) {
                // Returns the list unchanged whatever countVisibleOnly is.
                return shares;
            }
        });

        timelineContainer.initialize();

    }

}
