/*
 * TabHost built entirely in code, whose tab labels are plain text views that recolour to show the
 * selected tab. The constructor lays out the tab strip, a thin white line and the content frame,
 * then calls setup; setupTab adds a tab whose content is a ready-made view. The tab tag doubles as
 * the label's view tag. onTabChanged uses that tag to find the label, restores the previous label
 * to the idle colours and highlights the new one, tracking it in lastSelected.
 */
package com.zennoza.ui.comp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zennoza.util.CLLogger;

public class CLTabView extends TabHost implements TabHost.OnTabChangeListener {

	/**
	 * Only the first tab added starts highlighted, before any change event has run.
	 */
	private boolean isFirstTab = true;
	private View lastSelected;

	public CLTabView(Context context) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setOnTabChangedListener(this);

		LinearLayout tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tabLayout.setLayoutParams(tabParams);

		TabWidget tabWidget = new TabWidget(context);
		tabWidget.setId(android.R.id.tabs);

		View lineView = new View(context);
		lineView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 2));
		lineView.setBackgroundColor(Color.WHITE);

		FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.setId(android.R.id.tabcontent);
		LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		frameLayout.setLayoutParams(frameParams);

		tabLayout.addView(tabWidget, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		tabLayout.addView(lineView);
		tabLayout.addView(frameLayout);

		addView(tabLayout);
		// setup looks up the children with the tabs and tabcontent ids, so it must run after they
		// are added.
		setup();
	}

	public void setupTab(final View view, final String tag) {
		LinearLayout tabView = new LinearLayout(getContext());
		tabView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tabView.setBackgroundColor(Color.LTGRAY);
		tabView.setGravity(Gravity.CENTER);
		tabView.setPadding(10, 10, 10, 10);

		tabView.setOrientation(LinearLayout.VERTICAL);

		TextView txtView = new TextView(getContext());
		txtView.setText(tag);
		txtView.setTextColor(Color.BLACK);
		txtView.setTextSize(20);
		txtView.setGravity(Gravity.CENTER);
		txtView.setPadding(5, 5, 5, 5);
		txtView.setTag(tag);

		if (isFirstTab) {
			isFirstTab = false;
			lastSelected = txtView;
			txtView.setBackgroundColor(Color.LTGRAY);
			txtView.setTextColor(Color.parseColor("#2F90B3"));
		}
		else {
			txtView.setBackgroundColor(Color.parseColor("#f1f0f0"));
			txtView.setTextColor(Color.BLACK);
		}
		// The content factory hands back the given view itself rather than building a new one.
		TabSpec tabSpec = newTabSpec(tag).setIndicator(txtView)
																				.setContent(new TabContentFactory() {
																					@Override
																					public View createTabContent(String tag) {
																						return view;
																					}
																				});
		addTab(tabSpec);
	}

	@Override
	public void onTabChanged(String tabId) {
		CLLogger.logDebugEvent("Tab Id: " + tabId);
		// Searches the whole host by tag, so labels should be distinct: with duplicates the first
		// matching view is highlighted.
		View v = findViewWithTag(tabId);
		// Nothing changes when no view carries the tag, and lastSelected keeps pointing at the old
		// label.
		if (v != null) {
			if (lastSelected != null) {
				lastSelected.setBackgroundColor(Color.parseColor("#f1f0f0"));
				((TextView) lastSelected).setTextColor(Color.BLACK);
			}
			v.setBackgroundColor(Color.LTGRAY);
			TextView clText = (TextView) v;
			clText.setTextColor(Color.parseColor("#2F90B3"));
			lastSelected = v;
		}
	}

}
