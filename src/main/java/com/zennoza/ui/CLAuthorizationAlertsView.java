package com.zennoza.ui;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennoza.Constants;
import com.zennoza.db.CLDBStore;
import com.zennoza.net.CLFocusController;
import com.zennoza.net.IConnection;
import com.zennoza.ui.holder.CLBaseHld;
import com.zennoza.ui.holder.CLKeyValueSI;
import com.zennoza.ui.holder.CLProductKeyValueSI;
import com.zennoza.ui.holder.CLTransDashletHld;
import com.zennoza.ui.holder.CLTransFieldHld;
import com.zennoza.ui.table.TableView;
import com.zennoza.util.CLLogger;
import com.zennoza.util.CLTransUtil;
import com.zennoza.util.CLUIUtil;

/**
 * Authorization alerts: the alert types (reply 1303) as a list, the documents pending for one type
 * as a table (1302 for the alerts dashlet) and one voucher (1400 or 1413), with accept, reject,
 * backtrack and back. Child 0 is the view shown. It runs in a dashlet host (IAppScreen) or in
 * CLAlertsActivity, which has no app screen and gets its views and menus through statics.
 */
public class CLAuthorizationAlertsView extends TableLayout implements IListDashlet, IConnection
{
	/**
	 * Holds the most recently built view. Each new view replaces it, so CLAlertsActivity's menus
	 * act on the newest.
	 */
	private static CLAuthorizationAlertsView clInstance = null;
	
	//Null when shown in CLAlertsActivity.
	private IAppScreen clAppScreen = null;
	
	//Alert messages and the ids sent as master id for their pending documents (reply 1303).
	private String[] sKeys = null;
	private int[] iValues = null;
	
	//Single voucher from a notification, or the voucher opened by backtrack.
	private boolean isForVoucherView = false;
	private String sVoucherKey = null;
	
	//Pending documents of the chosen alert type.
	private int iMasterId = -1;
	private String[] sColNames = null;
	private short[] iColWidths = null;
	private String[][] sData = null;
	private String[] sVoucherIds = null;
	private TableView tblReport = null;
	
	/**
	 * Constructor for CLAlertsActivity.
	 */
	public CLAuthorizationAlertsView(Context context)
	{
		super(context);
		// Kept so the menus of CLAlertsActivity reach the latest view.
		clInstance = this;
	}
	
	/**
	 * Constructor for a dashlet host; the context is the host activity.
	 * 
	 * @param context
	 * @param sKeys alert messages
	 * @param iValues their ids
	 */
	public CLAuthorizationAlertsView(Context context, String[] sKeys, int[] iValues)
	{
		this(context);
		this.sKeys = sKeys;
		this.iValues = iValues;
		// The host is the context if it is an app screen, else the dashlet manager's screen. With
		// neither, the view behaves as in CLAlertsActivity.
		if(context instanceof IAppScreen){
			clAppScreen = (IAppScreen)context;
		}else if(CLDashletManager.getInstance() != null){
			clAppScreen = CLDashletManager.getInstance().getAppScreen();
		}
	}
	
	public static CLAuthorizationAlertsView getInstance()
	{
		return clInstance;
	}
	
	/**
	 * Marks the single voucher mode of CLAlertsActivity (menu 3).
	 */
	public void isForVoucherView(boolean isForVoucherView)
	{
		this.isForVoucherView = isForVoucherView;
	}
	
	public void setVoucherKey(String sVoucherKey)
	{
		this.sVoucherKey = sVoucherKey;
	}
	
	/**
	 * The voucher type whose pending documents CLAlertsActivity asked for; a refresh asks again.
	 */
	public void setVoucherType(int iVoucherType)
	{
		this.iMasterId = iVoucherType;
	}
	
	/**
	 * Gets the list of alert types; tapping one fetches its pending documents.
	 */
	public ViewGroup getListDashletView()
	{
		removeAllViews();
		Context context = getContext();
		ListView listView = new ListView(context);
		// A ListView inside the host's scroll views needs a fixed size, or it shows one row; this
		// table gives it the screen's width.
		if(clAppScreen != null){
			listView.setLayoutParams(new ViewGroup.LayoutParams(clAppScreen.getWidth(), clAppScreen.getHeight()));
			setMinimumWidth(clAppScreen.getWidth());
		}
		listView.setBackgroundColor(Color.WHITE);
		listView.setDivider(new ColorDrawable(Color.LTGRAY));
		listView.setDividerHeight(1);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, sKeys != null ? sKeys : new String[0])
		{
			@Override
			public View getView(int iPosition, View convertView, ViewGroup parent)
			{
				TextView txtView = (TextView)super.getView(iPosition, convertView, parent);
				txtView.setTextColor(Color.BLACK);
				return txtView;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int iPosition, long id)
			{
				// Guards against sKeys and iValues having different lengths.
				if(iValues != null && iPosition < iValues.length){
					getPendingReport(iValues[iPosition]);
				}
			}
		});
		addView(listView);
		// The first menu type is for a host, the second for CLAlertsActivity.
		setMenuType((byte)1, (byte)0);
		return this;
	}
	
	/**
	 * Gets the pending documents table, or a no-data message when there are none.
	 */
	public ViewGroup getReportView()
	{
		removeAllViews();
		// Cleared so that getSelectedKey never reads a table that is no longer shown.
		tblReport = null;
		Context context = getContext();
		if(sData == null || sData.length == 0 || sColNames == null)
		{
			TextView txtView = new TextView(context);
			txtView.setText(String.format(context.getString(R.string.no_data_found_msg), context.getString(R.string.alerts)));
			txtView.setTextColor(Color.BLACK);
			txtView.setPadding(10, 5, 0, 0);
			addView(txtView);
			setMenuType((byte)1, (byte)0);
			return this;
		}
		
		//Remove html tags from column name.
		for(short iLoop = 0; iLoop < sColNames.length; iLoop++){
			// Changes sColNames in place. Running it again changes nothing, since the tags are
			// already gone.
			sColNames[iLoop] = sColNames[iLoop].replace("<html>","").replace("</html>","").replace("<br>"," ");
		}
		
		//Gradient for the selected row.
		int[] colors = new int[] {Color.parseColor("#3ce8af"), Color.parseColor("#33cc99"), Color.parseColor("#2fb588")};
		GradientDrawable selRowGrd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		
		//Gradient for the heading row.
		colors = new int[] {Color.parseColor("#FAFAFA"), Color.parseColor("#BABABA")};
		GradientDrawable headingGrd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		
		tblReport = new TableView(context);
		// A double tap on a row backtracks to its voucher.
		tblReport.setGestureListener(new CLGestureListener());
		// Alerts come as one page, so every row is shown.
		tblReport.initTable(sData, sColNames, iColWidths, headingGrd, (byte)15, 
				Color.WHITE, 0, (byte)15, Color.BLACK, selRowGrd, Color.BLUE, (short)sData.length);
		addView(tblReport);
		setMenuType((byte)6, (byte)1);
		return this;
	}
	
	/**
	 * Gets one voucher; the card is rebuilt, since it adds a fresh copy of itself on each call.
	 */
	public TableLayout getVoucherView(CLVoucherDashletView clVoucherDashlet)
	{
		removeAllViews();
		// The card is emptied before it adds its new copy.
		clVoucherDashlet.removeAllViews();
		addView(clVoucherDashlet.getVoucherDashletView());
		// Menu 3 marks the single-voucher mode, which has no table to go back to.
		setMenuType((byte)7, isForVoucherView ? (byte)3 : (byte)2);
		return this;
	}
	
	public void accept()
	{
		handleDocument(getSelectedKey(), Constants.Document_Authorise);
	}
	
	public void reject()
	{
		handleDocument(getSelectedKey(), Constants.Document_Reject);
	}
	
	public void accept(String sVoucherKey)
	{
		handleDocument(sVoucherKey, Constants.Document_Authorise);
	}
	
	public void reject(String sVoucherKey)
	{
		handleDocument(sVoucherKey, Constants.Document_Reject);
	}
	
	/**
	 * Opens the voucher of the selected row: its fields (1413) when a local transaction dashlet has
	 * the abbreviation, else its details (1400).
	 */
	public void backtrack()
	{
		try{
			String sKey = null;
			// A shown voucher cannot be backtracked further; it falls through to the message.
			if(!(getChildAt(0) instanceof IVoucherDashlet)){
				sKey = getSelectedKey();
			}
			if(sKey != null){
				getVoucher(sKey);
			}else{
				Toast.makeText(getContext(), R.string.report_cannot_backtracked, Toast.LENGTH_SHORT).show();
			}
		}catch(Exception ex){
			CLLogger.logErrorEvent(ex.toString());
		}
	}
	
	/**
	 * Steps back from a voucher to the pending documents, or from them to the alert types.
	 */
	public void back()
	{
		View view = getChildAt(0);
		// The alert type list is the top level, so back does nothing there.
		if(view instanceof ListView){
			return;
		}
		if(view instanceof IVoucherDashlet){
			// In single-voucher mode, or before any table was loaded, back stays on the voucher.
			if(!isForVoucherView && sColNames != null){
				getReportView();
				showView();
			}
		}else if(sKeys != null){
			getListDashletView();
			showView();
		}
	}
	
	public void setStatus(String sStatus) {	}
	
	/**
	 * Handles replies 1302 (pending documents), 1400 and 1413 (a voucher) and 1402 (accept or
	 * reject done); view work goes to the GUI thread.
	 */
	public void handleResponse(int iRequestType, final Object[] objResponse, Object[] objReqCacheData)
	{
		// A null reply is ignored and leaves the view unchanged.
		if(objResponse == null){
			return;
		}
		if(iRequestType == CLFocusController.REQ_GET_REPORT)
		{
			// Alerts use the 13-slot layout with a String title in slot 12.
			CLMainActivity.getGUIHandler().post(new Runnable()
			{
				public void run()
				{
					// Slots 5 to 8 hold column names, widths, rows and voucher ids. sVoucherIds is
					// indexed by the same row as sData. The fields are set here on the GUI thread,
					// with the views that read them.
					sColNames = (String[])objResponse[5];
					iColWidths = (short[])objResponse[6];
					sData = (String[][])objResponse[7];
					sVoucherIds = (String[])objResponse[8];
					getReportView();
					showView();
				}
			});
		}
		else if(iRequestType == CLFocusController.REQ_GET_VOUCHER_DETAILS)
		{
			CLMainActivity.getGUIHandler().post(new Runnable()
			{
				public void run()
				{
					CLVoucherDashletView clVoucherDashlet = new CLVoucherDashletView(getContext(), clAppScreen, (String)objResponse[0],
							(String)objResponse[1], ((Byte)objResponse[2]).byteValue(), ((Byte)objResponse[3]).byteValue(), ((Byte)objResponse[4]).byteValue(),
							(String)objResponse[5], (String)objResponse[6], (String)objResponse[7], (String[])objResponse[8], (String[])objResponse[9],
							(String[])objResponse[10], (String[])objResponse[11]);
					clVoucherDashlet.isFromAlerts(true);
					getVoucherView(clVoucherDashlet);
					showView();
				}
			});
		}
		else if(iRequestType == CLFocusController.REQ_GET_EDIT_VOUCHER_FIELDS)
		{
			CLMainActivity.getGUIHandler().post(new Runnable()
			{
				public void run()
				{
					// A one-element reply is a message.
					if(objResponse.length <= 1){
						CLUIUtil.showWarningMsg((String)objResponse[0], getContext());
					}else if(clAppScreen != null){
						showTransDashlet(objResponse);
					}else{
						getVoucherView(getVoucherCard(objResponse));
						showView();
					}
				}
			});
		}
		else if(iRequestType == CLFocusController.REQ_AUTH_ALERT)
		{
			// A status below 1 leaves the view as it is.
			final int iStatus = (Integer)objResponse[0];
			CLMainActivity.getGUIHandler().post(new Runnable()
			{
				public void run()
				{
					// Done: a single voucher is fetched again to show its new status, otherwise
					// the pending documents are.
					if(iStatus >= 1){
						if(isForVoucherView && sVoucherKey != null){
							getVoucher(sVoucherKey);
						}else if(sColNames != null){
							getPendingReport(iMasterId);
						}
					}
				}
			});
		}
	}
	
	public void handleError()
	{
		// The progress bar is closed through CLMainActivity whichever host shows this view.
		CLMainActivity.getInstance().closeProgressBar();
	}
	
	/**
	 * Asks for the documents pending for one alert type (dashlet 3, the id in the master id slot).
	 */
	private void getPendingReport(int iMasterId)
	{
		// Stored so that a refresh after accept or reject asks for the same alert type.
		this.iMasterId = iMasterId;
		CLFocusController.getInstance().getReport(this, getContext(), Constants.STD_Dashlet_Alerts, (byte)0, -1, 0L, 0L, iMasterId, -1, 0, "", 0, CLFocusController.REQ_GET_REPORT);
	}
	
	/**
	 * Asks for a voucher by its key "abbreviation:number,...", as CLReportDashletView.backtrack does.
	 */
	private void getVoucher(String sKey)
	{
		sVoucherKey = sKey;
		// The key must hold ':' before ','. For example, "sal:12,3" gives the abbreviation "sal"
		// and the number "12".
		String sVoucherAbbr = sKey.substring(0, sKey.indexOf(":"));
		CLBaseHld clBaseHld = CLDBStore.getInstance(getContext()).getDashletStore().getDashlet(sVoucherAbbr);
		// Only a local transaction dashlet can open the voucher's fields for editing.
		if(clBaseHld != null && clBaseHld.getId() == Constants.Dashlet_Trans){
			String sVoucherNo = sKey.substring(sKey.indexOf(":") + 1, sKey.indexOf(","));
			CLFocusController.getInstance().getVoucherFields(this, getContext(), ((CLTransDashletHld)clBaseHld).getType(), sVoucherNo);
		}else{
			CLFocusController.getInstance().getVoucherDetails(this, getContext(), sKey);
		}
	}
	
	/**
	 * The key of the shown voucher or of the selected row, lower-cased; null when there is none or
	 * it is not of the form "abbreviation:number,...".
	 */
	private String getSelectedKey()
	{
		String sKey = null;
		View view = getChildAt(0);
		if(view instanceof IVoucherDashlet){
			sKey = sVoucherKey;
		}else if(view != null && view == tblReport && sVoucherIds != null){
			short iRow = tblReport.getSelectedRowId();
			if(iRow >= 0 && iRow < sVoucherIds.length){
				sKey = sVoucherIds[iRow];
			}
		}
		if(sKey != null){
			// The lower-cased key is the one sent on. Keys containing "null" or "none" in any case
			// are rejected.
			sKey = sKey.toLowerCase();
			if(sKey.indexOf("null") != -1 || sKey.indexOf("none") != -1 || sKey.indexOf(":") == -1 || sKey.indexOf(",") == -1){
				sKey = null;
			}
		}
		return sKey;
	}
	
	/**
	 * Authorises or rejects a document; the reply is parsed as 1402 for both.
	 */
	private void handleDocument(String sKey, byte byAction)
	{
		if(sKey != null){
			CLFocusController.getInstance().handleDocument(this, getContext(), sKey, byAction, CLFocusController.REQ_AUTH_ALERT);
		}else{
			Toast.makeText(getContext(), String.format(getContext().getString(R.string.please_select), getContext().getString(R.string.vouchers)), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Shows this view in the host, or in CLAlertsActivity.
	 */
	private void showView()
	{
		if(clAppScreen != null){
			clAppScreen.setDashletView(this, true);
		}else{
			CLAlertsActivity.setAlertView(this);
		}
	}
	
	/**
	 * Sets the host's menu type, or that of CLAlertsActivity.
	 */
	private void setMenuType(byte byScreenMenu, byte byAlertsMenu)
	{
		if(clAppScreen != null){
			clAppScreen.setMenuType(byScreenMenu);
		}else if(CLAlertsActivity.getInstance() != null){
			CLAlertsActivity.getInstance().setMenuType(byAlertsMenu);
			// The options menu is rebuilt so that the new type takes effect.
			CLAlertsActivity.getInstance().invalidateOptionsMenu();
		}
	}
	
	/**
	 * Opens the voucher for editing in the host, as CLReportDashletView does with reply 1413.
	 */
	private void showTransDashlet(Object[] objResponse)
	{
		CLTransDashletView clTransDashlet = new CLTransDashletView(getContext(), ((Boolean)objResponse[6]).booleanValue(),
				((Byte)objResponse[7]).byteValue(), ((Byte)objResponse[8]).byteValue(), (String)objResponse[11],
				(short[])objResponse[14], (String)objResponse[15]);
		clTransDashlet.setEditInfo((String)objResponse[0], ((Byte)objResponse[16]).byteValue(), ((Integer)objResponse[17]).intValue(),
				((Boolean)objResponse[18]).booleanValue(), (Object[])objResponse[19], ((Integer)objResponse[20]).intValue());
		// The voucher type is set on the host before the dashlet view is.
		clAppScreen.setVoucherType(((Integer)objResponse[9]).intValue());
		clAppScreen.setDashletView(clTransDashlet.getTransDashletView((CLTransFieldHld[])objResponse[2], (CLTransFieldHld[])objResponse[3],
				(CLTransFieldHld[])objResponse[4], ((Integer)objResponse[9]).intValue(), (String[][])objResponse[1], (Object[])objResponse[5]), false);
		CLBaseHld clDashlet = clAppScreen.getDashlet();
		if(clDashlet != null){
			clAppScreen.setMainTitle(clDashlet.getTitle() + "-" + objResponse[0]);
		}
		clTransDashlet.setMenu();
		clTransDashlet.setBalance(((Double)objResponse[10]).doubleValue());
		clTransDashlet.setYesterdayBal(((Double)objResponse[13]).doubleValue());
	}
	
	/**
	 * A read-only card of a 1413 reply for CLAlertsActivity, which cannot host the editable voucher:
	 * the header fields other than number and date, then the fields of each body row; hidden fields
	 * (display type 2) are left out, as the voucher form leaves them out.
	 */
	private CLVoucherDashletView getVoucherCard(Object[] objResponse)
	{
		CLTransFieldHld[] clHeaderFields = (CLTransFieldHld[])objResponse[2];
		CLTransFieldHld[] clBodyFields = (CLTransFieldHld[])objResponse[3];
		String[][] sBodyData = (String[][])objResponse[1];
		Object[] objAuthInfo = (Object[])objResponse[19];
		String sDate = "";
		// The card skips the first two header entries (number and date).
		ArrayList<String> sHeaderNames = new ArrayList<String>();
		ArrayList<String> sHeaderValues = new ArrayList<String>();
		// Two empty placeholders fill the first two header entries, which the card skips.
		sHeaderNames.add("");
		sHeaderNames.add("");
		sHeaderValues.add("");
		sHeaderValues.add("");
		for(CLTransFieldHld clField : clHeaderFields){
			if(clField.getId() == Constants.FDF_DATE){
				sDate = getDisplayValue(clField.getValue());
			}else if(clField.getId() != Constants.FDF_DOCUMENTNO && clField.getType() != 2){
				sHeaderNames.add(clField.getDisplayName());
				sHeaderValues.add(getDisplayValue(clField.getValue()));
			}
		}
		ArrayList<String> sBodyNames = new ArrayList<String>();
		ArrayList<String> sBodyValues = new ArrayList<String>();
		int iProdCol = -1;
		// If several body fields are products, the last one is used.
		for(int iCol = 0; iCol < clBodyFields.length; iCol++){
			if(clBodyFields[iCol].getId() == Constants.FDF_BODYPRODUCT){
				iProdCol = iCol;
			}
		}
		for(int iRow = 0; sBodyData != null && iRow < sBodyData.length; iRow++){
			// A row shorter than the field list stops at its own length.
			for(int iCol = 0; iCol < clBodyFields.length && iCol < sBodyData[iRow].length; iCol++){
				if(clBodyFields[iCol].getType() == 2){
					continue;
				}
				sBodyNames.add((iRow + 1) + ". " + clBodyFields[iCol].getDisplayName());
				String sValue = getDisplayValue(sBodyData[iRow][iCol]);
				// A unit is its index in the product's units, mapped as the voucher form maps it:
				// with one unit or none given, the first unit
				if(clBodyFields[iCol].getId() == Constants.FDF_BODYUNITS && iProdCol >= 0){
					Object objProd = CLTransUtil.getFieldValue(Constants.FDF_BODYPRODUCT, clBodyFields[iProdCol].getDataType(), null, sBodyData[iRow][iProdCol], true);
					CLKeyValueSI[] clUnits = objProd instanceof CLProductKeyValueSI ? CLTransDashletView.getUnitValues(((CLProductKeyValueSI)objProd).getUnits()) : null;
					if(clUnits != null){
						// For example, with units [Box, Piece] the value "1" shows Piece. A blank
						// value, or a product with one unit, shows the first unit.
						sValue = clUnits[clUnits.length > 1 && sValue.trim().length() > 0 ? Short.parseShort(sValue.trim()) : 0].toString();
					}
				}
				sBodyValues.add(sValue);
			}
		}
		// Auth info: 1 next authoriser, 2 date and time, 4 status (1 approved, 0 pending, -1
		// rejected), 5 last edited by. Without it the approved flag gives the status.
		String sAuthTo = "", sDateTime = "", sLastEdited = "";
		// Without full auth info, the approved flag in slot 18 gives 1, otherwise 0.
		byte byStatus = ((Boolean)objResponse[18]).booleanValue() ? (byte)1 : (byte)0;
		// Auth info is used only with at least six entries, since slot 5 is read.
		if(objAuthInfo != null && objAuthInfo.length > 5){
			sAuthTo = (String)objAuthInfo[1];
			sDateTime = (String)objAuthInfo[2];
			byStatus = ((Integer)objAuthInfo[4]).byteValue();
			sLastEdited = (String)objAuthInfo[5];
		}
		CLVoucherDashletView clVoucherDashlet = new CLVoucherDashletView(getContext(), null, (String)objResponse[0], sDate,
				byStatus, (byte)0, ((Integer)objResponse[20]).intValue() > 0 ? (byte)1 : (byte)0,
				sLastEdited, sDateTime, sAuthTo, sHeaderNames.toArray(new String[0]), sHeaderValues.toArray(new String[0]),
				sBodyNames.toArray(new String[0]), sBodyValues.toArray(new String[0]));
		clVoucherDashlet.isFromAlerts(true);
		return clVoucherDashlet;
	}
	
	/**
	 * Values of pick fields come as "name|id"; the name is shown.
	 */
	private String getDisplayValue(String sValue)
	{
		if(sValue == null){
			return "";
		}
		int iIndex = sValue.indexOf("|");
		// The text before the first '|' is the name. For example, "Cash|17" shows "Cash"; a value
		// without '|' is shown whole.
		return iIndex != -1 ? sValue.substring(0, iIndex) : sValue;
	}
	
	private class CLGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDoubleTap(MotionEvent event)
		{
			backtrack();
			return true;
		}
		
		/**
		 * Returning true from onDown lets the gesture detector go on to report the double tap.
		 */
		@Override
		public boolean onDown(MotionEvent e) 
		{	 
			return true;
		}
	}
}
