package com.zennoza.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zennoza.host.CLHost;
import com.zennoza.ui.comp.CLSpinnerView;
import com.zennoza.ui.holder.CLTransFieldHld;

/**
 * What a user does on the voucher screens (CLDashletActivity with CLTransDashletView), through the
 * app's own views: pick from a pick list, type into a field, add a line, tap a menu item.
 */
public class CLVoucherSteps {

	final CLHost host;

	public CLVoucherSteps(CLHost host) {
		this.host = host;
	}

	/** The voucher shown. */
	public CLTransDashletView trans() {
		return (CLTransDashletView) ((CLDashletActivity) host.top()).getDashletView();
	}

	/** The header (1), add-line dialog body (2) or footer (3) view of a field id. */
	public View field(int iPart, int iFieldId) {
		// Part 1 gives the header and 2 the add-line body; any other value gives the footer.
		CLTransView clView = iPart == 1 ? trans().getHeaderView() : iPart == 2 ? trans().getBodyView() : trans().getFooterView();
		CLTransFieldHld[] clFields = clView.getFields();
		for (int i = 0; i < clFields.length; i++) {
			// getFields() and getViews() run in the same order, so the i-th view belongs to the
			// i-th field.
			if (clFields[i].getId() == iFieldId) return clView.getViews()[i];
		}
		throw new IllegalArgumentException("no field " + iFieldId);
	}

	/** Taps a pick list and the item shown with this text. */
	public void pick(View clSpinner, String sItem) {
		clSpinner.performClick();
		host.pump();
		Dialog clDialog = CLHost.dialog();
		ListView clList = (ListView) clDialog.findViewById(android.R.id.list);
		for (int i = 0; i < clList.getCount(); i++) {
			if (clList.getItemAtPosition(i).toString().equals(sItem)) {
				// getChildAt(i) is the row at position i only while the list is shown from
				// position 0.
				clList.performItemClick(clList.getChildAt(i), i, i);
				host.pump();
				return;
			}
		}
		throw new IllegalArgumentException("no " + sItem + " in " + CLHost.texts(clDialog.getWindow().getDecorView()));
	}

	/** Taps into a field, types the text, and leaves the field (focus moves on). */
	public void type(View clField, String sText) {
		// Without focusable-in-touch-mode, requestFocus has no effect in touch mode, and
		// clearFocus would trigger nothing on leaving.
		clField.setFocusableInTouchMode(true);
		clField.requestFocus();
		((EditText) clField).setText(sText);
		// Clearing focus runs the field's on-leave handling, such as turning "." into "0.00".
		clField.clearFocus();
		host.pump();
	}

	/** Taps a view of the add-line dialog or the voucher by id. */
	public void tap(int iId) {
		Dialog clDialog = CLHost.dialog();
		// The dialog is searched first, so an id that is in both places resolves to the dialog's
		// view.
		View clView = clDialog != null ? clDialog.findViewById(iId) : null;
		if (clView == null) clView = host.top().findViewById(iId);
		clView.performClick();
		host.pump();
	}

	/** Double-taps a row of a table (the body, a batch or links list) as a finger would. */
	public void doubleTap(com.zennoza.ui.table.TableView clTable, int iRow) {
		touch(clTable, iRow, 4);
	}

	/** Taps a row of a table once (selects it). */
	public void tapRow(com.zennoza.ui.table.TableView clTable, int iRow) {
		touch(clTable, iRow, 2);
	}

	void touch(com.zennoza.ui.table.TableView clTable, int iRow, int iEvents) {
		// Child 0 of the table is not a data row, so data row r is child r + 1.
		android.widget.TableRow clRow = (android.widget.TableRow) clTable.getChildAt(iRow + 1);
		float fX = 10, fY = clRow.getTop() + clRow.getHeight() / 2f;
		long lNow = android.os.SystemClock.uptimeMillis();
		// Two 50 ms presses 100 ms apart fall inside the platform's double-tap timeout; sending
		// only the first two events gives a single tap.
		long[] lTimes = { 0, 50, 150, 200 };
		int[] iActions = { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP, android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP };
		for (int i = 0; i < iEvents; i++) {
			// Each event carries the down time of its own press: 0 for the first pair, 150 for the
			// second.
			long lDown = lNow + lTimes[i < 2 ? 0 : 2];
			clTable.dispatchTouchEvent(android.view.MotionEvent.obtain(lDown, lNow + lTimes[i], iActions[i], fX, fY, 0));
		}
		host.pump();
	}

	/** Draws a stroke on a view (the signature pad) as a finger would. */
	public void draw(View clView) {
		long lNow = android.os.SystemClock.uptimeMillis();
		clView.dispatchTouchEvent(android.view.MotionEvent.obtain(lNow, lNow, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
		clView.dispatchTouchEvent(android.view.MotionEvent.obtain(lNow, lNow + 20, android.view.MotionEvent.ACTION_MOVE, 60, 40, 0));
		clView.dispatchTouchEvent(android.view.MotionEvent.obtain(lNow, lNow + 40, android.view.MotionEvent.ACTION_UP, 100, 30, 0));
		host.pump();
	}

	/** The action-bar item with this title on the top screen (a Sherlock screen), or null. */
	public com.actionbarsherlock.view.MenuItem menuItem(String sTitle) throws Exception {
		// The menu is reached through SherlockActivity's private getSherlock() and its mMenu
		// field; before the menu is built that field is null, and the method returns null.
		java.lang.reflect.Method clGet = com.actionbarsherlock.app.SherlockActivity.class.getDeclaredMethod("getSherlock");
		clGet.setAccessible(true);
		Object objSherlock = clGet.invoke(host.top());
		java.lang.reflect.Field clField = objSherlock.getClass().getDeclaredField("mMenu");
		clField.setAccessible(true);
		com.actionbarsherlock.view.Menu clMenu = (com.actionbarsherlock.view.Menu) clField.get(objSherlock);
		for (int i = 0; clMenu != null && i < clMenu.size(); i++) {
			if (sTitle.equals(String.valueOf(clMenu.getItem(i).getTitle()))) return clMenu.getItem(i);
		}
		return null;
	}

	/** Taps the action bar's search, types the text and presses the keyboard's search key. */
	public void search(String sText) throws Exception {
		com.actionbarsherlock.view.MenuItem clItem = menuItem(host.top().getString(R.string.search));
		// The search box is the item's action view, so the item is expanded first, as a tap on it
		// would do.
		clItem.expandActionView();
		EditText etSearch = (EditText) clItem.getActionView();
		etSearch.setText(sText);
		etSearch.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		host.pump();
	}

	/** The signature pad shows on save: sign and continue. */
	public void sign() {
		draw(CLHost.find(CLHost.dialog().getWindow().getDecorView(), com.zennoza.ui.comp.CLSignatureView.class));
		((android.app.AlertDialog) CLHost.dialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		host.pump();
	}

	/** Taps an action-bar item of the top screen. */
	public void menu(int iItemId) {
		shadowOf(host.top()).clickMenuItem(iItemId);
		host.pump();
	}
}
