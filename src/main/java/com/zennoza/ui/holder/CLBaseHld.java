/*
 * Holds an item's id, title, rights value and voucher abbreviation. The constructor sets only the
 * id and title; rights stays 0 and the abbreviation stays null until they are set. toString
 * returns the title, so widgets that render items through toString show it.
 */
package com.zennoza.ui.holder;

public class CLBaseHld {
	
	private int iDashletId, iRights;
	private String sTitle,sVoucherAbbr;
	
	public CLBaseHld(int iDashletId, String sTitle) {
		this.iDashletId=iDashletId;		
		this.sTitle=sTitle;		
	}
	
	public int getId()
	{				
		return this.iDashletId;
	}	
	
	public void setDashletId(int iDashletId)
	{			
		this.iDashletId=iDashletId;
	}
	
	
	
	public String getTitle()
	{
		return this.sTitle;
	}
	
	
	
	public void setTitle(String sTitle)
	{		
		this.sTitle=sTitle;
	}
	
	

	public int getRights() {
		return iRights;
	}

	public void setRights(int iRights) {
		this.iRights = iRights;
	}
	
	

	public String getVoucherAbbr() {
		return sVoucherAbbr;
	}

	public void setVoucherAbbr(String sVoucherAbbr) {
		this.sVoucherAbbr = sVoucherAbbr;
	}

	
	public String toString()
	{		
		return this.sTitle;
	}

}
