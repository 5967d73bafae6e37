/*
 * Stand-in for the back-office server the app talks to, which can't be had here: a voucher
 * (document) type of a company, with its header, body and footer fields (getVoucherFields).
 */
package com.zennoza.server;

import java.util.ArrayList;
import java.util.List;

/**
 * A voucher type. Seed: {@code vtype: company=; id=; abbr=; name=; authorise=<1: saved documents
 * wait for authorisation>; inout=<Constants.STOCK_WARD_*: 0 none, 1 in, 2 out, 3 in orders, 4 out
 * orders>; acctsign=<1 the header account is debited, -1 credited, 0 untouched>; scheme=;
 * customformula=; sign=<signature field name>; photo=<photo field name>; links=<link options,
 * comma list of shorts>; linkfrom=<voucher type abbr whose pending lines this one links>}.
 * Fields: the {@code field:} lines naming the type, in file order per part.
 */
public class CLVoucherType extends CLRecord
{
	public String	sCompany;
	public int		iId;
	public String	sAbbr, sName;
	public boolean	isAuthorise;
	public byte		byInOut;
	public int		iAcctSign;
	public byte		byScheme;
	public boolean	isCustomFormula;
	public String	sSignField, sPhotoField;
	public short[]	shLinkOptions;
	public final List<CLTransField>	lHeader		= new ArrayList<CLTransField>();
	public final List<CLTransField>	lBody		= new ArrayList<CLTransField>();
	public final List<CLTransField>	lFooter		= new ArrayList<CLTransField>();

	public CLVoucherType(CLRecord clRec)
	{
		super(clRec);
		sCompany		= get("company");
		iId				= getInt("id", 0);
		sAbbr			= get("abbr");
		sName			= get("name", sAbbr);
		isAuthorise		= getBool("authorise", false);
		byInOut			= (byte)getInt("inout", 0);
		iAcctSign		= getInt("acctsign", 0);
		byScheme		= (byte)getInt("scheme", 0);
		isCustomFormula	= getBool("customformula", false);
		sSignField		= get("sign", "");
		sPhotoField		= get("photo", "");
		String[] sLinks	= getList("links");
		shLinkOptions	= new short[sLinks.length];
		for(int i = 0; i < sLinks.length; i++)
			shLinkOptions[i] = Short.parseShort(sLinks[i]);
	}

	/** The fields of a part: "header", "body" or "footer". */
	public List<CLTransField> getFields(String sPart)
	{
		return sPart.equals("body") ? lBody : sPart.equals("footer") ? lFooter : lHeader;
	}

	/** A header, body or footer field by id, or null. */
	public CLTransField getField(int iFieldId)
	{
		for(List<CLTransField> lFields : List.of(lHeader, lBody, lFooter))
			for(CLTransField clField : lFields)
				if(clField.iId == iFieldId)
					return clField;
		return null;
	}

	/** The key the app uses for a voucher: "abbr:no,vtype" (it lower-cases it). */
	public String getKey(String sNo)
	{
		return sAbbr + ":" + sNo + "," + iId;
	}

	@Override
	public String toString()
	{
		return "vtype " + iId + " " + sAbbr;
	}
}
