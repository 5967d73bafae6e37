/*
 * Actions a report dashlet exposes: refresh, properties, paging and backtrack.
 */
package com.zennoza.ui;

public interface IReportDashlet {

	 void refreshPage();
	 void properties();
	 void getPrevPage();
	 void getNextPage();
	 void getLastPage();
	 void backtrack();
}
