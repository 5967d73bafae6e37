/*
 * Actions a list dashlet exposes: back, backtrack, accept and reject.
 */
package com.zennoza.ui;

public interface IListDashlet {

	 void back();
	 void backtrack();
	 void accept();
	 void reject();
	
}
