/*
 * Renders one task card in a task list: title, coin progress, status checkbox, optional media,
 * progress bar, countdown and distance. The task's finished flag doubles as the card's expanded
 * state. setExpanded shows or hides the content, the tab icon toggles it, and a tap on a collapsed
 * card expands it while a tap on an expanded card routes the task's action. Card clicks read the
 * adapter position at click time through TaskClickListener.
 */
package co.welmevia.adapter.tasks;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.welmevia.adapter.ProgressCheckAdapter;
import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.FollowingTimelineFragment;
import co.welmevia.app.HomeFragment;
import co.welmevia.app.R;
import co.welmevia.app.UserTaskFragment;
import co.welmevia.app.WelmeVia;
import co.welmevia.application.WAApplication;
import co.welmevia.customviews.WAChronometer;

import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;

import app.actions.ActionRouter;
import app.actions.AppActions;
import app.task.Task2;
import app.task.TaskViewType;
import app.model.StatusConstants;
import app.util.CoachMark;
import app.util.prefs.AppPrefs;

import java.util.List;

public class TaskViewHolder extends BaseChallengeViewHolder<Task2> {

  private RelativeLayout taskLayout;
  private ImageView statusIcon;
  private TextView taskTitle;
  private TextView coinsText;
  private TextView descText;
  private TextView helpText;
  private ImageView timeLeftIcon;
  private ImageView mediaIcon;
  private WAChronometer countdown;
  private View divider;
  private ProgressBar progressBar;
  private TextView distanceText;
  private ImageView locationIcon;
  private ImageView coinIcon;
  private ImageView tabSwitch;
  private RelativeLayout contentLayout;
  private ImageView levelIcon;
  private View decorView;

  public TaskViewHolder(View itemView) {
    super(itemView);
    taskLayout = (RelativeLayout) itemView.findViewById(R.id.userTaskLayout);
    statusIcon = (ImageView) itemView.findViewById(R.id.imageViewTaskStatus);
    taskTitle = (TextView) itemView.findViewById(R.id.textViewTask);
    coinsText = (TextView) itemView.findViewById(R.id.textViewTaskCoins);
    descText = (TextView) itemView.findViewById(R.id.textViewTaskDesc);
    helpText = (TextView) itemView.findViewById(R.id.tvHelp);
    timeLeftIcon = (ImageView) itemView.findViewById(R.id.ivTimeLeft);
    mediaIcon = (ImageView) itemView.findViewById(R.id.ivMedia);
    countdown = (WAChronometer) itemView.findViewById(R.id.waChronometer);
    divider = itemView.findViewById(R.id.line);
    progressBar = (ProgressBar) itemView.findViewById(R.id.progressBarTasks);
    distanceText = (TextView) itemView.findViewById(R.id.tvDistance);
    locationIcon = (ImageView) itemView.findViewById(R.id.ivLocation);
    coinIcon = (ImageView) itemView.findViewById(R.id.ivShotcoin);
    tabSwitch = (ImageView) itemView.findViewById(R.id.ivTabSwitch);
    LinearLayout header = (LinearLayout) itemView.findViewById(R.id.taskHeaderLayout);
    contentLayout = (RelativeLayout) itemView.findViewById(R.id.taskContentLayout);
    levelIcon = (ImageView) itemView.findViewById(R.id.ivLevelTask);
    decorView = itemView.findViewById(R.id.viewDecorInterval);
  }

  /**
   * Resolves the clicked row from the holder's current adapter position rather than the bind-time
   * one, so a moved row still maps to its task; positions outside the list, such as -1 for a
   * removed row, are ignored.
   */
  public class TaskClickListener implements View.OnClickListener {

    private BaseChallengeViewHolder holder;
    private List<Task2> items;

    public TaskClickListener(BaseChallengeViewHolder holder, List<Task2> items) {
      this.holder = holder;
      this.items = items;
    }

    @Override public void onClick(View view) {
      final int adapterPosition = holder.getAdapterPosition();
      if (adapterPosition >= 0 && adapterPosition < items.size()) {
        onItemClick(items.get(adapterPosition), adapterPosition);
      }
    }

    public void onItemClick(Task2 task2, int adapterPosition) {
    }
  }

  /**
   * Swaps the tab icon and shows or hides the content area and the decor strip together, so all
   * three always agree.
   */
  private void setExpanded(boolean isExpanded) {
    tabSwitch.setImageDrawable(isExpanded ? getActivity().getResources().getDrawable(R.drawable.icon_tab_expanded)
        : getActivity().getResources().getDrawable(R.drawable.icon_tab_closed));
    contentLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
    decorView.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
  }

  @Override public void bind(final BaseChallengeViewHolder holder, final List<Task2> items,
      final int adapterPosition) {
    super.bind(holder, items, adapterPosition);
    final Task2 task = items.get(adapterPosition);

    // The finished flag is the expanded state here, so a finished task starts expanded.
    setExpanded(task.isFinished());

    tabSwitch.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Flips the flag on the model, not only the views, so the next bind of this row shows the
        // same state.
        task.setFinished(!task.isFinished());
        setExpanded(task.isFinished());
      }
    });

    taskLayout.setOnClickListener(new TaskClickListener(holder, items) {
      @Override public void onItemClick(Task2 task2, int adapterPosition) {
        // The first tap on a collapsed card only expands it; the action runs on a later tap once
        // it is expanded.
        if (!task2.isFinished()) {
          task2.setFinished(true);
          setExpanded(true);
        } else {

          // For a logged-out user on the REQUEST_CODE_ONE task type whose coach mark was skipped
          // or never shown, the prefs are reset, any coach mark is dismissed and three sticky
          // events steer to Home, then Following, then the timeline coach mark.
          if (!AppActions.isLoggedIn(WAApplication.getAppContext())) {
            if (items.get(adapterPosition).getTaskType().equals(UserTaskFragment.REQUEST_CODE_ONE)) {
              if (AppPrefs.isCoachmarkSkipped(WAApplication.getAppContext()) || !AppPrefs.isCoachmarkShowed(
                  WAApplication.getAppContext())) {
                AppPrefs.resetCoachmarkShowed(WAApplication.getAppContext());
                AppPrefs.resetCoachmarkSkipped(WAApplication.getAppContext());
                CoachMark.dismiss();
                EventBus.getDefault().postSticky(new WelmeVia.OpenMenuTabEvent(WelmeVia.NavTab.HOME));
                EventBus.getDefault().postSticky(new HomeFragment.HomeMenuSelectEvent(HomeFragment.MenuTab.FOLLOWING));
                EventBus.getDefault().postSticky(new FollowingTimelineFragment.CoachMarkTimelineEvent());
              }
            }
          }

          // The base onItemClick does nothing; the task's own action then goes to ActionRouter
          // together with this card's layout.
          super.onItemClick(task2, adapterPosition);
          ActionRouter.handleActionTask(getActivity(), task2.getAction(), task2, taskLayout, null);
        }
      }
    });

    levelIcon.setVisibility(task.isLevelTask() ? View.VISIBLE : View.GONE);

    // The media icon is hidden first so a reused card shows it only for a task with a URL; with
    // media, the checkbox and progress branches are skipped.
    mediaIcon.setVisibility(View.GONE);
    if (task.getMediaUrl() != null && !task.getMediaUrl().isEmpty()) {
      mediaIcon.setVisibility(View.VISIBLE);
      Glide.with(mediaIcon.getContext()).load(task.getMediaUrl()).into(mediaIcon);
    } else if (task.getViewType() == TaskViewType.CHECKBOX) {
      divider.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.GONE);
    } else if (task.getViewType() == TaskViewType.PROGRESS) {
      progressBar.setVisibility(View.VISIBLE);
      descText.setVisibility(View.GONE);
      animateProgress(task);
    }

    if (task.getDescription() != null && !task.getDescription().isEmpty()) {
      descText.setVisibility(View.VISIBLE);
      descText.setText(task.getDescription());
    } else {
      descText.setVisibility(View.GONE);
    }

    taskTitle.setText(task.getPrettyName());

    int currentCoins = 0;

    // Earned coins scale the prize by progress over target in truncating int arithmetic: progress
    // 3, prize 50, target 7 gives 150/7 = 21, shown as 21/50. A null or non-positive target leaves
    // 0 and avoids dividing by zero.
    if (task.getTarget() != null && task.getTarget() > 0) {
      currentCoins = task.getProgress() * task.getCoinPrize() / task.getTarget();
    }
    String coinsInfo = currentCoins + "/" + task.getCoinPrize();
    coinsText.setText(coinsInfo);
    // The tag keeps the computed coins as a Double so the click handler below formats the value
    // from the latest bind.
    coinsText.setTag(new Double(currentCoins));

    coinsText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        String text = AppActions.formatPrice((Double) coinsText.getTag())
            + "/"
            + AppActions.formatPrice(task.getCoinPrize().intValue());
        CoachMark.showTextTooltip(coinsText.getContext(), coinsText, text);
      }
    });

    // Only the completed status shows the checked box; a null or any other status shows the empty
    // one.
    if (task.getTaskStatus() != null && task.getTaskStatus().equals(StatusConstants.COMPLETED_STATUS)) {
      statusIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_checkbox_checked));
    } else {
      statusIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_checkbox));
    }

    helpText.setText(R.string.help);

    // The countdown runs only with both an end time and a non-empty time-left text; the text is
    // set first, then the base is set to the end time and ticking starts.
    if (task.getEndTime() != null && task.getTimeLeft() != null && !task.getTimeLeft().isEmpty()) {
      countdown.setText(task.getTimeLeft());
      countdown.setVisibility(View.VISIBLE);
      timeLeftIcon.setVisibility(View.VISIBLE);
      countdown.setCountDownBase(task.getEndTime());
      countdown.start();
    } else {
      countdown.setVisibility(View.GONE);
      timeLeftIcon.setVisibility(View.GONE);
    }

    if (task.getDistance() != null && !task.getDistance().isEmpty()) {
      locationIcon.setVisibility(View.VISIBLE);
      distanceText.setVisibility(View.VISIBLE);
      distanceText.setText(task.getDistance());
    } else {
      locationIcon.setVisibility(View.GONE);
      distanceText.setVisibility(View.GONE);
    }

    AppActions.bindPriceClick(coinIcon);
  }

  /**
   * Animates the bar from 0 to progress as a percent of target over 500 ms, slowing at the end:
   * progress 3 with target 4 ends at 75, and a null target ends at 0.
   */
  private void animateProgress(Task2 task) {
    double progress = task.getProgress();
    double target = task.getTarget() != null ? task.getTarget() : 0;

    progressBar.setVisibility(View.VISIBLE);
    ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0,
        task.getTarget() == null ? 0 : (int) (progress * 100 / target));
    animation.setDuration(500); // 0.5 second
    animation.setInterpolator(new DecelerateInterpolator());
    animation.start();
  }

  /**
   * initInflater prepares the inherited inflater field, which must happen before the card layout
   * is inflated.
   */
  public TaskViewHolder createViewHolder(ViewGroup parent, int viewType) {
    super.initInflater(parent, viewType);
    View v = inflater.inflate(R.layout.item_user_task_layout, parent, false);
    return new TaskViewHolder(v);
  }

  /**
   * Narrows the base adapter; the cast fails unless this holder is attached to a
   * ProgressCheckAdapter.
   */
  @Override public ProgressCheckAdapter getAdapter() {
    return (ProgressCheckAdapter) super.getAdapter();
  }
}
