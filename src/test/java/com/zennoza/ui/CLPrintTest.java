package com.zennoza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.zennoza.host.CLHost;
import com.zennoza.server.CLVoucher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.util.Set;
import java.util.UUID;

/** Job 13: printing a voucher from its menu, to a Bluetooth printer or through a print service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CLPrintTest {

	CLHost host;
	CLVoucherSteps st;
	/** The paired printer, as the Bluetooth stack reports it. */
	BluetoothDevice clPrinter;
	/** What reached the printer's socket. */
	final ByteArrayOutputStream clPrinted = new ByteArrayOutputStream();
	/** The printer's link drops once the logo is through. */
	boolean isDropAfterLogo;

	@Before
	public void setUp() throws Exception {
		CLHost.reset();
		host = new CLHost().startServer();
		st = new CLVoucherSteps(host);
		clPrinter = CLSettingsTest.device("00:11:22:33:44:55", "Zebra MZ220", BluetoothClass.Device.Major.IMAGING, BluetoothDevice.BOND_BONDED);
		// The printer must be bonded and Bluetooth enabled, or the scan and the connection find no
		// printer.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(clPrinter));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** The printer is on: the next connection to it is a new socket whose bytes land in clPrinted. */
	void printerOn() throws Exception {
		clPrinted.reset();
		// Cleared so the call below creates a new socket instead of returning the one from the
		// previous print.
		ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
		// The UUID is the well-known Serial Port Profile UUID.
		shadowOf(clPrinter.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"))).setOutputStream(new PipedOutputStream() {
			@Override
			public void write(int b) {
				clPrinted.write(b);
			}

			@Override
			public void write(byte[] by, int iOff, int iLen) throws IOException {
				// Once anything has arrived, array writes throw. The first chunk, the logo, gets
				// through and the text after it does not.
				if (isDropAfterLogo && clPrinted.size() > 0) throw new IOException("Broken pipe");
				clPrinted.write(by, iOff, iLen);
			}

			// The PipedOutputStream is never connected to a reader. Every method that would need
			// one is overridden, so nothing blocks or throws.
			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
	}

	/** Settings › Synchronize: the printer type (1 print service, 2 the paired Bluetooth printer); back home. */
	void setPrinter(int iType) {
		Activity settings = host.tap("Settings");
		host.tap("Synchronize");
		((Spinner) CLHost.find(settings.getWindow().getDecorView(), "None").getParent()).setSelection(iType);
		// Choosing the Bluetooth type opens the scan screen, which pump returns.
		Activity scan = host.pump();
		if (iType == 2) {
			host.tap("Scan paired devices");
			// These broadcasts are what the Bluetooth stack would send during discovery.
			scan.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, clPrinter));
			scan.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
			host.pump();
			// A device row shows its name, a newline, then "Paired".
			host.tap("Zebra MZ220\nPaired");
		}
		host.back();
	}

	/** Opens the stored voucher shown in this row of the type's voucher list. */
	void open(String sTile, int iRow) {
		host.tapTile(sTile, false);
		ListView clList = (ListView) host.top().findViewById(android.R.id.list);
		clList.performItemClick(clList.getChildAt(iRow), iRow, iRow);
		host.pump();
	}

	/**
	 * Bluetooth: a new sales invoice is printed (saved, then the logo and its text reach the
	 * printer); then a stored one opened from the list.
	 */
	@Test
	public void printToBluetoothPrinter() throws Exception {
		host.logIn("ZT01", "admin", "admin123");
		setPrinter(2);
		host.tapTile("Sales Invoice", true);
		st.pick(st.field(1, 4), "Acme Stores");
		st.pick(st.field(1, 900), "Sales");
		st.tap(R.drawable.add);
		st.pick(st.field(2, 5002), "Gadget Pro");
		st.type(st.field(2, 5004), "2");
		st.tap(1);
		// Called just before printing, so clPrinted holds only this print.
		printerOn();
		st.menu(R.id.action_print);
		st.sign();
		assertTrue(host.describe(), host.describe().contains("Voucher 7 printed successfully."));
		CLVoucher clVoucher = host.clServer.getStore().getVoucher("ZT01", 3328, "7");
		assertEquals(2, clVoucher.lLines.get(0).dQty, 0.001);
		// ISO-8859-1 maps each byte to one char, so string offsets equal byte offsets.
		String sPrinted = clPrinted.toString("ISO-8859-1");
		// the logo (CPCL through the Zebra classes), then the voucher's text, each line ended "\n\r"
		assertTrue(sPrinted, sPrinted.startsWith("! 0 200 200 ") && sPrinted.contains("\r\nCENTER\r\nCG "));
		String sRule = "--------------------------------\n";
		// The text follows "PRINT\r\n", and the 7 skips exactly those chars. The line shows 2 x
		// 450.00 = 900.00, while the net checked below is 1008.
		assertEquals(("Zennoza Traders\nSales Invoice No. 7\nDate: " + com.zennoza.server.CLStore.formatDate(clVoucher.dtDate) + "\nParty: Acme Stores\n"
				+ sRule + "Gadget Pro\n  2.00 Nos x 450.00       900.00\n" + sRule + "Net Rs.                  1008.00\n").replace("\n", "\n\r"),
				sPrinted.substring(sPrinted.indexOf("PRINT\r\n") + 7));
		assertEquals(1008, clVoucher.getNet(), 0.001);

		CLHost.dialog().dismiss();
		host.back();
		// Row 3 of the list holds voucher 2.
		open("Sales Invoice", 3);
		st.pick(st.field(1, 900), "Sales");
		printerOn();
		st.menu(R.id.action_print);
		st.sign();
		assertTrue(host.describe(), host.describe().contains("Voucher 2 printed successfully."));
		sPrinted = clPrinted.toString("ISO-8859-1");
		// The line shows 10 x 35.00 = 350.00, which is also the net.
		assertEquals(("Zennoza Traders\nSales Invoice No. 2\nDate: " + com.zennoza.server.CLStore.formatDate(host.clServer.getStore().getVoucher("ZT01", 3328, "2").dtDate)
				+ "\nParty: Bright Mart\n" + sRule + "Spare Cable\n  10.00 Nos x 35.00       350.00\n" + sRule + "Net Rs.                   350.00\n").replace("\n", "\n\r"),
				sPrinted.substring(sPrinted.indexOf("PRINT\r\n") + 7));

		// the link drops after the logo: the app says the print failed (signed already, no pad)
		CLHost.dialog().dismiss();
		host.back();
		open("Sales Invoice", 3);
		st.pick(st.field(1, 900), "Sales");
		isDropAfterLogo = true;
		printerOn();
		st.menu(R.id.action_print);
		// No signing step here, because this voucher was signed at its earlier print.
		assertTrue(host.describe(), host.describe().contains("Printing failed: Broken pipe"));
	}

	/**
	 * Print service: a clerk who may only print sales invoices reprints a stored one; with no
	 * printer set the app says so and sends nothing; set in Settings, the PDF goes to the print
	 * service.
	 */
	@Test
	public void printThroughPrintService() throws Exception {
		host.logIn("ZT01", "counter", "counter123");
		// The modification time is taken before printing to show that the reprint writes nothing.
		long lModified = host.clServer.getStore().getVoucher("ZT01", 3328, "4").lModifiedAt;
		open("Sales Invoice", 0);
		st.menu(R.id.action_print);
		assertTrue(host.describe(), host.describe().contains(host.top().getString(R.string.printer_not_configured)));
		// With no printer set, printing must not save the voucher.
		assertTrue(host.clServer.getRequestLog().stream().noneMatch(s -> s.contains("saveVoucher")));
		host.back();
		host.back();

		setPrinter(1);
		open("Sales Invoice", 0);
		st.menu(R.id.action_print);
		assertTrue(host.describe(), host.describe().contains("Voucher 4 printed successfully."));
		// The print request is the last intent handed to another app.
		Intent clPrint = host.clOtherApps.get(host.clOtherApps.size() - 1);
		assertEquals("org.androidprinting.intent.action.PRINT", clPrint.getAction());
		assertEquals("application/pdf", clPrint.getType());
		String sPdf = new String(Files.readAllBytes(new File(clPrint.getData().getPath()).toPath()), "ISO-8859-1");
		assertTrue(sPdf, sPdf.startsWith("%PDF-1.4\n") && sPdf.endsWith("%%EOF\n"));
		assertTrue(sPdf, sPdf.contains("(Sales Invoice No. 4) Tj T*\n(Date: " + com.zennoza.server.CLStore.formatDate(host.clServer.getStore().getVoucher("ZT01", 3328, "4").dtDate)
				+ ") Tj T*\n(Party: City Traders) Tj T*\n"));
		// 1 x 450 = 450 and 4 x 80 = 320, giving the net of 770.00 checked next.
		assertTrue(sPdf, sPdf.contains("(Gadget Pro) Tj T*\n(  1.00 Nos x 450.00       450.00) Tj T*\n(Service Kit) Tj T*\n(  4.00 Set x 80.00        320.00) Tj T*\n"));
		assertTrue(sPdf, sPdf.contains("(Net Rs.                   770.00) Tj T*\n"));
		// a reprint stores nothing
		assertEquals(lModified, host.clServer.getStore().getVoucher("ZT01", 3328, "4").lModifiedAt);
	}
}
