/*
 * Wraps a PopupWindow whose content is inflated from the builder's layout. The constructor copies
 * the builder's settings into the window once. show works out the position anew on each call from
 * the anchor's current place in its window. The fullWindow flag is set by the subclass, or false
 * when build is used. It replaces that placement with a match-parent popup at the window origin.
 */
package app.ui.tooltip;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import co.welmevia.app.R;

/**
 * A popup built from a custom layout and shown next to an anchor view: gravity 0 puts it above
 * the anchor, any other value below, offset pixels away, centred on the anchor. The text colour
 * goes to the layout's tv_exp_cm1 text. No arrow is drawn.
 */
public class TooltipView {

    private final PopupWindow popupWindow;
    private final View contentView;
    private final View anchorView;
    private final int gravity;
    private final int offset;
    /**
     * When true, the popup covers the window from its origin and show skips the anchor-relative
     * placement.
     */
    private final boolean fullWindow;

    protected TooltipView(TooltipBuilder builder, boolean fullWindow) {
        this.anchorView = builder.anchorView;
        this.gravity = builder.gravity;
        this.offset = builder.offset;
        this.fullWindow = fullWindow;
        // The layout is inflated without a parent, so its root layout params are ignored; the
        // popup's size comes from the width and height passed below.
        contentView = LayoutInflater.from(builder.context).inflate(builder.customLayout, null);
        TextView text = contentView.findViewById(R.id.tv_exp_cm1);
        // A layout without this id is accepted; the text colour is then applied nowhere.
        if (text != null) text.setTextColor(builder.textColor);
        // Both dimensions take the same value: match parent for a full window, wrap content
        // otherwise.
        int size = fullWindow ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(contentView, size, size, builder.focusable);
        // An unset background colour stays 0, which is fully transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable(builder.backgroundColor));
        popupWindow.setOutsideTouchable(builder.outsideTouchable);
        popupWindow.setClippingEnabled(builder.clippingEnabled);
        // PopupWindow elevation is given in pixels, not dp.
        if (builder.shadow) popupWindow.setElevation(8);
        // Only when cancelable does a tap on the content dismiss the popup. Taps outside it are
        // governed by setOutsideTouchable instead.
        if (builder.cancelable) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void show() {
        // Nothing is shown until the anchor is attached to a window.
        if (anchorView == null || anchorView.getWindowToken() == null) return;
        if (fullWindow) {
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
            return;
        }
        // The content is measured with no constraints, because a wrap-content popup has no size
        // before it is shown. The measured size drives the centring below.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        // Take an anchor at x 100 that is 200 wide and a popup 120 wide: the popup goes at 100 +
        // (200 - 120) / 2 = 140. A popup wider than an anchor near the left edge is clamped to 0.
        int x = Math.max(0, location[0] + (anchorView.getWidth() - contentView.getMeasuredWidth()) / 2);
        // Take an anchor top at 500, a popup 80 high and an offset of 10. Above gives 500 - 80 -
        // 10 = 410; below, with an anchor 60 high, gives 500 + 60 + 10 = 570. A negative result is
        // clamped to 0 on the next line.
        int y = gravity == 0 ? location[1] - contentView.getMeasuredHeight() - offset
                : location[1] + anchorView.getHeight() + offset;
        // The coordinates come from getLocationInWindow and are used with NO_GRAVITY, so they
        // count from the window's top-left corner.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, Math.max(0, y));
    }

    public void dismiss() {
        // Once the popup is hidden, further calls do nothing.
        if (popupWindow.isShowing()) popupWindow.dismiss();
    }

    /**
     * Collects settings for the constructor. Every unset field keeps Java's default of 0 or false.
     * customLayout must be set before build, because the constructor inflates it.
     */
    public static class TooltipBuilder {
        private final Context context;
        private View anchorView;
        private int gravity;
        private int offset;
        private int backgroundColor;
        private int textColor;
        private int customLayout;
        private boolean outsideTouchable;
        private boolean focusable;
        private boolean clippingEnabled;
        private boolean cancelable;
        private boolean shadow;

        public TooltipBuilder(Context context) {
            this.context = context;
        }

        public TooltipBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public TooltipBuilder setAnchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public TooltipBuilder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public TooltipBuilder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public TooltipBuilder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public TooltipBuilder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public TooltipBuilder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public TooltipBuilder setClippingEnabled(boolean clippingEnabled) {
            this.clippingEnabled = clippingEnabled;
            return this;
        }

        public TooltipBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public TooltipBuilder setShadow(boolean shadow) {
            this.shadow = shadow;
            return this;
        }

        public TooltipBuilder setCustomLayout(int customLayout) {
            this.customLayout = customLayout;
            return this;
        }

        public TooltipBuilder setArrowVisible(boolean arrowVisible) {
            return this;
        }

        /**
         * Always builds an anchor-relative popup; the full-window variant comes from the
         * subclass's builder.
         */
        public TooltipView build() {
            return new TooltipView(this, false);
        }
    }
}
