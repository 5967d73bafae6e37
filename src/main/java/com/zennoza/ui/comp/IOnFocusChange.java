/*
 * Callback that CLFractionView passes focus changes to after its own handling.
 */
package com.zennoza.ui.comp;

import android.view.View;

public interface IOnFocusChange {

	public void onFocusChange(View v, boolean hasFocus);

}
