package com.zennoza.ui.holder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The bins of a voucher line: as the server sends them back, and as scans add them. */
public class CLBinHldTest {

	/** A line stored with two bins comes back whole, with its total, and is sent on whole. */
	@Test
	public void storedBinsReadWhole() {
		// Entries are separated by ';' and fields by ','; each entry is id, quantity, then the
		// bin's name.
		CLBinHld clBinHld = new CLBinHld("401,2.0,Rack A1;402,1.0,Rack A2");
		assertEquals("Rack A1;Rack A2", clBinHld.toString());
		assertEquals("401,2.0;402,1.0", clBinHld.toFocusString());
		// 2.0 + 1.0 = 3; the 0.001 tolerance absorbs rounding in the double sum.
		assertEquals(3, clBinHld.getTotalAllocatedQty(), 0.001);
	}

	/** More than 127 bins: appended one by one, their quantities updated, and sent. */
	@Test
	public void manyBins() {
		CLBinHld clBinHld = new CLBinHld();
		// 130 passes 127, the largest Java byte, so every bin after that is checked too.
		for (int i = 0; i < 130; i++) clBinHld.appendBin(i, 1, "Bin " + i);
		double[] dQty = clBinHld.getQunatities();
		// Bin 129 goes from 1 to 3.
		dQty[129] += 2;
		clBinHld.updateQunatities(dQty);
		// 130 bins of 1, plus the 2 added: 132.
		assertEquals(132, clBinHld.getTotalAllocatedQty(), 0.001);
		assertEquals("129,3.0", clBinHld.toFocusString().substring(clBinHld.toFocusString().lastIndexOf(';') + 1));
		assertEquals("Bin 129", clBinHld.toString().substring(clBinHld.toString().lastIndexOf(';') + 1));
	}
}
