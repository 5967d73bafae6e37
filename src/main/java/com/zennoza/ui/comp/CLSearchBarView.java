/*
 * Compound edit field showing a search icon at its right end, with a minimum width of 120 pixels;
 * it adds no search behaviour of its own.
 */
package com.zennoza.ui.comp;

import android.content.Context;
import android.util.AttributeSet;

import com.zennoza.ui.R;

public class CLSearchBarView extends CLCompoundEditView {

	public CLSearchBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CLSearchBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CLSearchBarView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search24, 0);
		setMinimumWidth(120);
	}
}
