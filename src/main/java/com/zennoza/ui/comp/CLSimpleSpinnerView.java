/*
 * Spinner that lets a caller skip its first selection callback: isFirstEvent answers true once
 * while the flag is set and then clears it.
 */
package com.zennoza.ui.comp;

import android.content.Context;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

public class CLSimpleSpinnerView extends Spinner {

	private boolean isIgnoreFirstEvent = true;

	public CLSimpleSpinnerView(Context context) {
		super(context);
	}

	public void setIgnoreFirstEvent(boolean isIgnoreFirstEvent) {
		this.isIgnoreFirstEvent = isIgnoreFirstEvent;
	}

	public boolean isIgnoreFirstEvent() {
		return this.isIgnoreFirstEvent;
	}

	public boolean isFirstEvent() {
		boolean isReturn = false;
		if (isIgnoreFirstEvent) {
			isReturn = isIgnoreFirstEvent;
			isIgnoreFirstEvent = false;
		}
		return isReturn;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter == null) {
			// With no adapter nothing is expected to be skipped; setting a non-null adapter later
			// does not rearm the flag.
			isIgnoreFirstEvent = false;
		}
	}
}
