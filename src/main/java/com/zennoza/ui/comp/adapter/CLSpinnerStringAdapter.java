/*
 * Supplies a fixed array of strings to an Android adapter view, building one plain black 16sp
 * TextView per row and refilling a recycled TextView with the row's string instead of building a
 * new one.
 */
package com.zennoza.ui.comp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennoza.util.CLUIUtil;

public class CLSpinnerStringAdapter extends BaseAdapter {
	
	private String[] sSpinnerItems;
	private Context context;

	public CLSpinnerStringAdapter(Context context, String[] sSpinnerItems) {		
		this.context=context;				
		this.sSpinnerItems = sSpinnerItems;		
		
	}
	
	
	public int getCount() {
		
		// A null array yields a count of zero, so the widget shows no rows instead of failing.
		int iCount = 0;
		if(sSpinnerItems != null) iCount = sSpinnerItems.length;
		
		return iCount;
	}

	public String getItem(int pos) {		
		return sSpinnerItems[pos];
	}

	public long getItemId(int pos) {		
		return pos;
	}

	/**
	 * BaseAdapter's default getDropDownView delegates here, so the closed spinner and its
	 * drop-down list use the same row style.
	 */
	public View getView(int pos, View ConVw, ViewGroup parent) {
		TextView itemView=null;
		if(ConVw==null) {				
				itemView=new TextView(context);				
				itemView.setText(sSpinnerItems[pos]);
								
				itemView.setTextColor(Color.BLACK);
				itemView.setGravity(Gravity.CENTER_VERTICAL);
				itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				itemView.setHeight(CLUIUtil.toDip(context, 40));
				
			}else {
				// The recycled view keeps the color, size and height set when it was created, so
				// only its text changes.
				itemView=(TextView)ConVw;
				itemView.setText(sSpinnerItems[pos]);				
			}
		
		return itemView;
	}
}
