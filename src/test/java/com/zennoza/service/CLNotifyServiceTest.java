package com.zennoza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.zennoza.host.CLHost;
import com.zennoza.server.CLStore;
import com.zennoza.ui.CLMainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 20 and 23: the notification service uploads the location and offers a newer version. */
@RunWith(RobolectricTestRunner.class)
public class CLNotifyServiceTest {

	CLHost host;

	@Before
	public void setUp() throws Exception {
		// Reset comes before the new host is built, so each test starts from the state reset
		// leaves and not from the one before.
		CLHost.reset();
		host = new CLHost().startServer();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void aNewPositionReachesTheServer() {
		assertTrue(host.describe(), host.logIn("ZT01", "admin", "admin123") instanceof CLMainMenuActivity);
		assertTrue(CLNotifyService.isRunning);
		Location clFix = new Location(LocationManager.GPS_PROVIDER);
		clFix.setLatitude(12.97);
		clFix.setLongitude(77.59);
		clFix.setTime(System.currentTimeMillis());
		LocationManager clManager = (LocationManager) CLHost.context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(clManager).simulateLocation(clFix);
		// The simulated fix is delivered and uploaded only as the host is pumped; without this the
		// store would still be empty.
		host.pump();
		CLStore clStore = host.clServer.getStore();
		// One simulated fix gives exactly one stored location, under the logged-in user.
		assertEquals(1, clStore.lLocations.size());
		assertEquals("admin", clStore.lLocations.get(0).sUser);
		assertEquals(12.97, clStore.lLocations.get(0).dLatitude, 1e-9);
	}

	/** The service started again while it runs goes on; the tracker follows its provider switched off and on. */
	@Test
	public void aSecondStartAndASwitchedProviderKeepTheServiceAndTracker() {
		LocationManager clManager = (LocationManager) CLHost.context().getSystemService(Context.LOCATION_SERVICE);
		// the tracker listens to the network provider
		shadowOf(clManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(clManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		host.logIn("ZT01", "admin", "admin123");
		// A second start while the service runs; the service must still be running after it.
		host.clServices.get(0).startCommand(0, 2);
		assertTrue(CLNotifyService.isRunning);
		shadowOf(clManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		host.pump();
		// Turning the tracked provider off stops the service and says so; turning it back on
		// starts it again.
		assertEquals("Network off Service stopped", ShadowToast.getTextOfLatestToast());
		shadowOf(clManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		host.pump();
		assertEquals("Network Service started", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewerVersionIsOfferedAndOkOpensThePackage() {
		// Raising the server's latest version code to 2 before login is what makes the update
		// offer appear.
		host.clServer.getStore().iLatestVersionCode = 2;
		host.logIn("ZT01", "admin", "admin123");
		AlertDialog clOffer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(host.describe(), clOffer != null && clOffer.isShowing());
		clOffer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The click posts the activity start to the main looper; idling it records the start
		// before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent clUpdate = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, clUpdate.getAction());
		// The package address is built from the stub server's port, which differs from run to run.
		assertEquals("http://127.0.0.1:" + host.clServer.getPort() + "/fom/Focus.apk", clUpdate.getDataString());
	}
}
