/*
 * Stand-in for the back-office server the app talks to, which can't be had here: one dashlet of a
 * user's configured list, as the DASHLET record of the login reply carries it (protocol.md CFG).
 */
package com.zennoza.server;

/**
 * A configured dashlet. Ids: 1 statistics, 3 alerts, 7 drafts, 4 voucher (iType = voucher type,
 * sAbbr = its abbreviation, shMisc = IMisc bits), 9 master (iType = the store's master type,
 * sent less 5), 8 external module
 * (iType = index, sSubTitle, sClassName), 5000-9999 charts, above 10000 reports.
 * Seed: {@code dashlet: company=; user=; id=; title=; flags=; ptype=; ctype=; disp=; ask=; rights=;
 * abbr=; layout=; vtype= (id 4) | mtype= (id 9) | index=, subtitle=, class= (id 8); misc=}.
 * Report and chart dashlets take title, flags, ptype, ctype, disp, ask and layout from their
 * definition when the line leaves them out.
 */
public class CLDashlet extends CLRecord
{
	public int		iId;
	public String	sTitle;
	public int		iFlags;
	public byte		byPeriodType, byChartType, byDispType, byAskPrompt;
	public short	shSeq;
	public int		iRights;
	public String	sAbbr;
	public int		iLayoutId;
	public String	sClassName;
	/** Voucher type (id 4), master type (id 9) or module index (id 8). */
	public int		iType;
	public short	shMisc;
	public String	sSubTitle;

	public CLDashlet()
	{
		super("dashlet");
	}

	/** From a seed line; clDef (may be null) is the report or chart definition with the same id. */
	public CLDashlet(CLRecord clRec, CLReportDef clDef)
	{
		super(clRec);
		iId				= getInt("id", 0);
		sTitle			= get("title", clDef != null ? clDef.sTitle : "");
		iFlags			= getInt("flags", clDef != null ? clDef.iFlags : 0);
		byPeriodType	= (byte)getInt("ptype", clDef != null ? clDef.byPeriodType : 0);
		byChartType		= (byte)getInt("ctype", clDef != null ? clDef.byChartType : 0);
		byDispType		= (byte)getInt("disp", clDef != null ? clDef.byDispType : 0);
		byAskPrompt		= (byte)getInt("ask", clDef != null ? clDef.byAskPrompt : 0);
		iRights			= getInt("rights", 0);
		sAbbr			= get("abbr", "");
		iLayoutId		= getInt("layout", clDef != null ? clDef.iLayoutId : 0);
		sClassName		= get("class", "");
		iType			= getInt("mtype", getInt("index", 0));	// id 4: CLStore sets the resolved voucher type
		shMisc			= (short)getInt("misc", 0);
		sSubTitle		= get("subtitle", "");
	}

	public boolean isTrans()
	{
		return iId == 4;
	}

	public boolean isMaster()
	{
		return iId == 9;
	}

	public boolean isExtModule()
	{
		return iId == 8;
	}

	/** A plain dashlet: the app makes a CLDashletHld of it (everything but 4, 8 and 9). */
	public boolean isPlain()
	{
		return !isTrans() && !isMaster() && !isExtModule();
	}

	public CLDashlet copy()
	{
		CLDashlet clCopy = new CLDashlet();
		clCopy.mAttrs.putAll(mAttrs);
		clCopy.iId = iId;
		clCopy.sTitle = sTitle;
		clCopy.iFlags = iFlags;
		clCopy.byPeriodType = byPeriodType;
		clCopy.byChartType = byChartType;
		clCopy.byDispType = byDispType;
		clCopy.byAskPrompt = byAskPrompt;
		clCopy.shSeq = shSeq;
		clCopy.iRights = iRights;
		clCopy.sAbbr = sAbbr;
		clCopy.iLayoutId = iLayoutId;
		clCopy.sClassName = sClassName;
		clCopy.iType = iType;
		clCopy.shMisc = shMisc;
		clCopy.sSubTitle = sSubTitle;
		return clCopy;
	}

	@Override
	public String toString()
	{
		return "dashlet " + iId + " '" + sTitle + "'";
	}
}
