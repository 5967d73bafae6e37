/*
 * Builds the dashboard screen: a clock across the top and, below it, a CLDashboard filled with
 * four fixed dashlets for visits, sales, commission and collection. onCreateView creates each
 * CLDashletDTO with two labels, two values and matching colour arrays, then hands the list to the
 * dashboard with no click listener. The clock takes the user name from the configuration held by
 * CLFocusController and a separate TextView as its date view. Both are stacked in a vertical
 * LinearLayout that becomes the fragment's view.
 */
package com.zennoza.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.zennoza.net.CLFocusController;
import com.zennoza.ui.holder.CLConfigHld;
import com.zennoza.ui.holder.CLDashletDTO;

import java.util.ArrayList;

public class CLDashboardFragment extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// One grey shared by every label on every dashlet.
		int iLableColor = Color.parseColor("#8A939F");

		ArrayList<IListViewDTO> alDashletDTOs = new ArrayList<IListViewDTO>();
		CLDashletDTO clVisitsDTO = new CLDashletDTO();
		// Gravity.TOP makes CLDashboard lay this dashlet out vertically.
		clVisitsDTO.setAlign(Gravity.TOP);
		// Each colour array has two entries to match the two labels and two values, because
		// CLDashboard reads index 1 of the colours whenever a second label or value exists.
		clVisitsDTO.setLabelColors(new int[] { iLableColor, iLableColor });
		clVisitsDTO.setLabels(new String[] { "Customers To Visit",
				"Customer Visited" });
		clVisitsDTO.setValueColors(new int[] { Color.parseColor("#C30408"),
				Color.parseColor("#46850D") });
		// Values are plain strings shown exactly as given, separators included; nothing here
		// parses them.
		clVisitsDTO.setValues(new String[] { "20", "5" });
		clVisitsDTO.setTitle("Visits ");

		alDashletDTOs.add(clVisitsDTO);

		CLDashletDTO clSalesDTO = new CLDashletDTO();
		clSalesDTO.setAlign(Gravity.TOP);
		clSalesDTO.setLabelColors(new int[] { iLableColor, iLableColor });
		clSalesDTO.setLabels(new String[] { "Sales Amount", "Sales Quantity" });
		clSalesDTO.setValueColors(new int[] { Color.parseColor("#273997"),
				Color.parseColor("#C08426") });
		clSalesDTO.setValues(new String[] { "1,00,00.00", "550" });
		clSalesDTO.setTitle("Sales");

		alDashletDTOs.add(clSalesDTO);

		CLDashletDTO clCommissionDTO = new CLDashletDTO();
		clCommissionDTO.setAlign(Gravity.TOP);
		clCommissionDTO.setLabelColors(new int[] { iLableColor, iLableColor });
		clCommissionDTO.setLabels(new String[] { "Today's Commission",
				"Commission YTM" });
		clCommissionDTO.setValueColors(new int[] { Color.parseColor("#C08426"),
				Color.parseColor("#273997") });
		clCommissionDTO.setValues(new String[] { "5500", "1,00,00" });
		clCommissionDTO.setTitle("Commission");

		alDashletDTOs.add(clCommissionDTO);

		CLDashletDTO clCollectionDTO = new CLDashletDTO();
		clCollectionDTO.setAlign(Gravity.TOP);
		clCollectionDTO.setLabelColors(new int[] { iLableColor, iLableColor });
		clCollectionDTO.setLabels(new String[] { "Today's Collection",
				"Pendings YTM" });
		clCollectionDTO.setValueColors(new int[] { Color.parseColor("#9F44A5"),
				Color.parseColor("#273997") });
		clCollectionDTO.setValues(new String[] { "1,50,00.00", "4,50,00.00" });
		clCollectionDTO.setTitle("Collection");

		alDashletDTOs.add(clCollectionDTO);

		// A null listener means the dashlets get no click handler; getActivity() meets the
		// dashboard's need for an Activity context.
		CLDashboard clDashboard = new CLDashboard(getActivity(), alDashletDTOs,
				null);

		final LinearLayout.LayoutParams clockParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// This TextView is handed to the clock through setDateView but is not added to any layout
		// here; "HELLO" is only its starting text.
		TextView txtDateView = new TextView(getActivity());
		txtDateView.setGravity(Gravity.CENTER);
		txtDateView.setTextColor(Color.DKGRAY);
		txtDateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		txtDateView.setTypeface(Typeface.SERIF, Typeface.ITALIC);
		txtDateView.setPadding(0, 0, 0, 3);
		txtDateView.setText("HELLO");

		CLConfigHld clConfigHld = CLFocusController.getInstance().getConfigHld();
		// Falls back to an empty user name when no configuration is held.
		String sUser = "";
		if (clConfigHld != null) {
			sUser = clConfigHld.getUser();
		}
		CLDigitalClock clock = new CLDigitalClock(getActivity());
		clock.setDateView(txtDateView);
		clock.setUser(sUser);
		// These params are replaced by clClockParams when the clock is added to the frame below;
		// both give full width and wrap-content height.
		clock.setLayoutParams(clockParams);
		clock.setGravity(Gravity.CENTER);
		clock.setTextColor(Color.DKGRAY);
		clock.setTypeface(Typeface.SERIF);
		clock.setBackgroundColor(Color.WHITE);

		LinearLayout clFrameLayout = new LinearLayout(getActivity());
		clFrameLayout.setBackgroundColor(Color.DKGRAY);
		clFrameLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams clClockParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The clock is added first so it sits above the dashboard, which fills the height below
		// it.
		clFrameLayout.addView(clock, clClockParams);

		LinearLayout.LayoutParams clDashParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		clFrameLayout.addView(clDashboard, clDashParams);

		return clFrameLayout;
	}

}
