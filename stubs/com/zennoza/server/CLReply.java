/*
 * Stand-in for the back-office server the app talks to, which can't be had here: a reply body,
 * written with DataOutputStream in the order CLFocusController reads it.
 */
package com.zennoza.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A DataOutputStream over a byte buffer, with the small helpers the replies share.
 */
public class CLReply extends DataOutputStream
{
	public CLReply()
	{
		super(new ByteArrayOutputStream());
	}

	/** writeUTF with null written as "". */
	public CLReply utf(String sValue) throws IOException
	{
		writeUTF(sValue == null ? "" : sValue);
		return this;
	}

	/** i32 count, then each string as utf. */
	public CLReply utfs(String... sValues) throws IOException
	{
		writeInt(sValues.length);
		for(String sValue : sValues)
			utf(sValue);
		return this;
	}

	/** Raw bytes with an i32 length before them (null: length 0). */
	public CLReply bytes(byte[] byData) throws IOException
	{
		writeInt(byData == null ? 0 : byData.length);
		if(byData != null)
			write(byData);
		return this;
	}

	/**
	 * The DASHLET record of the CFG block (protocol.md): i32 id, utf title, i32 a, i8 b, i8 c,
	 * i16 d, i8 e, i8 f, i32 rights, utf s1, i32 layoutId, utf className.
	 */
	public CLReply dashlet(CLDashlet clDashlet) throws IOException
	{
		writeInt(clDashlet.iId);
		utf(clDashlet.sTitle);
		if(clDashlet.isTrans() || clDashlet.isMaster())
		{
			// voucher type, or master type as the app's master screens count it (CLMasterHandlers)
			writeInt(clDashlet.isMaster() ? clDashlet.iType - CLMaster.MT_ACCOUNT : clDashlet.iType);
			writeByte(0);
			writeByte(0);
			writeShort(clDashlet.shMisc);
			writeByte(0);
			writeByte(0);
			writeInt(clDashlet.iRights);
			utf(clDashlet.sAbbr);
			writeInt(0);
			utf("");
		}
		else if(clDashlet.isExtModule())
		{
			writeInt(clDashlet.iType);		// index
			writeByte(0);
			writeByte(0);
			writeShort(0);
			writeByte(0);
			writeByte(0);
			writeInt(clDashlet.iRights);
			utf(clDashlet.sSubTitle);
			writeInt(0);
			utf(clDashlet.sClassName);
		}
		else
		{
			writeInt(clDashlet.iFlags);
			writeByte(clDashlet.byPeriodType);
			writeByte(clDashlet.byChartType);
			writeShort(clDashlet.shSeq);
			writeByte(clDashlet.byDispType);
			writeByte(clDashlet.byAskPrompt);
			writeInt(clDashlet.iRights);
			utf(clDashlet.sAbbr);
			writeInt(clDashlet.iLayoutId);
			utf(clDashlet.sClassName);
		}
		return this;
	}

	public byte[] toByteArray() throws IOException
	{
		flush();
		return ((ByteArrayOutputStream)out).toByteArray();
	}
}
