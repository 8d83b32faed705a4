/*
 * Runs an onboarding tour of eleven numbered coach-mark steps, each shown as a tooltip popup
 * anchored to a target view, with text and an optional Lottie animation. Every show method goes
 * through showStep, which sets the shared currentStep and returns early for logged-in users or
 * when the tour was already shown or skipped. renderStep then builds the tooltip and installs a
 * touch interceptor that advances currentStep. Steps 1 to 7 are redrawn in place, while steps 8 to
 * 11 are reached by posting EventBus events.
 */
package app.util;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.welmevia.app.R;
import co.welmevia.app.UserTaskFragment;
import co.welmevia.app.WelmeVia;
import co.welmevia.application.WAApplication;
import co.welmevia.customviews.header.WAProfileHeader;

import com.airbnb.lottie.LottieAnimationView;

import org.greenrobot.eventbus.EventBus;

import app.actions.AppActions;
import app.actions.VoteViewBinder;
import app.model2.Share;
import app.util.prefs.AppPrefs;
import app.ui.tooltip.TooltipView;
import app.ui.tooltip.popup.Tooltip;

public class CoachMark {

    /**
     * The single live coach-mark popup; each new step dismisses the previous one before replacing
     * it.
     */
    public static Tooltip tooltip;

    /**
     * The step numbers set the tour order. renderStep advances by incrementing and compares
     * against marketExplainStep and stepCount, so renumbering changes which steps are drawn
     * locally and which one is last.
     */
    public static int upvoteStep = 1;
    public static int doubleClickStep = 2;
    public static int downvoteStep = 3;
    public static int swipeStep = 4;
    public static int voteExplainStep = 5;
    public static int wowStep = 6;
    public static int wowMadeStep = 7;
    public static int marketExplainStep = 8;
    public static int taskExplainStep = 9;
    public static int taskListStep = 10;
    public static int clickOnTaskStep = 11;
    /**
     * Equals the last step number; a step at or past it gets the done button instead of skip.
     */
    public static int stepCount = 11;
    /**
     * Shared by every method here; showStep sets it and the touch interceptor increments it.
     */
    public static int currentStep = 0;

    /**
     * Returns {x, y} nudges for the Lottie animation; renderStep adds x to the target's left and
     * subtracts y from its top. For upvoteStep on a view at (500, 800) the margins become (390,
     * 730). clickOnTaskStep and unknown steps get {0, 0}.
     */
    public static int[] getOffsets(int step) {
        int[] offsets = {0, 0};
        if (step == upvoteStep) offsets = new int[]{-110, 70};
        if (step == doubleClickStep) offsets = new int[]{-110, 130};
        if (step == downvoteStep) offsets = new int[]{-110, 70};
        if (step == swipeStep) offsets = new int[]{-70, 70};
        if (step == voteExplainStep) offsets = new int[]{0, 70};
        if (step == wowStep) offsets = new int[]{-70, 30};
        if (step == wowMadeStep) offsets = new int[]{-70, 30};
        if (step == marketExplainStep) offsets = new int[]{-110, 70};
        if (step == taskExplainStep) offsets = new int[]{-110, 70};
        if (step == taskListStep) offsets = new int[]{-110, 70};
        return offsets;
    }

    /**
     * Every step uses the tap-and-hold animation by default; only the double-click, swipe and
     * task-list steps pick another asset.
     */
    public static String getLottieFile(int step) {
        String name = "tapandholdwhite.json";
        if (step == doubleClickStep) name = "doubletap.json";
        if (step == swipeStep) name = "doubletap.json";
        if (step == taskListStep) name = "swipeupwhite.json";
        return name;
    }

    /**
     * Unknown steps give an empty string. For wowMadeStep the wow amount made, formatted by binder, fills the
     * string's placeholder, so binder must be non-null then.
     */
    public static String getStepText(Context context, int step, Share share, VoteViewBinder binder) {
        int textId = 0;
        if (step == upvoteStep) textId = R.string.coachmark_upvote;
        if (step == doubleClickStep) textId = R.string.coachmark_shot_double_click;
        if (step == downvoteStep) textId = R.string.coachmark_downvote;
        if (step == swipeStep) textId = R.string.coachmark_shot_swipe;
        if (step == voteExplainStep) textId = R.string.coachmark_vote_explain;
        if (step == wowStep) textId = R.string.coachmark_wow;
        if (step == wowMadeStep) textId = R.string.coachmark_wow_made;
        if (step == marketExplainStep) textId = R.string.coachmark_market_explain;
        if (step == taskExplainStep) textId = R.string.coachmark_task_explain;
        if (step == taskListStep) textId = R.string.coachmark_task_list;
        if (step == clickOnTaskStep) textId = R.string.coachmark_click_on_a_task;
        String text = "";
        if (step == wowMadeStep) {
            text = context.getResources().getString(textId, binder.formatDate(share));
        } else if (textId != 0) {
            text = context.getResources().getString(textId);
        }
        return text;
    }

    public static View getStepView(int step, View upvoteView, View doubleClickView, View downvoteView, View swipeView,
                                   View voteExplainView, View wowView, TextView wowMadeBtn, View marketExplainView,
                                   View taskExplain, View taskList, View clickOnTask) {
        // Null for an unknown step, or when the caller passed null in that step's slot; renderStep
        // then returns before touching the current tooltip.
        View v = null;
        if (step == upvoteStep) v = upvoteView;
        if (step == doubleClickStep) v = doubleClickView;
        if (step == downvoteStep) v = downvoteView;
        if (step == swipeStep) v = swipeView;
        if (step == voteExplainStep) v = voteExplainView;
        if (step == wowStep) v = wowView;
        if (step == wowMadeStep) v = wowMadeBtn;
        if (step == marketExplainStep) v = marketExplainView;
        if (step == taskExplainStep) v = taskExplain;
        if (step == taskListStep) v = taskList;
        if (step == clickOnTaskStep) v = clickOnTask;
        return v;
    }

    /**
     * Entry point for the in-feed steps 1 to 7. The views for steps 8 to 11 are passed as null,
     * because those steps are drawn through their own entry methods below.
     */
    public static void showShareStep(Share share, Context context, int step, View upvoteView, View doubleClickView, View downvoteView, View swipeView,
                                     View voteExplainView, View wowView, ImageView wowBtn, TextView wowMadeBtn, VoteViewBinder binder, Boolean showAnimator) {
        showStep(share, context, step, upvoteView, doubleClickView, downvoteView, swipeView, voteExplainView,
                wowView, wowBtn, wowMadeBtn, null, null, null, null, binder, showAnimator);
    }

    /**
     * Each of these four entry points fills only its own step's slot and passes null everywhere
     * else, so it can draw only that step. The task-explain step turns the animation off.
     */
    public static void showMarketExplain(View marketExplainView) {
        showStep(null, marketExplainView.getContext(), CoachMark.marketExplainStep, null, null, null, null, null,
                null, null, null, marketExplainView, null, null, null, null, true);
    }

    public static void showInitialTaskExplain(View taskExplain) {
        showStep(null, taskExplain.getContext(), CoachMark.taskExplainStep, null, null, null, null, null,
                null, null, null, null, taskExplain, null, null, null, false);
    }

    public static void showTaskList(View taskList) {
        showStep(null, taskList.getContext(), CoachMark.taskListStep, null, null, null, null, null,
                null, null, null, null, null, taskList, null, null, true);
    }

    public static void showClickOnTask(View task) {
        showStep(null, task.getContext(), CoachMark.clickOnTaskStep, null, null, null, null, null,
                null, null, null, null, null, null, task, null, true);
    }

    public static void renderStep(final Share share, final Context context, int step, View upvoteView, View doubleClickView, View downvoteView, View swipeView,
                                  View voteExplainView, View wowView, ImageView wowBtn, TextView wowMadeBtn, View marketExplainView, View taskExplain,
                                  View taskList, View clickOnTask, VoteViewBinder binder, boolean enableAnimator) {

        // deal with wow
        if (currentStep == wowStep) {
            // At wowStep, wowView and wowMadeBtn swap visibility; at wowMadeStep, wowBtn also
            // pulses through binder. These views, and binder, must be non-null when currentStep is
            // 6 or 7. The swap runs before the target check, so it happens even when no target
            // view is found.
            wowView.setVisibility(View.VISIBLE);
            wowMadeBtn.setVisibility(View.GONE);
        } else if (currentStep == wowMadeStep) {
            binder.pulse(wowBtn);
            wowView.setVisibility(View.GONE);
            wowMadeBtn.setVisibility(View.VISIBLE);
        }

        View targetV = getStepView(step, upvoteView, doubleClickView, downvoteView, swipeView, voteExplainView, wowView,
                wowMadeBtn, marketExplainView, taskExplain, taskList, clickOnTask);
        if (targetV == null) return;

        // Dismissed without clearing the field, since the next line replaces it.
        if (tooltip != null) tooltip.dismiss();

        tooltip = createTooltip(context, step, targetV);

        String text = getStepText(context, step, share, binder);

        ((TextView) tooltip.findViewById(R.id.tv_exp_cm1)).setText(text);

        final TextView skipButton = (TextView) tooltip.findViewById(R.id.textviewSkipDone);

        // Before Android N the bottom spacer in the layout gets a fixed height from a dimension
        // resource.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            View bottomView = tooltip.findViewById(R.id.viewBottom);
            float viewCalculatedHeight = context.getResources().getDimension(R.dimen.simpletooltip_height_to_old_devices);
            ViewGroup.LayoutParams params = bottomView.getLayoutParams();
            params.height = (int) viewCalculatedHeight;
            bottomView.setLayoutParams(params);
        }

        // Compares currentStep, not step; the two are equal on every path into renderStep.
        if (currentStep < stepCount) {
            skipButton.setText(context.getResources().getString(R.string.skip));
            skipButton.setTextColor(context.getResources().getColor(R.color.color_D7D8DA));
            // The interceptor sees touches anywhere on the popup and returns false, so the popup
            // still handles them. A touch inside the skip button's rect ends the tour and records
            // it as both shown and skipped. Any other touch advances currentStep.
            tooltip.getPopupWindow().setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    Rect tmpRect = new Rect();
                    skipButton.getGlobalVisibleRect(tmpRect);
                    if (tmpRect.contains(x, y)) {
                        // skip
                        tooltip.dismiss();
                        AppPrefs.setCoachmarkShowed(WAApplication.getAppContext());
                        AppPrefs.setCoachmarkSkipped(WAApplication.getAppContext());
                    } else {
                        currentStep++;
                        if (currentStep > 0) {
                            // Steps below marketExplainStep (2 to 7 here) are redrawn with the
                            // same views and binder. Steps 8 to 11 are only announced through
                            // EventBus events, and step 9 also records the timeline as watched.
                            if (currentStep < marketExplainStep) {
                                renderStep(share, context, currentStep, upvoteView, doubleClickView, downvoteView, swipeView,
                                        voteExplainView, wowView, wowBtn, wowMadeBtn, marketExplainView, taskExplain, taskList, clickOnTask,
                                        binder, enableAnimator);
                            } else if (currentStep == marketExplainStep) {
                                EventBus.getDefault().post(new WAProfileHeader.WalletCoachMarkEvent());
                            } else if (currentStep == taskExplainStep) {
                                EventBus.getDefault().post(new WelmeVia.TaskCoachMarkEvent());
                                AppPrefs.setCoachmarkTimelineWatched(WAApplication.getAppContext());
                            } else if (currentStep == taskListStep) {
                                EventBus.getDefault().post(new WelmeVia.OpenMenuTabEvent(WelmeVia.NavTab.TASK));
                                EventBus.getDefault().post(new UserTaskFragment.ShowAllTaskCoachMarkEvent());
                            } else if (currentStep == clickOnTaskStep) {
                                EventBus.getDefault().post(new WelmeVia.OpenMenuTabEvent(WelmeVia.NavTab.TASK));
                                EventBus.getDefault().post(new UserTaskFragment.ShowClickOnTaskCoachMarkEvent());
                            }
                        }
                    }
                    return false;
                }
            });
        } else { // last tip
            // On the last step the button reads done. Touching it closes the tour, marks it shown
            // and updates task progress; other touches pass through without changing any state.
            skipButton.setText(context.getResources().getString(R.string.string_done));
            skipButton.setTextColor(context.getResources().getColor(R.color.color_56B5F0));
            tooltip.getPopupWindow().setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    Rect tmpRect = new Rect();
                    skipButton.getGlobalVisibleRect(tmpRect);
                    if (tmpRect.contains(x, y)) {
                        // done
                        tooltip.dismiss();
                        AppPrefs.setCoachmarkShowed(WAApplication.getAppContext());
                        AppActions.updateTaskProgress(UserTaskFragment.REQUEST_CODE_ONE);
                    }
                    return false;
                }
            });
        }

        LottieAnimationView animationView = (LottieAnimationView) tooltip.findViewById(R.id.lottieAnimationView);
        // Picks the asset by currentStep, which matches step on every path into renderStep.
        animationView.setAnimation(getLottieFile(currentStep));

        // set the coordinate for lottie
        if (taskListStep != step) {
            // The task-list step keeps the layout's own animation position. Every other step
            // places the animation by margins taken from the target's location in the window plus
            // getOffsets.
            int[] targetViewCorrdinate = new int[2];
            targetV.getLocationInWindow(targetViewCorrdinate);

            int left = targetViewCorrdinate[0];
            int top = targetViewCorrdinate[1];

            int[] offsets = getOffsets(step);

            RelativeLayout.LayoutParams positionRules = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            // The swipe and market steps add extra shifts. For swipe on a view at (500, 800) the
            // margins are (230, 880); for market explain they are (140, 730).
            if (step == swipeStep) {
                positionRules.setMargins(left + offsets[0] - 200, top - offsets[1] + 150, 0, 0);
            } else if (step == marketExplainStep) {
                positionRules.setMargins(left + offsets[0] - 250, top - offsets[1], 0, 0);
            } else {
                positionRules.setMargins(left + offsets[0], top - offsets[1], 0, 0);
            }


            animationView.setLayoutParams(positionRules);
        }

        // set show / hide
        if (!enableAnimator || step == voteExplainStep) {
            // Hidden when the caller disables the animation, and always hidden for the
            // vote-explain step whatever the flag says.
            animationView.setVisibility(View.GONE);
        } else {
            animationView.setVisibility(View.VISIBLE);
        }

        tooltip.show();
    }

    private static void showStep(Share share, Context context, int step, View upvoteView, View doubleClickView, View downvoteView, View swipeView,
                                 View voteExplainView, View wowView, ImageView wowBtn, TextView wowMadeBtn, View marketExplainView, View taskExplain,
                                 View taskList, View clickOnTask, VoteViewBinder binder, Boolean enableAnimator) {

        // The old popup is dismissed and currentStep is set before the eligibility checks, so even
        // a blocked call closes any open tooltip and moves the step.
        if (tooltip != null) tooltip.dismiss();
        currentStep = step;

        // The tour is shown only to users who are not logged in and who have neither finished nor
        // skipped it.
        if (AppActions.isLoggedIn(WAApplication.getAppContext())) return;
        if (AppPrefs.isCoachmarkShowed(WAApplication.getAppContext())) return;
        if (AppPrefs.isCoachmarkSkipped(WAApplication.getAppContext())) return;

        renderStep(share, context, step, upvoteView, doubleClickView, downvoteView, swipeView, voteExplainView,
                wowView, wowBtn, wowMadeBtn, marketExplainView, taskExplain, taskList, clickOnTask, binder, enableAnimator);
    }

    public static Tooltip createTooltip(Context context, int step, View targetV) {

        int anchor = 0;

        if (step == taskListStep) {
            anchor = 2;
        }

        // Builds a transparent, focusable popup that is not outside-touchable, using the Lottie
        // coach-mark layout; renderStep later fills its text, skip button and animation views by
        // id.
        Tooltip.LottieTooltipBuilder builder = new Tooltip.LottieTooltipBuilder(context);
        builder.setGravity(anchor);
        builder.setAnchorView(targetV);
        builder.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
        builder.setTextColor(context.getResources().getColor(R.color.white));
        builder.setOffset(80);
        builder.setOutsideTouchable(false);
        builder.setFocusable(true);
        builder.setClippingEnabled(true);
        builder.setCancelable(true);
        builder.setShadow(false);
        builder.setCustomLayout(R.layout.custom_coachmark_lottie);
        builder.setArrowVisible(true);

        return builder.build();
    }

    /**
     * Unlike the per-step dismissals, this also clears the static field, so no stale popup
     * reference is kept.
     */
    public static void dismiss() {
        if (CoachMark.tooltip != null) CoachMark.tooltip.dismiss();
        CoachMark.tooltip = null;
    }

    /**
     * A one-off white text tooltip that is not stored in tooltip, so dismiss() does not close it;
     * unlike the coach marks, it is outside-touchable.
     */
    public static void showTextTooltip(Context context, View view, String text) {

        TooltipView.TooltipBuilder tooltipBuilder = new TooltipView.TooltipBuilder(context);

        tooltipBuilder.setGravity(2);
        tooltipBuilder.setAnchorView(view);
        tooltipBuilder.setBackgroundColor(context.getResources().getColor(R.color.white));
        tooltipBuilder.setTextColor(context.getResources().getColor(R.color.color_304562));
        tooltipBuilder.setOffset(80);
        tooltipBuilder.setArrowVisible(false);
        tooltipBuilder.setCancelable(true);
        tooltipBuilder.setFocusable(true);
        tooltipBuilder.setOutsideTouchable(true);
        tooltipBuilder.setShadow(false);
        tooltipBuilder.setCustomLayout(R.layout.custom_coachmark);
        tooltipBuilder.setClippingEnabled(true);

        TooltipView tooltipView = tooltipBuilder.build();
        ((TextView) tooltipView.findViewById(R.id.tv_exp_cm1)).setText(text);
        tooltipView.show();
    }
}
