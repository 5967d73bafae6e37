/*
 * Builds a dark-grey dashboard whose grid shows one tile per DTO. The constructor builds the grid
 * container through CLGridView, passing itself as the IListView, and then setData hands a copy of
 * the DTO list to the grid's CLListViewAdapter. renderView turns a DTO into a CLDashletView: a
 * vertical stack of up to two label/value rows plus a title, on a background that changes colour
 * when pressed or focused. Every tile gets the one click listener given to the constructor.
 */
package com.zennoza.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennoza.ui.comp.CLGridView;
import com.zennoza.ui.holder.CLDashletDTO;

import java.util.ArrayList;

public class CLDashboard extends LinearLayout implements IListView {

	private CLListViewAdapter clListViewAdapter = null;
	/**
	 * Set on the inner layout of every dashlet; may be null, as the fragment passes it.
	 */
	private View.OnClickListener clickListener = null;

	public CLDashboard(Context context, ArrayList<IListViewDTO> alActionDTOs, View.OnClickListener listener) {
		super(context);
		clickListener = listener;

		setOrientation(VERTICAL);
		setBackgroundColor(Color.DKGRAY);

		LinearLayout.LayoutParams clMainParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		CLGridView clGridView = new CLGridView();
		// The context is cast to Activity, so the dashboard must be built with an Activity context
		// or this line throws ClassCastException.
		LinearLayout clLayout = clGridView.createGridView((Activity) context, null, null, this, null, false, 2, 3, 2);
		clLayout.setBackgroundColor(Color.parseColor("#D9D9D9"));
		clLayout.setLayoutParams(clMainParams);
		addView(clLayout);

		// Must run after addView, because setData looks up the grid by id inside this layout.
		setData(alActionDTOs);
	}

	@Override
	public View renderView(ViewGroup clView, IListViewDTO clViewDTO, int iPosition) {
		// Builds a new view on every call and ignores clView, so no earlier view is reused.
		return new CLDashletView(getContext(), clViewDTO, iPosition);
	}

	/**
	 * Copies the DTOs into a new list and gives that to the grid's adapter, so later adds or
	 * removes on the caller's list don't reach the adapter. A null or empty list leaves the grid
	 * and adapter untouched. Requires the constructor's layout to contain a GridView with id
	 * android.R.id.list whose adapter is a CLListViewAdapter.
	 */
	private ListView setData(ArrayList<IListViewDTO> alActionDTOs) {
		ArrayList<IListViewDTO> clValues = new ArrayList<IListViewDTO>();
		int iLen = 0;
		if (alActionDTOs != null) {
			iLen = alActionDTOs.size();
		}

		if (iLen > 0) {
			for (int i = 0; i < iLen; i++) {
				clValues.add(alActionDTOs.get(i));
			}
			GridView clGridView = (GridView) findViewById(android.R.id.list);
			// Spacing and padding are raw pixels, not dp, so they look smaller on denser screens.
			clGridView.setVerticalSpacing(3);
			clGridView.setPadding(5, 5, 5, 5);
			clGridView.setHorizontalSpacing(3);
			
			clListViewAdapter = (CLListViewAdapter) clGridView.getAdapter();
			clListViewAdapter.setData(clValues);
			clListViewAdapter.notifyDataSetChanged();
		}

		return null;
	}
	
	
	private class CLDashletView extends LinearLayout {

		 @SuppressLint("NewApi")
		public CLDashletView(Context context, IListViewDTO clListViewDTO, int iPosition) {
			super(context);
			
			// Each DTO must be a CLDashletDTO or the cast throws ClassCastException. Gravity.TOP
			// gives a vertical layout and any other align value a horizontal one; the view holds a
			// single child either way.
			CLDashletDTO clDashletDTO = (CLDashletDTO) clListViewDTO;
			if (clDashletDTO.getAlign() == Gravity.TOP) {
				setOrientation(LinearLayout.VERTICAL);
			} else {
				setOrientation(LinearLayout.HORIZONTAL);
			}
			
			 Drawable state_normal;
			 Drawable state_selected;       
			 int[] pressed ;
			 StateListDrawable bgDrawable;
			 int[] focused;
			 int[] enabled ;
		    	
		        final GradientDrawable clNormalDrawable = new GradientDrawable();
		        clNormalDrawable.setColor(Color.parseColor("#EAEAEA"));
		        clNormalDrawable.setCornerRadius(0f);
		        state_normal = clNormalDrawable;

		        final GradientDrawable clSelectedDrawable = new GradientDrawable();
		        clSelectedDrawable.setColor(Color.parseColor("#E2E6EA"));
		        clSelectedDrawable.setCornerRadius(0f);
		        state_selected = clSelectedDrawable;
				
				  pressed = new int[] {android.R.attr.state_pressed};
			      focused = new int[] {android.R.attr.state_focused};
			      enabled = new int[] {android.R.attr.state_enabled};
			        
			      // Pressed or focused dashlets show the selected colour
			      bgDrawable = new StateListDrawable();
			      
		        // A StateListDrawable uses the first state set that matches, so pressed and
		        // focused come before enabled; with enabled listed first, an enabled tile that is
		        // pressed would still show the normal colour.
		        bgDrawable.addState(pressed, state_selected);   
		        bgDrawable.addState(focused, state_selected);
		        bgDrawable.addState(enabled, state_normal);
					
			LinearLayout clDashletLayout = new LinearLayout(context);
			// Clicks go to this inner layout, not to the CLDashletView around it.
			clDashletLayout.setOnClickListener(clickListener);
			clDashletLayout.setBackgroundDrawable(bgDrawable);
			clDashletLayout.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams clSubParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			clDashletLayout.setLayoutParams(clSubParams);

			// One params object is shared by the first label, both values and the title, so
			// changing its margins moves all four; the second label is added without params and
			// has no margins.
			LinearLayout.LayoutParams clCompParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			clCompParams.leftMargin = 20;
			clCompParams.rightMargin = 20;
			clCompParams.topMargin = 5;

			TextView tvLabel1 = new TextView(context);
			// Index 0 of labels, label colours, values and value colours must exist for every DTO.
			tvLabel1.setText(clDashletDTO.getLabels()[0]);
			tvLabel1.setTextColor(clDashletDTO.getLabelColors()[0]);
			tvLabel1.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
			tvLabel1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tvLabel1.setGravity(Gravity.CENTER);
			tvLabel1.setLayoutParams(clCompParams);
			clDashletLayout.addView(tvLabel1);

			TextView tvValue1 = new TextView(context);
			// String.valueOf turns a null value into the text "null" instead of failing.
			tvValue1.setText(String.valueOf(clDashletDTO.getValues()[0]));
			tvValue1.setTextColor(clDashletDTO.getValueColors()[0]);
			tvValue1.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			tvValue1.setLayoutParams(clCompParams);
			tvValue1.setGravity(Gravity.RIGHT);
			tvValue1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
			tvValue1.setPadding(0, 0, 0, 5);
			clDashletLayout.addView(tvValue1);

			TextView tvLabel2 = new TextView(context);

			// The second label is optional: with only one label the TextView is still added, with
			// no text. When labels has two entries, labelColors must have two as well.
			if (clDashletDTO.getLabels().length > 1) {
				tvLabel2.setText(clDashletDTO.getLabels()[1]);
				tvLabel2.setTextColor(clDashletDTO.getLabelColors()[1]);
			}
			tvLabel2.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
			tvLabel2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tvLabel2.setGravity(Gravity.CENTER);
			clDashletLayout.addView(tvLabel2);

			TextView tvValue2 = new TextView(context);

			// Likewise valueColors needs a second entry whenever values has one.
			if (clDashletDTO.getValues().length > 1) {
				tvValue2.setText(String.valueOf(clDashletDTO.getValues()[1]));
				tvValue2.setTextColor(clDashletDTO.getValueColors()[1]);
			}
			tvValue2.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			tvValue2.setGravity(Gravity.CENTER);
			tvValue2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
			tvValue2.setLayoutParams(clCompParams);
			// This RIGHT gravity replaces the CENTER set a few lines above.
			tvValue2.setGravity(Gravity.RIGHT);
			clDashletLayout.addView(tvValue2);

			TextView tvTitle = new TextView(context);
			tvTitle.setText(clDashletDTO.getTitle());
			tvTitle.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			tvTitle.setGravity(Gravity.RIGHT);
			tvTitle.setTextColor(Color.LTGRAY);
			tvTitle.setLayoutParams(clCompParams);
			clDashletLayout.addView(tvTitle);

			addView(clDashletLayout);
		}
	}
}
