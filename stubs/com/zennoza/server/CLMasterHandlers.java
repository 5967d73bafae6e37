/*
 * Stand-in for the back-office server the app talks to, which can't be had here: the CLDashletCtl
 * requests about masters: the masters list (1431), a type's form fields, empty (1429) or with a
 * master's values (1430), the quick-create fields (1420), saving a master (1421), and the
 * synchronisation of products (1416) and tag masters (1417) into the app's local tables.
 */
package com.zennoza.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Master handlers. The app names a master type two ways: the online master requests (1420, 1421,
 * 1429, 1430, 1431) and the master dashlet use the field data type less 5 (0 accounts, 1 products,
 * 2+i tag i), the sync requests the store's type (6 products, 7+i tag i). Field values travel as
 * CLMasterView shows and reads them: spinners "name|id" out and the id back (-1: none), combos
 * (data 19) the id, dates dd/MM/yyyy, the rest as text.
 */
public class CLMasterHandlers
{
	/** Offline rows are listed only with this bit of their type (CLSyncInfoStore.getSyncMasters): leaves, not groups. */
	public static final int	SYNC_SELECTABLE	= 128;

	public static void register(CLStubServer clServer)
	{
		clServer.register("getMastersList", CLMasterHandlers::getMastersList);
		clServer.register("getMasterFields", CLMasterHandlers::getMasterFields);
		clServer.register("getMasterFldsOnline", CLMasterHandlers::getMasterFldsOnline);
		clServer.register("saveMasterOnline", CLMasterHandlers::saveMasterOnline);
		clServer.register("getSyncProducts", CLMasterHandlers::getSyncProducts);
		clServer.register("getSyncMasters", CLMasterHandlers::getSyncMasters);
	}

	/** The store's master type of the app's online master type (data type less 5). */
	static int toStoreType(int iAppType)
	{
		return iAppType + CLMaster.MT_ACCOUNT;
	}

	/**
	 * 1431, mtype, limit (50, or -1 with a search), searchText: the type's masters whose name or
	 * code holds the text (any case), by name. Reply: bool searchByCode (the code field searches by
	 * code), i32 n, n×{i32 id, utf name, utf code, i32 type, utf date}.
	 */
	static void getMastersList(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		int iType = toStoreType(req.getInt("mtype", -1));
		String sSearch = req.get("searchText", "").trim().toLowerCase();
		int iLimit = req.getInt("limit", 50);
		List<CLMaster> lMasters = req.clStore.getMasters(clUser.sCompany, iType).stream()
				.filter(m -> sSearch.isEmpty() || m.sName.toLowerCase().contains(sSearch) || m.sCode.toLowerCase().contains(sSearch))
				.sorted(Comparator.comparing((CLMaster m) -> m.sName.toLowerCase()))
				.limit(iLimit > 0 ? iLimit : Long.MAX_VALUE)
				.collect(Collectors.toList());
		boolean isSearchByCode = req.clStore.getMasterFields(clUser.sCompany, iType).stream()
				.anyMatch(f -> f.sName.equals("code") && f.bySearchByCode == 1);
		out.writeBoolean(isSearchByCode);
		out.writeInt(lMasters.size());
		for(CLMaster clMaster : lMasters)
		{
			out.writeInt(clMaster.iId);
			out.utf(clMaster.sName);
			out.utf(clMaster.sCode);
			out.writeInt(clMaster.iType);
			out.utf(CLStore.formatDate(clMaster.dtDate));
		}
	}

	/**
	 * 1429 (mtype) and 1430 (mtype, masterId): the type's form fields, with the master's values for
	 * 1430 (an unknown master: no fields). Reply: i32 n, n×{MF, utf stdNarrations}.
	 */
	static void getMasterFields(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		int iType = toStoreType(req.getInt("mtype", -1));
		int iMasterId = req.getInt("masterId", 0);
		CLMaster clMaster = iMasterId > 0 ? req.clStore.getMaster(clUser.sCompany, iType, iMasterId) : null;
		List<CLMasterField> lFields = iMasterId > 0 && clMaster == null ? List.of() : req.clStore.getMasterFields(clUser.sCompany, iType);
		out.writeInt(lFields.size());
		for(CLMasterField clField : lFields)
		{
			clField.writeMF(out, clMaster != null ? getValue(req.clStore, clMaster, clField) : "");
			out.utf(clField.sStdNarrations);
		}
	}

	/** 1420, mtype: the quick-create fields (online=1) of the type. Reply: i32 n, n×MF. */
	static void getMasterFldsOnline(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		List<CLMasterField> lFields = req.clStore.getMasterFields(clUser.sCompany, toStoreType(req.getInt("mtype", -1))).stream()
				.filter(f -> f.isOnline).limit(127).collect(Collectors.toList());
		out.writeInt(lFields.size());
		for(CLMasterField clField : lFields)
			clField.writeMF(out, "");
	}

	/** Data types the app shows as master spinners: accounts, products, tags, product levels. */
	static boolean isMasterRef(byte byDataType)
	{
		return (byDataType >= 5 && byDataType <= 14) || byDataType == 85 || byDataType == 86;
	}

	static boolean isNumber(byte byDataType)
	{
		return byDataType == 2 || byDataType == 3 || (byDataType >= 50 && byDataType <= 53);
	}

	/** A field's value of a master, as CLMasterView reads it in edit mode. */
	static String getValue(CLStore clStore, CLMaster clMaster, CLMasterField clField)
	{
		switch(clField.sName)
		{
			case "name":
				return clMaster.sName;
			case "code":
				return clMaster.sCode;
			case "type":
				return String.valueOf(clMaster.iType);
			case "date":
				return CLStore.formatDate(clMaster.dtDate);
			case "parent":
				return getRefValue(clStore, clMaster.sCompany, clMaster.iMasterType, clMaster.iParentId);
			case "units":
				return clMaster.lUnits.stream().map(u -> u.sName + ":" + u.shConv).collect(Collectors.joining(","));
			default:
				String sValue = clMaster.get(clField.sName, "");
				if(isMasterRef(clField.byDataType) && sValue.matches("\\d+"))
					return getRefValue(clStore, clMaster.sCompany, clField.byDataType, Integer.parseInt(sValue));
				return clField.byDataType == 4 && !sValue.isEmpty() ? CLStore.formatDate(CLStore.parseDate(sValue)) : sValue;
		}
	}

	/** "name|id" of a master of a store type, "" if none. */
	static String getRefValue(CLStore clStore, String sCompany, int iType, int iId)
	{
		CLMaster clRef = iId > 0 ? clStore.getMaster(sCompany, iType, iId) : null;
		return clRef == null ? "" : clRef.sName + "|" + clRef.iId;
	}

	/**
	 * 1421 (binary): H5, i16 mtype, i32 parentId, i32 masterId (0 new), i8 saveType (1 online, 2
	 * regular), i32 n, n×{i32 fieldId, utf name, i8 dataType, utf value, utf updateFields}.
	 * Validates every value (mandatory fields, numbers, combo choices, referenced masters, units,
	 * a name and code not used by another master of the type), then stores the master. A regular
	 * save needs the user's master dashlet of the type with the save right (bit 1). Reply: i32
	 * status (1 saved), utf result: the master's id (regular save), "name|id|type|code" (online
	 * save, put into the voucher field), or the error message.
	 */
	static void saveMasterOnline(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		CLStore clStore = req.clStore;
		DataInputStream in = req.in();
		int iType = toStoreType(in.readShort());
		int iParentId = in.readInt();
		int iMasterId = in.readInt();
		byte bySaveType = in.readByte();
		int iCount = in.readInt();
		Map<String, String> mValues = new LinkedHashMap<String, String>();
		for(int i = 0; i < iCount; i++)
		{
			in.readInt();
			String sName = in.readUTF();
			in.readByte();
			mValues.put(sName, in.readUTF().trim());
			in.readUTF();
		}
		List<CLMasterField> lFields = clStore.getMasterFields(clUser.sCompany, iType);
		CLMaster clOld = iMasterId > 0 ? clStore.getMaster(clUser.sCompany, iType, iMasterId) : null;
		String sError = null;
		if(lFields.isEmpty())
			sError = "Unknown master type";
		else if(iMasterId > 0 && clOld == null)
			sError = "The master to update was not found";
		else if(bySaveType != 1 && clUser.lDashlets.stream().noneMatch(d -> d.isMaster() && d.iType == iType && (d.iRights & 2) != 0))
			sError = "You may not save these masters";
		CLRecord clRec = clOld != null ? new CLRecord(clOld) : new CLRecord("master").set("company", clUser.sCompany)
				.set("mtype", iType).set("id", clStore.nextMasterId(clUser.sCompany)).set("date", CLStore.today());
		if(iParentId > 0)
			clRec.set("parent", iParentId);
		for(CLMasterField clField : lFields)
		{
			String sValue = mValues.get(clField.sName);
			if(sError != null || sValue == null)
				continue;
			sError = checkValue(clStore, clUser.sCompany, iType, clOld, clField, sValue);
			if(sError == null && (!sValue.isEmpty() || clOld != null))
				clRec.set(clField.sName, isMasterRef(clField.byDataType) && sValue.equals("-1") ? "" : sValue);
		}
		if(sError != null)
		{
			out.writeInt(-1);
			out.utf(sError);
			return;
		}
		CLMaster clMaster = new CLMaster(clRec);
		if(clOld != null)
			clStore.lMasters.set(clStore.lMasters.indexOf(clOld), clMaster);
		else
			clStore.lMasters.add(clMaster);
		out.writeInt(1);
		out.utf(bySaveType == 1 ? clMaster.sName + "|" + clMaster.iId + "|" + clMaster.iType + "|" + clMaster.sCode : String.valueOf(clMaster.iId));
	}

	/** The error message of one field's value, or null if it is good. */
	static String checkValue(CLStore clStore, String sCompany, int iType, CLMaster clOld, CLMasterField clField, String sValue)
	{
		boolean isEmpty = sValue.isEmpty() || (isMasterRef(clField.byDataType) && sValue.equals("-1"));
		if(isEmpty)
			return clField.byDisplayIn == 4 ? clField.sDispName + " is mandatory" : null;
		if(clField.sName.equals("name") || clField.sName.equals("code"))
		{
			for(CLMaster clOther : clStore.getMasters(sCompany, iType))
				if(clOther != clOld && (clField.sName.equals("name") ? clOther.sName : clOther.sCode).equalsIgnoreCase(sValue))
					return clField.sDispName + " " + sValue + " is already used";
		}
		if(isNumber(clField.byDataType) && !sValue.matches("-?\\d+(\\.\\d+)?"))
			return clField.sDispName + ": " + sValue + " is not a number";
		if(clField.byDataType == 19)
		{
			String[] sChoices = clField.sDefVal.split(",");
			for(int i = 1; i < sChoices.length; i += 2)
				if(sChoices[i].trim().equals(sValue))
					return null;
			return clField.sDispName + ": " + sValue + " is not a choice";
		}
		if(isMasterRef(clField.byDataType))
		{
			int iRefType = clField.sName.equals("parent") ? iType : clField.byDataType;
			CLMaster clRef = sValue.matches("\\d+") ? clStore.getMaster(sCompany, iRefType, Integer.parseInt(sValue)) : null;
			if(clRef == null || (clField.sName.equals("parent") && !clRef.isGroup))
				return clField.sDispName + ": no such master";
		}
		if(clField.sName.equals("units") && !sValue.matches("[^:,]+:\\d{1,4}(\\s*,\\s*[^:,]+:\\d{1,4})*"))
			return clField.sDispName + ": give name:conversion, e.g. Nos:1,Box:12";
		return null;
	}

	/**
	 * 1416, synctype=6: every product (groups too, without the selectable bit). Reply: i32 n,
	 * n×{i32 id, utf name, utf code, i32 parent, i32 type (product type, +128 selectable), bool
	 * hasUnits, [i32 u, u×{utf unit, i16 unit id: its position, as 1406 and 1414 send it}]}.
	 */
	static void getSyncProducts(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		List<CLMaster> lProducts = req.clStore.getMasters(clUser.sCompany, CLMaster.MT_PRODUCT);
		out.writeInt(lProducts.size());
		for(CLMaster clProduct : lProducts)
		{
			writeSyncRow(out, clProduct);
			out.writeBoolean(!clProduct.lUnits.isEmpty());
			if(clProduct.lUnits.isEmpty())
				continue;
			out.writeInt(clProduct.lUnits.size());
			for(int i = 0; i < clProduct.lUnits.size(); i++)
			{
				out.utf(clProduct.lUnits.get(i).sName);
				out.writeShort(i);
			}
		}
	}

	/**
	 * 1417, syncType=t (7+i: tag i): the masters of that type. Reply: i8 t, i32 n, n×{i32 id, utf
	 * name, utf code, i32 parent, i32 type (+128 selectable)}.
	 */
	static void getSyncMasters(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		byte bySyncType = (byte)req.getInt("syncType", 0);
		List<CLMaster> lMasters = new ArrayList<CLMaster>(req.clStore.getMasters(clUser.sCompany, bySyncType));
		out.writeByte(bySyncType);
		out.writeInt(lMasters.size());
		for(CLMaster clMaster : lMasters)
			writeSyncRow(out, clMaster);
	}

	static void writeSyncRow(CLReply out, CLMaster clMaster) throws IOException
	{
		out.writeInt(clMaster.iId);
		out.utf(clMaster.sName);
		out.utf(clMaster.sCode);
		out.writeInt(clMaster.iParentId);
		out.writeInt(clMaster.iType | (clMaster.isGroup ? 0 : SYNC_SELECTABLE));
	}
}
