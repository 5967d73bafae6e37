/*
 * Stand-in for the back-office server the app talks to, which can't be had here: one header, body
 * or footer field of a voucher type, with the values of the TF9 layout (protocol.md §0) that
 * getVoucherFields sends for it.
 */
package com.zennoza.server;

/**
 * A voucher field. Seed: {@code field: company=; vtype=<abbr or id, comma list allowed>;
 * part=header|body|footer; id=; name=; disp=; data=<Constants.FFT_*>; len=; type=<display style:
 * 0 normal, 1 read-only, 2 hidden, 3 uneditable, 4 mandatory>; input=<InputStyle>; selby=<0 name,
 * 1 code>; seltype=; acctype=; parent=; def=; group=; value=; flags=; online=; update=;
 * formula=<expression over field ids, e.g. [5004]*[5005], for the handler to compile>}.
 */
public class CLTransField extends CLRecord
{
	public String	sPart;
	public int		iId;
	public byte		byDataType;
	public short	shLength;
	public byte		byType, byInputType, bySelectionBy, bySelectionType, byAccountType;
	public int		iParentId;
	public String	sName, sDispName, sDefVal, sGroupName, sValue;
	public int		iFlags;
	public boolean	isOnlineCreate;
	public String	sUpdateFields, sFormula;

	public CLTransField(CLRecord clRec)
	{
		super(clRec);
		sPart			= get("part", "header").toLowerCase();
		iId				= getInt("id", 0);
		byDataType		= (byte)getInt("data", 1);
		shLength		= (short)getInt("len", 50);
		byType			= (byte)getInt("type", 0);
		byInputType		= (byte)getInt("input", 0);
		bySelectionBy	= (byte)getInt("selby", 0);
		bySelectionType	= (byte)getInt("seltype", 0);
		byAccountType	= (byte)getInt("acctype", 0);
		iParentId		= getInt("parent", 0);
		sName			= get("name", "");
		sDispName		= get("disp", sName);
		sDefVal			= get("def", "");
		sGroupName		= get("group", "");
		sValue			= get("value", "");
		iFlags			= getInt("flags", 0);
		isOnlineCreate	= getBool("online", false);
		sUpdateFields	= get("update", "");
		sFormula		= get("formula", "");
	}

	/** Writes the TF9 core: 9 ints then name, display name, default value and group name. */
	public void writeTF9(CLReply out) throws java.io.IOException
	{
		writeTF9Def(out, sDefVal);
	}

	/** The TF9 core with another default value (one the server computes). */
	public void writeTF9Def(CLReply out, String sDefault) throws java.io.IOException
	{
		out.writeInt(iId);
		out.writeInt(byDataType);
		out.writeInt(shLength);
		out.writeInt(byType);
		out.writeInt(byInputType);
		out.writeInt(bySelectionBy);
		out.writeInt(bySelectionType);
		out.writeInt(byAccountType);
		out.writeInt(iParentId);
		out.utf(sName);
		out.utf(sDispName);
		out.utf(sDefault);
		out.utf(sGroupName);
	}

	@Override
	public String toString()
	{
		return sPart + " field " + iId + " " + sName;
	}
}
