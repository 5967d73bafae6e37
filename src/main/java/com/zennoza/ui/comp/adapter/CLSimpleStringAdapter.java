/*
 * Shows an array of strings or key-value holders as single TextView rows of fixed height and text
 * size, optionally parsing each text as HTML. getItemText turns an element into the displayed
 * text, and getView builds or reuses the TextView, applying the style only when it creates one.
 * getItemPosition finds an element by the value part of a key-value holder.
 */
package com.zennoza.ui.comp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennoza.ui.holder.CLKeyValueSI;
import com.zennoza.ui.holder.CLKeyValueSS;
import com.zennoza.ui.holder.CLKeyValueSSI;
import com.zennoza.util.CLUIUtil;

/**
 * A simple adapter to hold & display any kind of list
 */
public class CLSimpleStringAdapter extends BaseAdapter {
	private Context context;
	/**
	 * May be null, which is read as an empty list; the elements need not all be of the same type.
	 */
	private Object[] objArrItems;
	/**
	 * Row height in pixels as passed to setHeight; the first constructor derives it from
	 * CLUIUtil.toDip(context, 40).
	 */
	private short iHeight;
	private boolean isFormatted;
	/**
	 * Text size in sp; it is 16 unless the five-argument constructor sets it.
	 */
	private byte byTxtSize = 16;

	public CLSimpleStringAdapter(Context context, Object[] objArrItems) {
		this.context = context;
		this.objArrItems = objArrItems;
		this.iHeight = (short) CLUIUtil.toDip(context, 40);
		this.isFormatted = false;
	}
	
	public CLSimpleStringAdapter(Context context, Object[] objArrItems, short iHeight) {
		this.context = context;
		this.objArrItems = objArrItems;
		this.iHeight = iHeight;
		this.isFormatted = false;
	}
	
	public CLSimpleStringAdapter(Context context, Object[] objArrItems, short iHeight, boolean isFormatted) {
		this.context = context;
		this.objArrItems = objArrItems;
		this.iHeight = iHeight;
		this.isFormatted = isFormatted;
	}
	
	public CLSimpleStringAdapter(Context context, Object[] objArrItems, short iHeight, boolean isFormatted, byte byTxtSize) {
		this.context = context;
		this.objArrItems = objArrItems;
		this.iHeight = iHeight;
		this.isFormatted = isFormatted;
		this.byTxtSize = byTxtSize;
	}
	
	@Override
	public int getCount() {
		return objArrItems != null ? objArrItems.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return objArrItems != null ? objArrItems[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Convenience method to find out particular's item position in adapter
	 * 
	 * @param objItem Item that needs to be located
	 * 
	 * @return -1 in no item found or position of located item.
	 */
	public int getItemPosition(Object objItem){
		// The array's runtime type is tested, not just its elements: an Object[] holding
		// CLKeyValueSS items fails the instanceof test, so the method returns -1.
		int iPosition;
		
		// For CLKeyValueS* types of item
		if ((objArrItems instanceof CLKeyValueSI[] && objItem instanceof CLKeyValueSI) ||
			(objArrItems instanceof CLKeyValueSSI[] && objItem instanceof CLKeyValueSSI)){
			for (iPosition = 0; iPosition < getCount(); ++iPosition) {
				// Only elements that are CLKeyValueSI are compared, by their int value, and the
				// first match wins.
				if (objArrItems[iPosition] instanceof CLKeyValueSI){
					int iVal = ((CLKeyValueSI) objArrItems[iPosition]).getValue();
					
					if (iVal == ((CLKeyValueSI) objItem).getValue()){
						return iPosition;
					}
				}
			}
		}
		else if (objArrItems instanceof CLKeyValueSS[] && objItem instanceof CLKeyValueSS){
			for (iPosition = 0; iPosition < getCount(); ++iPosition) {
				if (objArrItems[iPosition] instanceof CLKeyValueSS){
					String sVal = ((CLKeyValueSS) objArrItems[iPosition]).getValue();
					
					// A null value in the array never matches, even when the searched item's value
					// is also null.
					if (sVal != null &&
						sVal.equals(((CLKeyValueSS) objItem).getValue())){
						return iPosition;
					}
				}
			}
		}
		
		return -1;
	}
	
	private String getItemText(int position) {
		// Each of the three key-value types shows its toString, a String shows itself, and any
		// other element gives null.
		return objArrItems[position] instanceof CLKeyValueSI ? objArrItems[position].toString()
						: objArrItems[position] instanceof CLKeyValueSS ? objArrItems[position].toString()
								: objArrItems[position] instanceof CLKeyValueSSI ? objArrItems[position].toString()
										: objArrItems[position] instanceof String ? (String) objArrItems[position] : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view;

		if (convertView == null) {
			view = new TextView(context);
			
			// With isFormatted, the text is parsed by Html.fromHtml, so markup such as bold tags
			// renders instead of showing as text.
			if (isFormatted) {
				view.setText(Html.fromHtml(getItemText(position)));
			} else {
				view.setText(getItemText(position));
			}
			
			// Style is set only here on a new view; a reused view already carries it, since every
			// row shares the same style.
			view.setTextColor(Color.BLACK);
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, byTxtSize);
			view.setHeight(iHeight);
			view.setPadding(5, 0, 0, 0);
			view.setEllipsize(TextUtils.TruncateAt.END);
			// Adds 5 pixels of extra spacing between lines, with a multiplier of 1.
			view.setLineSpacing(5, 1);
		} else {
			view = (TextView) convertView;
			
			if (isFormatted) {
				view.setText(Html.fromHtml(getItemText(position)));
			} else {
				view.setText(getItemText(position));
			}
		}

		return view;
	}
}
