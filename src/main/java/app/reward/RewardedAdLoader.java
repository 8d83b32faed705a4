/*
 * Drives a chain of rewarded video ads for an activity, counting rewards up to a limit. The
 * constructor initializes the SDK, installs one listener and loads the first ad. Each load is
 * shown as soon as it arrives unless showing was stopped. A close after a paid view loads the next
 * ad, while any other close, or leaving the app, ends the chain.
 */
package app.reward;

import co.welmevia.app.R;
import co.welmevia.application.WAApplication;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import app.ui.base.BaseActivity;
import app.ui.base.LifecycleListener;

import java.util.UUID;

public class RewardedAdLoader implements LifecycleListener {

    public interface RewardedAdListener {
        void onLoadFailed();

        void onNextAd();

        void onRewardEarned(RewardItem rewardItem, String code, int rewardCount);

        void onRewardStarted(String code, int rewardCount);

        void onFinished();
    }

    private BaseActivity context;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Set false when a video starts and true only when it pays out, so the close handler can tell
     * whether the last view earned a reward.
     */
    private boolean rewarded = true;
    /**
     * Once false, later loads are not shown; nothing sets it back to true.
     */
    private boolean shouldShow = true;
    private RewardedAdListener callback;
    private int rewardCount;
    private int maxRewards;
    private String rewardUuid;

    public RewardedAdLoader(BaseActivity context, int rewardCount, int maxRewards, RewardedAdListener callback) {
        this.context = context;
        this.callback = callback;
        this.maxRewards = maxRewards;
        this.rewardCount = rewardCount;
        initialize();
    }


    private void initialize() {
        MobileAds.initialize(context, WAApplication.getAppInstance().getResources().getString(R.string.admob_app_id));
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);

        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

            @Override
            public void onRewardedVideoAdLoaded() {
                if (shouldShow && rewardedVideoAd.isLoaded()) {
                    rewardedVideoAd.show();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                timber.log.Timber.d("onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                timber.log.Timber.d("onRewardedVideoStarted");
                // A fresh code per view ties the start and earn callbacks together; rewardCount +
                // 1 is the count this view would reach.
                rewardUuid = UUID.randomUUID().toString();
                rewarded = false;
                callback.onRewardStarted(rewardUuid, rewardCount + 1);
            }

            @Override
            public void onRewardedVideoAdClosed() {
                timber.log.Timber.d("onRewardedVideoAdClosed");
                // Chain the next ad only if the last one paid out and the limit is not reached
                if (rewarded && rewardCount < maxRewards) {
                    loadAd();
                    callback.onNextAd();
                } else {
                    shouldShow = false;
                    callback.onFinished();
                }
            }

            @Override
            public void onRewarded(RewardItem reward) {
                timber.log.Timber.d("onRewarded");
                rewardCount++;
                rewarded = true;
                callback.onRewardEarned(reward, rewardUuid, rewardCount);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                timber.log.Timber.d("onRewardedVideoAdLeftApplication");
                shouldShow = false;
                callback.onFinished();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                timber.log.Timber.d("onRewardedVideoAdFailedToLoad");
                // Only reports the failure; the chain does not retry.
                callback.onLoadFailed();
            }


            @Override
            public void onRewardedVideoCompleted() {
                timber.log.Timber.d("onRewardedVideoCompleted");
            }
        });

        loadAd();
    }

    private void loadAd() {
        rewardedVideoAd.loadAd(WAApplication.getAppInstance().getResources().getString(R.string.ad_rewarded_unit_id),
                new AdRequest.Builder().build());
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onDestroyed() {
        // Lifecycle calls are forwarded to the ad instance with the activity.
        rewardedVideoAd.destroy(context);
    }

    @Override
    public void onResumed() {
        rewardedVideoAd.resume(context);
    }

    @Override
    public void onPaused() {
        rewardedVideoAd.pause(context);
    }

    /**
     * Stops automatic showing of later loads; it does not cancel a request already made.
     */
    public void stopShowing() {
        shouldShow = false;
    }

    /**
     * Replaces the counter checked against the limit and reported in callbacks.
     */
    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }
}
