/*
 * Stand-in for the back-office server the app talks to, which can't be had here: the print data of
 * saveVoucher's print request (1419), laid out from the stored voucher.
 */
package com.zennoza.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A stored voucher as print data: text lines for a Bluetooth printer (draft mode), headed by a
 * "U1 LOGO" line when the company has a logo, or a one-page PDF of the same lines for a print
 * service.
 */
public class CLPrintData
{
	/** The text printer's line width in characters. */
	static final int	WIDTH	= 32;

	/**
	 * The tail of the 1419 reply: bool isDataSent, bool isDraftMode, then the text (draft mode) or
	 * the PDF bytes.
	 */
	static void write(CLStore clStore, CLVoucher clVoucher, boolean isDraftMode, CLReply out) throws IOException
	{
		CLCompany clCompany = clStore.getCompany(clVoucher.sCompany);
		List<String> lLines = lines(clStore, clCompany, clVoucher);
		out.writeBoolean(true);
		out.writeBoolean(isDraftMode);
		if(isDraftMode)
		{
			StringBuilder sText = new StringBuilder(clCompany.isLogo ? "U1 LOGO\n" : "");
			for(String sLine : lLines)
				sText.append(sLine).append('\n');
			out.write(sText.toString().getBytes(StandardCharsets.UTF_8));
		}
		else
			out.write(pdf(lLines));
	}

	/** The voucher laid out: company, type and number, date, party, one or two lines per line item, net. */
	static List<String> lines(CLStore clStore, CLCompany clCompany, CLVoucher clVoucher)
	{
		List<String> lLines = new ArrayList<String>();
		String sRule = "-".repeat(WIDTH);
		lLines.add(clCompany.sName);
		lLines.add(clStore.getVoucherType(clVoucher.sCompany, clVoucher.iVType).sName + " No. " + clVoucher.sNo);
		lLines.add("Date: " + CLStore.formatDate(clVoucher.dtDate));
		CLMaster clParty = clStore.getMaster(clVoucher.sCompany, CLMaster.MT_ACCOUNT, clVoucher.iAccountId);
		if(clParty != null)
			lLines.add("Party: " + clParty.sName);
		lLines.add(sRule);
		for(CLVoucher.CLLine clLine : clVoucher.lLines)
		{
			CLMaster clItem = clLine.iProductId > 0 ? clStore.getMaster(clVoucher.sCompany, CLMaster.MT_PRODUCT, clLine.iProductId)
					: clStore.getMaster(clVoucher.sCompany, CLMaster.MT_ACCOUNT, clLine.iAccountId);
			String sAmount = CLVoucherHandlers.number(clCompany, clLine.dAmount);
			if(clLine.iProductId > 0)
			{
				lLines.add(clItem != null ? clItem.sName : "");
				lLines.add(row("  " + CLVoucherHandlers.number(clCompany, clLine.dQty) + " " + CLVoucherHandlers.nz(clLine.sUnit)
						+ " x " + CLVoucherHandlers.number(clCompany, clLine.dRate), sAmount));
			}
			else
				lLines.add(row(clItem != null ? clItem.sName : "", sAmount));
		}
		lLines.add(sRule);
		String sSymbol = clCompany.sCurrency.contains("|") ? clCompany.sCurrency.substring(clCompany.sCurrency.indexOf('|') + 1) : clCompany.sCurrency;
		lLines.add(row("Net " + sSymbol + ".", CLVoucherHandlers.number(clCompany, clVoucher.getNet())));
		return lLines;
	}

	/** Left text and right-aligned value on one line of the printer's width. */
	static String row(String sLeft, String sRight)
	{
		int iGap = Math.max(1, WIDTH - sLeft.length() - sRight.length());
		return sLeft + " ".repeat(iGap) + sRight;
	}

	/** A one-page PDF (A6-sized, Courier 9 pt) of the lines, with its cross-reference table. */
	static byte[] pdf(List<String> lLines)
	{
		StringBuilder sContent = new StringBuilder("BT /F1 9 Tf 11 TL 20 400 Td\n");
		for(String sLine : lLines)
			sContent.append('(').append(sLine.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
		sContent.append("ET");
		byte[] byContent = sContent.toString().getBytes(StandardCharsets.ISO_8859_1);
		String[] sObjects = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 298 420] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + byContent.length + " >>\nstream\n" + new String(byContent, StandardCharsets.ISO_8859_1) + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Courier >>" };
		ByteArrayOutputStream clOut = new ByteArrayOutputStream();
		StringBuilder sXref = new StringBuilder("xref\n0 " + (sObjects.length + 1) + "\n0000000000 65535 f \n");
		write(clOut, "%PDF-1.4\n");
		for(int i = 0; i < sObjects.length; i++)
		{
			sXref.append(String.format("%010d 00000 n \n", clOut.size()));
			write(clOut, (i + 1) + " 0 obj\n" + sObjects[i] + "\nendobj\n");
		}
		int iXref = clOut.size();
		write(clOut, sXref + "trailer\n<< /Size " + (sObjects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + iXref + "\n%%EOF\n");
		return clOut.toByteArray();
	}

	static void write(ByteArrayOutputStream clOut, String sText)
	{
		byte[] byText = sText.getBytes(StandardCharsets.ISO_8859_1);
		clOut.write(byText, 0, byText.length);
	}
}
