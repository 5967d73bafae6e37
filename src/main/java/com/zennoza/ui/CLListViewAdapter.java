package com.zennoza.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter whose cells are built by an IListView from a list of IListViewDTO items. It is empty
 * until setData is called.
 */
public class CLListViewAdapter extends BaseAdapter {

	private IListView clListView = null;
	/**
	 * Never null, so getCount and getItem work before setData.
	 */
	private ArrayList<IListViewDTO> alData = new ArrayList<IListViewDTO>();

	public CLListViewAdapter() {
		super();
	}

	/**
	 * Sets the view that renders each cell.
	 */
	public void setView(IListView clListView) {
		this.clListView = clListView;
	}

	/**
	 * Sets the items; null clears them. Call notifyDataSetChanged afterwards.
	 */
	public void setData(ArrayList<IListViewDTO> alData) {
		// The given list itself is kept, not a copy; later changes to it show after
		// notifyDataSetChanged.
		this.alData = (alData == null) ? new ArrayList<IListViewDTO>() : alData;
	}

	@Override
	public int getCount() {
		return alData.size();
	}

	@Override
	public Object getItem(int iPosition) {
		return alData.get(iPosition);
	}

	@Override
	public long getItemId(int iPosition) {
		// The position is the id, so ids are not stable across setData.
		return iPosition;
	}

	/**
	 * Builds a new cell through the IListView each time; convertView is not reused.
	 */
	@Override
	public View getView(int iPosition, View convertView, ViewGroup parent) {
		// setView must be called before the list first draws, or this throws.
		return clListView.renderView(parent, alData.get(iPosition), iPosition);
	}
}
