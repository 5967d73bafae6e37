/*
 * Stand-in for the back-office server the app talks to, which can't be had here: the CLDashletCtl
 * requests of voucher entry: the voucher list (1410), a type's fields for a new voucher (1409) or
 * a stored voucher with its lines (1413), pick lists (1406), product info (1414), account balance
 * (1418), exchange rate (1425), batches (1432), bin and batch checks (1423, 1424), pending links
 * (1427, 1428), saving (1411, 1412, a draft's repost 1422), printing (1419) and stored signatures and photos (1426).
 */
package com.zennoza.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Voucher entry handlers. Values go to the app in the forms CLTransUtil reads: a master as
 * "name|id|type|code" (an account's type is its account type), a product as
 * "name|id|type|code;;units=Nos|0,Box|1;stock=40.00" (unit ids are their positions), a unit as its
 * position, a footer or formula field as "input:output", numbers with the company's decimals.
 * Balances go in the app's sense: credit positive ("Bal: x Cr"), debit negative.
 */
public class CLVoucherHandlers
{
	/** The saveVoucher reply status of a stored voucher; refusals send 0 with a message. */
	public static final int		SAVED		= 1;
	static final DateTimeFormatter	DATE_TIME	= DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

	public static void register(CLStubServer clServer)
	{
		clServer.register("getVouchers", CLVoucherHandlers::getVouchers);
		clServer.register("getVoucherFields", CLVoucherHandlers::getVoucherFields);
		clServer.register("getMasters", CLVoucherHandlers::getMasters);
		clServer.register("getProductInfo", CLVoucherHandlers::getProductInfo);
		clServer.register("getBalance", CLVoucherHandlers::getBalance);
		clServer.register("getExchangeRate", CLVoucherHandlers::getExchangeRate);
		clServer.register("getBatches", CLVoucherHandlers::getBatches);
		clServer.register("validateBin", CLVoucherHandlers::validateBin);
		clServer.register("validateBatch", CLVoucherHandlers::validateBatch);
		clServer.register("getLinks", CLVoucherHandlers::getLinks);
		clServer.register("loadLinks", CLVoucherHandlers::loadLinks);
		clServer.register("saveVoucher", CLVoucherHandlers::saveVoucher);
		clServer.register("getImage", CLVoucherHandlers::getImage);
	}

	// ------------------------------------------------------------------ 1410 voucher list

	/**
	 * 1410, vtype=&limit=<50|-1>&searchText=&rights=: the type's stored vouchers, newest first, whose
	 * number or party (name or code) holds the search text, at most limit of them (-1: all).
	 * Reply: i32 n, n×{utf voucherNo, utf date, utf party, utf status (Approved, Pending, Rejected)}.
	 */
	static void getVouchers(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		CLStore clStore = req.clStore;
		int iVType = req.getInt("vtype", 0);
		int iLimit = req.getInt("limit", 50);
		String sSearch = req.get("searchText", "").trim().toLowerCase();
		List<CLVoucher> lFound = new ArrayList<CLVoucher>();
		for(CLVoucher clVoucher : sortedNewestFirst(clStore.getVouchers(clUser.sCompany, iVType)))
		{
			CLMaster clParty = clStore.getMaster(clUser.sCompany, CLMaster.MT_ACCOUNT, clVoucher.iAccountId);
			if(sSearch.length() > 0 && !clVoucher.sNo.toLowerCase().contains(sSearch) && (clParty == null
					|| !(clParty.sName.toLowerCase().contains(sSearch) || clParty.sCode.toLowerCase().contains(sSearch))))
				continue;
			lFound.add(clVoucher);
			if(iLimit > 0 && lFound.size() >= iLimit)
				break;
		}
		out.writeInt(lFound.size());
		for(CLVoucher clVoucher : lFound)
		{
			CLMaster clParty = clStore.getMaster(clUser.sCompany, CLMaster.MT_ACCOUNT, clVoucher.iAccountId);
			out.utf(clVoucher.sNo);
			out.utf(CLStore.formatDate(clVoucher.dtDate));
			out.utf(clParty != null ? clParty.sName : "");
			out.utf(clVoucher.byStatus == CLVoucher.STATUS_AUTHORISED ? "Approved" : clVoucher.isPending() ? "Pending" : "Rejected");
		}
	}

	static List<CLVoucher> sortedNewestFirst(List<CLVoucher> lVouchers)
	{
		return lVouchers.stream().sorted(Comparator.comparing((CLVoucher v) -> v.dtDate)
				.thenComparing(v -> v.sNo.matches("\\d+") ? Integer.parseInt(v.sNo) : 0).reversed()).collect(Collectors.toList());
	}

	// ------------------------------------------------------------------ 1409/1413 voucher fields

	/**
	 * 1409 vtype= (a new voucher) and 1413 vtype=&voucherno= (a stored one; the number or the key
	 * "abbr:no,vtype"). Reply as protocol.md: [1413: i8 status, then the voucher's number, line
	 * count, approval, lock and authorisation info, or a message], the type's header fields with
	 * values, the balance of the voucher's account (1413), body and footer fields, the compiled
	 * formulas (line-wise for body fields 6000-, footer for 7000-, other: slot 4 the per-line net;
	 * sent when the type has a gross column, where the app adds up the gross through them),
	 * custom-formula flag, scheme, stock direction, signature and photo field names, link options,
	 * [1413: the lines, one utf per body field].
	 */
	static void getVoucherFields(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		CLStore clStore = req.clStore;
		CLVoucherType clVType = clStore.getVoucherType(clUser.sCompany, req.getInt("vtype", 0));
		boolean isEdit = req.getReqType() == 1413;
		CLVoucher clVoucher = null;
		if(isEdit)
		{
			String sNo = req.get("voucherno", "").trim();
			if(clVType != null)
				clVoucher = sNo.indexOf(':') > 0 ? clStore.getVoucherByKey(clUser.sCompany, sNo) : clStore.getVoucher(clUser.sCompany, clVType.iId, sNo);
			if(clVoucher == null || clVoucher.iVType != clVType.iId)
			{
				out.writeByte(0);
				out.utf("Voucher " + sNo + " was not found.");
				return;
			}
			out.writeByte(1);
			out.utf(clVoucher.sNo);
			out.writeInt(clVoucher.lLines.size());
			out.writeBoolean(clVoucher.byStatus == CLVoucher.STATUS_AUTHORISED);
			out.writeInt(0);
			// authorisation info: created by, how it was created, how it was authorised,
			// suspended, approval (1, 0 pending, -1 rejected), when it was last edited, locked
			out.utf(clVoucher.sCreatedBy);
			out.utf("Created by " + clVoucher.sCreatedBy + " on " + CLStore.formatDate(clVoucher.dtDate));
			out.utf(clVoucher.isPending() ? "Waiting for authorisation" : (clVoucher.byStatus == CLVoucher.STATUS_AUTHORISED ? "Authorised" : "Rejected")
					+ (clVoucher.sAuthBy == null || clVoucher.sAuthBy.isEmpty() ? "" : " by " + clVoucher.sAuthBy));
			out.writeBoolean(clVoucher.isSuspended);
			out.writeInt(clVoucher.byStatus);
			out.utf(java.time.Instant.ofEpochMilli(clVoucher.lModifiedAt).atZone(java.time.ZoneId.systemDefault()).format(DATE_TIME));
			out.writeBoolean(false);
		}
		if(clVType == null)
			throw new CLRequest.CLRefused(404, "no voucher type " + req.get("vtype"));
		CLCompany clCompany = clStore.getCompany(clUser.sCompany);

		out.writeInt(clVType.iId);
		out.writeInt(clVType.lHeader.size());
		out.writeInt(clVType.lBody.size());
		out.writeInt(clVType.lFooter.size());
		for(CLTransField clField : clVType.lHeader)
		{
			clField.writeTF9Def(out, headerDefault(clStore, clUser.sCompany, clField));
			out.utf(clVoucher != null ? headerValue(clStore, clCompany, clVoucher, clField) : "");
			out.writeInt(clField.iFlags);
			out.writeBoolean(clField.isOnlineCreate);
			out.utf(clField.sUpdateFields);
		}
		out.writeBoolean(clVoucher != null && clVoucher.iAccountId > 0);
		if(clVoucher != null && clVoucher.iAccountId > 0)
		{
			double[] dBalances = balances(clStore, clUser.sCompany, clVoucher.iAccountId, clVoucher.dtDate);
			out.writeDouble(dBalances[0]);
			out.writeDouble(dBalances[1]);
			out.writeInt((int)dBalances[2]);
		}
		for(CLTransField clField : clVType.lBody)
		{
			clField.writeTF9(out);
			out.utf(clField.sUpdateFields);
		}
		for(CLTransField clField : clVType.lFooter)
		{
			clField.writeTF9(out);
			out.utf(clVoucher != null ? footerValue(clCompany, clVoucher, clField) : "");
			out.utf(clField.sUpdateFields);
		}
		writeFormulas(clVType, out);
		out.writeBoolean(clVType.isCustomFormula);
		out.writeByte(clVType.byScheme);
		out.writeByte(clVType.byInOut);
		out.utf(clVType.sSignField);
		out.utf(clVType.sPhotoField);
		out.writeShort(clVType.shLinkOptions.length);
		for(short shOption : clVType.shLinkOptions)
			out.writeShort(shOption);
		if(clVoucher != null)
		{
			for(int i = 0; i < clVoucher.lLines.size(); i++)
				for(String sCell : bodyRow(clStore, clCompany, clVType, clVoucher, i))
					out.utf(sCell);
		}
	}

	/** The currency field lists the company's currencies, "name|symbol|id;..." (base first). */
	static String headerDefault(CLStore clStore, String sCompany, CLTransField clField)
	{
		if(clField.iId != 16 || !clField.sDefVal.isEmpty())
			return clField.sDefVal;
		return clStore.getRecords("currency", sCompany).stream()
				.map(r -> r.get("name", "") + "|" + r.get("symbol", "") + "|" + r.get("id", "0")).collect(Collectors.joining(";"));
	}

	static String headerValue(CLStore clStore, CLCompany clCompany, CLVoucher clVoucher, CLTransField clField)
	{
		String sRaw = clVoucher.mHeaderValues.get(clField.iId);
		switch(clField.iId)
		{
			case 2:
				return CLStore.formatDate(clVoucher.dtDate);
			case 4:
				CLMaster clAccount = clStore.getMaster(clVoucher.sCompany, CLMaster.MT_ACCOUNT, clVoucher.iAccountId);
				return clAccount != null ? masterValue(clAccount) : "";
			case 16:
				// "name|symbol|id", the id as in the field's list (the app selects the entry of that id)
				for(CLRecord clCurrency : clStore.getRecords("currency", clVoucher.sCompany))
					if(clCurrency.get("id", "").equals(sRaw))
						return clCurrency.get("name", "") + "|" + clCurrency.get("symbol", "") + "|" + sRaw;
				return "";
			case 1000:
				return clVoucher.sNarration;
			default:
				if(clField.iId >= 900 && clField.iId < 1000 && sRaw != null && sRaw.matches("\\d+"))
				{
					CLMaster clTag = clStore.getMaster(clVoucher.sCompany, CLMaster.MT_FIRST_TAG + clField.iId - 900, Integer.parseInt(sRaw));
					return clTag != null ? masterValue(clTag) : "";
				}
				if(clField.sName.equalsIgnoreCase(nz(clStore.getVoucherType(clVoucher.sCompany, clVoucher.iVType).sSignField)))
					return nz(clVoucher.sSignFile);
				if(clField.sName.equalsIgnoreCase(nz(clStore.getVoucherType(clVoucher.sCompany, clVoucher.iVType).sPhotoField)))
					return nz(clVoucher.sPhotoFile);
				return sRaw != null ? sRaw : clField.sValue;
		}
	}

	/**
	 * A footer field's value; a formula field's as "input:output": the input the app sent (or, for
	 * a voucher of the seed, the formula's value), the output its formula gives.
	 */
	static String footerValue(CLCompany clCompany, CLVoucher clVoucher, CLTransField clField)
	{
		String sRaw = clVoucher.mHeaderValues.get(clField.iId);
		if(clField.iId < 7000 || clField.iId >= 7500 || clField.sFormula.isEmpty())
			return sRaw != null ? sRaw : "";
		CLFormulaText clFormula = new CLFormulaText(clField.sFormula, CLFormulaText.Part.FOOTER, clField.iId);
		double dOut = clFormula.evaluate(iId -> iId == clField.iId ? toDouble(sRaw) : total(clVoucher, iId));
		double dIn = sRaw != null ? toDouble(sRaw) : dOut;
		return number(clCompany, dIn) + ":" + number(clCompany, dOut);
	}

	/** A column's total over a voucher's lines (quantity, gross, a formula column), or a footer value. */
	static double total(CLVoucher clVoucher, int iFieldId)
	{
		if(iFieldId == 5004)
			return clVoucher.lLines.stream().mapToDouble(l -> l.dQty).sum();
		if(iFieldId == 5007 || iFieldId == 5011)
			return clVoucher.lLines.stream().mapToDouble(l -> l.dAmount).sum();
		if(iFieldId >= 7000)
			return toDouble(clVoucher.mHeaderValues.get(iFieldId));
		return clVoucher.lBodyRows.stream().mapToDouble(r -> toDouble(r.get(iFieldId))).sum();
	}

	/** One stored line as the app's body row: one text per body field. */
	static String[] bodyRow(CLStore clStore, CLCompany clCompany, CLVoucherType clVType, CLVoucher clVoucher, int iLine)
	{
		CLVoucher.CLLine clLine = clVoucher.lLines.get(iLine);
		Map<Integer, String> mRaw = iLine < clVoucher.lBodyRows.size() ? clVoucher.lBodyRows.get(iLine) : Map.of();
		CLMaster clProduct = clLine.iProductId > 0 ? clStore.getMaster(clVoucher.sCompany, CLMaster.MT_PRODUCT, clLine.iProductId) : null;
		String[] sRow = new String[clVType.lBody.size()];
		for(int c = 0; c < sRow.length; c++)
		{
			CLTransField clField = clVType.lBody.get(c);
			String sCell;
			switch(clField.iId)
			{
				case 5001:
					CLMaster clAccount = clStore.getMaster(clVoucher.sCompany, CLMaster.MT_ACCOUNT, clLine.iAccountId);
					sCell = clAccount != null ? masterValue(clAccount) : "";
					break;
				case 5002:
					sCell = clProduct != null ? productValue(clStore, clCompany, clProduct, 0) : "";
					break;
				case 5004:
					sCell = number(clCompany, clLine.dQty);
					break;
				case 5005:
					sCell = number(clCompany, clLine.dRate);
					break;
				case 5007:
				case 5011:
					sCell = number(clCompany, clLine.dAmount);
					break;
				case 5008:
				case 5032:
					sCell = clLine.sBatchNo;
					break;
				case 5014:
					sCell = clProduct != null ? String.valueOf(unitIndex(clProduct, clLine.sUnit)) : "";
					break;
				case 5020:
					sCell = clProduct != null ? number(clCompany, clProduct.getDouble("lastrate", clProduct.getRate())) : "";
					break;
				case 5070:
					// the app sends "id,qty;...", and reads back "id,qty,name;..."
					List<String> lBins = new ArrayList<String>();
					for(String sBin : mRaw.getOrDefault(5070, "").split(";"))
					{
						String[] sParts = sBin.split(",");
						CLRecord clBin = sParts.length == 2 ? record(clStore, "bin", clVoucher.sCompany, toInt(sParts[0], 0)) : null;
						if(clBin != null)
							lBins.add(sParts[0] + "," + sParts[1] + "," + clBin.get("name", ""));
					}
					sCell = String.join(";", lBins);
					break;
				default:
					if(clField.iId >= 6000 && clField.iId < 7000 && !clField.sFormula.isEmpty())
					{
						// "input:output": the input the app sent (a seeded line: the formula's
						// value), the output its formula gives on the line
						String sIn = mRaw.get(clField.iId);
						double dOut = new CLFormulaText(clField.sFormula, CLFormulaText.Part.BODY, clField.iId)
								.evaluate(iId -> iId == 5004 ? clLine.dQty : iId == 5005 ? clLine.dRate : iId == 5007 ? clLine.dAmount
										: iId == clField.iId ? toDouble(sIn) : toDouble(mRaw.get(iId)));
						sCell = number(clCompany, sIn != null ? toDouble(sIn) : dOut) + ":" + number(clCompany, dOut);
					}
					else
						sCell = mRaw.getOrDefault(clField.iId, "");
			}
			sRow[c] = sCell;
		}
		// a line drawn from an order line keeps its link in the last five (hidden) columns
		if(clLine.has("linkline") && sRow.length >= 5)
		{
			sRow[sRow.length - 5] = "-" + number(clCompany, clLine.dQty);
			sRow[sRow.length - 4] = clLine.get("linkvtype") + ":" + clLine.get("linkno");
			sRow[sRow.length - 3] = clLine.get("linkid", "");
		}
		return sRow;
	}

	/**
	 * The formulas block: line-wise for each body field 6000-, footer for each footer field 7000-,
	 * other formulas (slot 4 the per-line net, the vtype's net=) when the body has a gross column.
	 * A custom-formula type has none.
	 */
	static void writeFormulas(CLVoucherType clVType, CLReply out) throws IOException
	{
		List<CLTransField> lLineFields = clVType.lBody.stream().filter(f -> f.iId >= 6000 && f.iId < 7000).collect(Collectors.toList());
		List<CLTransField> lFooterFields = clVType.lFooter.stream().filter(f -> f.iId >= 7000 && f.iId < 7500).collect(Collectors.toList());
		boolean isGross = clVType.lBody.stream().anyMatch(f -> f.iId == 5007);
		if(clVType.isCustomFormula || (lLineFields.isEmpty() && lFooterFields.isEmpty() && !isGross))
		{
			out.writeBoolean(false);
			return;
		}
		out.writeBoolean(true);
		out.writeBoolean(!lLineFields.isEmpty());
		if(!lLineFields.isEmpty())
		{
			out.writeInt(lLineFields.size());
			for(CLTransField clField : lLineFields)
				writeFieldFormula(clField.sFormula, CLFormulaText.Part.BODY, clField.iId, out);
		}
		out.writeBoolean(!lFooterFields.isEmpty());
		if(!lFooterFields.isEmpty())
		{
			out.writeInt(lFooterFields.size());
			for(CLTransField clField : lFooterFields)
				writeFieldFormula(clField.sFormula, CLFormulaText.Part.FOOTER, clField.iId, out);
		}
		out.writeBoolean(isGross);
		if(isGross)
		{
			out.writeInt(5);
			for(int i = 0; i < 4; i++)
				out.writeInt(0);
			String sNet = clVType.get("net", "");
			if(sNet.isEmpty())
				out.writeInt(0);
			else
				writeTokens(new CLFormulaText(sNet, CLFormulaText.Part.NET, 0).compile(), out);
		}
	}

	/** A field's pair {formula on leaving the field, formula on entering it}: the same formula. */
	static void writeFieldFormula(String sFormula, CLFormulaText.Part part, int iFieldId, CLReply out) throws IOException
	{
		if(sFormula.isEmpty())
		{
			out.writeInt(0);
			return;
		}
		List<double[]> lTokens = new CLFormulaText(sFormula, part, iFieldId).compile();
		out.writeInt(2);
		writeTokens(lTokens, out);
		writeTokens(lTokens, out);
	}

	static void writeTokens(List<double[]> lTokens, CLReply out) throws IOException
	{
		out.writeInt(lTokens.size());
		for(double[] dToken : lTokens)
		{
			out.writeShort((short)dToken[0]);
			out.writeDouble(dToken[1]);
		}
	}

	// ------------------------------------------------------------------ 1406 pick lists

	/**
	 * 1406 mtype=&acctype=&selectby=&selecttype=&skey=&parentId=&vdate=&productId=: the masters of a
	 * type for a pick list, by name: ledgers (groups only with selecttype bit 32), accounts of
	 * acctype when it is above 0, cash and bank accounts with selecttype 1, products under
	 * parentId when it is above 0; skey searches the name (selectby 1: the code). Reply: bool units
	 * (products), bool typeAndCode (true), bool descriptions (false), i32 n, n×{i32 id, utf name,
	 * i16 type, utf code, [utf units]}.
	 */
	static void getMasters(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		int iMasterType = req.getInt("mtype", 0);
		int iAccType = req.getInt("acctype", 0);
		int iSelectType = req.getInt("selecttype", 0);
		int iParentId = req.getInt("parentId", 0);
		boolean isByCode = req.getInt("selectby", 0) == 1;
		String sKey = req.get("skey", "").trim().toLowerCase();
		boolean isGroups = (iSelectType & 32) != 0;
		List<CLMaster> lFound = req.clStore.getMasters(clUser.sCompany, iMasterType).stream()
				.filter(m -> m.isGroup == isGroups)
				.filter(m -> iMasterType != CLMaster.MT_ACCOUNT || iAccType <= 0 || m.iType == iAccType)
				.filter(m -> iMasterType != CLMaster.MT_ACCOUNT || iSelectType != 1 || m.iType == 0 || m.iType == 1)
				.filter(m -> iParentId <= 0 || m.iParentId == iParentId)
				.filter(m -> sKey.isEmpty() || (isByCode ? m.sCode : m.sName).toLowerCase().contains(sKey))
				.sorted(Comparator.comparing(m -> m.sName.toLowerCase()))
				.collect(Collectors.toList());
		boolean isUnits = iMasterType == CLMaster.MT_PRODUCT;
		out.writeBoolean(isUnits);
		out.writeBoolean(true);
		out.writeBoolean(false);
		out.writeInt(lFound.size());
		for(CLMaster clMaster : lFound)
		{
			out.writeInt(clMaster.iId);
			out.utf(clMaster.sName);
			out.writeShort(clMaster.iType);
			out.utf(clMaster.sCode);
			if(isUnits)
				out.utf(unitsText(clMaster));
		}
	}

	// ------------------------------------------------------------------ 1414 product info

	/**
	 * 1414 (binary): H5, utf date, utf voucherNo, i32 vtype, bool fromScan, i32 code, i32 book, i8
	 * unit (its position), i16 currency, i32 view, i32 n, n×i32 tags, [fromScan: utf barcode (a
	 * product's barcode or code) | i32 productId], utf extra. Reply: [fromScan: utf the product's
	 * value, "" when none has that barcode], f64 rate, f64 last sales price (of the book's last
	 * sales invoice line of the product, else the product's), f64 exclusive and f64 inclusive tax
	 * rate, f64 stock (opening plus stored vouchers, not rejected, in the unit), f64 unit
	 * conversion, then no extra fields and no server variables (four i32 0).
	 */
	static void getProductInfo(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		CLStore clStore = req.clStore;
		CLCompany clCompany = clStore.getCompany(clUser.sCompany);
		DataInputStream in = req.in();
		in.readUTF();	// date
		in.readUTF();	// voucher number
		in.readInt();	// voucher type
		boolean isFromScan = in.readBoolean();
		in.readInt();	// code
		int iBook = in.readInt();
		byte byUnit = in.readByte();
		in.readShort();	// currency
		in.readInt();	// view
		int iTags = in.readInt();
		for(int i = 0; i < iTags; i++)
			in.readInt();
		CLMaster clProduct;
		if(isFromScan)
		{
			String sBarcode = in.readUTF().trim();
			clProduct = clStore.getMasters(clUser.sCompany, CLMaster.MT_PRODUCT).stream()
					.filter(m -> !m.isGroup && (m.get("barcode", "").equals(sBarcode) || m.sCode.equalsIgnoreCase(sBarcode)))
					.findFirst().orElse(null);
			out.utf(clProduct != null ? productValue(clStore, clCompany, clProduct, 0) : "");
		}
		else
			clProduct = clStore.getMaster(clUser.sCompany, CLMaster.MT_PRODUCT, in.readInt());
		if(clProduct == null)
		{
			for(int i = 0; i < 6; i++)
				out.writeDouble(0);
		}
		else
		{
			double dConv = (byUnit >= 0 && byUnit < clProduct.lUnits.size()) ? clProduct.lUnits.get(byUnit).shConv : 1;
			out.writeDouble(clProduct.getRate() * dConv);
			out.writeDouble(Double.parseDouble(number(clCompany, lastSalesPrice(clStore, clProduct, iBook) * dConv)));
			out.writeDouble(clProduct.getDouble("taxex", 0));
			out.writeDouble(clProduct.getDouble("taxin", 0));
			out.writeDouble(clStore.getStock(clUser.sCompany, clProduct.iId, null) / dConv);
			out.writeDouble(dConv);
		}
		for(int i = 0; i < 4; i++)
			out.writeInt(0);
	}

	/** Base-unit rate of the latest sales invoice line of the product (for the account if > 0). */
	static double lastSalesPrice(CLStore clStore, CLMaster clProduct, int iAccountId)
	{
		CLVoucherType clSales = clStore.getVoucherType(clProduct.sCompany, "SI");
		if(clSales != null)
		{
			for(CLVoucher clVoucher : sortedNewestFirst(clStore.getVouchers(clProduct.sCompany, clSales.iId)))
			{
				if(clVoucher.byStatus == CLVoucher.STATUS_REJECTED || (iAccountId > 0 && clVoucher.iAccountId != iAccountId))
					continue;
				for(CLVoucher.CLLine clLine : clVoucher.lLines)
					if(clLine.iProductId == clProduct.iId && clLine.dQty != 0)
						return clLine.dRate / clStore.getUnitConv(clProduct, clLine.sUnit);
			}
		}
		return clProduct.getDouble("lastrate", clProduct.getRate());
	}

	// ------------------------------------------------------------------ 1418 balance

	/**
	 * 1418 (binary): H5, i32 vtype, i32 account, utf date, i32 n, n×i32 tags. Reply: f64
	 * yesterday's balance, f64 balance (stored vouchers to the date, not rejected), i32 credit
	 * days. Yesterday's balance of an account with a credit limit is counted from that limit
	 * (what is left of it at the end of the day before), so it goes below 0 when the limit is
	 * exceeded, which is when the app warns.
	 */
	static void getBalance(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		DataInputStream in = req.in();
		in.readInt();	// voucher type
		int iAccountId = in.readInt();
		LocalDate dtDate = parseDate(in.readUTF());
		double[] dBalances = balances(req.clStore, clUser.sCompany, iAccountId, dtDate != null ? dtDate : CLStore.today());
		out.writeDouble(dBalances[0]);
		out.writeDouble(dBalances[1]);
		out.writeInt((int)dBalances[2]);
	}

	/** {yesterday's balance (see getBalance), balance, credit days}, credit positive. */
	static double[] balances(CLStore clStore, String sCompany, int iAccountId, LocalDate dtDate)
	{
		CLMaster clAccount = clStore.getMaster(sCompany, CLMaster.MT_ACCOUNT, iAccountId);
		double dBalance = 0 - clStore.getAccountBalance(sCompany, iAccountId, dtDate);	// 0 -: an account without vouchers has 0, not -0
		double dYesterday = 0 - clStore.getAccountBalance(sCompany, iAccountId, dtDate.minusDays(1));
		double dLimit = clAccount != null ? clAccount.getDouble("creditlimit", 0) : 0;
		if(dLimit > 0)
			dYesterday += dLimit;
		return new double[]{dYesterday, dBalance, clAccount != null ? clAccount.getInt("crdays", 0) : 0};
	}

	// ------------------------------------------------------------------ 1425 exchange rate

	/**
	 * 1425 date=&currencyId=: the rate of the latest exrate line of the currency dated on or
	 * before the date, else the currency's own rate (1 for the base currency, 0 for none).
	 */
	static void getExchangeRate(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		String sCurrency = String.valueOf(req.getInt("currencyId", 0));
		LocalDate dtDate = parseDate(req.get("date", ""));
		LocalDate dtOn = dtDate != null ? dtDate : CLStore.today();
		double dRate = req.clStore.getRecords("exrate", clUser.sCompany).stream()
				.filter(r -> r.get("currency", "").equals(sCurrency) && !r.getDate("date", dtOn).isAfter(dtOn))
				.max(Comparator.comparing(r -> r.getDate("date", dtOn)))
				.map(r -> r.getDouble("rate", 0))
				.orElseGet(() -> req.clStore.getRecords("currency", clUser.sCompany).stream()
						.filter(r -> r.get("id", "").equals(sCurrency)).map(r -> r.getDouble("rate", 0)).findFirst().orElse(0.0));
		out.writeDouble(dRate);
	}

	// ------------------------------------------------------------------ 1432 batches

	/**
	 * 1432 (binary): H5, utf voucherNo, utf date, utf batchValues ("batch,qty,conv,..." already
	 * in the voucher's other lines), i32 vtype, i32 productId, i16 n, n×i32 tags. Reply: i16 7
	 * columns (batch, available, rate, mfg, expiry, warehouse, bin), i16 rows, the cells; the
	 * available quantity is the batch stock (the voucher's own stored lines put back), for an
	 * inward voucher what the batch's bin can still take, less what the voucher's other lines
	 * take. An outward voucher lists batches with some left; i16 0 when there is none.
	 */
	static void getBatches(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		CLStore clStore = req.clStore;
		CLCompany clCompany = clStore.getCompany(clUser.sCompany);
		DataInputStream in = req.in();
		String sVoucherNo = in.readUTF().trim();
		in.readUTF();	// date
		String sBatchValues = in.readUTF();
		int iVType = in.readInt();
		int iProductId = in.readInt();
		CLVoucherType clVType = clStore.getVoucherType(clUser.sCompany, iVType);
		CLMaster clProduct = clStore.getMaster(clUser.sCompany, CLMaster.MT_PRODUCT, iProductId);
		CLVoucher clOwn = sVoucherNo.isEmpty() ? null : clStore.getVoucher(clUser.sCompany, iVType, sVoucherNo);
		String[] sUsed = sBatchValues.isEmpty() ? new String[0] : sBatchValues.split(",");
		List<String[]> lRows = new ArrayList<String[]>();
		for(CLBatch clBatch : clStore.getBatches(clUser.sCompany, iProductId))
		{
			double dAvail = clStore.getBatchStock(clUser.sCompany, iProductId, clBatch.sBatchNo);
			if(clOwn != null && clProduct != null)
				for(CLVoucher.CLLine clLine : clOwn.lLines)
					if(clLine.iProductId == iProductId && clLine.sBatchNo.equalsIgnoreCase(clBatch.sBatchNo))
						dAvail -= clStore.getStockSign(clOwn) * clLine.dQty * clStore.getUnitConv(clProduct, clLine.sUnit);
			CLRecord clBin = record(clStore, "bin", clUser.sCompany, clBatch.iBinId);
			boolean isInward = clVType != null && (clVType.byInOut == 1 || clVType.byInOut == 3);
			if(isInward)
				dAvail = binRoom(clStore, clUser.sCompany, clBatch.iBinId);
			for(int i = 0; i + 1 < sUsed.length; i += 3)
				if(sUsed[i].trim().equalsIgnoreCase(clBatch.sBatchNo))
					dAvail -= Double.parseDouble(sUsed[i + 1].trim());
			if(!isInward && dAvail <= 0)
				continue;
			CLMaster clWarehouse = clStore.getMaster(clUser.sCompany, clBatch.iWarehouseId);
			lRows.add(new String[]{clBatch.sBatchNo, number(clCompany, dAvail), clProduct != null ? number(clCompany, clProduct.getRate()) : "",
					CLStore.formatDate(clBatch.dtMfg), CLStore.formatDate(clBatch.dtExpiry), clWarehouse != null ? clWarehouse.sName : "",
					clBin != null ? clBin.get("name", "") : ""});
		}
		if(lRows.isEmpty())
		{
			out.writeShort(0);
			return;
		}
		String[] sCols = {"Batch No.", "Available Qty", "Rate", "Mfg. Date", "Expiry Date", "Warehouse", "Bin"};
		out.writeShort(sCols.length);
		for(String sCol : sCols)
			out.utf(sCol);
		out.writeShort(lRows.size());
		for(String[] sRow : lRows)
			for(String sCell : sRow)
				out.utf(sCell);
	}

	// ------------------------------------------------------------------ 1423/1424 verify batches

	/** 1423 bin=: a bin by code or name. Reply: bool valid, [i32 id, utf name, utf code]. */
	static void validateBin(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		String sBin = req.get("bin", "").trim();
		CLRecord clBin = req.clStore.getRecords("bin", clUser.sCompany).stream()
				.filter(r -> r.get("code", "").equalsIgnoreCase(sBin) || r.get("name", "").equalsIgnoreCase(sBin)).findFirst().orElse(null);
		out.writeBoolean(clBin != null);
		if(clBin != null)
		{
			out.writeInt(clBin.getInt("id", 0));
			out.utf(clBin.get("name", ""));
			out.utf(clBin.get("code", ""));
		}
	}

	/**
	 * 1424 productCode=&date=&type=<stock direction>&binId=&batchNo=: a product's batch read from
	 * a batch barcode. Reply: i32 productId (0: no such product or batch), [utf the product code,
	 * i8 type, utf batchNo, type 1: i32 1, f64 what the bin still holds (capacity less the stock of
	 * its batches); type 2: f64 the batch's stock].
	 */
	static void validateBatch(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		CLStore clStore = req.clStore;
		String sCode = req.get("productCode", "").trim();
		String sBatchNo = req.get("batchNo", "").trim();
		byte byType = (byte)req.getInt("type", 0);
		int iBinId = req.getInt("binId", 0);
		CLMaster clProduct = sCode.isEmpty() ? null : clStore.getMasterByCode(clUser.sCompany, CLMaster.MT_PRODUCT, sCode);
		CLBatch clBatch = clProduct != null ? clStore.getBatch(clUser.sCompany, clProduct.iId, sBatchNo) : null;
		if(clBatch == null)
		{
			out.writeInt(0);
			return;
		}
		out.writeInt(clProduct.iId);
		out.utf(clProduct.sCode);
		out.writeByte(byType);
		out.utf(clBatch.sBatchNo);
		if(byType == 1)
		{
			out.writeInt(1);
			out.writeDouble(binRoom(clStore, clUser.sCompany, iBinId));
		}
		else if(byType == 2)
			out.writeDouble(clStore.getBatchStock(clUser.sCompany, clProduct.iId, clBatch.sBatchNo));
	}

	/** What a bin can still take: its capacity less the stock of the batches kept in it. */
	static double binRoom(CLStore clStore, String sCompany, int iBinId)
	{
		CLRecord clBin = record(clStore, "bin", sCompany, iBinId);
		double dHeld = clStore.lBatches.stream().filter(b -> b.sCompany.equalsIgnoreCase(sCompany) && b.iBinId == iBinId)
				.mapToDouble(b -> clStore.getBatchStock(sCompany, b.iProductId, b.sBatchNo)).sum();
		return (clBin != null ? clBin.getDouble("capacity", 0) : 0) - dHeld;
	}

	// ------------------------------------------------------------------ 1427/1428 links

	/**
	 * 1427 (binary): H5, i32 vtype, i32 book, i16 link sequence, i16 link particulars field, i16
	 * n, n×i32 tags. The pending lines of the vouchers the type links from (vtype linkfrom=), of
	 * the book's account when it is above 0, not rejected: each line's quantity less what lines of
	 * other vouchers already drew from it. Reply: i16 rows, [i16 8, rows×{voucher, date,
	 * particulars, pending quantity, link type, link id, record number, link info}].
	 */
	static void getLinks(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		CLStore clStore = req.clStore;
		CLCompany clCompany = clStore.getCompany(clUser.sCompany);
		DataInputStream in = req.in();
		CLVoucherType clVType = clStore.getVoucherType(clUser.sCompany, in.readInt());
		int iBook = in.readInt();
		List<String[]> lRows = new ArrayList<String[]>();
		for(Object[] objLine : pendingLines(clStore, clVType, iBook))
		{
			CLVoucher clFrom = (CLVoucher)objLine[0];
			CLVoucher.CLLine clLine = (CLVoucher.CLLine)objLine[1];
			CLMaster clProduct = clStore.getMaster(clUser.sCompany, CLMaster.MT_PRODUCT, clLine.iProductId);
			String sLinkId = String.valueOf(objLine[3]);
			CLVoucherType clFromType = clStore.getVoucherType(clUser.sCompany, clFrom.iVType);
			lRows.add(new String[]{clFromType.sAbbr + " " + clFrom.sNo, CLStore.formatDate(clFrom.dtDate),
					(clProduct != null ? clProduct.sName : "") + " (" + clLine.sUnit + " @ " + number(clCompany, clLine.dRate) + ")",
					number(clCompany, (Double)objLine[2]), "1", sLinkId, sLinkId, clFromType.sAbbr + ":" + clFrom.sNo});
		}
		out.writeShort(lRows.size());
		if(!lRows.isEmpty())
		{
			out.writeShort(8);
			for(String[] sRow : lRows)
				for(String sCell : sRow)
					out.utf(sCell);
		}
	}

	/** {voucher, line, pending quantity, link id} of the lines a voucher type can draw from. */
	static List<Object[]> pendingLines(CLStore clStore, CLVoucherType clVType, int iBook)
	{
		List<Object[]> lPending = new ArrayList<Object[]>();
		CLVoucherType clFromType = clVType == null ? null : clStore.getVoucherType(clVType.sCompany, clVType.get("linkfrom", ""));
		if(clFromType == null)
			return lPending;
		for(CLVoucher clFrom : clStore.getVouchers(clVType.sCompany, clFromType.iId))
		{
			if(clFrom.byStatus == CLVoucher.STATUS_REJECTED || (iBook > 0 && clFrom.iAccountId != iBook))
				continue;
			for(int i = 0; i < clFrom.lLines.size(); i++)
			{
				CLVoucher.CLLine clLine = clFrom.lLines.get(i);
				double dPending = clLine.dQty - drawn(clStore, clFromType, clFrom, i);
				if(dPending > 0.0001)
					lPending.add(new Object[]{clFrom, clLine, dPending, linkId(clStore, clFrom, i)});
			}
		}
		return lPending;
	}

	/** Whether a voucher has a line with quantity that no other voucher's lines drew yet. */
	static boolean isOpen(CLStore clStore, CLVoucher clVoucher)
	{
		CLVoucherType clVType = clStore.getVoucherType(clVoucher.sCompany, clVoucher.iVType);
		for(int i = 0; i < clVoucher.lLines.size(); i++)
			if(clVoucher.lLines.get(i).dQty - drawn(clStore, clVType, clVoucher, i) > 0.0001)
				return true;
		return false;
	}

	/** What lines of other vouchers drew from line i of a voucher (linkvtype, linkno, linkline). */
	static double drawn(CLStore clStore, CLVoucherType clFromType, CLVoucher clFrom, int iLine)
	{
		double dDrawn = 0;
		for(CLVoucher clVoucher : clStore.getVouchers(clFrom.sCompany))
		{
			if(clVoucher.byStatus == CLVoucher.STATUS_REJECTED)
				continue;
			for(CLVoucher.CLLine clLine : clVoucher.lLines)
				if(clLine.get("linkvtype", "").equalsIgnoreCase(clFromType.sAbbr) && clLine.get("linkno", "").equals(clFrom.sNo)
						&& clLine.getInt("linkline", 0) == iLine + 1)
					dDrawn += clLine.dQty;
		}
		return dDrawn;
	}

	/** A stored line's link id: its voucher's place in the store × 100 + its own place + 1. */
	static int linkId(CLStore clStore, CLVoucher clVoucher, int iLine)
	{
		return clStore.lVouchers.indexOf(clVoucher) * 100 + iLine + 1;
	}

	/**
	 * 1428 (binary): H5, i32 vtype, utf voucherNo, i16 n, n×utf record number (link id). Reply: i32
	 * header count, the header values (the linked voucher's account, department and a narration;
	 * the rest blank, the date blank for today), i32 lines, each {utf code, utf product, utf
	 * pending quantity, utf rate, utf amount, utf book, utf "", i32 body count, the body row}.
	 */
	static void loadLinks(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		CLStore clStore = req.clStore;
		CLCompany clCompany = clStore.getCompany(clUser.sCompany);
		DataInputStream in = req.in();
		CLVoucherType clVType = clStore.getVoucherType(clUser.sCompany, in.readInt());
		in.readUTF();	// voucher number
		int iCount = in.readShort();
		Map<String, Object[]> mPending = new HashMap<String, Object[]>();
		for(Object[] objLine : pendingLines(clStore, clVType, 0))
			mPending.put(String.valueOf(objLine[3]), objLine);
		List<Object[]> lChosen = new ArrayList<Object[]>();
		for(int i = 0; i < iCount; i++)
		{
			Object[] objLine = mPending.get(in.readUTF().trim());
			if(objLine != null)
				lChosen.add(objLine);
		}
		CLVoucher clFirst = lChosen.isEmpty() ? null : (CLVoucher)lChosen.get(0)[0];
		out.writeInt(clFirst == null ? 0 : clVType.lHeader.size());
		if(clFirst != null)
		{
			for(CLTransField clField : clVType.lHeader)
			{
				if(clField.iId == 4 || (clField.iId >= 900 && clField.iId < 1000))
					out.utf(headerValue(clStore, clCompany, clFirst, clField));
				else if(clField.iId == 1000)
					out.utf("Against " + clStore.getVoucherType(clUser.sCompany, clFirst.iVType).sAbbr + " " + clFirst.sNo);
				else
					out.utf("");
			}
		}
		out.writeInt(lChosen.size());
		for(Object[] objLine : lChosen)
		{
			CLVoucher clFrom = (CLVoucher)objLine[0];
			CLVoucher.CLLine clLine = (CLVoucher.CLLine)objLine[1];
			double dPending = (Double)objLine[2];
			CLMaster clProduct = clStore.getMaster(clUser.sCompany, CLMaster.MT_PRODUCT, clLine.iProductId);
			CLMaster clAccount = clStore.getMaster(clUser.sCompany, CLMaster.MT_ACCOUNT, clFrom.iAccountId);
			String sProduct = clProduct != null ? productValue(clStore, clCompany, clProduct, 0) : "";
			out.utf("");
			out.utf(sProduct);
			out.utf(number(clCompany, dPending));
			out.utf(number(clCompany, clLine.dRate));
			out.utf(number(clCompany, dPending * clLine.dRate));
			out.utf(clAccount != null ? masterValue(clAccount) : "");
			out.utf("");
			out.writeInt(clVType.lBody.size());
			for(CLTransField clField : clVType.lBody)
			{
				switch(clField.iId)
				{
					case 5002:	out.utf(sProduct); break;
					case 5014:	out.utf(clProduct != null ? String.valueOf(unitIndex(clProduct, clLine.sUnit)) : ""); break;
					case 5004:	out.utf(number(clCompany, dPending)); break;
					case 5005:	out.utf(number(clCompany, clLine.dRate)); break;
					case 5007:
					case 5011:	out.utf(number(clCompany, dPending * clLine.dRate)); break;
					case 5020:	out.utf(clProduct != null ? number(clCompany, clProduct.getDouble("lastrate", clProduct.getRate())) : ""); break;
					default:	out.utf("");
				}
			}
		}
	}

	// ------------------------------------------------------------------ 1411/1412/1419/1422 save

	/**
	 * 1411, 1412, 1419 and a draft's repost 1422 (binary, CLFocusController.getVoucherData): H5, i32
	 * vtype, utf voucherNo ("" new), i16 saveType, bool suspend, bool draftMode, bool printOnly,
	 * f64 net, i32 header count, utf sign field, i32+bytes signature, utf photo field, i32+bytes
	 * photo, i32 footer count, i32 body field count, i32 rows, header and footer {i32 id, utf name,
	 * i8 data type, utf value, utf update}, body fields {i32 id, utf name, i8 data type, utf update},
	 * rows×fields utf cells. It is checked (type, the user's save right (rights bit 1 of the
	 * user's dashlet of the type), number, date in the accounting period, mandatory
	 * header fields, the account, at least one line, each line's product or account, a quantity
	 * above 0, the gross equal to quantity × rate) and then stored: a new voucher gets the next
	 * number, waits for authorisation if its type asks for it, and keeps signature and photo as
	 * files "<abbr>_<no>_sign.png" and "<abbr>_<no>_photo.jpg"; a stored one is replaced in place.
	 * Reply: i32 1, utf "", utf voucherNo, utf sign file, utf photo file; or i32 0, utf the
	 * reason, "", "", "" (nothing stored). The print request 1419 (the user's print right, bit 3)
	 * stores the same way, or with printOnly stores nothing and reprints the stored voucher, and
	 * adds the print data (CLPrintData).
	 */
	static void saveVoucher(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		CLStore clStore = req.clStore;
		CLCompany clCompany = clStore.getCompany(clUser.sCompany);
		DataInputStream in = req.in();
		int iVType = in.readInt();
		String sVoucherNo = in.readUTF().trim();
		in.readShort();	// save type
		boolean isSuspend = in.readBoolean();
		boolean isDraftMode = in.readBoolean();
		boolean isPrint = req.getReqType() == 1419;
		boolean isPrintOnly = in.readBoolean();
		double dNet = in.readDouble();
		CLVoucherType clVType = clStore.getVoucherType(clUser.sCompany, iVType);
		String sError = null;
		if(clVType == null)
			sError = "Unknown voucher type " + iVType + ".";
		else if(!isPrintOnly && clUser.lDashlets.stream().noneMatch(d -> d.isTrans() && d.iType == iVType && (d.iRights & 2) != 0))
			sError = "You may not save " + clVType.sName + " vouchers.";
		else if(isPrint && clUser.lDashlets.stream().noneMatch(d -> d.isTrans() && d.iType == iVType && (d.iRights & 8) != 0))
			sError = "You may not print " + clVType.sName + " vouchers.";
		else if(isPrintOnly && (!isPrint || sVoucherNo.isEmpty()))
			sError = isPrint ? "Nothing to print." : "Nothing to save.";
		CLVoucher clOld = null;
		if(sError == null && !sVoucherNo.isEmpty())
		{
			clOld = clStore.getVoucher(clUser.sCompany, iVType, sVoucherNo);
			if(clOld == null)
				sError = "Voucher " + sVoucherNo + " was not found.";
		}
		if(sError != null)
		{
			refuse(out, sError, isPrint);
			return;
		}
		if(isPrintOnly)
		{
			out.writeInt(SAVED);
			out.utf("");
			out.utf(clOld.sNo);
			out.utf(nz(clOld.sSignFile));
			out.utf(nz(clOld.sPhotoFile));
			CLPrintData.write(clStore, clOld, isDraftMode, out);
			return;
		}

		int iHeader = in.readInt();
		String sSignField = in.readUTF();
		byte[] bySign = readBytes(in);
		String sPhotoField = in.readUTF();
		byte[] byPhoto = readBytes(in);
		int iFooter = in.readInt();
		int iBodyFields = in.readInt();
		int iRows = in.readInt();
		Map<Integer, String> mValues = new LinkedHashMap<Integer, String>();
		Map<String, String> mByName = new HashMap<String, String>();
		for(int i = 0; i < iHeader + iFooter; i++)
		{
			int iId = in.readInt();
			String sName = in.readUTF();
			in.readByte();
			String sValue = in.readUTF();
			in.readUTF();
			if(iId != 0)
				mValues.put(iId + (i < iHeader ? 0 : 100000), sValue);
			mByName.put(sName.toLowerCase(), sValue);
		}
		int[] iBodyIds = new int[iBodyFields];
		for(int i = 0; i < iBodyFields; i++)
		{
			iBodyIds[i] = in.readInt();
			in.readUTF();
			in.readByte();
			in.readUTF();
		}
		List<Map<Integer, String>> lRows = new ArrayList<Map<Integer, String>>();
		for(int r = 0; r < iRows; r++)
		{
			Map<Integer, String> mRow = new LinkedHashMap<Integer, String>();
			for(int c = 0; c < iBodyFields; c++)
				mRow.put(iBodyIds[c], in.readUTF());
			lRows.add(mRow);
		}

		// checks
		LocalDate dtDate = parseDate(mValues.getOrDefault(2, ""));
		if(dtDate == null)
			sError = "The date " + mValues.getOrDefault(2, "") + " is not a valid date.";
		else if(!clCompany.isOpenEnded && (dtDate.isBefore(CLStore.fromMillis(clCompany.lAccDate))
				|| dtDate.isAfter(CLStore.fromMillis(clCompany.lAccDate).plusMonths(11).withDayOfMonth(1).plusMonths(1).minusDays(1))))
			sError = "The date " + CLStore.formatDate(dtDate) + " is outside the accounting period.";
		for(CLTransField clField : clVType.lHeader)
		{
			String sValue = mValues.getOrDefault(clField.iId, "").trim();
			if(sError == null && clField.byType == 4 && (sValue.isEmpty() || sValue.equals("-1")))
				sError = clField.sDispName + " is mandatory.";
		}
		CLMaster clAccount = null;
		if(sError == null && mValues.containsKey(4))
		{
			clAccount = master(clStore, clUser.sCompany, CLMaster.MT_ACCOUNT, mValues.get(4));
			if(clAccount == null)
				sError = "Unknown account " + mValues.get(4) + ".";
		}
		if(sError == null && lRows.isEmpty())
			sError = "Add at least one line item.";
		List<CLVoucher.CLLine> lLines = new ArrayList<CLVoucher.CLLine>();
		for(int r = 0; sError == null && r < lRows.size(); r++)
		{
			Map<Integer, String> mRow = lRows.get(r);
			CLVoucher.CLLine clLine = new CLVoucher.CLLine();
			String sLine = "Line " + (r + 1) + ": ";
			if(mRow.containsKey(5002))
			{
				CLMaster clProduct = master(clStore, clUser.sCompany, CLMaster.MT_PRODUCT, mRow.get(5002));
				if(clProduct == null)
				{
					sError = sLine + "unknown product " + mRow.get(5002) + ".";
					break;
				}
				clLine.iProductId = clProduct.iId;
				int iUnit = toInt(mRow.get(5014), 0);
				clLine.sUnit = iUnit >= 0 && iUnit < clProduct.lUnits.size() ? clProduct.lUnits.get(iUnit).sName : "";
			}
			if(mRow.containsKey(5001))
			{
				CLMaster clLineAccount = master(clStore, clUser.sCompany, CLMaster.MT_ACCOUNT, mRow.get(5001));
				if(clLineAccount == null)
				{
					sError = sLine + "unknown account " + mRow.get(5001) + ".";
					break;
				}
				clLine.iAccountId = clLineAccount.iId;
			}
			clLine.dQty = toDouble(mRow.get(5004));
			clLine.dRate = toDouble(mRow.get(5005));
			clLine.dAmount = mRow.containsKey(5007) ? toDouble(mRow.get(5007)) : mRow.containsKey(5011) ? toDouble(mRow.get(5011)) : clLine.dQty * clLine.dRate;
			clLine.sBatchNo = mRow.getOrDefault(5008, mRow.getOrDefault(5032, "")).trim();
			if(mRow.containsKey(5004) && clLine.dQty <= 0)
				sError = sLine + "the quantity must be above 0.";
			else if(mRow.containsKey(5004) && mRow.containsKey(5005) && mRow.containsKey(5007) && Math.abs(clLine.dAmount - clLine.dQty * clLine.dRate) > 0.01)
				sError = sLine + "the amount is not quantity × rate.";
			else if(!mRow.containsKey(5004) && clLine.dAmount <= 0)
				sError = sLine + "the amount must be above 0.";
			// a line drawn from an order line: its link id is the third column from the end
			String sLinkId = iBodyFields >= 5 ? mRow.get(iBodyIds[iBodyFields - 3]).trim() : "";
			if(sError == null && sLinkId.matches("\\d+") && Integer.parseInt(sLinkId) > 0)
			{
				int iLinkId = Integer.parseInt(sLinkId);
				int iVoucher = iLinkId / 100, iLineNo = iLinkId % 100;
				CLVoucher clFrom = iVoucher < clStore.lVouchers.size() ? clStore.lVouchers.get(iVoucher) : null;
				if(clFrom == null || iLineNo < 1 || iLineNo > clFrom.lLines.size())
					sError = sLine + "the linked line " + sLinkId + " was not found.";
				else
				{
					clLine.set("linkvtype", clStore.getVoucherType(clUser.sCompany, clFrom.iVType).sAbbr);
					clLine.set("linkno", clFrom.sNo);
					clLine.set("linkline", iLineNo);
					clLine.set("linkid", iLinkId);
				}
			}
			lLines.add(clLine);
		}
		if(sError != null)
		{
			refuse(out, sError, isPrint);
			return;
		}

		// store
		CLVoucher clVoucher = clOld != null ? clOld : new CLVoucher();
		if(clOld == null)
		{
			clVoucher.sCompany = clUser.sCompany;
			clVoucher.iVType = clVType.iId;
			clVoucher.sNo = clStore.nextVoucherNo(clUser.sCompany, clVType.iId);
			clVoucher.byStatus = clVType.isAuthorise ? CLVoucher.STATUS_PENDING : CLVoucher.STATUS_AUTHORISED;
			clVoucher.sCreatedBy = clUser.sName;
			clVoucher.sAuthBy = "";
			clVoucher.lCreatedAt = System.currentTimeMillis();
			clStore.addVoucher(clVoucher);
		}
		clVoucher.lModifiedAt = System.currentTimeMillis();
		clVoucher.dtDate = dtDate;
		clVoucher.iAccountId = clAccount != null ? clAccount.iId : 0;
		clVoucher.isSuspended = isSuspend;
		clVoucher.sNarration = mValues.getOrDefault(1000, "");
		clVoucher.dLatitude = toDouble(mByName.get("latitude"));
		clVoucher.dLongitude = toDouble(mByName.get("longitude"));
		clVoucher.dNetValue = dNet;
		clVoucher.mHeaderValues.clear();
		for(Map.Entry<Integer, String> entry : mValues.entrySet())
			clVoucher.mHeaderValues.put(entry.getKey() % 100000, entry.getValue());
		clVoucher.lBodyRows.clear();
		clVoucher.lBodyRows.addAll(lRows);
		clVoucher.lLines.clear();
		clVoucher.lLines.addAll(lLines);
		String sFile = clVType.sAbbr.toLowerCase() + "_" + clVoucher.sNo;
		if(bySign.length > 0 && !sSignField.isEmpty())
		{
			clVoucher.bySign = bySign;
			clVoucher.sSignFile = sFile + "_sign.png";
		}
		if(byPhoto.length > 0 && !sPhotoField.isEmpty())
		{
			clVoucher.byPhoto = byPhoto;
			clVoucher.sPhotoFile = sFile + "_photo.jpg";
		}
		out.writeInt(SAVED);
		out.utf("");
		out.utf(clVoucher.sNo);
		out.utf(nz(clVoucher.sSignFile));
		out.utf(nz(clVoucher.sPhotoFile));
		if(isPrint)
			CLPrintData.write(clStore, clVoucher, isDraftMode, out);
	}

	/** A refusal; the print request's reply goes on with no print data (two false flags). */
	static void refuse(CLReply out, String sMessage, boolean isPrint) throws IOException
	{
		out.writeInt(0);
		out.utf(sMessage);
		out.utf("");
		out.utf("");
		out.utf("");
		if(isPrint)
		{
			out.writeBoolean(false);
			out.writeBoolean(false);
		}
	}

	static byte[] readBytes(DataInputStream in) throws IOException
	{
		byte[] byData = new byte[in.readInt()];
		in.readFully(byData);
		return byData;
	}

	// ------------------------------------------------------------------ 1426 images

	/** 1426 file=: a stored voucher's signature or photo. Reply: i8 1 and the bytes, or i8 -2. */
	static void getImage(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		String sFile = req.get("file", "").trim();
		for(CLVoucher clVoucher : req.clStore.getVouchers(clUser.sCompany))
		{
			byte[] byData = sFile.equals(clVoucher.sSignFile) ? clVoucher.bySign : sFile.equals(clVoucher.sPhotoFile) ? clVoucher.byPhoto : null;
			if(byData != null)
			{
				out.writeByte(1);
				out.write(byData);
				return;
			}
		}
		out.writeByte(-2);
	}

	// ------------------------------------------------------------------ values

	/** "name|id|type|code". */
	static String masterValue(CLMaster clMaster)
	{
		return clMaster.sName + "|" + clMaster.iId + "|" + clMaster.iType + "|" + clMaster.sCode;
	}

	/** "Nos|0,Box|1": the units with their positions as ids. */
	static String unitsText(CLMaster clProduct)
	{
		List<String> lUnits = new ArrayList<String>();
		for(int i = 0; i < clProduct.lUnits.size(); i++)
			lUnits.add(clProduct.lUnits.get(i).sName + "|" + i);
		return String.join(",", lUnits);
	}

	/** "name|id|type|code;;units=...;stock=..." with the stock in the unit at position iUnit. */
	static String productValue(CLStore clStore, CLCompany clCompany, CLMaster clProduct, int iUnit)
	{
		double dConv = iUnit < clProduct.lUnits.size() ? clProduct.lUnits.get(iUnit).shConv : 1;
		return masterValue(clProduct) + ";;units=" + unitsText(clProduct) + ";stock="
				+ number(clCompany, clStore.getStock(clProduct.sCompany, clProduct.iId, null) / dConv);
	}

	static int unitIndex(CLMaster clProduct, String sUnit)
	{
		for(int i = 0; i < clProduct.lUnits.size(); i++)
			if(clProduct.lUnits.get(i).sName.equalsIgnoreCase(sUnit))
				return i;
		return 0;
	}

	/** A master named by the app's value: its id as text. */
	static CLMaster master(CLStore clStore, String sCompany, int iMasterType, String sValue)
	{
		int iId = toInt(sValue, -1);
		return iId > 0 ? clStore.getMaster(sCompany, iMasterType, iId) : null;
	}

	static CLRecord record(CLStore clStore, String sKind, String sCompany, int iId)
	{
		return clStore.getRecords(sKind, sCompany).stream().filter(r -> r.getInt("id", 0) == iId).findFirst().orElse(null);
	}

	/** The company's decimals, no grouping (the app parses it back). */
	static String number(CLCompany clCompany, double dValue)
	{
		return String.format(Locale.ROOT, "%." + (clCompany != null && clCompany.byDecimals > 0 ? clCompany.byDecimals : 2) + "f", dValue);
	}

	/** dd/MM/yyyy, strictly; null if it isn't one. */
	static LocalDate parseDate(String sDate)
	{
		try
		{
			return LocalDate.parse(sDate.trim(), DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(java.time.format.ResolverStyle.STRICT));
		}
		catch(DateTimeParseException | NullPointerException ex)
		{
			return null;
		}
	}

	static double toDouble(String sValue)
	{
		try
		{
			return Double.parseDouble(sValue.trim());
		}
		catch(RuntimeException ex)
		{
			return 0;
		}
	}

	static int toInt(String sValue, int iDefault)
	{
		try
		{
			return Integer.parseInt(sValue.trim());
		}
		catch(RuntimeException ex)
		{
			return iDefault;
		}
	}

	static String nz(String sValue)
	{
		return sValue == null ? "" : sValue;
	}
}
