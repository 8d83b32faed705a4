/*
 * Feeds Share entries for one challenge into a RecyclerView, choosing among seven view types from
 * each share's type and media and building rows through ChallengeViewHolder's factory. It also
 * builds the paging request: buildRequest, also reached through getOffset, packs the device's
 * saved location and the share ids already shown so the next page can leave them out.
 * getItemsWithId and isEmpty let callers inspect the loaded list.
 */
package co.welmevia.adapter;

import android.view.ViewGroup;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.adapter.challenge.viewholder.ChallengeViewHolder;
import co.welmevia.application.WAApplication;
import app.model4.IdList;
import app.challenge.Challenge;
import app.chat.ChatDraft;
import app.model.shot.MediaType;
import app.model.AdType;
import app.model2.Share;
import app.model2.ShotType;
import app.ui.base.BaseActivity;
import app.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends BaseListAdapter<Share> {

    public Challenge challenge;

    public FeedAdapter(BaseActivity context, Challenge challenge) {
        super(context);
        this.challenge = challenge;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // decide the view type;
    @Override
    public int getItemViewType(int i) {

        // Types: 1 photo or 2 video for a share with no share type, judged by the first media
        // (which must exist); 3 or 4 for promoted photo or video; 5 for AdMob native; 6 for
        // Facebook ads; 0 for out-of-range positions or anything else. These numbers must match
        // what ChallengeViewHolder.createHolder builds.
        Share item = null;
        // An empty list or a position past the end skips every branch and falls through to type 0.
        if (items != null && items.size() > 0 && i < items.size()) {
            item = items.get(i);
            if (item.getShareType() == null) { //  Other's share case
                if (item.getMediaList().get(0).getType().equals(ShotType.PHOTO_SHOT)) {
                    return 1;
                }
                if (item.getMediaList().get(0).getType().equals(ShotType.VIDEO_SHOT)) {
                    return 2;
                }
            } else if (item.getShareType() == AdType.PROMOTION) { // PROMOTED
                // A promoted share whose media is neither photo nor video also ends with type 0.
                if (item.getAdInfo().getMedia().getType() == MediaType.PHOTO_SHOT) {
                    return 3;
                }
                if (item.getAdInfo().getMedia().getType() == MediaType.VIDEO_SHOT) {
                    return 4;
                }
            } else {
                if (item.getShareType() == AdType.ADMOB_NATIVE) { // Admob
                    return 5;
                }
                if (item.getShareType() == AdType.FACEBOOK_ADS) { // Facebook
                    return 6;
                }
            }
        }
        return 0;
    }

    public Challenge getChallenge() {
        return challenge;
    }

    /**
     * Keeps list order and drops null entries and shares whose id is null; a missing or empty list
     * yields an empty list.
     */
    public List<Share> getItemsWithId() {

        List<Share> itemsWithID = new ArrayList<>();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i ++) {
                if (items.get(i) != null && items.get(i).getShareId() != null) {
                    itemsWithID.add(items.get(i));
                }
            }
        }

        return itemsWithID;
    }

    public ChatDraft getOffset() { return buildRequest(); }

    public List<Share> getShares() { return getItems(); }

    /**
     * Unlike getItemsWithId, every entry's id is added unfiltered, so a null id goes into the seen
     * list as a null Long.
     */
    public ChatDraft buildRequest() {

        ChatDraft request = new ChatDraft();
        // The location comes from stored preferences read through the application instance, not
        // through the activity.
        request.setCurrentLocation(PrefsStore.getLocation(WAApplication.getAppInstance()));

        IdList seenIds = new IdList();
        List<Long> ids = new ArrayList<>();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                ids.add(items.get(i).getShareId());
            }
        }
        // An empty list still sets an IdList holding an empty id list.
        seenIds.setIds(ids);
        request.setSeenIds(seenIds);

        return request;
    }


    public boolean isEmpty() {

        // True for a missing list as well as an empty one.
        return items == null || items.size() == 0;
    }

    @Override
    public BaseChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ChallengeViewHolder(parent).createHolder(parent, viewType);
    }
}
