/*
 * Adds a second string key to an int key/value pair; the first key is reachable only through
 * toString, the second through getSecondKey.
 */
package com.zennoza.ui.holder;

public class CLKeyValueSSI extends CLKeyValueSI {

	private String strKey2 = null;

	public CLKeyValueSSI(String strKey1, String strKey2, int iValue) {
		super(strKey1, iValue);
		this.strKey2 = strKey2;
	}

	public String getSecondKey() {
		return strKey2;
	}

	public void setSecondKey(String strKey2) {
		this.strKey2 = strKey2;
	}
}
