/*
 * Callback run after a master save, given an action type and extra data.
 */
package com.zennoza.ui;

public interface IOnMasterSave {

	void onMasterSave(byte byActionType, String sAdditionalData);
	
}
