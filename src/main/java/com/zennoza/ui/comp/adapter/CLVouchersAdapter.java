/*
 * Shows an array of voucher records as two-line list rows: voucher number and date on the first
 * line, and party and a colored status badge on the second. getView builds a CLVoucherView from
 * the record at the position. For a recycled row it pushes the four fields through that view's
 * setters instead. setStatus serves both paths and maps the raw status text onto a fixed set of
 * labels and badge colors. A null array reports zero rows.
 */
package com.zennoza.ui.comp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennoza.ui.R;
import com.zennoza.ui.holder.CLVoucherInfoHld;
import com.zennoza.util.CLUIUtil;

public class CLVouchersAdapter extends BaseAdapter {
	
	
	private Context context;
	private CLVoucherInfoHld[] voucherInfos;				

	
	public CLVouchersAdapter(Context context, CLVoucherInfoHld[] voucherInfos) {		
		this.context=context;				
		this.voucherInfos=voucherInfos;		
		
	}
	/**
	 * returns count of items in combolist.
	 */
	
	public int getCount() {		
		return voucherInfos !=null ? voucherInfos.length : 0;
	}

	/**
	 * based in the position, returns item in combolist.
	 */
	public Object getItem(int pos) {		
		return voucherInfos !=null ? voucherInfos[pos] : null;
	}

	/**
	 * based in the position, returns position id itself.
	 */
	public long getItemId(int pos) {		
		return pos;
	}

	/**
	 * Either branch leaves the row showing only the record at pos, because the setters overwrite
	 * every field a previous record could have left behind.
	 */
	public View getView(int pos, View ConVw, ViewGroup parent) {		
		CLVoucherView itemView=null;
		if(ConVw==null) {
								
				itemView=new CLVoucherView(voucherInfos[pos]);
				
			}else {
				itemView=(CLVoucherView)ConVw;
				itemView.setVoucherNo(voucherInfos[pos].getVoucherNo());
				itemView.setDate(voucherInfos[pos].getDate());				
				itemView.setParty(voucherInfos[pos].getParty());
				itemView.setStatus(voucherInfos[pos].getStatus());
			}
		
		return itemView;
	}
	
	/**
	 * Row widget: a vertical LinearLayout whose height comes from CLUIUtil.toDip(context, 70),
	 * holding two horizontal lines that each carry weight 0.5.
	 */
	private class CLVoucherView extends LinearLayout{
		private TextView tvVoucherNo,tvDate,tvParty,tvStatus;
		
		
		public CLVoucherView(CLVoucherInfoHld clVoucherInfo)
		{
			super(context);
			
			// VERTICAL stacks the two lines; without it they would sit side by side.
			setOrientation(VERTICAL);			
			AbsListView.LayoutParams mainParams=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, CLUIUtil.toDip( context,70));
			setLayoutParams(mainParams);			
			
			
						
			// Weight 0.5 on both lines, with WRAP_CONTENT height, divides any spare height of the
			// row equally between them.
			LinearLayout.LayoutParams firstLineParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, .5F);
			LinearLayout firstLineLayout=new LinearLayout(context);
			firstLineLayout.setLayoutParams(firstLineParams);
			
			
		
			// Weight 1 lets the voucher number take all the width the date leaves, which pushes
			// the date to the right edge.
			LinearLayout.LayoutParams voucherNoParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			voucherNoParams.gravity=Gravity.CENTER_VERTICAL | Gravity.LEFT;
			tvVoucherNo=new TextView(context);
			tvVoucherNo.setText(clVoucherInfo.getVoucherNo());
			tvVoucherNo.setTypeface(Typeface.DEFAULT_BOLD);
			tvVoucherNo.setPadding(5, 0, 3, 0);
			tvVoucherNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			// applyDimension turns 35dp into pixels for the current screen: at a density of 2.0
			// this gives 70 pixels, cast down to an int.
			tvVoucherNo.setHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, context.getResources().getDisplayMetrics()));
			tvVoucherNo.setLayoutParams(voucherNoParams);
			
				
			
			LinearLayout.LayoutParams dateParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			dateParams.gravity=Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			
			tvDate=new TextView(context);
			tvDate.setText(clVoucherInfo.getDate());
			tvDate.setPadding(3, 0, 5, 0);
			// A single ellipsized line keeps a long date from wrapping and growing the row; the
			// end is cut off with an ellipsis.
			tvDate.setSingleLine();
			tvDate.setEllipsize(TruncateAt.END);
			tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tvDate.setHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics()));
			tvDate.setLayoutParams(dateParams);
			
			
			
			firstLineLayout.addView(tvVoucherNo);
			firstLineLayout.addView(tvDate);
			
			
			
			LinearLayout.LayoutParams secondLineParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, .5F);
			LinearLayout secondLineLayout=new LinearLayout(context);
			secondLineLayout.setLayoutParams(secondLineParams);
			
			
			
			
			// As on the first line, weight 1 gives the party name all the width that the
			// fixed-width status badge does not use.
			LinearLayout.LayoutParams partyParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			partyParams.gravity=Gravity.CENTER_VERTICAL | Gravity.LEFT;
			
			
			tvParty=new TextView(context);
			tvParty.setText(clVoucherInfo.getParty());
			tvParty.setPadding(5, 0, 3, 0);
			tvParty.setSingleLine();
			tvParty.setEllipsize(TruncateAt.END);
			tvParty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tvParty.setHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics()));
			tvParty.setLayoutParams(partyParams);
			
			
			
			
			// The fixed width from CLUIUtil.toDip(context, 80) keeps the badge the same size in
			// every row, whatever its label.
			LinearLayout.LayoutParams statusParams=new LinearLayout.LayoutParams(CLUIUtil.toDip(context, 80),LinearLayout.LayoutParams.WRAP_CONTENT);
			statusParams.gravity=Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			// This margin is in pixels, not dp.
			statusParams.rightMargin=5;
			
			
			// tvStatus must exist before setStatus runs, since setStatus writes its text, color
			// and background.
			tvStatus=new TextView(context);	
			
			
			setStatus(clVoucherInfo.getStatus());
			
			tvStatus.setPadding(3, 0, 3, 0);
			tvStatus.setSingleLine();
			tvStatus.setEllipsize(TruncateAt.END);
			tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tvStatus.setGravity(Gravity.CENTER);
			tvStatus.setHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics()));
			tvStatus.setLayoutParams(statusParams);
			
			
			secondLineLayout.addView(tvParty);
			secondLineLayout.addView(tvStatus);
			
			
			
			addView(firstLineLayout);
			addView(secondLineLayout);
			
		}
		
		
		public void setVoucherNo(String sVoucherNo)
		{
			tvVoucherNo.setText(sVoucherNo);			
		}
		
		public void setDate(String sDate)
		{
			tvDate.setText(sDate);			
		}
		
		public void setParty(String sParty)
		{
			tvParty.setText(sParty);			
		}
		
		public void setStatus(String sStatus)
		{				
				// A null, empty or whitespace-only status falls through to the final else; trim is
				// used only for this test, not for the matching below.
				if(sStatus !=null && sStatus.trim().length()>0)
				{					
					// Lowercasing makes the matches case-insensitive, and indexOf finds the
					// keyword anywhere in the text: "PENDING APPROVAL" becomes "pending approval",
					// contains "pending", and gets the pending badge. The checks run in order, so
					// text holding both "approved" and "rejected" gets the approved badge.
					sStatus=sStatus.toLowerCase();
					GradientDrawable backShape=null;
					if(sStatus.indexOf("approved")!=-1)
					{
						backShape=new GradientDrawable();
						backShape.setColor(Color.parseColor("#72cc7e"));						
						// The label comes from a string resource, not from the raw status, so it
						// shows the fixed wording for that state.
						tvStatus.setText(R.string.approved);
						tvStatus.setTextColor(Color.WHITE);
					}
					else if(sStatus.indexOf("pending")!=-1)
					{
						backShape=new GradientDrawable();
						backShape.setColor(Color.LTGRAY);							
						tvStatus.setText(R.string.pending);
						tvStatus.setTextColor(Color.BLACK);
					}
					else if(sStatus.indexOf("rejected")!=-1)
					{
						backShape=new GradientDrawable();
						backShape.setColor(Color.parseColor("#fb5252"));						
						tvStatus.setText(R.string.rejected);
						tvStatus.setTextColor(Color.WHITE);
					}
					else
					{
						// An unknown status shows no text and no badge.
						tvStatus.setText("");
						tvStatus.setBackgroundColor(Color.TRANSPARENT);
						tvStatus.setTextColor(Color.BLACK);				
					}

					// Each branch that picked a badge color finishes here with the same rounding
					// and border; the unknown-status branch left backShape null and has already
					// cleared the background.
					if(backShape!=null)
					{
						// The eight values give an x and a y radius for each of the four corners,
						// here 8 pixels each.
						backShape.setCornerRadii(new float[]{8, 8, 8, 8, 8, 8, 8, 8});
						// A 1-pixel gray stroke outlines the badge.
						backShape.setStroke(1, Color.GRAY);									
						

						// Every path sets a background because rows are recycled: a badge from a
						// previous record is replaced here or cleared in the else branches.
						tvStatus.setBackgroundDrawable(backShape);							
					}
				}
				else
				{
					// An empty or null status shows no text and no badge.
					tvStatus.setText("");
					tvStatus.setBackgroundColor(Color.TRANSPARENT);
					tvStatus.setTextColor(Color.BLACK);	
					
				}				
		}
		
		
		
	}
}
