/*
 * Stand-in for the back-office server the app talks to, which can't be had here: one request of
 * the app as the server reads it (URL method, form parameters or binary body, the user it names)
 * and the app's request type for it.
 */
package com.zennoza.server;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A request. Form bodies (most requests) are split on '&', then on the first '=', each side
 * URL-decoded (UTF-8), empty pairs skipped. Binary bodies (BINARY_METHODS)
 * start with H5 = 5×utf (company code, user, password, pin, dir name), read here; in() goes on
 * after them.
 */
public class CLRequest
{
	/** URL methods whose body is binary (DataOutputStream), all starting with H5. */
	public static final Set<String>	BINARY_METHODS	= Set.of("saveConfig", "getBalance", "getLinks", "loadLinks",
			"getBatches", "saveVoucher", "getProductInfo", "saveMasterOnline");

	/** The app's request type per URL method where the method alone decides it. */
	static final Map<String, Integer>	REQ_TYPES	= Map.ofEntries(
			Map.entry("getCompanies", 1000), Map.entry("authenticateUser", 1001), Map.entry("saveDemoRequest", 1001),
			Map.entry("getDashletNames", 1201), Map.entry("getDefaultDashlets", 1204), Map.entry("getChart", 1301),
			Map.entry("getListValues", 1303), Map.entry("getVoucherDetails", 1400), Map.entry("saveConfig", 1404),
			Map.entry("getMasters", 1406), Map.entry("getUserConfig", 1407), Map.entry("getNotifications", 1408),
			Map.entry("getVouchers", 1410), Map.entry("getProductInfo", 1414), Map.entry("saveLocation", 1415),
			Map.entry("getSyncProducts", 1416), Map.entry("getSyncMasters", 1417), Map.entry("getBalance", 1418),
			Map.entry("getMasterFldsOnline", 1420), Map.entry("saveMasterOnline", 1421), Map.entry("validateBin", 1423),
			Map.entry("validateBatch", 1424), Map.entry("getExchangeRate", 1425), Map.entry("getImage", 1426),
			Map.entry("getLinks", 1427), Map.entry("loadLinks", 1428), Map.entry("getMastersList", 1431),
			Map.entry("getBatches", 1432), Map.entry("logout", 1433));

	/** Thrown by a handler to answer with an HTTP error status (the app calls handleError()). */
	public static class CLRefused extends RuntimeException
	{
		private static final long	serialVersionUID	= 1L;
		public final int			iHttpStatus;

		public CLRefused(int iHttpStatus, String sMessage)
		{
			super(sMessage);
			this.iHttpStatus = iHttpStatus;
		}
	}

	public final CLStore				clStore;
	public final String					sController, sMethod;
	public final byte[]					byBody;
	public final boolean				isBinary;
	/** Form parameters in body order (binary bodies: empty). */
	public final Map<String, String>	mParams		= new LinkedHashMap<String, String>();
	/** From the form (code, user, pwd, pin) or from H5. */
	public final String					sCode, sUser, sPwd, sPin;
	private DataInputStream				in;
	private Integer						iReqType;

	public CLRequest(CLStore clStore, String sController, String sMethod, byte[] byBody) throws IOException
	{
		this.clStore		= clStore;
		this.sController	= sController;
		this.sMethod		= sMethod;
		this.byBody			= byBody;
		// a form body never starts with a NUL; an H5 body does (the u16 length of the company code)
		isBinary			= BINARY_METHODS.contains(sMethod) || (!REQ_TYPES.containsKey(sMethod) && byBody.length > 1 && byBody[0] == 0);
		if(isBinary)
		{
			in		= new DataInputStream(new ByteArrayInputStream(byBody));
			sCode	= in.readUTF();
			sUser	= in.readUTF();
			sPwd	= in.readUTF();
			sPin	= in.readUTF();
			in.readUTF();	// dir name, always ""
		}
		else
		{
			for(String sPair : new String(byBody, StandardCharsets.UTF_8).split("&"))
			{
				if(sPair.isEmpty())
					continue;
				int iEq = sPair.indexOf('=');
				if(iEq < 0)
					mParams.put(URLDecoder.decode(sPair, StandardCharsets.UTF_8), "");
				else
					mParams.put(URLDecoder.decode(sPair.substring(0, iEq), StandardCharsets.UTF_8), URLDecoder.decode(sPair.substring(iEq + 1), StandardCharsets.UTF_8));
			}
			sCode	= mParams.get("code");
			sUser	= mParams.get("user");
			sPwd	= mParams.get("pwd");
			sPin	= mParams.get("pin");
		}
	}

	/** The binary body after H5 (binary requests only). */
	public DataInputStream in()
	{
		if(in == null)
			throw new IllegalStateException(sMethod + " has a form body");
		return in;
	}

	/**
	 * The request type the app gave this request, decided as the app does: by URL method, and
	 * where the method serves several types, by what it sends:
	 * getReport: the reqtype parameter (1302, 1307, 1401, 1405), none = 1306 (page);
	 * getStatistics: reqtype 1307 gives 1309, else 1305;
	 * getVoucherFields: a voucherno parameter gives 1413, else 1409;
	 * getMasterFields: a masterId parameter > 0 gives 1430, else 1429;
	 * handleDocument: action 2 gives 1403, else 1402;
	 * saveVoucher: the saveType in the body (1411, 1412, 1419; a repost 1422 sends the stored
	 * body, so it reads as its original type). getChart serves 1301 and 1308 with one layout: 1301.
	 * Unknown methods give 0.
	 */
	public int getReqType()
	{
		if(iReqType == null)
			iReqType = computeReqType();
		return iReqType;
	}

	private int computeReqType()
	{
		switch(sMethod)
		{
			case "getReport":
				return has("reqtype") ? getInt("reqtype", 1302) : 1306;
			case "getStatistics":
				return getInt("reqtype", 1302) == 1307 ? 1309 : 1305;
			case "getVoucherFields":
				return has("voucherno") ? 1413 : 1409;
			case "getMasterFields":
				return getInt("masterId", 0) > 0 ? 1430 : 1429;
			case "handleDocument":
				return getInt("action", 1) == 2 ? 1403 : 1402;
			case "saveVoucher":
				try
				{
					DataInputStream din = new DataInputStream(new ByteArrayInputStream(byBody));
					for(int i = 0; i < 5; i++)
						din.readUTF();
					din.readInt();
					din.readUTF();
					return din.readShort();
				}
				catch(IOException ex)
				{
					return 1411;
				}
			default:
				return REQ_TYPES.getOrDefault(sMethod, 0);
		}
	}

	// ------------------------------------------------------------------ form parameters

	public boolean has(String sName)
	{
		return mParams.containsKey(sName);
	}

	/** The raw value, or null. */
	public String get(String sName)
	{
		return mParams.get(sName);
	}

	public String get(String sName, String sDefault)
	{
		String sValue = mParams.get(sName);
		return sValue == null ? sDefault : sValue;
	}

	/** An integer parameter; a missing, empty or unreadable one gives the default. */
	public int getInt(String sName, int iDefault)
	{
		try
		{
			return Integer.parseInt(mParams.get(sName).trim());
		}
		catch(RuntimeException ex)
		{
			return iDefault;
		}
	}

	public long getLong(String sName, long lDefault)
	{
		try
		{
			return Long.parseLong(mParams.get(sName).trim());
		}
		catch(RuntimeException ex)
		{
			return lDefault;
		}
	}

	public double getDouble(String sName, double dDefault)
	{
		try
		{
			return Double.parseDouble(mParams.get(sName).trim());
		}
		catch(RuntimeException ex)
		{
			return dDefault;
		}
	}

	// ------------------------------------------------------------------ who asks

	/** The company the request names, or null. */
	public CLCompany getCompany()
	{
		return clStore.getCompany(sCode);
	}

	/** The user whose company, name and password the request carries, or null. */
	public CLUser getUser()
	{
		return clStore.authenticate(sCode, sUser, sPwd);
	}

	/** The user, or CLRefused (HTTP 401) if the credentials do not match a user. */
	public CLUser requireUser()
	{
		CLUser clUser = getUser();
		if(clUser == null)
			throw new CLRefused(401, "unknown user " + sCode + "/" + sUser);
		return clUser;
	}

	@Override
	public String toString()
	{
		Map<String, String> mShown = new LinkedHashMap<String, String>(mParams);
		mShown.computeIfPresent("pwd", (k, v) -> "***");
		return sController + "," + sMethod + " (" + getReqType() + ") " + (isBinary ? sCode + "/" + sUser + " binary " + byBody.length + " bytes" : mShown.toString());
	}
}
