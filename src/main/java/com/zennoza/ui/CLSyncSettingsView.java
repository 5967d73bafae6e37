/*
 * Builds a settings table in which six master types and the product list each get a row with a
 * sync button, a clear button and a label showing the last sync info from the sync info store,
 * followed by a printer row with a type spinner and a name label. Sync clicks go to CLSyncUtil,
 * which calls back through onSyncDone so that only the matching label is refreshed. Clear clicks
 * wipe that type's stored sync info and reset its label. Views are found again by ids derived from
 * the sync type, so the ids set in the constructor and the lookups in onClick, showLastSyncInfo
 * and the printer methods must stay in step.
 */
package com.zennoza.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zennoza.Constants;
import com.zennoza.db.CLDBStore;
import com.zennoza.printer.CLScanDevices;
import com.zennoza.ui.comp.adapter.CLSimpleStringAdapter;
import com.zennoza.ui.holder.CLKeyValueSI;
import com.zennoza.util.CLUIUtil;

public class CLSyncSettingsView extends TableLayout implements View.OnClickListener, ISyncCallback, AdapterView.OnItemSelectedListener {
	/**
	 * These are view ids: the products clear button is 51, the products date label is 52, and the
	 * printer name label is 117. Each per-type date label gets its type plus 90, so type 7 gives
	 * 97 and type 13 gives 103. None of them may collide with the sync button ids 6 to 13 or with
	 * each other.
	 */
	private final byte CLEAR_PRODUCTS = 51, PRODUCTS_LAST_SYNC_DATE = 52, LAST_SYNC_INFO_INDEX = 90, TXT_PRINTER_NAME = 117;
	/**
	 * Request code sent with the device scan launch in onItemSelected, so the hosting Activity can
	 * tell that result apart from others.
	 */
	public static byte PRINTER_REQ_CODE = 1;
	/**
	 * Used for getMasterName in the constructor and in the clear branch of onClick; sync clicks
	 * build a fresh CLSyncUtil instead.
	 */
	private CLSyncUtil clSyncUtil = null;
	public CLSyncSettingsView(Context context) {
		super(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.setLayoutParams(layoutParams);

		clSyncUtil = new CLSyncUtil(context, this);
		LayoutParams trHeaderParams = new LayoutParams(LayoutParams.FILL_PARENT, CLUIUtil.toDip(context, 45));
		TableRow trHeader = new TableRow(context);
		trHeader.setBackgroundColor(Color.LTGRAY);
		trHeader.setLayoutParams(trHeaderParams);

		TableRow.LayoutParams headSyncParams = new TableRow.LayoutParams(0, CLUIUtil.toDip(context, 40));
		headSyncParams.leftMargin = 3;
		headSyncParams.rightMargin = 3;
		// The sync and date columns split the width left over by the wrap-content clear column 0.4
		// to 0.6, and the body rows below repeat the same weights.
		headSyncParams.weight = 0.4f;
		TableRow.LayoutParams headClearParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, CLUIUtil.toDip(context, 40));
		headClearParams.leftMargin = 3;
		headClearParams.rightMargin = 3;
		TableRow.LayoutParams headSyncDateParams = new TableRow.LayoutParams(0, CLUIUtil.toDip(context, 40));
		headSyncDateParams.leftMargin = 3;
		headSyncDateParams.rightMargin = 3;
		headSyncDateParams.weight = 0.6f;

		TextView txtHeadSync = new TextView(context);
		txtHeadSync.setText(R.string.sync);
		txtHeadSync.setGravity(Gravity.CENTER);
		txtHeadSync.setTypeface(Typeface.DEFAULT_BOLD);
		txtHeadSync.setPadding(3, 0, 0, 0);
		txtHeadSync.setLayoutParams(headSyncParams);

		TextView txtHeadClear = new TextView(context);
		txtHeadClear.setText(R.string.clear);
		txtHeadClear.setGravity(Gravity.CENTER);
		txtHeadClear.setTypeface(Typeface.DEFAULT_BOLD);
		txtHeadClear.setPadding(3, 0, 0, 0);
		txtHeadClear.setLayoutParams(headClearParams);

		TextView txtHeadSyncDate = new TextView(context);
		txtHeadSyncDate.setText(R.string.last_sync_dt_time);
		txtHeadSyncDate.setGravity(Gravity.CENTER);
		txtHeadSyncDate.setTypeface(Typeface.DEFAULT_BOLD);
		txtHeadSyncDate.setPadding(3, 0, 0, 0);
		txtHeadSyncDate.setLayoutParams(headSyncDateParams);

		/* Header Row */
		trHeader.addView(txtHeadSync);
		trHeader.addView(txtHeadClear);
		trHeader.addView(txtHeadSyncDate);
		this.addView(trHeader);


		TableRow.LayoutParams btnSyncFldParams, btnClearFldParams, syncDateParams; 
		btnSyncFldParams = new TableRow.LayoutParams(0, CLUIUtil.toDip(context, 40));
		btnSyncFldParams.leftMargin = 3;
		btnSyncFldParams.rightMargin = 3;
		btnSyncFldParams.weight = 0.4f;

		btnClearFldParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, CLUIUtil.toDip(context, 40));
		btnClearFldParams.rightMargin = 3;
		btnClearFldParams.gravity = Gravity.CENTER;

		syncDateParams = new TableRow.LayoutParams(0, CLUIUtil.toDip(context, 40));
		syncDateParams.rightMargin = 3;
		syncDateParams.weight = 0.6f;

		LayoutParams trParams = new LayoutParams(LayoutParams.FILL_PARENT, CLUIUtil.toDip(context, 45));
		// Builds one row per type from 7 to 13 and skips 11, giving rows for 7, 8, 9, 10, 12 and
		// 13. Each button id is the type itself, which the 7 to 14 range test in onClick relies
		// on.
		for(int iSyncType = 7; iSyncType <= 14; iSyncType++){
			if(iSyncType == 11 || iSyncType == 14)
				continue;
			Button btnSync = new Button(context);
			btnSync.setText(clSyncUtil.getMasterName((byte) iSyncType));
			btnSync.setId(iSyncType);
			btnSync.setLayoutParams(btnSyncFldParams);
			btnSync.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sync, 0, 0, 0);
			btnSync.setCompoundDrawablePadding(5);
			btnSync.setOnClickListener(this);
			btnSync.setLines(1);
			btnSync.setSingleLine(true);
			btnSync.setEllipsize(TextUtils.TruncateAt.END);

			ImageButton btnClear = new ImageButton(context);
			btnClear.setImageResource(R.drawable.clear);
			btnClear.setLayoutParams(btnClearFldParams);
			// The clear button carries its type as a tag instead of an id, so onClick reaches it
			// through its last branch, whose cast requires an Integer.
			btnClear.setTag(iSyncType);
			btnClear.setOnClickListener(this);				

			TextView txtSyncDate = new TextView(context);
			// A label id of type plus 90 lets showLastSyncInfo and the clear branch find this
			// label again; for example, type 8 gives id 98.
			txtSyncDate.setId(iSyncType + LAST_SYNC_INFO_INDEX);
			txtSyncDate.setText(getLastSyncInfo((byte) iSyncType));
			txtSyncDate.setTypeface(Typeface.DEFAULT_BOLD);
			txtSyncDate.setPadding(3, 0, 3, 0);
			txtSyncDate.setLayoutParams(syncDateParams);

			TableRow trSyncInfo = new TableRow(context);
			trSyncInfo.addView(btnSync);
			trSyncInfo.addView(btnClear);
			trSyncInfo.addView(txtSyncDate);
			trSyncInfo.setLayoutParams(trParams);

			this.addView(trSyncInfo);				
		}

		// The products row is built apart from the loop: its sync button uses id 6, and its clear
		// button and label use the fixed ids 51 and 52 instead of the tag and offset scheme.
		Button btnSync = new Button(context);
		btnSync.setText(R.string.products);
		btnSync.setId(6);
		btnSync.setLayoutParams(btnSyncFldParams);
		btnSync.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sync, 0, 0, 0);
		btnSync.setCompoundDrawablePadding(5);
		btnSync.setOnClickListener(this);
		btnSync.setLines(1);
		btnSync.setSingleLine(true);
		btnSync.setEllipsize(TextUtils.TruncateAt.END);

		ImageButton btnClear = new ImageButton(context);
		btnClear.setId(CLEAR_PRODUCTS);
		btnClear.setOnClickListener(this);
		btnClear.setImageResource(R.drawable.clear);
		btnClear.setLayoutParams(btnClearFldParams);

		TextView txtSyncDate = new TextView(context);
		txtSyncDate.setId(PRODUCTS_LAST_SYNC_DATE);
		txtSyncDate.setText(getLastSyncInfo(Constants.M_PRODUCTS));
		txtSyncDate.setTypeface(Typeface.DEFAULT_BOLD);
		txtSyncDate.setPadding(3, 0, 3, 0);
		txtSyncDate.setLayoutParams(syncDateParams);

		TableRow trSyncInfo = new TableRow(context);
		trSyncInfo.addView(btnSync);
		trSyncInfo.addView(btnClear);
		trSyncInfo.addView(txtSyncDate);
		trSyncInfo.setLayoutParams(trParams);

		this.addView(trSyncInfo);

		LayoutParams trPrintParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		trPrintParams.leftMargin = 3;
		trPrintParams.rightMargin = 3;		

		TableRow trPrinterInfo = new TableRow(context);
		trPrinterInfo.setLayoutParams(trPrintParams);

		LinearLayout.LayoutParams txtPrintParams = new LinearLayout.LayoutParams(CLUIUtil.toDip(context, 80), CLUIUtil.toDip(context, 40));
		txtPrintParams.leftMargin = 3;
		txtPrintParams.rightMargin = 3;

		LinearLayout.LayoutParams txtNameParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, CLUIUtil.toDip(context, 40));
		txtNameParams.weight = 1.0f;
		txtNameParams.leftMargin = 10;
		txtNameParams.rightMargin = 3;

		TableRow.LayoutParams printLayoutParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, CLUIUtil.toDip(context, 40));
		// Spanning all three columns lets the printer controls sit in one horizontal LinearLayout
		// instead of following the sync column grid.
		printLayoutParams.span = 3;
		printLayoutParams.weight = 1;

		LinearLayout printerLayout = new LinearLayout(context);
		printerLayout.setLayoutParams(printLayoutParams);
		TextView txtPrinter = new TextView(context);
		txtPrinter.setText(R.string.lbl_printer);
		txtPrinter.setLayoutParams(txtPrintParams);
		txtPrinter.setGravity(Gravity.CENTER_VERTICAL);
		txtPrinter.setTypeface(Typeface.DEFAULT_BOLD);
		txtPrinter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		LinearLayout.LayoutParams spnrParams = new LinearLayout.LayoutParams(CLUIUtil.toDip(context, 200), CLUIUtil.toDip(context, 40));
		spnrParams.leftMargin = 3;
		spnrParams.rightMargin = 3;
		Spinner spPrinterType = new Spinner(context);
		String[] arrayPrinterType = context.getResources().getStringArray(R.array.printerTypes);
		CLSimpleStringAdapter adapter = new CLSimpleStringAdapter(context, arrayPrinterType);
		spPrinterType.setAdapter(adapter);
		spPrinterType.setLayoutParams(spnrParams);
		spPrinterType.setOnItemSelectedListener(this);		

		String printerName = getPrinterName();
		byte byPrinterType = CLDBStore.getInstance(getContext()).getConfigStore().getPrinterType();
		// The spinner position is the stored printer type, so the entries in R.array.printerTypes
		// must stay in type order. Because onItemSelected compares against that same type, this
		// initial selection does not trigger a change.
		spPrinterType.setSelection(byPrinterType);

		TextView txtPrinterName = new TextView(context);
		txtPrinterName.setId(TXT_PRINTER_NAME);		
		// The stored name is shown only for type 2, the position that opens the device scan. For
		// positions 0 and 1, onItemSelected stores the position digit as the name, and this keeps
		// that digit off screen.
		txtPrinterName.setText(byPrinterType != 2 ? "" : printerName);
		txtPrinterName.setLayoutParams(txtNameParams);
		txtPrinterName.setGravity(Gravity.CENTER_VERTICAL);
		txtPrinterName.setEllipsize(TextUtils.TruncateAt.END);
		txtPrinterName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		txtPrinterName.setTextColor(Color.parseColor("#006699"));

		printerLayout.addView(txtPrinter);
		printerLayout.addView(spPrinterType);
		printerLayout.addView(txtPrinterName);

		trPrinterInfo.addView(printerLayout);

		this.addView(trPrinterInfo);
	}

	@Override
	public void onClick(View view) {
		// Branches are tried in order: id 6 syncs products, ids 7 to 14 sync that master type, id
		// 51 clears products, and any other view with a tag is a per-type clear button. A tagless
		// view with none of these ids is ignored.
		int iViewId = view.getId();
		Context context = getContext();
		if(iViewId == 6){
				CLSyncUtil clSyncUtil = new CLSyncUtil(context, this);
				clSyncUtil.syncMaster(Constants.M_PRODUCTS);
		}else if(iViewId >= 7 && iViewId <= 14){
				CLSyncUtil clSyncUtil = new CLSyncUtil(context, this);
				clSyncUtil.syncMaster((byte) iViewId);			
		}else if(iViewId == CLEAR_PRODUCTS){
			CLDBStore.CLSyncInfoStore clSyncInfoStore = CLDBStore.getInstance(context).getSyncInfoStore();
			// Clearing is tried only when the type has been synchronized; if clearSyncMasterInfo
			// returns false, neither the label nor a message changes.
			if (clSyncInfoStore.isMasterSynchronized(Constants.M_PRODUCTS)) {
				if(clSyncInfoStore.clearSyncMasterInfo(Constants.M_PRODUCTS)){
					TextView txtProductLastSyncDate = (TextView) findViewById(PRODUCTS_LAST_SYNC_DATE);
					if(txtProductLastSyncDate != null)
						txtProductLastSyncDate.setText(R.string.empty_last_sync_dt);
					Toast.makeText(context, String.format(context.getString(R.string.clear_success_msg), context.getString(R.string.products)), Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(context, String.format(context.getString(R.string.clear_fail_msg), context.getString(R.string.products)), Toast.LENGTH_SHORT).show();
			}
		}else if(view.getTag() != null){
			// Within this class, only the loop's clear buttons set a tag, and each of those tags
			// is an Integer.
			int iSyncType = (Integer) view.getTag();
			CLDBStore.CLSyncInfoStore clSyncInfoStore = CLDBStore.getInstance(context).getSyncInfoStore();
			if (clSyncInfoStore.isMasterSynchronized((byte) iSyncType)) {
				if(clSyncInfoStore.clearSyncMasterInfo((byte) iSyncType)){
					TextView txtLastSyncDate = (TextView) findViewById(iSyncType + LAST_SYNC_INFO_INDEX);
					if(txtLastSyncDate != null)
						txtLastSyncDate.setText(R.string.empty_last_sync_dt);
					Toast.makeText(context, String.format(context.getString(R.string.clear_success_msg), clSyncUtil.getMasterName((byte) iSyncType)), Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(context, String.format(context.getString(R.string.clear_fail_msg), clSyncUtil.getMasterName((byte) iSyncType)), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Rereads the stored info after a sync and writes it to the label chosen by the constructor's
	 * id rules; a label that cannot be found is skipped.
	 */
	private void showLastSyncInfo(byte bySyncType){
		String sLastSyncInfo = getLastSyncInfo(bySyncType);
		TextView txtLastSyncInfo = null;
		if(bySyncType == Constants.M_PRODUCTS)
			txtLastSyncInfo = (TextView) findViewById(PRODUCTS_LAST_SYNC_DATE);
		else
			txtLastSyncInfo = (TextView) findViewById(bySyncType + LAST_SYNC_INFO_INDEX);
		if(txtLastSyncInfo != null)
			txtLastSyncInfo.setText(sLastSyncInfo);
	}

	/**
	 * Formats the stored entry as its toString text followed by its value in parentheses, so a
	 * value of 25 ends the text with " (25)". When the store has no entry for the type, the
	 * empty-sync string resource is returned instead.
	 */
	private String getLastSyncInfo(byte bySyncType){
		CLKeyValueSI clLastSyncData = CLDBStore.getInstance(getContext()).getSyncInfoStore().getLastSyncInfo(bySyncType);
		return (clLastSyncData != null ? clLastSyncData.toString() + " (" + clLastSyncData.getValue() + ")" : getContext().getString(R.string.empty_last_sync_dt));
	}

	@Override
	public void onSyncDone(byte bySyncType) {
		showLastSyncInfo(bySyncType);		
	}

	/**
	 * Shows the chosen device name in the label with id 117 and saves it as the printer name in
	 * the config store; the lookup is not null-checked.
	 */
	public void saveDeviceName(String sDeviceName){
		TextView txtPrinterName = (TextView) findViewById(TXT_PRINTER_NAME);
		txtPrinterName.setText(sDeviceName);
		CLDBStore.getInstance(getContext()).getConfigStore().setPrinterName(sDeviceName);
	}

	public String getPrinterName(){
		return CLDBStore.getInstance(getContext()).getConfigStore().getPrinterName();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position,
			long id) {
		// Acts only when the chosen position differs from the stored printer type, so reselecting
		// the current type does nothing.
		byte byPrinterType = CLDBStore.getInstance(getContext()).getConfigStore().getPrinterType();
		if(position != byPrinterType){
			switch (position) {
			case 0:
			case 1:
				// Positions 0 and 1 store the position as text in the printer-name setting, for
				// example "1", and blank the label.
				CLDBStore.getInstance(getContext()).getConfigStore().setPrinterName(String.valueOf(position));
				TextView txtPrinterName = (TextView) findViewById(TXT_PRINTER_NAME);
				txtPrinterName.setText("");
				break;
			case 2:
				// Position 2 opens the device scan screen for a result with PRINTER_REQ_CODE; the
				// view's context must be an Activity, or the cast throws ClassCastException.
				Intent intent = new Intent(getContext(), CLScanDevices.class);
				((Activity)getContext()).startActivityForResult(intent, PRINTER_REQ_CODE);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
