/*
 * Adapts a list of CLImageTextListItem into menu cells, each a CLMenuItemLayout built in code: an
 * icon with a count badge, an optional plus image at the right, a title and a subtitle. getView
 * builds a new cell when none is offered and otherwise rewrites the recycled cell through its
 * setters, so the constructor and the setters must lay out children the same way. The click
 * listener from setNewClickListener is attached only to plus images created after it is set. Each
 * plus image carries its row position as its tag, so one shared listener can tell the rows apart.
 */
package com.zennoza.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennoza.Constants;
import com.zennoza.ui.comp.CLImageTextListItem;
import com.zennoza.ui.holder.CLTransDashletHld;
import com.zennoza.util.Utilities;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;

public class CLMenuAdapter extends BaseAdapter {
	
	/**
	 * May be null; getCount then reports 0 and getItem returns null.
	 */
	private ArrayList<CLImageTextListItem> clList = null;
	/**
	 * Read only when a plus image is created, so setting it later does not reach images that
	 * already exist.
	 */
	private View.OnClickListener onClickListener;
	
	public CLMenuAdapter(ArrayList<CLImageTextListItem> clList){
		this.clList = clList;
	}
	
	public void setNewClickListener(View.OnClickListener onClickListener){
		this.onClickListener = onClickListener;
	}

	public int getCount() {
		return (clList != null ? clList.size(): 0);
	}

	public Object getItem(int position) {
		// A position at or beyond the list size yields null instead of throwing.
		return (clList != null && position < clList.size() ? clList.get(position) : null);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id only names the same item while the list order
		// is unchanged.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Reads clList directly and relies on getCount having kept the position below the list
		// size.
		CLImageTextListItem clDashboardItemDTO = clList.get(position);
		
		// This adapter only hands out CLMenuItemLayout cells, so the cast on a recycled view
		// holds.
		if(convertView == null) {
			convertView = new CLMenuItemLayout(parent.getContext(), clDashboardItemDTO, position);
		} else {
			((CLMenuItemLayout)convertView).setImage(clDashboardItemDTO.getImage());
			((CLMenuItemLayout)convertView).setTitle(clDashboardItemDTO.toString());
			((CLMenuItemLayout)convertView).setSubTitle(clDashboardItemDTO.getRightSubTitle());
			((CLMenuItemLayout)convertView).setImageButton(clDashboardItemDTO, position);
			((CLMenuItemLayout)convertView).setCount(clDashboardItemDTO.getCount());
		}
		
		return convertView;
	}
	
	/**
	 * Vertical cell whose child 0 is a RelativeLayout holding the icon and an optional plus image,
	 * child 1 the title and child 2 the subtitle; setImageButton depends on child 0 being that
	 * RelativeLayout.
	 */
	private class CLMenuItemLayout extends LinearLayout {

		private ImageView imageView;
		private TextView txtTitle;
		private TextView txtSubTitle;
		private BadgeView badgeView;
		/**
		 * Null while the row has no plus image; setImageButton adds or removes it.
		 */
		private ImageView imgAddNew;
		
		public CLMenuItemLayout(Context context, CLImageTextListItem clDashboardItemDTO, int position) {
			super(context);
			
			// --- For Changing Background Color of ListView-Row on click (Begin) ---
			int[] pressed = {android.R.attr.state_pressed};
			int[] focused = {android.R.attr.state_focused};
			int[] enabled = {android.R.attr.state_enabled};
			
			// StateListDrawable uses the first state set that matches, so pressed and focused must
			// be added before enabled, or an enabled row that is pressed would match the enabled
			// entry and never show the highlight colour.
			StateListDrawable bgDrawable = new StateListDrawable();
			
			Drawable state_normal = new ColorDrawable(Color.parseColor("#1670b5"));
			Drawable state_selected = new ColorDrawable(Color.parseColor("#ff8c00"));
			
			bgDrawable.addState(pressed, state_selected);
			bgDrawable.addState(focused, state_selected);
			bgDrawable.addState(enabled, state_normal);
			
			setBackgroundDrawable(bgDrawable);
			// --- For Changing Background Color of ListView-Row on click (End) ---
			
			setOrientation(LinearLayout.VERTICAL);
			setGravity(Gravity.CENTER);
			
			// AbsListView.LayoutParams because the parent is an adapter view: the cell fills the
			// width and wraps its height.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			setLayoutParams(params);
			
			// Weight 1 lets the icon area take the vertical space the title and subtitle leave.
			LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
			topLayoutParams.topMargin = 3;
			topLayoutParams.bottomMargin = 3;
			
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageResource(clDashboardItemDTO.getImage());
			
			RelativeLayout topLayout = new RelativeLayout(context);
			topLayout.setLayoutParams(topLayoutParams);
			
			RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			imageView.setLayoutParams(iconParams);			
			topLayout.addView(imageView);
			
			// The plus image is shown only for Dashlet_Trans rows whose misc value gives false
			// from Utilities.checkBit with 1; the cast relies on such rows holding a
			// CLTransDashletHld.
			if(clDashboardItemDTO.getDashlet().getId() == Constants.Dashlet_Trans 
					&& !Utilities.checkBit(((CLTransDashletHld) clDashboardItemDTO.getDashlet()).getMisc(), (byte) 1)) {
				imgAddNew = new ImageView(context);
				imgAddNew.setImageResource(R.drawable.plus32);
				imgAddNew.setPadding(10, 3, 10, 3);
				
				RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				
				imgAddNew.setLayoutParams(btnParams);			
				topLayout.addView(imgAddNew);
				
				// Without a listener set before construction the plus image is shown but not
				// clickable.
				if(onClickListener != null) {
					imgAddNew.setTag(position);
					imgAddNew.setOnClickListener(onClickListener);
					// Makes the plus image take on the row's pressed and focused state, so it
					// follows the row's background changes.
					imgAddNew.setDuplicateParentStateEnabled(true);
				}
			}
			
			addView(topLayout);
			
			// The badge is anchored to the icon and shows the count at its top right.
			badgeView = new BadgeView(context, imageView);
			badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			
			badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			badgeView.setTextColor(Color.WHITE);
			
			badgeView.setBadgeMargin(1, 1);
			
			badgeView.setText(String.valueOf(clDashboardItemDTO.getCount()));
			// A count of 3 shows a badge reading "3"; a count of 0 or less hides it.
			if(clDashboardItemDTO.getCount() > 0)
				badgeView.show();
			else
				badgeView.hide();
			
			LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			txtParams.setMargins(3, 3, 3, 3);
			
			txtTitle = new TextView(context);
			txtTitle.setLayoutParams(txtParams);
			txtTitle.setGravity(Gravity.CENTER);
			txtTitle.setTextAppearance(context, android.R.style.TextAppearance_Medium);
			txtTitle.setTextColor(Color.WHITE);
			txtTitle.setText(clDashboardItemDTO.getDashlet().toString());
			
			// Long titles are kept to one line and cut at the end with an ellipsis.
			txtTitle.setSingleLine();
			txtTitle.setEllipsize(TextUtils.TruncateAt.END);
			
			addView(txtTitle);
			
			// The period of the dashlet, under its title.
			txtSubTitle = new TextView(context);
			txtSubTitle.setGravity(Gravity.CENTER);
			txtSubTitle.setTextColor(Color.LTGRAY);
			txtSubTitle.setSingleLine();
			txtSubTitle.setText(clDashboardItemDTO.getRightSubTitle());
			addView(txtSubTitle);
		}
		
		public void setImage(int imgId) {
			imageView.setImageResource(imgId);
		}
		
		public void setTitle(String sTitle) {
			txtTitle.setText(sTitle);
		}
		
		public void setSubTitle(String sSubTitle) {
			txtSubTitle.setText(sSubTitle);
		}
		
		/**
		 * Reconciles the plus image with the recycled row's new item: an existing image is
		 * retagged if the item still qualifies and removed otherwise, and a missing image is built
		 * as in the constructor when the item qualifies. iMisc stays 0 for other rows, where the
		 * condition never reads it.
		 */
		public void setImageButton(CLImageTextListItem clDashboardItemDTO, int position) {
			
			RelativeLayout topLayout = ((RelativeLayout)getChildAt(0));
			
			short iMisc = 0;
			if(clDashboardItemDTO.getDashlet().getId() == Constants.Dashlet_Trans) {
				iMisc = ((CLTransDashletHld) clDashboardItemDTO.getDashlet()).getMisc();
			}
			
			// More than one child means the RelativeLayout holds the plus image next to the icon.
			if(topLayout.getChildCount() > 1 && imgAddNew != null) {
				if(clDashboardItemDTO.getDashlet().getId() == Constants.Dashlet_Trans 
						&& !Utilities.checkBit(iMisc, (byte) 1)) {
					// The recycled cell may now sit at another position, and the listener reads
					// this tag to pick the dashlet.
					imgAddNew.setTag(position);
				} else {
					topLayout.removeView(imgAddNew);
					imgAddNew = null;
				}
			} else if(imgAddNew == null && clDashboardItemDTO.getDashlet().getId() == Constants.Dashlet_Trans 
				&& !Utilities.checkBit(iMisc, (byte) 1)) {
				imgAddNew = new ImageView(getContext());
				imgAddNew.setImageResource(R.drawable.plus32);
				imgAddNew.setPadding(10, 3, 10, 3);
				
				RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				
				imgAddNew.setLayoutParams(btnParams);			
				topLayout.addView(imgAddNew);
				
				if(onClickListener != null) {
					imgAddNew.setTag(position);
					imgAddNew.setOnClickListener(onClickListener);
					imgAddNew.setDuplicateParentStateEnabled(true);
				}
			}
			
		}
		
		/**
		 * Same show and hide rule as the constructor: only a count above zero shows the badge.
		 */
		public void setCount(int iCount) {
			badgeView.setText(String.valueOf(iCount));
			if(iCount > 0)
				badgeView.show();
			else
				badgeView.hide();
		}
		
	}

}
