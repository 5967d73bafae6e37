/*
 * Actions a transaction dashlet exposes: links, verify, scan, save and print.
 */
package com.zennoza.ui;

public interface ITransDashlet {
	
	void loadLinks();
	void verify();
	void onScan(String sVoucherNo);
	 void save(String sAgentFuncName, boolean isDraft);
	 void print(String sVoucherNo);

	
}
