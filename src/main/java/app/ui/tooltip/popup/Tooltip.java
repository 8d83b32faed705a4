package app.ui.tooltip.popup;

import android.content.Context;

import app.ui.tooltip.TooltipView;

/**
 * The coach-mark tooltip: its layout covers the whole window from the top-left corner, so views
 * in it (the Lottie animation) are placed at window coordinates.
 */
public class Tooltip extends TooltipView {

    private Tooltip(LottieTooltipBuilder builder) {
        super(builder, true);
    }

    public static class LottieTooltipBuilder extends TooltipView.TooltipBuilder {

        public LottieTooltipBuilder(Context context) {
            super(context);
        }

        @Override
        public Tooltip build() {
            return new Tooltip(this);
        }
    }
}
