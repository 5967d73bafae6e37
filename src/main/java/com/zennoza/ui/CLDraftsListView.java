/*
 * Shows stored drafts as a clickable list and reposts a chosen draft through CLFocusController,
 * acting as its own IConnection for the reply. Content is only built when getDraftsListView is
 * called after construction. iDraftId carries the clicked draft from the confirmation dialog to
 * handleResponse, which deletes that draft and rebuilds the list on the GUI handler.
 */
package com.zennoza.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennoza.db.CLDBStore;
import com.zennoza.net.CLFocusController;
import com.zennoza.net.IConnection;
import com.zennoza.ui.comp.adapter.CLSimpleStringAdapter;
import com.zennoza.ui.holder.CLKeyValueSSI;
import com.zennoza.util.CLUIUtil;

public class CLDraftsListView extends LinearLayout implements AdapterView.OnItemClickListener, IConnection{

	/**
	 * Holds the id of the draft being reposted; set back to 0 once a repost response has been
	 * handled.
	 */
	private int iDraftId = 0;

	public CLDraftsListView(Context context){
		super(context);
	}

	public CLDraftsListView getDraftsListView(){
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		addViews(); 
		return this;
	}

	private void addViews(){

		Context context = getContext(); 
		// A null or empty result shows the no-data text instead of a list.
		CLKeyValueSSI[] drafts = CLDBStore.getInstance(context).getDraftStore().getAllDrafts();
		if(drafts != null && drafts.length >0){
			CLSimpleStringAdapter adaptor  = new CLSimpleStringAdapter(context, drafts, CLUIUtil.toDip(context, 60),true);
			ListView listView = new ListView(context);
			listView.setId(android.R.id.list);
			listView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			listView.setVerticalScrollBarEnabled(false);
			listView.setBackgroundColor(Color.WHITE);

			listView.setOnItemClickListener(this);
			listView.setDivider(new ColorDrawable(Color.LTGRAY));
			listView.setDividerHeight(1);
			listView.setAdapter(adaptor);
			addView(listView);
		}else{
			TextView txtView = new TextView(context);
			txtView.setId(android.R.id.empty);
			txtView.setText(String.format(getContext().getString(R.string.no_data_found_msg), getContext().getString(R.string.drafts)));
			txtView.setPadding(10, 5, 0, 0);
			addView(txtView);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
		final CLKeyValueSSI clKeyValueSSI = (CLKeyValueSSI) parentView.getItemAtPosition(position);
		// Stored in the field rather than a local because handleResponse needs the same id after
		// the reply arrives.
		iDraftId = clKeyValueSSI.getValue();
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext())
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.repost_draft)
		.setMessage(String.format(getContext().getString(R.string.repost_draft_confirm_msg),clKeyValueSSI.getSecondKey(),iDraftId))

		.setPositiveButton(R.string.positive_btn_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// A null result means the draft's data could not be loaded, so a warning is shown
				// and no repost is sent.
				byte[] byData = CLFocusController.getInstance().getDraftData(getContext(), iDraftId);
				if(byData != null){
					CLFocusController.getInstance().repost(CLDraftsListView.this, getContext(), byData);
				}else{
					CLUIUtil.showWarningMsg(R.string.draft_file_not_found, getContext());
				}
			}
		})
		.setNegativeButton(R.string.negative_btn_no, null);
		alertDialog.show();
	}

	@Override
	public void setStatus(String sStatus) {
	}

	@Override
	public void handleResponse(int iRequestType, Object[] objResponse, Object[] objReqCacheData) {
		// Other request types and a null response are ignored; the response is read as a status
		// Integer at index 0 and a message String at index 1.
		if(iRequestType == CLFocusController.REQ_REPOST_DRAFT && objResponse != null){
			final int iStatus = (Integer)objResponse[0];
			final String sResponse = (String)objResponse[1];						

			Handler guiHandler = CLMainActivity.getGUIHandler();
			// View changes and messages are posted to the handler from
			// CLMainActivity.getGUIHandler rather than run on the calling thread.
			guiHandler.post(new Runnable() {
				@Override
				public void run() {
					// The draft is deleted whether or not the status is 1; a status of 1 shows the
					// saved message with the response text, any other status shows the response as
					// a warning.
					CLFocusController.getInstance().deleteDraft(getContext(), iDraftId);
					iDraftId = 0;
					if(iStatus == 1){
						String smsg = String.format(getContext().getString(R.string.voucher_saved_message), sResponse);						
						CLUIUtil.showMsg(getContext(), smsg, false, R.string.status, null, false);
					}else{
						CLUIUtil.showWarningMsg(sResponse, getContext());
					}
					// Rebuilding from the store drops the deleted draft from the list, or shows
					// the no-data text if it was the last one.
					removeAllViews();
					addViews();
				}											
			});													
		}
	}

	@Override
	public void handleError() {
		// Only closes the progress bar; iDraftId keeps its value and the list is not rebuilt.
		CLMainActivity.getInstance().closeProgressBar();		
	}
}
