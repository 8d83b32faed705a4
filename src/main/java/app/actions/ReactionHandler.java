/*
 * Applies like, dislike and wow reactions to a Share optimistically: state and counts change
 * locally first, listeners are told, then the change is sent to the server, with a local undo if
 * the request fails. applyLike and applyDislike are the shared state steps; each records the
 * starting reaction in lastStepFrom, which sendVote reads to choose the undo step. Wow purchases
 * go through a confirmation dialog, toggle the wow state and deduct balance locally, then call
 * addWow. Comment taps can be gated behind a wow, and the host Navigator supplies dialogs,
 * resources and the request host.
 */
package app.actions;

import co.welmevia.app.CommentsActivity;
import co.welmevia.app.ProfileFragment;
import co.welmevia.app.R;
import co.welmevia.app.UserWowsFragment;
import co.welmevia.application.WAApplication;
import co.welmevia.customviews.header.WAProfileHeader;

import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.dialog.ChoiceListener;
import app.dialog.DialogManager;
import app.model.ShortCount;
import app.model2.Interaction;
import app.model2.ReactionType;
import app.model2.Share;
import app.model2.WowState;
import app.ui.base.Navigator;
import app.util.AppUtils;
import app.util.MediaManager;
import app.util.PrefsStore;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ReactionHandler {

    /**
     * Optional; every call to it is null-checked.
     */
    private ReactionListener listener;
    /**
     * Screen used for alerts and resources and as the ResponseCallback host.
     */
    private Navigator host;

    /**
     * Sent with addWow and passed to the comments screen alongside the share.
     */
    private String postId;

    // Reaction a share had before the latest applyDislike or applyLike step.
    private ReactionType lastStepFrom;

    public ReactionHandler(Navigator host, ReactionListener listener, String postId) {
        this.host = host;
        this.listener = listener;
        this.postId = postId;
    }

    /**
     * Must follow applyLike or applyDislike on the same share, since crossed is computed from the
     * lastStepFrom that step set. crossed is true when the step started from the opposite
     * reaction, e.g. towardLike with lastStepFrom DISLIKE. It is captured as a final local, so
     * later steps on this handler do not change which undo runs.
     */
    private void sendVote(final Share share, final boolean towardLike) {
        final boolean crossed = lastStepFrom == (towardLike ? ReactionType.DISLIKE : ReactionType.LIKE);
        if (listener != null) {
            // onDislikeUpdated is called before the request in both directions; onLikeUpdated only
            // after a successful response.
            listener.onDislikeUpdated(share);
        }

        Interaction interaction = new Interaction();
        // The server receives the share's reaction after the local step, e.g. NONE when a like was
        // taken back.
        interaction.setType(share.getInteraction());
        interaction.setLocation(PrefsStore.getLocation(WAApplication.getAppInstance()));
        Call<Void> call = RetrofitClient.getRetrofit().create(ShotApiService.class).addShareInteraction(share.getShareId(), interaction);
        call.enqueue(new ResponseCallback<Void>(host) {
            @Override
            public void onSuccess(Response<Void> response) {
                if (listener != null) {
                    listener.onLikeUpdated(share);
                }
                ShareReceiver.broadcastShare(host, share);
            }

            @Override
            protected void showError(String title, String message) {
                super.showError(title, message);
                Share reverted;
                // On failure the local step is undone: the same step is applied once more, or the
                // opposite step when the share started in the state that opposite step leads to.
                // Example: starting from NONE with 3 dislikes, applyDislike
                // gives DISLIKE and 4, and the second applyDislike gives NONE and 3 again.
                if (towardLike != crossed) {
                    reverted = applyLike(share);
                } else {
                    reverted = applyDislike(share);
                }
                if (listener != null) {
                    // The listener gets the share after the undo; the undo step also overwrites
                    // lastStepFrom.
                    listener.onVoteSaved(reverted);
                }
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                // Network failures undo the step the same way as error responses.
                super.handleNetworkError(t);
                Share reverted;
                if (towardLike != crossed) {
                    reverted = applyLike(share);
                } else {
                    reverted = applyDislike(share);
                }
                if (listener != null) {
                    listener.onVoteSaved(reverted);
                }
            }
        });
    }

    /**
     * Expects toggleWow to have already marked the share as WOW. Listeners hear onWowConfirmed and
     * the stored balance is reduced by the share's wow cost before the server replies.
     */
    private void purchaseWow(final Share share) {
        if (listener != null) {
            listener.onWowConfirmed(share);
        }
        AppActions.deductBalance(WAApplication.getAppInstance(), share.getWowSc());
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new WAProfileHeader.TotalCoinEvent(false));

        Call<Void> call = RetrofitClient.getRetrofit().create(ShotApiService.class).addWow(share.getShareId(), postId);
        call.enqueue(new ResponseCallback<Void>(host) {
            @Override
            protected void showError(String title, String message) {
                super.showError(title, message);
                if (listener != null) {
                    // On failure a second toggleWow turns WOW back to NONE and lowers the count
                    // and wowMadeSc again; the result reaches the listener through
                    // onCommentPosted.
                    listener.onCommentPosted(toggleWow(share));
                }
                AppActions.postStateEvents();
            }

            @Override
            public void onSuccess(Response<Void> response) {
                if (listener != null) {
                    listener.onWowCancelled(share);
                }
                MediaManager.prependGroup(share);
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new UserWowsFragment.RefreshEvent());
                ProfileFragment.TabCountsEvent event = new ProfileFragment.TabCountsEvent();
                // The event's own tabMapValue is set as its selected tab before posting.
                event.selectedTab = event.tabMapValue;
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(event);
                ShareReceiver.broadcastShare(host, share);
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                super.handleNetworkError(t);
                if (listener != null) {
                    // Network failures take the same undo path as error responses.
                    listener.onCommentPosted(toggleWow(share));
                }
                AppActions.postStateEvents();
            }
        });
    }

    private void openComments(Share share) {
        // Opens comments for this share and the handler's postId, tagged with PrefsStore.CODE_701.
        CommentsActivity.launch(host, share, postId, PrefsStore.CODE_701);
    }

    /**
     * Flips the wow state and keeps the WOW count and wowMadeSc in step: null or NONE becomes WOW
     * with count +1 and wowMadeSc plus wowSc; WOW becomes NONE with the reverse; any other state
     * changes nothing. The map must hold a WOW entry. Example: wowMadeSc 2.0 and wowSc 5.0, going
     * WOW to NONE gives -3.0, stored as 0.
     */
    private Share toggleWow(Share share) {
        Map<ReactionType, ShortCount> interactionMap = share.getInteractionCounts();
        ShortCount wow = interactionMap.get(ReactionType.WOW);
        double wowMadeSc = share.getWowMadeSc();

        if (share.getWow() != null) {
            if (share.getWow() != WowState.NONE) {
                if (share.getWow() == WowState.WOW) {
                    share.setWow(WowState.NONE);
                    wow.count--;
                    wowMadeSc -= share.getWowSc();
                }
            } else {
                share.setWow(WowState.WOW);
                wow.count++;
                wowMadeSc += share.getWowSc();
            }
        } else {
            share.setWow(WowState.WOW);
            wow.count++;
            wowMadeSc += share.getWowSc();
        }

        share.getInteractionCounts().put(ReactionType.WOW, wow);

        share.setWowMadeSc(wowMadeSc >= 0 ? wowMadeSc : 0);

        return share;
    }

    public boolean isCommentGated(Share share) {
        // Comments need a wow only on shares the user does not own, when
        // ShotHelper.hasWoWersComment holds and the share is not already WOW.
        return !share.isOwned() && ShotHelper.hasWoWersComment(share) && share.getWow() != WowState.WOW;
    }

    public void onCommentClick(Share share) {
        // A missing share or count map ignores the tap.
        if (share == null || share.getInteractionCounts() == null) return;
        if (isCommentGated(share)) {
            // The warning is shown only while the host is active; otherwise the tap is dropped.
            if (host != null && host.isActive()) {
                host.getHelper().showCancelableAlert(host.getContext().getString(R.string.warning), host.getContext().getString(R.string.wow_to_comment), host.getContext().getString(R.string.ok));
            }
        } else {
            openComments(share);
        }
    }

    /**
     * Always steps toward DISLIKE, so a tap on a disliked share takes the dislike back; the server
     * call follows the local step.
     */
    public void toggleDislike(Share share) {
        if (share == null || share.getInteractionCounts() == null) return;
        applyDislike(share);
        sendVote(share, false);
    }

    public void dislike(Share share) {
        if (share == null || share.getInteractionCounts() == null) return;
        // Does nothing when the share is already in the DISLIKE state. Otherwise it follows the
        // same path as toggleDislike.
        if (share.getInteraction() == ReactionType.DISLIKE) return;

        applyDislike(share);
        sendVote(share, false);
    }
    /**
     * Steps toward DISLIKE: NONE or null becomes DISLIKE (+1 dislike), DISLIKE becomes NONE (-1,
     * not below zero), LIKE becomes DISLIKE (+1 dislike, -1 like, not below zero); any other
     * reaction is left as is. Example: LIKE with 5 likes and 2 dislikes gives DISLIKE with 4 and
     * 3.
     */
    public Share applyDislike(Share share) {
        // Recorded before any change so sendVote can tell whether this step crossed from LIKE.
        lastStepFrom = share.getInteraction();
        Map<ReactionType, ShortCount> interactionMap = share.getInteractionCounts();
        ShortCount like = interactionMap.get(ReactionType.LIKE);
        ShortCount dislike = interactionMap.get(ReactionType.DISLIKE);
        ReactionType reactionNone = ReactionType.NONE;
        if (share.getInteraction() != null) {
            if (share.getInteraction() != reactionNone) {
                if (share.getInteraction() == ReactionType.DISLIKE) {
                    share.setInteraction(reactionNone);
                    if (dislike.count > 0) dislike.count--;
                } else if (share.getInteraction() == ReactionType.LIKE) {
                    share.setInteraction(ReactionType.DISLIKE);
                    dislike.count++;
                    if (like.count > 0) like.count--;
                }
            } else {
                share.setInteraction(ReactionType.DISLIKE);
                dislike.count++;
            }
        } else {
            share.setInteraction(ReactionType.DISLIKE);
            dislike.count++;
        }
        share.getInteractionCounts().put(ReactionType.LIKE, like);
        share.getInteractionCounts().put(ReactionType.DISLIKE, dislike);
        return share;
    }
    /**
     * Steps toward LIKE: NONE or null becomes LIKE, LIKE becomes NONE, DISLIKE becomes LIKE. Same
     * preconditions and zero floor as applyDislike.
     */
    public Share applyLike(Share share) {
        // Recorded before any change, as in applyDislike. Example: DISLIKE with 2 likes and 0
        // dislikes gives LIKE with 3 likes, dislikes held at 0.
        lastStepFrom = share.getInteraction();
        Map<ReactionType, ShortCount> interactionMap = share.getInteractionCounts();
        ShortCount like = interactionMap.get(ReactionType.LIKE);
        ShortCount dislike = interactionMap.get(ReactionType.DISLIKE);
        ReactionType reactionNone = ReactionType.NONE;
        if (share.getInteraction() != null) {
            if (share.getInteraction() != reactionNone) {
                if (share.getInteraction() == ReactionType.DISLIKE) {
                    share.setInteraction(ReactionType.LIKE);
                    like.count++;
                    if (dislike.count > 0) dislike.count--;
                } else if (share.getInteraction() == ReactionType.LIKE) {
                    share.setInteraction(reactionNone);
                    if (like.count > 0) like.count--;
                }
            } else {
                share.setInteraction(ReactionType.LIKE);
                like.count++;
            }
        } else {
            share.setInteraction(ReactionType.LIKE);
            like.count++;
        }
        share.getInteractionCounts().put(ReactionType.LIKE, like);
        share.getInteractionCounts().put(ReactionType.DISLIKE, dislike);
        return share;
    }

    /**
     * Always steps toward LIKE, so a second tap takes the like back.
     */
    public void toggleLike(Share share) {
        if (share == null || share.getInteractionCounts() == null) return;
        applyLike(share);
        sendVote(share, true);
    }
    public void like(Share share) {
        if (share == null || share.getInteractionCounts() == null) return;
        // Skips when already LIKE, so repeated calls never take a like back.
        if (share.getInteraction() == ReactionType.LIKE) return;
        applyLike(share);
        sendVote(share, true);
    }
    /// WOW ( Purchase )
    public void promptWowPurchase(final Share share) {
        if (share == null || share.getInteractionCounts() == null) return;
        if (share.getWow() == null || share.getWow() == WowState.NONE) {
            double balance = AppActions.getBalance(WAApplication.getAppInstance());
            // A balance of zero or less stops at a warning; otherwise the dialog shows the balance
            // and the wow cost formatted by AppUtils.formatDecimal.
            if (balance <= 0) {
                host.getHelper().showCancelableAlert(host.getResources().getString(R.string.warning), host.getResources().getString(R.string.not_enough_coin), host.getResources().getString(R.string.ok));
            } else {
                if (host != null && host.isActive()) {
                    host.getHelper().showOptionAlert(DialogManager.wowAction,
                            host.getResources().getString(R.string.warning),
                            host.getResources().getString(R.string.wow_action_sc_text,
                                    AppUtils.formatDecimal(balance),
                                    AppUtils.formatDecimal(share.getWowSc())),
                            host.getResources().getString(R.string.ok),
                            host.getResources().getString(R.string.cancel), true, new ChoiceListener() {
                                @Override
                                public void onContinue() {
                                    // Toggle the wow state locally
                                    toggleWow(share);
                                    // Send the wow to the server
                                    purchaseWow(share);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                }
            }
        }
    }


    /**
     * Notifications to the owning screen; sendVote and purchaseWow decide which fires at each
     * step, and onCommentPosted and onVoteSaved carry the share after a failed request's undo.
     */
    public interface ReactionListener {
        void onWowCancelled(Share share);
        void onWowConfirmed(Share share);
        void onLikeUpdated(Share share);
        void onDislikeUpdated(Share share);
        void onCommentPosted(Share share);
        void onVoteSaved(Share share);
    }

}
