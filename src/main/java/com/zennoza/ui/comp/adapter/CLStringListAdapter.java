/*
 * Adapts a string array into list rows, each a horizontal LinearLayout holding an image and a bold
 * 15sp label. getView builds the inner row class on first use. When the list hands back a recycled
 * row, getView only swaps the label through setText, since the image and layout are the same for
 * every row. A null array reports zero rows and a null item.
 */
package com.zennoza.ui.comp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennoza.ui.R;
import com.zennoza.util.CLUIUtil;

public class CLStringListAdapter extends BaseAdapter {
	
	
	private Context context;	
	private String[] sListItems;

	
	/**
	 * Row widget: a fixed-height horizontal strip whose height comes from CLUIUtil.toDip(context,
	 * 45), with both children given the same ten-pixel left margin.
	 */
	private class CLStringListItemView extends LinearLayout {

	    private TextView txtView;

	    public CLStringListItemView(Context context, String sListViewItem) {

	        super(context);
	        this.setGravity(Gravity.CENTER_VERTICAL);
	        
	        // AbsListView.LayoutParams is used because the row's parent is the list itself;
	        // FILL_PARENT stretches the row across the list width.
	        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.FILL_PARENT,
                    CLUIUtil.toDip(context, 45));
	        this.setLayoutParams(params);
	        
	        // setText
	        txtView = new TextView(context);
	        txtView.setText(sListViewItem);
	        // The one-argument setTextSize takes scaled pixels, so 15 here means 15sp.
	        txtView.setTextSize(15);
	        txtView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

	        ImageView imgView=new ImageView(context);
	        imgView.setImageResource(R.drawable.trans);
	        
	        

	        LinearLayout.LayoutParams imgLayout = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.WRAP_CONTENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT);
	        imgLayout.leftMargin = 10;
	        imgView.setLayoutParams(imgLayout);


	        // FILL_PARENT lets the label take all the width left after the image.
	        LinearLayout.LayoutParams txtLayout = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.FILL_PARENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT);
	        txtLayout.leftMargin = 10;
	        txtView.setLayoutParams(txtLayout);

	        addView(imgView);
	        addView(txtView);
	    }

	    public void setText(String sText) {
	        txtView.setText(sText);
	    }

	}
	
	public CLStringListAdapter(Context context, String[] sListItems) {		
		this.context=context;				
		this.sListItems = sListItems;		
		
	}
	/**
	 * returns count of items in combolist.
	 */
	
	public int getCount() {		
		return sListItems !=null ? sListItems.length : 0;
	}

	/**
	 * based in the position, returns item in combolist.
	 */
	public Object getItem(int pos) {		
		return sListItems !=null ? sListItems[pos] : null;
	}

	/**
	 * based in the position, returns position id itself.
	 */
	public long getItemId(int pos) {		
		return pos;
	}

	public View getView(int pos, View ConVw, ViewGroup parent) {		
		CLStringListItemView itemView=null;
		if(ConVw==null) {
								
				itemView = new CLStringListItemView(context,sListItems[pos]);				
				
			}else {				
				// The cast relies on every row handed back having come from this method, which
				// holds while the adapter reports a single view type.
				itemView=(CLStringListItemView)ConVw;
				
				itemView.setText(sListItems[pos]);
				
			}		
		return itemView;
	}
}
