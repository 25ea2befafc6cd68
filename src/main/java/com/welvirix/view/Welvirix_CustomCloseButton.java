package com.welvirix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * This class is to draw a simple and flexible close button view.
 * 
 */

public class Welvirix_CustomCloseButton extends View
{		
	/* Close action main color - Gray */
	private final static int CLOSE_ACTION_COLOR = 0x80000000;

	/* Close button fill color - White */
	private final static int FILL_COLOR = Color.WHITE;

	/* Close button border/text color - Blue */
	private final static int BORDER_COLOR = 0xFF002B40;
	
	/* Fill circle radio*/
	private static int FILL_CIRCLE_RADIO = 18;
	
	/* Stroke circle radio*/
	private static int STROKE_CIRCLE_RADIO = 19;
	
	/* Stroke with*/
	private static int STROKE_WITH = 3;
	
	/* Text size*/
	private static int TEXT_SIZE = 18;
	
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int width;
	private int height;
	private boolean closeAction;
	
	/**
     * Construct the close button with the given width and height.
     * 
     * @param context   
     * @param w 
     * @param h 
     */
	public Welvirix_CustomCloseButton(Context context, int w, int h) 
	{
		super(context);
		width = w;				
		height = h;
		closeAction = false;
	}
	
	/**
	 * Overriden implementation of the onDraw function.
	 * 
	 * @param canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
		paint.setStyle(Paint.Style.FILL);
		
		if(!closeAction)
			paint.setColor(FILL_COLOR);
		else
			paint.setColor(CLOSE_ACTION_COLOR);
		
		// Centred on the size passed to the constructor, not the measured view size. The radii are
		// fixed pixels, so a box smaller than 38 px clips the ring.
		canvas.drawCircle(width/2, height/2, FILL_CIRCLE_RADIO, paint);
		
		paint.setColor(BORDER_COLOR);
		paint.setStrokeWidth(STROKE_WITH);
		paint.setStyle(Paint.Style.STROKE);
		
		// One pixel wider than the fill circle, so the 3 px stroke covers the fill edge.
		canvas.drawCircle(width/2, height/2, STROKE_CIRCLE_RADIO, paint);
		
		paint.setColor(BORDER_COLOR);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TEXT_SIZE);
		
		// The baseline drops by an eighth of the height to centre the glyph vertically; for h = 50
		// it sits at 25 + 6 = 31.
		canvas.drawText("X", width/2, height/2 + height/8, paint);
	}
	
	/**
	 * Put the view into close action mode.
	 * 
	 */
	public void setCloseActionMode()
	{
		// Nothing in this class clears the flag, so the gray fill stays; callers must invalidate
		// to redraw.
		closeAction = true;
	}
}
