/*
 * Stand-in for the back-office server the app talks to, which can't be had here: the master pick
 * list that CLSpinnerView's search dialog asks for (1406), e.g. the account a report dashlet asks
 * for before it is shown.
 */
package com.zennoza.server;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Master pick list handler.
 */
public class CLPickListHandlers
{
	public static void register(CLStubServer clServer)
	{
		clServer.register("getMasters", CLPickListHandlers::getMasters);
	}

	/**
	 * 1406: the company's masters of mtype (groups left out) whose name (selectby=0) or code
	 * (selectby=1) contains skey, by name. A non-zero selecttype limits accounts to the account
	 * type acctype. Reply: bool units (products), bool typeAndCode (true), bool desc (false), i32 n,
	 * n×{i32 id, utf name, i16 type, utf code, [units: utf "name|position,..."]}.
	 */
	static void getMasters(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		int iMasterType = req.getInt("mtype", 0);
		int iAcctType = req.getInt("acctype", 0);
		boolean isByCode = req.getInt("selectby", 0) == 1;
		boolean isByAcctType = req.getInt("selecttype", 0) != 0 && iMasterType == CLMaster.MT_ACCOUNT;
		String sKey = req.get("skey", "").trim().toLowerCase();
		List<CLMaster> lMasters = req.clStore.getMasters(clUser.sCompany, iMasterType).stream()
				.filter(m -> !m.isGroup && (!isByAcctType || m.iType == iAcctType))
				.filter(m -> (isByCode ? m.sCode : m.sName).toLowerCase().contains(sKey))
				.sorted((a, b) -> a.sName.compareToIgnoreCase(b.sName))
				.collect(Collectors.toList());
		boolean isProduct = iMasterType == CLMaster.MT_PRODUCT;
		out.writeBoolean(isProduct);
		out.writeBoolean(true);
		out.writeBoolean(false);
		out.writeInt(lMasters.size());
		for(CLMaster clMaster : lMasters)
		{
			out.writeInt(clMaster.iId);
			out.utf(clMaster.sName);
			out.writeShort(clMaster.iType);
			out.utf(clMaster.sCode);
			if(isProduct)
			{
				StringBuilder sbUnits = new StringBuilder();
				for(int i = 0; i < clMaster.lUnits.size(); i++)
					sbUnits.append(i > 0 ? "," : "").append(clMaster.lUnits.get(i).sName).append('|').append(i);
				out.utf(sbUnits.toString());
			}
		}
	}
}
