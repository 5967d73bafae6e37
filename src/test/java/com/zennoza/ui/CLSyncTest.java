package com.zennoza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zennoza.db.CLDBStore;
import com.zennoza.host.CLHost;
import com.zennoza.server.CLMaster;
import com.zennoza.server.CLStore;
import com.zennoza.server.CLVoucher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 16: sync masters and products for offline pick lists, from the home grid: a region saved
 * on its master screen, then Settings › Synchronize, then the region picked offline on a new
 * account; clear.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class CLSyncTest {

	CLHost host;
	CLStore clStore;

	@Before
	public void setUp() throws Exception {
		CLHost.reset();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);	// the sync task's work, then its result on the main looper
		host = new CLHost().startServer();
		clStore = host.clServer.getStore();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void syncThenPickOffline() throws Exception {
		host.logIn("ZT01", "stores", "stores123");
		host.tap("Regions");
		host.tap("Add New");
		host.type("Name", "Far North");
		host.type("Code", "R13");
		host.tap("Save");
		host.tap("OK");
		host.back();
		host.tap("Regions");
		assertTrue(host.describe(), host.describe().contains("Far North"));
		host.back();

		host.tap("Settings");
		host.tap("Synchronize");
		host.tap("Department");
		host.tap("Region");
		host.tap("Products");
		String sSync = host.describe();
		// Each synced master shows its sync time and a figure in brackets; Region must carry a
		// full date and time, so it was synced just now.
		assertTrue(sSync, sSync.matches("(?s).*Department, [^,]* \\(2\\).*Region, \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d \\(13\\).*Products, [^,]* \\(6\\).*"));
		assertEquals("Nos|0,Box|1", CLDBStore.getInstance(host.top()).getSyncInfoStore().getUnitsAsString(201));
		host.back();

		// Requests logged from here on come from the offline pick, and none of them may be a
		// getMasters call.
		int iLogged = host.clServer.getRequestLog().size();
		host.tap("Accounts");
		host.tap("Add New");
		host.field("Region").performClick();
		host.pump();
		String sPick = host.describe();
		// The pick list is built from the synced rows in name order, and the region saved before
		// the sync is among them.
		assertTrue(sPick, sPick.contains("Dialog: [Region, Central, Coastal, East, Far North, Hill Country"));
		EditText etSearch = (EditText) CLHost.dialog().findViewById(1);	// the pick list's search bar
		etSearch.setText("far");
		// The search key filters the list; "far" finds "Far North" whatever the case.
		etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.pump();
		assertTrue(host.describe(), host.describe().matches("(?s).*Dialog: \\[Region, far, Far North, \\d\\d/.*"));
		host.tap("Far North");
		assertEquals("Far North", ((android.widget.Spinner) host.field("Region")).getSelectedItem().toString());
		host.type("Name", "Polar Traders");
		host.type("Code", "C010");
		host.tap("Save");
		CLMaster clRegion = clStore.getMasterByCode("ZT01", 13, "R13");
		// The account stores its region as the region's id, written as a string, not as its name.
		assertEquals(String.valueOf(clRegion.iId), clStore.getMasterByCode("ZT01", CLMaster.MT_ACCOUNT, "C010").get("region"));
		for (String sLine : host.clServer.getRequestLog().subList(iLogged, host.clServer.getRequestLog().size()))
			assertFalse("the pick list asked the server: " + sLine, sLine.contains(",getMasters "));

		host.tap("OK");
		host.back();
		host.tap("Settings");
		host.tap("Synchronize");
		// The view tagged 13 in the Synchronize screen clears Region's synced rows, as the two
		// checks below show.
		host.top().findViewById(R.string.synchronize).findViewWithTag(13).performClick();
		host.pump();
		assertTrue(host.describe(), host.describe().matches("(?s).*Region, Not synchronized yet, Products, \\d\\d/.*"));
		assertFalse(CLDBStore.getInstance(host.top()).getSyncInfoStore().isMasterSynchronized((byte) 13));

		// the company has no products left: a message, and the synced products stay
		clStore.lMasters.removeIf(m -> m.sCompany.equals("ZT01") && m.iMasterType == CLMaster.MT_PRODUCT);
		host.tap("Products");
		assertEquals("No Products found.", ShadowToast.getTextOfLatestToast());
		assertTrue(host.describe(), host.describe().matches("(?s).*Products, \\d\\d/[^,]* \\(6\\).*"));
	}

	/** A user's pick from a plain spinner. */
	void select(android.widget.Spinner clSpinner, String sItem) {
		// Every match is selected in turn, so the last one wins; with no match the selection stays
		// as it was, and nothing fails.
		for (int i = 0; i < clSpinner.getCount(); i++)
			if (clSpinner.getItemAtPosition(i).toString().equals(sItem)) clSpinner.setSelection(i);
		host.pump();
	}

	/**
	 * In a voucher, a synced master of ten or fewer rows (Department, Products) is a plain spinner
	 * of the empty item and the synced rows: left empty it is mandatory, picked without asking the
	 * server, every product (the first, the same again) with its units from the synced data, and
	 * the saved voucher carries them.
	 */
	@Test
	public void voucherPicksSyncedRows() throws Exception {
		clStore.getCompany("ZT01").isNegStockChk = false;	// the first product has none in stock
		host.logIn("ZT01", "admin", "admin123");
		host.tile("Settings");
		host.tap("Synchronize");
		host.tap("Department");
		host.tap("Products");
		host.back();
		CLVoucherSteps st = new CLVoucherSteps(host);
		host.tapTile("Sales Order", true);
		android.widget.Spinner clDept = (android.widget.Spinner) st.field(1, 900);
		assertEquals(3, clDept.getCount());	// the empty item, then the synced rows
		assertEquals("Tap to select", clDept.getSelectedItem().toString());

		st.pick(st.field(1, 4), "City Traders");
		st.tap(R.drawable.add);
		android.widget.Spinner clProduct = (android.widget.Spinner) st.field(2, 5002);
		String sFirst = clProduct.getItemAtPosition(1).toString();
		select(clProduct, sFirst);	// the first synced product, then the same again after Add & New
		for (int i = 0; i < 2; i++) {
			// Picking the same product again keeps its unit, Roll, on both passes.
			assertEquals("Roll", ((android.widget.Spinner) st.field(2, 5014)).getSelectedItem().toString());
			st.type(st.field(2, 5004), "1");
			st.type(st.field(2, 5005), "210");
			st.tap(2);
			select((android.widget.Spinner) st.field(2, 5002), i == 0 ? sFirst : "Spare Cable");
		}
		android.widget.Spinner clUnit = (android.widget.Spinner) st.field(2, 5014);
		// Spare Cable's synced units give two choices, and the first, Nos, is taken by default.
		assertEquals(2, clUnit.getCount());
		assertEquals("Nos", clUnit.getSelectedItem().toString());
		assertEquals(clStore.getStock("ZT01", 203, null), st.trans().getProdAvailBal(), 0.001);	// its stock, from the server (1414)
		// Unit item 1 is the one stored as "Pack" below.
		clUnit.setSelection(1);
		host.pump();
		st.type(st.field(2, 5004), "2");
		st.type(st.field(2, 5005), "300");
		st.tap(2);	// Add & New: the next pick is taken as well
		select((android.widget.Spinner) st.field(2, 5002), "Service Kit");
		assertEquals("Set", ((android.widget.Spinner) st.field(2, 5014)).getSelectedItem().toString());
		st.type(st.field(2, 5004), "1");
		st.type(st.field(2, 5005), "80");
		st.tap(1);
		st.menu(R.id.action_save);
		assertEquals("Department is mandatory.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		int iLogged = host.clServer.getRequestLog().size();
		select(clDept, "Stores");	// asks the server nothing
		assertEquals(iLogged, host.clServer.getRequestLog().size());
		st.menu(R.id.action_save);
		assertTrue(host.describe(), host.describe().contains("Voucher 2 saved successfully."));
		CLVoucher clSaved = clStore.getVoucher("ZT01", 5632, "2");
		// The header keeps "302" for the department picked as "Stores", not its name.
		assertEquals("302", clSaved.mHeaderValues.get(900));
		// The stored lines follow the order of entry: the first product twice, then Spare Cable,
		// then Service Kit.
		assertEquals(205, clSaved.lLines.get(0).iProductId);
		assertEquals(205, clSaved.lLines.get(1).iProductId);
		assertEquals(203, clSaved.lLines.get(2).iProductId);
		assertEquals("Pack", clSaved.lLines.get(2).sUnit);
		assertEquals(300, clSaved.lLines.get(2).dRate, 0.001);
		assertEquals(204, clSaved.lLines.get(3).iProductId);
	}
}
