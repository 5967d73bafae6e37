/*
 * Product entry built on the master pair, adding a units string, a description, a stock balance
 * and an old quantity; the last three start as null or 0 until set.
 */
package com.zennoza.ui.holder;

public class CLProductKeyValueSI extends CLMasterKeyValueSI {

	private String sUnits, sDesc;

	private double dStkBal, dOldQty;

	/**
	 * e.g. ("Bolt", "B1", 7, (short) 2, "pcs") prints as "Bolt", with getCode "B1", getValue 7 and
	 * getUnits "pcs".
	 */
	public CLProductKeyValueSI(String sName, String sCode, int iValue,
			short iType, String sUnits) {
		super(sName, sCode, iValue, iType);
		this.sUnits = sUnits;
	}

	public String getDesc() {
		return sDesc;
	}

	public void setDesc(String sDesc) {
		this.sDesc = sDesc;
	}

	public String getUnits() {
		return sUnits;
	}

	public void setUnits(String sUnits) {
		this.sUnits = sUnits;
	}

	public void setStockBalance(double dStkBal) {
		this.dStkBal = dStkBal;
	}

	public double getStockBalance() {
		return dStkBal;
	}

	public double getOldQty() {
		return dOldQty;
	}

	public void setOldQty(double qty) {
		dOldQty = qty;
	}

}
