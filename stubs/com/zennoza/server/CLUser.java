/*
 * Stand-in for the back-office server the app talks to, which can't be had here: a user of a
 * company, with password, rights, configured dashlets and what the server remembers of the user's
 * sessions (login, logout, notification polls, locations).
 */
package com.zennoza.server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A user. Seed: {@code user: company=; name=; pwd=; id=; fullname=; blocked=; reports=<report and
 * chart ids the user may add, or all>; authorise=<voucher types (abbr or id) the user authorises,
 * or all: every type with authorise=1>}; CLStore resolves both lists.
 * The user's dashlets are the {@code dashlet:} lines naming the user, in file order.
 */
public class CLUser extends CLRecord
{
	public int				iId;
	public String			sCompany, sName, sPwd, sFullName;
	public boolean			isBlocked;
	/** Report (above 10000) and chart (5000-9999) ids in the user's rights. */
	public final Set<Integer>	stReports		= new LinkedHashSet<Integer>();
	/** Voucher types whose pending documents the user authorises (alerts, notifications). */
	public final Set<Integer>	stAuthorise		= new LinkedHashSet<Integer>();
	/** The configured dashlet list (login/getUserConfig send it, saveConfig replaces it). */
	public final List<CLDashlet>	lDashlets	= new ArrayList<CLDashlet>();
	/** The dashlets the seed gave: the voucher, master and module dashlets the user may have. */
	public final List<CLDashlet>	lSeedDashlets	= new ArrayList<CLDashlet>();

	// session state, read by tests
	public boolean			isLoggedIn;
	public int				iLoginCount, iLogoutCount, iPollCount;
	public long				lLastLogin, lLastLogout, lLastPoll;
	/** Keys ("abbr:no,vtype") of pending documents already notified (getNotifications). */
	public final Set<String>	stNotified		= new LinkedHashSet<String>();

	// demo request data (saveDemoRequest)
	public String			sEmail, sContactNo;

	public CLUser(CLRecord clRec)
	{
		super(clRec);
		sCompany	= get("company");
		iId			= getInt("id", 0);
		sName		= get("name");
		sPwd		= get("pwd", "");
		sFullName	= get("fullname", sName);
		isBlocked	= getBool("blocked", false);
		sEmail		= get("email");
		sContactNo	= get("contactno");
	}

	public boolean isPassword(String sPassword)
	{
		return sPwd.equals(sPassword);
	}

	public void login()
	{
		isLoggedIn = true;
		iLoginCount++;
		lLastLogin = System.currentTimeMillis();
	}

	public void logout()
	{
		isLoggedIn = false;
		iLogoutCount++;
		lLastLogout = System.currentTimeMillis();
	}

	@Override
	public String toString()
	{
		return "user " + sCompany + "/" + sName;
	}
}
