/*
 * Describes one configured dashlet (id, title, chart and period type, sequence, flags, display and
 * prompt modes, layout) and turns it into a binary record and back. toByteArray writes the fields
 * in a fixed order with DataOutputStream, and readByteArray reads them in that same order, so the
 * two must change together. A record that stops after the sequence still loads.
 */
package com.zennoza.ui.holder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CLDashletHld extends CLBaseHld {

	byte byChartType, byPeriodType;

	int iFlags = -1, iLayoutId;

	byte byDispType = 0; // 0 - Normal, 1 - Bins

	byte byAskPrompt = 0; // 0 - No, 1 - Yes

	short iSequence = 0;

	public CLDashletHld(int id, String sTitle, int iFlags, byte byPeriodType,
			byte byChartType, short iSeq, byte byDispType, byte byAskPrompt) {
		super(id, sTitle);
		setValues(id, sTitle, iFlags, byPeriodType, byChartType, iSeq,
				byDispType, byAskPrompt);

	}

	/**
	 * Also sets the id and title through the base class, so it can reinitialise an existing
	 * holder; iLayoutId is not changed here.
	 */
	public void setValues(int id, String sTitle, int iFlags, byte byPeriodType,
			byte byChartType, short iSeq, byte byDispType, byte byAskPrompt) {
		setDashletId(id);
		setTitle(sTitle);
		this.byPeriodType = byPeriodType;
		this.byChartType = byChartType;
		iSequence = iSeq;
		this.iFlags = iFlags;
		this.byDispType = byDispType;
		this.byAskPrompt = byAskPrompt;
	}

	public byte getPeriodType() {
		return byPeriodType;
	}

	public byte getChartType() {
		return byChartType;
	}

	public short getSequence() {
		return iSequence;
	}

	public int getFlags() {
		return iFlags;
	}

	public byte getDispType() {
		return byDispType;
	}

	public byte getAskPrompt() {
		return byAskPrompt;
	}

	public void setSequence(short iSeq) {
		iSequence = iSeq;
	}

	public void setPeriodType(byte byPeriodType) {
		this.byPeriodType = byPeriodType;
	}

	public void setChartType(byte byChartType) {
		this.byChartType = byChartType;
	}

	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(baos);
		os.writeInt(getId());
		os.writeByte(byChartType);
		os.writeByte(byPeriodType);
		// writeUTF throws NullPointerException on a null title, and an IOException if the encoded
		// title exceeds 65535 bytes.
		os.writeUTF(getTitle());
		os.writeShort(iSequence);
		os.writeInt(iFlags);
		os.writeByte(byDispType);
		os.writeByte(byAskPrompt);
		os.writeInt(iLayoutId);
		return baos.toByteArray();
	}

	public void readByteArray(byte[] byData) throws IOException {
		DataInputStream is = new DataInputStream(new ByteArrayInputStream(
				byData));
		// Order must match toByteArray exactly: int id, chart byte, period byte, UTF title, short
		// sequence, then the optional tail.
		setDashletId(is.readInt());
		byChartType = is.readByte();
		byPeriodType = is.readByte();
		setTitle(is.readUTF());
		iSequence = is.readShort();

		// the remaining fields may be absent in shorter records; those keep their initial values
		iFlags = -1;
		byDispType = 0;
		byAskPrompt = 0;
		iLayoutId = 0;
		// A short record raises EOFException partway through and the empty catch keeps what was
		// read. For example, a record ending right after the flags int keeps the read flags, while
		// display, prompt and layout stay 0.
		try {

			iFlags = is.readInt();
			byDispType = is.readByte();
			byAskPrompt = is.readByte();
			iLayoutId = is.readInt();

		} catch (Exception e) {
		}
	}

	public int getLayoutId() {
		return iLayoutId;
	}

	public void setLayoutId(int iLayoutId) {
		this.iLayoutId = iLayoutId;
	}

	public String toString() {
		return getTitle();
	}

}
