/*
 * Stand-in for the back-office server the app talks to, which can't be had here: a field of a
 * master type's form, with the values of the MF layout (protocol.md §0) that getMasterFields and
 * getMasterFldsOnline send.
 */
package com.zennoza.server;

/**
 * A master field. Seed: {@code mfield: company=; mtype=; id=; name=<the master key it shows: name,
 * code, parent, type, or any extra key such as address>; disp=; data=<FFT_*>; len=; display=<display
 * style>; input=<InputStyle>; def=; tag=; searchcode=; seltype=; acctype=; parent=; group=;
 * update=; narr=<standard narrations>; online=<1: also in the quick-create form (1420)>}.
 */
public class CLMasterField extends CLRecord
{
	public String	sCompany;
	public int		iMasterType;
	public int		iFieldId;
	public String	sName, sDispName;
	public byte		byDataType;
	public int		iLength;
	public byte		byDisplayIn, byInputStyle;
	public String	sDefVal;
	public boolean	isTag;
	public byte		bySearchByCode;
	public short	shSelectionType;
	public byte		byAccountType;
	public int		iParentId;
	public String	sGroupName, sUpdateFields, sStdNarrations;
	public boolean	isOnline;

	public CLMasterField(CLRecord clRec)
	{
		super(clRec);
		sCompany		= get("company");
		iMasterType		= getInt("mtype", 0);
		iFieldId		= getInt("id", 0);
		sName			= get("name", "");
		sDispName		= get("disp", sName);
		byDataType		= (byte)getInt("data", 1);
		iLength			= getInt("len", 50);
		byDisplayIn		= (byte)getInt("display", 0);
		byInputStyle	= (byte)getInt("input", 0);
		sDefVal			= get("def", "");
		isTag			= getBool("tag", false);
		bySearchByCode	= (byte)getInt("searchcode", 0);
		shSelectionType	= (short)getInt("seltype", 0);
		byAccountType	= (byte)getInt("acctype", 0);
		iParentId		= getInt("parent", 0);
		sGroupName		= get("group", "");
		sUpdateFields	= get("update", "");
		sStdNarrations	= get("narr", "");
		isOnline		= getBool("online", true);
	}

	/** Writes MF (without stdNarrations) with the given value. */
	public void writeMF(CLReply out, String sValue) throws java.io.IOException
	{
		out.writeInt(iFieldId);
		out.utf(sName);
		out.utf(sDispName);
		out.writeByte(byDataType);
		out.writeInt(iLength);
		out.writeByte(byDisplayIn);
		out.writeByte(byInputStyle);
		out.utf(sDefVal);
		out.writeBoolean(isTag);
		out.writeByte(bySearchByCode);
		out.writeShort(shSelectionType);
		out.writeByte(byAccountType);
		out.writeInt(iParentId);
		out.utf(sGroupName);
		out.utf(sValue);
		out.utf(sUpdateFields);
	}

	@Override
	public String toString()
	{
		return "mfield " + iMasterType + "/" + iFieldId + " " + sName;
	}
}
