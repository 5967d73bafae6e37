// Stand-in for the Zebra Link-OS SDK's internal image interface, which no package registry
// serves: only the members this app calls.
package com.zebra.sdk.graphics.internal;

/**
 * An image the printer code can scale and read row by row.
 */
public interface ZebraImageInternal {

	int getWidth();

	int getHeight();

	/**
	 * Returns the ARGB pixels of row y, left to right.
	 */
	int[] getRow(int y);

	/**
	 * Scales the image to the given size in pixels.
	 */
	void scaleImage(int iWidth, int iHeight);
}
