/*
 * Starts a sync of one master type or of the product list through CLFocusController, and receives
 * the answer through the IConnection callbacks. Each answer is posted to the GUI handler, where a
 * CLSyncTask writes the received records to the local store in the background under a progress
 * dialog. When the task ends, a success message is shown and the ISyncCallback given to the
 * constructor is told which type finished.
 */
package com.zennoza.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zennoza.Constants;
import com.zennoza.db.CLDBStore;
import com.zennoza.net.CLFocusController;
import com.zennoza.net.CLStatusThread;
import com.zennoza.net.IConnection;
import com.zennoza.ui.holder.CLKeyValueSI;
import com.zennoza.ui.holder.CLSyncInfoHld;

public class CLSyncUtil implements IConnection{

	private Context context;
	private ISyncCallback clCallback = null;
	public CLSyncUtil(Context context, ISyncCallback clCallback){
		this.context = context;
		this.clCallback = clCallback;
	}

	/**
	 * The records arrive later through handleResponse, not as a return value.
	 */
	public void syncMaster(byte bySyncType){
		if(bySyncType == Constants.M_PRODUCTS)
			CLFocusController.getInstance().getSyncProducts(this, context, bySyncType);			
		else
			CLFocusController.getInstance().getSyncMasters(this, context, bySyncType);	
	}

	public String getMasterName(byte bySyncType){
		String[] sTagNames = CLMainActivity.getTagNames();
		// Type 7 maps to index 0 and type 13 to index 6. A type below 7 or past the end of the
		// array throws ArrayIndexOutOfBoundsException, so products are named by a fixed string
		// instead.
		return sTagNames[bySyncType - 7];
	}

	@Override
	public void setStatus(String sStatus) {	
	}

	@Override
	public void handleResponse(int iRequestType, final Object[] objResponse, Object[] objReqCacheData) {
		// 1416: product list response, 1417: master data response
		if(iRequestType == CLFocusController.REQ_GET_SYNC_PRODUCTS && objResponse != null){
			// A null response is ignored. A products response holds the record array at index 0,
			// while a masters response holds the type as a Byte at index 0 and the array at index
			// 1.
			final CLSyncInfoHld[] clSyncProducts = (CLSyncInfoHld[]) objResponse[0];
			// Posted to the GUI handler so that the AsyncTask is started and the Toast is shown
			// from the main thread.
			CLMainActivity.getGUIHandler().post(new Runnable() {
				@Override
				public void run() {
					// No products (a null list) shows a message and leaves the stored table as it is.
					if(clSyncProducts != null){
						CLSyncTask clSyncTask = new CLSyncTask(Constants.M_PRODUCTS);
						clSyncTask.execute(clSyncProducts);	
					}
					else
						Toast.makeText(context, String.format(context.getString(R.string.no_data_found_msg), "Products"), Toast.LENGTH_SHORT).show();
				}
			});
		}else if(iRequestType == CLFocusController.REQ_GET_SYNC_MASTERS && objResponse != null){
			// The type comes from the response itself, so each posted task writes the records to
			// the type they belong to.
			final byte bySyncType = (Byte) objResponse[0];
			final CLSyncInfoHld[] clSyncInfos = (CLSyncInfoHld[]) objResponse[1];
			CLMainActivity.getGUIHandler().post(new Runnable() {
				@Override
				public void run() {
					if(clSyncInfos != null){
						CLSyncTask clSyncTask = new CLSyncTask(bySyncType);
						clSyncTask.execute(clSyncInfos);
					}
					else
						Toast.makeText(context, String.format(context.getString(R.string.no_data_found_msg), getMasterName(bySyncType)), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private void onSyncDone(byte bySyncType){
		String sTagName = "Products";
		if(bySyncType != Constants.M_PRODUCTS)
			sTagName = getMasterName(bySyncType);
		Toast.makeText(context, String.format(context.getString(R.string.sync_success_msg), sTagName), Toast.LENGTH_LONG).show();
		if(clCallback != null)
			clCallback.onSyncDone(bySyncType);
	}

	@Override
	public void handleError() {
		CLMainActivity.getInstance().closeProgressBar();
	}

	private class CLSyncTask extends AsyncTask<CLSyncInfoHld[], String, Integer>{		
		private ProgressDialog progressDialog = null;
		private byte bySyncType;
		public CLSyncTask(byte bySyncType){
			this.bySyncType = bySyncType;		
		}
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(context.getString(R.string.action_sync));
			// Hides the shared status dialog before showing this task's non-cancelable one, so
			// only one progress dialog is visible during the write.
			CLStatusThread.progressDialog.hide();
			progressDialog.show();
		}
		@Override
		protected Integer doInBackground(CLSyncInfoHld[]... params) {
			CLDBStore.CLSyncInfoStore clSyncInfoStore = CLDBStore.getInstance(context).getSyncInfoStore();
			// The master table is prepared before any insert. For products, the units table is
			// prepared too, and it receives each product's units keyed by that product's master
			// id.
			clSyncInfoStore.createSyncMasterTable(bySyncType, true);		
			if(bySyncType == Constants.M_PRODUCTS) 
				clSyncInfoStore.createUnitsTable(true);

			CLSyncInfoHld[] clSyncMasters = params[0];				
			for(int iIdx = 0; iIdx < clSyncMasters.length; iIdx++)
			{
				CLSyncInfoHld clMaster = clSyncMasters[iIdx];
				clSyncInfoStore.addSyncMaster(bySyncType, clMaster);			
				if(bySyncType == Constants.M_PRODUCTS){
					CLKeyValueSI[] clUnits = clMaster.getUnits();
					if(clUnits != null){
						for (int i = 0; i < clUnits.length; i++) {
							clSyncInfoStore.addUnit(clMaster.getMasterId(), clUnits[i]);						
						}
					}
				}
				// The counter is zero-based, so three records show 0/3, 1/3 and 2/3, and 3/3 never
				// appears before the dialog closes.
				publishProgress(context.getString(R.string.action_sync) + iIdx + "/" + clSyncMasters.length);
			}
			// An empty array still reaches this point, recording this type with a count of 0.
			clSyncInfoStore.createSyncTable(false);
			clSyncInfoStore.addSync(bySyncType, clSyncMasters.length);
			return clSyncMasters.length;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the success message and the callback run.
			progressDialog.dismiss();		
			onSyncDone(bySyncType);
		}		

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			progressDialog.setMessage(values[0]);
		}		
	}
}
