package com.zennoza.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.zennoza.db.CLDBStore;
import com.zennoza.net.IConnection;
import com.zennoza.printer.CLPrinterUtil;
import com.zennoza.ui.holder.CLBaseHld;
import com.zennoza.ui.holder.CLBinHld;
import com.zennoza.ui.holder.CLKeyValueSI;
import com.zennoza.ui.holder.CLKeyValueSSI;
import com.zennoza.ui.holder.CLTransDashletHld;
import com.zennoza.ui.holder.CLTransFieldHld;
import com.zennoza.ui.table.TableView;
import com.zennoza.util.CLStringUtil;
import com.zennoza.util.CLUIUtil;
import com.zennoza.util.Utilities;

import java.io.IOException;
import java.util.ArrayList;

public class CLTransDashletView extends LinearLayout implements ITransDashlet, IConnection {

	private CLTransFieldHld[] 	clBodyFields = null;	
	
	private String 				sVoucherNo = "";
	private double 				dPending = 0;
	/**
	 * Column and field indexes are bytes and stay at -1 until their field is found. Loops indexing
	 * with bytes assume fewer than 128 fields.
	 */
	private byte 				iQtyIndex = -1;
	private byte 				iRateIndex = -1;
		
	private byte 				iGSTExIndex = -1;
	private byte 				iGSTInIndex = -1;
	private byte 				iProdIndex = -1;
	private byte 				iDiscIndex = -1;
	private byte 				iBatchNoIndex = -1;
	private byte 				iBinIndex = -1;
	private byte 				iDateIndex = -1;
	private byte 				iBookIndex = -1;
	private byte 				iCodeIndex = -1;
	private byte 				iCurrIndex = -1;
	private byte 				iCurrConvIndex = -1;
	private byte 				iSignIndex = -1;	
	private byte 				iPhotoIndex = -1;	
	private byte 				iDueDateIndex = -1;	
	private byte 				iUpdateStkIndex = -1;
	public boolean 	isCustomFormula = false;
	private byte[] 					bySignData = null;
	private byte[] 					byPhotoData = null;
	private byte					byStatus;
	private ArrayList<Byte>			addressFieldList = null;
	private String					sSignFldName;
	private String					sPhotoFldName;
	
	private AlertDialog 			linksDlg;
	private AlertDialog 			verifyBatchesDlg;
	
	interface IOnSignCallback {
		void onSignSave();
	}
	
	/**
	 * Footer positions are resolved by name only when a custom formula is in use. Names are
	 * matched case-insensitively after trimming.
	 */
	private void setFooterFldIndexes(CLTransFieldHld[] clFooterFields){		
		
		if(!isCustomFormula || clFooterFields == null)
			return;
		
		for(byte iIndex=0; iIndex<clFooterFields.length; iIndex++){
			
			String sName = clFooterFields[iIndex].getName();
			
			if(sName == null)
				continue;
			
			sName = sName.toLowerCase().trim();
			
			if(sName.equals("gst exclusive")){
				iGSTExIndex = iIndex;
			}else if(sName.equals("gst inclusive")){
				iGSTInIndex = iIndex;
			}else if(sName.equals("discount amt")){
				iDiscIndex = iIndex;
			}
		}
	}
	
	/**
	 * Header positions are resolved from the field ids. The configured signature and photo field
	 * names are matched only when no id matched first, and those fields are switched to type 2.
	 */
	private void setHeaderFldIndexes(CLTransFieldHld[] clHeaderFields){
		if(clHeaderFields != null){
			// The address list is rebuilt on every call, so indexes from earlier calls are
			// dropped.
			addressFieldList = new ArrayList<Byte>();
			for(byte iIndex=0; iIndex<clHeaderFields.length; iIndex++){
				if(clHeaderFields[iIndex].getId() == 2){
					iDateIndex = iIndex;
				}else if(clHeaderFields[iIndex].getId() == 4){
					iBookIndex = iIndex;
				}else if(clHeaderFields[iIndex].getId() == 3){
					iCodeIndex = iIndex;
				}else if(clHeaderFields[iIndex].getId() == 16){
					iCurrIndex = iIndex;
				}else if(clHeaderFields[iIndex].getId() == 17){
					iCurrConvIndex = iIndex;
				}else if(clHeaderFields[iIndex].getId() == 5){
					iDueDateIndex = iIndex;
				}else if(clHeaderFields[iIndex].getId() == 6){
					iUpdateStkIndex = iIndex;
				}else if(sSignFldName != null && sSignFldName.length() > 0 && clHeaderFields[iIndex].getName().equalsIgnoreCase(sSignFldName)){
					iSignIndex = iIndex;	
					clHeaderFields[iIndex].setType((byte) 2);
				}else if(sPhotoFldName != null && sPhotoFldName.length() > 0 && clHeaderFields[iIndex].getName().equalsIgnoreCase(sPhotoFldName)){
					iPhotoIndex = iIndex;	
					clHeaderFields[iIndex].setType((byte) 2);
				}
							
				// flag bit 1 marks the field as part of the address
				if(Utilities.checkBit(clHeaderFields[iIndex].getFlags(), 1))
					addressFieldList.add(Byte.valueOf(iIndex));
			}
		}
	}
		
	/**
	 * Joins the values of the address-flagged header fields with commas, in field order. Returns
	 * null when no field is flagged.
	 */
	private String getAddress(){
		String 		sAddress = null;
		if(addressFieldList != null && addressFieldList.size() > 0){
			CLTransView clHeaderView = this.getHeaderView();
			View[] clViews = clHeaderView.getViews();			
			sAddress = "";
			for(byte byIndex=0; byIndex < addressFieldList.size(); byIndex++){
				sAddress += clHeaderView.getViewValue(clViews[addressFieldList.get(byIndex).byteValue()], true);
				if(byIndex != addressFieldList.size() - 1){
					sAddress += ",";
				}
			}
		}
		return sAddress;
	}

	
	/**
	 * Flattens the body table row by row into one array, so cell (r, c) sits at r * column count +
	 * c. For example, with 5 columns, row 2 column 1 is at index 11.
	 */
	private String[] getBodyValues(){
		
		String[]	sBodyValues = null;
		String 		sCellVal = null;
		Object 		objVal = null;
		
		if(clBodyFields != null){
			int iColCount = clBodyFields.length;
			TableView clBodyTable = this.getBodyTable();
			short iRowsCount = clBodyTable.getRowsCount();
			short iCount = 0;
			// Returns null when no body fields are set.
			sBodyValues = new String[iRowsCount * iColCount];
			
			for(short iRowIndex = 0; iRowIndex < iRowsCount; iRowIndex++){
				for(short iColIndex = 0; iColIndex < iColCount; iColIndex++){			
					objVal = clBodyTable.getTagAt(iRowIndex, iColIndex);
					if(objVal instanceof CLKeyValueSI){
						// The batch column uses the holder's text form. Other key-value cells
						// contribute only their value.
						if(iBatchNoIndex == iColIndex){
							sBodyValues[iCount] = String.valueOf(((CLKeyValueSI)objVal).toString());
						}else{
							sBodyValues[iCount] = String.valueOf(((CLKeyValueSI)objVal).getValue());
						}
					}else if(objVal instanceof CLBinHld){
						sBodyValues[iCount] = ((CLBinHld) objVal).toFocusString();
					}else{
						sCellVal = clBodyTable.getValueAt(iRowIndex, iColIndex);
						if(sCellVal == null)
							sBodyValues[iCount] = "";
						else
							sBodyValues[iCount] = (String) sCellVal;					
					}					
					iCount++;
				}
			}
		}
		return sBodyValues;
	}
	
	@SuppressWarnings("boxing")
	private Object[] getLineItemsToVerify(){
		
		Object[] 	objArrValues = null;
		if(iProdIndex < 0 || iQtyIndex < 0 || iRateIndex < 0 || iBatchNoIndex < 0 || iBinIndex < 0)
			return objArrValues;
				
		TableView clBodyTable = this.getBodyTable();
		short iRowsCount = clBodyTable.getRowsCount();		
		objArrValues = new Object[iRowsCount];		
		// dPending is reset and then summed with the quantity of every row, for the verification
		// dialog.
		dPending = 0;
		
		for(short iRowIndex = 0; iRowIndex < iRowsCount; iRowIndex++){
			String sQty = clBodyTable.getValueAt(iRowIndex, iQtyIndex);
			String sBatchNo = clBodyTable.getValueAt(iRowIndex, iBatchNoIndex);
			CLBinHld clBinHld = (CLBinHld) clBodyTable.getTagAt(iRowIndex, iBinIndex);
			dPending += getValFromString(sQty);		
			objArrValues[iRowIndex] = new Object[]{clBodyTable.getTagAt(iRowIndex, iProdIndex), sQty, sBatchNo, clBodyTable.getValueAt(iRowIndex, iRateIndex), clBinHld};				
		}
		return objArrValues;
	}

	@SuppressLint("NewApi")
	public void showMap(){
		String sAddress = getAddress();		
        
        Intent intent = new Intent(getContext(), CLMapActivity.class);
	    intent.putExtra("address", sAddress);
	    CLDashletManager.getInstance().getAppScreen().getActivity().startActivity(intent);
       
	}
	
	@Override
    public void setStatus(String sStatus) {		
	}
	
	@Override
	public void handleResponse(final int iRequestType, final Object[] objResponse, final Object[] objReqCacheData) {
		
		if((iRequestType == 1411 || iRequestType == 1412
				|| iRequestType == 1419) && objResponse != null){
									
			final int 		iStatus = (Integer) objResponse[0];
			final String	sResponse = (String) objResponse[1];
			final Context 	context = getContext();
					
			// Responses arrive off the UI thread, so all view updates are posted to the GUI
			// handler.
			CLMainActivity.getGUIHandler().post(new Runnable() {
				
				@Override
				public void run() {
					
					String sMsg = "";					
					if(iStatus == 1){							
						
						// Request 1412 clears the voucher after saving. Request 1411 keeps it,
						// stores the returned voucher number, and refreshes the signature and
						// photo fields from elements 2 and 3.
						if(iRequestType == 1411 || iRequestType == 1412){
							sMsg = String.format(context.getString(R.string.voucher_saved_message), sResponse);
							CLUIUtil.showMsg(context, sMsg, false, R.string.status, null, false);
							
							if(iRequestType == 1412){
								clearVoucher();
							}else{								
								sVoucherNo = sResponse;
								String sSignVal = (String) objResponse[2];
								setSignatureValue(sSignVal);
								String sPhotoVal = (String) objResponse[3];
								setPhotoValue(sPhotoVal);
							}
						}else if(iRequestType == 1419){
							CLBaseHld clBaseHld = CLDashletManager.getInstance().getAppScreen().getDashlet();						
							
							// Misc bit 1 keeps the voucher on screen after printing so the
							// returned signature can be shown. Without it, the voucher is cleared.
							if(!Utilities.checkBit(((CLTransDashletHld)clBaseHld).getMisc(), (byte) 1)){
								clearVoucher();
							}else{
								String sSignValue = (String) objResponse[4];
								setSignatureValue(sSignValue);
							}
							String sData = null;
							byte[] byPrintData = null;
							// Print content arrives as text for the type 2 printer path and as raw
							// bytes for the service path. Only one of sData and byPrintData is
							// set.
							if(objResponse[2] instanceof String){
								sData = (String) objResponse[2];
							}else{
								byPrintData = (byte[]) objResponse[2];
							}
							boolean isPrintLogo = (Boolean) objResponse[3];
														
							if((sData != null && sData.trim().length() > 0) || (byPrintData != null && byPrintData.length > 0)){
								CLPrinterUtil clPrinterUtil = new CLPrinterUtil();
								
								try {
									String sPrinter = CLDBStore.getInstance(context).getConfigStore().getPrinterName();
									byte 	byPrinterType = CLDBStore.getInstance(context).getConfigStore().getPrinterType();
									boolean isOpend = false;	
									if(byPrinterType == 2){
										// Each line feed is followed by a carriage return for the
										// type 2 printer.
										sData = sData.replaceAll("\n", "\n\r");
										isOpend = clPrinterUtil.openPrinter(context, sPrinter, CLMainActivity.getInstance().getPrinterWaitTime());
										if(isOpend){
											if(isPrintLogo){
												Bitmap bitmap = CLMainActivity.getInstance().getCompanyLogo(getContext(), false);
												if(bitmap != null){
													clPrinterUtil.printImageViaZebra(bitmap);																						
												}
											}
											clPrinterUtil.printData(sData);
											clPrinterUtil.close();
											String sSuccessMsg = String.format(context.getString(R.string.voucher_print_success_msg), sResponse);
											CLUIUtil.showMsg(context, sSuccessMsg, false, R.string.status, null, false);										
										}else{
											CLUIUtil.showMsg(context, String.format(context.getString(R.string.printer_opening_fail_msg), sPrinter), false, R.string.status, null, false);
										}
									}else if(byPrinterType == 1){									
										boolean isPrinted = clPrinterUtil.printDataViaService(CLDashletManager.getInstance().getAppScreen().getActivity(), byPrintData);	
										clPrinterUtil.close();
										if(isPrinted){
											sMsg = String.format(context.getString(R.string.voucher_print_success_msg), sResponse);										
										}else{
											sMsg = String.format(context.getString(R.string.voucher_printed_fail_msg), sResponse);										
										}
										CLUIUtil.showMsg(context, sMsg, false, R.string.status, null, false);
									}
								} catch (IOException e) {		
									CLUIUtil.showMsg(context, String.format(context.getString(R.string.fail_to_print), e.getMessage()), false, R.string.status, null, false);
									e.printStackTrace();
								}
							}else{
								sMsg = String.format(context.getString(R.string.voucher_print_fail_content_empty), sResponse);
								CLUIUtil.showMsg(context, sMsg, false, R.string.status, null, false);
							}
						}												
					}else{
						CLUIUtil.showWarningMsg(sResponse, context);	
					}
				}
			});			
		}else if(iRequestType == 1423 && objResponse != null){
			final boolean isValid = (Boolean) objResponse[0];
			CLMainActivity.getGUIHandler().post(new Runnable() {				
				@Override
				public void run() {
					
					// The layout is looked up by a string resource id used as its view id.
					CLVerifyBatchesLayout clLayout = (CLVerifyBatchesLayout) verifyBatchesDlg.findViewById(R.string.verify_batches);
					if(isValid){
						int iBinId = (Integer) objResponse[1];
						String sBinName = (String) objResponse[2];
						// 1000000002 is the bin name view of the verify batches layout
						((TextView)verifyBatchesDlg.findViewById(1000000002)).setText(sBinName);
						((TextView)verifyBatchesDlg.findViewById(1000000002)).setTag(Integer.valueOf(iBinId));
						((EditText)verifyBatchesDlg.findViewById(R.string.bin_no)).getText().clear();
					}else{
						CLUIUtil.showWarningMsg(R.string.invalid_bin, getContext());
						((EditText)verifyBatchesDlg.findViewById(R.string.bin_no)).requestFocus();
					}					
				}
			});					
		}else if(iRequestType == 1424 && objResponse != null){
			
			final int iProductId = (Integer) objResponse[0];
			final String sBatchNo = (String) objResponse[1];
			final String sProductCode = (String) objResponse[2];				
						
			CLMainActivity.getGUIHandler().post(new Runnable() {
				@Override
				public void run() {
					
					// A product id of zero or below, or an empty batch number, means the scanned
					// code matched nothing.
					if(iProductId <= 0 || sBatchNo.length() <= 0){
						CLUIUtil.showWarningMsg(R.string.invalid_prod_batch, getContext());
					}else{
						
						CLVerifyBatchesLayout clLayout = (CLVerifyBatchesLayout) verifyBatchesDlg.findViewById(R.string.verify_batches);
						short iProdRowIndex = clLayout.getProductRowIndex(iProductId, sBatchNo);
						
						if (iProdRowIndex >= 0) {
							double dUpdateQty = getValueFromView((EditText)verifyBatchesDlg.findViewById(R.string.batch_qty));
							// An empty, unreadable or non-positive batch quantity counts as one
							// unit per scan.
							if(dUpdateQty <= 0)
								dUpdateQty = 1;
							
							String sBin = ((TextView)verifyBatchesDlg.findViewById(1000000002)).getText().toString();
							int iBinId = (Integer) ((TextView)verifyBatchesDlg.findViewById(1000000002)).getTag();
							
							clLayout.updatePendingRow(iProdRowIndex, dUpdateQty, sBin, iBinId);	
							
							String sInfo = "<font color=#ff8c00>" + sProductCode + ",</font> <font color=#2F90B3>" + sBatchNo + "</font>";
							
							// 1000000004 is the info view of the verify batches layout
							((TextView)verifyBatchesDlg.findViewById(1000000004)).setText(Html.fromHtml(sInfo));	
							((EditText)verifyBatchesDlg.findViewById(R.string.batch_no)).getText().clear();
							((EditText)verifyBatchesDlg.findViewById(R.string.batch_qty)).getText().clear();
							
							// Only when every requested quantity has been verified does the
							// positive button become enabled. dPending is the total set by
							// getLineItemsToVerify.
							if(dPending == 0)
								verifyBatchesDlg.getButton(-1).setEnabled(true);								
						} else {
							CLUIUtil.showWarningMsg(String.format(getContext().getString(R.string.product_not_requested), sProductCode), getContext());
						}
					}
				}
			});				
		}else if(iRequestType == 1425 && objResponse != null){
			
			if(iCurrConvIndex >= 0){			
				CLMainActivity.getGUIHandler().post(new Runnable() {
					@Override
					public void run() {
						
						CLTransView clHeaderView = getHeaderView();
						View[] views = clHeaderView.getViews();
										
						// Views are indexed by the positions found in setHeaderFldIndexes.
						// iCurrIndex is used here without a range check of its own.
						if(views != null && (views[iCurrConvIndex] instanceof EditText)){
							((EditText)views[iCurrConvIndex]).setText(CLStringUtil.toDecimalFormat(((Double)objResponse[0]).doubleValue(), CLMainActivity.getDecimalFormats()));
						}
						
						if(views != null && (views[iCurrIndex] instanceof Spinner)){
							
							CLKeyValueSSI clKeyValueSSI = (CLKeyValueSSI)((Spinner)views[iCurrIndex]).getSelectedItem();
							TextView txtNetValue = (TextView)findViewById(R.string.net_value);
							// The net value text is rebuilt from the currency's second key and the
							// amount kept in the view's tag.
							txtNetValue.setText(String.valueOf(clKeyValueSSI.getSecondKey()) + ". " + CLStringUtil.toDecimalFormat(((Double)txtNetValue.getTag()).doubleValue(), CLMainActivity.getDecimalFormats()));				
						}						
					}
				});
			}
		}else if(iRequestType == 1426 && objResponse != null){
						
			CLMainActivity.getGUIHandler().post(new Runnable() {
				@Override
				public void run() {
					byte byStatus = (Byte)objResponse[0];
					// Request element 1 of the cached data tells whether the image was a photo or
					// a signature. Element 0 holds the signature callback.
					boolean isGetPhoto = (Boolean)objReqCacheData[1];
					if(byStatus == 1){
						if(isGetPhoto){
							byPhotoData = (byte[])objResponse[1];					
							showCapturePhoto();
						}else{
							bySignData = (byte[])objResponse[1];					
							showSignature((IOnSignCallback) objReqCacheData[0]);
						}
					}else if(byStatus == -1){
						Toast.makeText(getContext(), R.string.img_too_big, Toast.LENGTH_SHORT).show();
					}else if(byStatus == -2){
						Toast.makeText(getContext(), R.string.img_file_not_found, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getContext(), R.string.img_load_failed, Toast.LENGTH_SHORT).show();
					}					
				}
			});							
		}else if(iRequestType == 1427 && objResponse != null){
			
			CLMainActivity.getGUIHandler().post(new Runnable() {				
				@Override
				public void run() {
					setPendingList((String[][])objResponse[0]);
				}
			});
		}else if(iRequestType == 1428 && objResponse != null){
			
			CLMainActivity.getGUIHandler().post(new Runnable() {				
				@Override
				public void run() {
					setLinksData((String[])objResponse[0], (Object[])objResponse[1], objReqCacheData);
				}
			});
		}
	}

	@Override
	public void handleError() {
		CLMainActivity.getInstance().closeProgressBar();
	}

	private void setPendingList(String[][] sData){
		TableView tblView = (TableView)linksDlg.findViewById(R.string.pending_list);
		if(tblView != null){
			
			SparseArray<Double> arrLinkInfo = getLinkInfoFromBody();
			
			if(sData != null){
				
				int 		iLinkId = 0;
				
				for(short i=0; i<sData.length; i++){
					
					try{
						// iLinkId is declared outside the loop and is not reset. A row whose
						// column 5 fails to parse keeps the id of the previous row.
						iLinkId = Integer.parseInt(sData[i][5]);
					}catch(NumberFormatException e){
					}
					
					double 		dQty = getValFromString(sData[i][3]);					
					
					// When no body rows link to this pending entry, or the link id is missing or
					// unparsable, the row is listed with its full quantity.
					if(arrLinkInfo != null && arrLinkInfo.size() > 0 && iLinkId > 0){						
						// The quantity still pending is the server quantity minus what the body
						// already links, e.g. 10 pending with 4 in the body shows 6. A row that
						// drops to zero or below is left out of the list.
						if(arrLinkInfo.indexOfKey(iLinkId) >= 0 && dQty > 0){
							dQty = dQty - arrLinkInfo.get(iLinkId).doubleValue();							
							if(dQty > 0){
								sData[i][3] = String.valueOf(dQty);
								tblView.insertRow(sData[i]);
							}
						}else{
							tblView.insertRow(sData[i]);
						}
					}else{
						tblView.insertRow(sData[i]);
					}
				}
			}
		}
	}
	
}
