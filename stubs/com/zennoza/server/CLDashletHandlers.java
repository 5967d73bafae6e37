/*
 * Stand-in for the back-office server the app talks to, which can't be had here: the CLDashletCtl
 * requests about the user's dashlet configuration and the notification service: dashlets that can
 * be added (1201), saving the dashlet list (1404), notifications (1408) and locations (1415).
 */
package com.zennoza.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Dashlet configuration and notification handlers.
 */
public class CLDashletHandlers
{
	/** Remarks of a pending-authorisation notification; the app shows "remarks(count)". */
	public static final String	PENDING_REMARKS		= "Pending authorisation";

	public static void register(CLStubServer clServer)
	{
		clServer.register("getDashletNames", CLDashletHandlers::getDashletNames);
		clServer.register("saveConfig", CLDashletHandlers::saveConfig);
		clServer.register("getNotifications", CLDashletHandlers::getNotifications);
		clServer.register("saveLocation", CLDashletHandlers::saveLocation);
	}

	/**
	 * 1201, type=0 reports (ids above 10000), type=1 graphs (5000-9999): the ones in the user's
	 * rights, less the ids in ignorelist (the app's current list, e.g. "5001,10002,").
	 * Reply: i8 type, i32 n, n×{i32 id, utf title, i32 flags, i8 ptype, i8 ctype, i8 dispType,
	 * i8 askPrompt}.
	 */
	static void getDashletNames(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		byte byType = (byte)req.getInt("type", 0);
		Set<Integer> stIgnore = new HashSet<Integer>();
		for(String sId : req.get("ignorelist", "").split(","))
			if(sId.trim().matches("-?\\d+"))
				stIgnore.add(Integer.parseInt(sId.trim()));
		List<CLReportDef> lDefs = req.clStore.getReports(clUser.sCompany).stream()
				.filter(d -> byType == 1 ? d.isChart() : d.isReport())
				.filter(d -> clUser.stReports.contains(d.iId) && !stIgnore.contains(d.iId))
				.sorted((a, b) -> Integer.compare(a.iId, b.iId))
				.collect(Collectors.toList());
		out.writeByte(byType);
		out.writeInt(lDefs.size());
		for(CLReportDef clDef : lDefs)
		{
			out.writeInt(clDef.iId);
			out.utf(clDef.sTitle);
			out.writeInt(clDef.iFlags);
			out.writeByte(clDef.byPeriodType);
			out.writeByte(clDef.byChartType);
			out.writeByte(clDef.byDispType);
			out.writeByte(clDef.byAskPrompt);
		}
	}

	/**
	 * 1404 (binary, CLDashletsListView.saveConfig): H5, i32 n, n×{i32 id, utf title, i32 flags,
	 * i8 ptype, i8 ctype, i16 seq, i8 dispType, i8 askPrompt}. Voucher, master and module dashlets
	 * (4, 9, 8) come with flags -1 and are matched by id and title to the user's own; reports and
	 * charts must be in the user's rights; other ids must be among the user's dashlets; a plain id
	 * may appear once. All valid: the list replaces the user's, reply i32 1; else nothing changes,
	 * reply i32 -1.
	 */
	static void saveConfig(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		CLStore clStore = req.clStore;
		DataInputStream in = req.in();
		int iCount = in.readInt();
		List<CLDashlet> lNew = new ArrayList<CLDashlet>();
		Set<CLDashlet> stUsed = new HashSet<CLDashlet>();
		boolean isValid = iCount >= 0;
		for(int i = 0; i < iCount; i++)
		{
			int iId = in.readInt();
			String sTitle = in.readUTF();
			int iFlags = in.readInt();
			byte byPeriod = in.readByte();
			byte byChart = in.readByte();
			short shSeq = in.readShort();
			byte byDisp = in.readByte();
			byte byAsk = in.readByte();
			if(!isValid)
				continue;
			CLDashlet clOwn = findOwn(clUser, iId, iId == 4 || iId == 8 || iId == 9 ? sTitle : null, stUsed);
			CLDashlet clDashlet;
			if(iId == 4 || iId == 8 || iId == 9)
			{
				if(clOwn == null)
				{
					isValid = false;
					continue;
				}
				stUsed.add(clOwn);
				clDashlet = clOwn.copy();
			}
			else
			{
				CLReportDef clDef = iId >= 5000 ? clStore.getReportDef(clUser.sCompany, iId) : null;
				boolean isAllowed = (clDef != null && clUser.stReports.contains(iId)) || clOwn != null;
				boolean isRepeated = lNew.stream().anyMatch(d -> d.iId == iId);
				if(!isAllowed || isRepeated)
				{
					isValid = false;
					continue;
				}
				if(clOwn != null)
					stUsed.add(clOwn);
				clDashlet = clOwn != null ? clOwn.copy() : new CLDashlet();
				clDashlet.iId = iId;
				clDashlet.sTitle = sTitle;
				clDashlet.iFlags = iFlags;
				clDashlet.byPeriodType = byPeriod;
				clDashlet.byChartType = byChart;
				clDashlet.byDispType = byDisp;
				clDashlet.byAskPrompt = byAsk;
				if(clOwn == null)
				{
					clDashlet.iLayoutId = clDef.iLayoutId;
					clDashlet.iRights = clDef.getInt("rights", 1);
					clDashlet.sAbbr = "";
					clDashlet.sClassName = "";
				}
			}
			clDashlet.shSeq = shSeq;
			lNew.add(clDashlet);
		}
		if(isValid)
		{
			clUser.lDashlets.clear();
			clUser.lDashlets.addAll(lNew);
		}
		out.writeInt(isValid ? 1 : -1);
	}

	/**
	 * The user's dashlet with this id (and title, if given) not yet used: first among the
	 * configured ones, then among those the seed gave; null if none.
	 */
	static CLDashlet findOwn(CLUser clUser, int iId, String sTitle, Set<CLDashlet> stUsed)
	{
		for(List<CLDashlet> lDashlets : List.of(clUser.lDashlets, clUser.lSeedDashlets))
			for(CLDashlet clDashlet : lDashlets)
				if(clDashlet.iId == iId && (sTitle == null || clDashlet.sTitle.equals(sTitle)) && !stUsed.contains(clDashlet))
					return clDashlet;
		return null;
	}

	/**
	 * 1408: one record per voucher type the user authorises that has pending documents not
	 * notified to the user before (new since the last poll), then the latest app version code.
	 * Record, in CLNotifyMsgHld constructor order: i32 count, i32 companyId, utf user, utf pwd,
	 * utf title (the voucher type's name), utf remarks, utf voucherKey ("abbr:no,vtype" of the
	 * newest; the app opens it when count is 1), i32 voucherType (the app lists the type's pending
	 * documents when count > 1).
	 */
	static void getNotifications(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		CLStore clStore = req.clStore;
		CLCompany clCompany = clStore.getCompany(clUser.sCompany);
		List<Object[]> lRecords = new ArrayList<Object[]>();
		for(Map.Entry<CLVoucherType, List<CLVoucher>> entry : clStore.getPendingForUser(clUser).entrySet())
		{
			CLVoucherType clVType = entry.getKey();
			List<CLVoucher> lNew = entry.getValue().stream()
					.filter(v -> !clUser.stNotified.contains(clStore.getKey(v)))
					.collect(Collectors.toList());
			if(lNew.isEmpty())
				continue;
			CLVoucher clNewest = lNew.get(lNew.size() - 1);
			lRecords.add(new Object[]{lNew.size(), clVType, clStore.getKey(clNewest)});
			lNew.forEach(v -> clUser.stNotified.add(clStore.getKey(v)));
		}
		clUser.iPollCount++;
		clUser.lLastPoll = System.currentTimeMillis();

		out.writeInt(lRecords.size());
		for(Object[] objRecord : lRecords)
		{
			CLVoucherType clVType = (CLVoucherType)objRecord[1];
			out.writeInt((Integer)objRecord[0]);
			out.writeInt(clCompany.iId);
			out.utf(clUser.sName);
			out.utf(clUser.sPwd);
			out.utf(clVType.sName);
			out.utf(PENDING_REMARKS);
			out.utf((String)objRecord[2]);
			out.writeInt(clVType.iId);
		}
		out.writeInt(clStore.iLatestVersionCode);
	}

	/**
	 * 1415: stores the location (latitude, longitude, date = device epoch ms); reply i32 1, or -1
	 * for an unreadable position (the app does not read the reply).
	 */
	static void saveLocation(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		double dLatitude = req.getDouble("latitude", Double.NaN);
		double dLongitude = req.getDouble("longitude", Double.NaN);
		if(Double.isNaN(dLatitude) || Double.isNaN(dLongitude) || Math.abs(dLatitude) > 90 || Math.abs(dLongitude) > 180)
		{
			out.writeInt(-1);
			return;
		}
		req.clStore.addLocation(clUser, dLatitude, dLongitude, req.getLong("date", System.currentTimeMillis()));
		out.writeInt(1);
	}
}
