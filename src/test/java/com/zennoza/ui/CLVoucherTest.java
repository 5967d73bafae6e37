package com.zennoza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

import com.zennoza.host.CLHost;
import com.zennoza.host.CLHostCamera;
import com.zennoza.server.CLVoucher;
import com.zennoza.ui.comp.CLSignatureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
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

	/** The signature pad shows on save: sign and continue. */
	void sign() {
		st.draw(CLHost.find(CLHost.dialog().getWindow().getDecorView(), CLSignatureView.class));
		((AlertDialog) CLHost.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.pump();
	}

	/** Job 11: the sales invoices, searched by party; one opened, a line changed, saved. */
	@Test
	public void listSearchAndEdit() throws Exception {
		host.logIn("ZT01", "admin", "admin123");
		host.tapTile("Sales Invoice", false);
		ListView clList = (ListView) host.top().findViewById(android.R.id.list);
		assertEquals(6, clList.getCount());
		st.search("bright");
		assertEquals(2, clList.getCount());
		assertTrue(CLHost.texts(clList).toString(), CLHost.texts(clList).containsAll(List.of("2", "5", "Bright Mart")));
		st.search("");
		clList.performItemClick(clList.getChildAt(3), 3, 3);
		host.pump();
		List<String> sTexts = CLHost.texts(host.top().getWindow().getDecorView());
		assertTrue(sTexts.toString(), sTexts.containsAll(List.of("Acme Stores", "Widget A", "5.00", "Gadget Pro", "2.00", "Rs. 1500.00")));
		host.savePng(new File("/tmp/edit.png"));

		st.doubleTap(st.trans().getBodyTable(), 1);
		st.type(st.field(2, 5004), "3");
		st.tap(1);
		st.pick(st.field(1, 900), "Sales");
		st.menu(R.id.action_save);
		sign();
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
		assertTrue(host.describe(), host.describe().contains("Bal: -3400.00 Dr"));
		st.pick(st.field(1, 900), "Sales");
		st.type(st.field(1, 1001), "12 Market Road, Pune");

		st.tap(R.drawable.add);
		st.pick(st.field(2, 5002), "Widget A");
		assertTrue(host.describe(), host.describe().contains("Stock: 70.00"));
		st.type(st.field(2, 5004), "2");
		st.field(2, 5032).performClick();
		host.pump();
		st.doubleTap((com.zennoza.ui.table.TableView) CLHost.dialog().findViewById(R.string.lbl_batches), 0);
		st.tap(2);
		st.pick(st.field(2, 5002), "Gadget Pro");
		st.type(st.field(2, 5004), "1");
		st.tap(1);
		String sScreen = host.describe();
		assertTrue(sScreen, sScreen.contains("Rs. 756.00") && sScreen.contains("66.00") && sScreen.contains("B-W-01"));

		st.tap(R.drawable.camera24);
		assertTrue(host.describe(), host.top() instanceof com.app.ui.CLCameraActivity);
		st.tap(com.app.R.string.menu_capture);
		st.tap(android.R.string.ok);
		st.tap(R.drawable.marker24);
		android.content.Intent clMap = host.clOtherApps.get(host.clOtherApps.size() - 1);
		assertEquals("geo:0,0?q=12%20Market%20Road%2C%20Pune", clMap.getDataString());
		host.savePng(new File("/tmp/si.png"));

		st.menu(R.id.action_save);
		sign();
		assertTrue(host.describe(), host.describe().contains("Voucher 7 saved successfully."));
		CLVoucher clVoucher = stored(3328, "7");
		assertEquals(101, clVoucher.iAccountId);
		assertEquals(756, clVoucher.getNet(), 0.001);
		assertEquals("B-W-01", clVoucher.lLines.get(0).sBatchNo);
		assertEquals(2, clVoucher.lLines.get(0).dQty, 0.001);
		assertEquals(450, clVoucher.lLines.get(1).dAmount, 0.001);
		assertTrue(clVoucher.bySign.length > 0 && clVoucher.byPhoto.length > 0);
		assertEquals(dStock - 2, host.clServer.getStore().getStock("ZT01", 201, null), 0.001);
	}
}
