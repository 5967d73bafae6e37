/*
 * Pairs a text key with an int value; toString returns the key, so printing the pair shows only
 * the key.
 */
package com.zennoza.ui.holder;

public class CLKeyValueSI {
	private int iValue;

	private String sKey;

	public CLKeyValueSI(String sKey, int iValue) {
		this.sKey = sKey;
		this.iValue = iValue;
	}

	public int getValue() {
		return iValue;
	}
	
	public String toString() {
		return sKey;
	}
}
