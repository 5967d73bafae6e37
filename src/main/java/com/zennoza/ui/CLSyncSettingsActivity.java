/*
 * Shows the sync settings full screen without a title bar: the main activity's company header
 * above a scrolling sync settings view. A printer pick result comes back through onActivityResult
 * and is saved on that view, which is found by the id set here.
 */
package com.zennoza.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class CLSyncSettingsActivity extends Activity
{
	/**
	 * View id used both when the view is created and when the printer result looks it up.
	 */
	private final byte SYNC_SETTENG_VIEW = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//Without title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LinearLayout clLayout = new LinearLayout(this);
		clLayout.setLayoutParams(new ViewGroup.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT ));
		clLayout.setOrientation(LinearLayout.VERTICAL);
		clLayout.addView(CLMainActivity.getInstance().getCompanyHeaderView(this, (byte) 0));
		
		CLSyncSettingsView clSyncSettingsView = new CLSyncSettingsView(this);
		clSyncSettingsView.setId(SYNC_SETTENG_VIEW);
		ScrollView clScrollView = new ScrollView(this);
		clScrollView.addView(clSyncSettingsView);
		ViewGroup.LayoutParams clVlayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);	 
		clScrollView.setLayoutParams(clVlayoutParams);
		clLayout.addView(clScrollView);
		
		// Content is set last, after the no-title request, which the platform requires to come
		// before any content is set.
		setContentView(clLayout);	
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		//Close progress bar if shown.
		CLMainActivity clMainActivity = CLMainActivity.getInstance();
		clMainActivity.closeProgressBar();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
		if (requestCode == CLSyncSettingsView.PRINTER_REQ_CODE) 
		{
			CLSyncSettingsView clSyncSettingsView = (CLSyncSettingsView) findViewById(SYNC_SETTENG_VIEW);

			// OK stores the device name from the selDevice extra and cancel stores an empty name;
			// other result codes change nothing.
			if (resultCode == RESULT_OK)
			{
				String sDeviceName = data.getStringExtra("selDevice");
				if(clSyncSettingsView != null)
				{
					clSyncSettingsView.saveDeviceName(sDeviceName);
				}
			}
			else if(resultCode == RESULT_CANCELED && clSyncSettingsView != null)
			{
				clSyncSettingsView.saveDeviceName("");
			}
		}
	}
}
