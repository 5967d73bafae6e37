/*
 * Holds a dashlet entry with a title and an index; the subtitle and class name stay null until
 * set, and toString returns the title.
 */
package com.zennoza.ui.holder;

public class CLExtModDashletHld extends CLBaseHld {

	private String sSubTitle, sClassName;

	private short iIndex;

	public CLExtModDashletHld(int id, String sTitle, short iIndex) {
		super(id, sTitle);
		this.iIndex = iIndex;

	}

	public short getIndex() {
		return iIndex;
	}

	public void setIndex(short iIndex) {
		this.iIndex = iIndex;
	}

	public String getSubTitle() {
		return sSubTitle;
	}

	public void setSubTitle(String sSubTitle) {
		this.sSubTitle = sSubTitle;
	}

	public String getClassName() {
		return sClassName;
	}

	public void setClassName(String sClassName) {
		this.sClassName = sClassName;
	}

	public String toString() {
		return getTitle();
	}

}
