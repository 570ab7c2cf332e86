/*
 * A round touch target: onDraw fills a circle with one colour and outlines it with the other, and
 * the colours swap while a finger is down. Colours, stroke width and the enabled flag come from
 * the CircleView styleable attributes. The pressed and enabled flags live in these fields, so
 * isPressed, isEnabled and setEnabled read and write them rather than View's own state. Subclasses
 * draw over the circle using getPaint and getStrokeWidth.
 */
package it.dorronix.foody;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CircleView extends View
{
	private int     primaryColor;
	private int     secondaryColor;
	private float   strokeWidth;
	private boolean pressed = false;
	/**
	 * Starts false, so a view built in code ignores touches until setEnabled(true) is called.
	 */
	private boolean enabled = false;
	/**
	 * Shared with subclasses, which change its style and text size; onDraw sets the style and
	 * colour again before each circle.
	 */
	private Paint   paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnClickListener clickListener;
	
	@SuppressWarnings("UnusedDeclaration")
	public CircleView(Context context)
	{
		super(context);
		primaryColor = Color.WHITE;
		secondaryColor = Color.BLACK;
		strokeWidth = 1;
	}
	
	@SuppressWarnings("UnusedDeclaration")
	public CircleView(Context context, AttributeSet attributes)
	{
		super(context, attributes);
		TypedArray a = context.obtainStyledAttributes(attributes, ViewAttributes.StyleableIds.CircleView);
		try
		{
			primaryColor = a.getColor(0, Color.WHITE);
			secondaryColor = a.getColor(1, Color.BLACK);
			strokeWidth = a.getDimension(2, 1);
			enabled = a.getBoolean(3, false);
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
		// Radius is half the smaller side, drawn minus the stroke width; a 100x80 view with a
		// stroke of 2 draws at radius 38.
		float r = Math.min(x, y);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(pressed ? secondaryColor : primaryColor);
		canvas.drawCircle(x, y, r - strokeWidth, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(pressed ? primaryColor : secondaryColor);
		paint.setStrokeWidth(strokeWidth);
		canvas.drawCircle(x, y, r - strokeWidth, paint);
	}
	
	@SuppressWarnings("NullableProblems")
	@Override
	public boolean onTouchEvent(@NonNull MotionEvent event)
	{
		boolean result;
		// A disabled view passes every event to View unchanged.
		if (!isEnabled())
		{
			result = super.onTouchEvent(event);
		}
		else
		{
			switch (MotionEventCompat.getActionMasked(event))
			{
				case MotionEvent.ACTION_DOWN:
				{
					pressed = true;
					invalidate();
					if (clickListener != null)
					{
						// The click fires on touch down, before any move or release; returning
						// true keeps the later events of the gesture coming here.
						clickListener.onClick(this);
					}
					result = true;
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				{
					// A cancelled gesture ends like a release, so the view is no longer drawn as
					// pressed.
					pressed = false;
					invalidate();
					result = true;
					break;
				}
				default:
				{
					// Moves and other actions go to View and leave the pressed flag as it is.
					result = super.onTouchEvent(event);
				}
			}
		}
		return result;
	}
	
	@Override
	public boolean isPressed()
	{
		return pressed;
	}
	
	@Override
	public boolean isEnabled()
	{
		return enabled;
	}
	
	@Override
	public void setEnabled(boolean value)
	{
		enabled = value;
	}
	
	protected Paint getPaint()
	{
		return paint;
	}
	
	public float getStrokeWidth()
	{
		return strokeWidth;
	}
	
	@Override
	public void setOnClickListener(OnClickListener value)
	{
		clickListener = value;
	}
}
