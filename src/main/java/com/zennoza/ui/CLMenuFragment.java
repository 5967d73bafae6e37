/*
 * Builds the main menu screen in code: a header with a CLDigitalClock over a date line, then a
 * GridView of the dashlets held by the hosting CLMainMenuActivity. Each dashlet becomes a
 * CLImageTextListItem whose icon comes from getImageId and subtitle from getRightSubTitle, and the
 * drafts dashlet also carries the draft count read from CLDBStore. One CLListener serves both grid
 * item clicks and plus image clicks, and both use the position as an index into the activity's
 * dashlet array, so grid order must match that array. The grid has 3 columns in landscape and 2
 * otherwise, set at creation and updated on configuration change.
 */
package com.zennoza.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.zennoza.Constants;
import com.zennoza.db.CLDBStore;
import com.zennoza.net.CLFocusController;
import com.zennoza.ui.comp.CLImageTextListItem;
import com.zennoza.ui.holder.CLBaseHld;
import com.zennoza.ui.holder.CLConfigHld;
import com.zennoza.ui.holder.CLDashletHld;
import com.zennoza.ui.holder.CLTransDashletHld;

import java.util.ArrayList;

public class CLMenuFragment extends SherlockFragment {
	
	/**
	 * Fixed id so onConfigurationChanged can find the grid again within the fragment's view.
	 */
	private final int GRID_VIEW = 12345;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		LinearLayout mainLayout = new LinearLayout(inflater.getContext());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		// The host activity must be a CLMainMenuActivity or this cast throws; a null array leaves
		// the grid empty.
		CLBaseHld[] clDashlets = ((CLMainMenuActivity) getActivity()).getDashlets();
		
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
        gridParams.setMargins(5, 5, 5, 5);
        
        CLListener clListener = new CLListener();
        
		GridView gridView = new GridView(inflater.getContext());
		gridView.setId(GRID_VIEW);
		gridView.setLayoutParams(gridParams);
		
		// A transparent selector leaves press feedback to each cell's own background drawable.
		gridView.setSelector(android.R.color.transparent);
		gridView.setFadingEdgeLength(5);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setVerticalSpacing(5);
		gridView.setHorizontalSpacing(5);
		
		gridView.setOnItemClickListener(clListener);
		
		ArrayList<CLImageTextListItem> clList = new ArrayList<CLImageTextListItem>();
        if(clDashlets != null) {
        	for(short i = 0; i < clDashlets.length; i++) {
        		
        		CLImageTextListItem clItem = new CLImageTextListItem(getImageId(clDashlets[i]), null, 
        				getRightSubTitle(clDashlets[i]), clDashlets[i]);
        		
        		// Only the drafts dashlet gets a count here, which the adapter shows as a badge
        		// when above zero.
        		if(clDashlets[i].getId() == Constants.STD_Dashlet_Drafts) {
        			int iCount = CLDBStore.getInstance(inflater.getContext()).getDraftStore().getDraftCount();
        			clItem.setCount(iCount);
        		}
        		
        		clList.add(clItem);
        	}
        }
        
        CLMenuAdapter clAdapter = new CLMenuAdapter(clList); 
        // Must come before any cell is built, because cells attach the listener only when their
        // plus image is created.
        clAdapter.setNewClickListener(clListener);
        gridView.setAdapter(clAdapter);
        
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	gridView.setNumColumns(3);
        } else {
        	gridView.setNumColumns(2);
        }
        
        LinearLayout.LayoutParams headLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headLayoutParams.setMargins(5, 5, 5, 0);
		
		LinearLayout headerLayout = new LinearLayout(inflater.getContext());
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		headerLayout.setLayoutParams(headLayoutParams);
		headerLayout.setBackgroundColor(Color.parseColor("#1670b5"));
		
		LinearLayout.LayoutParams clockParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		TextView txtView = new TextView(getActivity());
		txtView.setGravity(Gravity.CENTER);
		txtView.setTextColor(Color.LTGRAY);
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		txtView.setTypeface(Typeface.SERIF, Typeface.ITALIC);
		txtView.setPadding(0, 0, 0, 3);
		
		// The user name stays empty when no config holder is available.
		CLConfigHld clConfigHld =  CLFocusController.getInstance().getConfigHld();
		String sUser = "";
		if(clConfigHld != null) {
			sUser = clConfigHld.getUser();
		}
		
		// The clock is handed the date TextView, which is added directly below it in the header.
		CLDigitalClock clock = new CLDigitalClock(getActivity());
		clock.setDateView(txtView);
		clock.setUser(sUser);
		clock.setLayoutParams(clockParams);
		clock.setGravity(Gravity.CENTER);
		clock.setTextColor(Color.WHITE);
		clock.setTypeface(Typeface.SERIF);

		headerLayout.addView(clock);
		headerLayout.addView(txtView);
		
		mainLayout.addView(headerLayout);
		
        mainLayout.addView(gridView);
        
        return mainLayout;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		// Only landscape and portrait are handled; any other orientation keeps the current column
		// count.
		GridView gridView = (GridView) getView().findViewById(GRID_VIEW);
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if(gridView != null)
				gridView.setNumColumns(3);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if(gridView != null)
				gridView.setNumColumns(2);
		}
		super.onConfigurationChanged(newConfig);
	}
	
	private class CLListener implements View.OnClickListener, AdapterView.OnItemClickListener {		
		
		/**
		 * The grid position is used directly as the index into the activity's dashlet array.
		 */
		public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
			((CLMainMenuActivity) getActivity()).startDashletActivity(position);
		}
		
		/**
		 * Reached from a plus image, whose tag the adapter set to its row position.
		 */
		public void onClick(View v) {
			Object objTagVal = v.getTag();
			
			if(objTagVal instanceof Integer) {  				
	
				CLBaseHld[] clDashlets = ((CLMainMenuActivity) getActivity()).getDashlets();
				CLBaseHld clDashlet = null;
				// For a transaction dashlet in range this opens CLDashletActivity with its id,
				// voucher type and isShowNew set to true; any other dashlet, or an index past the
				// array, falls through to startDashletActivity with the same index.
				if(clDashlets != null && (Integer) objTagVal < clDashlets.length) {
					clDashlet = clDashlets[(Integer) objTagVal];
					
					if(clDashlet instanceof CLTransDashletHld) {
						
						CLTransDashletHld clTransDashletHld = (CLTransDashletHld) clDashlet;
						
						Intent intent = new Intent(getActivity().getApplicationContext(), CLDashletActivity.class);

						Bundle bundle = new Bundle();
						bundle.putInt("iSelectedDashletId", clTransDashletHld.getId());
						bundle.putInt("iVoucherType", clTransDashletHld.getType());
						bundle.putBoolean("isShowNew", true);

						intent.putExtras(bundle);
						getActivity().startActivity(intent);
						
						return;
					} 
				}
				
				((CLMainMenuActivity) getActivity()).startDashletActivity((Integer) objTagVal);
			}
		}
	}
	
	/**
	 * Named ids are checked first, then ranges: below 5000 gives the generic icon, 5000 to 9999 an
	 * icon by chart type, and 10000 or more the reports icon. For example id 6000 with CHART_BAR
	 * gives bar_chart48; a chart type with no match, or a holder that is not a CLDashletHld,
	 * leaves the result 0.
	 */
	public static int getImageId(CLBaseHld clDashletHld) {
		int iImageId = 0;
		
		int iDashId = clDashletHld.getId();
		byte byChartType = 0;
		
		if(clDashletHld instanceof CLDashletHld)
			byChartType = ((CLDashletHld) clDashletHld).getChartType();
		
		if(iDashId == Constants.STD_Dashlet_Stats)
			iImageId = R.drawable.stats48;
		else if (iDashId == Constants.STD_Dashlet_Drafts)
			iImageId = R.drawable.drafts48;
		else if (iDashId == Constants.Dashlet_Master)
			iImageId = R.drawable.master48;
		else if (iDashId == Constants.Dashlet_Trans)
			iImageId = R.drawable.transaction48;
		else if (iDashId == Constants.Dashlet_Ext_Module)
			iImageId = R.drawable.external_mod48;
		else if (iDashId == Constants.STD_Dashlet_Snapshot)
			iImageId = R.drawable.snapshot48;
		else if (iDashId == Constants.STD_Dashlet_Alerts)
			iImageId = R.drawable.alerts48;
		else if (iDashId == Constants.STD_Dashlet_KPI)
			iImageId = R.drawable.kpi48;
		else if (iDashId == Constants.STD_OPTION_LOGOUT)
			iImageId = R.drawable.logout6;
		else if (iDashId  == Constants.STD_OPTION_SETTINGS)
			iImageId = R.drawable.settings6;
		else if (iDashId < 5000) //Reports
			iImageId = R.drawable.icon_other_dashlet;
		else if (iDashId >= 5000 && iDashId < 10000) { //Dashlets, icon by chart type
			if(byChartType == Constants.CHART_BAR)
				iImageId = R.drawable.bar_chart48;
			else if(byChartType == Constants.CHART_PIE || byChartType == Constants.CHART_RING)
				iImageId = R.drawable.pie_chart48;
			else if(byChartType == Constants.CHART_LINE)
				iImageId = R.drawable.line_chart48;
		} else
			iImageId = R.drawable.reports48;		
		
		return iImageId;
	}
	
	/**
	 * Transaction and external module dashlets get an empty subtitle. Otherwise a positive period
	 * type p picks PERIOD_TYPE entry p - 1 (type 2 gives index 1); with no period type, alerts,
	 * stats and snapshot get entry 6 and all others an empty string.
	 */
	private String getRightSubTitle(CLBaseHld clDashletHld) {
		byte byPeriodType = 0;
		if(clDashletHld instanceof CLDashletHld)
			byPeriodType = ((CLDashletHld) clDashletHld).getPeriodType();
		
		return (clDashletHld.getId() == Constants.Dashlet_Trans ? "" : 
			clDashletHld.getId() == Constants.Dashlet_Ext_Module ? "" : 
					(byPeriodType > 0 ? getResources().getStringArray(R.array.PERIOD_TYPE)[byPeriodType - 1] :
						(clDashletHld.getId() == Constants.STD_Dashlet_Alerts || 
								clDashletHld.getId() == Constants.STD_Dashlet_Stats || 
								clDashletHld.getId() == Constants.STD_Dashlet_Snapshot ? 
									getResources().getStringArray(R.array.PERIOD_TYPE)[6] : "")));
	}
}
