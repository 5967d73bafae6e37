// Stand-in for the Zebra Link-OS SDK's image dithering class, which no package registry serves:
// only the members this app calls.
package com.zebra.sdk.graphics.internal;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Turns an image into the 1-bit rows a label printer draws.
 */
public class DitheredImageProvider {

	private DitheredImageProvider() {
		super();
	}

	/**
	 * Writes the image as monochrome rows, top to bottom: ceil(width/8) bytes a row, most
	 * significant bit first (the leftmost pixel), 1 for black. Grey levels are spread by
	 * Floyd-Steinberg error diffusion on the luminance; transparent pixels count as white paper.
	 */
	public static void getDitheredImage(ZebraImageInternal clImage, OutputStream clOut) throws IOException {
		int iWidth = clImage.getWidth();
		int iHeight = clImage.getHeight();
		int iBytesPerRow = (iWidth + 7) / 8;

		// Error carried into the current and the next row, one slot of padding on each side.
		float[] fCurErr = new float[iWidth + 2];
		float[] fNextErr = new float[iWidth + 2];
		byte[] byRow = new byte[iBytesPerRow];

		for (int y = 0; y < iHeight; y++) {
			int[] iPixels = clImage.getRow(y);
			java.util.Arrays.fill(byRow, (byte) 0);
			java.util.Arrays.fill(fNextErr, 0f);

			for (int x = 0; x < iWidth; x++) {
				float fGrey = luminance(iPixels[x]) + fCurErr[x + 1];
				boolean isBlack = fGrey < 128f;
				float fErr = fGrey - (isBlack ? 0f : 255f);
				if (isBlack)
					byRow[x >> 3] |= (byte) (0x80 >> (x & 7));

				fCurErr[x + 2] += fErr * 7f / 16f;
				fNextErr[x] += fErr * 3f / 16f;
				fNextErr[x + 1] += fErr * 5f / 16f;
				fNextErr[x + 2] += fErr * 1f / 16f;
			}
			clOut.write(byRow, 0, iBytesPerRow);

			float[] fSwap = fCurErr;
			fCurErr = fNextErr;
			fNextErr = fSwap;
		}
		clOut.flush();
	}

	/**
	 * Luminance 0 (black) to 255 (white) of an ARGB pixel composited over white.
	 */
	private static float luminance(int iArgb) {
		int iAlpha = (iArgb >>> 24) & 0xFF;
		int iRed = (iArgb >> 16) & 0xFF;
		int iGreen = (iArgb >> 8) & 0xFF;
		int iBlue = iArgb & 0xFF;
		float fLum = 0.299f * iRed + 0.587f * iGreen + 0.114f * iBlue;
		return (fLum * iAlpha + 255f * (255 - iAlpha)) / 255f;
	}
}
