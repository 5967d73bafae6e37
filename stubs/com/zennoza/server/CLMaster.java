/*
 * Stand-in for the back-office server the app talks to, which can't be had here: a master record
 * of a company (account, product, or a tag master such as department or warehouse).
 */
package com.zennoza.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * A master. Master types as the app uses them: 5 accounts, 6 products, 7+i tag i of the company
 * (Constants.M_DEPARTMENT 7, M_COSTCENTER 8, M_WAREHOUSE 9, ...).
 * Seed: {@code master: company=; mtype=; id=; name=; code=; parent=<group id>; group=<1: a group>;
 * type=<account type (Constants.TYPE_*) or product type (IProductTypes)>; date=;} and for accounts
 * {@code opbal=; crdays=; creditlimit=}, for products {@code units=Name:conv,...; rate=; lastrate=;
 * taxex=; taxin=; barcode=; opstock=; warehouse=<id>; batched=}. Other keys (address, phone, ...)
 * are kept and shown as extra master fields.
 */
public class CLMaster extends CLRecord
{
	public static final int	MT_ACCOUNT		= 5;
	public static final int	MT_PRODUCT		= 6;
	public static final int	MT_FIRST_TAG	= 7;

	public String		sCompany;
	public int			iMasterType, iId;
	public String		sName, sCode;
	public int			iParentId;
	public boolean		isGroup;
	public int			iType;
	public LocalDate	dtDate;
	/** Products: units (name, conversion to the base unit), the first is the base. */
	public final List<CLUnit>	lUnits		= new ArrayList<CLUnit>();

	public static class CLUnit
	{
		public String	sName;
		public short	shConv;

		public CLUnit(String sName, short shConv)
		{
			this.sName = sName;
			this.shConv = shConv;
		}
	}

	public CLMaster(CLRecord clRec)
	{
		super(clRec);
		sCompany	= get("company");
		iMasterType	= getInt("mtype", 0);
		iId			= getInt("id", 0);
		sName		= get("name", "");
		sCode		= get("code", "");
		iParentId	= getInt("parent", 0);
		isGroup		= getBool("group", false);
		iType		= getInt("type", 0);
		dtDate		= getDate("date", CLStore.today());
		for(String sUnit : getList("units"))
		{
			int iColon = sUnit.indexOf(':');
			lUnits.add(new CLUnit(iColon < 0 ? sUnit : sUnit.substring(0, iColon), (short)(iColon < 0 ? 1 : Integer.parseInt(sUnit.substring(iColon + 1)))));
		}
	}

	public boolean isAccount()
	{
		return iMasterType == MT_ACCOUNT;
	}

	public boolean isProduct()
	{
		return iMasterType == MT_PRODUCT;
	}

	/** Products: the sales rate. */
	public double getRate()
	{
		return getDouble("rate", 0);
	}

	/** Products: opening stock (base units); accounts: opening balance (debit positive). */
	public double getOpening()
	{
		return isProduct() ? getDouble("opstock", 0) : getDouble("opbal", 0);
	}

	@Override
	public String toString()
	{
		return "master " + iMasterType + "/" + iId + " " + sName;
	}
}
