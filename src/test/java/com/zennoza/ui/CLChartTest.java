package com.zennoza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.Spinner;

import com.zennoza.host.CLHost;
import com.zennoza.host.CLShadowAbsSpinner;
import com.zennoza.server.CLStore;
import com.zennoza.server.CLVoucher;
import com.zennoza.ui.table.TableView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Job 7: charts, their properties, refresh and drill-down, from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CLShadowAbsSpinner.class)
public class CLChartTest {

	/** CLSelectDashletsDlg's view ids: period, chart type, Submit. */
	static final int PERIOD = 1022, CHART_TYPE = 1023, SUBMIT = 1028;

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

	/**
	 * The first ImageView on screen must hold a BitmapDrawable, or the cast fails.
	 */
	Bitmap image() {
		return ((BitmapDrawable) host.find(ImageView.class).getDrawable()).getBitmap();
	}

	/** Net of the stored sales invoices of this month (or of one customer this year), not rejected. */
	String sales(int iAccountId) {
		// With an account id above 0, every non-rejected invoice of that account counts, whatever
		// its date; with 0, only those dated from the first of this month count.
		double dSum = 0;
		for (CLVoucher v : host.clServer.getStore().getVouchers("ZT01", 3328))
			if (v.byStatus != CLVoucher.STATUS_REJECTED && (iAccountId > 0 ? v.iAccountId == iAccountId
					: !v.dtDate.isBefore(CLStore.today().withDayOfMonth(1))))
				dSum += v.getNet();
		// Locale.ROOT keeps a point as the decimal mark: 770 becomes "770.00".
		return String.format(Locale.ROOT, "%.2f", dSum);
	}

	/**
	 * The monthly bar chart is redrawn as a ring over this month (properties), drawn again from
	 * the stored invoices on refresh, and drills down to its months; the chart drawn from the
	 * sales-by-customer report drills down to that report, whose rows cannot be backtracked.
	 */
	@Test
	public void chartPropertiesRefreshAndDrillDown() {
		host.logIn("ZT01", "admin", "admin123");
		host.tile("Monthly Sales");
		Bitmap clBar = image();
		// The bar chart is drawn at the full display width.
		assertEquals(host.top().getWindowManager().getDefaultDisplay().getWidth(), clBar.getWidth());

		host.menu(R.id.action_properties);
		Dialog clDialog = CLHost.dialog();
		((Spinner) clDialog.findViewById(CHART_TYPE)).setSelection(3); // Ring
		((Spinner) clDialog.findViewById(PERIOD)).setSelection(2); // This Month
		// Pumped so both spinner selections take effect before Submit reads them.
		host.pump();
		clDialog.findViewById(SUBMIT).performClick();
		host.pump();
		Bitmap clRing = image();
		// sameAs compares pixels, so a changed chart type must change the image.
		assertFalse(clRing.sameAs(clBar));

		// another user rejects today's invoice: the refreshed ring is drawn without it
		CLVoucher clToday = host.clServer.getStore().getVoucher("ZT01", 3328, "4");
		// Changed while locked on the store that the stub server serves from.
		synchronized (host.clServer.getStore()) {
			clToday.byStatus = CLVoucher.STATUS_REJECTED;
		}
		host.menu(R.id.action_refresh);
		// Refresh redraws from the store, so dropping the rejected invoice changes the pixels.
		assertFalse(image().sameAs(clRing));

		host.menu(R.id.action_backtrack);
		String sMonth = CLStore.today().format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH));
		// One row for this month, formatted as "MMM yyyy" in English, with its net as sales(0)
		// computes it.
		assertEquals(List.of(sMonth + " | " + sales(0)), host.tableRows());

		host.back();
		host.tile("Sales by Customer Chart");
		assertNotNull(image());
		host.menu(R.id.action_backtrack);
		// Invoices per account, with rejected ones left out; each expected row reads "name | count
		// | net".
		java.util.Map<Integer, Integer> mCounts = new java.util.TreeMap<>();
		for (CLVoucher v : host.clServer.getStore().getVouchers("ZT01", 3328))
			if (v.byStatus != CLVoucher.STATUS_REJECTED) mCounts.merge(v.iAccountId, 1, Integer::sum);
		java.util.Set<String> sExpected = new java.util.TreeSet<>();
		for (int iAccountId : mCounts.keySet())
			sExpected.add(host.clServer.getStore().getMaster("ZT01", iAccountId).sName + " | " + mCounts.get(iAccountId) + " | " + sales(iAccountId));
		// Compared as sets, so row order is not checked.
		assertEquals(sExpected, new java.util.TreeSet<>(host.tableRows()));
		TableView clTable = host.find(TableView.class);
		// Child 1 is the first data row.
		host.doubleTap(clTable, 10, clTable.getChildAt(1).getTop() + 5);
		assertEquals("This report cannot be backtracked.", CLHost.toast());
	}
}
