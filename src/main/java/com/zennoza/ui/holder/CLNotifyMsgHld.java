/*
 * Serializable message carrying a count, company id, user name and password, title, remarks, and a
 * voucher id with its type. Every field is fixed by the constructor, and only getters follow.
 */
package com.zennoza.ui.holder;

import java.io.Serializable;

public class CLNotifyMsgHld implements Serializable {

	/**
	 * Declared explicitly, so serialization compatibility does not depend on a class hash computed
	 * from the fields.
	 */
	private static final long serialVersionUID = 1L;

	private int iCount, iVoucherType, iCompanyId;

	private String sUser, sPassword, sVoucherId, sTitle, sRemarks;

	/**
	 * Parameters come in a different order from the fields: count first, company id second,
	 * voucher type last.
	 */
	public CLNotifyMsgHld(int iCount, int iCompanyId, String sUser,
			String sPassword, String sTitle, String sRemarks, String sVoucherId,
			int iVoucherType) {
		this.iCompanyId = iCompanyId;
		this.sUser = sUser;
		this.sPassword = sPassword;
		this.sVoucherId = sVoucherId;
		this.sTitle = sTitle;
		this.sRemarks = sRemarks;
		this.iCount = iCount;
		this.iVoucherType = iVoucherType;
	}

	public int getCompanyId() {
		return iCompanyId;
	}

	public String getUser() {
		return sUser;
	}

	public String getPassword() {
		return sPassword;
	}

	public String getVoucherId() {
		return sVoucherId;
	}

	public String getTitle() {
		return sTitle;
	}

	public String getRemarks() {
		return sRemarks;
	}

	public int getCount() {
		return iCount;
	}

	public int getVoucherType() {
		return iVoucherType;
	}
}
