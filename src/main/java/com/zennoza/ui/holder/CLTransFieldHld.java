/*
 * Describes one field of a transaction form: id, names, data and input types, length, selection
 * settings, account type, parent, default value, a values object and the current value. The fields
 * are package-private, so classes in this package can read and write them without the accessors.
 */
package com.zennoza.ui.holder;

public class CLTransFieldHld {

	public static final byte FLAG_ADDRESS = 1;
	
	boolean isOnlineCreate;
	
	String sValue = null, sName = null, sDisplayName = null,
			sGroupName, sUpdateOtherFlds ;
	
	int id, iLength, iParentId, iFlags;

	/**
	 * bySelectionType starts at -128, the byte minimum, and keeps it under the no-argument
	 * constructor; the full constructor overwrites it.
	 */
	byte byType, byInputType, bySelectionBy, byAccountType = 0, byDataType,
			bySelectionType = -128;

	Object objDefaultValue = null, objValues;

	/**
	 * Sets iFlags to 0, which is already its default, and leaves the names null and
	 * bySelectionType at -128.
	 */
	public CLTransFieldHld() {
		iFlags = 0;
	}

	/**
	 * Does not set iFlags, isOnlineCreate or objValues. shLength is widened to int, and sDefVal is
	 * stored as the Object default value.
	 */
	public CLTransFieldHld(int iFieldId, byte byDataType, short shLength,
			byte byType, byte byInputType, byte bySelectionBy,
			byte bySeltionType, byte byAccountType, int iParentId, String sName,
			String sDispName, String sDefVal, String sGroupName, String sValue) {
		this.id = iFieldId;
		this.sName = sName;
		this.sDisplayName = sDispName;
		this.byDataType = byDataType;
		this.byInputType = byInputType;
		this.byType = byType;
		this.iLength = shLength;
		this.objDefaultValue = sDefVal;
		this.bySelectionBy = bySelectionBy;
		this.bySelectionType = bySeltionType;
		this.byAccountType = byAccountType;
		this.sGroupName = sGroupName;
		this.sValue = sValue;
		this.iParentId = iParentId;

	}

	public String getName() {
		// Falls back to the display name when no name is set. For example, a null name with
		// display name "Amount" returns "Amount". The result is null only if both are null.
		return (sName != null ? sName : sDisplayName);
	}

	public void setName(String name) {
		sName = name;
	}

	public String getDisplayName() {
		return sDisplayName;
	}

	public void setDisplayName(String name) {
		sDisplayName = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLength() {
		return iLength;
	}

	public void setLength(int len) {
		this.iLength = len;
	}

	public byte getDataType() {
		return byDataType;
	}

	public void setDataType(byte dataType) {
		this.byDataType = dataType;
	}

	public byte getType() {
		return byType;
	}

	public void setType(byte type) {
		this.byType = type;
	}

	public byte getInputType() {
		return byInputType;
	}

	public void setInputType(byte inpType) {
		this.byInputType = inpType;
	}

	public Object getDefaultValue() {
		return objDefaultValue;
	}

	public void setDefaultValue(Object defValue) {
		this.objDefaultValue = defValue;
	}

	public String getGroupName() {
		return sGroupName;
	}

	public void setGroupName(String groupName) {
		this.sGroupName = groupName;
	}

	public Object getValues() {
		return objValues;
	}

	public void setValues(Object values) {
		this.objValues = values;
	}

	/**
	 * Search-by-code reads and writes bySelectionBy, the same field the constructor fills from its
	 * bySelectionBy argument.
	 */
	public void setSearchByCode(byte bySearch) {
		bySelectionBy = bySearch;
	}

	public byte getSearchByCode() {
		return bySelectionBy;
	}

	/**
	 * Selection type and account type have no setters, so after construction they keep the
	 * constructor's values or their declared defaults.
	 */
	public byte getSelectionType() {
		return bySelectionType;
	}

	public byte getAccountType() {
		return byAccountType;
	}

	public void setValue(String val) {
		sValue = val;
	}

	public String getValue() {
		return sValue;
	}

	public int getParentId() {
		return iParentId;
	}

	public void setParentId(int iParentId) {
		this.iParentId = iParentId;
	}

	public boolean isOnlineCreate() {
		return isOnlineCreate;
	}

	public void setOnlineCreate(boolean isOnlineCreate) {
		this.isOnlineCreate = isOnlineCreate;
	}

	public void setUpdateFields(String sUpdateOtherFlds) {
		this.sUpdateOtherFlds = sUpdateOtherFlds;
	}

	public String getUpdateFields() {
		return sUpdateOtherFlds;
	}

	public int getFlags() {
		return iFlags;
	}

	public void setFlags(int iFlags) {
		this.iFlags = iFlags;
	}

}
