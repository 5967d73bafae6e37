/*
 * Shows a searchable list of masters of one type and opens the edit screen for a tapped entry.
 * getMastersListView builds a ListView with an empty-state label and sends the first request, and
 * onSearch sends filtered requests. Replies reach handleResponse through CLFocusController and are
 * posted to the GUI handler. List replies refill the adapter, while field replies build a
 * CLMasterDashletView and set the screen's title, menu type and menu rights. Every request uses
 * the iMasterType stored by getMastersListView.
 */
package com.zennoza.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennoza.net.CLFocusController;
import com.zennoza.net.IConnection;
import com.zennoza.ui.comp.adapter.CLMastersListAdapter;
import com.zennoza.ui.holder.CLBaseHld;
import com.zennoza.ui.holder.CLMasterFieldHld;
import com.zennoza.ui.holder.CLMasterInfoHld;
import com.zennoza.util.Utilities;

public class CLMastersListView extends LinearLayout implements AdapterView.OnItemClickListener, IConnection, ISearchListView
{
	private int iMasterType = 0;

	public CLMastersListView(Context context) {
		super(context);
	}

	public CLMastersListView getMastersListView(int iMasterType){
		this.iMasterType = iMasterType;

		setOrientation(VERTICAL);

		LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(cParams);

		ListView listView = new ListView(getContext());
		// Giving the list and the label the standard list and empty ids lets updateListView find
		// both with findViewById.
		listView.setId(android.R.id.list);
		listView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		listView.setVerticalScrollBarEnabled(false);
		listView.setBackgroundColor(Color.WHITE);
		listView.setOnItemClickListener(CLMastersListView.this);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ColorDrawable divider = new ColorDrawable(Color.LTGRAY);
		listView.setDivider(divider);
		listView.setDividerHeight(1);

		addView(listView);

		TextView txtView = new TextView(getContext());
		txtView.setId(android.R.id.empty);
		// The empty label stays hidden until a reply arrives without data.
		txtView.setVisibility(View.GONE);
		txtView.setText(String.format(getContext().getString(R.string.no_data_found_msg), getContext().getString(R.string.masters)));
		txtView.setPadding(10, 5, 0, 0);
		addView(txtView);
		// The results arrive later through handleResponse, not as a return value.
		getMasters(null);

		return this;
	}

	private void getMasters(String sSearchText){
		// A non-empty search passes its text with -1 as the last argument. Otherwise the request
		// passes "" and 50.
		if(sSearchText != null && sSearchText.length() > 0){
			CLFocusController.getInstance().getMastersList(this, getContext(), iMasterType, sSearchText, -1);
		} else {
			CLFocusController.getInstance().getMastersList(this, getContext(), iMasterType, "", 50);
		}
	}

	/**
	 * A null array clears the adapter, shows the empty label and a toast. A non-null array, even
	 * an empty one, gets a new adapter and hides the label.
	 */
	public void updateListView(boolean isSearchByCode, CLMasterInfoHld[] masterInfos) {
		ListView listView = (ListView) findViewById(android.R.id.list);
		TextView txtEmpty = (TextView) findViewById(android.R.id.empty);
		if (masterInfos != null) {
			CLMastersListAdapter masterListAdapter = new CLMastersListAdapter(isSearchByCode, masterInfos);
			listView.setAdapter(masterListAdapter);
			if(txtEmpty != null){
				txtEmpty.setVisibility(View.GONE);
			}
		} else {
			listView.setAdapter(null);
			if(txtEmpty != null){
				txtEmpty.setVisibility(View.VISIBLE);
			}
			Toast.makeText(getContext(), String.format(getContext().getString(R.string.no_data_found_msg), getContext().getString(R.string.masters)), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void setStatus(String sStatus) {

	}

	@Override
	public void handleResponse(final int iRequestType, final Object[] objResponse, final Object[] objReqCacheData) {
		// 1431: masters list, 1430: master fields
		if (iRequestType == CLFocusController.REQ_GET_MASTERS_LIST && objResponse != null) {
			// Posting to the GUI handler makes the views get updated on that handler's thread.
			CLMainActivity.getGUIHandler().post(new Runnable() {

				@Override
				public void run() {
					// Element 0 is the code-search flag passed to the adapter, and element 1 is
					// the list entries.
					updateListView((Boolean)objResponse[0], (CLMasterInfoHld[])objResponse[1]);
				}
			});
		} else if (iRequestType == CLFocusController.REQ_GET_EDIT_MASTER_FIELDS && objResponse != null) {
			CLMainActivity.getGUIHandler().post(new Runnable() {

				@Override
				public void run() {
					CLMasterFieldHld[] clMasterFields = (CLMasterFieldHld[])objResponse[0];
					IAppScreen clAppScreen = CLDashletManager.getInstance().getAppScreen();
					CLMasterDashletView clMasterDashletView = new CLMasterDashletView(clAppScreen.getActivity(),iMasterType);
					// objReqCacheData carries the master id at index 1 and its name at index 2;
					// the name is appended to the screen title.
					clMasterDashletView.setMasterId((Integer)objReqCacheData[1]);
					clAppScreen.setDashletView(clMasterDashletView.getMasterDashletView(clMasterFields), false);
					String sTitle = clAppScreen.getMainTitle() + "-" + (String)objReqCacheData[2];
					clAppScreen.setMainTitle(sTitle);
					clAppScreen.setMenuType((byte) 12);

					boolean isAllowEdit = false;
					short iMenuRights = 0;

					int iRights = 0;
					CLBaseHld clBaseHld = clAppScreen.getDashlet();
					if(clBaseHld != null) {
						iRights = clBaseHld.getRights();
					}

					// Bit 1 of the dashlet's rights allows editing and turns on menu bits 1 and 2.
					// Without a dashlet, rights are 0 and the menu gets no bits.
					isAllowEdit = Utilities.checkBit(iRights, 1);

					if (isAllowEdit) {
						iMenuRights = Utilities.PackBit(iMenuRights, (byte) 1);
						iMenuRights = Utilities.PackBit(iMenuRights, (byte) 2);
					}
					clAppScreen.setMenuRights(iMenuRights);
				}
			});
		}
	}

	@Override
	public void handleError() {
		// Only closes the progress bar; the list keeps its current contents.
		CLMainActivity.getInstance().closeProgressBar();
	}

	@Override
	public void onSearch(View view) {
		if(view != null && view instanceof EditText){
			getMasters(((EditText)view).getText().toString().trim());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
		// Requests the tapped master's fields; the reply takes the edit-fields branch of
		// handleResponse.
		CLMasterInfoHld clMasterInfo =  (CLMasterInfoHld) parentView.getItemAtPosition(position);
		CLFocusController.getInstance().getMasterFields(this, getContext(), iMasterType, clMasterInfo.getId(), clMasterInfo.getName());
	}
}
