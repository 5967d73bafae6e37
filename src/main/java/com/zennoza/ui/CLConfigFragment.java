package com.zennoza.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.zennoza.db.CLDBStore;
import com.zennoza.ui.comp.CLConfigureDashlets;
import com.zennoza.ui.holder.CLConfigHld;

/**
 * Settings › General: the stored server, port, company and user, a button to configure the
 * company again and, when the server allows it, one to configure the dashlets.
 */
public class CLConfigFragment extends SherlockFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context oContext = inflater.getContext();
		LinearLayout clLayout = new LinearLayout(oContext);
		clLayout.setOrientation(LinearLayout.VERTICAL);
		clLayout.setPadding(10, 5, 10, 5);

		// getRecord can return null when nothing is stored yet; then only the buttons are shown.
		CLConfigHld clConfig = CLDBStore.getInstance(oContext).getConfigStore().getRecord();
		if (clConfig != null) {
			addRow(clLayout, R.string.lbl_server, clConfig.getUrl());
			// A port of 0 or less counts as no port and is shown blank, as the login form also
			// treats it.
			addRow(clLayout, R.string.lbl_port, clConfig.getPort() > 0 ? String.valueOf(clConfig.getPort()) : "");
			addRow(clLayout, R.string.lbl_company, clConfig.getCompanyName());
			addRow(clLayout, R.string.lbl_user, clConfig.getUser());
		}

		addButton(clLayout, R.string.configure_company);
		// Read each time the view is built, so the button follows the server's current setting.
		if (CLMainActivity.isEnableCfgDashlets()) {
			addButton(clLayout, R.string.configure_dashlets);
		}

		// A ScrollView holds one child, so the rows go into the layout and the layout goes in
		// here.
		ScrollView clScrollView = new ScrollView(oContext);
		clScrollView.addView(clLayout);
		return clScrollView;
	}

	private void addRow(LinearLayout clLayout, int iLabelId, String sValue) {
		TextView txtLabel = new TextView(clLayout.getContext());
		txtLabel.setText(iLabelId);
		txtLabel.setTypeface(null, Typeface.BOLD);
		txtLabel.setPadding(0, 8, 0, 0);
		clLayout.addView(txtLabel);

		TextView txtValue = new TextView(clLayout.getContext());
		txtValue.setText(sValue);
		clLayout.addView(txtValue);
	}

	private void addButton(LinearLayout clLayout, int iTextId) {
		Button btn = new Button(clLayout.getContext());
		// The text's string id doubles as the view id, which is how onClick tells the two buttons
		// apart.
		btn.setId(iTextId);
		btn.setText(iTextId);
		btn.setOnClickListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = 10;
		clLayout.addView(btn, params);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.string.configure_company) {
			// From here Back returns to Settings instead of ending the task.
			Intent intent = new Intent(getActivity(), CLConfigureCompany.class);
			intent.putExtra("isFromSettings", true);
			startActivity(intent);
		} else if (v.getId() == R.string.configure_dashlets) {
			Intent intent = new Intent(getActivity(), CLConfigureDashlets.class);
			intent.putExtra("isShowMenu", false);
			startActivity(intent);
		}
	}
}
