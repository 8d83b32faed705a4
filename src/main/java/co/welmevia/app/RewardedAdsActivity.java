/*
 * Shows a series of rewarded video ads for one task and reports each reward. A caller puts the
 * task's id, target and progress into extras through startRewardedAd. onCreate reads them back and
 * gives progress, target and a listener to a RewardedAdLoader, which runs the ads. The listener
 * logs a start event for each video and logs each earned reward. It also posts sticky EventBus
 * events so task screens refresh. The close button stops the loader and ends the screen.
 */
package co.welmevia.app;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardItem;

import org.greenrobot.eventbus.EventBus;

import app.actions.AppActions;
import app.actions.EventLogger;
import app.task.Task2;
import app.task.TaskProgress;
import app.task.TaskSubmission;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;
import app.reward.RewardedAdLoader;

public class RewardedAdsActivity extends BaseActivity {
    TextView messageText;
    Button closeButton;
    RewardedAdLoader rewardedAd;

    /**
     * Null task fields become 0, so the extras always hold a number. taskType is fixed at 1, which
     * selects the MD event names and the per-target progress branch in onRewardEarned.
     */
    public static void startRewardedAd(Navigator context, Task2 task2Item) {
        Bundle data = new Bundle();
        data.putLong("taskId", task2Item.getTaskId() == null ? 0 : task2Item.getTaskId());
        data.putInt("target", task2Item.getTarget() == null ? 0 : task2Item.getTarget());
        data.putInt("progress", task2Item.getProgress() == null ? 0 : task2Item.getProgress());
        data.putInt("taskType", 1);
        context.navigateWithExtras(RewardedAdsActivity.class, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rewarded_ad);
        // The portrait lock is requested on every API level except 26 (Android O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        messageText = findViewById(R.id.txtMessage);
        messageText.setText(getResources().getString(R.string.preparing_rewarded_video));
        closeButton = findViewById(R.id.btnClose);
        closeButton.setText(getResources().getString(R.string.cancel));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rewardedAd is still null when the screen opened without a task type, because
                // onCreate returns before it creates the loader, so it is checked first.
                if (rewardedAd != null) {
                    rewardedAd.stopShowing();
                }
                finish();
            }
        });

        long taskId = getIntent().getLongExtra("taskId", 0L);
        int target = getIntent().getIntExtra("target", 0);
        int progress = getIntent().getIntExtra("progress", 0);
        // A missing taskType extra reads as 0. Only launches that set it, as startRewardedAd does
        // with 1, get past the next check.
        int taskType = getIntent().getIntExtra("taskType", 0);

        // With no task type no loader is made, so the screen only shows the failure text next to
        // the cancel button.
        if (taskType == 0) {
            messageText.setText(getString(R.string.failed_rewarded_video));
            return;
        }

        // The loader gets progress and target, the rewards already counted and the number needed.
        // The callbacks below use taskId, target and taskType, captured from this method.
        this.rewardedAd = new RewardedAdLoader(this, progress, target, new RewardedAdLoader.RewardedAdListener() {
            @Override
            public void onFinished() {
                finish();
            }

            @Override
            public void onNextAd() {
                messageText.setText(getString(R.string.preparing_next_rewarded_video));
            }

            @Override
            public void onRewardStarted(String videoUniqueId, int currentRewardCount) {
                TaskProgress taskProgress = new TaskProgress();
                taskProgress.setTaskId(taskId);
                taskProgress.setVideoUniqueId(videoUniqueId);
                taskProgress.setVideoOrder(currentRewardCount);
                // Type 1 logs under the MD event names and any other nonzero type under the Wow
                // names, here and in onRewardEarned.
                String eventName = taskType == 1 ? "onRewardedStartedMD" : "onRewardedVideoStartedWow";
                EventLogger.logEventWithData(eventName, taskProgress);
            }

            @Override
            public void onLoadFailed() {
                messageText.setText(getString(R.string.failed_rewarded_video));
            }

            @Override
            public void onRewardEarned(RewardItem reward, String videoUniqueId, int currentRewardCount) {
                TaskSubmission submission = new TaskSubmission();
                submission.setTaskId(taskId);
                submission.setVideoUniqueId(videoUniqueId);
                submission.setVideoOrder(currentRewardCount);
                // The loader's reward count is synced to the count reported with this reward
                // before the submission is logged.
                rewardedAd.setRewardCount(currentRewardCount);
                submission.setRewardItem(reward.getType());
                submission.setRewardAmount(reward.getAmount());
                String eventName = taskType == 1 ? "onRewardedMD" : "onRewardedWow";
                EventLogger.logEventWithData(eventName, submission);
                // For type 1 with target 5, rewards 1 to 4 post an UpdateTaskProgressEvent
                // carrying the new count, and reward 5 posts a LoadUserTaskEvent instead so the
                // task list reloads. Sticky posting keeps the last event of each class in EventBus
                // for subscribers that register later.
                if (taskType == 1) {
                    if (currentRewardCount < target) {
                        SharedEvents.UpdateTaskProgressEvent taskProgressEvent = new SharedEvents.UpdateTaskProgressEvent(taskId, currentRewardCount);
                        EventBus.getDefault().postSticky(taskProgressEvent);
                    } else {
                        UserTaskFragment.LoadUserTaskEvent taskEvent = new UserTaskFragment.LoadUserTaskEvent();
                        EventBus.getDefault().postSticky(taskEvent);
                    }
                } else {
                    // Other task types reload the task list on every reward and also post the
                    // app's state events.
                    UserTaskFragment.LoadUserTaskEvent taskEvent = new UserTaskFragment.LoadUserTaskEvent();
                    EventBus.getDefault().postSticky(taskEvent);
                    AppActions.postStateEvents();
                }
            }
        });
    }
}
