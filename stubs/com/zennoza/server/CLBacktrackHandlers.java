/*
 * Stand-in for the back-office server the app talks to, which can't be had here: the voucher
 * behind a report or alert row, opened in the voucher form (1413), the least that backtracking
 * needs. The voucher entry handlers may register a fuller getVoucherFields; this one then stands
 * aside.
 */
package com.zennoza.server;

import java.io.IOException;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * getVoucherFields for a stored voucher (1413, voucherno given).
 */
public class CLBacktrackHandlers
{
	public static void register(CLStubServer clServer)
	{
		if(clServer.getHandler("getVoucherFields") == null)
			clServer.register("getVoucherFields", CLBacktrackHandlers::getVoucherFields);
	}

	/**
	 * 1413 (vtype, voucherno): i8 status 1, utf no, i32 rows, bool authorised, i32 locked (0),
	 * auth info {utf created by, utf authorised by or to, utf date and time, bool, i32 approve
	 * status (1, 0, -1), utf last edited by, bool}, then the type's fields with the voucher's
	 * values (pick values "name|id|type|code", a product "name|id|type|code;;units=name|conv,..",
	 * a unit its index), no balance, no formulas, and the body cells. An unknown voucher: i8 0,
	 * utf message. Without voucherno (1409) the body is empty.
	 */
	static void getVoucherFields(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		CLStore clStore = req.clStore;
		CLVoucherType clVType = clStore.getVoucherType(clUser.sCompany, req.getInt("vtype", 0));
		if(!req.has("voucherno"))
			return;
		CLVoucher clVoucher = clVType == null ? null : clStore.getVoucher(clUser.sCompany, clVType.iId, req.get("voucherno"));
		if(clVoucher == null)
		{
			out.writeByte(0);
			out.utf("Voucher " + req.get("voucherno") + " not found.");
			return;
		}
		CLCompany clCompany = clStore.getCompany(clUser.sCompany);
		out.writeByte(1);
		out.utf(clVoucher.sNo);
		out.writeInt(clVoucher.lLines.size());
		out.writeBoolean(clVoucher.byStatus == CLVoucher.STATUS_AUTHORISED);
		out.writeInt(0);
		out.utf(clVoucher.sCreatedBy);
		out.utf(CLReportHandlers.getAuthText(clStore, clVoucher));
		out.utf(java.time.Instant.ofEpochMilli(clVoucher.lModifiedAt).atZone(java.time.ZoneId.systemDefault())
				.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")));
		out.writeBoolean(false);
		out.writeInt(clVoucher.byStatus);
		out.utf(clVoucher.sCreatedBy);
		out.writeBoolean(false);

		out.writeInt(clVType.iId);
		out.writeInt(clVType.lHeader.size());
		out.writeInt(clVType.lBody.size());
		out.writeInt(clVType.lFooter.size());
		for(CLTransField clField : clVType.lHeader)
		{
			clField.writeTF9(out);
			out.utf(getHeaderValue(clStore, clVoucher, clField));
			out.writeInt(clField.iFlags);
			out.writeBoolean(clField.isOnlineCreate);
			out.utf(clField.sUpdateFields);
		}
		out.writeBoolean(false);
		for(CLTransField clField : clVType.lBody)
		{
			clField.writeTF9(out);
			out.utf(clField.sUpdateFields);
		}
		for(CLTransField clField : clVType.lFooter)
		{
			clField.writeTF9(out);
			out.utf(clField.iId == 7001 ? CLReportHandlers.amount(clCompany, clVoucher.getNet()) : clVoucher.mHeaderValues.getOrDefault(clField.iId, "0"));
			out.utf(clField.sUpdateFields);
		}
		out.writeBoolean(false);
		out.writeBoolean(clVType.isCustomFormula);
		out.writeByte(clVType.byScheme);
		out.writeByte(clVType.byInOut);
		out.utf(clVType.sSignField);
		out.utf(clVType.sPhotoField);
		out.writeShort(clVType.shLinkOptions.length);
		for(short shOption : clVType.shLinkOptions)
			out.writeShort(shOption);
		for(CLVoucher.CLLine clLine : clVoucher.lLines)
			for(CLTransField clField : clVType.lBody)
				out.utf(getBodyValue(clStore, clCompany, clLine, clField));
	}

	static String getHeaderValue(CLStore clStore, CLVoucher clVoucher, CLTransField clField)
	{
		if(clVoucher.mHeaderValues.containsKey(clField.iId))
			return clVoucher.mHeaderValues.get(clField.iId);
		switch(clField.iId)
		{
			case 2:		return CLStore.formatDate(clVoucher.dtDate);
			case 4:		return getPickValue(clStore.getMaster(clVoucher.sCompany, clVoucher.iAccountId));
			case 1000:	return clVoucher.sNarration;
			default:	return "";
		}
	}

	static String getBodyValue(CLStore clStore, CLCompany clCompany, CLVoucher.CLLine clLine, CLTransField clField)
	{
		CLMaster clProduct = clStore.getMaster(clCompany.sCode, CLMaster.MT_PRODUCT, clLine.iProductId);
		switch(clField.iId)
		{
			case 5001:	return getPickValue(clStore.getMaster(clCompany.sCode, clLine.iAccountId));
			case 5002:
				if(clProduct == null)
					return "";
				StringBuilder sbUnits = new StringBuilder();
				for(CLMaster.CLUnit clUnit : clProduct.lUnits)
					sbUnits.append(sbUnits.length() > 0 ? "," : "").append(clUnit.sName).append('|').append(clUnit.shConv);
				return getPickValue(clProduct) + ";;units=" + sbUnits;
			case 5014:
				for(int i = 0; clProduct != null && i < clProduct.lUnits.size(); i++)
					if(clProduct.lUnits.get(i).sName.equalsIgnoreCase(clLine.sUnit))
						return String.valueOf(i);
				return "0";
			case 5004:	return CLReportHandlers.quantity(clLine.dQty);
			case 5005:	return CLReportHandlers.amount(clCompany, clLine.dRate);
			case 5008:	return clLine.sBatchNo;
			case 5011:	return CLReportHandlers.amount(clCompany, clLine.dAmount);
			default:	return "";
		}
	}

	/** "name|id|type|code", as the voucher form reads a picked master; "" for none. */
	static String getPickValue(CLMaster clMaster)
	{
		return clMaster == null ? "" : String.join("|", List.of(clMaster.sName, String.valueOf(clMaster.iId), String.valueOf(clMaster.iType), clMaster.sCode));
	}
}
