package com.zennoza.ui;

/**
 * Dashlet that can save a master record.
 */
public interface IMasterDashlet {

	/*
	 *Saves the dashlet item 
	 *@param: boolean isSaveAndNew - True if save and add new.
	 *
	 */
	 void save(boolean isSaveAndNew);
}
