package app.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * CUSTOM SPAN CLASS TO SET TYPEFACE ON A SPAN TEXT
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    /**
     * @param typeface The {@link Typeface} to apply on the span text.
     */
    public TypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    /** Apply the required typeface on span text */
    private void applyTypeface(Paint p) {
        Typeface old = p.getTypeface();
        int oldStyle = old != null ? old.getStyle() : 0;

        // These are style bits the old paint had but the new typeface lacks. They are faked below
        // so bold or italic survive the swap.
        int fakeStyle = oldStyle & ~typeface.getStyle();

        if ((fakeStyle & Typeface.BOLD) != 0) {
            p.setFakeBoldText(true);
        }

        if ((fakeStyle & Typeface.ITALIC) != 0) {
            // A negative skew slants glyphs to the right, imitating italic.
            p.setTextSkewX(-0.25f);
        }

        p.setTypeface(typeface);
    }

    /**
     * Method to update span text when new Typeface is applied
     */
    @Override
    public void updateDrawState(TextPaint tp) {
        applyTypeface(tp);
    }

    /**
     * Measuring must use the same typeface as drawing, or wrapping will not match the drawn text.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint);
    }
}
