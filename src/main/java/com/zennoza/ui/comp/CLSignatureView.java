package com.zennoza.ui.comp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pad on which a signature is drawn with a finger, over an optional earlier signature.
 */
public class CLSignatureView extends View {

	/**
	 * Tells the dialog when the pad gets a stroke and when it is cleared.
	 */
	public interface ISignatureCallback {
		void onDrawSign();
		void onClearSign();
	}

	/**
	 * Holds every stroke since the last clear, so it only grows until clear().
	 */
	private final Path clPath = new Path();
	private final Paint clPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap clBitmap;
	private ISignatureCallback clCallback;

	public CLSignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		clPaint.setColor(Color.BLACK);
		clPaint.setStyle(Paint.Style.STROKE);
		clPaint.setStrokeWidth(4f);
		clPaint.setStrokeCap(Paint.Cap.ROUND);
		clPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	/**
	 * Shows an earlier signature under the new strokes.
	 */
	public void setBitmap(Bitmap clBitmap) {
		this.clBitmap = clBitmap;
		invalidate();
	}

	public void setCallback(ISignatureCallback clCallback) {
		this.clCallback = clCallback;
	}

	/**
	 * True when there is neither an earlier signature nor a stroke.
	 */
	public boolean isEmpty() {
		// An earlier signature counts as content even with no new stroke.
		return clBitmap == null && clPath.isEmpty();
	}

	/**
	 * Wipes the pad, the earlier signature included.
	 */
	public void clear() {
		clBitmap = null;
		clPath.reset();
		invalidate();
		if (clCallback != null) {
			clCallback.onClearSign();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (clBitmap != null) {
			// The earlier signature is drawn unscaled from the top left, under the strokes.
			canvas.drawBitmap(clBitmap, 0, 0, null);
		}
		canvas.drawPath(clPath, clPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			clPath.moveTo(event.getX(), event.getY());
			// A tap alone leaves a dot.
			clPath.lineTo(event.getX() + 0.1f, event.getY());
			// Keeps a scrolling parent from taking the stroke as a scroll once the finger moves.
			// This holds for the current gesture only.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Points batched between events are added first, in order, so a fast stroke follows
			// the finger instead of jumping between samples.
			for (int i = 0; i < event.getHistorySize(); i++) {
				clPath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			clPath.lineTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			if (clCallback != null) {
				// Called each time a stroke ends, not only for the first stroke.
				clCallback.onDrawSign();
			}
			break;
		default:
			// Other actions, such as cancel or a second finger, are not consumed and cause no
			// redraw.
			return false;
		}
		invalidate();
		return true;
	}
}
