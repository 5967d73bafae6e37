package com.zennoza.ui;

import static org.junit.Assert.assertEquals;

import com.zennoza.host.CLHost;
import com.zennoza.server.CLVoucher;
import com.zennoza.ui.table.TableView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Job 8: the statistics dashlet and its refresh, from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CLStatisticsTest {

	CLHost host;

	@Before
	public void setUp() throws Exception {
		// The assertions below expect the seed's figures, so the shared host state is reset before
		// a new host is built.
		CLHost.reset();
		host = new CLHost().startServer();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	List<String> rows() {
		TableView clTable = host.find(TableView.class);
		List<String> sRows = new ArrayList<>();
		// The table takes its row and column indexes as shorts; row 0 is the first data row,
		// "Sales today".
		for (short r = 0; r < clTable.getRowsCount(); r++)
			sRows.add(clTable.getValueAt(r, (short) 0) + " = " + clTable.getValueAt(r, (short) 1));
		return sRows;
	}

	/**
	 * The two columns hold each statistic of the stored vouchers (the seed has an invoice of 770
	 * today and three documents pending for admin); after the server rejects today's invoice a
	 * refresh shows the new figures.
	 */
	@Test
	public void statisticsAndRefresh() {
		host.logIn("ZT01", "admin", "admin123");
		host.tile("Statistics");
		List<String> sRows = rows();
		assertEquals(6, sRows.size());
		assertEquals("Sales today = 770.00", sRows.get(0));
		assertEquals("Documents pending authorisation = 3", sRows.get(5));
		// every value reads whole: a column's width is its least width
		for (android.view.View clCell : CLHost.findAll(host.find(TableView.class), android.widget.TextView.class)) {
			android.text.Layout clLayout = ((android.widget.TextView) clCell).getLayout();
			assertEquals(((android.widget.TextView) clCell).getText().toString(), 0, clLayout.getEllipsisCount(0));
		}

		CLVoucher clToday = host.clServer.getStore().getVoucher("ZT01", 3328, "4");
		// The stub server answers from this same store while it runs, so the status is changed
		// under the store's lock.
		synchronized (host.clServer.getStore()) {
			clToday.byStatus = CLVoucher.STATUS_REJECTED;
		}
		host.menu(R.id.action_refresh);
		sRows = rows();
		// Rejecting the 770 invoice takes it out of both figures: sales today 770 → 0.00, pending
		// 3 → 2.
		assertEquals("Sales today = 0.00", sRows.get(0));
		assertEquals("Documents pending authorisation = 2", sRows.get(5));
	}
}
