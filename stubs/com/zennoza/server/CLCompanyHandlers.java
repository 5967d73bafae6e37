/*
 * Stand-in for the back-office server the app talks to, which can't be had here: the CLCompanyCtl
 * requests: companies (1000), login (1001), demo request (sent as 1001), automatic login with the
 * stored company (1407) and logout (1433).
 */
package com.zennoza.server;

import java.io.IOException;
import java.util.List;

/**
 * Company and session handlers.
 */
public class CLCompanyHandlers
{
	/** Constants login codes (com.zennoza.Constants). */
	public static final int	AUTHENTICATION_FAILED	= -1;
	public static final int	BLOCKED_USER			= -4;
	public static final int	FAILED_TO_INITIALISE	= 0;

	public static void register(CLStubServer clServer)
	{
		clServer.register("getCompanies", CLCompanyHandlers::getCompanies);
		clServer.register("authenticateUser", CLCompanyHandlers::authenticateUser);
		clServer.register("saveDemoRequest", CLCompanyHandlers::saveDemoRequest);
		clServer.register("getUserConfig", CLCompanyHandlers::getUserConfig);
		clServer.register("logout", CLCompanyHandlers::logout);
	}

	/** 1000: i32 n, n×{utf key (shown: "Name (CODE)"), utf value (the code)}. */
	static void getCompanies(CLRequest req, CLReply out) throws IOException
	{
		List<CLCompany> lCompanies = req.clStore.getCompanies();
		out.writeInt(lCompanies.size());
		for(CLCompany clCompany : lCompanies)
		{
			out.utf(clCompany.getDisplayName());
			out.utf(clCompany.sCode);
		}
	}

	/**
	 * 1001: i32 status, then (status > 0) the CFG block. Status: the user's id on success;
	 * FAILED_TO_INITIALISE for an unknown company, BLOCKED_USER for a blocked user,
	 * AUTHENTICATION_FAILED for an unknown user or a wrong password. getdashlets=1 asks for the
	 * dashlet list.
	 */
	static void authenticateUser(CLRequest req, CLReply out) throws IOException
	{
		CLStore clStore = req.clStore;
		CLCompany clCompany = req.getCompany();
		CLUser clUser = clStore.getUser(req.sCode, req.sUser);
		int iStatus;
		if(clCompany == null)
			iStatus = FAILED_TO_INITIALISE;
		else if(clUser == null || !clUser.isPassword(req.sPwd == null ? "" : req.sPwd))
			iStatus = AUTHENTICATION_FAILED;
		else if(clUser.isBlocked)
			iStatus = BLOCKED_USER;
		else
			iStatus = clUser.iId;
		out.writeInt(iStatus);
		if(iStatus > 0)
		{
			clUser.login();
			writeCfg(out, clStore, clUser, req.getInt("getdashlets", 1) == 1);
		}
	}

	/**
	 * saveDemoRequest (answered as 1001): makes a demo company and user from the form (CLStore
	 * .createDemo) and answers like a login with the generated user, password and company code.
	 * A missing name, contact number or company, or an e-mail without '@', gives
	 * FAILED_TO_INITIALISE.
	 */
	static void saveDemoRequest(CLRequest req, CLReply out) throws IOException
	{
		String sFirstName = req.get("firstName", "").trim();
		String sLastName = req.get("lastName", "").trim();
		String sEmail = req.get("email", "").trim();
		String sContactNo = req.get("contactNo", "").trim();
		String sCompany = req.get("userCompany", "").trim();
		if(sFirstName.isEmpty() || sLastName.isEmpty() || sContactNo.isEmpty() || sCompany.isEmpty() || sEmail.indexOf('@') <= 0)
		{
			out.writeInt(FAILED_TO_INITIALISE);
			return;
		}
		CLUser clUser = req.clStore.createDemo(sFirstName, sLastName, sEmail, sContactNo, sCompany);
		out.writeInt(clUser.iId);
		clUser.login();
		writeCfg(out, req.clStore, clUser, req.getInt("getdashlets", 0) == 1);
	}

	/**
	 * 1407: the CFG block with no status and with the dashlet list (CLMainActivity goes on only
	 * when it gets dashlets). Credentials that no longer match answer HTTP 401, which sends the app
	 * to the company configuration screen.
	 */
	static void getUserConfig(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		clUser.login();
		writeCfg(out, req.clStore, clUser, true);
	}

	/** 1433: records the logout; the app does not read the reply (i32 1). */
	static void logout(CLRequest req, CLReply out) throws IOException
	{
		CLUser clUser = req.requireUser();
		clUser.logout();
		out.writeInt(1);
	}

	/**
	 * The CFG block (protocol.md): utf user, utf pwd, i64 accDate, i32 t, t×utf tag, bool
	 * hasDashlets, bool enableCfgDashlets, i8 decimals, bool creditLimitChk, i8 action, bool
	 * negStockChk, bool openEnded, utf currency, i64 msBetweenNotifications, i64 printerWait, bool
	 * logo, [utf logoName, i32 len, bytes], utf companyCode, [hasDashlets: i32 n, i32 m,
	 * n×DASHLET, m×{i32 id, utf title, i32 type}].
	 * m is 0: every dashlet, voucher ones included, goes in the full DASHLET list.
	 */
	public static void writeCfg(CLReply out, CLStore clStore, CLUser clUser, boolean hasDashlets) throws IOException
	{
		CLCompany clCompany = clStore.getCompany(clUser.sCompany);
		out.utf(clUser.sName);
		out.utf(clUser.sPwd);
		out.writeLong(clCompany.lAccDate);
		out.writeInt(clCompany.sTags.length);
		for(String sTag : clCompany.sTags)
			out.utf(sTag);
		out.writeBoolean(hasDashlets);
		out.writeBoolean(clCompany.isEnableCfgDashlets);
		out.writeByte(clCompany.byDecimals);
		out.writeBoolean(clCompany.isCreditLimitChk);
		out.writeByte(clCompany.byCreditAction);
		out.writeBoolean(clCompany.isNegStockChk);
		out.writeBoolean(clCompany.isOpenEnded);
		out.utf(clCompany.sCurrency);
		out.writeLong(clCompany.lNotifyMs);
		out.writeLong(clCompany.lPrinterWait);
		byte[] byLogo = clStore.getLogo(clCompany);
		out.writeBoolean(byLogo != null);
		if(byLogo != null)
		{
			out.utf(clCompany.sLogoName);
			out.bytes(byLogo);
		}
		out.utf(clCompany.sCode);
		if(hasDashlets)
		{
			out.writeInt(clUser.lDashlets.size());
			out.writeInt(0);
			for(CLDashlet clDashlet : clUser.lDashlets)
				out.dashlet(clDashlet);
		}
	}
}
