/*
 * Builds a grid for an activity in code: a GridView with the given column count, backed by a
 * CLListViewAdapter that draws through the supplied IListView. The grid is wrapped in a vertical
 * LinearLayout that the caller adds to its screen. Item click and scroll listeners are attached
 * only when non-null.
 */
package com.zennoza.ui.comp;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zennoza.ui.CLListViewAdapter;
import com.zennoza.ui.IListView;
import com.zennoza.ui.IPageListener;

public class CLGridView {

	public LinearLayout createGridView(Activity clActivity, AdapterView.OnItemClickListener clItemClickListener, AbsListView.OnScrollListener clScrollListener,
																					IListView clIListView, IPageListener clIPageListener, boolean isPaging, int iPageNo, int iRowCount,
																					int iNoOfCols) {
		GridView clGridView = new GridView(clActivity);
		// Takes the platform list id, so code that looks up android.R.id.list finds this grid.
		clGridView.setId(android.R.id.list);
		clGridView.setSelected(true);

		clGridView.setScrollContainer(true);
		clGridView.setSmoothScrollbarEnabled(true);
		clGridView.setNumColumns(iNoOfCols);

		CLListViewAdapter clListViewAdapter = new CLListViewAdapter();
		clListViewAdapter.setView(clIListView);
		clGridView.setAdapter(clListViewAdapter);
		clGridView.setClickable(true);

		if (clItemClickListener != null) {
			clGridView.setOnItemClickListener(clItemClickListener);
		}

		if (clScrollListener != null) {
			clGridView.setOnScrollListener(clScrollListener);
		}

		LinearLayout clLayout = new LinearLayout(clActivity);
		clLayout.setOrientation(LinearLayout.VERTICAL);
		// Fills the parent with weight 1, so in a vertical parent the grid takes the space its
		// siblings leave.
		LinearLayout.LayoutParams clLayoutParams = new LinearLayout.LayoutParams(
																						android.view.ViewGroup.LayoutParams.FILL_PARENT,
																						android.view.ViewGroup.LayoutParams.FILL_PARENT, 1);
		clLayout.addView(clGridView, clLayoutParams);
		return clLayout;
	}

}
