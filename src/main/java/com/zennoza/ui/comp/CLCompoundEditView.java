package com.zennoza.ui.comp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Text field whose right compound drawable acts as a button: a tap on it goes to the
 * IDrawableClickListener instead of the field.
 */
public class CLCompoundEditView extends EditText {

	/**
	 * Receives taps on the right compound drawable.
	 */
	public static interface IDrawableClickListener {

		void onClickDrawable(View v);
	}

	private IDrawableClickListener clDrawableClickListener = null;

	public CLCompoundEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CLCompoundEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CLCompoundEditView(Context context) {
		super(context);
	}

	/**
	 * Sets the listener for taps on the right drawable; null turns it off.
	 */
	public void setDrawableClickListener(IDrawableClickListener clListener) {
		clDrawableClickListener = clListener;
	}

	/**
	 * A touch that ends on the right drawable calls the listener and is consumed, so the field's
	 * own click listener does not also run.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (clDrawableClickListener != null && event.getAction() == MotionEvent.ACTION_UP && isOnRightDrawable(event)) {
			// Only the lifting event is caught. The field has already had the down event, so its
			// pressed state and pending long press are undone here.
			setPressed(false);
			cancelLongPress();
			clDrawableClickListener.onClickDrawable(this);
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * True when the event lies in the area the right drawable is drawn in, between the right
	 * padding and the drawable's width to its left.
	 */
	private boolean isOnRightDrawable(MotionEvent event) {
		// Index 2 is the right drawable in the left, top, right, bottom array.
		Drawable clRight = getCompoundDrawables()[2];
		if (clRight == null)
			return false;

		float fX = event.getX();
		float fY = event.getY();
		int iRightEdge = getWidth() - getPaddingRight();
		// Example: width 300, right padding 10, drawable 24 wide and drawable padding 6 give a hit
		// area from x 260 to 300. The right padding strip counts as a hit too.
		int iLeftEdge = iRightEdge - clRight.getBounds().width() - getCompoundDrawablePadding();
		return fX >= iLeftEdge && fX <= getWidth() && fY >= 0 && fY <= getHeight();
	}
}
