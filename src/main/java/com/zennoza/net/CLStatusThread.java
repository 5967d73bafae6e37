package com.zennoza.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;

import com.zennoza.ui.CLMainActivity;

/**
 * Holds the one progress dialog shown while a network request runs. Both helpers post their work
 * to the GUI handler, so they may be called from any thread and keep the order of other posted
 * work.
 */
public class CLStatusThread {

	/**
	 * The shown dialog, or null when none is shown. Screens may dismiss it and set it to null.
	 */
	public static ProgressDialog progressDialog = null;

	private CLStatusThread() {

		// Only static helpers, so no instances.
		super();
	}

	/**
	 * Shows the dialog with the message, reusing it when one is already shown. Nothing is shown
	 * without a running Activity context.
	 */
	public static void show(Context context, final String sMsg) {

		// A view's context may wrap its Activity.
		while (context instanceof ContextWrapper && !(context instanceof Activity))
			context = ((ContextWrapper) context).getBaseContext();
		if (!(context instanceof Activity))
			return;
		final Activity clActivity = (Activity) context;

		// The Activity check runs on the caller's thread; the dialog work is posted, keeping its
		// order with other posted GUI work.
		CLMainActivity.getGUIHandler().post(new Runnable() {

			@Override
			public void run() {
				// The Activity may have begun finishing between the post and this run.
				if (clActivity.isFinishing())
					return;
				try {
					// A dialog left from another Activity is replaced.
					if (progressDialog != null && progressDialog.getOwnerActivity() != clActivity) {
						dismissQuietly();
					}
					// A second show while the dialog is up only changes its message.
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(clActivity);
						progressDialog.setOwnerActivity(clActivity);
						progressDialog.setCancelable(false);
					}
					progressDialog.setMessage(sMsg == null ? "" : sMsg);
					progressDialog.show();
				}
				catch (RuntimeException e) {
					// The Activity's window is gone.
					progressDialog = null;
				}
			}
		});
	}

	/**
	 * Dismisses the dialog, if any, and sets it to null.
	 */
	public static void close() {

		CLMainActivity.getGUIHandler().post(new Runnable() {

			@Override
			public void run() {
				dismissQuietly();
			}
		});
	}

	/**
	 * Dismisses and nulls the dialog on the calling (GUI) thread.
	 */
	private static void dismissQuietly() {

		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			}
			catch (RuntimeException e) {
				// The dialog's window was already removed with its Activity.
			}
			// The dialog is nulled even when dismiss throws, so the next show builds a new one.
			progressDialog = null;
		}
	}
}
