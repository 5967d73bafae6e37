/*
 * Decimal number entry field whose text is rewritten into a fixed number of decimal places
 * whenever it loses focus. The number of places defaults to the app-wide setting read from
 * CLMainActivity at construction, and setDecimalFormats can override it. Focus changes are handled
 * here first and then forwarded to an optional IOnFocusChange listener, so on focus loss that
 * listener already sees the reformatted text.
 */
package com.zennoza.ui.comp;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.zennoza.ui.CLMainActivity;
import com.zennoza.util.CLStringUtil;

public class CLFractionView extends EditText {

	private byte byDecimalFormats = 0;
	private IOnFocusChange listener;

	public CLFractionView(Context context) {
		super(context);
		init();
	}

	public CLFractionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CLFractionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Affects only later formatting; text already shown keeps its old form until the next setValue
	 * or focus loss.
	 */
	public void setDecimalFormats(byte byDecimalFormats) {
		this.byDecimalFormats = byDecimalFormats;
	}

	public void setOnFocusChange(IOnFocusChange listener) {
		this.listener = listener;
	}

	private void init() {
		CLListener clListener = new CLListener();
		byDecimalFormats = CLMainActivity.getDecimalFormats();
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		setOnFocusChangeListener(clListener);
	}

	public void setDefValue(double dValue) {
		setText(CLStringUtil.toDecimalFormat(dValue, byDecimalFormats));
	}

	/**
	 * Empty text, or text that is not a number such as ".", becomes 0 in the configured format.
	 */
	public void setValue(String sVal) {
		if (sVal.length() > 0) {
			try {
				setText(CLStringUtil.toDecimalFormat(Double.valueOf(sVal), byDecimalFormats));
			} catch (NumberFormatException ex) {
				setText(CLStringUtil.toDecimalFormat(0.0, byDecimalFormats));
			}
		}
		else {
			setText(CLStringUtil.toDecimalFormat(0.0, byDecimalFormats));
		}
	}

	/**
	 * Empty text, or text that is not a number such as ".", reads as 0.
	 */
	public double getValue() {
		try {
			return Double.parseDouble(getText().toString());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	private class CLListener implements OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				// Reformats the trimmed text, turning empty or non-numeric input into 0.
				setValue(((EditText) v).getText().toString().trim());
			}
			if (listener != null) {
				listener.onFocusChange(v, hasFocus);
			}
		}

	}
}
