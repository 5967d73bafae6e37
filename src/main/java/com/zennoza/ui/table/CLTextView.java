/*
 * A TextView that draws its text as usual and then paints a one-pixel line along its bottom and
 * right edges in a border color, which is black unless setBorderColor changes it; a changed color
 * shows on the next redraw.
 */
package com.zennoza.ui.table;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Custom TextView Control
 * 
 * 
 */
public class CLTextView extends TextView {
	
	private int iBorderColor = Color.BLACK;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public CLTextView(Context context) {

		super(context);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public CLTextView(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public CLTextView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.TextView#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		
		Paint paint = new Paint();
		paint.setColor(iBorderColor);
		
		int height = getHeight();
		int width = getWidth();
		
		// The bottom line is placed at height - 1 because pixel rows run from 0 to height - 1, so
		// a line at height would fall outside the view.
		canvas.drawLine(0, height -1, width, height -1, paint);
		 
		 // The right edge uses width - 1 for the same reason and runs from the bottom up to the
		 // top.
		 canvas.drawLine(width -1, height, width -1, 0, paint);
	}
	
	public void setBorderColor(int borderColor){
		this.iBorderColor=borderColor;
	}
}
