/*
 * Describes one field of a master record: id, name, display name, data type, length, display and
 * input style, default and current value. It also holds optional group, narration, search,
 * account, parent and dependent-field settings that callers fill through setters.
 */
package com.zennoza.ui.holder;

public class CLMasterFieldHld {

	private String sName = null, sGroupName = null, sStdNarrations,
			sUpdateOtherFlds;

	private String sDisplayName = null, sDefaultValue, sValue;

	private boolean isTag = false;

	private byte byInputStyle, bySearchByCode, byAccountType;

	/**
	 * Starts at 128 and keeps that until setSelectionType is called, since the constructor never
	 * sets it.
	 */
	private short iSelectionType = 128;

	private int iLength, iFieldId, iParentId;

	private byte byType, byDisplayIn;

	/**
	 * byDisplayAs comes before inputStyle in the parameters and is stored in byDisplayIn, which
	 * getDisplayType returns; swapping the two byte arguments compiles but mixes them up.
	 */
	public CLMasterFieldHld(int id, String name, String dispName,
			byte dataType, int len, byte byDisplayAs, byte inputStyle,
			String sDefVal, boolean isTag) {
		// Group name, narrations, update fields, value, search-by-code, account type and parent id
		// are not set here, so they start as null or 0.
		iFieldId = id;
		sName = name;
		sDisplayName = dispName;
		byType = dataType;
		iLength = len;
		byInputStyle = inputStyle;
		byDisplayIn = byDisplayAs;
		sDefaultValue = sDefVal;
		this.isTag = isTag;
	}

	public String getName() {
		return sName;
	}

	public void setName(String s) {
		sName = s;
	}

	public String getGroupName() {
		return sGroupName;
	}

	public void setGroupName(String s) {
		sGroupName = s;
	}

	public int getFieldId() {
		return iFieldId;
	}

	public void setFieldId(int id) {
		iFieldId = id;
	}

	public byte getDataType() {
		return byType;
	}

	public void setDataType(byte type) {
		byType = type;
	}

	public boolean getTag() {
		return isTag;
	}
 
	public void setTag(boolean tag) {
		this.isTag = tag;
	}

	public byte getDisplayType() {
		return byDisplayIn;
	}

	public void setDisplayType(byte displayIn) {
		this.byDisplayIn = displayIn;
	}

	public String getStdNarrations() {
		return sStdNarrations;
	}

	public short getSelectionType() {
		return iSelectionType;
	}

	public void setStdNarrations(String sStdNarration) {
		this.sStdNarrations = sStdNarration;
	}

	public int getLength() {
		return iLength;
	}

	public void setLength(int ilen) {
		iLength = ilen;
	}

	public String getDisplayName() {
		return sDisplayName;
	}

	public void setDisplayName(String sDispName) {
		sDisplayName = sDispName;
	}

	public void setSelectionType(short seltype) {
		iSelectionType = seltype;
	}

	public void setDefaultValue(String defValue) {
		sDefaultValue = defValue;
	}

	public String getDefaultValue() {
		return sDefaultValue;
	}

	public String getValue() {
		return sValue;
	}

	public void setValue(String sValue) {
		this.sValue = sValue;
	}

	public void setInputStyle(byte byInputStyle) {
		this.byInputStyle = byInputStyle;
	}

	public byte getInputStyle() {
		return byInputStyle;
	}

	public void setSearchByCode(byte bySearchCode) {
		this.bySearchByCode = bySearchCode;
	}

	public byte getSearchByCode() {
		return bySearchByCode;
	}

	public void setAccountType(byte byAccountType) {
		this.byAccountType = byAccountType;
	}

	public byte getAccountType() {
		return byAccountType;
	}

	public void setParentId(int parId) {
		iParentId = parId;
	}

	public int getParentId() {
		return iParentId;
	}

	/**
	 * Stored and returned as one unparsed string; nothing in this class splits or checks it.
	 */
	public void setUpdateFields(String sUpdateOtherFlds) {
		this.sUpdateOtherFlds = sUpdateOtherFlds;
	}

	public String getUpdateFields() {
		return sUpdateOtherFlds;
	}
}
