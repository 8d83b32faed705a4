// Stand-in for Spanny: a SpannableStringBuilder that appends image spans and spans every occurrence of a text.
package com.binaryfork.spanny;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

public class Spanny extends SpannableStringBuilder {

    public Spanny() {
        super("");
    }

    public Spanny(CharSequence text) {
        super(text);
    }

    /** The image is drawn over one placeholder character put before text. */
    public Spanny append(CharSequence text, ImageSpan imageSpan) {
        int start = length();
        append(".").append(text);
        setSpan(imageSpan, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /** Sets a new span from getSpan on each occurrence of textToSpan. */
    public Spanny findAndSpan(CharSequence textToSpan, GetSpan getSpan) {
        if (textToSpan == null || textToSpan.length() == 0) return this;
        String text = toString();
        String find = textToSpan.toString();
        for (int i = text.indexOf(find); i >= 0; i = text.indexOf(find, i + find.length()))
            setSpan(getSpan.getSpan(), i, i + find.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public interface GetSpan {
        Object getSpan();
    }
}
