package com.zennoza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.zennoza.db.CLDBStore;
import com.zennoza.host.CLHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 4: the home grid and the dashboard tab, after a logged-in start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CLHomeTest {

	CLHost host;

	@Before
	public void setUp() throws Exception {
		CLHost.reset();
		host = new CLHost().startServer();
	}

	@After
	public void tearDown() {
		// Runs even when the test fails, so the server never outlives its test.
		host.stop();
	}

	/** What each tile of the grid shows: title, period subtitle, drafts badge. */
	static List<List<String>> tiles(Activity home) {
		// If the grid's id changes, findViewById returns null and the loop below throws a
		// NullPointerException.
		GridView grid = (GridView) home.findViewById(12345);
		List<List<String>> tiles = new ArrayList<>();
		// A GridView only has children for the cells that are laid out. The 1600dp-high screen is
		// what fits all 16 tiles.
		for (int i = 0; i < grid.getChildCount(); i++) tiles.add(CLHost.texts(grid.getChildAt(i)));
		return tiles;
	}

	/** The grid cell showing this title. */
	static View tile(Activity home, String sTitle) {
		// Climbs from the view showing the title up to the grid's direct child, which is the whole
		// cell.
		View view = CLHost.find(home.getWindow().getDecorView(), sTitle);
		while (!(view.getParent() instanceof GridView)) view = (View) view.getParent();
		return view;
	}

	/** The images of a tile: its icon, then its "+" button if it has one. */
	static List<ImageView> images(View view, List<ImageView> images) {
		// The walk is depth first in layout order, so the icon is found before the "+" button.
		if (view instanceof ImageView) images.add((ImageView) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) images(((ViewGroup) view).getChildAt(i), images);
		return images;
	}

	/** The drawable resource of a tile's icon. */
	static int icon(Activity home, String sTitle) {
		// Index 0 is the icon. The Robolectric shadow reports the resource id the drawable was
		// created from.
		return shadowOf(images(tile(home, sTitle), new ArrayList<>()).get(0).getDrawable()).getCreatedFromResId();
	}

	/**
	 * A tile per stored dashlet with its icon and period, then Settings and Logout; the drafts
	 * badge counts the drafts; a tile opens its dashlet, the "+" of a voucher tile a new voucher;
	 * the Dashboard tab shows the sample dashboard under its clock.
	 */
	@Test
	public void homeGrid() throws Exception {
		Activity home = host.launchLoggedIn("ZT01", "admin", "admin123");
		assertTrue(host.describe(), home instanceof CLMainMenuActivity);
		// The stored dashlets come in their stored order; Settings and Logout always come last.
		assertEquals(Arrays.asList(
				Arrays.asList("Statistics", "Year to Date"), Arrays.asList("Alerts", "Year to Date"), Arrays.asList("Drafts"),
				Arrays.asList("Sales Invoice"), Arrays.asList("Sales Order"), Arrays.asList("Purchase Voucher"),
				Arrays.asList("Receipt"), Arrays.asList("Accounts"), Arrays.asList("Products"), Arrays.asList("Camera Demo"),
				Arrays.asList("Monthly Sales", "Year to Date"), Arrays.asList("Sales Register", "This Month"),
				Arrays.asList("Customer Ledger", "Year to Date"), Arrays.asList("Sales by Customer Chart", "Year to Date"),
				Arrays.asList("Settings"), Arrays.asList("Logout")), tiles(home));
		assertEquals(R.drawable.reports48, icon(home, "Sales Register"));
		assertEquals(R.drawable.bar_chart48, icon(home, "Monthly Sales"));
		assertEquals(R.drawable.transaction48, icon(home, "Sales Invoice"));

		// two saves that did not reach the server were kept as drafts: back on the grid, the badge counts them
		CLDBStore.getInstance(home).getDraftStore().addDraft(3328, "Sales Invoice");
		CLDBStore.getInstance(home).getDraftStore().addDraft(768, "Purchase Voucher");
		// The badge is read when home shows again, so the test leaves home and comes back after
		// adding the drafts.
		host.tap("Settings");
		host.back();
		// The count of 2 comes before the title in the cell's texts.
		assertEquals(Arrays.asList("2", "Drafts"), CLHost.texts(tile(home, "Drafts")));

		Activity dashlet = host.tap("Customer Ledger");
		assertTrue(host.describe(), dashlet instanceof CLDashletActivity);
		// An intent with no dashlet id returns 0 here, so a missing extra fails this check.
		assertEquals(10004, dashlet.getIntent().getIntExtra("iSelectedDashletId", 0));
		assertEquals(Arrays.asList("Customer Ledger", "Account", "Tap to select"), CLHost.texts(CLHost.dialog().getWindow().getDecorView()).subList(0, 3));
		host.back();

		// Image 1 is the "+" button; image 0 is the icon.
		images(tile(home, "Sales Invoice"), new ArrayList<>()).get(1).performClick();
		Activity voucher = host.pump();
		assertTrue(host.describe(), voucher instanceof CLDashletActivity);
		// 3328 is the same voucher type the Sales Invoice draft was stored under.
		assertEquals(3328, voucher.getIntent().getIntExtra("iVoucherType", 0));
		assertTrue(voucher.getIntent().getBooleanExtra("isShowNew", false));
		host.back();

		host.tap("Dashboard");
		List<String> sTexts = CLHost.texts(home.getWindow().getDecorView());
		// The first text is the clock, which may be in either the 12-hour or the 24-hour format.
		assertTrue(sTexts.toString(), sTexts.get(0).matches("\\d{1,2}:\\d\\d( [AP]M)?") && sTexts.containsAll(Arrays.asList("Visits", "Sales", "Commission", "Collection")));

		// the clocks watch the time format while they show, and leaving home lets go of them
		assertFalse(shadowOf(home.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
		host.back();
		// Leaving home must unregister every Settings.System observer the clocks added.
		assertTrue(shadowOf(home.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
	}
}
