/*
 * Dashlet entry with an int type and a short misc value; misc stays 0 until setMisc is called, and
 * toString returns the title.
 */
package com.zennoza.ui.holder;

public class CLTransDashletHld extends CLBaseHld {

	private int iType;
	
	private short iMisc;
	
	public CLTransDashletHld(int id, String sTitle, int iType) {
		super(id, sTitle);
	    this.iType = iType;
	}
	
	public int getType() {
		return iType;
	}

	public void setType(int iType) {
		this.iType = iType;
	}

	public short getMisc() {
		return iMisc;
	}

	public void setMisc(short iMisc) {
		this.iMisc = iMisc;
	}
	
	public String toString() {
		return getTitle();
	}
}
