/*
 * Holds what one dashlet needs for a list view: a title, label and value strings, colour arrays
 * and an alignment code, each set and read through plain accessors.
 */
package com.zennoza.ui.holder;

import com.zennoza.ui.IListViewDTO;

public class CLDashletDTO implements IListViewDTO {

	private String[] sValues, sLabels;

	private String sTitle;

	/**
	 * iValueColors runs parallel to the values array.
	 */
	private int iLabelColors[], iValueColors[];

	private int iAlign;

	/**
	 * Arrays are stored and returned as the same references, so changing one after setting or
	 * getting it changes what this object holds.
	 */
	public String[] getValues() {
		return sValues;
	}

	public void setValues(String[] sValues) {
		this.sValues = sValues;
	}

	public String[] getLabels() {
		return sLabels;
	}

	public void setLabels(String[] sLabels) {
		this.sLabels = sLabels;
	}

	public String getTitle() {
		return sTitle;
	}

	public void setTitle(String sTitle) {
		this.sTitle = sTitle;
	}

	public int[] getLabelColors() {
		return iLabelColors;
	}

	public void setLabelColors(int[] iLabelColors) {
		this.iLabelColors = iLabelColors;
	}

	public int[] getValueColors() {
		return iValueColors;
	}

	public void setValueColors(int[] valueColors) {
		iValueColors = valueColors;
	}

	public int getAlign() {
		return iAlign;
	}

	public void setAlign(int align) {
		iAlign = align;
	}
}
