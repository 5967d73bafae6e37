package com.zennoza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zennoza.host.CLHost;
import com.zennoza.host.CLHostCamera;
import com.zennoza.server.CLVoucher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Jobs 11, 12, 14, 19 and the voucher photo of 21: vouchers, from the start, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CLVoucherTest {

	CLHost host;
	CLVoucherSteps st;

	@Before
	public void setUp() throws Exception {
		CLHost.reset();
		host = new CLHost().startServer();
		st = new CLVoucherSteps(host);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	CLVoucher stored(int iVType, String sNo) {
		return host.clServer.getStore().getVoucher("ZT01", iVType, sNo);
	}

	/** Job 11: the sales invoices, searched by party; one opened, a line changed, saved. */
	@Test
	public void listSearchAndEdit() throws Exception {
		host.logIn("ZT01", "admin", "admin123");
		host.tapTile("Sales Invoice", false);
		ListView clList = (ListView) host.top().findViewById(android.R.id.list);
		// The seed holds six sales invoices; the search keeps the two whose party matches
		// "bright".
		assertEquals(6, clList.getCount());
		st.search("bright");
		assertEquals(2, clList.getCount());
		assertTrue(CLHost.texts(clList).toString(), CLHost.texts(clList).containsAll(List.of("2", "5", "Bright Mart")));
		// An empty search brings back the full list before row 3 is opened.
		st.search("");
		clList.performItemClick(clList.getChildAt(3), 3, 3);
		host.pump();
		List<String> sTexts = CLHost.texts(host.top().getWindow().getDecorView());
		assertTrue(sTexts.toString(), sTexts.containsAll(List.of("Acme Stores", "Widget A", "5.00", "Gadget Pro", "2.00", "Rs. 1500.00")));

		// Body row 1 is the second line, the one whose quantity becomes 3 in the stored voucher.
		st.doubleTap(st.trans().getBodyTable(), 1);
		st.type(st.field(2, 5004), "3");
		// Id 1 ends the line dialog and keeps the line; id 2, Add & New, keeps the line and leaves
		// the dialog open for the next one.
		st.tap(1);
		st.pick(st.field(1, 900), "Sales");
		st.menu(R.id.action_save);
		st.sign();
		assertTrue(host.describe(), host.describe().contains("Voucher 1 saved successfully."));
		// the line is 3 × 450; the GST the app put in the footer goes with the net it sent
		assertTrue(host.describe(), host.describe().contains("Rs. 2184.00"));
		CLVoucher clVoucher = stored(3328, "1");
		assertEquals(3, clVoucher.lLines.get(1).dQty, 0.001);
		assertEquals(2184, clVoucher.getNet(), 0.001);
	}

	/**
	 * Job 12 and the photo of job 21: a new sales invoice: customer with its balance, department,
	 * two lines with product info, unit and batch, GST totals; photo, map of the address,
	 * signature; saved, and the stock follows.
	 */
	@Test
	@Config(shadows = CLHostCamera.class)
	public void newSalesInvoice() throws Exception {
		CLHostCamera.install();
		host.logIn("ZT01", "admin", "admin123");
		double dStock = host.clServer.getStore().getStock("ZT01", 201, null);
		host.tapTile("Sales Invoice", true);
		st.pick(st.field(1, 4), "Acme Stores");
		// Picking the customer brings up its balance.
		assertTrue(host.describe(), host.describe().contains("Bal: -3400.00 Dr"));
		st.pick(st.field(1, 900), "Sales");
		st.type(st.field(1, 1001), "12 Market Road, Pune");

		st.tap(R.drawable.add);
		st.pick(st.field(2, 5002), "Widget A");
		assertTrue(host.describe(), host.describe().contains("Stock: 70.00"));
		// a quantity of only "." reads as 0: on leaving the field, and on a batch pick from it
		st.type(st.field(2, 5004), ".");
		assertEquals("0.00", ((TextView) st.field(2, 5004)).getText().toString());
		((TextView) st.field(2, 5004)).setText(".");
		// A batch pick made while the quantity is still "." is refused as having no quantity.
		st.field(2, 5032).performClick();
		assertEquals("Quantity is required", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		st.type(st.field(2, 5004), "2");
		st.field(2, 5032).performClick();
		host.pump();
		// Double-tapping batch row 0 gives the Widget A line its batch, B-W-01.
		st.doubleTap((com.zennoza.ui.table.TableView) CLHost.dialog().findViewById(R.string.lbl_batches), 0);
		st.tap(2);
		st.pick(st.field(2, 5002), "Gadget Pro");
		st.type(st.field(2, 5004), "1");
		st.tap(1);
		String sScreen = host.describe();
		// 2 × 120 + 450 = 690, and with 66.00 of GST the net is 756.
		assertTrue(sScreen, sScreen.contains("Rs. 756.00") && sScreen.contains("66.00") && sScreen.contains("B-W-01"));

		st.tap(R.drawable.camera24);
		assertTrue(host.describe(), host.top() instanceof com.app.ui.CLCameraActivity);
		st.tap(com.app.R.string.menu_capture);
		st.tap(android.R.string.ok);
		st.tap(R.drawable.marker24);
		android.content.Intent clMap = host.clOtherApps.get(host.clOtherApps.size() - 1);
		// The map request is a geo URI that queries the typed address, URL-encoded: a space
		// becomes %20 and a comma %2C.
		assertEquals("geo:0,0?q=12%20Market%20Road%2C%20Pune", clMap.getDataString());

		st.menu(R.id.action_save);
		st.sign();
		assertTrue(host.describe(), host.describe().contains("Voucher 7 saved successfully."));
		CLVoucher clVoucher = stored(3328, "7");
		assertEquals(101, clVoucher.iAccountId);
		assertEquals(756, clVoucher.getNet(), 0.001);
		assertEquals("B-W-01", clVoucher.lLines.get(0).sBatchNo);
		assertEquals(2, clVoucher.lLines.get(0).dQty, 0.001);
		assertEquals(450, clVoucher.lLines.get(1).dAmount, 0.001);
		// The Gadget Pro line took no batch and is stored with an empty batch number.
		assertEquals("", clVoucher.lLines.get(1).sBatchNo);
		assertTrue(clVoucher.bySign.length > 0 && clVoucher.byPhoto.length > 0);
		// Product 201's stock falls by the 2 sold on the first line.
		assertEquals(dStock - 2, host.clServer.getStore().getStock("ZT01", 201, null), 0.001);

		// opened again from the list, its signature and photo come from the server (1426)
		host.tap(CLHost.dialog().getWindow().getDecorView(), "OK");
		host.back();
		host.tapTile("Sales Invoice", false);
		ListView clList = (ListView) host.top().findViewById(android.R.id.list);
		clList.performItemClick(clList.getChildAt(0), 0, 0);
		host.pump();
		st.tap(R.drawable.sign24);
		assertTrue(((AlertDialog) CLHost.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		CLHost.dialog().dismiss();
		st.tap(R.drawable.camera24);
		assertEquals("New", ((TextView) host.top().findViewById(com.app.R.string.menu_capture)).getText().toString());
	}

	/**
	 * A line removed from a sales invoice (custom formula): the GST Exclusive is recomputed over the
	 * lines left at the removed line's rate, and the net follows it.
	 */
	@Test
	public void removedLineRecomputesExclusiveGst() throws Exception {
		host.logIn("ZT01", "sales", "sales123");
		host.tapTile("Sales Invoice", true);
		st.pick(st.field(1, 4), "Acme Stores");
		st.pick(st.field(1, 900), "Sales");
		st.tap(R.drawable.add);
		st.pick(st.field(2, 5002), "Widget A");
		st.type(st.field(2, 5004), "2");
		st.tap(2);
		st.pick(st.field(2, 5002), "Spare Cable");
		st.type(st.field(2, 5004), "2");
		st.tap(1);
		// Footer field 7000 holds the GST Exclusive over both lines: 15.5.
		assertEquals(15.5, Double.parseDouble(((TextView) st.field(3, 7000)).getText().toString()), 0.001);
		st.tapRow(st.trans().getBodyTable(), 1);
		st.tap(R.drawable.remove_item);
		((AlertDialog) CLHost.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.pump();
		// With only Widget A left, 5 % of 2 × 120 = 240 gives 12.
		assertEquals(12, Double.parseDouble(((TextView) st.field(3, 7000)).getText().toString()), 0.001);
		st.menu(R.id.action_save);
		CLVoucher clVoucher = stored(3328, "7");
		assertEquals(1, clVoucher.lLines.size());
		// 240 + 12 = 252.
		assertEquals(252, clVoucher.getNet(), 0.001);
	}

	/**
	 * Job 12 on a purchase voucher: a currency and its rate from the dated table, a unit, the line
	 * formula (tax 5 %) and a footer charge compiled from the seed, then Save & New.
	 */
	@Test
	public void purchaseWithFormulasAndExchangeRate() throws Exception {
		host.logIn("ZT01", "admin", "admin123");
		double dStock = host.clServer.getStore().getStock("ZT01", 203, null);
		host.tapTile("Purchase Voucher", true);
		st.pick(st.field(1, 4), "Global Supplies");
		st.pick(st.field(1, 900), "Stores");
		((Spinner) st.field(1, 16)).setSelection(1);
		host.pump();
		// Currency item 1 brings its rate, 83.20, from the dated table.
		assertEquals("83.20", ((TextView) st.field(1, 17)).getText().toString());

		st.tap(R.drawable.add);
		st.pick(st.field(2, 5002), "Spare Cable");
		((Spinner) st.field(2, 5014)).setSelection(1);
		host.pump();
		// Unit item 1 of Spare Cable is stored as Pack; 2 Packs at 330 make 660.
		st.type(st.field(2, 5004), "2");
		st.type(st.field(2, 5005), "330");
		st.tap(2);
		st.pick(st.field(2, 5002), "Gadget Pro");
		st.type(st.field(2, 5004), "1");
		st.type(st.field(2, 5005), "300");
		st.tap(1);
		st.type(st.field(3, 7000), "50");
		// 660 + 300, tax 33 + 15, freight 50
		assertTrue(host.describe(), host.describe().contains("$. 1058.00"));
		st.tap(R.drawable.add);
		st.pick(st.field(2, 5002), "Service Kit");
		st.type(st.field(2, 5004), "1");
		st.type(st.field(2, 5005), "100");
		st.tap(1);
		// Service Kit adds 100 and 5 of tax: 1058 + 105 = 1163.
		assertTrue(host.describe(), host.describe().contains("$. 1163.00"));
		st.tapRow(st.trans().getBodyTable(), 2);
		st.tap(R.drawable.remove_item);
		((AlertDialog) CLHost.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.pump();
		// Removing that third line brings the net back to 1058.
		assertTrue(host.describe(), host.describe().contains("$. 1058.00"));

		st.menu(R.id.action_savedraft);
		String sScreen = host.describe();
		assertTrue(sScreen, sScreen.contains("Voucher 3 saved successfully.") && sScreen.contains("New Purchase Voucher"));
		CLVoucher clVoucher = stored(768, "3");
		assertEquals(1058, clVoucher.getNet(), 0.001);
		assertEquals("Pack", clVoucher.lLines.get(0).sUnit);
		assertEquals("83.20", clVoucher.mHeaderValues.get(17));
		// Field 6000 of the first body row holds its tax: 5 % of 660 = 33.00.
		assertEquals("33.00", clVoucher.lBodyRows.get(0).get(6000));
		// Two Packs raise product 203's stock by 20, so one Pack counts as 10.
		assertEquals(dStock + 20, host.clServer.getStore().getStock("ZT01", 203, null), 0.001);

		// the new form keeps its currency list: the next voucher goes in the currency and rate picked
		host.tap(CLHost.dialog().getWindow().getDecorView(), "OK");
		// The new form starts at Rupee, but the list still holds the other currency, which is
		// picked again at item 1.
		assertEquals("Rupee", ((Spinner) st.field(1, 16)).getSelectedItem().toString());
		((Spinner) st.field(1, 16)).setSelection(1);
		host.pump();
		st.pick(st.field(1, 4), "Global Supplies");
		st.pick(st.field(1, 900), "Stores");
		st.tap(R.drawable.add);
		st.pick(st.field(2, 5002), "Gadget Pro");
		st.type(st.field(2, 5004), "1");
		st.type(st.field(2, 5005), "300");
		st.tap(1);
		st.menu(R.id.action_save);
		// The header stores the currency as "2", with its rate beside it.
		assertEquals("2", stored(768, "4").mHeaderValues.get(16));
		assertEquals("83.20", stored(768, "4").mHeaderValues.get(17));

		// opened again, it shows what was saved: currency, rate and tax in the net
		host.tap(CLHost.dialog().getWindow().getDecorView(), "OK");
		host.back();
		host.tapTile("Purchase Voucher", false);
		ListView clList = (ListView) host.top().findViewById(android.R.id.list);
		clList.performItemClick(clList.getChildAt(0), 0, 0);
		host.pump();
		sScreen = host.describe();
		// 300 + 5 % tax of 15 = 315.
		assertTrue(sScreen, sScreen.contains("US Dollar") && sScreen.contains("83.20") && sScreen.contains("$. 315.00"));
	}

	/**
	 * Verify (a purchase voucher's batch check): the bin, then the batch barcode of each line; a
	 * barcode of no known batch is refused; when all is scanned OK saves and starts a new voucher.
	 */
	@Test
	public void verifyBatches() throws Exception {
		host.logIn("ZT01", "admin", "admin123");
		host.tapTile("Purchase Voucher", true);
		st.pick(st.field(1, 4), "Prime Wholesale");
		st.pick(st.field(1, 900), "Stores");
		st.tap(R.drawable.add);
		st.pick(st.field(2, 5002), "Copper Wire");
		st.type(st.field(2, 5004), "3");
		st.type(st.field(2, 5005), "200");
		st.field(2, 5032).performClick();
		host.pump();
		st.doubleTap((com.zennoza.ui.table.TableView) CLHost.dialog().findViewById(R.string.lbl_batches), 0);
		st.tap(1);

		st.menu(R.id.action_verify);
		android.app.Dialog clVerify = CLHost.dialog();
		st.type(clVerify.findViewById(R.string.bin_no), "A1");
		st.type(clVerify.findViewById(R.string.batch_qty), "3");
		// A barcode of no known batch opens an error, which is dismissed before scanning goes on.
		st.type(clVerify.findViewById(R.string.batch_no), "CW99999A-XCUWRM0010-01");
		assertTrue(host.describe(), host.describe().contains(host.top().getString(R.string.invalid_prod_batch)));
		CLHost.dialog().dismiss();
		// a barcode of 20 characters, the shortest the check reads, counts as a longer one
		st.type(clVerify.findViewById(R.string.batch_qty), "1");
		st.type(clVerify.findViewById(R.string.batch_no), "CW24001A-XCUWRM00101");
		st.type(clVerify.findViewById(R.string.batch_qty), "2");
		// The scanned quantities, 1 + 2, make up the line's 3.
		st.type(clVerify.findViewById(R.string.batch_no), "CW24001A-XCUWRM0010-01");
		assertTrue(CLHost.texts(clVerify.getWindow().getDecorView()).contains("Rack A1"));
		assertTrue(host.describe(), ((AlertDialog) clVerify).getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		((AlertDialog) clVerify).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.pump();
		assertTrue(host.describe(), host.describe().contains("Voucher 3 saved successfully."));
		assertTrue(stored(768, "3").lBodyRows.get(0).get(5070).startsWith("401,3"));
		// Saving adds the line's 3 to the stock of batch CW24001.
		assertEquals(3, host.clServer.getStore().getBatchStock("ZT01", 205, "CW24001"), 0.001);
	}

	/** Ticks the pending lines shown with these particulars in the links list and taps OK. */
	void linkLines(String... sParticulars) {
		st.menu(R.id.action_other);
		android.app.Dialog clLinks = CLHost.dialog();
		com.zennoza.ui.table.TableView clTable = (com.zennoza.ui.table.TableView) clLinks.findViewById(R.string.pending_list);
		for (int i = 0; i < clTable.getRowsCount(); i++) {
			for (String sLine : sParticulars) {
				// Column 2 holds the particulars; a matching data row i is child i + 1, and that
				// row's first child is its checkbox.
				if (clTable.getValueAt((short) i, (short) 2).startsWith(sLine)) {
					((android.widget.CheckBox) ((android.view.ViewGroup) clTable.getChildAt(i + 1)).getChildAt(0)).setChecked(true);
				}
			}
		}
		for (android.view.View clView : CLHost.findAll(clLinks.getWindow().getDecorView(), android.widget.Button.class)) {
			// The OK button is found by its text among the dialog's buttons.
			if (host.top().getString(R.string.ok).equals(((android.widget.Button) clView).getText().toString())) clView.performClick();
		}
		host.pump();
	}

	/**
	 * Links: a sales invoice drawn from the customer's sales order lines (1427, 1428), one line
	 * taken in part; the order's next pending list shows what is left.
	 */
	@Test
	public void linksFromSalesOrder() throws Exception {
		host.logIn("ZT01", "admin", "admin123");
		host.tapTile("Sales Invoice", true);
		st.pick(st.field(1, 4), "Bright Mart");
		linkLines("Service Kit", "Widget A");
		String sScreen = host.describe();
		assertTrue(sScreen, sScreen.contains("Against SO 1") && sScreen.contains("Service Kit") && sScreen.contains("12.00") && sScreen.contains("6.00"));
		// the net takes the linked lines at the order's rates: 12 × 80 + 6 × 118
		assertTrue(sScreen, sScreen.contains("Rs. 1668.00"));
		st.doubleTap(st.trans().getBodyTable(), 1);
		// The Widget A line goes from 6 to 4.
		st.type(st.field(2, 5004), "4");
		st.tap(1);
		st.pick(st.field(1, 900), "Sales");
		// The net is taken from the view's tag before saving, and the stored net must equal it.
		double dNet = (Double) host.top().findViewById(R.string.net_value).getTag();
		st.menu(R.id.action_savedraft);
		st.sign();
		assertTrue(host.describe(), host.describe().contains("Voucher 7 saved successfully."));
		CLVoucher clVoucher = stored(3328, "7");
		// The line keeps its link to the order through "linkvtype".
		assertEquals("SO", clVoucher.lLines.get(1).get("linkvtype"));
		assertEquals(4, clVoucher.lLines.get(1).dQty, 0.001);
		assertEquals(dNet, clVoucher.getNet(), 0.001);

		st.pick(st.field(1, 4), "Bright Mart");
		st.menu(R.id.action_other);
		com.zennoza.ui.table.TableView clTable = (com.zennoza.ui.table.TableView) CLHost.dialog().findViewById(R.string.pending_list);
		// Service Kit was taken in full and leaves the list; Widget A shows 6 − 4 = 2 left.
		assertEquals(1, clTable.getRowsCount());
		assertTrue(clTable.getValueAt((short) 0, (short) 2).startsWith("Widget A"));
		assertEquals("2.00", clTable.getValueAt((short) 0, (short) 3));
	}

	/** The date picker of a date field: the user picks a date and sets it. */
	void pickDate(android.view.View clDateField, java.time.LocalDate dtDate) {
		clDateField.performClick();
		android.app.DatePickerDialog clPicker = (android.app.DatePickerDialog) CLHost.dialog();
		// DatePicker months count from 0, so one is subtracted from the month value.
		clPicker.updateDate(dtDate.getYear(), dtDate.getMonthValue() - 1, dtDate.getDayOfMonth());
		clPicker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.pump();
	}

	/**
	 * The harmless mistakes the voucher checks for, on a sales order: a mandatory field left empty,
	 * no line item, a date outside the accounting period; each shows its message and nothing is
	 * sent or kept as a draft. Mended, the order saves with its footer discount.
	 */
	@Test
	public void mistakesSaveNothing() throws Exception {
		host.logIn("ZT01", "admin", "admin123");
		host.tapTile("Sales Order", true);
		st.menu(R.id.action_save);
		assertEquals("Customer is mandatory.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		st.pick(st.field(1, 4), "City Traders");
		st.pick(st.field(1, 900), "Sales");
		st.menu(R.id.action_save);
		assertEquals("Add at least one line item.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		st.tap(R.drawable.add);
		st.pick(st.field(2, 5002), "Service Kit");
		st.type(st.field(2, 5004), "2");
		st.type(st.field(2, 5005), "80");
		st.tap(1);
		// 400 days back falls outside the accounting period.
		pickDate(st.field(1, 2), java.time.LocalDate.now().minusDays(400));
		st.menu(R.id.action_save);
		assertTrue(host.describe(), host.describe().contains("is outside the accounting period"));
		CLHost.dialog().dismiss();
		// The seed's single sales order is still the only one, no save request went out, and no
		// draft was kept.
		assertEquals(1, host.clServer.getStore().getVouchers("ZT01", 5632).size());
		assertTrue(host.clServer.getRequestLog().stream().noneMatch(s -> s.contains("saveVoucher")));
		assertEquals(0, com.zennoza.db.CLDBStore.getInstance(host.top()).getDraftStore().getDraftCount());

		// one the server checks: a line of no quantity is refused and nothing is stored
		pickDate(st.field(1, 2), java.time.LocalDate.now());
		st.tap(R.drawable.add);
		st.pick(st.field(2, 5002), "Widget A");
		st.type(st.field(2, 5004), "0");
		st.type(st.field(2, 5005), "118");
		st.tap(1);
		st.menu(R.id.action_save);
		assertTrue(host.describe(), host.describe().contains("Line 2: the quantity must be above 0."));
		assertEquals(1, host.clServer.getStore().getVouchers("ZT01", 5632).size());
		CLHost.dialog().dismiss();
		// Row 1 is that zero line; removing it leaves Service Kit alone.
		st.tapRow(st.trans().getBodyTable(), 1);
		st.tap(R.drawable.remove_item);
		((AlertDialog) CLHost.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.pump();
		st.type(st.field(3, 7000), "10");
		st.menu(R.id.action_save);
		assertTrue(host.describe(), host.describe().contains("Voucher 2 saved successfully."));
		// 2 × 80 = 160, less the footer's 10, gives 150.
		assertEquals(150, stored(5632, "2").getNet(), 0.001);
	}

	/**
	 * Job 14: a save the server does not get stays as a draft; Drafts lists it and re-posts it
	 * once the server is back, and it is gone from the list.
	 */
	@Test
	public void draftRepost() throws Exception {
		host.logIn("ZT01", "admin", "admin123");
		host.tapTile("Sales Order", true);
		st.pick(st.field(1, 4), "Acme Stores");
		st.pick(st.field(1, 900), "Sales");
		st.tap(R.drawable.add);
		st.pick(st.field(2, 5002), "Gadget Pro");
		st.type(st.field(2, 5004), "3");
		st.type(st.field(2, 5005), "440");
		st.tap(1);
		// The server restarts on the same port with the same store, so the app reaches it
		// unchanged and the re-posted draft lands in that store.
		int iPort = host.clServer.getPort();
		host.clServer.stop();
		st.menu(R.id.action_save);
		host.clServer = com.zennoza.server.CLStubServer.start(iPort, host.clServer.getStore());
		// The failed save stored nothing, so the seed's one order is the only one.
		assertEquals(1, host.clServer.getStore().getVouchers("ZT01", 5632).size());

		host.back();
		host.tapTile("Drafts", false);
		ListView clList = (ListView) host.top().findViewById(android.R.id.list);
		assertEquals(1, clList.getCount());
		assertTrue(CLHost.texts(clList).toString(), CLHost.texts(clList).get(0).startsWith("New Sales Order"));
		clList.performItemClick(clList.getChildAt(0), 0, 0);
		host.pump();
		((AlertDialog) CLHost.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.pump();
		String sScreen = host.describe();
		assertTrue(sScreen, sScreen.contains("Voucher 2 saved successfully.") && sScreen.contains("No drafts found."));
		// 3 × 440 = 1320.
		assertEquals(1320, stored(5632, "2").getNet(), 0.001);
	}

	/**
	 * Job 19: a product scanned into a line: the scanner app (another program) answers with the
	 * barcode, the line gets the product and its rate; an unknown barcode is reported. The product
	 * picked on the line before keeps its own rate.
	 */
	@Test
	public void scanIntoLine() throws Exception {
		android.content.Intent clScan = new android.content.Intent("com.google.zxing.client.android.SCAN").addCategory(android.content.Intent.CATEGORY_DEFAULT);
		android.content.pm.ResolveInfo clScanner = new android.content.pm.ResolveInfo();
		clScanner.activityInfo = new android.content.pm.ActivityInfo();
		clScanner.activityInfo.packageName = "com.google.zxing.client.android";
		clScanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		// Robolectric's package manager resolves no activity for the scan intent unless one is
		// registered here.
		org.robolectric.Shadows.shadowOf(CLHost.context().getPackageManager()).addResolveInfoForIntent(clScan, clScanner);
		host.logIn("ZT01", "admin", "admin123");
		host.tapTile("Sales Invoice", true);
		st.pick(st.field(1, 4), "Acme Stores");
		st.pick(st.field(1, 900), "Sales");
		st.tap(R.drawable.add);
		st.pick(st.field(2, 5002), "Widget A");

		scan("0000000000000");
		// An unknown barcode leaves the line as it was: Widget A at 120.0.
		assertEquals("Product 0000000000000 was not found.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals("120.0", ((TextView) st.field(2, 5005)).getText().toString());
		scan("8901234567891");
		assertTrue(host.describe(), host.describe().contains("Gadget Pro") && host.describe().contains("450.0"));
		st.type(st.field(2, 5004), "1");
		st.tap(2);
		st.pick(st.field(2, 5002), "Widget A");
		// Picking Widget A on the new line gives it its own rate, not the 450 of the scanned
		// product.
		assertEquals("120.0", ((TextView) st.field(2, 5005)).getText().toString());
		st.type(st.field(2, 5004), "1");
		st.tap(1);
		st.menu(R.id.action_save);
		st.sign();
		assertEquals(202, stored(3328, "7").lLines.get(0).iProductId);
		assertEquals(120, stored(3328, "7").lLines.get(1).dRate, 0.001);
	}

	/** Taps the scan button beside the product, and the scanner app answers with the barcode. */
	void scan(String sBarcode) {
		((android.view.ViewGroup) st.field(2, 5002).getParent()).getChildAt(1).performClick();
		host.pump();
		// The scan button is the second child of the product field's parent; its request is the
		// last intent sent to another app, and the result is handed back to it as that app's
		// answer.
		android.content.Intent clRequest = host.clOtherApps.get(host.clOtherApps.size() - 1);
		assertEquals("com.google.zxing.client.android.SCAN", clRequest.getAction());
		android.content.Intent clResult = new android.content.Intent().putExtra("SCAN_RESULT", sBarcode).putExtra("SCAN_RESULT_FORMAT", "EAN_13");
		org.robolectric.Shadows.shadowOf(host.top()).receiveResult(clRequest, android.app.Activity.RESULT_OK, clResult);
		host.pump();
	}

	/** A stored line at a rate of -0.50 (a rounding line) opens with that rate, not 0. */
	@Test
	public void negativeFractionOpensAsStored() throws Exception {
		// The stored line is changed before logging in, so the voucher opens with the changed
		// line.
		CLVoucher.CLLine clLine = stored(5632, "1").lLines.get(1);
		clLine.dRate = -0.5;
		clLine.dAmount = -3;
		host.logIn("ZT01", "admin", "admin123");
		host.tapTile("Sales Order", false);
		ListView clList = (ListView) host.top().findViewById(android.R.id.list);
		clList.performItemClick(clList.getChildAt(0), 0, 0);
		host.pump();
		// Column 3 of body row 1 shows the rate.
		assertEquals("-0.50", st.trans().getBodyTable().getValueAt((short) 1, (short) 3));
	}

	/**
	 * The sales invoice's header lists: a product group picked in the header narrows the line's
	 * Item list to it; the option lists ("|" and "," separated) keep their options when a sales
	 * order's lines fill the header and when Save & New clears it.
	 */
	@Test
	public void headerListsOnLinksAndSaveAndNew() throws Exception {
		host.logIn("ZT01", "admin", "admin123");
		host.tapTile("Sales Invoice", true);
		st.pick(st.field(1, 1005), "Gadgets");
		// Picking a group in the header makes it the parent of the line's Item list, which narrows
		// that list to the group.
		assertEquals(343, ((com.zennoza.ui.comp.CLSpinnerView) st.field(2, 5002)).getParentId());
		st.pick(st.field(1, 4), "Bright Mart");
		linkLines("Service Kit");
		// Once the linked lines have filled the header, this option list still holds its three
		// options.
		assertEquals(3, ((Spinner) st.field(1, 1002)).getAdapter().getCount());
		st.pick(st.field(1, 900), "Sales");
		st.menu(R.id.action_savedraft);
		st.sign();
		assertTrue(host.describe(), host.describe().contains("Voucher 7 saved successfully."));
		// After Save & New clears the header, the other option list also keeps its three options.
		assertEquals(3, ((Spinner) st.field(1, 1003)).getAdapter().getCount());
	}
}
