package com.zennoza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.Spinner;

import com.zennoza.host.CLHost;
import com.zennoza.host.CLShadowAbsSpinner;
import com.zennoza.server.CLStore;
import com.zennoza.server.CLVoucher;
import com.zennoza.ui.comp.CLSpinnerView;
import com.zennoza.ui.table.TableView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/** Job 6: reports with paging, refresh, properties and backtrack to a voucher, from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CLShadowAbsSpinner.class)
public class CLReportTest {

	/** CLSelectDashletsDlg's view ids: period, account, start date, end date, Submit. */
	static final int PERIOD = 1022, MASTER = 1024, START = 1025, END = 1026, SUBMIT = 1028;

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

	/** The register row of a stored invoice: date, number, customer, net. */
	String row(CLVoucher v) {
		CLStore clStore = host.clServer.getStore();
		// Locale.ROOT keeps "." as the decimal point whatever the default locale is.
		return String.join(" | ", CLStore.formatDate(v.dtDate), v.sNo, clStore.getMaster("ZT01", v.iAccountId).sName,
				String.format(Locale.ROOT, "%.2f", v.getNet()));
	}

	/** The stored sales invoices from a date on, not rejected, oldest first, as register rows. */
	List<String> invoices(LocalDate dtFrom) {
		// Stream.sorted is stable, so invoices with the same date keep their store order.
		return host.clServer.getStore().getVouchers("ZT01", 3328).stream()
				.filter(v -> v.byStatus != CLVoucher.STATUS_REJECTED && !v.dtDate.isBefore(dtFrom))
				.sorted((a, b) -> a.dtDate.compareTo(b.dtDate)).map(this::row).collect(Collectors.toList());
	}

	/**
	 * A small screen gives two rows a page. The register opens on this month; properties switch
	 * it to year to date; paging runs to the end and back with the end-of-pages messages; a
	 * refresh recomputes it after a stored invoice changed; a double tap opens the row's invoice
	 * in the voucher form (SI has a voucher dashlet).
	 */
	@Test
	@Config(qualifiers = "w320dp-h200dp")
	public void reportPagesRefreshAndBacktrack() {
		host.logIn("ZT01", "admin", "admin123");
		host.tile("Sales Register");
		List<String> sMonth = invoices(CLStore.today().withDayOfMonth(1));
		// At 200dp high a page holds two rows; min copes with a month that has fewer invoices.
		assertEquals(sMonth.subList(0, Math.min(2, sMonth.size())), host.tableRows());

		host.menu(R.id.action_properties);
		Dialog clDialog = CLHost.dialog();
		((Spinner) clDialog.findViewById(PERIOD)).setSelection(6); // Year to Date
		host.pump();
		clDialog.findViewById(SUBMIT).performClick();
		host.pump();
		// The last 365 days hold the 5 invoices the paging steps below expect.
		List<String> sAll = invoices(CLStore.today().minusDays(365));
		assertEquals(5, sAll.size());
		assertEquals(sAll.subList(0, 2), host.tableRows());

		// 5 rows at two a page give three pages: rows 0-1, rows 2-3, then row 4 alone.
		host.menu(R.id.action_nextpage);
		assertEquals(sAll.subList(2, 4), host.tableRows());
		host.menu(R.id.action_nextpage);
		assertEquals(sAll.subList(4, 5), host.tableRows());
		host.menu(R.id.action_nextpage);
		assertEquals("There is no next page.", CLHost.toast());
		// A refused page move leaves the current page shown.
		assertEquals(sAll.subList(4, 5), host.tableRows());
		host.menu(R.id.action_previouspage);
		assertEquals(sAll.subList(2, 4), host.tableRows());
		host.menu(R.id.action_lastpage);
		assertEquals(sAll.subList(4, 5), host.tableRows());
		host.menu(R.id.action_previouspage);
		host.menu(R.id.action_previouspage);
		assertEquals(sAll.subList(0, 2), host.tableRows());
		host.menu(R.id.action_previouspage);
		assertEquals("There is no previous page.", CLHost.toast());

		// another user rejects the second invoice: a refresh leaves it out
		CLVoucher clSecond = host.clServer.getStore().getVouchers("ZT01", 3328).stream()
				.filter(v -> row(v).equals(sAll.get(1))).findFirst().get();
		// The change is made under the store's monitor, the same lock the store object itself is
		// synchronized on.
		synchronized (host.clServer.getStore()) {
			clSecond.byStatus = CLVoucher.STATUS_REJECTED;
		}
		host.menu(R.id.action_refresh);
		// The rejected invoice drops out and the rows after it move up.
		assertEquals(List.of(sAll.get(0), sAll.get(2)), host.tableRows());

		TableView clTable = host.find(TableView.class);
		// Child 0 is the header, so child 1 is the first data row. The touch goes 5px inside its
		// top.
		host.doubleTap(clTable, 10, clTable.getChildAt(1).getTop() + 5);
		assertNotNull(host.describe(), host.find(CLTransDashletView.class));
		// String.split takes a regex, so the "|" is escaped.
		String sFirstNo = sAll.get(0).split(" \\| ")[1];
		assertEquals("Sales Invoice-" + sFirstNo, ((CLDashletActivity) host.top()).getMainTitle());
	}

	/**
	 * The ledger asks for a customer first: none picked shows the code's message and asks the
	 * server nothing; a picked one gives its ledger with the stored balance, the same on refresh;
	 * a receipt row (sales has no receipt dashlet) opens the voucher card (1400), whose Filter
	 * item goes back.
	 */
	@Test
	public void ledgerAsksForCustomerAndBacktracksToCard() {
		host.logIn("ZT01", "sales", "sales123");
		host.tile("Customer Ledger");
		Dialog clDialog = CLHost.dialog();
		assertTrue(CLHost.texts(clDialog.getWindow().getDecorView()).contains("Account"));
		clDialog.findViewById(SUBMIT).performClick();
		host.pump();
		assertEquals("Please select Account.", CLHost.toast());
		// Without an account the ledger request, logged with 1302, is never sent.
		assertFalse(host.clServer.getRequestLog().stream().anyMatch(s -> s.startsWith("1302")));

		((CLSpinnerView) clDialog.findViewById(MASTER)).performClick();
		host.pump();
		ListView clList = CLHost.find(CLHost.dialog().getWindow().getDecorView(), ListView.class);
		// Clicks the row showing Acme Stores; the null view is accepted for a list click.
		for (int i = 0; i < clList.getCount(); i++)
			if (clList.getItemAtPosition(i).toString().equals("Acme Stores")) clList.performItemClick(null, i, i);
		host.pump();
		clDialog.findViewById(SUBMIT).performClick();
		host.pump();

		CLStore clStore = host.clServer.getStore();
		List<String> sRows = host.tableRows();
		// The ledger opens with Acme Stores' opening balance of 1500.00.
		assertTrue(sRows.get(0), sRows.get(0).contains("Opening |  |  | 1500.00"));
		String sBalance = String.format(Locale.ROOT, "%.2f", clStore.getAccountBalance("ZT01", 101, CLStore.today()));
		assertTrue(sRows.toString(), sRows.get(sRows.size() - 1).endsWith("| " + sBalance));
		host.menu(R.id.action_refresh); // the same customer's ledger again
		assertEquals(sRows, host.tableRows());
		int iReceipt = 0;
		while (!sRows.get(iReceipt).contains("RC 1")) iReceipt++;
		// The loop throws IndexOutOfBoundsException if no receipt row exists.
		assertTrue(sRows.get(iReceipt), sRows.get(iReceipt).contains("RC 1 |  | 1000.00 |"));

		TableView clTable = host.find(TableView.class);
		// The + 1 skips the header row.
		host.doubleTap(clTable, 10, clTable.getChildAt(iReceipt + 1).getTop() + 5);
		List<String> sCard = CLHost.texts(host.find(CLVoucherDashletView.class));
		assertTrue(sCard.toString(), sCard.containsAll(List.of("Approved", "Received From", ": Acme Stores", "1. Account", ": Cash", ": 1000.00")));
		assertEquals(List.of("Filter"), host.menuTitles());
		host.menu(R.id.action_filter);
		assertTrue(CLHost.texts(CLHost.dialog().getWindow().getDecorView()).contains("Customer Ledger"));
	}
}
