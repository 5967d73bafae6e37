package com.zennoza.host;

import com.zennoza.server.CLStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: the stub server and the app in Robolectric, the host. Launches the launcher alias,
 * prints which screen shows with its visible texts and saves it as a PNG (-Dstart.png, default
 * target/start.png). With -Dstart.demo=true it is the demo build: the manifest's isdemo meta-data
 * reads true, as the demo package's manifest has it. Run by the README's start command, not by
 * the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CLStart {

	@Test
	public void start() throws Exception {
		// Statics from any earlier run in this JVM are cleared before the server starts.
		CLHost.reset();
		// The server starts before launch, so the demo address already points at it.
		CLHost host = new CLHost().startServer();
		try {
			if (Boolean.getBoolean("start.demo")) {
				// Set before launch, so the app reads the flag when it starts.
				org.robolectric.Shadows.shadowOf(CLHost.context().getPackageManager())
						.getInternalMutablePackageInfo(CLHost.context().getPackageName()).applicationInfo.metaData.putBoolean("isdemo", true);
			}
			host.launch();
			System.out.println("Stub server: 127.0.0.1:" + host.clServer.getPort() + " (" + CLStubServer.class.getName() + ")");
			System.out.println(host.describe());
			File png = host.savePng(new File(System.getProperty("start.png", "target/start.png")));
			System.out.println("Saved: " + png.getAbsolutePath());
		} finally {
			// Runs even when the launch fails, so the server and the services never outlive the
			// run.
			host.stop();
		}
	}
}
