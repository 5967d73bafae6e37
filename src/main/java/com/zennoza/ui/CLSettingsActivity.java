/*
 * Shows the settings screen as an action bar with three tabs, for general, synchronize and about,
 * each swapping its own fragment into one frame container. The frame's id and the target of each
 * tab's replace call are the same resource value, so the two must change together. The home button
 * closes the screen, and leaving the screen closes any progress bar on the main activity. A
 * printer pick result is routed to the sync tab's settings view, found by fragment tag and then by
 * view id.
 */
package com.zennoza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class CLSettingsActivity extends SherlockFragmentActivity
{

/**
 * Each tab keeps one fragment instance for its whole life: the fragment is put into the container
 * on select and removed on unselect, and reselect does nothing.
 */
private class CLTabListener implements ActionBar.TabListener 
	{
         private Fragment fragment = null;
         /**
          * The tag given to the fragment; onActivityResult uses it to find the sync fragment
          * again.
          */
         private String sTag = null;

         public CLTabListener(Fragment fragment, String sTag) 
         {
        	 this.fragment = fragment;
        	 this.sTag = sTag;
         }

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) 
		{
			transaction.replace(com.google.zxing.client.android.R.string.menu_settings, fragment, sTag);
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) 
		{ 
		transaction.remove(fragment);
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) 
		{
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//Creates container for fragments.
		FrameLayout contentView = new FrameLayout(this);
		contentView.setId(com.google.zxing.client.android.R.string.menu_settings); // this is the fragment container (the main panel)
	    FrameLayout.LayoutParams params =  new FrameLayout.LayoutParams( FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT );
	    params.setMargins(2,2,2,2);
	    contentView.setLayoutParams(params);
	    setContentView(contentView);
	    
	    
		ActionBar bar = getSherlock().getActionBar();
		bar.setIcon(android.R.color.transparent);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.setDisplayHomeAsUpEnabled(true);	//To display home button.
		bar.setTitle(com.google.zxing.client.android.R.string.menu_settings);
		
		ActionBar.Tab clTab = bar.newTab();
        clTab.setText(R.string.general);
        clTab.setTabListener(new CLTabListener(new CLConfigFragment(), getResources().getString(R.string.general)));
        // The first tab added becomes the selected one, so the general fragment shows first.
        bar.addTab(clTab);
		
        clTab = bar.newTab();
        clTab.setText(R.string.synchronize);
        clTab.setTag(getResources().getString(R.string.synchronize));
        // This fragment tag must match the lookup string in onActivityResult, or the printer
        // result is lost.
        clTab.setTabListener(new CLTabListener(new CLSyncFragment(), getResources().getString(R.string.synchronize)));
        bar.addTab(clTab);
        
        clTab = bar.newTab();
        clTab.setText(R.string.about_us);
        clTab.setTag(getResources().getString(R.string.about_us));
        clTab.setTabListener(new CLTabListener(new CLAboutUsFragment(), getResources().getString(R.string.about_us)));
        bar.addTab(clTab);
        
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		//Close progress bar if shown.
		CLMainActivity clMainActivity = CLMainActivity.getInstance();
		// The progress bar belongs to the main activity, so it is closed there.
		clMainActivity.closeProgressBar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean bReturn = false;
		// The home button, enabled in onCreate, just finishes the screen; every other item goes to
		// the parent class.
		if(item.getItemId() == android.R.id.home)
		{
			finish();
			bReturn = true;
		}
		else
		{
			bReturn = super.onOptionsItemSelected(item); 
		}
		
		return bReturn;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{			
		if (requestCode == CLSyncSettingsView.PRINTER_REQ_CODE) 
		{
			FragmentManager clFragmentManager = getSupportFragmentManager();
			CLSyncFragment clSyncFragment = (CLSyncFragment) clFragmentManager.findFragmentByTag(getResources().getString(R.string.synchronize));
			if(clSyncFragment != null && clSyncFragment.getView() != null)
			{
				// CLSyncFragment gives its settings view this same id, which is how the view is
				// found inside the fragment's scroll view.
				CLSyncSettingsView clSyncSettingsView = (CLSyncSettingsView) clSyncFragment.getView().findViewById(R.string.synchronize);

				// OK saves the device name from the selDevice extra and cancel saves an empty
				// name. Nothing is saved if the fragment or its view is gone.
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
}
