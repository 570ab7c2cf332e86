package it.dorronix.foody;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

public class BitmapUtils
{
    /**
     * A copy of the bitmap multiplied by the color: a dark color darkens it, white leaves it as it
     * is.
     */
    @NonNull
    public static Bitmap tint(@NonNull Bitmap bitmap, @ColorInt int color)
    {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * A copy of the background with the foreground drawn at its centre.
     */
    @NonNull
    public static Bitmap overlay(@NonNull Bitmap background, @NonNull Bitmap foreground)
    {
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        float left = (result.getWidth() - foreground.getWidth()) / 2f;
        float top = (result.getHeight() - foreground.getHeight()) / 2f;
        new Canvas(result).drawBitmap(foreground, left, top, null);
        return result;
    }
}
