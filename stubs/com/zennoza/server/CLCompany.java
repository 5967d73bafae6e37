/*
 * Stand-in for the back-office server the app talks to, which can't be had here: a company of its
 * store, with the settings the login reply (CFG block of authenticateUser/getUserConfig) carries.
 */
package com.zennoza.server;

/**
 * A company. Seed: {@code company: code=; name=; id=; accdate=; decimals=; currency=name|symbol;
 * notifyms=; printerwait=; creditlimit=; creditaction=; negstock=; openended=; cfgdashlets=; logo=;
 * logoname=; tags=}.
 */
public class CLCompany extends CLRecord
{
	public int			iId;
	public String		sCode, sName;
	/** Account (books) date, epoch ms at local midnight. */
	public long			lAccDate;
	public byte			byDecimals;
	/** "name|symbol". */
	public String		sCurrency;
	/** Ms between notification polls; 0 or less stops the app's notification service. */
	public long			lNotifyMs;
	public long			lPrinterWait;
	public boolean		isCreditLimitChk;
	/** Constants.Action_*: 0 warn, 1 stop, 2 suspend. */
	public byte			byCreditAction;
	public boolean		isNegStockChk, isOpenEnded, isEnableCfgDashlets;
	public boolean		isLogo;
	public String		sLogoName;
	/** Tag names; tag i is master type 7+i (FFT_TAG1 + i). */
	public String[]		sTags;
	/** Made by saveDemoRequest. */
	public boolean		isDemo;

	public CLCompany(CLRecord clRec)
	{
		super(clRec);
		iId					= getInt("id", 0);
		sCode				= get("code");
		sName				= get("name", sCode);
		lAccDate			= CLStore.toMillis(getDate("accdate", CLStore.today().withDayOfYear(1)));
		byDecimals			= (byte)getInt("decimals", 2);
		sCurrency			= get("currency", "Rupee|Rs");
		lNotifyMs			= getLong("notifyms", 120000);
		lPrinterWait		= getLong("printerwait", 0);
		isCreditLimitChk	= getBool("creditlimit", false);
		byCreditAction		= (byte)getInt("creditaction", 0);
		isNegStockChk		= getBool("negstock", false);
		isOpenEnded			= getBool("openended", false);
		isEnableCfgDashlets	= getBool("cfgdashlets", true);
		isLogo				= getBool("logo", false);
		sLogoName			= get("logoname", "logo_" + sCode.toLowerCase() + ".png");
		sTags				= getList("tags");
		isDemo				= getBool("demo", false);
	}

	/** What getCompanies shows: "Name (CODE)"; the app keeps the text up to the last ")". */
	public String getDisplayName()
	{
		return sName + " (" + sCode + ")";
	}
}
