package it.dorronix.foody;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.util.TypedValue;

/**
 * Card images with the user's data written on them. Text sizes and margins are in dp divided by
 * the same scale factor the image was loaded with, so they keep their place on the card.
 */
public class CardImageRenderer
{
    private static final float MARGIN_DP = 16;
    private static final float BALANCE_DP = 32;
    private static final float NAME_DP = 20;
    private static final float TEXT_DP = 16;

    /**
     * Decodes the drawable (a bitmap resource) at 1/scaleFactor of its size, as a bitmap that can
     * be drawn on.
     */
    public static Bitmap loadScaled(@NonNull Context context, @DrawableRes int resId, int scaleFactor)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scaleFactor;
        options.inMutable = true;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * Writes the balance in the bottom right corner of the card.
     */
    public static Bitmap drawBalance(@NonNull Context context, @NonNull Bitmap card, @NonNull String balance, int scaleFactor)
    {
        float margin = toPixels(context, MARGIN_DP, scaleFactor);
        Paint paint = newPaint(context, BALANCE_DP, scaleFactor);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.RIGHT);
        new Canvas(card).drawText(balance, card.getWidth() - margin, card.getHeight() - margin, paint);
        return card;
    }

    /**
     * Writes the name and e-mail in the top left corner, the label in the bottom left corner and
     * the balance in the bottom right corner of the ticket.
     */
    public static Bitmap drawTicket(@NonNull Context context, @NonNull Bitmap card, String name, String email,
                                    @NonNull String label, @NonNull String balance, int scaleFactor)
    {
        Canvas canvas = new Canvas(card);
        float margin = toPixels(context, MARGIN_DP, scaleFactor);
        Paint namePaint = newPaint(context, NAME_DP, scaleFactor);
        namePaint.setTypeface(Typeface.DEFAULT_BOLD);
        Paint textPaint = newPaint(context, TEXT_DP, scaleFactor);
        float y = margin + namePaint.getTextSize();
        canvas.drawText(name, margin, y, namePaint);
        y += textPaint.getTextSize() * 1.5f;
        canvas.drawText(email, margin, y, textPaint);
        canvas.drawText(label, margin, card.getHeight() - margin, textPaint);
        return drawBalance(context, card, balance, scaleFactor);
    }

    private static Paint newPaint(@NonNull Context context, float sizeDp, int scaleFactor)
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(toPixels(context, sizeDp, scaleFactor));
        return paint;
    }

    private static float toPixels(@NonNull Context context, float dp, int scaleFactor)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) / scaleFactor;
    }
}
