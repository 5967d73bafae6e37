package com.zennoza.ui;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ui.CLCameraUtil;
import com.zennoza.db.CLDBStore;
import com.zennoza.net.CLFocusController;
import com.zennoza.net.IConnection;
import com.zennoza.ui.comp.CLSignatureView;
import com.zennoza.ui.holder.CLBaseHld;
import com.zennoza.ui.holder.CLTransDashletHld;
import com.zennoza.ui.holder.CLTransFieldHld;
import com.zennoza.ui.table.TableView;
import com.zennoza.util.CLUIUtil;
import com.zennoza.util.Utilities;

public class CLTransDashletView extends LinearLayout implements ITransDashlet, IConnection
{		
	private AlertDialog linksDlg;
	private Object [] objAuthInfo;
	private AlertDialog verifyBatchesDlg;
	private CLTransFieldHld [] clBodyFields = null;
	private String sVoucherNo = "";
	private byte iQtyIndex = -1;
	private byte iRateIndex = -1;
	private byte iGrossIndex = -1;
	private byte iUnitIndex = -1;
	private byte iProdIndex = -1;
	private byte iAmtIndex = -1;
	private byte iLineDiscIndex = -1;
	private byte iDescriptionIndex = -1;
	private byte iSchemeIndex = -1;
	private byte iBatchNoIndex = -1;
	private byte iBinIndex = -1;
	private byte iBodyCodeIndex = -1;
	private byte iSignIndex = -1;
	private byte iPhotoIndex = -1;
	private byte iDispLinkIndex = -1;
	private int iDataLocked = 0;
	private byte byCreditChkPassed = -1;
	private byte [] bySignData = null;
	private byte [] byPhotoData = null;
	private byte bySchemeEnabled;
	private String sSignFldName;
	private String sPhotoFldName;
	private short [] iLinkOptions;

	interface IOnSignCallback
	{
		void onSignSave();
	}

	private void saveVoucher(final String sVoucherTitle,final String sVoucherNo,final int iVoucherType ,final Object [] objHeaderValues,final Object [] objFooterValues,final Object [] sBodyFields,final short iRowsCount,final String [] sBodyValues,final boolean isSaveAndNew,final boolean isPrintVoucher,final boolean isPrintOnly)
	{
		// A zero credit check result shows the credit limit warning first, and the voucher is
		// saved only when the user confirms it; any other value saves straight away.
		if(byCreditChkPassed==0)
		{
			DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					save(sVoucherTitle, sVoucherNo, iVoucherType, objHeaderValues, objFooterValues, sBodyFields, iRowsCount, sBodyValues, isSaveAndNew, isPrintVoucher,isPrintOnly);
				}
			};
			CLUIUtil.showMsg(getContext(), getContext().getString(R.string.credit_limit_msg), false, R.string.warning, listener, false, false);
		}
		else
			save(sVoucherTitle, sVoucherNo, iVoucherType, objHeaderValues, objFooterValues, sBodyFields, iRowsCount, sBodyValues, isSaveAndNew, isPrintVoucher,isPrintOnly);
	}
	private void save(final String sVoucherTitle,final String sVoucherNo,final int iVoucherType ,final Object [] objHeaderValues,final Object [] objFooterValues,final Object [] sBodyFields,final short iRowsCount,final String [] sBodyValues,final boolean isSaveAndNew,final boolean isPrintVoucher,final boolean isPrintOnly)
	{
		CLBaseHld clBaseHld = CLDashletManager.getInstance().getAppScreen().getDashlet();
		short iMisc = ((CLTransDashletHld)clBaseHld).getMisc();
		final boolean isDraftMode;
		// Only printer type 1 prints in final mode; any other type sends the voucher as a draft.
		if(CLDBStore.getInstance(getContext()).getConfigStore().getPrinterType()==1)
			isDraftMode=false;
		else
			isDraftMode=true;
		// Bit 4 of the misc flags turns on signature capture. Without it the signature field and
		// data are sent as null, but the photo is still sent.
		if(Utilities.checkBit(iMisc, (byte)4))
		{
			boolean isShowSignDlg=false;
			// For an existing voucher with a signature column, the signature dialog opens only
			// when there is neither a signature in memory nor a stored signature file.
			if(sVoucherNo.trim().length() > 0 && iSignIndex >=0 && objHeaderValues != null && objHeaderValues.length >0)
			{
				String sFile=getSignatureValue();
				if(bySignData == null && ( sFile == null || sFile.trim().length() == 0))
				{
					isShowSignDlg=true;
				}
			}
			else  if(!isPrintOnly)
			{
				if(bySignData == null)
				{
					isShowSignDlg=true;
				}
			}
			// When the dialog is needed, the save is sent from the signature callback, after
			// bySignData has been filled. Cancelling the dialog sends nothing.
			if(isShowSignDlg)
			{
				final boolean isDraft=isDraftMode;
				CLTransDashletView.IOnSignCallback clCallback=new CLTransDashletView.IOnSignCallback() {
					
					@Override
					public void onSignSave() {
						CLFocusController.getInstance().saveVoucher(CLTransDashletView.this, getContext(), sVoucherTitle, sVoucherNo, iVoucherType, objHeaderValues, objFooterValues, sBodyFields, iRowsCount, sBodyValues, isSaveAndNew,sSignFldName,bySignData,sPhotoFldName,byPhotoData,isPrintVoucher,byCreditChkPassed==2,isDraft,isPrintOnly,getNetAmount());
					}
				};
				showSignatureDlg(clCallback);
			}
			else
				CLFocusController.getInstance().saveVoucher(CLTransDashletView.this, getContext(), sVoucherTitle, sVoucherNo, iVoucherType, objHeaderValues, objFooterValues, sBodyFields, iRowsCount, sBodyValues, isSaveAndNew,sSignFldName,bySignData,sPhotoFldName,byPhotoData,isPrintVoucher,byCreditChkPassed==2,isDraftMode,isPrintOnly,getNetAmount());
		}
		else
			CLFocusController.getInstance().saveVoucher(CLTransDashletView.this, getContext(), sVoucherTitle, sVoucherNo, iVoucherType, objHeaderValues, objFooterValues, sBodyFields, iRowsCount, sBodyValues, isSaveAndNew,null,null,sPhotoFldName,byPhotoData,isPrintVoucher,byCreditChkPassed==2,isDraftMode,isPrintOnly,getNetAmount());
	}

	@Override
	public void verify() {
		AlertDialog.Builder dlgBuilder=new AlertDialog.Builder(getContext());
		Object [] objItemsToVerify= getLineItemsToVerify();
		final CLVerifyBatchesLayout clBinItemsLayout=new CLVerifyBatchesLayout(getContext(),objItemsToVerify);
		clBinItemsLayout.setId(R.string.verify_batches);
		dlgBuilder.setView(clBinItemsLayout);
		dlgBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TableView clBodyTable = getBodyTable();
				// copy the verified bin values back into the body table
				TableView tblPending=(TableView)verifyBatchesDlg.findViewById(1000000006);
				short iRowsCount=tblPending.getRowsCount();
				short iBinColIndex=6;
				for(short iRowIndex=0;iRowIndex < iRowsCount;iRowIndex++)
					clBodyTable.setValueAt(iRowIndex,iBinIndex, tblPending.getValueAt(iRowIndex,iBinColIndex), tblPending.getTagAt(iRowIndex,iBinColIndex));
				short iMenuRights = CLDashletManager.getInstance().getAppScreen().getMenuRights();
				// Saving after verification needs positive menu rights with bit 2 set; otherwise
				// only the bin values are updated.
				if(iMenuRights > 0 && Utilities.checkBit(iMenuRights, (byte)2))
					save(CLDashletManager.getInstance().getAppScreen().getMainTitle(),true);
			}
		});
		dlgBuilder.setNegativeButton(R.string.cancel,null);
		verifyBatchesDlg=dlgBuilder.create();
		verifyBatchesDlg.setTitle(R.string.verify_batches);
		verifyBatchesDlg.show();
		// getButton returns the button only after show(), so disabling the OK button and sizing
		// the window must come after it.
		verifyBatchesDlg.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
		verifyBatchesDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		verifyBatchesDlg.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void loadLinks() {
		CLLinksLayout layout=new CLLinksLayout(getContext());
		AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
		builder.setView(layout);
		builder.setTitle(R.string.pending_list);
		linksDlg=builder.create();
		linksDlg.show();
		linksDlg.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		getLinks();
	}
	private void getLinks()
	{
		CLTransView clBodyView=getBodyView();
		int [] iArrTagsVals = getHeaderTags();
		iArrTagsVals = clBodyView.getTags(iArrTagsVals);
		int iBookId=getBookId();
		
		// Reads entries 0 and 2 of iLinkOptions, so the array must hold at least three values.
		CLFocusController.getInstance().getLinks(this, getContext(),getVouchertype(),iLinkOptions[0],iLinkOptions[2],iArrTagsVals,iBookId);
	}
	/**
	 * Returns null when the body table has no rows. Otherwise it maps each link id above zero to
	 * the total quantity of the rows that carry it. For example, rows with link ids 7, 7, 9 and
	 * quantities 2, 3, 4 give {7: 5.0, 9: 4.0}.
	 */
	private SparseArray<Double> getLinkInfoFromBody()
	{
		TableView bodyTable=getBodyTable();
		int iRowsCount=bodyTable.getRowsCount();
		SparseArray<Double> arrLinkInfo=null;
		if(iRowsCount > 0)
		{
			arrLinkInfo=new SparseArray<Double>();
			
			// The link id is read from the third column from the end of the body table.
			short iLinkIdIndex=(short) (bodyTable.getColumnsCount()-3);
			int iLinkId=0;
			for(short iRowIndex=0;iRowIndex < iRowsCount;iRowIndex++)
			{
				try
				{
					iLinkId=Integer.parseInt(bodyTable.getValueAt(iRowIndex,iLinkIdIndex));
				}
				catch (NumberFormatException e) {}
				if(iLinkId > 0)
				{
					// The sum is worked out once, at the first row with a given link id, by
					// rescanning every row; later rows with the same id are skipped.
					if(arrLinkInfo.indexOfKey(iLinkId) < 0)
					{
						double dSumQty=0d;
						if(iQtyIndex > 0)
						{
							for(short iIndex=0;iIndex < iRowsCount;iIndex++)
							{
								int iRowLinkId=0;
								try
								{
									iRowLinkId=Integer.parseInt(bodyTable.getValueAt(iIndex,iLinkIdIndex));
								}
								catch (NumberFormatException e) {}
								if(iRowLinkId > 0 && iRowLinkId == iLinkId)
									dSumQty+=getValFromBodyTable(iIndex, iQtyIndex);
							}
						}
						arrLinkInfo.put(iLinkId, dSumQty);
					}
				}
			}
		}
		return arrLinkInfo;
	}
	public void capturePhoto()
	{
		// A stored photo is downloaded only for an existing voucher that has a photo field and
		// column and no photo captured in this session. In every other case the camera opens
		// directly.
		if(sVoucherNo.trim().length() > 0 && sPhotoFldName != null && sPhotoFldName.trim().length() > 0 && iPhotoIndex >=0 && byPhotoData == null)
		{
			String sFile=getPhotoValue();
			if(sFile != null && sFile.trim().length() > 0)
				CLFocusController.getInstance().getImage(this, getContext(), sFile, null, true);
			else
				showCapturePhoto();
		}
		else
			showCapturePhoto();
	}
	public void showCapturePhoto()
	{
		CLCameraUtil.ICameraCallback cameraCallback=new CLCameraUtil.ICameraCallback() {
			
			@Override
			public void onClickOk(byte[] byData) {
				// A null result keeps the previous photo, but the header status is refreshed
				// either way.
				if(byData != null)
				{
					CLTransDashletView.getInstance().setPhotoData(byData);
				}
				getHeaderView().updatePhotoStatus();
			}
		};
		byte[] byData=getPhotoData();
		CLCameraUtil.getInstance().initCamera(CLDashletManager.getInstance().getAppScreen().getActivity(), cameraCallback,byData);
	}
	private SpannableString getAuthStatusVal()
	{
		StringBuilder sStatus=new StringBuilder();
		int iColor=Color.BLACK;
		int iStatus=getApproveStatus();
		// A positive status means approved, zero means pending and a negative value means
		// rejected.
		if(iStatus > 0)
		{
			sStatus.append(getContext().getString(R.string.approved));
			iColor=Color.parseColor("#00FF00");
		}
		else if(iStatus == 0)
		{
			sStatus.append(getContext().getString(R.string.pending));
			iColor=Color.parseColor("#848484");
		}
		else if(iStatus < 0)
		{
			sStatus.append(getContext().getString(R.string.rejected));
			iColor=Color.parseColor("#FE2E2E");
		}
		SpannableString s;
		// When locked, the colour covers only the status word. For example, in "Approved, Locked"
		// only the first 8 characters are coloured.
		if(iDataLocked > 0)
		{
			int ilen=sStatus.length();
			sStatus.append(", " + getContext().getString(R.string.locked));
			s=new SpannableString(sStatus.toString());
			s.setSpan(new ForegroundColorSpan(iColor), 0, ilen, 0);
		}
		else				
		{
			s =new SpannableString(sStatus.toString());
			s.setSpan(new ForegroundColorSpan(iColor), 0, s.length(), 0);
		}
		return s;		
	}
	public void showAuthStatusDlg()
	{
        LinearLayout layout=new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
		TextView txtStatus=new TextView(getContext());
		txtStatus.setText(getAuthStatusVal());
		txtStatus.setPadding(10,10,10,10);
		txtStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP,21);
		txtStatus.setTypeface(Typeface.DEFAULT_BOLD);
		layout.addView(txtStatus);
		// Reads entries 1, 2 and 5, so objAuthInfo must hold at least six entries, and entries 1
		// and 2 must be Strings.
		if(objAuthInfo != null)
		{
			TextView txtView=new TextView(getContext());
			txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			txtView.setText("Edited : " + objAuthInfo[5]);
			txtView.setPadding(10,3,10,3);
			layout.addView(txtView);
			
			TextView txtView1=new TextView(getContext());
			txtView1.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			txtView1.setPadding(10,3,10,3);
			txtView1.setText((String)objAuthInfo[2]);
			layout.addView(txtView1);
			
			TextView txtView2=new TextView(getContext());
			txtView2.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			txtView2.setPadding(10,3,10,3);
			txtView2.setText((String)objAuthInfo[1]);
			layout.addView(txtView2);	
		}
		AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
		builder.setTitle("Authorization Status");
		builder.setView(layout);
		AlertDialog dlg=builder.create();
		dlg.show();	
	}
	
	public void showSignatureDlg(IOnSignCallback callback)
	{
		// Follows the same rule as capturePhoto: the stored signature file is fetched only for an
		// existing voucher with a signature field and column and no signature in memory.
		if(sVoucherNo.trim().length() > 0 && sSignFldName != null && sSignFldName.trim().length() > 0 && iSignIndex >=0 && bySignData == null)
		{
			String sFile=getSignatureValue();
			if(sFile != null && sFile.trim().length() > 0)
				CLFocusController.getInstance().getImage(this, getContext(), sFile, callback);
			else
				showSignature(callback);
		}
		else
			showSignature(callback);
	}
	public void showSignature(final IOnSignCallback callback)
	{
		final CLSignatureView clSignatureView=new CLSignatureView(getContext(),null);
		clSignatureView.setBackgroundColor(Color.WHITE);
		if(bySignData != null && bySignData.length > 0)
			clSignatureView.setBitmap(BitmapFactory.decodeByteArray(bySignData, 0, bySignData.length));
    	AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
        builder.setView(clSignatureView);
        builder.setTitle(R.string.sign_title);
        // The positive button is given a null listener here and its click handler is replaced in
        // onShow. Because of that, a click no longer dismisses the dialog by itself, and the
        // handler dismisses it only after the signature is stored.
        if(callback != null)
        	builder.setPositiveButton(R.string.continue_,null);
        else
        	builder.setPositiveButton(R.string.ok,null);
        builder.setNeutralButton(R.string.clear,null);
        builder.setNegativeButton(R.string.cancel,null);
        final AlertDialog dlg = builder.create();
		dlg.setOnShowListener(new DialogInterface.OnShowListener() {
		    
		    @Override
		    public void onShow(DialogInterface dialog) {
           		Drawable state_selected=new ColorDrawable(Color.parseColor("#ff8c00"));
           		int [] pressed={android.R.attr.state_pressed};
           		int [] focused={android.R.attr.state_focused};
           		int [] enabled={android.R.attr.state_enabled};
           		int [] disabled={-android.R.attr.state_enabled};
           		int [][] states={pressed,focused,enabled,disabled};
           		
        		int[] colors = new int[] {Color.WHITE,Color.WHITE,Color.WHITE,Color.DKGRAY};
        		ColorStateList txtColorList = new ColorStateList(states,colors);
        		Button b = dlg.getButton(AlertDialog.BUTTON_POSITIVE);

				{
					StateListDrawable bgDrawable=new StateListDrawable();
					Drawable state_normal=new ColorDrawable(Color.parseColor("#79CB5C"));
					bgDrawable.addState(pressed, state_selected);
					bgDrawable.addState(focused, state_selected);
					bgDrawable.addState(enabled, state_normal);
					bgDrawable.addState(disabled, new ColorDrawable(Color.parseColor("#9a9999")));
					b.setBackgroundDrawable(bgDrawable);
					b.setTextColor(txtColorList);
				}  
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {																
						clSignatureView.setDrawingCacheEnabled(true);
						// The signature is copied into a bitmap at the view's current size. It is
						// stored before the header is updated and before the callback runs, so
						// both see the new data.
						Bitmap newBitmap=Bitmap.createBitmap(clSignatureView.getWidth(), clSignatureView.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas canvas=new Canvas(newBitmap);
						clSignatureView.draw(canvas);
						bySignData=CLUIUtil.BitmapToBytes(newBitmap);		
						getHeaderView().updateSign();
						if(callback != null)
							callback.onSignSave();
						dlg.dismiss();
					}
				});
				b = dlg.getButton(AlertDialog.BUTTON_NEUTRAL);
				{
					StateListDrawable bgDrawable=new StateListDrawable();
					Drawable state_normal=new ColorDrawable(Color.DKGRAY);
					bgDrawable.addState(pressed, state_selected);
					bgDrawable.addState(focused, state_selected);
					bgDrawable.addState(enabled, state_normal);
					b.setBackgroundDrawable(bgDrawable);
					b.setTextColor(Color.WHITE);
				}
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						clSignatureView.clear();
					}
				});

				{
					StateListDrawable bgDrawable=new StateListDrawable();
					Drawable state_normal=new ColorDrawable(Color.parseColor("#FF6E6E"));
					bgDrawable.addState(pressed, state_selected);
					bgDrawable.addState(focused, state_selected);
					bgDrawable.addState(enabled, state_normal);
					b = dlg.getButton(AlertDialog.BUTTON_NEGATIVE);
					b.setBackgroundDrawable(bgDrawable);	
					b.setTextColor(Color.WHITE);
				}
			}
		  });
		  dlg.show();
      	  // The height is fixed at 450 dip, while the width follows the content.
      	  dlg.getWindow().setLayout(LayoutParams.WRAP_CONTENT,CLUIUtil.toDip(getContext(),450));
		  // OK starts enabled only when the view already holds a signature, for example one loaded
		  // from bySignData. The callback below then enables it on drawing and disables it on
		  // clear.
		  dlg.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!clSignatureView.isEmpty()?true:false);
			  
		  CLSignatureView.ISignatureCallback clCallback=new CLSignatureView.ISignatureCallback() {
				@Override
				public void onDrawSign() {
					dlg.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
				}
				@Override
				public void onClearSign() {
					dlg.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				}
		  };
		  clSignatureView.setCallback(clCallback);
	}
	/**
	 * Each field becomes {id, name, data type, update fields}. The result is null when no body
	 * fields are set.
	 */
	private Object [] getBodyFields()
	{
		Object [] sBodyFields=null;
		if(clBodyFields != null)
		{
			sBodyFields=new Object[clBodyFields.length];
			for(short i=0;i < clBodyFields.length;i++)
				sBodyFields[i]=new Object[]{clBodyFields[i].getId(),clBodyFields[i].getName(),clBodyFields[i].getDataType(),clBodyFields[i].getUpdateFields()};
		}
		return sBodyFields;
	}
	private double getValFromBodyTable(short iRowIndex,short iColIndex)
	{
		return getValFromString(getBodyTable().getValueAt(iRowIndex, iColIndex));
	}
	// maps the known body field ids (or names) to their column indexes
	private void setBodyFldIndexes()
	{
		if(clBodyFields != null)
		{
			// A byte index allows at most 127 columns. An index stays -1 when its field is
			// missing, and a later field with the same id or name overwrites an earlier match.
			for(byte index=0;index < clBodyFields.length;index++)
			{
				int iId=clBodyFields[index].getId();
				if(iId == 5004)
					iQtyIndex=index;
				else if(iId == 5005)
					iRateIndex=index;
				else if(iId == 5002)
					iProdIndex=index;
				else if(iId == 5014)
					iUnitIndex=index;
				else if(iId == 5011)
					iAmtIndex=index;
				else if(iId == 5007)
					iGrossIndex=index;
				else if(iId == 5008 || iId == 5032)
					iBatchNoIndex=index;
				else if(iId == 5070)
					iBinIndex=index;
				else if(iId == 5001)
					iBodyCodeIndex=index;
				else if(iId == 5016)
					iDispLinkIndex=index;
				else
				{
					// Fields without a known id are matched by name, ignoring case and surrounding
					// spaces. The scheme column is matched only when bySchemeEnabled is 1.
					String sName=clBodyFields[index].getName();
					if(sName != null && sName.trim().length() > 0)
					{
						sName=sName.toLowerCase().trim();
						if(sName.equals("discount"))
							iLineDiscIndex=index;
						else if(sName.equals("description"))
							iDescriptionIndex=index;
						else if(bySchemeEnabled == 1 && sName.equals("scheme"))
							iSchemeIndex=index;
					}
				}
			}
		}
	}
}
