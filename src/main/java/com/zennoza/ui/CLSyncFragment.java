/*
 * Wraps a new sync settings view in a scroll view with 5 pixel margins and returns it as the
 * synchronize tab's content. The view id set here is the one CLSettingsActivity looks up to pass a
 * printer pick back.
 */
package com.zennoza.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.actionbarsherlock.app.SherlockFragment;

public class CLSyncFragment extends SherlockFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		//The sync settings view is placed inside this scroll view.
		Context oContext = container.getContext();
		// Built on the hosting activity rather than the container's context, and created anew each
		// time the fragment's view is created.
		final CLSyncSettingsView clSyncSettingsView = new CLSyncSettingsView(getActivity());
		clSyncSettingsView.setId(R.string.synchronize);
		ScrollView clScrollView = new ScrollView(oContext);
		clScrollView.addView(clSyncSettingsView);
		ViewGroup.LayoutParams clVlayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		clScrollView.setLayoutParams(clVlayoutParams);    	
		FrameLayout.LayoutParams clLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		clLayoutParams.topMargin = 5;
		clLayoutParams.leftMargin = 5;
		clLayoutParams.rightMargin = 5;
		clLayoutParams.bottomMargin = 5;
	    clScrollView.setLayoutParams( clLayoutParams );
	    return clScrollView;
	    
    }
}
