/*
 * Stand-in for the back-office server the app talks to, which can't be had here: the alerts of
 * documents waiting for authorisation: the alert types (1303), the pending documents of one type
 * (1302 for the alerts dashlet, 3) and authorising or rejecting one (1402/1403), computed from and
 * changing the stored vouchers.
 */
package com.zennoza.server;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Alert handlers. An alert type is a voucher type the user authorises that has pending
 * documents; its id is the voucher type.
 */
public class CLAlertHandlers
{
	/** handleDocument replies: done, no longer pending, unknown or not the user's to decide. */
	public static final int	DONE			= 1;
	public static final int	NOT_PENDING		= 0;
	public static final int	NOT_ALLOWED		= -1;

	public static void register(CLStubServer clServer)
	{
		clServer.register("getListValues", CLAlertHandlers::getListValues);
		clServer.register("handleDocument", CLAlertHandlers::handleDocument);
	}

	/**
	 * 1303 (reqtype = the dashlet type, 3): i32 n, n×{i32 voucher type, utf "name (pending
	 * count)", utf abbreviation}, the types the user authorises that have pending documents.
	 */
	static void getListValues(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		Map<CLVoucherType, List<CLVoucher>> mPending = req.clStore.getPendingForUser(clUser);
		out.writeInt(mPending.size());
		for(Map.Entry<CLVoucherType, List<CLVoucher>> entry : mPending.entrySet())
		{
			out.writeInt(entry.getKey().iId);
			out.utf(entry.getKey().sName + " (" + entry.getValue().size() + ")");
			out.utf(entry.getKey().sAbbr);
		}
	}

	/**
	 * 1302 for dashlet 3 (masterid = the voucher type): RPT with every pending document of the
	 * type as one page: number, date, party, amount, created by; the title is the type's name
	 * and each row's key its voucher's "abbr:no,vtype". A type the user does not authorise has no
	 * rows.
	 */
	static void getPendingReport(CLRequest req, CLUser clUser, CLReply out) throws IOException
	{
		CLStore clStore = req.clStore;
		int iVType = req.getInt("masterid", 0);
		CLVoucherType clVType = clStore.getVoucherType(clUser.sCompany, iVType);
		CLCompany clCompany = clStore.getCompany(clUser.sCompany);
		List<CLVoucher> lPending = clVType != null && clUser.stAuthorise.contains(iVType)
				? clStore.getPendingVouchers(clUser.sCompany, iVType) : List.of();
		String[] sCols = {"Voucher No", "Date", "Party", "Amount", "Created By"};
		short[] shWidths = {70, 80, 140, 90, 80};
		out.utf("");
		out.writeInt(0);
		out.writeInt(3);
		out.writeInt(iVType);
		out.writeShort(1);
		out.writeByte(0);
		out.writeInt(-1);
		out.writeLong(0);
		out.writeLong(0);
		out.writeInt(sCols.length);
		for(int i = 0; i < sCols.length; i++)
		{
			out.utf(sCols[i]);
			out.writeShort(shWidths[i]);
		}
		out.writeInt(lPending.size());
		for(CLVoucher clVoucher : lPending)
		{
			out.utf(clVoucher.sNo);
			out.utf(CLStore.formatDate(clVoucher.dtDate));
			out.utf(CLReportHandlers.getName(clStore, clUser.sCompany, clVoucher.iAccountId));
			out.utf(CLReportHandlers.amount(clCompany, clVoucher.getNet()));
			out.utf(clVoucher.sCreatedBy);
		}
		for(int i = 0; i < sCols.length; i++)
			out.writeByte(0);
		out.utf(clVType != null ? clVType.sName : "");
		for(CLVoucher clVoucher : lPending)
			out.utf(clStore.getKey(clVoucher));
		out.writeBoolean(true);
	}

	/**
	 * 1402/1403 (voucherno = the key, action 1 authorise, 2 reject): a pending document of a type
	 * the user authorises becomes authorised or rejected (by the user, now), and leaves the
	 * pending list, the alerts and later notifications. Reply i32 DONE, NOT_PENDING or
	 * NOT_ALLOWED (unknown document, action or type).
	 */
	static void handleDocument(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		CLVoucher clVoucher = req.clStore.getVoucherByKey(clUser.sCompany, req.get("voucherno", ""));
		int iAction = req.getInt("action", 0);
		int iStatus;
		if(clVoucher == null || (iAction != 1 && iAction != 2) || !clUser.stAuthorise.contains(clVoucher.iVType))
			iStatus = NOT_ALLOWED;
		else if(!clVoucher.isPending())
			iStatus = NOT_PENDING;
		else
		{
			clVoucher.byStatus = iAction == 1 ? CLVoucher.STATUS_AUTHORISED : CLVoucher.STATUS_REJECTED;
			clVoucher.sAuthBy = clUser.sName;
			clVoucher.lAuthAt = System.currentTimeMillis();
			iStatus = DONE;
		}
		out.writeInt(iStatus);
	}
}
