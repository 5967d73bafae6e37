/*
 * Carries one company's settings for a user: company code, user, tag names, an accounting date,
 * currency info, decimal-format and credit-limit action codes, several feature switches and a
 * printer wait time. The full constructor sets every field at once. The no-argument constructor
 * leaves the fields at their defaults so the setters can fill them. No field is checked or
 * derived; each getter returns exactly what was last stored.
 */
package com.zennoza.ui.holder;

public class CLCompanyHld {	
	
	private String sCompanyCode,sUser,sTagNames[],sCurrencyInfo;
	/**
	 * Both longs start at 0 when the no-argument constructor is used.
	 */
	private long lAccDate=0,lPrinterWaitTime=0;
	private boolean isEnableCfgDashlets,isCreditLimitChk,isNegativeStockChk,isOpenEndedAccts;
	/**
	 * byActionOnCreditLimitChk starts at -1, not 0, so an object built without arguments reports
	 * -1 from getActionOnCreditLimitChk until a value is set; byDecimalFormats starts at 0.
	 */
	private byte byDecimalFormats,byActionOnCreditLimitChk=-1;
	
	public CLCompanyHld()
	{
		
	}
	
	/**
	 * Every boolean switch and code is taken exactly as passed; the -1 default above applies only
	 * to the no-argument constructor.
	 */
	public CLCompanyHld(String sCompanyCode,String sUser,String sTagNames[],long lAccDate, boolean isEnableCfgDashlets, byte byDecimalFormats, String sCurrencyInfo, boolean isCreditLimitChk, byte byActionOnCreditLimitChk, boolean isNegativeStockChk, boolean isOpenEndedAccts, long lPrinterWaitTime)
	{		
		this.sCompanyCode=sCompanyCode;
		this.sUser=sUser;
		this.sTagNames=sTagNames;
		this.lAccDate=lAccDate;
		this.isEnableCfgDashlets=isEnableCfgDashlets;
		this.byDecimalFormats=byDecimalFormats;
		this.sCurrencyInfo=sCurrencyInfo;
		this.isCreditLimitChk=isCreditLimitChk;
		this.byActionOnCreditLimitChk=byActionOnCreditLimitChk;
		this.isNegativeStockChk=isNegativeStockChk;
		this.isOpenEndedAccts=isOpenEndedAccts;
		this.lPrinterWaitTime=lPrinterWaitTime;
	}

	public void setCompanyCode(String sCompanyCode)
	{			
		this.sCompanyCode=sCompanyCode;
	}	
	
	public void setUser(String sUser)
	{			
		this.sUser=sUser;
	}
	
	/**
	 * The array is kept by reference, and getTagNames returns that same array, so changes a caller
	 * makes to its elements show up in this object.
	 */
	public void setTagNames(String sTagNames[])
	{			
		this.sTagNames=sTagNames;
	}
	
	public void setAccDate(long lAccDate)
	{			
		this.lAccDate=lAccDate;
	}
	
	public String getCompanyCode()
	{			
		return sCompanyCode;
	}	
	
	public String getUser()
	{			
		return sUser;
	}
	
	public String[] getTagNames()
	{			
		return sTagNames;
	}
	
	public long getAccDate()
	{			
		return lAccDate;
	}
	
	

	/**
	 * All four boolean switches start false when the no-argument constructor is used.
	 */
	public boolean isEnableCfgDashlets() {
		return isEnableCfgDashlets;
	}

	public void setEnableCfgDashlets(boolean isEnableCfgDashlets) {
		this.isEnableCfgDashlets = isEnableCfgDashlets;
	}



	public byte getDecimalFormats() {
		return byDecimalFormats;
	}



	public void setDecimalFormats(byte byDecimalFormats) {
		this.byDecimalFormats = byDecimalFormats;
	}



	public String getCurrencyInfo() {
		return sCurrencyInfo;
	}



	public void setCurrencyInfo(String sCurrencyInfo) {
		this.sCurrencyInfo = sCurrencyInfo;
	}



	public boolean isCreditLimitChk() {
		return isCreditLimitChk;
	}



	public void setCreditLimitChk(boolean isCreditLimitChk) {
		this.isCreditLimitChk = isCreditLimitChk;
	}



	public byte getActionOnCreditLimitChk() {
		return byActionOnCreditLimitChk;
	}



	public void setActionOnCreditLimitChk(byte byActionOnCreditLimitChk) {
		this.byActionOnCreditLimitChk = byActionOnCreditLimitChk;
	}



	public boolean isNegativeStockChk() {
		return isNegativeStockChk;
	}



	public void setNegativeStockChk(boolean isNegativeStockChk) {
		this.isNegativeStockChk = isNegativeStockChk;
	}



	public boolean isOpenEndedAccts() {
		return isOpenEndedAccts;
	}



	public void setOpenEndedAccts(boolean isOpenEndedAccts) {
		this.isOpenEndedAccts = isOpenEndedAccts;
	}

	public long getPrinterWaitTime() {
		return lPrinterWaitTime;
	}

	public void setPrinterWaitTime(long lPrinterWaitTime) {
		this.lPrinterWaitTime = lPrinterWaitTime;
	}
	
	
	
	
	
	

}
