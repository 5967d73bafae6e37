package com.zennoza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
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

import java.util.List;
import java.util.stream.Collectors;

/** Job 5: configure dashlets, from Settings › General. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class CLConfigureDashletsTest {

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

	Activity openEditor() throws Exception {
		host.launchLoggedIn("ZT01", "admin", "admin123");
		host.tap("Settings");
		Activity editor = host.tap("Configure dashlets");
		assertTrue(host.describe(), editor instanceof CLConfigureDashlets);
		return editor;
	}

	/** Picks a menu item of the top screen, as from its overflow menu. */
	Activity menu(int iItemId) {
		assertTrue(shadowOf(host.top()).clickMenuItem(iItemId));
		return host.pump();
	}

	static View dialogView() {
		return CLHost.dialog().getWindow().getDecorView();
	}

	List<String> serverTitles() {
		return host.clServer.getStore().getUser("ZT01", "admin").lDashlets.stream().map(d -> d.sTitle).collect(Collectors.toList());
	}

	@Test
	public void addRemoveAndSave() throws Exception {
		Activity editor = openEditor();
		menu(R.string.title_addReport);
		List<String> sOffered = CLHost.texts(dialogView());
		assertTrue(sOffered.toString(), sOffered.contains("Stock Summary") && !sOffered.contains("Sales Register"));
		host.tap(dialogView(), "Stock Summary");
		assertTrue(CLHost.texts(dialogView()).toString(), CLHost.texts(dialogView()).contains("Today"));
		host.tap(dialogView(), "Submit");

		menu(R.string.title_addGraph);
		host.tap(dialogView(), "Sales by Customer Chart");
		List<String> sTexts = CLHost.texts(dialogView());
		assertTrue(sTexts.toString(), sTexts.contains("Year to Date") && sTexts.contains("Pie"));
		((Spinner) dialogView().findViewById(1023)).setSelection(2); // the user picks Line
		host.pump();
		host.tap(dialogView(), "Submit");

		checkRow(editor, "Alerts");
		menu(R.string.remove_dashlets);
		menu(R.string.save);
		assertEquals("Dashlets saved.", ShadowToast.getTextOfLatestToast());
		List<String> sSaved = java.util.Arrays.asList("Statistics", "Drafts", "Sales Invoice", "Sales Order", "Purchase Voucher", "Receipt",
				"Accounts", "Products", "Camera Demo", "Monthly Sales", "Sales Register", "Stock Summary", "Sales by Customer Chart");
		assertEquals(sSaved, serverTitles());
		CLDashlet clChart = host.clServer.getStore().getUser("ZT01", "admin").lDashlets.get(12);
		assertEquals(3, clChart.byChartType);
		assertEquals(7, clChart.byPeriodType);

		host.back();
		Activity home = host.back();
		assertTrue(host.describe(), home instanceof CLMainMenuActivity);
		List<List<String>> tiles = CLHomeTest.tiles(home);
		assertEquals(sSaved.size() + 2, tiles.size());
		assertEquals(java.util.Arrays.asList("Stock Summary", "Today"), tiles.get(11));
		assertEquals(java.util.Arrays.asList("Sales by Customer Chart", "Year to Date"), tiles.get(12));
		assertEquals(R.drawable.line_chart48, CLHomeTest.icon(home, "Sales by Customer Chart"));
	}

	/** Ticks the check box of a row of the editor's list. */
	static void checkRow(Activity editor, String sTitle) {
		View row = CLHost.find(editor.getWindow().getDecorView(), sTitle);
		while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
		((CheckBox) ((android.view.ViewGroup) row).getChildAt(0)).performClick();
	}
}
