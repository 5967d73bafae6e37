package com.zennoza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zennoza.host.CLHost;
import com.zennoza.server.CLMaster;
import com.zennoza.server.CLMasterField;
import com.zennoza.server.CLRecord;
import com.zennoza.server.CLStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 15: masters, from the home grid: list and search, open and edit, new, save, save and add. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class CLMastersTest {

	CLHost host;
	CLStore clStore;

	@Before
	public void setUp() throws Exception {
		CLHost.reset();
		host = new CLHost().startServer();
		clStore = host.clServer.getStore();
		host.logIn("ZT01", "admin", "admin123");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	void search(String sText) {
		host.tap("Search");
		EditText etSearch = (EditText) host.find("Search");
		etSearch.setText(sText);
		// The search runs on the keyboard's search action, sent here the way the keyboard would
		// send it.
		etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.pump();
	}

	@Test
	public void listSearchEditAndAddMasters() throws Exception {
		host.tap("Accounts");
		String sList = host.describe();
		assertTrue(sList, sList.contains("Acme Stores") && sList.contains("Bright Mart"));
		// Lower-case "bright" still finds "Bright Mart".
		search("bright");
		sList = host.describe();
		assertTrue(sList, sList.contains("Bright Mart") && !sList.contains("Acme Stores"));

		host.tap("Bright Mart");
		String sForm = host.describe();
		assertTrue(sForm, sForm.contains("Accounts-Bright Mart") && sForm.contains("4 Lake View") && sForm.contains("Customer/Vendor"));
		host.type("Phone", "555-0199");
		host.tap("Save");
		assertTrue(host.describe(), host.describe().contains("Accounts saved successfully."));
		// Bright Mart is stored with id 102. The new phone number must reach the server's store,
		// not just the form.
		assertEquals("555-0199", clStore.getMaster("ZT01", CLMaster.MT_ACCOUNT, 102).get("phone"));

		host.tap("OK");
		host.back();
		host.tap("Products");
		// a new product's Warehouse defaults to Main Warehouse; a Launch Date has no default
		for (CLMasterField clField : clStore.getMasterFields("ZT01", CLMaster.MT_PRODUCT))
			if (clField.sName.equals("warehouse")) clField.sDefVal = "Main Warehouse|321";
		clStore.lMasterFields.add(new CLMasterField(new CLRecord("mfield").set("company", "ZT01").set("mtype", CLMaster.MT_PRODUCT)
				.set("id", 10).set("name", "launch").set("disp", "Launch Date").set("data", 4)));
		// The product fields are changed before Add New so the form opens with them.
		host.tap("Add New");
		assertTrue(host.describe(), host.describe().contains("New Products") && host.describe().contains("Main Warehouse"));
		String sToday = ((TextView) host.field("Launch Date")).getText().toString();
		host.type("Name", "Widget Z");
		host.type("Code", "P010");
		// This gives two units, Nos with conversion 1 and Box with conversion 6. Box becomes
		// lUnits.get(1).
		host.type("Units (name:conversion)", "Nos:1,Box:6");
		host.tap("Save & New");
		CLMaster clNew = clStore.getMasterByCode("ZT01", CLMaster.MT_PRODUCT, "P010");
		assertEquals("Widget Z", clNew.sName);
		assertEquals(6, clNew.lUnits.get(1).shConv);
		// A default of "Main Warehouse|321" is shown as the text before "|" and stored as the
		// value after it, 321.
		assertEquals("321", clNew.get("warehouse"));
		host.tap("OK");
		assertTrue(host.describe(), host.describe().contains("New Products"));
		// Save & New keeps the generated Launch Date but clears the typed fields.
		assertEquals(sToday, ((TextView) host.field("Launch Date")).getText().toString());
		assertEquals("", ((EditText) host.field("Name")).getText().toString());
		host.back();
		host.tap("Products");
		assertTrue(host.describe(), host.describe().contains("Widget Z"));
	}

	/**
	 * A mandatory field left empty shows mandatory_msg and sends nothing; the server refuses a
	 * name another account has and a credit limit that is not a number, with its message, and
	 * stores nothing.
	 */
	@Test
	public void badMasterSavesNothing() throws Exception {
		// The master count taken here shows that none of the refused saves stored a record.
		int iMasters = clStore.lMasters.size();
		host.tap("Accounts");
		host.tap("Add New");
		host.type("Code", "C020");
		// Only the requests made after this point are checked, so the ones from login and the list
		// do not count.
		int iLogged = host.clServer.getRequestLog().size();
		host.tap("Save");
		assertEquals("Name is mandatory.", ShadowToast.getTextOfLatestToast());
		assertFalse(String.join("\n", host.clServer.getRequestLog().subList(iLogged, host.clServer.getRequestLog().size())).contains("saveMasterOnline"));

		// The lower-case name still clashes with "Acme Stores".
		host.type("Name", "acme stores");
		host.tap("Save");
		assertTrue(host.describe(), host.describe().contains("Dialog: [Warning, Name acme stores is already used, OK]"));
		host.tap("OK");
		host.type("Name", "Zeta Mart");
		host.type("Credit Limit", "lots");
		host.tap("Save");
		assertTrue(host.describe(), host.describe().contains("Credit Limit: lots is not a number"));
		assertEquals(iMasters, clStore.lMasters.size());
	}

	/**
	 * Job 15: a customer created from the "+" of a voucher's account field lands in the field and
	 * is stored: on a new sales invoice the Customer field creates online (1420, the short form of
	 * the online fields, then 1421; the Region field after it creates online too), on a new sales order through the full form (1429, its Group
	 * pick list from 1406).
	 */
	@Test
	public void createFromVoucherField() throws Exception {
		CLVoucherSteps st = new CLVoucherSteps(host);
		host.tapTile("Sales Invoice", true);
		((android.view.ViewGroup) st.field(1, 4).getParent()).getChildAt(1).performClick();	// the field's "+"
		// Child 1 of the field's parent is the "+" button; the pump lets the dialog open.
		host.pump();
		assertTrue(host.describe(), host.describe().contains("Dialog: [Add Customer, Name, Code, Account Type, Cash, Address, Phone, Region"));
		host.type("Name", "Nova Traders");
		host.type("Code", "C030");
		((android.widget.Spinner) host.field("Account Type")).setSelection(2);
		host.tap("Save");
		assertEquals("Nova Traders", ((android.widget.Spinner) st.field(1, 4)).getSelectedItem().toString());
		assertTrue(host.describe(), host.describe().contains("Customer, Bal: 0.00 Cr, Nova Traders"));
		CLMaster clNew = clStore.getMasterByCode("ZT01", CLMaster.MT_ACCOUNT, "C030");
		assertEquals("Nova Traders", clNew.sName);
		// The Account Type picked at position 2 is stored as type 3.
		assertEquals(3, clNew.iType);

		host.back();
		host.tapTile("Sales Order", true);
		((android.view.ViewGroup) st.field(1, 4).getParent()).getChildAt(1).performClick();
		host.pump();
		assertTrue(host.describe(), host.describe().contains("Dialog: [Add Accounts, Name, Code, Group"));
		host.field("Group").performClick();
		host.pump();
		host.tap("Sundry Debtors");
		host.type("Name", "Orbit Traders");
		host.type("Code", "C031");
		host.tap("Save");
		assertEquals("Orbit Traders", ((android.widget.Spinner) st.field(1, 4)).getSelectedItem().toString());
		// The new account's parent is the group picked in the form.
		assertEquals("Sundry Debtors", clStore.getMaster("ZT01", CLMaster.MT_ACCOUNT, clStore.getMasterByCode("ZT01", CLMaster.MT_ACCOUNT, "C031").iParentId).sName);
	}

	/**
	 * Job 15: the customer picked on a new sales invoice, long-pressed, opens for editing (1430);
	 * saved, it is updated and stays in the Customer field, though the Region field after it
	 * creates online too.
	 */
	@Test
	public void editFromVoucherField() throws Exception {
		CLVoucherSteps st = new CLVoucherSteps(host);
		host.tapTile("Sales Invoice", true);
		st.pick(st.field(1, 4), "Acme Stores");
		// A long press, not a tap, opens the picked customer for editing.
		st.field(1, 4).performLongClick();
		host.pump();
		host.type("Phone", "555-0177");
		host.tap("Save");
		assertEquals("555-0177", clStore.getMaster("ZT01", CLMaster.MT_ACCOUNT, 101).get("phone"));
		assertEquals("Acme Stores", ((android.widget.Spinner) st.field(1, 4)).getSelectedItem().toString());
		// The Region field stays at -1, so saving the customer picked no region.
		assertEquals(-1, ((com.zennoza.ui.holder.CLKeyValueSI) ((android.widget.Spinner) st.field(1, 1004)).getSelectedItem()).getValue());
	}
}
