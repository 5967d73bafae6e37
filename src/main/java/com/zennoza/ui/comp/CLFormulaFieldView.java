/*
 * Numeric decimal input field that also carries a type, an index and a computed output value set
 * by its owner; the field itself never reads or changes these three values.
 */
package com.zennoza.ui.comp;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

public class CLFormulaFieldView extends CLFractionView {

	private byte byType;
	private byte byIndex;
	private double dOutputValue;

	public CLFormulaFieldView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CLFormulaFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CLFormulaFieldView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// The raw variant sets the same numeric class without changing the text transformation
		// that setInputType also applies.
		setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	public byte getType() {
		return byType;
	}

	public void setType(byte byType) {
		this.byType = byType;
	}

	public double getOutputValue() {
		return dOutputValue;
	}

	public void setOutputValue(double dOutputValue) {
		this.dOutputValue = dOutputValue;
	}

	public void setIndex(byte byIndex) {
		this.byIndex = byIndex;
	}

	public byte getIndex() {
		return byIndex;
	}
}
