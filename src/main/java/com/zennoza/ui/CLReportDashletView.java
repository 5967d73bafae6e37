/*
 * Shows a paged report as a table and lets the user move through pages, refresh it, open its
 * properties or backtrack a row to its voucher. The constructor only stores the first page and its
 * query values, and getReportDashletView must then be called to clean the column names and build
 * the table. Paging, refresh and backtrack pass this object to CLFocusController as the
 * connection. The server reply comes back through handleResponse, which updates the stored fields
 * and posts either setTableData or a new dashlet view to the GUI handler. A double tap on a row
 * runs backtrack through the inner gesture listener.
 */
package com.zennoza.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.zennoza.Constants;
import com.zennoza.db.CLDBStore;
import com.zennoza.net.CLFocusController;
import com.zennoza.net.IConnection;
import com.zennoza.ui.comp.CLDashletsListView;
import com.zennoza.ui.holder.CLBaseHld;
import com.zennoza.ui.holder.CLDashletHld;
import com.zennoza.ui.holder.CLTransDashletHld;
import com.zennoza.ui.holder.CLTransFieldHld;
import com.zennoza.ui.table.TableView;
import com.zennoza.util.CLLogger;
import com.zennoza.util.CLUIUtil;

public class CLReportDashletView extends TableView implements IReportDashlet, IConnection
{
	//Members for Backtracking report dashlet.
	private IAppScreen clAppScreen = null;
	/**
	 * Built in the constructor and attached to the table in getReportDashletView, where its double
	 * tap starts backtrack.
	 */
	private CLGestureListener clGestureListener = null;
	
	//Members for report dashlet.
	private short iPageNo = 1;
	private int iDashletId = 0;
	private byte byPeriodType = 0;
	private int iFlags = 0;
	private long lStartDate = 0;
	private long lEndDate = 0;
	/**
	 * The report handle and directory name are sent back unchanged with every page request; only a
	 * refresh reply replaces them.
	 */
	private int iReportHandle = 0;
	private String sDirName = "";
	/**
	 * One entry per table row; backtrack reads sVoucherIds by the same row index, so the two
	 * arrays must stay aligned.
	 */
	private String[][] sData = null;
	private String[] sVoucherIds = null;
	private String[] sColNames = null;
	private short[] iColWidths = null;
	/**
	 * Set from each reply; while true, requests for the next and last page are refused with a
	 * toast.
	 */
	private boolean isLastPage = false;
	/**
	 * Only sent with refresh requests and never changed after construction.
	 */
	private int iMasterId = 0; 
	
	//Holds the no of visible rows of report.
	private short iMaxRows = 16;
	
	/**
	 * Constructor
	 * 
	 * @param clAppScreen
	 * @param iDashId
	 * @param byPeriodType
	 * @param iFlags
	 * @param lStartDate
	 * @param lEndDate
	 * @param sColNames
	 * @param iColWidths
	 * @param sData
	 * @param iColStyles
	 * @param sVoucherIds
	 * @param iReportHandle
	 * @param sDirName
	 * @param isLastPage
	 * @param iMasterId
	 */
	public CLReportDashletView(IAppScreen clAppScreen, int iDashId, byte byPeriodType, int iFlags, 
			long lStartDate, long lEndDate, String[] sColNames, short[] iColWidths, String[][] sData, 
			byte[] iColStyles,	String[] sVoucherIds, int iReportHandle, String sDirName, boolean isLastPage, int iMasterId	)
	{
		super(clAppScreen.getActivity());

		this.clAppScreen = clAppScreen;
		
		this.iDashletId = iDashId;
		this.byPeriodType = byPeriodType;
		this.iFlags = iFlags;
		this.lStartDate = lStartDate;
		this.lEndDate = lEndDate;
		this.iReportHandle = iReportHandle;
		this.sDirName = sDirName;
		this.sData = sData;
		this.sVoucherIds = sVoucherIds;	
		this.sColNames = sColNames;
		this.iColWidths = iColWidths;
		this.isLastPage = isLastPage;	
		this.iMasterId = iMasterId;
		
		// Created once here; properties makes its own separate listener for the dialog it opens.
		clGestureListener = new CLGestureListener();
	}
	
	
	/**
	 * Sets no. of rows of report.
	 * @param iMaxRows
	 */
	public void setMaxRows(short iMaxRows){
		
		// Only takes effect if set before getReportDashletView, which hands the value to
		// initTable.
		this.iMaxRows = iMaxRows;
	}
	
	/**
	 * Gets main view.
	 */
	public CLReportDashletView getReportDashletView()
	{	
		setGestureListener(clGestureListener); 
		
		//Remove html tags from column name.
		for(short iLoop = 0; iLoop < this.sColNames.length; iLoop++){
		
			// Rewrites the array in place, and it is the same array given to the constructor, so
			// the caller sees the change. Example: "<html>Net<br>Amount</html>" becomes "Net
			// Amount"; running it again changes nothing.
			sColNames[iLoop] = sColNames[iLoop].replace("<html>","");
			sColNames[iLoop] = sColNames[iLoop].replace("</html>","");
			sColNames[iLoop] = sColNames[iLoop].replace("<br>"," ");
		}
		
		//Gradient for the selected row.
        int[] colors = new int[] {Color.parseColor("#3ce8af"), Color.parseColor("#33cc99"), Color.parseColor("#2fb588")};
        // Selected rows get a three-step green gradient from top to bottom; the heading below goes
        // from near white to grey.
        GradientDrawable selRowGrd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        
        //Gradient for the heading row.
        colors = new int[] {Color.parseColor("#FAFAFA"), Color.parseColor("#BABABA")};
        GradientDrawable headingGrd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        
        // Builds the table from the first page of data; later pages only swap rows through
        // setTableData.
        initTable(this.sData, this.sColNames, this.iColWidths, headingGrd, (byte)15, 
				Color.WHITE, 0, (byte)15, Color.BLACK, selRowGrd, Color.BLUE, iMaxRows);
		return this;	
	}
	
	/**
	 * Sets status of detail dashlet.
	 */
	public void setStatus(String sStatus) {	}
	
	/**
	 * Handles response coming from server.
	 */
	public void handleResponse(int iRequestType, Object[] objResponse, Object[] objReqCacheData)
	{
		//Received for report page.
		if(iRequestType == CLFocusController.REQ_GET_REPORTPAGE && objResponse != null)
		{
			// Page reply layout: index 0 is the dashlet id, 5 to 8 are the columns, widths, rows
			// and voucher ids, 9 is the last-page flag and 10 is the page number. That number
			// overwrites the local count, so a last page request sent with -2 still ends with the
			// real page number.
			this.iDashletId = (Integer)objResponse[0];
			this.sColNames = (String[])objResponse[5];
			this.iColWidths = (short[])objResponse[6];
			this.sData = (String[][])objResponse[7];
			this.sVoucherIds = (String[])objResponse[8];
			this.isLastPage = ((Boolean)objResponse[9]).booleanValue();
			iPageNo = ((Short)objResponse[10]).shortValue();
			
			// Fields are set on the calling thread but the table is only touched on the GUI
			// thread. The runnable reads sData when it runs, so it shows the newest rows even if
			// another reply arrived first.
			CLMainActivity.getGUIHandler().post(new Runnable()
            {
                public void run()
                {
                       setTableData(CLReportDashletView.this.sData);
                }
            });
		}
		//Received for report dashlet.
		else if(iRequestType == CLFocusController.REQ_GET_REPORT_REFRESH && objResponse != null)
		{ 
			// A refresh reply uses a different layout from a page reply: the period and date range
			// sit at 1 to 4, the report handle at 9, the directory at 10 and the last-page flag at
			// 11.
			this.iDashletId = (Integer)objResponse[0];
			this.byPeriodType = ((Byte)objResponse[1]).byteValue();
			this.iFlags = ((Integer)objResponse[2]).intValue();
			this.lStartDate = ((Long)objResponse[3]).longValue();
			this.lEndDate = ((Long)objResponse[4]).longValue();
			this.sColNames = (String[])objResponse[5];
			this.iColWidths = (short[])objResponse[6];
			this.sData = (String[][])objResponse[7];
			this.sVoucherIds = (String[])objResponse[8];
			this.iReportHandle = ((Integer)objResponse[9]).intValue();
			// A refresh always starts again from the first page.
			this.iPageNo = 1;
			this.sDirName = (String)objResponse[10];
			this.isLastPage = ((Boolean)objResponse[11]).booleanValue();
			
			
			CLMainActivity.getGUIHandler().post(new Runnable()
            {
                public void run()
                {
                       setTableData(CLReportDashletView.this.sData);
                }
            });
		}
		//For refresh stats
		else if(iRequestType == CLFocusController.REQ_GET_STATS_REFRESH && objResponse != null)
		{
			// A stats reply carries only the rows at index 0, so the columns, paging and voucher
			// ids stay as they were.
			this.sData = (String[][])objResponse[0];
			CLMainActivity.getGUIHandler().post(new Runnable() { 
                public void run() { 
                       setTableData(CLReportDashletView.this.sData); 
                } 
            }); 
		}
		else if(iRequestType == CLFocusController.REQ_GET_VOUCHER_DETAILS && objResponse != null)
		{
			CLMainActivity.getGUIHandler().post(new Runnable()
            {
                public void run()
                {
                       // Builds the voucher view on the GUI thread from reply indices 0 to 11 and
                       // shows it on the screen in place of this report.
                       CLVoucherDashletView clVoucherDashlet = new CLVoucherDashletView(clAppScreen.getActivity(), clAppScreen, (String)objResponse[0],
                		(String)objResponse[1], ((Byte)objResponse[2]).byteValue(), ((Byte)objResponse[3]).byteValue(), ((Byte)objResponse[4]).byteValue(),
                		(String)objResponse[5], (String)objResponse[6], (String)objResponse[7], (String[])objResponse[8], (String[])objResponse[9],
                		(String[])objResponse[10], (String[])objResponse[11]);
                       clAppScreen.setDashletView(clVoucherDashlet.getVoucherDashletView(), true);
                }
            });
		}
		else if(iRequestType == CLFocusController.REQ_GET_EDIT_VOUCHER_FIELDS && objResponse != null)
		{
			CLMainActivity.getGUIHandler().post(new Runnable()
	        {
	            public void run()
	            {
                	// A reply with a single element carries only a message at index 0, which is
                	// shown as a warning instead of the form.
                	if(objResponse.length > 1)
                	{
                		String caption = (String) objResponse[11];
                		short[] widths = (short[]) objResponse[14];
                		String tableFormConfig = (String) objResponse[15];
                		CLTransDashletView clTransDashlet = new CLTransDashletView(getContext(),
                			((Boolean) objResponse[6]).booleanValue(),
							((Byte) objResponse[7]).byteValue(),
							((Byte) objResponse[8]).byteValue(),
                    		caption,
							widths,
							tableFormConfig);
                		clTransDashlet.setEditInfo((String) objResponse[0], 
								((Byte) objResponse[16]).byteValue(), 
								((Integer) objResponse[17]).intValue(), 
								((Boolean) objResponse[18]).booleanValue(),
								(Object[]) objResponse[19], 
								((Integer) objResponse[20]).intValue());
                		
                		// The rest of the setup uses the screen held by CLDashletManager, not
                		// clAppScreen.
                		IAppScreen appScreen = CLDashletManager.getInstance().getAppScreen();
                		appScreen.setVoucherType(((Integer) objResponse[9]).intValue());
                		CLTransDashletView clDashView = clTransDashlet.getTransDashletView((CLTransFieldHld[]) objResponse[2],
        						(CLTransFieldHld[]) objResponse[3],
        						(CLTransFieldHld[]) objResponse[4], 
        							((Integer) objResponse[9]).intValue(),
        							(String[][]) objResponse[1], 
        							(Object[]) objResponse[5]);
                		appScreen.setDashletView(clDashView, false);
                		// The title is read after setDashletView, so it comes from the dashlet the
                		// screen holds at that point. It is joined to the value at index 0, for
                		// example "Sales" and "12" give "Sales-12".
                		String title = appScreen.getDashlet().getTitle();
                		appScreen.setMainTitle("" + title + "-" + (String) objResponse[0]);
                		
                		clTransDashlet.setMenu();
                		// The balances are taken from reply indices 10 and 13.
                		clTransDashlet.setBalance(((Double) objResponse[10]).doubleValue());
                		clTransDashlet.setYesterdayBal(((Double) objResponse[13]).doubleValue());
                	}
                	else
                	{
                		CLUIUtil.showWarningMsg((String) objResponse[0], getContext());
                	}
	            }
	        });
		}
	}
	
	public void handleError()
	{
		// Only closes the progress bar; the stored report data and page number are left as they
		// were.
		CLMainActivity.getInstance().closeProgressBar();
	}
	/**
	 * Fetches next page of report dashlet.
	 */
	@Override
	public void getNextPage() {
		
		if(isLastPage == false)
		{
			// The page number is raised before the request and sent as the page to fetch; the
			// reply later sets it again from the server value.
			iPageNo++;
			CLFocusController.getInstance().getReportPage(this, getContext(), iDashletId, iReportHandle, sDirName, iPageNo);
		}
		else
		{
			Toast toast = Toast.makeText(getContext(), R.string.no_next_page, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	/**
	 * Fetches last page of report dashlet.
	 */
	@Override
	public void getLastPage() {
		
		if(isLastPage == false)
		{
			// Sends -2 in place of a page number; iPageNo is not changed here and is taken from
			// the reply instead.
			CLFocusController.getInstance().getReportPage(this, getContext(), iDashletId, iReportHandle, sDirName, -2);
		}
		else
		{
			Toast toast = Toast.makeText(getContext(), R.string.no_next_page, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Fetches previous page of report dashlet.
	 */
	@Override
	public void getPrevPage() {
		
		// Page 1 is the floor. The number drops before the request, so the page asked for is the
		// one before the current page.
		if(iPageNo > 1)
		{
			iPageNo--;
			CLFocusController.getInstance().getReportPage(this, getContext(), iDashletId, iReportHandle, sDirName, iPageNo);
		}
		else
		{
			Toast toast = Toast.makeText(getContext(), R.string.no_prev_page, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Refresh the report dashlet.
	 */
	@Override
	public void refreshPage() {
		
		// The layout id comes from the screen's current dashlet, which must be a CLDashletHld or
		// the cast throws.
		int iLayoutId = ((CLDashletHld)clAppScreen.getDashlet()).getLayoutId();
		// The stats dashlet is requested without a row count, while every other report also sends
		// the table row count from CLDashletManager. Both ask for REQ_GET_REPORT_REFRESH, so the
		// reply resets paging to page 1.
		if(iDashletId == Constants.STD_Dashlet_Stats){
			CLFocusController.getInstance().getReport(this, getContext(), Constants.STD_Dashlet_Stats, byPeriodType, 
					iFlags, lStartDate, lEndDate, iMasterId, -1, 0, "", iLayoutId, CLFocusController.REQ_GET_REPORT_REFRESH);
		}else{
			short iRows = CLDashletManager.getInstance().getReportTableRows();
			CLFocusController.getInstance().getReport(this, getContext(), iDashletId, byPeriodType, 
					iFlags, lStartDate, lEndDate, iMasterId, -1, 0, "", iLayoutId, CLFocusController.REQ_GET_REPORT_REFRESH, iRows);
		}
	}
	
	/**
	 * Backtrack current fields.
	 */
	@Override
	public void backtrack() {
		
		try{
			if(sVoucherIds != null){
				
				// The selected row picks the voucher id by the same index as the table rows; a row
				// beyond the end of the id array is treated as having no id.
				int iRow = getSelectedRowId();
				String sVoucherId = null;
				if(iRow < sVoucherIds.length && sVoucherIds[iRow] != null){
					sVoucherId = sVoucherIds[iRow].toLowerCase();
				}
		
				// The id is used only if it has a colon and a comma and contains neither null nor
				// none. Because it is lowercased first, "SAL:25,1" passes as "sal:25,1", giving
				// abbreviation "sal" and number "25".
				if(sVoucherId != null && sVoucherId.indexOf("null") == -1 && sVoucherId.indexOf("none") == -1 && sVoucherId.indexOf(":") != -1 && sVoucherId.indexOf(",") !=-1){ 
					
				//Get Voucher abbrivation from code.
				String sVoucherAbbr = sVoucherId.substring(0, sVoucherId.indexOf(":"));
				// The abbreviation is the lookup key into the local dashlet store. Without a local
				// match, the full id goes to the server through getVoucherDetails, which is
				// answered as REQ_GET_VOUCHER_DETAILS.
				CLBaseHld clBaseHld = CLDBStore.getInstance(getContext()).getDashletStore().getDashlet(sVoucherAbbr); //Check from local DB
				
				//If voucher found in local DB.				
					if(clBaseHld != null)
					{
						// The number is the text between the first colon and the first comma. A
						// comma before the colon makes substring throw, which the catch below only
						// logs.
						String sVoucherNo = sVoucherId.substring(sVoucherId.indexOf(":") + 1, sVoucherId.indexOf(",")); 
						// A local match that is not a transaction dashlet gets no request and no
						// message.
						if(clBaseHld.getId() == Constants.Dashlet_Trans)
						{
							int iVoucherType = ((CLTransDashletHld) clBaseHld).getType();
							// The reply comes back as REQ_GET_EDIT_VOUCHER_FIELDS.
							CLFocusController.getInstance().getVoucherFields(this, getContext(),	iVoucherType, sVoucherNo);
						}						
					}
					else
					{
						//Request the voucher dashlet fields from server.					
						CLFocusController.getInstance().getVoucherDetails(this, getContext(), sVoucherId);
					}
			}else{
				
				Toast toast = Toast.makeText(getContext(), R.string.report_cannot_backtracked, Toast.LENGTH_SHORT);
				toast.show();
			}			 
			 
			}else{
				Toast toast = Toast.makeText(getContext(), R.string.report_cannot_backtracked, Toast.LENGTH_SHORT);
				toast.show();
			}
		}catch(Exception ex){
			// Any exception in backtrack is only logged as text, and the user sees nothing.
			CLLogger.logErrorEvent(ex.toString());
		}
	}

	/**
	 *  Shows report properties.
	 */
	@Override
	public void properties() 
	{
		// Opens the dashlet selection list, fed with this report's current period, flags, dates,
		// id and row count.
		CLDashletsListView clConfigureDashlets = new CLDashletsListView(getContext());
		// A fresh listener is given to the list, so cancelling that dialog finishes the screen's
		// activity.
		CLGestureListener clGestureListener = new CLGestureListener();
		clConfigureDashlets.showSelectDashlets(getContext(), clAppScreen, clAppScreen.getMainTitle(), null, true, false, byPeriodType, (byte)0, iFlags, lStartDate, lEndDate, iDashletId, false, iMaxRows, clGestureListener);
	}
    
    /**
     * Serves two roles: handling gestures on the table and handling cancel of the properties
     * dialog.
     */
    private class CLGestureListener extends GestureDetector.SimpleOnGestureListener implements DialogInterface.OnCancelListener
	{
		@Override
		public boolean onDoubleTap(MotionEvent event)
		{
			backtrack();
			return true;
		}
		
		@Override
		public boolean onDown(MotionEvent e) 
		{	 
		    // Reports every down event as handled, so a caller that returns the detector's result
		    // keeps getting the events that follow, which a double tap needs.
		    return true;
		}
		
		@Override
		public void onCancel(DialogInterface dialog) 
		{
			// Cancelling the properties dialog closes the whole activity, not just the dialog.
			if(clAppScreen != null){
				clAppScreen.getActivity().finish();
			}
		}
	}
}
