/*
 * Actions a chart dashlet exposes: refresh, open properties and step back.
 */
package com.zennoza.ui;

public interface IChartDashlet {
	
	 void refreshPage();
	 void properties();
	 void backtrack();
}
