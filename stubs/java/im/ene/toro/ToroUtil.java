// Stand-in for Toro's ToroUtil: share of the player view's area that is visible inside the parent.
package im.ene.toro;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

public final class ToroUtil {
    private ToroUtil() {}

    public static float visibleAreaOffset(ToroPlayer player, ViewParent parent) {
        View view = player.getPlayerView();
        if (view == null) return 0;
        float area = (float) view.getWidth() * view.getHeight();
        Rect visible = new Rect();
        if (area <= 0 || !view.getGlobalVisibleRect(visible)) return 0;
        if (parent instanceof View) {
            Rect parentRect = new Rect();
            if (!((View) parent).getGlobalVisibleRect(parentRect) || !visible.intersect(parentRect)) return 0;
        }
        return visible.width() * visible.height() / area;
    }
}
