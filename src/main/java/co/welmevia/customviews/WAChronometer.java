package co.welmevia.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import co.welmevia.app.AttrIds;

import java.util.Formatter;
import java.util.IllegalFormatException;
import java.util.Locale;

import org.threeten.bp.OffsetDateTime;

/**
 * Class that implements a simple timer.
 * <p>
 * It shows the time elapsed since (or, when counting down, left until) a base time
 * in the {@link SystemClock#elapsedRealtime} timebase. If you don't give it a base
 * time, it uses the time at which it was created. To start it call start(), to stop
 * it call stop(). It only ticks while it is started and shown.
 */
public class WAChronometer extends AppCompatTextView {
    /**
     * Milliseconds in the SystemClock.elapsedRealtime() timebase. Counting up shows now minus
     * base; counting down shows base minus now.
     */
    private long base;
    /**
     * What the caller asked for through start(), stop() or setStarted().
     */
    private boolean started;
    /**
     * Whether ticks are actually being posted. It is true only while started, windowVisible and
     * isShown() all hold.
     */
    private boolean running;
    private boolean windowVisible;
    private boolean countDown;
    private OnChronometerTickListener tickListener;

    private String format;
    private Formatter formatter;
    private Locale locale;
    private Object[] formatArgs = new Object[1];
    private StringBuilder formatBuilder;
    private StringBuilder elapsedBuilder = new StringBuilder(8);

    /**
     * This re-checks running, so a tick already queued when the timer stops does nothing. Each
     * tick is posted 1000 ms after the previous one finishes, so the ticks can drift a little over
     * time.
     */
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (running) {
                updateText(SystemClock.elapsedRealtime());
                dispatchTick();
                postDelayed(this, 1000);
            }
        }
    };

    private boolean formatErrorLogged;

    /**
     * Initialize with standard view layout parameters.
     * Sets the base to the current time.
     */
    public WAChronometer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Initialize with standard view layout parameters and style.
     * Sets the base to the current time.
     */
    public WAChronometer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Index 1 is read as the format string and index 0 as the count-down flag. This matches
        // the order of the entries in the attribute array.
        final TypedArray a =
                context.obtainStyledAttributes(attrs, AttrIds.coinAttrs,defStyle, 0);
        setFormat(a.getString(1));
        setCountDown(a.getBoolean(0, false));
        // The TypedArray must not be read after it is recycled.
        a.recycle();
        // The base starts at the moment of construction, so the display begins at 00:00.
        resetBase();
    }

    /**
     * Set the time that the count-up timer is in reference to.
     *
     * @param base Use the {@link SystemClock#elapsedRealtime} time base.
     */
    public void setBase(long base) {
        this.base = base;
        // The listener is called before the text is refreshed, so getText() inside onTick still
        // returns the previous value.
        dispatchTick();
        updateText(SystemClock.elapsedRealtime());
    }

    /**
     * Make the count Down
     *
     * @param set Whether the Chronometer act like a timer.
     */
    public void setCountDown(boolean set) {
        this.countDown = set;
        updateText(SystemClock.elapsedRealtime());
    }

    /**
     * Sets how much time to count down. Will make the count down true
     */
    public void setCountDownBase(long countDownTime) {
        setCountDown(true);
        setBase((countDownTime * 1000) + SystemClock.elapsedRealtime());
    }

    /**
     * Works like the seconds overload, with the value taken from h() of the duration between
     * OffsetDateTime.now() and countDownTime.
     */
    public void setCountDownBase(OffsetDateTime countDownTime) {
        setCountDown(true);
        org.threeten.bp.Duration duration = org.threeten.bp.Duration.between(OffsetDateTime.now(),countDownTime);
        setBase((duration.getSeconds() * 1000) + SystemClock.elapsedRealtime());
    }

    /**
     * Return the base time as set through {@link #setBase}.
     */
    public long getBase() {
        return base;
    }

    /**
     * Sets the format string used for display.  The Chronometer will display
     * this string, with the first "%s" replaced by the current timer value
     * in "MM:SS" or "H:MM:SS" form.
     * <p>
     * If the format string is null, or if you never call setFormat(), the
     * Chronometer will simply display the timer value in "MM:SS" or "H:MM:SS"
     * form.
     *
     * @param format the format string.
     */
    public void setFormat(String format) {
        this.format = format;
        // The builder is created once, sized for the first non-null format, and reused for later
        // formats. Passing null keeps it.
        if (format != null && formatBuilder == null) {
            formatBuilder = new StringBuilder(format.length() * 2);
        }
    }

    /**
     * Returns the current format string as set through {@link #setFormat}.
     */
    public String getFormat() {
        return format;
    }

    /**
     * Sets the listener to be called when the chronometer changes.
     *
     * @param listener The listener.
     */
    public void setOnChronometerTickListener(
            OnChronometerTickListener listener) {
        tickListener = listener;
    }

    /**
     * @return The listener (may be null) that is listening for chronometer change
     * events.
     */
    public OnChronometerTickListener getOnChronometerTickListener() {
        return tickListener;
    }

    /**
     * Start ticking.  This does not affect the base as set from {@link #setBase},
     * just the view display.
     * <p>
     * Each start() call should have a reciprocal call to {@link #stop}.
     */
    public void start() {
        started = true;
        updateRunning();
    }

    /**
     * Stop ticking.  This does not affect the base as set from {@link #setBase},
     * just the view display.
     * <p>
     * This stops the scheduled updates started via {@link #start}.
     */
    public void stop() {
        started = false;
        updateRunning();
    }

    /**
     * Set whether this chronometer is started.
     *
     * @param running true if the chronometer is started
     */
    public void setStarted(boolean running) {
        started = running;
        updateRunning();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        windowVisible = false;
        updateRunning();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        windowVisible = visibility == VISIBLE;
        updateRunning();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateRunning();
    }

    /**
     * The difference in milliseconds is truncated toward zero. For example, 1500 ms shows 00:01,
     * and anything from -999 to 999 ms shows 00:00 with no sign. A count-down that passes its base
     * shows negative values, such as "-00:01" at -1500 ms.
     */
    private synchronized void updateText(long now) {
        long seconds = countDown ? base - now : now - base;
        seconds /= 1000;
        boolean negative = false;
        if (seconds < 0) {
            seconds = -seconds;
            negative = true;
        }

        // This gives "MM:SS" below an hour and "H:MM:SS" above, reusing elapsedBuilder.
        String text = DateUtils.formatElapsedTime(elapsedBuilder, seconds);
        if (negative) {
            text = "-" + text;
        }

        if (format != null) {
            Locale loc = Locale.getDefault();
            // A Formatter keeps the locale it was built with, so it is rebuilt when the default
            // locale changes.
            if (formatter == null || !loc.equals(locale)) {
                locale = loc;
                formatter = new Formatter(formatBuilder, loc);
            }
            // Formatter appends to formatBuilder, so the builder is cleared first.
            formatBuilder.setLength(0);
            formatArgs[0] = text;
            try {
                formatter.format(format, formatArgs);
                text = formatBuilder.toString();
            } catch (IllegalFormatException ex) {
                if (!formatErrorLogged) {
                    Log.w("Chronometer", "Illegal format string: " + format);
                    formatErrorLogged = true;
                }
            }
        }
        setText(text);
    }

    /**
     * Work happens only when the state flips, so repeated start() calls never post a second
     * runnable. Starting refreshes the text at once, and the first tick follows after 1000 ms.
     */
    private void updateRunning() {
        boolean running = windowVisible && started && isShown();
        if (running != this.running) {
            if (running) {
                updateText(SystemClock.elapsedRealtime());
                dispatchTick();
                postDelayed(tickRunnable, 1000);
            } else {
                removeCallbacks(tickRunnable);
            }
            this.running = running;
        }
    }

    void dispatchTick() {
        if (tickListener != null) {
            tickListener.onTick(this);
        }
    }

    private void resetBase() {
        base = SystemClock.elapsedRealtime();
        updateText(base);
    }

    /**
     * Reports this class's own name to accessibility services.
     */
    @Override
    public CharSequence getAccessibilityClassName() {
        return WAChronometer.class.getName();
    }

    /**
     * Interface definition for a callback to be invoked when the Chronometer
     * changes.
     */
    public interface OnChronometerTickListener {

        /**
         * Notification that the chronometer has changed.
         */
        void onTick(WAChronometer chronometer);

    }
}
