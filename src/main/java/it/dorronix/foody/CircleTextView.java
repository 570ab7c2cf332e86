/*
 * Draws a label over the ring that CircleView paints. The strings "-", "+", "<" and ">" become
 * glyphs built from lines and sized from the view, and any other text is drawn as centred
 * characters. The text and its size come from the CircleTextView styleable attributes or from
 * setText, and each change of text triggers a redraw.
 */
package it.dorronix.foody;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;

public class CircleTextView extends CircleView
{
	/**
	 * Starts empty and stays empty if the attribute is missing or blank; setText only accepts
	 * non-empty values.
	 */
	private String text = "";
	private float  textSize = 16;
	private Rect   textBounds = new Rect();
	
	public CircleTextView(Context context)
	{
		super(context);
	}
	
	public CircleTextView(Context context, AttributeSet attributes)
	{
		super(context, attributes);
		TypedArray a = context.obtainStyledAttributes(attributes, ViewAttributes.StyleableIds.CircleTextView);
		try
		{
			text = readText(a, 0, "");
			textSize = a.getDimension(1, 16.0F);
		}
		finally
		{
			a.recycle();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float x = getWidth() / 2;
		float y = getHeight() / 2;
		// Glyph half-length is a quarter of the smaller side, which is half the circle's radius; a
		// 100x80 view gives a centre of (50,40) and r = 20.
		float r = Math.min(x, y) / 2;
		float strokeWidth = getStrokeWidth();
		Paint paint = getPaint();
		paint.setStyle(Paint.Style.FILL);
		switch (text)
		{
			case "-":
				// Both ends are pulled in by the stroke width, so r = 20 with a stroke of 2 gives
				// a bar 36 long.
				canvas.drawLine(x - r + strokeWidth, y, x + r - strokeWidth, y, paint);
				break;
			case "+":
				canvas.drawLine(x - r + strokeWidth, y, x + r - strokeWidth, y, paint);
				canvas.drawLine(x, y - r + strokeWidth, x, y + r - strokeWidth, paint);
				break;
			case "<":
				float x2 = x - r + strokeWidth;
				canvas.drawLine(x2, y, x + r - strokeWidth, y, paint);
				// Arrow wings run from heights r and height minus r on the centre column to the
				// tip x2, with the shaft along the middle.
				canvas.drawLine(x, r, x2, y, paint);
				canvas.drawLine(x, getHeight() - r, x2, y, paint);
				break;
			case ">":
				x2 = x + r - strokeWidth;
				canvas.drawLine(x - r + strokeWidth, y, x2, y, paint);
				canvas.drawLine(x, r, x2, y, paint);
				canvas.drawLine(x, getHeight() - r, x2, y, paint);
				break;
			default:
				paint.setTextSize(textSize);
				paint.getTextBounds(text, 0, text.length(), textBounds);
				// Centres the measured bounds: the left edge moves back by half the text width and
				// the baseline moves down by half its height.
				x = x - (textBounds.width() / 2);
				y = y + (textBounds.height() / 2);
				canvas.drawText(text, x, y, paint);
		}
	}
	
	private String readText(TypedArray a, int index, String defValue)
	{
		String value = a.getString(index);
		// A null or empty attribute value falls back to defValue.
		return TextUtils.isEmpty(value) ? defValue : value;
	}
	
	public String getText()
	{
		return text;
	}
	
	public void setText(@NonNull String value)
	{
		if (TextUtils.isEmpty(value))
		{
			throw new IllegalArgumentException("String value null or empty.");
		}
		// Equal text skips invalidate, so setting the same value again does not redraw.
		if (!text.equals(value))
		{
			text = value;
			invalidate();
		}
	}
}
