// Stand-in for the ViewBadger library's BadgeView, which no package registry serves: only the
// members this app calls.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small text badge (e.g. a count) drawn over a corner of a target view. The constructor puts
 * the target into a FrameLayout at the target's place in its parent and adds the badge on top;
 * the badge stays hidden until show() is called.
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private int iPosition = POSITION_TOP_RIGHT;
	private int iHorizontalMargin = 0;
	private int iVerticalMargin = 0;

	/**
	 * Wraps the target, which must already be in a parent ViewGroup; without a parent the badge
	 * is created but not attached.
	 */
	public BadgeView(Context context, View target) {
		super(context);

		GradientDrawable clBackground = new GradientDrawable();
		clBackground.setColor(Color.RED);
		clBackground.setCornerRadius(dip(8));
		setBackgroundDrawable(clBackground);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		setPadding(dip(5), 0, dip(5), 0);
		setMinWidth(dip(16));
		setVisibility(View.GONE);

		if (target != null && target.getParent() instanceof ViewGroup) {
			ViewGroup clParent = (ViewGroup) target.getParent();
			int iIndex = clParent.indexOfChild(target);
			ViewGroup.LayoutParams clTargetParams = target.getLayoutParams();

			clParent.removeView(target);
			FrameLayout clContainer = new FrameLayout(context);
			if (clTargetParams != null)
				clParent.addView(clContainer, iIndex, clTargetParams);
			else
				clParent.addView(clContainer, iIndex);

			clContainer.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			clContainer.addView(this, createBadgeParams());
		}
	}

	/**
	 * Sets the corner (or centre) the badge sits in; one of the POSITION_ constants.
	 */
	public void setBadgePosition(int iPosition) {
		this.iPosition = iPosition;
		applyBadgeParams();
	}

	/**
	 * Sets the badge's distance in pixels from the target's side and top or bottom edges.
	 */
	public void setBadgeMargin(int iHorizontal, int iVertical) {
		this.iHorizontalMargin = iHorizontal;
		this.iVerticalMargin = iVertical;
		applyBadgeParams();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private void applyBadgeParams() {
		if (getParent() != null)
			setLayoutParams(createBadgeParams());
	}

	private FrameLayout.LayoutParams createBadgeParams() {
		FrameLayout.LayoutParams clParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		switch (iPosition) {
			case POSITION_TOP_LEFT:
				clParams.gravity = Gravity.LEFT | Gravity.TOP;
				clParams.setMargins(iHorizontalMargin, iVerticalMargin, 0, 0);
				break;
			case POSITION_BOTTOM_LEFT:
				clParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
				clParams.setMargins(iHorizontalMargin, 0, 0, iVerticalMargin);
				break;
			case POSITION_BOTTOM_RIGHT:
				clParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
				clParams.setMargins(0, 0, iHorizontalMargin, iVerticalMargin);
				break;
			case POSITION_CENTER:
				clParams.gravity = Gravity.CENTER;
				break;
			case POSITION_TOP_RIGHT:
			default:
				clParams.gravity = Gravity.RIGHT | Gravity.TOP;
				clParams.setMargins(0, iVerticalMargin, iHorizontalMargin, 0);
				break;
		}
		return clParams;
	}

	private int dip(int iDip) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iDip, getResources().getDisplayMetrics()) + 0.5f);
	}
}
