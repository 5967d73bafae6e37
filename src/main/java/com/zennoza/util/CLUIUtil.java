package com.zennoza.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.TypedValue;

import com.zennoza.ui.R;

import java.io.ByteArrayOutputStream;

/**
 * Static helpers for screen sizes, message dialogs and bitmaps.
 */
public class CLUIUtil {

	CLUIUtil() {

		super();
	}

	/**
	 * Converts a size in dp to pixels for the context's display, rounded to the nearest pixel.
	 */
	public static short toDip(Context context, int iDip) {

		// Example: 48 dp at density 1.5 gives 72 px, and at density 1.33 it gives 63.84, which
		// rounds to 64. The short cast wraps values above 32767.
		float fPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iDip, context.getResources().getDisplayMetrics());
		return (short) Math.round(fPx);
	}

	/**
	 * True on large and extra-large screens.
	 */
	public static boolean isTablet(Context context) {

		int iSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// The size classes are ordered small, normal, large, xlarge, so comparing against LARGE
		// takes both large and xlarge.
		return iSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Shows the string resource in a warning dialog with an OK button.
	 */
	public static void showWarningMsg(int iResId, Context context) {

		showWarningMsg(context.getString(iResId), context);
	}

	/**
	 * Shows the message in a warning dialog with an OK button; a null message shows an empty
	 * dialog.
	 */
	public static void showWarningMsg(String sMsg, Context context) {

		// Cancelable, plain text, and OK only closes the dialog.
		showMsg(context, sMsg, true, R.string.warning, null, false);
	}

	/**
	 * Shows a message dialog with an OK button that runs the listener (a null listener only
	 * closes the dialog).
	 * 
	 * @param isCancelable
	 *            whether Back also closes the dialog
	 * @param iTitleResId
	 *            title string resource
	 * @param isHtml
	 *            whether the message is HTML markup rather than plain text
	 */
	public static void showMsg(Context context, String sMsg, boolean isCancelable, int iTitleResId, DialogInterface.OnClickListener clOkListener,
			boolean isHtml) {

		showDialog(context, sMsg, isCancelable, iTitleResId, clOkListener, isHtml, false, false);
	}

	/**
	 * Shows a confirm dialog: OK runs the listener, Cancel only closes the dialog.
	 * 
	 * @param isCancelable
	 *            whether Back also closes the dialog
	 * @param iTitleResId
	 *            title string resource
	 * @param isHtml
	 *            whether the message is HTML markup rather than plain text
	 * @param isShowIcon
	 *            whether the platform alert icon is shown beside the title
	 */
	public static void showMsg(Context context, String sMsg, boolean isCancelable, int iTitleResId, DialogInterface.OnClickListener clOkListener,
			boolean isHtml, boolean isShowIcon) {

		showDialog(context, sMsg, isCancelable, iTitleResId, clOkListener, isHtml, isShowIcon, true);
	}

	/**
	 * Builds and shows the dialog on the main thread. Nothing is shown for an Activity that is
	 * finishing, or when the context cannot host a window.
	 */
	private static void showDialog(final Context context, final String sMsg, final boolean isCancelable, final int iTitleResId,
			final DialogInterface.OnClickListener clOkListener, final boolean isHtml, final boolean isShowIcon, final boolean isShowCancel) {

		if (context == null)
			return;

		// Dialogs are built on the main thread. From any other thread the call is posted there and
		// returns at once, without waiting for the dialog.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					showDialog(context, sMsg, isCancelable, iTitleResId, clOkListener, isHtml, isShowIcon, isShowCancel);
				}
			});
			return;
		}

		// Checked when the dialog is about to be shown, because a posted call can run after the
		// activity has started finishing.
		if (context instanceof Activity && ((Activity) context).isFinishing())
			return;

		// A null message becomes empty text, in HTML mode as well.
		String sText = (sMsg == null) ? "" : sMsg;
		AlertDialog.Builder clBuilder = new AlertDialog.Builder(context);
		clBuilder.setTitle(iTitleResId);
		clBuilder.setMessage(isHtml ? Html.fromHtml(sText) : sText);
		clBuilder.setCancelable(isCancelable);
		if (isShowIcon)
			clBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		clBuilder.setPositiveButton(R.string.ok, clOkListener);
		if (isShowCancel)
			clBuilder.setNegativeButton(R.string.cancel, null);

		try {
			clBuilder.show();
		}
		catch (RuntimeException e) {
			// A context without a window token (service, application) cannot show a dialog.
			CLLogger.logErrorEvent("Cannot show message: " + e);
		}
	}

	/**
	 * Encodes the bitmap as PNG bytes.
	 */
	public static byte[] BitmapToBytes(Bitmap bitmap) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
