package com.zennoza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.app.ui.CameraDemo;
import com.zennoza.host.CLHost;
import com.zennoza.server.CLDashlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Job 22: external module dashlets, opened by the class name the server gives. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class CLExtModuleTest {

	CLHost host;

	@Before
	public void setUp() throws Exception {
		CLHost.reset();
		host = new CLHost().startServer();
		// as on a device, starting an action no installed screen answers throws
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void moduleTileOpensItsScreen() throws Exception {
		host.launchLoggedIn("ZT01", "admin", "admin123");
		// Tapping the tile starts the screen named by the class name the server gives.
		Activity module = host.tap("Camera Demo");
		assertTrue(host.describe(), module instanceof CameraDemo);
		// The class name is used as the intent's action.
		assertEquals("com.app.ui.CameraDemo", module.getIntent().getAction());
		assertEquals(Arrays.asList("Launch Camera via Intent", "Launch Camera using API", "Launch Camera"),
				CLHost.texts(module.getWindow().getDecorView()).subList(0, 3));
	}

	/** A class name that no screen answers shows the class_not_found warning; the grid stays. */
	@Test
	public void unknownModuleShowsWarning() throws Exception {
		for (CLDashlet clDashlet : host.clServer.getStore().getUser("ZT01", "admin").lDashlets)
			if (clDashlet.isExtModule()) clDashlet.sClassName = "com.example.NoSuchModule";
		host.launchLoggedIn("ZT01", "admin", "admin123");
		Activity home = host.tap("Camera Demo");
		// The failed start leaves the home grid on top.
		assertTrue(host.describe(), home instanceof CLMainMenuActivity);
		// The warning names the missing class.
		assertEquals(Arrays.asList("Warning", "Module com.example.NoSuchModule was not found.", "OK"),
				CLHost.texts(CLHost.dialog().getWindow().getDecorView()));
	}
}
