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

	/**
	 * Builds a fixed set of four sample dashlets under a clock header. The values are strings
	 * shown exactly as written, with no number formatting.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		int iLableColor = Color.parseColor("#8A939F");

		ArrayList<IListViewDTO> alDashletDTOs = new ArrayList<IListViewDTO>();
		CLDashletDTO clDashletDTO = new CLDashletDTO();
		clDashletDTO.setAlign(Gravity.TOP);
		// Every dashlet supplies two labels, values and colours, so CLDashletView fills both rows.
		clDashletDTO.setLabelColors(new int[] { iLableColor, iLableColor });
		clDashletDTO.setLabels(new String[] { "Customers To Visit",
				"Customer Visited" });
		clDashletDTO.setValueColors(new int[] { Color.parseColor("#C30408"),
				Color.parseColor("#46850D") });
		clDashletDTO.setValues(new String[] { "20", "5" });
		clDashletDTO.setTitle("Visits ");

		alDashletDTOs.add(clDashletDTO);

		CLDashletDTO clDashletDTO1 = new CLDashletDTO();
		clDashletDTO1.setAlign(Gravity.TOP);
		clDashletDTO1.setLabelColors(new int[] { iLableColor, iLableColor });
		clDashletDTO1.setLabels(new String[] { "Sales Amount", "Sales Quantity" });
		clDashletDTO1.setValueColors(new int[] { Color.parseColor("#273997"),
				Color.parseColor("#C08426") });
		clDashletDTO1.setValues(new String[] { "1,00,00.00", "550" });
		clDashletDTO1.setTitle("Sales");

		alDashletDTOs.add(clDashletDTO1);

		CLDashletDTO clDashletDTO2 = new CLDashletDTO();
		clDashletDTO2.setAlign(Gravity.TOP);
		clDashletDTO2.setLabelColors(new int[] { iLableColor, iLableColor });
		clDashletDTO2.setLabels(new String[] { "Today's Commission",
				"Commission YTM" });
		clDashletDTO2.setValueColors(new int[] { Color.parseColor("#C08426"),
				Color.parseColor("#273997") });
		clDashletDTO2.setValues(new String[] { "5500", "1,00,00" });
		clDashletDTO2.setTitle("Commission");

		alDashletDTOs.add(clDashletDTO2);

		CLDashletDTO clDashletDTO3 = new CLDashletDTO();
		clDashletDTO3.setAlign(Gravity.TOP);
		clDashletDTO3.setLabelColors(new int[] { iLableColor, iLableColor });
		clDashletDTO3.setLabels(new String[] { "Today's Collection",
				"Pendings YTM" });
		clDashletDTO3.setValueColors(new int[] { Color.parseColor("#9F44A5"),
				Color.parseColor("#273997") });
		clDashletDTO3.setValues(new String[] { "1,50,00.00", "4,50,00.00" });
		clDashletDTO3.setTitle("Collection");

		alDashletDTOs.add(clDashletDTO3);

		// A null listener means tapping a dashlet does nothing.
		CLDashboard clDashboard = new CLDashboard(getActivity(), alDashletDTOs,
				null);

		final LinearLayout.LayoutParams clockParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// This TextView is handed to the clock as its date view and is not added to the layout
		// here.
		TextView txtView = new TextView(getActivity());
		txtView.setGravity(Gravity.CENTER);
		txtView.setTextColor(Color.DKGRAY);
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		txtView.setTypeface(Typeface.SERIF, Typeface.ITALIC);
		txtView.setPadding(0, 0, 0, 3);
		txtView.setText("HELLO");

		// With no config holder, the clock gets an empty user name instead of null.
		CLConfigHld clConfigHld = CLFocusController.getInstance().getConfigHld();
		String sUser = "";
		if (clConfigHld != null) {
			sUser = clConfigHld.getUser();
		}
		CLDigitalClock clock = new CLDigitalClock(getActivity());
		clock.setDateView(txtView);
		clock.setUser(sUser);
		// addView below is given its own params, which replace these.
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
		clFrameLayout.addView(clock, clClockParams);

		LinearLayout.LayoutParams clDashParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// MATCH_PARENT lets the dashboard fill the height left below the wrap-content clock.
		clFrameLayout.addView(clDashboard, clDashParams);

		return clFrameLayout;
	}

}
