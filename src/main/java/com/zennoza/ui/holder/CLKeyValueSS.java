/*
 * Pairs a text key with a string value; toString returns the key and getValue the value, so
 * printing shows only the key.
 */
package com.zennoza.ui.holder;

public class CLKeyValueSS {
	private String sValue;

	private String sKey;

	public CLKeyValueSS(String sKey, String sValue) {
		this.sKey = sKey;
		this.sValue = sValue;
	}

	public String getValue() {
		return sValue;
	}
	
	public String toString() {
		return sKey;
	}
}
