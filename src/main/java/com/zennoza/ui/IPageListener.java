/*
 * Callbacks for moving to the next or previous page, with a focus flag.
 */
package com.zennoza.ui;

public interface IPageListener {

	void nextNavigation(boolean isFocused);
	void prevNavigation(boolean isFocused);
}
