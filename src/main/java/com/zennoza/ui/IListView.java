/*
 * Builds the row view for a given DTO and list position.
 */
package com.zennoza.ui;

import android.view.View;
import android.view.ViewGroup;

public interface IListView {

	 View renderView(ViewGroup parent, IListViewDTO dto, int position);
	
}
