/*
 * Drives a Bluetooth printer over one RFCOMM connection held in two fields that every print method
 * shares. openPrinter finds a bonded device whose name matches the trimmed requested name. It
 * connects either through a reflective channel-1 socket or a socket on the Serial Port Profile
 * UUID, and keeps that socket's output stream. printData and printImageViaZebra then write raw
 * bytes or a CPCL image to that stream, so they need a successful openPrinter first, and both
 * close the connection when a write fails. printDataViaService works apart from the socket: it
 * writes a PDF to a private file and hands it to an external print activity.
 */
package com.zennoza.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.Toast;

import com.zebra.sdk.graphics.internal.CompressedBitmapOutputStreamCpcl;
import com.zebra.sdk.graphics.internal.DitheredImageProvider;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;
import com.zebra.sdk.graphics.internal.ZebraImageInternal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;

public class CLPrinterUtil {

	/**
	 * Output stream of mmSocket, set by openPrinter and nulled by close; both print methods write
	 * here.
	 */
	private OutputStream mmOutputStream;
	/**
	 * Socket assigned by openPrinter, directly or through connectPrinter, and nulled by close so a
	 * later open starts afresh.
	 */
	private BluetoothSocket mmSocket;

	public boolean isEnabled() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			return false;
		}

		return mBluetoothAdapter.isEnabled();
	}

	/**
	 * Asks the adapter to switch on and returns false when there is no adapter or the request is
	 * refused; true means the request was accepted, not that the radio is already on.
	 */
	public boolean enable() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			return mBluetoothAdapter.enable();
		}
		return false;
	}

	/**
	 * Returns the first bonded device whose name equals the trimmed sPrinterName, or null when
	 * there is no adapter, Bluetooth cannot be switched on, nothing is bonded, the name is null or
	 * blank, no name matches, or any exception is caught.
	 */
	private BluetoothDevice findPrinter(Context context, String sPrinterName) {
		try {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			if (mBluetoothAdapter == null) {
				// Device is not supported with Bluetooth
				return null;
			}

			// Enable Bluetooth
			if (!mBluetoothAdapter.isEnabled()) {
				// If the radio is off, try to switch it on; a refused request ends the search with
				// null.
				if (!mBluetoothAdapter.enable()) {
					// Device cannot able to enable the Bluetooth
					return null;
				}
			}

			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
					.getBondedDevices();
			// The requested name is trimmed before matching, so "  P1 " must equal a device name
			// "P1" exactly, case included.
			if (pairedDevices.size() <= 0 || sPrinterName == null
					|| sPrinterName.trim().length() <= 0) {
				// No paired device or no printer name
				return null;
			}

			for (BluetoothDevice device : pairedDevices) {
				if (device.getName().equals(sPrinterName.trim())) {
					return device;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns true only when a socket connected and its output stream was stored. False comes from
	 * no matching device, any failure in the UUID branch, or an IOException, which also closes the
	 * socket. lPrinterWaitTime is in milliseconds, and zero or less selects the default pauses.
	 */
	public boolean openPrinter(Context context, String sPrinterName,
			long lPrinterWaitTime) {
		boolean printerFound = false;
		try {
			BluetoothDevice device = findPrinter(context, sPrinterName);

			if (device != null) {
				// Devices of uncategorized major class go through the reflective channel-1 socket;
				// all others use the Serial Port Profile UUID below.
				if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.UNCATEGORIZED) {
					connectPrinter(device, lPrinterWaitTime);
				} else {
					try {
						UUID uuid = UUID
								.fromString("00001101-0000-1000-8000-00805f9b34fb");
						mmSocket = device.createRfcommSocketToServiceRecord(uuid);

						// Names starting with FTP or MPT get a pause before connecting:
						// lPrinterWaitTime if positive, else 1000 ms, so 0 gives 1000 ms and 1500
						// gives 1500 ms.
						if (device.getName().startsWith("FTP")
								|| device.getName().startsWith("MPT")) {
							if (lPrinterWaitTime > 0) {
								SystemClock.sleep(lPrinterWaitTime);
							} else {
								SystemClock.sleep(1000);
							}
						}

						mmSocket.connect();
					} catch (Throwable e) {
						// Any error in this branch, including from the sleep or connect, returns
						// false at once; the outer handler that closes the socket is not reached.
						return printerFound;
					}
				}
				// Both branches leave a connected mmSocket here; if getOutputStream fails, the
				// IOException handler closes the socket.
				mmOutputStream = mmSocket.getOutputStream();
				printerFound = true;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			try {
				if (mmSocket != null) {
					mmSocket.close();
				}
			} catch (IOException e) {
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return printerFound;
	}

	/**
	 * Obtains a socket through the hidden createRfcommSocket(int) method, looked up by reflection
	 * and called with channel 1, and connects it. It then waits lPrinterWaitTime ms, or 2000 ms
	 * when that is zero or negative. Reflection and connect failures propagate to openPrinter,
	 * while any exception from the sleep is ignored.
	 */
	private void connectPrinter(BluetoothDevice device, long lPrinterWaitTime)
			throws Exception {
		Class<?> clazz = device.getClass();
		Class<?>[] paramTypes = new Class<?>[] { Integer.TYPE };

		// Hidden API: RFCOMM socket on channel 1
		Method m = clazz.getMethod("createRfcommSocket", paramTypes);
		Object[] params = new Object[] { Integer.valueOf(1) };

		mmSocket = (BluetoothSocket) m.invoke(device, params);

		mmSocket.connect();

		try {
			if (lPrinterWaitTime > 0) {
				Thread.sleep(lPrinterWaitTime);
			} else {
				Thread.sleep(2000);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sends the string's bytes in the platform default charset and flushes. Any failure, including
	 * a null stream when no printer is open, closes the connection and is rethrown as an
	 * IOException wrapping the cause.
	 */
	public void printData(String sData) throws IOException {
		try {
			mmOutputStream.write(sData.getBytes());
			mmOutputStream.flush();

			 System.out.println("Data Sent..");
		} catch (Exception ex) {
			ex.printStackTrace();
			// the caller closes the printer only after a print that went through
			close();
			throw new IOException(ex.getMessage(), ex);
		}
	}

	/**
	 * Copies byData in 1024-byte chunks to tempinv.pdf in the app's private files directory. It
	 * then starts an activity for the print action with the file Uri, the PDF type and request
	 * code 0. Returns true once that activity starts; it returns false when no activity handles
	 * the action (a toast is shown) or on any other error. Both streams are closed in finally on
	 * every path.
	 */
	public boolean printDataViaService(Activity context, byte[] byData) {
		String sFileName = "tempinv.pdf";
		File pdfFile = null;
		OutputStream out = null;
		InputStream in = null;
		try {

			File path = context.getFilesDir();
			pdfFile = new File(path, sFileName);
			// A file left by an earlier call is removed before the new bytes are written.
			if (pdfFile.exists()) {
				pdfFile.delete();
			}

			out = context.openFileOutput(pdfFile.getName(),
					Context.MODE_PRIVATE);

			in = new ByteArrayInputStream(byData);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}

			// Flushing before the intent is sent makes the file hold every byte when the print
			// activity reads it.
			out.flush();
			Uri pdfUri = Uri.fromFile(pdfFile);

			Intent printIntent = new Intent(
					"org.androidprinting.intent.action.PRINT");
			printIntent.setDataAndType(pdfUri, "application/pdf");

			context.startActivityForResult(printIntent, 0);
			
			return true;
			
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context,
					"HP ePrint application not found", Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ex) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
				}
			}
		}
		return false;
	}

	/**
	 * Builds one CPCL label that holds the bitmap as compressed graphics and sends it to the open
	 * printer stream in a single write. The label height and the CG height both use the image
	 * height in dots, and any failure closes the connection and is rethrown as an IOException.
	 */
	public void printImageViaZebra(Bitmap bitmap) throws IOException {
		ZebraImageAndroid zebraImage = new ZebraImageAndroid(bitmap);
		// Scaling to the bitmap's own width and height leaves its dimensions unchanged.
		zebraImage.scaleImage(bitmap.getWidth(), bitmap.getHeight());
		ZebraImageInternal zebraImageInternal = zebraImage;

		// Row width in whole bytes at one bit per pixel, rounded up: a 203-pixel-wide image gives
		// (203 + 7) / 8 = 26 bytes, and a 200-pixel one gives exactly 25.
		int widthInBytes = ((zebraImage.getWidth() + 7) / 8);
		try {
			boolean cpcl = false;
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			// cpcl is false, so the label header is always written; a 300-pixel-tall image gives
			// "! 0 200 200 300 1".
			String header = (cpcl ? "" : ("! 0 200 200 " + zebraImageInternal.getHeight() + " 1\r\n"));
			byteStream.write(header.getBytes());

			// center text/barcodes
			byteStream.write("CENTER\r\n".getBytes());

			// image header
			byteStream.write("CG ".getBytes());
			// The CG arguments follow in order: bytes per row, height in rows, then x and y
			// offsets of 0, with the image data after them.
			byteStream.write(String.valueOf(widthInBytes).getBytes());
			byteStream.write(" ".getBytes());
			byteStream.write(String.valueOf(zebraImageInternal.getHeight())
					.getBytes());
			byteStream.write(" ".getBytes());
			byteStream.write(String.valueOf(0).getBytes());
			byteStream.write(" ".getBytes());
			byteStream.write(String.valueOf(0).getBytes());
			byteStream.write(" ".getBytes());

			// data
			CompressedBitmapOutputStreamCpcl compressedBmpStream = new CompressedBitmapOutputStreamCpcl(
					byteStream);
			// Dithers the image to one bit per pixel and writes it through the compressing stream
			// into byteStream, straight after the CG arguments.
			DitheredImageProvider
					.getDitheredImage(zebraImageInternal, compressedBmpStream);
			compressedBmpStream.close();

			byteStream.write("\r\n".getBytes());

			byteStream.write("PRINT\r\n".getBytes());
			byteStream.flush();

			// The whole label goes out in one write, so nothing reaches the printer if building it
			// threw first.
			mmOutputStream.write(byteStream.toByteArray());

			mmOutputStream.flush();

		} catch (Exception ex) {
			close();
			throw new IOException(ex.getMessage(), ex);
		}
	}

	/**
	 * Closes the stream before the socket and nulls each one, so later calls see no open printer;
	 * errors are printed and not rethrown, which lets callers call it more than once.
	 */
	public void close() throws IOException {
		try {
			if (mmOutputStream != null) {
				mmOutputStream.close();
				mmOutputStream = null;
			}

			if (mmSocket != null) {
				mmSocket.close();
				mmSocket = null;
			}
			System.out.println("Bluetooth Closed..");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
