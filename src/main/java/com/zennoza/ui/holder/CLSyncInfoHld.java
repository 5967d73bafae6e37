/*
 * Carries one master entry for synchronisation: id, name, code, an iL2 value, a type, and
 * optionally a rate, a tax and a units array, all changeable through setters.
 */
package com.zennoza.ui.holder;

public class CLSyncInfoHld {

	private CLKeyValueSI[] clUnits;

	private int iMasterId;

	private String sName, sCode;

	private double dRate, dTax;

	private int iL2, iType;

	/**
	 * Leaves rate and tax at 0.0 and units null; use the seven-argument form when rate and tax are
	 * known.
	 */
	public CLSyncInfoHld(int masterId, String name, String code, int l2,
			int type) {
		iMasterId = masterId;
		sName = name;
		sCode = code;
		iL2 = l2;
		iType = type;
	}

	/**
	 * Same as the five-argument form plus rate and tax; neither constructor sets units, so callers
	 * need setUnits for them.
	 */
	public CLSyncInfoHld(int masterId, String name, String code, int l2,
			int type, double rate, double tax) {
		iMasterId = masterId;
		sName = name;
		sCode = code;
		iL2 = l2;
		iType = type;
		dRate = rate;
		dTax = tax;
	}

	public int getMasterId() {
		return iMasterId;
	}

	public void setMasterId(int iMasterId) {
		this.iMasterId = iMasterId;
	}

	public String getName() {
		return sName;
	}

	public void setName(String sName) {
		this.sName = sName;
	}

	public String getCode() {
		return sCode;
	}

	public void setCode(String sCode) {
		this.sCode = sCode;
	}

	public double getRate() {
		return dRate;
	}

	public void setRate(double rate) {
		dRate = rate;
	}

	public double getTax() {
		return dTax;
	}

	public void setTax(double tax) {
		dTax = tax;
	}

	public CLKeyValueSI[] getUnits() {
		return clUnits;
	}

	public void setUnits(CLKeyValueSI[] units) {
		clUnits = units;
	}

	public int getL2() {
		return iL2;
	}

	public void setL2(int masterL2) {
		iL2 = masterL2;
	}

	public int getType() {
		return iType;
	}

	public void setType(int iType) {
		this.iType = iType;
	}

}
