package com.zennoza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.zennoza.db.CLDBStore;
import com.zennoza.host.CLHost;
import com.zennoza.printer.CLScanDevices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Job 17: Settings, with its General, Synchronize and About tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CLSettingsTest {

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

	/** A device nearby, as the Bluetooth stack reports it. */
	static BluetoothDevice device(String sAddress, String sName, int iClass, int iBondState) {
		// The device is made through Robolectric's shadow rather than a real adapter.
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(sAddress);
		shadowOf(device).setName(sName);
		// BluetoothClass has no public constructor, so reflection passes the major class.
		shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class, ReflectionHelpers.ClassParameter.from(int.class, iClass)));
		shadowOf(device).setBondState(iBondState);
		return device;
	}

	/**
	 * General shows the stored company record; Synchronize picks a Bluetooth printer from the
	 * paired devices the scan finds, and keeps it; About shows the version and the build date.
	 */
	@Test
	public void settingsTabs() throws Exception {
		host.launchLoggedIn("ZT01", "admin", "admin123");
		Activity settings = host.tap("Settings");
		assertTrue(host.describe(), settings instanceof CLSettingsActivity);
		View decor = settings.getWindow().getDecorView();
		// The first eight texts are the General tab's label and value pairs, in order.
		assertEquals(Arrays.asList("Server address", "127.0.0.1", "Port", String.valueOf(host.clServer.getPort()), "Company",
				"Zennoza Traders (ZT01)", "User name", "admin"), CLHost.texts(decor).subList(0, 8));

		host.tap("Synchronize");
		// indexOfSubList returns -1 when the pair is absent.
		assertTrue(CLHost.texts(decor).toString(), Collections.indexOfSubList(CLHost.texts(decor), Arrays.asList("Printer", "None")) >= 0);
		// the device's Bluetooth is on; the user picks the Bluetooth printer type
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		((Spinner) CLHost.find(decor, "None").getParent()).setSelection(2);
		// Choosing the Bluetooth printer type starts the scan screen, which pump returns.
		Activity scan = host.pump();
		assertTrue(host.describe(), scan instanceof CLScanDevices);
		host.tap("Scan paired devices");
		// what the Bluetooth stack reports while it discovers: a paired printer, a paired phone
		// and a printer not paired
		scan.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		for (BluetoothDevice device : new BluetoothDevice[] {
				device("00:11:22:33:44:55", "Zebra MZ220", BluetoothClass.Device.Major.IMAGING, BluetoothDevice.BOND_BONDED),
				device("00:11:22:33:44:66", "Asha's phone", BluetoothClass.Device.Major.PHONE, BluetoothDevice.BOND_BONDED),
				device("00:11:22:33:44:77", "Shop printer", BluetoothClass.Device.Major.IMAGING, BluetoothDevice.BOND_NONE) }) {
			scan.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		}
		scan.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		host.pump();
		// Only the paired imaging device is listed. The paired phone and the unpaired printer are
		// left out.
		assertEquals(Arrays.asList("Scanning finished", "Scan paired devices", "Pair new device", "Available paired devices", "Zebra MZ220\nPaired"),
				CLHost.texts(scan.getWindow().getDecorView()).subList(0, 5));
		// Picking a device returns to the same Settings activity.
		assertEquals(settings, host.tap("Zebra MZ220\nPaired"));
		assertTrue(CLHost.texts(decor).toString(), Collections.indexOfSubList(CLHost.texts(decor), Arrays.asList("Printer", "Bluetooth printer", "Zebra MZ220")) >= 0);
		assertEquals("Zebra MZ220", CLDBStore.getInstance(settings).getConfigStore().getPrinterName());
		assertEquals(2, CLDBStore.getInstance(settings).getConfigStore().getPrinterType());

		host.tap("About Us");
		List<String> sAbout = CLHost.texts(decor);
		// The build date comes from the file's modification time, formatted in the default time
		// zone; any time of day matches.
		String sBuilt = new SimpleDateFormat("dd/MM/yyyy").format(new Date(new File("target/resources.ap_").lastModified()));
		assertEquals("Version : 1.0", sAbout.get(1));
		assertTrue(sAbout.get(2), sAbout.get(2).matches("Build Date: " + sBuilt + " \\d\\d:\\d\\d:\\d\\d"));
	}
}
