/*
 * Serializable pair of a short type code and a double value in public fields; the no-argument
 * constructor leaves them 0 and 0.0.
 */
package com.zennoza.ui.holder;

import java.io.Serializable;

public class CVariableBase implements Serializable {

	private static final long serialVersionUID = 200828081113L;
	public short shType;
	public double dbValue;
	
	public CVariableBase() {
	}
	
	public CVariableBase(short shType, double dbValue) {
		this.shType = shType;
		this.dbValue = dbValue;
	}
}
