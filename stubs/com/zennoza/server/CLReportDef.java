/*
 * Stand-in for the back-office server the app talks to, which can't be had here: a report, chart
 * or statistics definition over the stored vouchers. Reports, charts and statistics are computed
 * from the vouchers when asked; the definition only says what to compute.
 */
package com.zennoza.server;

/**
 * A definition. sRecKind is the seed kind:
 * <ul>
 * <li>{@code report: company=; id=(>10000); title=; kind=; vtypes=; cols=Title:width,...; flags=;
 * ptype=; disp=; ask=; askmaster=<master type asked for>; layout=}</li>
 * <li>{@code chart: company=; id=(5000-9999); title=; kind=; vtypes=; ctype=; ptype=; report=<id>}:
 * ids from 6001 draw report 10000+id-6000 (the app maps them so); report= says so explicitly.</li>
 * <li>{@code stat: company=; title=; kind=; vtypes=; ptype=}: one row of the statistics dashlet
 * (id 1), in file order.</li>
 * </ul>
 * Kinds used by the seed (what the computing handler should do): register (one row per voucher),
 * byaccount (net per account), byproduct (quantity and amount per product), bymonth (net per
 * month), stock (stock per product), ledger (one account's vouchers with a running balance; asks
 * for the account), pending (documents pending authorisation), count, open (documents with
 * quantity not yet drawn by links), sum.
 */
public class CLReportDef extends CLRecord
{
	public String	sRecKind;
	public String	sCompany;
	public int		iId;
	public String	sTitle, sReportKind;
	/** Voucher type ids (resolved from abbreviations at load). */
	public int[]	iVTypes		= new int[0];
	public String[]	sColNames	= new String[0];
	public short[]	shColWidths	= new short[0];
	public int		iFlags;
	public byte		byPeriodType, byChartType, byDispType, byAskPrompt;
	public int		iAskMaster;
	public int		iLayoutId;
	/** For charts drawn from a report: the report id; else 0. */
	public int		iReportId;

	public CLReportDef(CLRecord clRec)
	{
		super(clRec);
		sRecKind		= clRec.sKind;
		sCompany		= get("company");
		iId				= getInt("id", 0);
		sTitle			= get("title", "");
		sReportKind		= get("kind", "");
		iFlags			= getInt("flags", 0);
		byPeriodType	= (byte)getInt("ptype", 0);
		byChartType		= (byte)getInt("ctype", 0);
		byDispType		= (byte)getInt("disp", 0);
		byAskPrompt		= (byte)getInt("ask", 0);
		iAskMaster		= getInt("askmaster", 0);
		iLayoutId		= getInt("layout", iId);
		iReportId		= getInt("report", iId > 6000 && iId < 10000 ? 10000 + iId - 6000 : 0);
		String[] sCols	= getList("cols");
		sColNames		= new String[sCols.length];
		shColWidths		= new short[sCols.length];
		for(int i = 0; i < sCols.length; i++)
		{
			int iColon = sCols[i].lastIndexOf(':');
			sColNames[i] = iColon < 0 ? sCols[i] : sCols[i].substring(0, iColon).trim();
			shColWidths[i] = (short)(iColon < 0 ? 100 : Integer.parseInt(sCols[i].substring(iColon + 1).trim()));
		}
	}

	public boolean isReport()
	{
		return iId > 10000;
	}

	public boolean isChart()
	{
		return iId >= 5000 && iId < 10000;
	}

	public boolean hasVType(int iVType)
	{
		for(int i : iVTypes)
			if(i == iVType)
				return true;
		return false;
	}

	@Override
	public String toString()
	{
		return sRecKind + " " + iId + " '" + sTitle + "'";
	}
}
