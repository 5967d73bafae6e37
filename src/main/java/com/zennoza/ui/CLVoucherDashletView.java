/*
 * Renders one voucher as a read-only card: a summary block with the voucher number, date, a status
 * line and a status-coloured panel, then a two-column table for the remaining header fields and
 * another for the body fields, all inside a ScrollView without a scrollbar. The constructor only
 * stores the data, and getVoucherDashletView builds and attaches the views, so it should be called
 * once, since each call adds another ScrollView. As an IConnection it receives the
 * authorisation-alert reply and, on success, reloads the current dashlet through the app screen on
 * the GUI thread.
 */
package com.zennoza.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zennoza.db.CLDBStore;
import com.zennoza.net.CLFocusController;
import com.zennoza.net.IConnection;
import com.zennoza.ui.holder.CLBaseHld;
import com.zennoza.util.CLLogger;

public class CLVoucherDashletView extends TableLayout implements IVoucherDashlet, IConnection {
	
	private IAppScreen clAppScreen;
	private String sVoucherno, sTransDate;
	/**
	 * Status codes are read by sign: a positive, zero or negative byStatus gives three states, a
	 * non-zero bySuspendedStatus overrides byStatus, and a positive byLocked adds a locked suffix.
	 */
	private byte byStatus, bySuspendedStatus, byLocked;
	private String sLastEdited, sDateTime, sAuthTo;
	/**
	 * These are parallel arrays, and each data array must be at least as long as its names array,
	 * because the loops index both by the same position.
	 */
	private String[] sHeaderFieldNames, sBodyFieldNames;
	private String[] sHeaderFieldData, sBodyFieldData;
	/**
	 * Chooses which menu type is set on the app screen; it stays false unless isFromAlerts is
	 * called before getVoucherDashletView.
	 */
	private boolean isFromAlerts;

	public CLVoucherDashletView(Context context) {
		super(context);
	}
	
	/**
	 * Stores the given references without building any views; layout happens later in
	 * getVoucherDashletView.
	 */
	public CLVoucherDashletView(Context context, IAppScreen clAppScreen, String sVoucherno, String sTransdate, 
			byte byStatus, byte bySuspendedStatus, byte byLocked, String sLastEdited, String sDateTime,
			String sAuthTo, String[] sHeaderFieldNames, String[] sHeaderFieldData,
			String[] sBodyFieldNames, String[] sBodyFieldData) {
		super(context);
		this.clAppScreen = clAppScreen;
		this.sVoucherno = sVoucherno;
		this.sTransDate = sTransdate;
		this.byStatus = byStatus;
		this.bySuspendedStatus = bySuspendedStatus;
		this.byLocked = byLocked; 
		this.sLastEdited = sLastEdited;
		this.sDateTime = sDateTime;
		this.sAuthTo = sAuthTo;
		this.sHeaderFieldNames = sHeaderFieldNames;
		this.sHeaderFieldData = sHeaderFieldData;
		this.sBodyFieldNames = sBodyFieldNames;
		this.sBodyFieldData = sBodyFieldData;
	}
	
	public void isFromAlerts(boolean isFromAlerts) {
		this.isFromAlerts = isFromAlerts;
	}

	/**
	 * Suspension is checked first, so a suspended voucher shows the suspended text whatever
	 * byStatus is; for example byStatus 1, not suspended, with byLocked 1 gives the approved
	 * string, then ", " and the locked string.
	 */
	private String getStatus() {
		StringBuilder sStatus = new StringBuilder();
		if (bySuspendedStatus == 0) {
			if (byStatus > 0)
				sStatus.append(getContext().getString(R.string.approved));
			else if (byStatus == 0)
				sStatus.append(getContext().getString(R.string.pending));
			else if (byStatus < 0)
				sStatus.append(getContext().getString(R.string.rejected));
		} else {
			sStatus.append(getContext().getString(R.string.suspended));
		}
		if (byLocked > 0)
			sStatus.append(", " + getContext().getString(R.string.locked));
		return sStatus.toString();
	}
	
	/**
	 * Uses the same branch order as getStatus, so the panel colour always matches the status text;
	 * each case is a three-stop top-to-bottom gradient with 12 pixel corners.
	 */
	private GradientDrawable getBgColorGradient() {
		GradientDrawable bgGradient = null;
		if (bySuspendedStatus == 0) {
			if (byStatus > 0) {
				bgGradient = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 
						Color.parseColor("#CEF6CE"), 
						Color.parseColor("#A9F5A9"), 
						Color.parseColor("#00FF00") });
			} else if (byStatus == 0) {
				bgGradient = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 
						Color.parseColor("#F2F2F2"), 
						Color.parseColor("#D8D8D8"), 
						Color.parseColor("#848484") });
			} else if (byStatus < 0) {
				bgGradient = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 
						Color.parseColor("#F8E0E0"), 
						Color.parseColor("#F5A9A9"), 
						Color.parseColor("#FE2E2E") });
			}
		} else {
			bgGradient = new GradientDrawable(Orientation.TOP_BOTTOM, 
					new int[] { Color.parseColor("#F5D0A9"), 
					Color.parseColor("#FAAC58"), 
					Color.parseColor("#FF4000") });
		}
		if (bgGradient != null) 
			bgGradient.setCornerRadius(12);
		
		return bgGradient;
	}
	/**
	 * Builds the whole view tree into this TableLayout and returns this so callers can pass it on
	 * directly; the suppressed warning covers Display.getWidth and setBackgroundDrawable used
	 * below.
	 */
	@SuppressWarnings("deprecation")
	public CLVoucherDashletView getVoucherDashletView() {
		// The menu type depends on whether the voucher was opened from alerts; nothing is set when
		// no app screen was given.
		if (clAppScreen != null) {
			if (isFromAlerts)
				clAppScreen.setMenuType((byte) 7);
			else
				clAppScreen.setMenuType((byte) 4);
		}
		setBackgroundColor(Color.WHITE);
		Context context = getContext();
		
		// Screen width in pixels drives every column and container width below.
		short width = (short) ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		TextView txtVoucherNo = new TextView(context);
		// Label and value sit on separate lines, with the value indented by two spaces.
		txtVoucherNo.setText(getContext().getString(R.string.lbl_voucher_no) + "\n  " + sVoucherno);
		txtVoucherNo.setTextColor(Color.BLACK);
		txtVoucherNo.setPadding(3, 10, 0, 0);
		
		TextView txtDate = new TextView(context);
		txtDate.setText(getContext().getString(R.string.lbl_date) + "\n  " + sTransDate);
		txtDate.setTextColor(Color.BLACK);
		txtDate.setPadding(3, 0, 0, 3);
		
		LinearLayout headerLeftLayout = new LinearLayout(context);
		headerLeftLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams headerLeftParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		headerLeftParams.leftMargin = 5;
		headerLeftLayout.setLayoutParams(headerLeftParams);
		headerLeftLayout.addView(txtVoucherNo);
		headerLeftLayout.addView(txtDate);
		
		TextView txtApproved = new TextView(context);
		// The right-hand panel stacks the status text, sLastEdited, sDateTime and sAuthTo in that
		// order.
		txtApproved.setText(getStatus());
		txtApproved.setTextColor(Color.BLACK);
		txtApproved.setPadding(3, 3, 0, 0);
		
		TextView txtUser = new TextView(context);
		txtUser.setText(sLastEdited);
		txtUser.setTextColor(Color.BLACK);
		txtUser.setPadding(3, 3, 0, 0);
		
		TextView txtDateTime = new TextView(context);
		txtDateTime.setText(sDateTime);
		txtDateTime.setTextColor(Color.BLACK);
		txtDateTime.setPadding(3, 3, 0, 0);
		
		TextView txtNext = new TextView(context);
		txtNext.setText(sAuthTo);
		txtNext.setTextColor(Color.BLACK);
		txtNext.setPadding(3, 3, 0, 3);
		
		GradientDrawable headerRightGradient = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { Color.parseColor("#E0F8E0"), 
				Color.parseColor("#CEF6CE"), Color.parseColor("#A9F5A9") });
		headerRightGradient.setCornerRadius(12);
		
		LinearLayout headerRightLayout = new LinearLayout(context);
		headerRightLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams headerRightParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		headerRightParams.setMargins(10, 5, 5, 5);
		headerRightLayout.setLayoutParams(headerRightParams);
		// The background is taken from the status, so this panel's colour tracks the text set from
		// getStatus.
		headerRightLayout.setBackgroundDrawable(getBgColorGradient());
		headerRightLayout.addView(txtApproved);
		headerRightLayout.addView(txtUser);
		headerRightLayout.addView(txtDateTime);
		headerRightLayout.addView(txtNext);
		
		GradientDrawable headerGradient = new GradientDrawable();
		headerGradient.setCornerRadius(12);
		headerGradient.setColor(Color.LTGRAY);
		
		// Default horizontal orientation puts the left block and the status panel side by side.
		LinearLayout headerLayout = new LinearLayout(context);
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		headerParams.setMargins(5, 5, 5, 5);
		headerLayout.setLayoutParams(headerParams);
		headerLayout.setBackgroundDrawable(headerGradient);
		headerLayout.addView(headerLeftLayout);
		headerLayout.addView(headerRightLayout);
		
		GradientDrawable headerTblGradient = new GradientDrawable();
		headerTblGradient.setColor(Color.LTGRAY);
		headerTblGradient.setCornerRadius(12);
		
		TableLayout headerTblLayout = new TableLayout(context);
		TableLayout.LayoutParams headerTblParams = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		headerTblParams.setMargins(5, 0, 5, 5);
		headerTblLayout.setLayoutParams(headerTblParams);
		headerTblLayout.setBackgroundDrawable(headerTblGradient);
		// the first two header fields are shown in the header block above
		for (short iRowIndex = 2; iRowIndex < sHeaderFieldNames.length; iRowIndex++){
			TableRow headerRow = new TableRow(context);
			headerRow.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			TextView txtHeaderName = new TextView(context);
			txtHeaderName.setText(sHeaderFieldNames[iRowIndex]);
			// The name column takes (width - 30) / 2 and the value column the rest of width; for a
			// width of 480 that is 225 and 255 pixels.
			txtHeaderName.setWidth((width - 30) / 2);
			txtHeaderName.setTextColor(Color.BLACK);
			txtHeaderName.setPadding(3, 0, 0, 0);
			TextView txtHeaderValue = new TextView(context);
			// The value is prefixed with ": "; a data array shorter than the names array throws
			// ArrayIndexOutOfBoundsException here.
			txtHeaderValue.setText(": " + sHeaderFieldData[iRowIndex]);
			txtHeaderValue.setTextColor(Color.BLACK);
			txtHeaderValue.setWidth(width - (width - 30) / 2);
			// Multi-line so long values wrap inside their fixed width instead of being cut off.
			txtHeaderValue.setSingleLine(false);
			txtHeaderValue.setPadding(0, 0, 3, 0);
			headerRow.addView(txtHeaderName);
			headerRow.addView(txtHeaderValue);
			headerTblLayout.addView(headerRow);
		}
		
		GradientDrawable bodyTblGradient = new GradientDrawable();
		bodyTblGradient.setCornerRadius(12);
		bodyTblGradient.setColor(Color.LTGRAY);
		
		TableLayout bodyTblLayout = new TableLayout(context);
		TableLayout.LayoutParams bodyTblParams = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bodyTblParams.setMargins(5, 0, 5, 5);
		bodyTblLayout.setLayoutParams(bodyTblParams);
		bodyTblLayout.setBackgroundDrawable(bodyTblGradient);
		// Body rows use the same layout and widths as header rows but start at index 0, so every
		// body field is listed.
		for (short iRowIndex = 0; iRowIndex < sBodyFieldNames.length; iRowIndex++){
			TableRow bodyRow = new TableRow(context);
			bodyRow.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			TextView txtFieldName = new TextView(context);
			txtFieldName.setText(sBodyFieldNames[iRowIndex]);
			txtFieldName.setWidth((width - 30) / 2);
			txtFieldName.setTextColor(Color.BLACK);
			txtFieldName.setPadding(3, 0, 0, 0);
			TextView txtFieldValue = new TextView(context);
			txtFieldValue.setText(": " + sBodyFieldData[iRowIndex]);
			txtFieldValue.setTextColor(Color.BLACK);
			txtFieldValue.setWidth(width - (width - 30) / 2);
			txtFieldValue.setSingleLine(false);
			txtFieldValue.setPadding(0, 0, 3, 0);
			bodyRow.addView(txtFieldName);
			bodyRow.addView(txtFieldValue);
			bodyTblLayout.addView(bodyRow);
		}
		
		LinearLayout mainLayout = new LinearLayout(context);
		// Fixed to the screen width so the stacked blocks span the display.
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.addView(headerLayout);
		mainLayout.addView(headerTblLayout);
		mainLayout.addView(bodyTblLayout);
		mainLayout.setBackgroundColor(Color.WHITE);
		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(mainLayout);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
		
		scrollView.setVerticalScrollBarEnabled(false);
		// This is the only child the method adds to this view; a second call would stack another
		// copy below the first.
		addView(scrollView);
		
		return this;
	}

	/**
	 * Status text from the connection layer is ignored by this view.
	 */
	@Override
	public void setStatus(String sStatus) {
	}
	
	@Override
	public void handleResponse(int iRequestType, Object[] objResponse, Object[] objReqCacheData) {
		// Only authorisation-alert replies with a body are handled, and element 0 must be an
		// Integer status.
		if (iRequestType == CLFocusController.REQ_AUTH_ALERT && objResponse != null) {
			final int iStatus = (Integer) objResponse[0];

			// Screen and view changes are posted to the GUI handler so they run on the main
			// thread, which Android requires for touching views.
			CLMainActivity.getGUIHandler().post(new Runnable() {
				@Override
				public void run() {
					// A status of 1 or more reloads the dashlet for the current id from the local
					// store and shows it; lower values leave the view as it is.
					if (iStatus >= 1 && clAppScreen != null) {
						try {
							CLBaseHld clDashletHld = CLDBStore.getInstance(getContext()).getDashletStore().getDashlet(clAppScreen.getCurrentId());
							clAppScreen.showDashletView(clDashletHld);
						} catch (Exception e) {
							CLLogger.logErrorEvent(e.toString());
							clAppScreen.getActivity().finish();
						}
					}
				}
			});
		}
	}

	/**
	 * On a failed request only the progress bar is closed; the card stays as it is.
	 */
	@Override
	public void handleError() {
		CLMainActivity.getInstance().closeProgressBar();
	}
}
