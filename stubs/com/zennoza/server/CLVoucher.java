/*
 * Stand-in for the back-office server the app talks to, which can't be had here: a stored voucher
 * (document). Reports, charts, statistics, balances, stock, alerts and notifications are computed
 * from these.
 */
package com.zennoza.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A voucher. Seed: {@code voucher: company=; vtype=<abbr or id>; no=; date=; account=<account code
 * or id>; status=pending|authorised|rejected (or 0|1|-1); suspended=; by=<user>; narration=;
 * lat=; lon=} and its lines {@code line: company=; vtype=; no=; product=<code or id>;
 * account=<code or id>; unit=; qty=; rate=; amount=<default qty*rate>; batch=; linkvtype=;
 * linkno=; linkline=<the order line it draws from>}.
 */
public class CLVoucher extends CLRecord
{
	public static final byte	STATUS_REJECTED		= -1;
	public static final byte	STATUS_PENDING		= 0;
	public static final byte	STATUS_AUTHORISED	= 1;

	public String		sCompany;
	public int			iVType;
	/** The number, as text; it must hold neither ':' nor ',' (the app's keys). */
	public String		sNo;
	public LocalDate	dtDate;
	/** The header account (party); 0 if none. */
	public int			iAccountId;
	/** STATUS_*: authorisation state. */
	public byte			byStatus;
	public boolean		isSuspended;
	public String		sCreatedBy, sAuthBy;
	public long			lCreatedAt, lModifiedAt, lAuthAt;
	public String		sNarration;
	public double		dLatitude, dLongitude;
	public final List<CLLine>	lLines		= new ArrayList<CLLine>();
	/** As the app sent them (saveVoucher): header and footer values by field id. */
	public final Map<Integer, String>	mHeaderValues	= new LinkedHashMap<Integer, String>();
	/** As the app sent them: body rows, values by field id. */
	public final List<Map<Integer, String>>	lBodyRows	= new ArrayList<Map<Integer, String>>();
	public byte[]		bySign, byPhoto;
	public String		sSignFile, sPhotoFile;
	/** The net value the app sent with the voucher (footer charges and taxes included); NaN: none. */
	public double		dNetValue	= Double.NaN;

	/** A voucher line: product or account, quantity, rate, amount. */
	public static class CLLine extends CLRecord
	{
		public int		iProductId, iAccountId;
		public String	sUnit, sBatchNo;
		public double	dQty, dRate, dAmount;

		public CLLine()
		{
			super("line");
		}

		public CLLine(CLRecord clRec, int iProductId, int iAccountId)
		{
			super(clRec);
			this.iProductId	= iProductId;
			this.iAccountId	= iAccountId;
			sUnit			= get("unit", "");
			sBatchNo		= get("batch", "");
			dQty			= getDouble("qty", 0);
			dRate			= getDouble("rate", 0);
			dAmount			= getDouble("amount", dQty * dRate);
		}
	}

	public CLVoucher()
	{
		super("voucher");
	}

	public CLVoucher(CLRecord clRec, int iVType, int iAccountId)
	{
		super(clRec);
		sCompany		= get("company");
		this.iVType		= iVType;
		this.iAccountId	= iAccountId;
		sNo				= get("no", "");
		dtDate			= getDate("date", CLStore.today());
		byStatus		= parseStatus(get("status", "authorised"));
		isSuspended		= getBool("suspended", false);
		sCreatedBy		= get("by", "");
		sAuthBy			= byStatus != STATUS_PENDING ? get("authby", "") : "";
		lCreatedAt		= CLStore.toMillis(dtDate) + 10 * 3600000L;
		lModifiedAt		= lCreatedAt;
		sNarration		= get("narration", "");
		dLatitude		= getDouble("lat", 0);
		dLongitude		= getDouble("lon", 0);
	}

	public static byte parseStatus(String sStatus)
	{
		switch(sStatus.trim().toLowerCase())
		{
			case "pending": case "0":		return STATUS_PENDING;
			case "rejected": case "-1":		return STATUS_REJECTED;
			default:						return STATUS_AUTHORISED;
		}
	}

	/** The net value the app sent, else the sum of the line amounts. */
	public double getNet()
	{
		if(!Double.isNaN(dNetValue))
			return dNetValue;
		double dNet = 0;
		for(CLLine clLine : lLines)
			dNet += clLine.dAmount;
		return dNet;
	}

	public boolean isPending()
	{
		return byStatus == STATUS_PENDING;
	}

	@Override
	public String toString()
	{
		return "voucher " + iVType + "/" + sNo;
	}
}
