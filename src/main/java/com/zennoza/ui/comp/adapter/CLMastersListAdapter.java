/*
 * Shows an array of CLMasterInfoHld records as rows with two lines: a top line with bold primary
 * text and the date at its right, and a grey secondary line below. isSearchByCode decides, for
 * every row of the adapter, whether the code or the name is the primary text. getView builds a
 * CLMasterInfoView for a fresh row and only resets the three texts on a recycled one, since the
 * arrangement never differs between rows.
 */
package com.zennoza.ui.comp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennoza.ui.holder.CLMasterInfoHld;
import com.zennoza.util.CLUIUtil;

public class CLMastersListAdapter extends BaseAdapter {
	/**
	 * Fixed at construction; swapping which of code and name leads requires a new adapter.
	 */
	private boolean isSearchByCode;
	/**
	 * May be null, which the adapter treats as an empty list.
	 */
	private CLMasterInfoHld[] clMasterInfos;

	public CLMastersListAdapter(boolean isSearchByCode, CLMasterInfoHld[] clMasterInfos) {
		this.isSearchByCode = isSearchByCode;
		this.clMasterInfos = clMasterInfos;
	}

	@Override
	public int getCount() {
		return clMasterInfos != null ? clMasterInfos.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// Only the null array is guarded; an out-of-range position throws as any array index does.
		return clMasterInfos != null ? clMasterInfos[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reached only for positions below getCount, so a null array never gets here.
		if (convertView == null) {
			convertView = new CLMasterInfoView(parent.getContext(), clMasterInfos[position]);
		} else {
			((CLMasterInfoView) convertView).setName(clMasterInfos[position].getName());
			((CLMasterInfoView) convertView).setCode(clMasterInfos[position].getCode());
			((CLMasterInfoView) convertView).setDate(clMasterInfos[position].getDate());
		}

		return convertView;
	}

	private class CLMasterInfoView extends LinearLayout {
		private TextView tvName;
		private TextView tvDate;
		private TextView tvCode;

		public CLMasterInfoView(Context context, CLMasterInfoHld clMasterInfo) {
			super(context);

			// Build list item object
			AbsListView.LayoutParams layout = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					CLUIUtil.toDip(context, 70));
			
			this.setLayoutParams(layout);
			// Vertical, so the top line and the secondary line stack within the 70 dip row.
			this.setOrientation(LinearLayout.VERTICAL);

			// Create text view to accept row master name
			tvName = new TextView(context);
			
			tvName.setText(clMasterInfo.getName());
			tvName.setPadding(5, 0, 5, 0);
			tvName.setSingleLine();
			tvName.setEllipsize(TextUtils.TruncateAt.END);

			// Create text view to accept row master date
			tvDate = new TextView(context);
			tvDate.setText(clMasterInfo.getDate());
			tvDate.setPadding(5, 0, 5, 0);
			tvDate.setSingleLine();
			tvDate.setEllipsize(TextUtils.TruncateAt.END);
			tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

			// Create text view to accept row master code
			tvCode = new TextView(context);
			tvCode.setText(clMasterInfo.getCode());
			tvCode.setPadding(5, 0, 5, 0);
			tvCode.setSingleLine();
			tvCode.setEllipsize(TextUtils.TruncateAt.END);
			
			// Here is our params
			LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);
			// Weight 1 makes the primary text take the width left over beside the date, which
			// keeps its natural width; long primary text is cut with an ellipsis at the end.
			titleParams.gravity = Gravity.CENTER_VERTICAL;

			LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			dateParams.gravity = Gravity.CENTER_VERTICAL;
			
			LinearLayout.LayoutParams txvParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			txvParams.gravity = Gravity.CENTER_VERTICAL;
			
			// In the vertical row, weight 1 gives the top line the height left over after the
			// secondary line.
			LinearLayout.LayoutParams guiParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
			
			final LinearLayout layoutTop = new LinearLayout(context);
			layoutTop.setLayoutParams(guiParams);
			
			// Add views to container
			if (isSearchByCode) {
				tvCode.setLayoutParams(titleParams);
				tvCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tvCode.setTypeface(Typeface.DEFAULT_BOLD);
				tvDate.setLayoutParams(dateParams);
				
				layoutTop.addView(tvCode);
				layoutTop.addView(tvDate);
				this.addView(layoutTop);	// Add it to main view
				
				tvName.setTextColor(Color.GRAY);
				tvName.setLayoutParams(txvParams);
				tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				this.addView(tvName);
			}
			else {
				tvName.setLayoutParams(titleParams);
				tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tvName.setTypeface(Typeface.DEFAULT_BOLD);
				tvDate.setLayoutParams(dateParams);
				
				layoutTop.addView(tvName);
				layoutTop.addView(tvDate);
				this.addView(layoutTop);	// Add it to main view
				
				tvCode.setTextColor(Color.GRAY);
				tvCode.setLayoutParams(txvParams);
				tvCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				this.addView(tvCode);
			}
		}

		/**
		 * The setters only change text, so a recycled row keeps the arrangement fixed by
		 * isSearchByCode.
		 */
		public void setName(String sName) {
			tvName.setText(sName);
		}

		public void setCode(String sCode) {
			tvCode.setText(sCode);
		}

		public void setDate(String sDate) {
			tvDate.setText(sDate);
		}
	}
}
