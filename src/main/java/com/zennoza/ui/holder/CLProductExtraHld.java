/*
 * Bundles the extra details for one product: units, rate, tax rates, last sales price, unit
 * conversion rate, stock balance, variable codes, parameter and value arrays, and extra field
 * values. Only the stock balance and the extra field values can change after construction.
 */
package com.zennoza.ui.holder;

public class CLProductExtraHld {

	private double dRate, dExTaxRate, dInTaxRate, dLastSalesPrice,
			dUnitConvRate, dStkBal;

	private char[] cVariables;

	private CLKeyValueSI[] clUnits;

	private int[] iParams;

	private String[] sExtraFldVals = null;

	private double[] dValues;

	/**
	 * Arrays are kept as passed, so caller and holder share them. exTaxRate and inTaxRate feed
	 * getExTaxRate and getInTaxRate, so swapping those two arguments swaps the results.
	 */
	public CLProductExtraHld(CLKeyValueSI[] units, double rate,
			double exTaxRate, double inTaxRate, double lastSalesPrice,
			char[] cVariables, int[] params, double[] values,
			double dUnitConvRate, double stkBal, String[] sExtraFldVals) {
		clUnits = units;
		dRate = rate;
		dExTaxRate = exTaxRate;
		dLastSalesPrice = lastSalesPrice;
		dInTaxRate = inTaxRate;
		this.cVariables = cVariables;
		iParams = params;
		dValues = values;
		this.dUnitConvRate = dUnitConvRate;
		dStkBal = stkBal;
		this.sExtraFldVals = sExtraFldVals;
	}

	public CLKeyValueSI[] getUnits() {
		return clUnits;
	}

	public double getRate() {
		return dRate;
	}

	public double getExTaxRate() {
		return dExTaxRate;
	}

	public double getInTaxRate() {
		return dInTaxRate;
	}

	public double getLastSalesPrice() {
		return dLastSalesPrice;
	}

	public char[] getVariables() {
		return cVariables;
	}

	public int[] getParams() {
		return iParams;
	}

	public double[] getValues() {
		return dValues;
	}

	public double getUnitConvRate() {
		return dUnitConvRate;
	}

	public void setStockBalance(double dStkBal) {
		this.dStkBal = dStkBal;
	}

	public double getStockBalance() {
		return dStkBal;
	}

	public void setExtraFldVals(String[] sExtraFldVals) {
		this.sExtraFldVals = sExtraFldVals;
	}

	public String[] getExtraFldVals() {
		return sExtraFldVals;
	}
}
