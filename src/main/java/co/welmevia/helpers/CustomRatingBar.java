package co.welmevia.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

import co.welmevia.app.R;

/**
 * A rating bar that measures itself as five star drawables wide and one star drawable high.
 */
public class CustomRatingBar extends AppCompatRatingBar {

    /**
     * Loaded once in the constructor and used only to size the view.
     */
    private Drawable starDrawable;

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            starDrawable = getResources().getDrawable(R.drawable.ic_star_black_24dp, context.getTheme());
        } else starDrawable = getResources().getDrawable(R.drawable.ic_star_black_24dp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Both measure specs are ignored. Example: a star 48 wide and 48 high with a left padding
        // of 8 gives 248 by 48. Right, top and bottom padding are not added.
        setMeasuredDimension(getPaddingLeft() + 5 * starDrawable.getIntrinsicWidth(), starDrawable.getIntrinsicHeight());
    }
}
