/*
 * Compound view that shows a circular progress bar with a seconds countdown and a cancel button.
 * startTimer makes it visible and runs a linear animator from 1 to 100 over the given duration.
 * Each update pushes the whole-number progress into the bar and recomputes the seconds left. When
 * the animation ends, the view hides and the callback gets onFinish; cancelling, by the button or
 * a direct call, hides it and delivers onCancel instead.
 */
package co.welmevia.camera;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.welmevia.app.R;

public class CircularCountTimer extends RelativeLayout {

    private ProgressBar progressBar;
    private TextView counterText;
    private Button cancelButton;

    private ObjectAnimator animator = null;
    /**
     * Set by cancel before the animator is cancelled. Android's animator calls onAnimationEnd
     * right after onAnimationCancel, and this flag keeps that end event from also reporting
     * onFinish.
     */
    private boolean cancelled = false;
    private boolean running = false;

    private TimerCallback callback;

    public CircularCountTimer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.circular_count_timer, this);
        initViews();
    }

    /**
     * This method will cancel the timer.
     */
    public void cancel() {
        cancelled = true;
        if (animator != null) {
            animator.cancel();
        } else {
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    /**
     * Initializes the views.
     */
    public void initViews() {
        progressBar = findViewById(R.id.progress_bar);
        counterText = findViewById(R.id.counter_text);
        cancelButton = findViewById(R.id.cancel_btn);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * @return True if timer is started.
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * This method is used to start the timer.
     *
     * @param durationInSeconds Duration of timer.
     * @param callback          TimerCallback.
     */
    public void startTimer(final int durationInSeconds, final TimerCallback callback) {
        setVisibility(View.VISIBLE);
        progressBar.setProgress(1);

        running = true;
        // Clears a cancel left from an earlier run, which would otherwise suppress this run's
        // onFinish.
        cancelled = false;

        this.callback = callback;

        animator = ObjectAnimator.ofFloat(CircularCountTimer.this, "animateProgress", 1.0f, 100.0f);
        // Converted to milliseconds, e.g. 5 seconds becomes 5000.
        animator.setDuration(durationInSeconds * 1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(View.GONE);
                running = false;
                // Ends on a full bar even if the last update fell short of 100.
                progressBar.setProgress(100);

                if (callback != null && !cancelled) {
                    callback.onFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setVisibility(View.GONE);
                running = false;

                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animProgress = ((Float) animation.getAnimatedValue()).intValue();
                // The bar and text are touched only when the whole-number part changes, not on
                // every frame.
                if (animProgress != progressBar.getProgress()) {
                    timber.log.Timber.d("" + animProgress);
                    progressBar.setProgress(animProgress);

                    // Seconds left from progress, in integer math: with 5 seconds the step is 100
                    // / 5 = 20, so progress 41 gives (100 - 41) / 20 = 2 and progress 99 gives 0.
                    int duration = (100 - animProgress) / (100 / durationInSeconds);
                    counterText.setText("" + duration);
                }
            }
        });
        animator.start();
    }

    /**
     * onFinish comes only from a run that ends without a cancel; onCancel comes from the
     * animator's cancel event.
     */
    public interface TimerCallback {
        void onFinish();

        void onCancel();
    }
}
