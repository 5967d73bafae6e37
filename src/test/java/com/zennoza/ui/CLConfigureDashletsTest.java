package com.zennoza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.zennoza.host.CLHost;
import com.zennoza.server.CLDashlet;
import com.zennoza.ui.comp.CLConfigureDashlets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Job 5: configure dashlets, from Settings › General. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class CLConfigureDashletsTest {

	/**
	 * The class's tall screen keeps every editor row laid out, so rows can be found by their text;
	 * one test overrides it with a short screen.
	 */
	CLHost host;

	@Before
	public void setUp() throws Exception {
		CLHost.reset();
		host = new CLHost().startServer();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Logged in as admin, from the home grid: Settings, then General's "Configure dashlets". */
	Activity openEditor() throws Exception {
		host.launchLoggedIn("ZT01", "admin", "admin123");
		host.tile("Settings");
		// Tapping the entry by its text returns the screen now on top.
		Activity editor = host.tap("Configure dashlets");
		assertTrue(host.describe(), editor instanceof CLConfigureDashlets);
		return editor;
	}

	/** Picks a menu item of the top screen, as from its overflow menu. */
	Activity menu(int iItemId) {
		// clickMenuItem returns false when no item has that id, and the assertion catches it.
		assertTrue(shadowOf(host.top()).clickMenuItem(iItemId));
		return host.pump();
	}

	/** The dialog showing on top. */
	static View dialogView() {
		return CLHost.dialog().getWindow().getDecorView();
	}

	/** The titles of admin's dashlets as the server keeps them. */
	List<String> serverTitles() {
		// In the order the server keeps them.
		return host.clServer.getStore().getUser("ZT01", "admin").lDashlets.stream().map(d -> d.sTitle).collect(Collectors.toList());
	}

	/**
	 * Add a report and a graph with their period and chart type, remove a ticked row, save: the
	 * server keeps the list, and the home grid shows it.
	 */
	@Test
	public void addRemoveAndSave() throws Exception {
		Activity editor = openEditor();
		menu(R.string.title_addReport);
		List<String> sOffered = CLHost.texts(dialogView());
		// Sales Register is already configured, so it is not offered.
		assertTrue(sOffered.toString(), sOffered.contains("Stock Summary") && !sOffered.contains("Sales Register"));
		host.tap(dialogView(), "Stock Summary");
		// Picking a report shows its period, here Today.
		assertTrue(CLHost.texts(dialogView()).toString(), CLHost.texts(dialogView()).contains("Today"));
		host.tap(dialogView(), "Submit");
		// the editor's row shows the period beside the master
		View row = CLHost.find(editor.getWindow().getDecorView(), "Stock Summary");
		// The period sits beside the title in the same row, hence the parent's texts.
		assertTrue(CLHost.texts((View) row.getParent()).toString(), CLHost.texts((View) row.getParent()).contains("Today"));

		menu(R.string.title_addGraph);
		host.tap(dialogView(), "Sales by Product Chart");
		List<String> sTexts = CLHost.texts(dialogView());
		// Sales by Product Chart opens with This Month and Ring shown.
		assertTrue(sTexts.toString(), sTexts.contains("This Month") && sTexts.contains("Ring"));
		((Spinner) dialogView().findViewById(1023)).setSelection(2); // the user picks Line
		// Pumped so the selection takes effect before Submit.
		host.pump();
		host.tap(dialogView(), "Submit");

		// Ticks Alerts, the row that Remove then drops.
		checkRow(editor, "Alerts");
		menu(R.string.remove_dashlets);
		menu(R.string.save);
		assertEquals("Dashlets saved.", ShadowToast.getTextOfLatestToast());
		// 15 titles: the 14 rows at the start less Alerts, plus the two added, at the end in the
		// order added.
		List<String> sSaved = Arrays.asList("Statistics", "Drafts", "Sales Invoice", "Sales Order", "Purchase Voucher", "Receipt",
				"Accounts", "Products", "Camera Demo", "Monthly Sales", "Sales Register", "Customer Ledger", "Sales by Customer Chart",
				"Stock Summary", "Sales by Product Chart");
		assertEquals(sSaved, serverTitles());
		CLDashlet clChart = host.clServer.getStore().getUser("ZT01", "admin").lDashlets.get(14);
		// Spinner position 2 (Line) is stored as chart type 3; the period This Month is stored as
		// 3 too.
		assertEquals(3, clChart.byChartType);
		assertEquals(3, clChart.byPeriodType);

		host.back();
		Activity home = host.back();
		assertTrue(host.describe(), home instanceof CLMainMenuActivity);
		List<List<String>> tiles = CLHomeTest.tiles(home);
		// Two more tiles than dashlets: Settings and Logout.
		assertEquals(sSaved.size() + 2, tiles.size());
		assertEquals(Arrays.asList("Stock Summary", "Today"), tiles.get(13));
		assertEquals(Arrays.asList("Sales by Product Chart", "This Month"), tiles.get(14));
		// The Line chart type gives the tile the line chart icon.
		assertEquals(R.drawable.line_chart48, CLHomeTest.icon(home, "Sales by Product Chart"));
	}

	/**
	 * Harmless mistakes show their message and change nothing: Submit with no dashlet picked,
	 * Remove with no row ticked, a chart that is already configured (chart 5000 is offered again,
	 * the app's ignore list holding ids above 5000 only), and, in the dialog a report dashlet opens
	 * with, an end date before the start date.
	 */
	@Test
	public void mistakesShowTheirMessage() throws Exception {
		Activity editor = openEditor();
		menu(R.string.title_addGraph);
		// Submit with nothing picked shows the message and leaves the dialog open.
		host.tap(dialogView(), "Submit");
		assertEquals("Please select a dashlet.", ShadowToast.getTextOfLatestToast());
		host.tap(dialogView(), "Monthly Receipts");
		host.tap(dialogView(), "Submit");
		// Adding Monthly Receipts a second time is refused, and Cancel leaves one such row.
		menu(R.string.title_addGraph);
		host.tap(dialogView(), "Monthly Receipts");
		host.tap(dialogView(), "Submit");
		assertEquals("This dashlet is already configured.", ShadowToast.getTextOfLatestToast());
		host.tap(dialogView(), "Cancel");
		assertEquals(1, rows(editor).stream().filter("Monthly Receipts"::equals).count());
		menu(R.string.remove_dashlets);
		assertEquals("Please select a dashlet.", ShadowToast.getTextOfLatestToast());
		// 14 rows at the start plus Monthly Receipts once makes 15, so neither the duplicate nor
		// Remove changed the list.
		assertEquals(15, rows(editor).size());

		// Back twice without saving, to the home grid.
		host.back();
		host.back();
		host.tap("Customer Ledger");
		host.tap(dialogView(), "Tap to select");
		host.tap(dialogView(), "Acme Stores");
		// the end date is set to the day before the start date of the period shown
		List<String> sTexts = CLHost.texts(dialogView());
		// The start date is the text after its label, in dd/MM/yyyy.
		LocalDate dtStart = LocalDate.parse(sTexts.get(sTexts.indexOf("Start Date") + 1), DateTimeFormatter.ofPattern("dd/MM/yyyy"));
		host.tap(dialogView(), sTexts.get(sTexts.indexOf("End Date") + 1));
		DatePickerDialog clPicker = (DatePickerDialog) CLHost.dialog();
		LocalDate dtEnd = dtStart.minusDays(1);
		// The picker counts months from 0, hence the minus one.
		clPicker.updateDate(dtEnd.getYear(), dtEnd.getMonthValue() - 1, dtEnd.getDayOfMonth());
		clPicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.pump();
		// Requests are counted before Submit, to show that the refused dates send nothing.
		int iRequests = host.clServer.getRequestLog().size();
		host.tap(dialogView(), "Submit");
		assertEquals(Arrays.asList("Warning", "The end date must not be before the start date.", "OK"), CLHost.texts(dialogView()));
		assertEquals(iRequests, host.clServer.getRequestLog().size());
	}

	/**
	 * A ticked row scrolled out of sight and back, then unticked: Remove has nothing to remove
	 * (on a short screen, where rows are reused).
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void untickedAfterScrollingStaysUnticked() throws Exception {
		Activity editor = openEditor();
		List<String> sRows = rows(editor);
		checkRow(editor, "Statistics");
		ListView list = CLHost.find(editor.getWindow().getDecorView(), ListView.class);
		// scrolled as a finger would, down the list and back to the top
		for (int i = 0; i < 12; i++) {
			list.scrollListBy(i < 6 ? 100 : -100);
			host.pump();
		}
		// Clicking the box again unticks it; a row reused while out of sight must not bring the
		// tick back.
		checkRow(editor, "Statistics");
		menu(R.string.remove_dashlets);
		assertEquals("Please select a dashlet.", ShadowToast.getTextOfLatestToast());
		// Nothing was removed.
		assertEquals(sRows, rows(editor));
	}

	/** Settings › General offers the editor only when the company allows it (NW02 does not). */
	@Test
	public void editorOnlyWhenCompanyAllows() throws Exception {
		// NW02's manager belongs to a company that does not allow the editor.
		host.launchLoggedIn("NW02", "manager", "north42");
		Activity settings = host.tap("Settings");
		List<String> sTexts = CLHost.texts(settings.getWindow().getDecorView());
		assertTrue(sTexts.toString(), sTexts.contains("Configure company") && !sTexts.contains("Configure dashlets"));
	}

	/** The titles of the editor's rows. */
	static List<String> rows(Activity editor) {
		// the editor's content: the company header, then the list
		ViewGroup content = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
		// Child 0 is the company header and child 1 the list.
		ListView list = (ListView) content.getChildAt(1);
		List<String> sRows = new ArrayList<>();
		// Read from the adapter, so rows scrolled out of sight count too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) sRows.add(list.getAdapter().getItem(i).toString());
		return sRows;
	}

	/** Ticks the check box of a row of the editor's list. */
	static void checkRow(Activity editor, String sTitle) {
		// Found in the view tree, so the row must be on screen; the search walks up to the list's
		// direct child, whose first child is the check box.
		View row = CLHost.find(editor.getWindow().getDecorView(), sTitle);
		while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
		((CheckBox) ((ViewGroup) row).getChildAt(0)).performClick();
	}
}
