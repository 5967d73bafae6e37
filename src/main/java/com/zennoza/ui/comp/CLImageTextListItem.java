/*
 * Plain data for one list row: an image resource id, left and right subtitles, a count, a checked
 * flag and an optional CLBaseHld. Only the count and the checked flag can change after
 * construction.
 */
package com.zennoza.ui.comp;

import com.zennoza.ui.holder.CLBaseHld;

public class CLImageTextListItem {

	private int image;
	private String leftSubTitle;
	private String rightSubTitle;
	private int iCount;
	private CLBaseHld clDashletHld;
	private boolean isChecked = false;

	public CLImageTextListItem(int image, String leftSubTitle, String rightSubTitle, CLBaseHld clDashletHld) {
		this.image = image;
		this.leftSubTitle = leftSubTitle;
		this.rightSubTitle = rightSubTitle;
		this.clDashletHld = clDashletHld;
	}

	public int getImage() {
		return image;
	}

	public String getLeftSubTitle() {
		return leftSubTitle;
	}

	public String getRightSubTitle() {
		return rightSubTitle;
	}

	public CLBaseHld getDashlet() {
		return clDashletHld;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isChecked() {
		return this.isChecked;
	}

	public int getCount() {
		return iCount;
	}

	public void setCount(int iCount) {
		this.iCount = iCount;
	}

	@Override
	public String toString() {
		// Yields the holder's title, or null when no holder was given, so any text taken from
		// toString may be null.
		String sReturn = null;
		if (clDashletHld != null) {
			sReturn = clDashletHld.getTitle();
		}
		return sReturn;
	}
}
