package ui.notice.toast.styled;

import android.content.Context;
import android.widget.Toast;

/** The app's toast: a plain Toast (duration 0 short, 1 long). */
public final class StyledToast {

    private StyledToast() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
