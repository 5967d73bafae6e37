package com.zennoza.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Shows the "address" extra on the platform's map viewer, then finishes.
 */
public class CLMapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String sAddress = getIntent().getStringExtra("address");
		// The address joins header fields with commas, so blank fields alone leave only commas.
		if (sAddress == null || sAddress.replace(",", "").trim().length() == 0) {
			Toast.makeText(getApplicationContext(), "No address to show on the map", Toast.LENGTH_LONG).show();
		} else {
			try {
				// Uri.encode turns spaces, commas and '&' into escapes, so the whole address stays
				// one search query; the 0,0 position only serves as the map centre.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(sAddress))));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getApplicationContext(), "No application can show a map", Toast.LENGTH_LONG).show();
			}
		}
		// Runs on every path, after the toast or the map alike; this activity sets no view of its
		// own.
		finish();
	}
}
