// Stand-in for the Zebra Link-OS SDK's Android image class, which no package registry serves:
// only the members this app calls.
package com.zebra.sdk.graphics.internal;

import android.graphics.Bitmap;

/**
 * A ZebraImageInternal over an Android Bitmap.
 */
public class ZebraImageAndroid implements ZebraImageInternal {

	private Bitmap bitmap;

	public ZebraImageAndroid(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public int getWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getHeight() {
		return bitmap.getHeight();
	}

	@Override
	public int[] getRow(int y) {
		int iWidth = bitmap.getWidth();
		int[] iRow = new int[iWidth];
		bitmap.getPixels(iRow, 0, iWidth, 0, y, iWidth, 1);
		return iRow;
	}

	/**
	 * Replaces the bitmap by a filtered copy of the given size; the same size keeps it as it is.
	 */
	@Override
	public void scaleImage(int iWidth, int iHeight) {
		if (iWidth != bitmap.getWidth() || iHeight != bitmap.getHeight())
			bitmap = Bitmap.createScaledBitmap(bitmap, iWidth, iHeight, true);
	}
}
