/*
 * Stand-in for the back-office server the app talks to, which can't be had here: reports with
 * paging (1302, 1306, 1307), a chart's drill-down report (1401, 1405), statistics (1305, 1309),
 * charts (1301, 1308) and the details of the voucher behind a report row (1400), all computed from
 * the stored vouchers when asked; and the masters a report asks for (1406).
 */
package com.zennoza.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Report, chart and statistics handlers. A report is computed once per 1302/1307/1401 request
 * and kept under a report handle and dir name, so that page requests (1306) page through the same
 * rows. Rejected documents count nowhere; pending ones count in registers and sums.
 */
public class CLReportHandlers
{
	/** Report rows, the columns and a key per row ("abbr:no,vtype", or "none"). */
	public static class CLTable
	{
		public String[]				sColNames;
		public short[]				shColWidths;
		public final List<String[]>	lRows		= new ArrayList<String[]>();
		public final List<String>	lKeys		= new ArrayList<String>();
		public String				sTitle;
		public LocalDate			dtStart, dtEnd;

		void add(String sKey, String... sCells)
		{
			lRows.add(sCells);
			lKeys.add(sKey);
		}
	}

	/** A computed report kept for paging. */
	static class CLRun
	{
		String	sCompany, sUser, sDirName;
		int		iDashId, iMasterId, iFlags, iRows;
		byte	byPeriodType;
		CLTable	clTable;
	}

	static final Map<Integer, CLRun>	mRuns		= new ConcurrentHashMap<Integer, CLRun>();
	static final AtomicInteger			clHandles	= new AtomicInteger();
	static final DateTimeFormatter		MONTH_FORMAT	= DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH);

	public static void register(CLStubServer clServer)
	{
		clServer.register("getReport", CLReportHandlers::getReport);
		clServer.register("getStatistics", CLReportHandlers::getStatistics);
		clServer.register("getChart", CLReportHandlers::getChart);
		clServer.register("getVoucherDetails", CLReportHandlers::getVoucherDetails);
	}

	// ------------------------------------------------------------------ reports

	/**
	 * 1302/1307/1401/1405 (reqtype sent), 1306 (no reqtype: a page, -2 the last); 1302 for the
	 * alerts dashlet (3) is CLAlertHandlers'. Reply: RPT (protocol.md §0).
	 * Rows per page: the rows sent (0: all); 1401 and 1405 send every row, the app shows them as
	 * one page. An unknown report, or a page request for a handle not this user's, gets an empty
	 * body (the app then does nothing).
	 */
	static void getReport(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		int iReqType = req.getReqType();
		int iDashId = req.getInt("dashid", 0);
		if(iDashId == 3 && iReqType == 1302)
		{
			CLAlertHandlers.getPendingReport(req, clUser, out);
			return;
		}
		CLRun clRun;
		int iPage;
		if(iReqType == 1306)
		{
			clRun = mRuns.get(req.getInt("reporthandle", 0));
			if(clRun == null || !clRun.sCompany.equalsIgnoreCase(clUser.sCompany) || !clRun.sUser.equalsIgnoreCase(clUser.sName)
					|| !clRun.sDirName.equals(req.get("dirname", "")))
				return;
			iPage = req.getInt("pageno", 1);
		}
		else
		{
			CLReportDef clDef = req.clStore.getReportDef(clUser.sCompany, iDashId);
			if(clDef == null)
				return;
			clRun = new CLRun();
			clRun.sCompany = clUser.sCompany;
			clRun.sUser = clUser.sName;
			clRun.iDashId = iDashId;
			clRun.iMasterId = req.getInt("masterid", -1);
			clRun.iFlags = req.getInt("flags", clDef.iFlags);
			clRun.byPeriodType = (byte)req.getInt("ptype", clDef.byPeriodType);
			clRun.iRows = iReqType == 1401 || iReqType == 1405 ? 0 : req.getInt("rows", 0);
			clRun.clTable = compute(req.clStore, clUser, clDef, clRun.byPeriodType, req.getLong("sdate", 0), req.getLong("edate", 0), clRun.iMasterId);
			int iHandle = clHandles.incrementAndGet();
			clRun.sDirName = "rpt_" + clUser.sName.toLowerCase() + "_" + iHandle;
			mRuns.put(iHandle, clRun);
			if(iReqType != 1405)
			{
				out.utf(clRun.sDirName);
				out.writeInt(iHandle);
			}
			iPage = 1;
		}
		CLTable clTable = clRun.clTable;
		int iTotal = clTable.lRows.size();
		int iPerPage = clRun.iRows > 0 ? clRun.iRows : Math.max(iTotal, 1);
		int iLastPage = Math.max(1, (iTotal + iPerPage - 1) / iPerPage);
		if(iPage == -2 || iPage > iLastPage)
			iPage = iLastPage;
		iPage = Math.max(iPage, 1);
		int iFrom = (iPage - 1) * iPerPage, iTo = Math.min(iTotal, iFrom + iPerPage);

		out.writeInt(clRun.iDashId);
		out.writeInt(clRun.iMasterId);
		out.writeShort(iPage);
		out.writeByte(clRun.byPeriodType);
		out.writeInt(clRun.iFlags);
		if(iReqType != 1405)
		{
			out.writeLong(CLStore.toMillis(clTable.dtStart));
			out.writeLong(CLStore.toMillis(clTable.dtEnd));
		}
		writeRows(out, clTable.sColNames, clTable.shColWidths, clTable.lRows.subList(iFrom, iTo));
		if(iReqType != 1405)
		{
			for(int i = 0; i < clTable.sColNames.length; i++)
				out.writeByte(0);	// header style
			out.utf(clTable.sTitle);
			for(String sKey : clTable.lKeys.subList(iFrom, iTo))
				out.utf(sKey);
		}
		else
			out.utf(clTable.sTitle);
		out.writeBoolean(iPage >= iLastPage);
	}

	/** i32 C, C×{utf name, i16 width}, i32 R, R×C×utf. */
	static void writeRows(CLReply out, String[] sColNames, short[] shWidths, List<String[]> lRows) throws IOException
	{
		out.writeInt(sColNames.length);
		for(int i = 0; i < sColNames.length; i++)
		{
			out.utf(sColNames[i]);
			out.writeShort(shWidths[i]);
		}
		out.writeInt(lRows.size());
		for(String[] sRow : lRows)
			for(int i = 0; i < sColNames.length; i++)
				out.utf(i < sRow.length ? sRow[i] : "");
	}

	/**
	 * The report (or a chart's table) of a definition over the period asked for: the dates sent,
	 * else those of the period type. A chart drawn from a report gives that report.
	 */
	public static CLTable compute(CLStore clStore, CLUser clUser, CLReportDef clDef, byte byPeriodType, long lStart, long lEnd, int iMasterId)
	{
		if(clDef.isChart() && clDef.iReportId > 0 && clStore.getReportDef(clDef.sCompany, clDef.iReportId) != null)
			clDef = clStore.getReportDef(clDef.sCompany, clDef.iReportId);
		CLCompany clCompany = clStore.getCompany(clDef.sCompany);
		LocalDate[] dtPeriod = getPeriod(clCompany, byPeriodType, lStart, lEnd);
		CLTable clTable = new CLTable();
		clTable.sTitle = clDef.sTitle;
		clTable.sColNames = clDef.sColNames;
		clTable.shColWidths = clDef.shColWidths;
		clTable.dtStart = dtPeriod[0];
		clTable.dtEnd = dtPeriod[1];
		List<CLVoucher> lVouchers = new ArrayList<CLVoucher>();
		for(CLVoucher clVoucher : clStore.getVouchers(clDef.sCompany))
			if(clDef.hasVType(clVoucher.iVType) && clVoucher.byStatus != CLVoucher.STATUS_REJECTED
					&& !clVoucher.dtDate.isBefore(dtPeriod[0]) && !clVoucher.dtDate.isAfter(dtPeriod[1]))
				lVouchers.add(clVoucher);
		lVouchers.sort((a, b) -> a.dtDate.equals(b.dtDate) ? a.sNo.compareTo(b.sNo) : a.dtDate.compareTo(b.dtDate));
		switch(clDef.sReportKind)
		{
			case "register":
				for(CLVoucher clVoucher : lVouchers)
					if(iMasterId <= 0 || clVoucher.iAccountId == iMasterId)
						clTable.add(clStore.getKey(clVoucher), CLStore.formatDate(clVoucher.dtDate), clVoucher.sNo,
								getName(clStore, clDef.sCompany, clVoucher.iAccountId), amount(clCompany, clVoucher.getNet()));
				break;
			case "byaccount":
			{
				Map<Integer, double[]> mSums = new LinkedHashMap<Integer, double[]>();
				for(CLVoucher clVoucher : lVouchers)
					if(iMasterId <= 0 || clVoucher.iAccountId == iMasterId)
					{
						double[] dSum = mSums.computeIfAbsent(clVoucher.iAccountId, k -> new double[2]);
						dSum[0]++;
						dSum[1] += clVoucher.getNet();
					}
				for(Map.Entry<Integer, double[]> entry : mSums.entrySet())
					clTable.add("none", getName(clStore, clDef.sCompany, entry.getKey()), String.valueOf((int)entry.getValue()[0]), amount(clCompany, entry.getValue()[1]));
				break;
			}
			case "byproduct":
			{
				Map<Integer, double[]> mSums = new LinkedHashMap<Integer, double[]>();
				for(CLVoucher clVoucher : lVouchers)
					for(CLVoucher.CLLine clLine : clVoucher.lLines)
					{
						CLMaster clProduct = clStore.getMaster(clDef.sCompany, CLMaster.MT_PRODUCT, clLine.iProductId);
						if(clProduct == null || (iMasterId > 0 && clLine.iProductId != iMasterId))
							continue;
						double[] dSum = mSums.computeIfAbsent(clLine.iProductId, k -> new double[2]);
						dSum[0] += clLine.dQty * clStore.getUnitConv(clProduct, clLine.sUnit);
						dSum[1] += clLine.dAmount;
					}
				for(Map.Entry<Integer, double[]> entry : mSums.entrySet())
					clTable.add("none", getName(clStore, clDef.sCompany, entry.getKey()), quantity(entry.getValue()[0]), amount(clCompany, entry.getValue()[1]));
				break;
			}
			case "stock":
				for(CLMaster clProduct : clStore.getMasters(clDef.sCompany, CLMaster.MT_PRODUCT))
				{
					if(clProduct.isGroup || (iMasterId > 0 && clProduct.iId != iMasterId))
						continue;
					double dStock = clStore.getStock(clDef.sCompany, clProduct.iId, dtPeriod[1]);
					clTable.add("none", clProduct.sName, clProduct.lUnits.isEmpty() ? "" : clProduct.lUnits.get(0).sName,
							quantity(dStock), amount(clCompany, dStock * clProduct.getRate()));
				}
				break;
			case "ledger":
				addLedger(clStore, clCompany, clDef, clTable, lVouchers, iMasterId, dtPeriod[0]);
				break;
			case "bymonth":
				addMonths(clStore, clCompany, clDef, clTable, lVouchers, dtPeriod);
				break;
			default:
				break;
		}
		return clTable;
	}

	/**
	 * One account's ledger: an opening row (balance the day before the period), then each
	 * voucher that moves the account, with a running balance (debit positive). No account, no
	 * rows.
	 */
	static void addLedger(CLStore clStore, CLCompany clCompany, CLReportDef clDef, CLTable clTable, List<CLVoucher> lVouchers, int iAccountId, LocalDate dtStart)
	{
		if(iAccountId <= 0)
			return;
		double dBalance = clStore.getAccountBalance(clDef.sCompany, iAccountId, dtStart.minusDays(1));
		clTable.add("none", CLStore.formatDate(dtStart), "Opening", "", "", amount(clCompany, dBalance));
		for(CLVoucher clVoucher : lVouchers)
		{
			CLVoucherType clVType = clStore.getVoucherType(clDef.sCompany, clVoucher.iVType);
			double dMove = 0;
			if(clVoucher.iAccountId == iAccountId)
				dMove += clVType.iAcctSign * clVoucher.getNet();
			for(CLVoucher.CLLine clLine : clVoucher.lLines)
				if(clLine.iAccountId == iAccountId)
					dMove -= clVType.iAcctSign * clLine.dAmount;
			if(dMove == 0)
				continue;
			dBalance += dMove;
			clTable.add(clStore.getKey(clVoucher), CLStore.formatDate(clVoucher.dtDate), clVType.sAbbr + " " + clVoucher.sNo,
					dMove > 0 ? amount(clCompany, dMove) : "", dMove < 0 ? amount(clCompany, -dMove) : "", amount(clCompany, dBalance));
		}
	}

	/** One row per month of the period: the net of each voucher type of the definition. */
	static void addMonths(CLStore clStore, CLCompany clCompany, CLReportDef clDef, CLTable clTable, List<CLVoucher> lVouchers, LocalDate[] dtPeriod)
	{
		clTable.sColNames = new String[clDef.iVTypes.length + 1];
		clTable.shColWidths = new short[clDef.iVTypes.length + 1];
		clTable.sColNames[0] = "Month";
		clTable.shColWidths[0] = 90;
		for(int i = 0; i < clDef.iVTypes.length; i++)
		{
			clTable.sColNames[i + 1] = clStore.getVoucherType(clDef.sCompany, clDef.iVTypes[i]).sName;
			clTable.shColWidths[i + 1] = 110;
		}
		for(YearMonth ym = YearMonth.from(dtPeriod[0]); !ym.isAfter(YearMonth.from(dtPeriod[1])); ym = ym.plusMonths(1))
		{
			String[] sRow = new String[clDef.iVTypes.length + 1];
			sRow[0] = ym.format(MONTH_FORMAT);
			for(int i = 0; i < clDef.iVTypes.length; i++)
			{
				double dSum = 0;
				for(CLVoucher clVoucher : lVouchers)
					if(clVoucher.iVType == clDef.iVTypes[i] && YearMonth.from(clVoucher.dtDate).equals(ym))
						dSum += clVoucher.getNet();
				sRow[i + 1] = amount(clCompany, dSum);
			}
			clTable.add("none", sRow);
		}
	}

	/**
	 * The dates of a period: those sent when both are set, else from the period type as the app
	 * reckons it (CLStringUtil.getDates: 1 last month, 2 last 15 days, 3 month to date, 4 quarter
	 * to date, 5 week to date, 6 today, 7 and others year to date from the account date), never
	 * before the account date.
	 */
	public static LocalDate[] getPeriod(CLCompany clCompany, byte byPeriodType, long lStart, long lEnd)
	{
		if(lStart > 0 && lEnd > 0)
			return new LocalDate[]{CLStore.fromMillis(lStart), CLStore.fromMillis(lEnd)};
		LocalDate dtToday = CLStore.today(), dtStart, dtEnd = dtToday;
		LocalDate dtAcc = CLStore.fromMillis(clCompany.lAccDate);
		switch(byPeriodType)
		{
			case 1:
				dtStart = dtToday.minusMonths(1).withDayOfMonth(1);
				dtEnd = dtStart.with(TemporalAdjusters.lastDayOfMonth());
				break;
			case 2:		dtStart = dtToday.minusDays(14); break;
			case 3:		dtStart = dtToday.withDayOfMonth(1); break;
			case 4:		dtStart = dtToday.withMonth((dtToday.getMonthValue() - 1) / 3 * 3 + 1).withDayOfMonth(1); break;
			case 5:		dtStart = dtToday.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)); break;
			case 6:		dtStart = dtToday; break;
			default:	dtStart = dtAcc; break;
		}
		return new LocalDate[]{dtStart.isBefore(dtAcc) ? dtAcc : dtStart, dtEnd};
	}

	static String getName(CLStore clStore, String sCompany, int iMasterId)
	{
		CLMaster clMaster = clStore.getMaster(sCompany, iMasterId);
		return clMaster != null ? clMaster.sName : "";
	}

	/** An amount with the company's decimals. */
	public static String amount(CLCompany clCompany, double dValue)
	{
		return String.format(Locale.ROOT, "%." + clCompany.byDecimals + "f", dValue);
	}

	static String quantity(double dValue)
	{
		return dValue == Math.rint(dValue) ? String.valueOf((long)dValue) : String.format(Locale.ROOT, "%.3f", dValue);
	}

	// ------------------------------------------------------------------ statistics

	/**
	 * 1305/1309: one row per statistics definition of the company, [title, value] over its own
	 * period: sum (net of its voucher types), count (documents of its types), open (documents of
	 * its types with quantity not yet drawn by links), pending (documents waiting for this user's
	 * authorisation). Reply: i32 R, i32 C (2), R×C×utf.
	 */
	static void getStatistics(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		CLStore clStore = req.clStore;
		CLCompany clCompany = clStore.getCompany(clUser.sCompany);
		List<String[]> lRows = new ArrayList<String[]>();
		for(CLReportDef clStat : clStore.getStats(clUser.sCompany))
		{
			LocalDate[] dtPeriod = getPeriod(clCompany, clStat.byPeriodType, 0, 0);
			double dSum = 0;
			int iCount = 0;
			for(CLVoucher clVoucher : clStore.getVouchers(clUser.sCompany))
				if(clStat.hasVType(clVoucher.iVType) && clVoucher.byStatus != CLVoucher.STATUS_REJECTED
						&& !clVoucher.dtDate.isBefore(dtPeriod[0]) && !clVoucher.dtDate.isAfter(dtPeriod[1])
						&& (!clStat.sReportKind.equals("open") || CLVoucherHandlers.isOpen(clStore, clVoucher)))
				{
					dSum += clVoucher.getNet();
					iCount++;
				}
			String sValue;
			if(clStat.sReportKind.equals("pending"))
				sValue = String.valueOf(clStore.getPendingForUser(clUser).values().stream().mapToInt(List::size).sum());
			else
				sValue = clStat.sReportKind.equals("sum") ? amount(clCompany, dSum) : String.valueOf(iCount);
			lRows.add(new String[]{clStat.sTitle, sValue});
		}
		out.writeInt(lRows.size());
		out.writeInt(2);
		for(String[] sRow : lRows)
		{
			out.utf(sRow[0]);
			out.utf(sRow[1]);
		}
	}

	// ------------------------------------------------------------------ charts

	/**
	 * 1301/1308: the chart's numbers (its report's last column by its first, or its months) over
	 * the period asked for, drawn as a PNG of the width and height sent in the chart type sent (1
	 * bar, 2 pie, 3 line, 4 ring). Reply: i32 dashId, i8 ptype, i32 flags, i64 sdate, i64 edate,
	 * i8 ctype, i32 len, bytes. An unknown chart gets an empty body.
	 */
	static void getChart(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		int iDashId = req.getInt("dashid", 0);
		CLReportDef clDef = req.clStore.getReportDef(clUser.sCompany, iDashId);
		if(clDef == null || !clDef.isChart())
			return;
		byte byPeriodType = (byte)req.getInt("ptype", clDef.byPeriodType);
		byte byChartType = (byte)req.getInt("ctype", clDef.byChartType);
		int iFlags = req.getInt("flags", clDef.iFlags);
		CLTable clTable = compute(req.clStore, clUser, clDef, byPeriodType, req.getLong("sdate", 0), req.getLong("edate", 0), req.getInt("masterid", -1));
		int iWidth = Math.max(100, Math.min(2000, req.getInt("width", 480)));
		int iHeight = Math.max(100, Math.min(2000, req.getInt("height", 800)));
		out.writeInt(iDashId);
		out.writeByte(byPeriodType);
		out.writeInt(iFlags);
		out.writeLong(CLStore.toMillis(clTable.dtStart));
		out.writeLong(CLStore.toMillis(clTable.dtEnd));
		out.writeByte(byChartType);
		out.bytes(drawChart(clDef.sTitle, clTable, byChartType, iWidth, iHeight));
	}

	/** A table's numbers: [label, value of each numeric column after the first]. */
	public static Map<String, double[]> getSeries(CLTable clTable)
	{
		Map<String, double[]> mSeries = new LinkedHashMap<String, double[]>();
		int iFirst = clTable.sColNames.length > 2 && !clTable.sColNames[0].equals("Month") ? clTable.sColNames.length - 1 : 1;
		for(String[] sRow : clTable.lRows)
		{
			double[] dValues = new double[clTable.sColNames.length - iFirst];
			for(int i = iFirst; i < clTable.sColNames.length; i++)
			{
				try
				{
					dValues[i - iFirst] = Double.parseDouble(sRow[i]);
				}
				catch(NumberFormatException ex)
				{
					dValues[i - iFirst] = 0;
				}
			}
			mSeries.merge(sRow[0], dValues, (a, b) -> {
				for(int i = 0; i < a.length; i++)
					a[i] += b[i];
				return a;
			});
		}
		return mSeries;
	}

	static final Color[]	PALETTE	= {new Color(0x1670b5), new Color(0xe8743b), new Color(0x19a979), new Color(0xed4a7b),
			new Color(0x945ecf), new Color(0x13a4b4), new Color(0x525df4), new Color(0xbf399e)};

	static byte[] drawChart(String sTitle, CLTable clTable, byte byChartType, int iWidth, int iHeight) throws IOException
	{
		if(System.getProperty("java.awt.headless") == null)
			System.setProperty("java.awt.headless", "true");
		Map<String, double[]> mSeries = getSeries(clTable);
		List<String> lLabels = new ArrayList<String>(mSeries.keySet());
		BufferedImage image = new BufferedImage(iWidth, iHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, iWidth, iHeight);
		int iFont = Math.max(10, Math.min(iWidth, iHeight) / 28);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, iFont + 2));
		g.setColor(Color.DARK_GRAY);
		g.drawString(sTitle + "  " + CLStore.formatDate(clTable.dtStart) + " - " + CLStore.formatDate(clTable.dtEnd), 10, iFont + 8);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, iFont));
		int iTop = iFont * 4, iLeft = 10, iRight = iWidth - 10, iBottom = iHeight - iFont * 3;
		if(lLabels.isEmpty())
			g.drawString("No data", iLeft, iTop + iFont);
		else if(byChartType == 2 || byChartType == 4)
		{
			// pie or ring of the first numbers; the legend below gives each label and number
			double dTotal = 0;
			for(double[] dValues : mSeries.values())
				dTotal += Math.max(0, dValues[0]);
			int iLegend = (int)mSeries.values().stream().filter(d -> d[0] > 0).count() * (iFont + 4);
			int iSize = Math.max(20, Math.min(iRight - iLeft, iBottom - iTop - iLegend));
			int iX = (iWidth - iSize) / 2;
			double dAngle = 90;
			int iLine = 0;
			for(int i = 0; i < lLabels.size(); i++)
			{
				double dValue = Math.max(0, mSeries.get(lLabels.get(i))[0]);
				if(dValue <= 0)
					continue;
				double dExtent = -360 * dValue / dTotal;
				g.setColor(PALETTE[i % PALETTE.length]);
				g.fill(new Arc2D.Double(iX, iTop, iSize, iSize, dAngle, dExtent, Arc2D.PIE));
				dAngle += dExtent;
				int iY = iTop + iSize + 4 + iLine++ * (iFont + 4);
				g.fillRect(iLeft, iY, iFont, iFont);
				g.setColor(Color.DARK_GRAY);
				g.drawString(lLabels.get(i) + ": " + String.format(Locale.ROOT, "%.2f", dValue), iLeft + iFont + 6, iY + iFont);
			}
			if(byChartType == 4)
			{
				g.setColor(Color.WHITE);
				g.fill(new Ellipse2D.Double(iX + iSize / 4.0, iTop + iSize / 4.0, iSize / 2.0, iSize / 2.0));
			}
		}
		else
		{
			// bars or lines of every numeric column, one group or point per label
			int iSeries = mSeries.values().iterator().next().length;
			double dMax = 0;
			for(double[] dValues : mSeries.values())
				for(double dValue : dValues)
					dMax = Math.max(dMax, dValue);
			if(dMax <= 0)
				dMax = 1;
			int iPlotLeft = iLeft + iFont * 4, iPlotHeight = iBottom - iTop;
			double dSlot = (iRight - iPlotLeft) / (double)lLabels.size();
			g.setColor(Color.GRAY);
			g.drawLine(iPlotLeft, iTop, iPlotLeft, iBottom);
			g.drawLine(iPlotLeft, iBottom, iRight, iBottom);
			g.drawString(quantity(Math.round(dMax)), iLeft, iTop + iFont);
			int[] iPrevX = new int[iSeries], iPrevY = new int[iSeries];
			int iLabelEnd = 0;
			for(int i = 0; i < lLabels.size(); i++)
			{
				double[] dValues = mSeries.get(lLabels.get(i));
				for(int s = 0; s < iSeries; s++)
				{
					int iY = iBottom - (int)(iPlotHeight * Math.max(0, dValues[s]) / dMax);
					g.setColor(PALETTE[s % PALETTE.length]);
					if(byChartType == 3)
					{
						int iX = iPlotLeft + (int)(dSlot * (i + 0.5));
						g.fillOval(iX - 3, iY - 3, 7, 7);
						if(i > 0)
						{
							g.setStroke(new BasicStroke(2));
							g.drawLine(iPrevX[s], iPrevY[s], iX, iY);
						}
						iPrevX[s] = iX;
						iPrevY[s] = iY;
					}
					else
					{
						double dBar = dSlot * 0.8 / iSeries;
						int iX = iPlotLeft + (int)(dSlot * i + dSlot * 0.1 + dBar * s);
						g.fillRect(iX, iY, Math.max(1, (int)dBar - 1), iBottom - iY);
					}
					if(dValues[s] > 0)
					{
						g.setColor(Color.DARK_GRAY);
						g.drawString(quantity(Math.round(dValues[s])), iPlotLeft + (int)(dSlot * i) + 2, iY - 3 - s * iFont);
					}
				}
				// a label where the one before leaves room
				int iLabelX = iPlotLeft + (int)(dSlot * i) + 2;
				if(iLabelX >= iLabelEnd)
				{
					g.setColor(Color.DARK_GRAY);
					g.drawString(lLabels.get(i), iLabelX, iBottom + iFont + 2);
					iLabelEnd = iLabelX + g.getFontMetrics().stringWidth(lLabels.get(i)) + 6;
				}
			}
		}
		g.dispose();
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", bout);
		return bout.toByteArray();
	}

	// ------------------------------------------------------------------ voucher details

	/**
	 * 1400 (voucherno = the key "abbr:no,..."): utf no, utf date, i8 status (1 authorised, 0
	 * pending, -1 rejected), i8 suspended, i8 locked, utf last edited, utf date and time, utf
	 * authorised by or to, i32 2×h, h×{name, value} (number and date first, which the card shows
	 * above the rest), i32 2×b, b×{name, value} (each line's item, quantity, rate and amount, or
	 * account and amount). An unknown key gets an empty body.
	 */
	static void getVoucherDetails(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		CLStore clStore = req.clStore;
		CLVoucher clVoucher = clStore.getVoucherByKey(clUser.sCompany, req.get("voucherno", ""));
		if(clVoucher == null)
			return;
		CLCompany clCompany = clStore.getCompany(clUser.sCompany);
		CLVoucherType clVType = clStore.getVoucherType(clUser.sCompany, clVoucher.iVType);
		out.utf(clVoucher.sNo);
		out.utf(CLStore.formatDate(clVoucher.dtDate));
		out.writeByte(clVoucher.byStatus);
		out.writeByte(clVoucher.isSuspended ? 1 : 0);
		out.writeByte(0);
		out.utf("Created by " + clVoucher.sCreatedBy);
		out.utf(java.time.Instant.ofEpochMilli(clVoucher.lModifiedAt).atZone(java.time.ZoneId.systemDefault())
				.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")));
		out.utf(getAuthText(clStore, clVoucher));
		List<String> lHeader = new ArrayList<String>(List.of("Voucher No", clVoucher.sNo, "Date", CLStore.formatDate(clVoucher.dtDate)));
		CLTransField clAccountField = clVType.getField(4);
		lHeader.add(clAccountField != null ? clAccountField.sDispName : "Account");
		lHeader.add(getName(clStore, clUser.sCompany, clVoucher.iAccountId));
		if(!clVoucher.sNarration.isEmpty())
		{
			lHeader.add("Narration");
			lHeader.add(clVoucher.sNarration);
		}
		lHeader.add("Net Amount");
		lHeader.add(amount(clCompany, clVoucher.getNet()));
		List<String> lBody = new ArrayList<String>();
		for(int i = 0; i < clVoucher.lLines.size(); i++)
		{
			CLVoucher.CLLine clLine = clVoucher.lLines.get(i);
			String sLine = (i + 1) + ". ";
			if(clLine.iProductId > 0)
			{
				lBody.addAll(List.of(sLine + "Item", getName(clStore, clUser.sCompany, clLine.iProductId),
						sLine + "Quantity", quantity(clLine.dQty) + " " + clLine.sUnit, sLine + "Rate", amount(clCompany, clLine.dRate)));
			}
			else
				lBody.addAll(List.of(sLine + "Account", getName(clStore, clUser.sCompany, clLine.iAccountId)));
			lBody.addAll(List.of(sLine + "Amount", amount(clCompany, clLine.dAmount)));
		}
		out.writeInt(lHeader.size());
		for(String sText : lHeader)
			out.utf(sText);
		out.writeInt(lBody.size());
		for(String sText : lBody)
			out.utf(sText);
	}

	/** "Authorised by X", "Rejected by X", or for a pending one the users who authorise it. */
	static String getAuthText(CLStore clStore, CLVoucher clVoucher)
	{
		if(clVoucher.byStatus == CLVoucher.STATUS_AUTHORISED)
			return clVoucher.sAuthBy.isEmpty() ? "Authorised" : "Authorised by " + clVoucher.sAuthBy;
		if(clVoucher.byStatus == CLVoucher.STATUS_REJECTED)
			return "Rejected by " + clVoucher.sAuthBy;
		StringBuilder sb = new StringBuilder("To authorise: ");
		for(CLUser clUser : clStore.getUsers(clVoucher.sCompany))
			if(clUser.stAuthorise.contains(clVoucher.iVType))
				sb.append(sb.length() > 14 ? ", " : "").append(clUser.sName);
		return sb.toString();
	}
}
