// Stand-in for the Zebra Link-OS SDK's CPCL bitmap stream, which no package registry serves:
// only the members this app calls.
package com.zebra.sdk.graphics.internal;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Carries the 1-bit image rows of a CPCL "CG" command to another stream. CG takes the raw row
 * bytes, so they are passed through unchanged. close() flushes but leaves the underlying stream
 * open, because the command's framing is written to it afterwards.
 */
public class CompressedBitmapOutputStreamCpcl extends OutputStream {

	private final OutputStream clOut;

	public CompressedBitmapOutputStreamCpcl(OutputStream clOut) {
		this.clOut = clOut;
	}

	@Override
	public void write(int iByte) throws IOException {
		clOut.write(iByte);
	}

	@Override
	public void write(byte[] byData, int iOffset, int iLength) throws IOException {
		clOut.write(byData, iOffset, iLength);
	}

	@Override
	public void flush() throws IOException {
		clOut.flush();
	}

	@Override
	public void close() throws IOException {
		flush();
	}
}
