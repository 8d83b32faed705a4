package co.welmevia.mediaeditor.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapUtils {

    /**
     * The drawable's own bitmap when it has one, else the drawable drawn at its intrinsic size
     * (1x1 when it has none).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A bitmap larger by borderWidth on each side, with the source in the middle and a circle of
     * the given colour and width around it.
     */
    public static Bitmap addBorder(Bitmap source, int borderWidth, int color) {
        int width = source.getWidth() + 2 * borderWidth;
        int height = source.getHeight() + 2 * borderWidth;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(source, borderWidth, borderWidth, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(color);
        canvas.drawCircle(width / 2f, height / 2f, (Math.min(width, height) - borderWidth) / 2f, paint);
        return bitmap;
    }

    /** Marks the bitmap as having transparent pixels (the corners outside the circle). */
    public static Bitmap finishBitmap(Bitmap bitmap) {
        bitmap.setHasAlpha(true);
        return bitmap;
    }
}
