/*
 * Positions its view only through translationX: 0 is expanded, and the collapsed offset is the
 * sheet width minus the right edge of its first child. onLayoutChild records the view and
 * re-applies the resting offset after each layout. onInterceptTouchEvent decides when a sideways
 * drag begins; onTouchEvent then follows the finger and, on release, hands the halfway decision to
 * setState, which animates there. Every move goes through moveTo, which reports onSlide, and every
 * state goes through changeState, which reports only real changes.
 */
package co.welmevia.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * A sheet that slides in from the right edge of a CoordinatorLayout: collapsed it shows only its
 * first child (the handle), expanded it lies fully in place. Dragged sideways it follows the finger
 * and settles on the nearer state. States use the BottomSheetBehavior numbers.
 */
public class SideSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;

    public interface SideSheetCallback {
        void onStateChanged(View sheet, int newState);

        void onSlide(View sheet, float slideOffset);
    }

    /**
     * Before the first layout setState only stores the value here, and onLayoutChild then applies
     * it without animation.
     */
    private int state = STATE_COLLAPSED;
    private boolean hideable;
    private SideSheetCallback callback;
    /**
     * Set by onLayoutChild; while it is null, setState skips the animation and changeState reports
     * nothing.
     */
    private View sheet;
    private float downX;
    /**
     * The finger's x and the sheet's translation at ACTION_DOWN; during a drag the new translation
     * is downTranslation plus how far the finger has moved since.
     */
    private float downTranslation;
    private boolean dragging;

    public SideSheetBehavior() {
    }

    public SideSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> SideSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof SideSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with SideSheetBehavior");
        }
        return (SideSheetBehavior<V>) behavior;
    }

    public void setHideable(boolean hideable) {
        this.hideable = hideable;
    }

    public void setSideSheetCallback(SideSheetCallback callback) {
        this.callback = callback;
    }

    public int getState() {
        return state;
    }

    public void setState(final int newState) {
        if (sheet == null) {
            state = newState;
            return;
        }
        // Starts from the current translation, so a call during a drag or a settle begins where
        // the sheet is; each frame goes through moveTo, so onSlide follows the animation.
        ValueAnimator animator = ValueAnimator.ofFloat(sheet.getTranslationX(), offsetFor(newState));
        animator.addUpdateListener(animation -> moveTo((float) animation.getAnimatedValue()));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // The requested state is reported only when the animation ends, with
                // STATE_SETTLING reported in between.
                changeState(newState);
            }
        });
        changeState(STATE_SETTLING);
        animator.start();
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // The parent first lays the view out in its normal place, and the offset is then applied
        // on top; a new width after relayout also changes the collapsed offset.
        parent.onLayoutChild(child, layoutDirection);
        sheet = child;
        // Only resting states are re-applied, so a layout during a drag or a settle does not make
        // the sheet jump.
        if (state == STATE_EXPANDED || state == STATE_COLLAPSED) moveTo(offsetFor(state));
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragging = false;
            downX = event.getX();
            downTranslation = child.getTranslationX();
            // ACTION_DOWN is never intercepted, so the sheet's children still get taps; it only
            // records where the gesture began.
            return false;
        }
        // A drag starts only when the gesture began inside the sheet and the finger has moved
        // sideways by more than the touch slop; vertical movement alone never starts one.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging
                && parent.isPointInChildBounds(child, (int) downX, (int) event.getY())
                && Math.abs(event.getX() - downX) > ViewConfiguration.get(parent.getContext()).getScaledTouchSlop()) {
            dragging = true;
            changeState(STATE_DRAGGING);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if (!dragging) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Clamped between 0 and the collapsed offset. Example: collapsed offset 300, drag
                // begun at translation 300 with x 400, finger now at 250: 300 + 250 - 400 = 150.
                moveTo(Math.max(0, Math.min(offsetFor(STATE_COLLAPSED), downTranslation + event.getX() - downX)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // With a collapsed offset of 300, a translation under 150 expands and 150 or more
                // collapses.
                setState(child.getTranslationX() < offsetFor(STATE_COLLAPSED) / 2 ? STATE_EXPANDED : STATE_COLLAPSED);
                break;
        }
        return true;
    }

    /** Collapsed, the sheet is moved right until only its first child stays on screen. */
    private float offsetFor(int state) {
        if (state == STATE_EXPANDED) return 0;
        // Without a child the sheet's height stands in for the handle. Example: sheet 400 wide,
        // first child's right edge 80, collapsed offset 320; a handle wider than the sheet gives
        // 0.
        int handle = sheet instanceof ViewGroup && ((ViewGroup) sheet).getChildCount() > 0
                ? ((ViewGroup) sheet).getChildAt(0).getRight() : sheet.getHeight();
        return Math.max(0, sheet.getWidth() - handle);
    }

    private void moveTo(float translation) {
        sheet.setTranslationX(translation);
        float collapsed = offsetFor(STATE_COLLAPSED);
        // 1 when expanded, 0 when collapsed, linear in between: translation 160 of 320 gives 0.5.
        // A collapsed offset of 0 would divide by zero, so 1 is reported.
        if (callback != null) callback.onSlide(sheet, collapsed == 0 ? 1 : 1 - translation / collapsed);
    }

    private void changeState(int newState) {
        // Repeats are not reported, and state changes made before the first layout are stored
        // without a callback.
        if (state == newState) return;
        state = newState;
        if (callback != null && sheet != null) callback.onStateChanged(sheet, newState);
    }
}
