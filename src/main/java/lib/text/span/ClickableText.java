package lib.text.span;

import android.text.SpannableString;
import android.text.Spanned;

/**
 * Text for a TextView in which every occurrence of a fragment gets spans made on demand: one
 * fresh span from the listener per occurrence.
 */
public class ClickableText extends SpannableString {

    /** Makes the span for one occurrence; callers override either name. */
    public interface ClickListener {
        default Object create() {
            return createSpan();
        }

        default Object createSpan() {
            return create();
        }
    }

    public ClickableText(CharSequence text) {
        super(text);
    }

    public ClickableText attach(String fragment, ClickListener listener) {
        if (fragment == null || fragment.isEmpty()) return this;
        String text = toString();
        for (int i = text.indexOf(fragment); i >= 0; i = text.indexOf(fragment, i + fragment.length())) {
            setSpan(listener.create(), i, i + fragment.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public ClickableText addSpan(String fragment, ClickListener listener) {
        return attach(fragment, listener);
    }

    public ClickableText setClickSpan(String fragment, ClickListener listener) {
        return attach(fragment, listener);
    }

    public ClickableText applySpan(String fragment, ClickListener listener) {
        return attach(fragment, listener);
    }
}
