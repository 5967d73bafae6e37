/*
 * Read-only voucher summary: number, date, party and status, all kept as strings that the
 * constructor sets once with no parsing or checks.
 */
package com.zennoza.ui.holder;

public class CLVoucherInfoHld {
	
	private String sVoucherNo,
		sDate, sParty, sStatus;

	public CLVoucherInfoHld(String voucherNo, String date, String party,
			String status) {
		sVoucherNo = voucherNo;
		sDate = date;
		sParty = party;
		sStatus = status;
	}
	
	
	public String getVoucherNo() {
		return sVoucherNo;
	}

	public String getDate() {
		return sDate;
	}

	public String getParty() {
		return sParty;
	}

	public String getStatus() {
		return sStatus;
	}

}
