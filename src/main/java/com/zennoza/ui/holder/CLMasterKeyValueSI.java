/*
 * Master entry pair whose first key is the name and second key the code, plus a short type.
 */
package com.zennoza.ui.holder;

public class CLMasterKeyValueSI extends CLKeyValueSSI {

	private short iType;

	public CLMasterKeyValueSI(String sName, String sCode, int iValue,
			short iType) {
		super(sName, sCode, iValue);
		this.iType = iType;
	}

	public short getType() {
		return iType;
	}

	public void setType(short type) {
		iType = type;
	}

	/**
	 * e.g. new CLMasterKeyValueSI("Cash", "C01", 5, (short) 1) gives getName "Cash", getCode
	 * "C01", getValue 5.
	 */
	public String getName() {
		return super.toString();
	}

	public String getCode() {
		return getSecondKey();
	}
}
