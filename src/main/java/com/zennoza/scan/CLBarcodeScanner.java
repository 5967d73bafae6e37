package com.zennoza.scan;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans barcodes through the Barcode Scanner app (ZXing IntentIntegrator). The result comes back
 * in the starting Activity's onActivityResult and is read with getScannedContent.
 */
public class CLBarcodeScanner {

	private CLBarcodeScanner() {
		super();
	}

	/**
	 * Starts a scan for the given comma-separated ZXing format names (e.g. "EAN_13,QR_CODE"); a
	 * null or empty list allows every format. When no scanner app is installed, the user is
	 * offered to install it.
	 */
	public static void initiateScan(Activity clActivity, String sFormatsCsv) {
		List<String> alFormats = new ArrayList<String>();
		if (sFormatsCsv != null) {
			// Entries are trimmed and empty ones dropped. For example, " ,QR_CODE, " gives
			// [QR_CODE], and a list of only commas allows every format.
			for (String sFormat : sFormatsCsv.split(",")) {
				if (sFormat.trim().length() > 0)
					alFormats.add(sFormat.trim());
			}
		}
		IntentIntegrator clIntegrator = new IntentIntegrator(clActivity);
		if (alFormats.isEmpty())
			clIntegrator.initiateScan();
		else
			clIntegrator.initiateScan(alFormats);
	}

	/**
	 * Returns the scanned text of an activity result, or null when the result is not a scan
	 * (another request code), the scan was cancelled, or nothing was read.
	 */
	public static String getScannedContent(int iRequestCode, int iResultCode, Intent clData) {
		// Results of other requests, a cancelled scan and missing data all give null without
		// parsing.
		if (iRequestCode != IntentIntegrator.REQUEST_CODE || iResultCode != Activity.RESULT_OK || clData == null)
			return null;
		IntentResult clResult = IntentIntegrator.parseActivityResult(iRequestCode, iResultCode, clData);
		// getContents can itself be null when nothing was read.
		return (clResult == null) ? null : clResult.getContents();
	}
}
