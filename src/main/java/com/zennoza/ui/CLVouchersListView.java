/*
 * Shows a list of vouchers of one type, supports searching, and opens a voucher for editing when a
 * row is tapped. getVoucherListView builds the list plus a hidden empty-message view and starts
 * the first fetch. Replies come back through handleResponse, which posts to the GUI thread and
 * either refills the list or builds a CLTransDashletView from the returned fields and installs it
 * on the app screen.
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
import com.zennoza.ui.comp.adapter.CLVouchersAdapter;
import com.zennoza.ui.holder.CLBaseHld;
import com.zennoza.ui.holder.CLTransFieldHld;
import com.zennoza.ui.holder.CLVoucherInfoHld;
import com.zennoza.util.CLUIUtil;

public class CLVouchersListView extends LinearLayout implements AdapterView.OnItemClickListener, IConnection, ISearchListView {
	
	/**
	 * Set by getVoucherListView and reused for every fetch and for opening a voucher.
	 */
	private int iVoucherType;

	public CLVouchersListView(Context context) {
		super(context);
	}
	
	/**
	 * Must run before any fetch reply arrives, since updateListView finds the list and empty views
	 * by the ids set here.
	 */
	public CLVouchersListView getVoucherListView(int iVoucherType){
		this.iVoucherType = iVoucherType;
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		ListView listView = new ListView(getContext());
		// Framework ids let updateListView find both views with findViewById.
		listView.setId(android.R.id.list);
		listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		listView.setVerticalScrollBarEnabled(false);
		listView.setBackgroundColor(Color.WHITE);
		listView.setOnItemClickListener(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ColorDrawable listDivider = new ColorDrawable(Color.LTGRAY);
		listView.setDivider(listDivider);
		listView.setDividerHeight(1);
		addView(listView);
		
		TextView txtView = new TextView(getContext());
		txtView.setId(android.R.id.empty);
		// Hidden until a null result arrives; updateListView toggles it by hand because it is not
		// registered as the list's empty view.
		txtView.setVisibility(View.GONE);
		txtView.setText(String.format(getContext().getString(R.string.no_data_found_msg), getContext().getString(R.string.vouchers)));
		txtView.setPadding(10, 5, 0, 0);
		addView(txtView);
		
		getVouchers("");
		
		return this;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position,	long id) {
		// Each adapter item is a CLVoucherInfoHld, and its voucher number is sent to request the
		// edit fields, answered as REQ_GET_EDIT_VOUCHER_FIELDS.
		String sVNo = ((CLVoucherInfoHld)parentView.getItemAtPosition(position)).getVoucherNo();
		CLFocusController.getInstance().getVoucherFields(this, getContext(), iVoucherType, sVNo);
	}
	
	private void getVouchers(String sSearchText){
		// Rights default to 0 when the app screen has no current dashlet.
		int iRights = 0;
		CLBaseHld clBaseHld = CLDashletManager.getInstance().getAppScreen().getDashlet();
		if (clBaseHld != null) 
			iRights = clBaseHld.getRights();
		// a search fetches all matches, otherwise only the first 50 vouchers are loaded
		if (sSearchText != null && sSearchText.length() > 0)
			CLFocusController.getInstance().getVouchers(this, getContext(), iVoucherType, sSearchText, -1, iRights);	
		else	
			CLFocusController.getInstance().getVouchers(this, getContext(), iVoucherType, "", 50, iRights);
	}
	
	/**
	 * A null array clears the list and shows the empty text and a toast; a non-null array, even an
	 * empty one, gets a new adapter and hides the empty text.
	 */
	public void updateListView(CLVoucherInfoHld[] voucherInfos) {
		ListView listView = (ListView) findViewById(android.R.id.list);
		TextView txtEmpty = (TextView) findViewById(android.R.id.empty);
		
		if (voucherInfos != null) {
			CLVouchersAdapter adapter = new CLVouchersAdapter(getContext(), voucherInfos);
			listView.setAdapter(adapter);
			if (txtEmpty != null)
				txtEmpty.setVisibility(View.GONE);
		} else {
			listView.setAdapter(null);
			if (txtEmpty != null)
				txtEmpty.setVisibility(View.VISIBLE);
			Toast.makeText(getContext(), 
					String.format(getContext().getString(R.string.no_data_found_msg), getContext().getString(R.string.vouchers)), 
					Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void setStatus(String sStatus) {
	}
	
	@Override
	public void handleResponse(int iRequestType, final Object[] objResponse, Object[] objReqCacheData) {
		if (iRequestType == CLFocusController.REQ_GET_VOUCHERS && objResponse != null) {
			CLMainActivity.getGUIHandler().post(new Runnable() {
				@Override
				public void run() {
					updateListView((CLVoucherInfoHld[]) objResponse[0]);
				}
			});
		} else if (iRequestType == CLFocusController.REQ_GET_EDIT_VOUCHER_FIELDS && objResponse != null) {
			CLMainActivity.getGUIHandler().post(new Runnable() {
				@Override
				public void run() {
					// A one-element reply carries only a message in element 0, shown as a warning;
					// longer replies must hold at least 21 elements, read by position below.
					if (objResponse.length > 1) {
						CLTransDashletView clTransDashletView = new CLTransDashletView(getContext(), (Boolean) objResponse[6], (Byte) objResponse[7], (Byte) objResponse[8], (String) objResponse[11], (short[]) objResponse[14], (String) objResponse[15]);
						clTransDashletView.setEditInfo((String) objResponse[0], (Byte) objResponse[16], (Integer) objResponse[17], (Boolean) objResponse[18], (Object[]) objResponse[19], (Integer) objResponse[20]);
						IAppScreen clAppScreen = CLDashletManager.getInstance().getAppScreen();
						clAppScreen.setDashletView(clTransDashletView.getTransDashletView((CLTransFieldHld[]) objResponse[2], (CLTransFieldHld[]) objResponse[3], (CLTransFieldHld[]) objResponse[4], iVoucherType, (String[][]) objResponse[1], (Object[]) objResponse[5]), false);
						String sTitle = clAppScreen.getMainTitle();
						// Element 0 is appended to whatever title is current, so title T and
						// element V become T-V.
						clAppScreen.setMainTitle(sTitle + "-" + (String) objResponse[0]);
						clTransDashletView.setMenu();
						clTransDashletView.setBalance((Double) objResponse[10]);
						clTransDashletView.setYesterdayBal((Double) objResponse[13]);
					} else {
						CLUIUtil.showWarningMsg(((String) objResponse[0]), getContext());
					}
				}
			});
		}
	}
	
	/**
	 * On a failed request only the progress bar is closed; the list keeps its contents.
	 */
	@Override
	public void handleError() {
		CLMainActivity.getInstance().closeProgressBar();
	}

	@Override
	public void onSearch(View searchView) {
		// Only an EditText source triggers a search; the text is trimmed, so whitespace-only input
		// falls back to the unfiltered load.
		if (searchView != null && searchView instanceof EditText) {
			EditText etSearch = (EditText)searchView;
			String sSearchText = etSearch.getText().toString().trim();
			getVouchers(sSearchText);
		}
	}
}
