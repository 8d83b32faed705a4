/*
 * A text view that shrinks its compound drawables to fit a maximum width and height read from
 * styled attributes, keeping each drawable's aspect ratio. The constructor reads the two limits
 * and, when either one is positive, resizes the drawables the view already has once.
 */
package co.welmevia.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import co.welmevia.app.AttrIds;

public class TextViewDrawableSize extends AppCompatTextView {
    private int maxWidth, maxHeight;

    public TextViewDrawableSize(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // AttrIds.swipeAttrs is indexed directly below: index 1 is read as the max width and index
        // 0 as the max height, with -1 when the attribute is absent.
        TypedArray a = context.obtainStyledAttributes(
                attrs, AttrIds.swipeAttrs, defStyleAttr, defStyleRes
        );

        try {
            maxWidth = a.getDimensionPixelSize(1, -1);
            maxHeight = a.getDimensionPixelSize(0, -1);
        } finally {
            // Calling recycle in finally releases the TypedArray even if a read throws.
            a.recycle();
        }

        // When both limits are -1 or 0, the drawables keep their bounds.
        if (maxWidth > 0 || maxHeight > 0) {
            applyDrawableSize();
        }
    }

    /**
     * Scales each drawable's bounds down, never up, with the top-left corner fixed: first to the
     * max width, then, if it is still too tall, to the max height. Example: a 100x50 drawable with
     * maxWidth 40 and maxHeight 15 becomes 40x20, then 30x15.
     */
    private void applyDrawableSize() {
        Drawable[] drawables = getCompoundDrawablesRelative();
        for (Drawable drawable : drawables) {
            if (drawable == null) {
                continue;
            }

            Rect bounds = drawable.getBounds();
            float aspectRatio = (float) bounds.height() / (float) bounds.width();
            float boundsWidth = bounds.width();
            float boundsHeight = bounds.height();
            if (maxWidth > 0 && boundsWidth > maxWidth) {
                // Scale whole drawable so it fits into bounds.
                boundsWidth = maxWidth;
                boundsHeight = boundsWidth * aspectRatio;
            }
            if (maxHeight > 0 && boundsHeight > maxHeight) {
                // Scale whole drawable so it fits into bounds.
                boundsHeight = maxHeight;
                boundsWidth = boundsHeight / aspectRatio;
            }
            // The new sizes are rounded to whole pixels and measured from the left and top edges.
            bounds.right = bounds.left + Math.round(boundsWidth);
            bounds.bottom = bounds.top + Math.round(boundsHeight);
            drawable.setBounds(bounds);
        }
        // The relative getter returns drawables in start, top, end, bottom order, and the relative
        // setter takes them back in that order.
        setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
