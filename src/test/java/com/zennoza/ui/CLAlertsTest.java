package com.zennoza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;

import com.zennoza.host.CLHost;
import com.zennoza.server.CLRecord;
import com.zennoza.server.CLStore;
import com.zennoza.server.CLVoucher;
import com.zennoza.ui.holder.CLNotifyMsgHld;
import com.zennoza.ui.table.TableView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Jobs 9 and 10: alerts to authorise, and notifications, from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CLAlertsTest {

	CLHost host;
	CLStore clStore;

	@Before
	public void setUp() throws Exception {
		CLHost.reset();
		host = new CLHost().startServer();
		clStore = host.clServer.getStore();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** The voucher numbers of the pending table. */
	List<String> pending() {
		TableView clTable = host.find(TableView.class);
		List<String> sNos = new ArrayList<>();
		// Column 0 holds the voucher number; with no table on screen the list is empty rather than
		// an error.
		for (short r = 0; clTable != null && r < clTable.getRowsCount(); r++) sNos.add(clTable.getValueAt(r, (short) 0));
		return sNos;
	}

	/** The posted notification with this title and text (fails if none). */
	static Notification posted(NotificationManager clManager, String sTitle, String sText) {
		// The first notification whose title and text both match is returned.
		for (Notification clPosted : shadowOf(clManager).getAllNotifications())
			if (sTitle.equals(shadowOf(clPosted).getContentTitle()) && sText.equals(shadowOf(clPosted).getContentText())) return clPosted;
		throw new AssertionError("no notification " + sTitle + ": " + sText);
	}

	/** Taps (or double-taps) row r of the pending table. */
	void row(int r, boolean isDouble) {
		TableView clTable = host.find(TableView.class);
		// Row r is child r + 1, since the table's first child is not a data row; 5 pixels below
		// its top lands inside it.
		float y = clTable.getChildAt(r + 1).getTop() + 5;
		if (isDouble) host.doubleTap(clTable, 10, y);
		else host.tap(clTable, 10, y);
	}

	/**
	 * The approver (alerts only, no voucher dashlets) lists the alert types, opens the pending
	 * invoices, accepts one (none selected first: the code's message, nothing sent), opens the
	 * other's card (1400) and goes back with Filter, rejects it from the card, then empties the
	 * purchase alert: the list of alert types is then empty and says so.
	 */
	@Test
	public void alertsAcceptRejectAndBacktrack() {
		host.logIn("ZT01", "approver", "approve123");
		host.tile("Alerts");
		ListView clTypes = host.find(ListView.class);
		assertEquals("Sales Invoice (2)", clTypes.getItemAtPosition(0));
		assertEquals("Purchase Voucher (1)", clTypes.getItemAtPosition(1));
		assertEquals(List.of("Refresh"), host.menuTitles());

		clTypes.performItemClick(null, 0, 0);
		host.pump();
		assertEquals(List.of("3", "4"), pending());
		assertEquals(List.of("Backtrack", "Accept", "Reject", "Filter"), host.menuTitles());
		// Accept with no row ticked shows the message and sends nothing: no logged request starts
		// with 1402.
		host.menu(R.id.action_accept);
		assertEquals("Please select vouchers.", CLHost.toast());
		assertTrue(host.clServer.getRequestLog().stream().noneMatch(s -> s.startsWith("1402")));

		row(0, false);
		host.menu(R.id.action_accept);
		// Sales invoices are type 3328 in the store; voucher "3" is the one just accepted.
		CLVoucher clSi3 = clStore.getVoucher("ZT01", 3328, "3");
		assertEquals(CLVoucher.STATUS_AUTHORISED, clSi3.byStatus);
		assertEquals("approver", clSi3.sAuthBy);
		assertEquals(List.of("4"), pending());

		// With 3 accepted, row 0 is voucher 4; a double tap opens its card instead of ticking it.
		row(0, true);
		List<String> sCard = CLHost.texts(host.find(CLVoucherDashletView.class));
		assertTrue(sCard.toString(), sCard.containsAll(List.of("Pending", "Customer", ": City Traders", ": 770.00")));
		assertEquals(List.of("Accept", "Reject", "Filter"), host.menuTitles());
		// Filter goes back from the card to the list, which still holds only 4.
		host.menu(R.id.action_filter);
		assertEquals(List.of("4"), pending());
		row(0, true);
		host.menu(R.id.action_reject);
		assertEquals(CLVoucher.STATUS_REJECTED, clStore.getVoucher("ZT01", 3328, "4").byStatus);
		// Rejecting the last invoice from the card leaves that alert type empty.
		assertTrue(CLHost.texts(host.top().getWindow().getDecorView()).contains("No alerts found."));

		// Refresh drops the emptied invoice type, leaving only the purchase alert.
		host.menu(R.id.action_refresh);
		clTypes = host.find(ListView.class);
		assertEquals(1, clTypes.getCount());
		clTypes.performItemClick(null, 0, 0);
		host.pump();
		row(0, false);
		host.menu(R.id.action_accept);
		host.menu(R.id.action_refresh);
		// Accepting the one purchase voucher and refreshing leaves no alert of any type, reported
		// as a message.
		assertEquals("No alerts found.", CLHost.toast());
		assertTrue(clStore.getPendingForUser(clStore.getUser("ZT01", "approver")).isEmpty());
	}

	/**
	 * Logged in, admin gets one notification per alert type at the company's interval (shortened
	 * here): the purchase voucher (count 1) opens as a card (its unit by name), rejected (the card
	 * reads so) and closed; the invoices (count 2) open as a list, one backtracked (its card shows no hidden
	 * field) and back, then accepted. The next poll tells
	 * only of an invoice stored after that.
	 */
	@Test
	public void notificationsOpenAlerts() throws Exception {
		// Polls every 500 ms instead of at the company's interval, so both notifications arrive
		// well inside the 20 s wait.
		clStore.getCompany("ZT01").lNotifyMs = 500;
		host.logIn("ZT01", "admin", "admin123");
		NotificationManager clManager = (NotificationManager) CLHost.context().getSystemService(Context.NOTIFICATION_SERVICE);
		// One notification per alert type, two in all, each with its count in the text.
		assertTrue(host.pumpUntil(() -> shadowOf(clManager).getAllNotifications().size() == 2, 20000));
		Notification clInvoices = posted(clManager, "Sales Invoice", "Pending authorisation(2)");
		Notification clPurchase = posted(clManager, "Purchase Voucher", "Pending authorisation(1)");

		// Sending the content intent opens the alert as a tap on the notification would; pumping
		// lets it start.
		clPurchase.contentIntent.send();
		host.pump();
		assertTrue(host.top() instanceof CLAlertsActivity);
		assertEquals("Purchase Voucher", host.top().getTitle());
		assertEquals(List.of("Accept", "Reject", "Close"), host.menuTitles());
		host.menu(R.string.reject);
		// Purchase vouchers are type 768 in the store.
		assertEquals(CLVoucher.STATUS_REJECTED, clStore.getVoucher("ZT01", 768, "2").byStatus);
		List<String> sCard = CLHost.texts(host.find(CLVoucherDashletView.class));
		// ": Pack" is the line's unit shown by name.
		assertTrue(sCard.toString(), sCard.contains("Rejected") && !sCard.contains("Pending") && sCard.contains(": Pack"));
		host.menu(R.string.close);
		assertTrue(host.top() instanceof CLMainMenuActivity);

		clInvoices.contentIntent.send();
		host.pump();
		assertEquals(List.of("3", "4"), pending());
		assertEquals(List.of("Accept", "Reject", "Backtrack"), host.menuTitles());
		// Row 1 is voucher 4.
		row(1, false);
		host.menu(R.string.backtrack);
		assertNotNull(host.find(CLVoucherDashletView.class));
		// Opened by Backtrack from the list, the card offers Back, which returns to the list.
		assertEquals(List.of("Accept", "Reject", "Back"), host.menuTitles());
		sCard = CLHost.texts(host.find(CLVoucherDashletView.class));
		assertTrue(sCard.toString(), sCard.contains("Customer") && !sCard.contains("Signature") && !sCard.contains("1. Link Qty"));
		host.menu(R.string.back);
		row(1, false);
		host.menu(R.string.accept);
		assertEquals(CLVoucher.STATUS_AUTHORISED, clStore.getVoucher("ZT01", 3328, "4").byStatus);
		assertEquals(List.of("3"), pending());

		// sales stores another invoice: the next poll tells of it alone
		CLVoucher clNew = new CLVoucher(new CLRecord("voucher").set("company", "ZT01").set("no", "7").set("status", "pending").set("by", "sales"), 3328, 102);
		clNew.lLines.add(new CLVoucher.CLLine(new CLRecord("line").set("unit", "Nos").set("qty", "2").set("rate", "120"), 201, 0));
		// The store is changed while locked on it, as is every store change made here while the
		// host runs.
		synchronized (clStore) {
			clStore.addVoucher(clNew);
		}
		// A third notification with count 1: only voucher 7 is new since the last poll, though
		// voucher 3 still waits.
		assertTrue(host.pumpUntil(() -> shadowOf(clManager).getAllNotifications().size() == 3, 20000));
		Notification clNext = posted(clManager, "Sales Invoice", "Pending authorisation(1)");
		// The message holder travels in the saved intent as the serializable extra
		// "clNotifyMsgHld".
		CLNotifyMsgHld clMsg = (CLNotifyMsgHld) shadowOf(clNext.contentIntent).getSavedIntent().getSerializableExtra("clNotifyMsgHld");
		// The id reads "SI:", then the voucher number 7, a comma and the voucher type 3328.
		assertEquals("SI:7,3328", clMsg.getVoucherId());
		assertEquals(3328, clMsg.getVoucherType());
	}
}
