/*
 * Sends a mobile client's requests to an HTTP server and decodes the binary replies. Each public
 * request method gets the shared CLConnectionThread, returns at once if it is already started,
 * sets the callback and context, and passes fetchPage a URL, a REQ_ code and a body. The body is
 * either a URL-encoded form string from getParams or a DataOutputStream payload that opens with
 * the five getInternalParams strings. handleResponse switches on the same REQ_ code, reads the
 * reply field by field in a fixed order, and hands an Object array to the IConnection callback.
 * setConfigHld must run before any call that uses the server address or credentials.
 */
package com.zennoza.net;

import android.content.Context;
import android.graphics.Bitmap;

import com.zennoza.Constants;
import com.zennoza.db.CLDBStore;
import com.zennoza.img.CLImageInfo;
import com.zennoza.img.CLRemoteImageCache;
import com.zennoza.ui.CLMainActivity;
import com.zennoza.ui.R;
import com.zennoza.ui.holder.CLBaseHld;
import com.zennoza.ui.holder.CLConfigHld;
import com.zennoza.ui.holder.CLDashletHld;
import com.zennoza.ui.holder.CLExtModDashletHld;
import com.zennoza.ui.holder.CLKeyValueSI;
import com.zennoza.ui.holder.CLKeyValueSS;
import com.zennoza.ui.holder.CLMasterFieldHld;
import com.zennoza.ui.holder.CLMasterInfoHld;
import com.zennoza.ui.holder.CLNotifyMsgHld;
import com.zennoza.ui.holder.CLSyncInfoHld;
import com.zennoza.ui.holder.CLTransDashletHld;
import com.zennoza.ui.holder.CLTransFieldHld;
import com.zennoza.ui.holder.CLVoucherInfoHld;
import com.zennoza.ui.holder.CVariableBase;
import com.zennoza.util.CLLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.net.URLEncoder;

/**
 * Single shared instance, reached through getInstance. It implements IBinaryResponseListener
 * because the image cache made in getInstance reports its network results back through onSuccess
 * and onFailure. The class also keeps up to MAX_DRAFTS saved voucher payloads as files so they can
 * be sent again with repost.
 */
public class CLFocusController implements IBinaryResponseListener
{	
	/**
	 * Request codes. Each one goes to fetchPage with a request and comes back as iRequestType in
	 * handleResponse, where it picks the parsing branch. Some of them, such as REQ_GET_ALERTS or
	 * the REFRESH variants, reach fetchPage only through a caller-supplied iReqType. They are
	 * shorts, so new codes must stay below 32768.
	 */
	public static final short REQ_GET_COMPANIES				= 1000;
	public static final short REQ_AUTH_USER					= 1001;
	public static final short REQ_LIST_DASHLETS				= 1201;
	public static final short REQ_LIST_DEFAULT_DASHLETS		= 1204;
	public static final short REQ_GET_CHART					= 1301;
	public static final short REQ_GET_REPORT				= 1302;
	public static final short REQ_GET_ALERTS				= 1303;
	public static final short REQ_GET_STATISTICS			= 1305;
	public static final short REQ_GET_REPORTPAGE			= 1306;
	public static final short REQ_GET_REPORT_REFRESH		= 1307;
	public static final short REQ_GET_CHART_REFRESH			= 1308;
	public static final short REQ_GET_STATS_REFRESH			= 1309;
	public static final short REQ_GET_VOUCHER_DETAILS		= 1400;
	public static final short REQ_GET_CHART_REPORT			= 1401;
	public static final short REQ_AUTH_ALERT				= 1402;
	public static final short REQ_REJECT_ALERT				= 1403;
	public static final short REQ_SAVE_DASHLETS_COFIG		= 1404;
	public static final short REQ_GET_STD_CHART_REPORT		= 1405;
	public static final short REQ_GET_MASTERS				= 1406;
	public static final short REQ_GET_USER_CONFIG			= 1407;
	public static final short REQ_GET_NOTIFICATIONS			= 1408;
	public static final short REQ_GET_VOUCHER_FIELDS		= 1409;
	public static final short REQ_GET_VOUCHERS				= 1410;
	public static final short REQ_SAVE_VOUCHER				= 1411;
	public static final short REQ_SAVE_NEW_VOUCHER			= 1412;
	public static final short REQ_GET_EDIT_VOUCHER_FIELDS	= 1413;
	public static final short REQ_GET_PRODUCT_INFO			= 1414;
	public static final short REQ_SAVE_LOCATION				= 1415;
	public static final short REQ_GET_SYNC_PRODUCTS			= 1416;
	public static final short REQ_GET_SYNC_MASTERS			= 1417;
	public static final short REQ_GET_BALANCE				= 1418;
	public static final short REQ_PRINT_VOUCHER				= 1419;
	public static final short REQ_GET_MASTER_FIELDS_ONLINE	= 1420;
	public static final short REQ_SAVE_MASTER				= 1421;
	public static final short REQ_REPOST_DRAFT				= 1422;
	public static final short REQ_VALIDATE_BIN				= 1423;
	public static final short REQ_VALIDATE_BATCH			= 1424;
	public static final short REQ_GET_EXCHANGE_RATE			= 1425;
	public static final short REQ_GET_IMAGE					= 1426;
	public static final short REQ_GET_LINKS					= 1427;
	public static final short REQ_GET_LOAD_LINKS			= 1428;
	public static final short REQ_GET_MASTER_FIELDS			= 1429;
	public static final short REQ_GET_EDIT_MASTER_FIELDS	= 1430;
	public static final short REQ_GET_MASTERS_LIST			= 1431;
	public static final short REQ_GET_BATCHES				= 1432;
	public static final short REQ_LOGOUT					= 1433;
	
	/**
	 * Limit on stored drafts. When the draft store already holds this many, saveDrafts deletes the
	 * oldest one before it adds the new one.
	 */
	private final byte MAX_DRAFTS = 5;
	
	/**
	 * Only getInstance calls this constructor. The config holder starts out null, so until
	 * setConfigHld is called getServerUrl returns null, and getInternalParams throws a
	 * NullPointerException that each request method's catch block logs.
	 */
	private CLFocusController()
	{
		clConfigHld			= null;
	}
	
	/**
	 * Created lazily on the first getInstance call. Every instance method reads and writes
	 * configuration through this one object.
	 */
	static CLFocusController		clFocusController		= null;
	CLConfigHld						clConfigHld;
	/**
	 * Created together with the singleton, using the main activity as its context. The controller
	 * is registered as its response listener, so image bytes it fetches arrive in onSuccess or
	 * onFailure.
	 */
	private static CLRemoteImageCache	clRemoteImageCache		= null;
	
	/**
	 * The first call creates both the controller and the image cache, and uses
	 * CLMainActivity.getInstance() as the cache's context. Later calls return the same controller
	 * and create no new cache.
	 */
	public static CLFocusController getInstance()
	{
		if(clFocusController == null) 
		{
			clFocusController = new CLFocusController();
			clRemoteImageCache = new CLRemoteImageCache(CLMainActivity.getInstance(), 3, 60);
			clRemoteImageCache.setResponseListener(clFocusController);
		}
		return clFocusController;
	}
	
	/**
	 * Stores the holder on the singleton field and not on this, so it works the same from any
	 * reference. The holder supplies host, port, company code, user and password to later
	 * requests.
	 */
	public void setConfigHld(CLConfigHld clConfigHld)
	{
		clFocusController.clConfigHld = clConfigHld;
	}
	
	public CLConfigHld getConfigHld()
	{
		return clFocusController.clConfigHld;
	}
	
	static final String HTTP_PROTOCOL		= "http://";
	static final String PACKAGE				= "/controller/mobile.";
	static final String APPLICATION_NAME	= "/fom";
	static final String COMPANY_CONTROLLER 	= "CLCompanyCtl";
	static final String DASHLET_CONTROLLER 	= "CLDashletCtl";
	
	public String getServerUrl() 
	{
		String sUrl = null;
		if(Constants.IS_DEMO)
		{
			sUrl = 	HTTP_PROTOCOL 											+
						Constants.DEMO_SERVER 									+ 
						":" 													+
						String.valueOf(Constants.DEMO_SERVER_PORT)				+
						APPLICATION_NAME;
		}
		else if (clConfigHld != null)
		{
			if(clConfigHld.getDynaIp() != null)
			{
				sUrl = clConfigHld.getDynaIp();
			}
			else
			{
				 sUrl = clConfigHld.getUrl();
			}
			
			sUrl =	HTTP_PROTOCOL 																+ 
					sUrl 																	+ 
					(clConfigHld.getPort() > 0 ? (":" + clConfigHld.getPort()) : "")		+
					APPLICATION_NAME;
		}
		return sUrl;
	}

	private String getURL(String sUrl, int iPort, String sController, String sFileName) 
	{
		return 	HTTP_PROTOCOL 											+ 
					sUrl 													+ 
					(iPort > 0 ? (":" + iPort) : "")						+
					APPLICATION_NAME										+
					PACKAGE													+ 
					sController												+ 
					","														+
					sFileName;
	}
	
	/**
	 * Same URL shape as the four-argument overload, but the scheme, host, port and application
	 * path come from getServerUrl. Example: ".../fom/controller/mobile.CLDashletCtl,getReport".
	 */
	private String getURL(String sController, String sFileName) 
	{
		return 	getServerUrl()											+ 
					PACKAGE													+ 
					sController												+ 
					","														+
					sFileName;
	}

	/**
	 * Returns five strings in a fixed order: company code, user, password, a fixed device id
	 * literal, and an empty string. Every binary payload builder writes all five with writeUTF,
	 * and getParams maps them to code, user, pwd, pin and olddirname. Changing the length or the
	 * order therefore shifts every request the server reads.
	 */
	public String[] getInternalParams(boolean isIncludeDirName)
	{
		return new String[]{clConfigHld.getCompanyCode(),
				clConfigHld.getUser(),
				clConfigHld.getPwd(),
				"DeviceId-1234",
				""};
	}
	
	/** A form value as the form body carries it (URL-encoded), so '&', '=' and '+' reach the server as typed. */
	private static String encode(String sValue) throws IOException
	{
		return URLEncoder.encode(sValue, "UTF-8");
	}

	/**
	 * Builds the form body shared by most text requests. Code, user and password are URL-encoded.
	 * The pin and olddirname values, and the caller's sParams, go in verbatim, so callers must
	 * encode their own values. Example: getParams("mtype=5", false) with user "a b" and pwd "x&y"
	 * gives "code=…&user=a+b&pwd=x%26y&pin=…&mtype=5&olddirname=&isdemo=0". isdemo is 1 only in
	 * demo mode.
	 */
	private String getParams(String sParams, boolean isIncludeDirName) throws IOException
	{
		String[] sValues = getInternalParams(isIncludeDirName);
		
		return 	"code="			+ encode(sValues[0])											+
				"&user="		+ encode(sValues[1]) 											+ 
				"&pwd="			+ encode(sValues[2]) 											+ 
				"&pin="			+ sValues[3]													+
				"&"				+ sParams														+ 
				"&olddirname="	+ sValues[4]													+
				"&isdemo="		+ (Constants.IS_DEMO ? 1 : 0);
	}

	/**
	 * Lists companies before login. It uses the explicit host and port and a fixed body with no
	 * credentials. Like every method below that checks isStarted, it returns without sending
	 * anything and without any error when the connection thread is already running.
	 */
	public void getCompanies(IConnection callBack, Context context, String sUrl, int iPort) 
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				_connectionThread.fetchPage(getURL(sUrl, iPort, COMPANY_CONTROLLER, "getCompanies"), "pin=DeviceId", REQ_GET_COMPANIES, false);
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * The login request. It takes its credentials from the arguments and not from the config
	 * holder, because it runs before a holder holds them. Code, user and password are encoded, the
	 * pin goes in raw, and getdashlets is sent as 1 or 0.
	 */
	public void authenticateUser(IConnection callBack, Context context, String sUrl, int iPort, String sCode, String sUser, String sPwd, String sPin, boolean isGetDefaultDashlets)
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				String sParams 	= "code="			+ encode(sCode)		+
										"&user="		+ encode(sUser)		+
										"&pwd="			+ encode(sPwd)		+
										"&pin="			+ sPin				+
										"&getdashlets="	+ (isGetDefaultDashlets ? 1 : 0);
				// trim removes only leading and trailing whitespace from the whole body. It leaves
				// the values inside unchanged.
				_connectionThread.fetchPage(getURL(sUrl, iPort, COMPANY_CONTROLLER, "authenticateUser"), sParams.trim(), REQ_AUTH_USER, false);
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());
		}
	}
	
	/**
	 * Sends no extra parameters. With an empty sParams the body carries an empty pair between pin
	 * and olddirname, for example "…&pin=…&&olddirname=&isdemo=0".
	 */
	public void getDefaultDashlets(IConnection callBack, Context context)
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				String sParams	= getParams("", true);
				_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "getDefaultDashlets"), sParams, REQ_LIST_DEFAULT_DASHLETS, false);
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * sIgnoreIds goes in without encoding. handleResponse's REQ_LIST_DASHLETS branch reads a type
	 * byte before the dashlet list and returns that byte at index 2.
	 */
	public void getDashlets(IConnection callBack, Context context, byte byType, String sIgnoreIds)
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				String sParams	= getParams("type="	 		+ byType						+
												"&ignorelist="	+ sIgnoreIds, true);
				_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "getDashletNames"), sParams, REQ_LIST_DASHLETS, false);
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * Sends iDashType as the reqtype parameter. iReqType is used only as the request code, so the
	 * caller chooses which handleResponse branch parses the reply, for example REQ_GET_ALERTS.
	 */
	public void getValues(IConnection callBack, Context context, int iDashType, int iReqType)
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				String sParams	= getParams("reqtype=" 		+ iDashType						, true);
				_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "getListValues"), sParams, iReqType, false);
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * Convenience overload that sends a row count of 0.
	 */
	public void getReport(IConnection callBack, Context context, int iDashId, byte byPeriodType, int iFlags, long lStartDate, long lEndDate, int iMasterId, int iPageNo, 
			int iReportHandle, String sDirname, int iLayoutId, int iReqType)
	{
		getReport(callBack, context, iDashId, byPeriodType, iFlags, lStartDate, lEndDate, iMasterId, iPageNo, iReportHandle, sDirname, iLayoutId, iReqType, (short)0);
	}
	
	/**
	 * Sends every report parameter as plain text. sDirname is not encoded. The statistics dashlet
	 * goes to a different endpoint and request code, described at the branch below.
	 */
	public void getReport(IConnection callBack, Context context, int iDashId, byte byPeriodType, int iFlags, long lStartDate, long lEndDate, int iMasterId, int iPageNo, 
			int iReportHandle, String sDirname, int iLayoutId, int iReqType, short iRows)
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				String sParams	= getParams("dashid="		+ iDashId 						+ 
												"&ptype="		+ byPeriodType					+ 
												"&masterid="	+ iMasterId						+
												"&pageno="		+ iPageNo						+
												"&reporthandle=" + iReportHandle				+
												"&dirname="		+ sDirname						+
												"&reqtype="		+ iReqType						+
												"&flags="		+ iFlags						+
												"&sdate="		+ lStartDate					+
												"&edate="		+ lEndDate						+
												"&layoutId="	+ iLayoutId						+
												"&rows="		+ iRows							, true);

				// Statistics replies are a bare rows-by-columns string grid. This branch therefore
				// changes the code so the statistics parser reads the reply, not the report
				// parser: REQ_GET_REPORT_REFRESH becomes REQ_GET_STATS_REFRESH, and any other
				// iReqType becomes REQ_GET_STATISTICS.
				if(iDashId == Constants.STD_Dashlet_Stats)
				{
					_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "getStatistics"), sParams, iReqType == REQ_GET_REPORT_REFRESH ? REQ_GET_STATS_REFRESH : REQ_GET_STATISTICS, true);
				}
				else
				{
					// The row count is boxed into the extra array given to fetchPage, next to the
					// caller's own request code.
					_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "getReport"), sParams, iReqType, true, new Object[]{iRows});
				}
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * Fetches a later page of a report that already exists, identified by its handle and directory
	 * name. handleResponse's REQ_GET_REPORTPAGE path does not read the directory and handle that
	 * other report replies start with, and it returns the page number at index 10.
	 */
	public void getReportPage(IConnection callBack, Context context, int iDashId, int iReportHandle, String sDirname, int iPageNo)
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				String sParams	= getParams("dashid="		+ iDashId 						+ 
												"&pageno="		+ iPageNo						+
												"&reporthandle=" + iReportHandle				+
												"&dirname="		+ sDirname						, false);
				_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "getReport"), sParams, REQ_GET_REPORTPAGE, true, true);
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * Approves or rejects a document by voucher number. The label is "Approving.." only for
	 * Constants.Document_Authorise, and every other action byte gets "Rejecting..". handleResponse
	 * parses a single status int for REQ_AUTH_ALERT.
	 */
	public void handleDocument(IConnection callBack, Context context, String sVoucherNo, byte byAction, int iReqType)
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				String sParams 		= getParams("voucherno="	+ sVoucherNo			+
													"&action="		+ byAction				, false);
				_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "handleDocument"), sParams, iReqType, true, byAction == Constants.Document_Authorise ? "Approving.." : "Rejecting..");
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * Reads the main activity's default display width and height in pixels when called, and sends
	 * them with the chart parameters. The caller's iReqType, REQ_GET_CHART or
	 * REQ_GET_CHART_REFRESH, selects the chart branch in handleResponse.
	 */
	public void getChart(IConnection callBack, Context context, int iDashId, byte byPeriodType, int iFlags, long lStartDate, long lEndDate, byte byChartType, int iMasterId, int iReqType)
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				int width = CLMainActivity.getInstance().getWindowManager().getDefaultDisplay().getWidth();
				int height = CLMainActivity.getInstance().getWindowManager().getDefaultDisplay().getHeight();
				
				String sParams 	= getParams("dashid="		+ iDashId 						+ 
												"&ptype="		+ byPeriodType					+
												"&ctype="		+ byChartType					+
												"&masterid="	+ iMasterId						+
												"&width="		+ width							+
												"&height="		+ height						+
												"&flags="		+ iFlags						+
												"&sdate="		+ lStartDate					+
												"&edate="		+ lEndDate						, true);

				_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "getChart"), sParams, iReqType, true);
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * The voucher key goes in unencoded as voucherno. The reply is decoded into a 12-slot array of
	 * status fields and name/value lists.
	 */
	public void getVoucherDetails(IConnection callBack, Context context, String sVoucherKey)
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				String sParams 		= getParams("voucherno="	+ sVoucherKey, false);
				_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "getVoucherDetails"), sParams, REQ_GET_VOUCHER_DETAILS, true);
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
		
	}
	
	/**
	 * Posts the caller's bytes unchanged. Unlike the getParams-based calls, nothing is added here,
	 * so no credentials are added to this body.
	 */
	public void saveConfig(IConnection callBack, Context context, byte[] byData)
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "saveConfig"), byData, REQ_SAVE_DASHLETS_COFIG, true, "Saving..");
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * Closes the progress bar before checking the connection thread, so it closes even when the
	 * request is then dropped. Of the parameters, only sKey is encoded. isHideKeyboard travels in
	 * the extra array.
	 */
	public void getMasters(IConnection callBack, Context context, int iMasterType, byte byAcctType, byte bySelectBy, short shSelectType, int iParentId, String sKey, String sDate, boolean isHideKeyboard, int iProductId)
	{
		try
		{
			CLMainActivity.getInstance().closeProgressBar();
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				String sParams 	= getParams("mtype="		+ iMasterType						+
													"&acctype="		+ byAcctType					+
													"&selectby="	+ bySelectBy					+
													"&selecttype="	+ shSelectType					+
													"&skey="		+ encode(sKey)					+
													"&parentId="	+ iParentId						+
													"&vdate="		+ sDate							+
													"&productId="	+iProductId						, true);
				
				_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "getMasters"), sParams, REQ_GET_MASTERS, true, new Object[]{isHideKeyboard});
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * Sent to the company controller. Its reply shares the login parser but has no leading status
	 * int, so that parser fixes the status at 1 and always reads the full body.
	 */
	public void getUserConfig(IConnection callBack, Context context)
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				String sParams	= getParams("", false);
				_connectionThread.fetchPage(getURL(COMPANY_CONTROLLER, "getUserConfig"), sParams, REQ_GET_USER_CONFIG, true);
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * Only the search text is encoded. A reply count of zero or less gives a null array, not an
	 * empty one.
	 */
	public void getVouchers(IConnection callBack, Context context, int iVoucherType, String sSearchText, int iLimit, int iRights)
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				String sParams	= getParams("vtype="		+ iVoucherType				+
												"&limit="		+ iLimit					+
												"&searchText="	+ encode(sSearchText)		+
												"&rights="		+ iRights					, false);
				_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "getVouchers"), sParams, REQ_GET_VOUCHERS, true);
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * A null voucher number asks for the fields of a new voucher. A non-null number sends
	 * voucherno and uses REQ_GET_EDIT_VOUCHER_FIELDS, whose reply begins with a status byte and
	 * the voucher's state before the field lists.
	 */
	public void getVoucherFields(IConnection callBack, Context context, int iVoucherType, String sVoucherNo)
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				if(sVoucherNo == null)
				{
					String sParams	= getParams("vtype="		+ iVoucherType				, false);
					_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "getVoucherFields"), sParams, REQ_GET_VOUCHER_FIELDS, true);
				}
				else
				{
					String sParams	= getParams("vtype="		+ iVoucherType 	+
													"&voucherno="	+ sVoucherNo	, false);
					_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "getVoucherFields"), sParams, REQ_GET_EDIT_VOUCHER_FIELDS, true);
				}
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * Lists masters of one type, with an encoded search text and a limit. The reply is parsed into
	 * CLMasterInfoHld records plus a search-by-code flag.
	 */
	public void getMastersList(IConnection callBack, Context context, int iMasterType, String sSearchText, int iLimit)
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				String sParams	= getParams("mtype="		+ iMasterType		+
												"&limit="		+ iLimit			+
												"&searchText="	+ encode(sSearchText), false);
				
				_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "getMastersList"), sParams, REQ_GET_MASTERS_LIST, true);
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * New-master form: id 0 and no name, which the six-argument overload treats as the new case.
	 */
	public void getMasterFields(IConnection callBack, Context context, int iMasterType)
	{
		getMasterFields(callBack, context, iMasterType, 0, null);
	}
	
	/**
	 * Adds the default view index of -1.
	 */
	public void getMasterFields(IConnection callBack, Context context, int iMasterType, int iMasterId, String sMasterName)
	{
		getMasterFields(callBack, context, iMasterType, iMasterId, sMasterName, (byte)-1);
	}
	/**
	 * iMasterId of 0 or less selects the new-master request. It sends only mtype, and its extra
	 * array is {type, id, view index}. A positive id also sends masterId, uses
	 * REQ_GET_EDIT_MASTER_FIELDS, and its extra array is {type, id, name}. Slot 2 of the extra
	 * array is therefore a Byte in one case and a String in the other, so readers must check the
	 * request code first.
	 */
	public void getMasterFields(IConnection callBack, Context context, int iMasterType, int iMasterId, String sMasterName, byte byViewIndex)
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				
				if(iMasterId <= 0)
				{
					String sParams	= getParams("mtype="		+ iMasterType		, false);
					_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "getMasterFields"), sParams, REQ_GET_MASTER_FIELDS, true, new Object[]{iMasterType,iMasterId,byViewIndex});
				}
				else
				{
					String sParams	= getParams("mtype="		+ iMasterType 	+
												"&masterId="	+ iMasterId		, false);

					_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "getMasterFields"), sParams, REQ_GET_EDIT_MASTER_FIELDS, true, new Object[]{iMasterType,iMasterId,sMasterName});
				}
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * Uses CLConnectionThread.getNotifyInstance() instead of getInstance(), and does not set a
	 * context on it. Latitude and longitude are written with Java's default double formatting, so
	 * 12.5 is sent as "12.5".
	 */
	public void saveLocation(IConnection callBack, Context context, double latitude, double longitude, long date)
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getNotifyInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				String sParams	= getParams("latitude="	+ latitude		+
												"&longitude="	+ longitude		+
												"&date="		+ date, false);

				_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "saveLocation"), sParams, REQ_SAVE_LOCATION, true, "Saving..");
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * Uses the notify connection thread, like saveLocation. The reply lists notifications and ends
	 * with an int that handleResponse returns at index 1.
	 */
	public void getNotifications(IConnection callBack, Context context)
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getNotifyInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				String sParams	= getParams("", false);
				_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "getNotifications"), sParams, REQ_GET_NOTIFICATIONS, true);
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * Closes the progress bar first. The binary payload is built before the callback is set, so a
	 * failure in getProductData, such as a null date or tag array, is logged and leaves the
	 * connection thread untouched. handleResponse reads {isFromScan, sBarCode} from the extra
	 * array to know whether a scanned value leads the reply.
	 */
	public void getProductInfo(IConnection callBack, Context context, String sVoucherNo, int iVoucerType, String sDate, int iCode, int iBook, int[] iArrTags, int iProductId, byte byUnitIndex, short iCurrencyId, int iViewId, boolean isFromScan, String sBarCode, String sExtraFldInfo)
	{
		try
		{
			CLMainActivity.getInstance().closeProgressBar();
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				byte[] byData		= getProductData(sVoucherNo, iVoucerType, sDate, iCode, iBook, iArrTags, iProductId, byUnitIndex, iCurrencyId, iViewId, isFromScan, sBarCode, sExtraFldInfo);
				
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "getProductInfo"), byData, REQ_GET_PRODUCT_INFO, true, new Object[]{isFromScan, sBarCode});
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * Payload layout, in order: the five internal strings; date and voucher number as UTF; type as
	 * an int; the scan flag; code and book as ints; unit index as a byte; currency as a short;
	 * view as an int; then a tag count followed by that many ints. writeUTF throws on null, so
	 * sDate and sVoucherNo must be non-null. Example: two tags add 4 + 8 bytes.
	 */
	private byte[] getProductData(String sVoucherNo, int iVoucerType, String sDate, int iCode, int iBook, int[] iArrTags, int iProductId, byte byUnitIndex, short iCurrencyId, int iViewId, boolean isFromScan, String sBarCode, String sExtraFldInfo) throws IOException
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dout  = new DataOutputStream(bout);
		String[] sValues = CLFocusController.getInstance().getInternalParams(true);
		short index = 0;
		for(;index < sValues.length; index++)
		{
			dout.writeUTF(sValues[index]);
		}
		
		dout.writeUTF(sDate);
		dout.writeUTF(sVoucherNo);
		dout.writeInt(iVoucerType);
		dout.writeBoolean(isFromScan);
		dout.writeInt(iCode);
		dout.writeInt(iBook);
		dout.writeByte(byUnitIndex);
		dout.writeShort(iCurrencyId);
		dout.writeInt(iViewId);
		dout.writeInt(iArrTags.length);
		
		index = 0;
		for(;index < iArrTags.length; index++)
		{
			dout.writeInt(iArrTags[index]);
		}
		
		// Exactly one of the two is written: the barcode string for a scan, otherwise the product
		// id int. The reader must branch on the scan flag written earlier.
		if(isFromScan)
			dout.writeUTF(sBarCode);
		else
			dout.writeInt(iProductId);
		
		// A null extra-field string is written as "", because writeUTF does not accept null.
		dout.writeUTF(sExtraFldInfo == null ? "" : sExtraFldInfo);
		
		return bout.toByteArray();
	}
	
	/**
	 * Loads the config holder from the local database and installs it in the singleton before
	 * sending, replacing any holder already set. The request goes to the fixed demo host and port
	 * with getdashlets=0 and isdemo=1. Its code is REQ_AUTH_USER, so handleResponse parses the
	 * reply with the login branch.
	 */
	public void saveDemoRequest(IConnection callBack, Context context, String sFirstName, String sLastName, String sContactNo, String sEmail, String sCompany, String sPin, boolean isDemoRequest, boolean isSaveAndNew)
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
		
			if(!_connectionThread.isStarted())
			{
				CLConfigHld clConfig = CLDBStore.getInstance(context).getConfigStore().getRecord();
				CLFocusController.getInstance().setConfigHld(clConfig);
				
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				String sParams = "firstName="+encode(sFirstName)+"&lastName="+encode(sLastName)+"&email="+encode(sEmail)+"&contactNo="+encode(sContactNo)+"&userCompany="+encode(sCompany);
				sParams = sParams + "&pin="					+ sPin	+ "&getdashlets=0&isdemo=1";
			
				_connectionThread.fetchPage(getURL(Constants.DEMO_SERVER, Constants.DEMO_SERVER_PORT, COMPANY_CONTROLLER, "saveDemoRequest"), sParams, REQ_AUTH_USER, true, "Saving..");
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * Builds the voucher payload, stores it as a draft, then posts it. The draft is written before
	 * the send, and handleResponse deletes the latest draft only once a save or print reply is
	 * parsed. Until then the bytes stay on disk for repost.
	 */
	public void saveVoucher(IConnection callBack, Context context, 
			String sVoucherTitle, String  sVoucherNo, int iVoucherType, Object[] objHeaderValues, Object[] objFooterValues, 
			Object[] objBodyFields,short iRowsCount, String[] sBodyValues, boolean isSaveAndNew, String sFieldName, byte[] bySignData, String sPhotoFldName, byte[] byPhotoDta,
			boolean isPrintVoucher, boolean isSuspend, boolean isDraftMode, boolean isPrintOnly, double dNetValue)
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				// Print takes precedence over save-and-new. Example: isPrintVoucher and
				// isSaveAndNew both true give REQ_PRINT_VOUCHER (1419), and both false give
				// REQ_SAVE_VOUCHER (1411). The chosen code is also written inside the payload as
				// the save type.
				short iReqType = isPrintVoucher ? REQ_PRINT_VOUCHER :  (isSaveAndNew ? REQ_SAVE_NEW_VOUCHER : REQ_SAVE_VOUCHER);
				byte[] byData = getVoucherData(sVoucherNo, iVoucherType, objHeaderValues, objFooterValues,
						objBodyFields, iRowsCount, sBodyValues, iReqType, sFieldName, bySignData,sPhotoFldName, byPhotoDta, isSuspend, isDraftMode, isPrintOnly, dNetValue);
				
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				// Draft storage catches its own exceptions, so a failed write does not stop the
				// request from being sent.
				saveDrafts(context, byData, iVoucherType, sVoucherTitle);
				_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "saveVoucher"), byData, iReqType, true, 
						isPrintVoucher ? "Printing.." : context.getString(R.string.action_save));
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * Payload layout: the five internal strings, voucher type int, voucher number UTF, save type
	 * short, suspend, draft and print-only booleans, and the net value as a double. Header, sign,
	 * photo and field data follow only when print-only is false, so in print-only mode the object
	 * arrays are not read at all.
	 */
	private byte[] getVoucherData(String sVoucherNo, int iVoucherType, Object[] objHeaderValues, Object[] objFooterValues,
			Object[] objBodyFields, int iRowsCount,
			String[] sBodyValues, short iSaveType, String sFieldName, byte[] bySignData, String sPhotoFldName, byte[] byPhotoDta, boolean isSuspend, boolean isDraftMode, boolean isPrintOnly,
			double dNetValue) throws IOException
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dout  = new DataOutputStream(bout);
		
		String[] sValues = CLFocusController.getInstance().getInternalParams(true);
		short index = 0;
		for(;index < sValues.length; index++)
		{
			dout.writeUTF(sValues[index]);
		}
		
		dout.writeInt(iVoucherType);
		dout.writeUTF(sVoucherNo);
		dout.writeShort(iSaveType);
		dout.writeBoolean(isSuspend);
		dout.writeBoolean(isDraftMode);
		dout.writeBoolean(isPrintOnly);
		dout.writeDouble(dNetValue);
		
		if(!isPrintOnly)
		{
			// The header count comes before the signature and photo blocks, while the footer,
			// body-field and row counts come after them. The reader depends on this order.
			dout.writeInt(objHeaderValues.length);
			
			if(sFieldName != null)
			{
				dout.writeUTF(sFieldName);
			}
			else
			{
				dout.writeUTF("");
			}
			
			// Signature bytes are length-prefixed, and null is written as length 0 with no bytes.
			// Example: a 1200-byte signature writes int 1200 and then its 1200 bytes. The photo
			// block below uses the same rule.
			if(bySignData != null)
			{
				dout.writeInt(bySignData.length);
				dout.write(bySignData, 0, bySignData.length);
			}
			else
			{
				dout.writeInt(0);
			}
			
			if(sPhotoFldName != null)
			{
				dout.writeUTF(sPhotoFldName);
			}
			else
			{
				dout.writeUTF("");
			}
			
			if(byPhotoDta != null)
			{
				dout.writeInt(byPhotoDta.length);
				dout.write(byPhotoDta, 0, byPhotoDta.length);
			}
			else
			{
				dout.writeInt(0);
			}
			
			dout.writeInt(objFooterValues.length);
			dout.writeInt(objBodyFields.length);
			dout.writeInt(iRowsCount);
	
			// Each header entry is an Object[] of at least five slots: Integer at 0, non-null
			// String at 1, String or null at 2, Byte at 3, String or null at 4. They are written
			// in slot order 0, 1, 3, 2, 4. A wrong element type throws ClassCastException, which
			// saveVoucher catches and logs, and nothing is sent.
			for(index = 0; index < objHeaderValues.length; index++)
			{
				Object[] objFieldValues = (Object[])objHeaderValues[index];
				dout.writeInt((Integer)objFieldValues[0]);
				dout.writeUTF((String)objFieldValues[1]);
				dout.writeByte((Byte)objFieldValues[3]);
				
				if(objFieldValues[2] != null)
				{
					dout.writeUTF((String)objFieldValues[2]);
				}
				else
				{
					dout.writeUTF("");
				}
				
				if(objFieldValues[4] != null)
				{
					dout.writeUTF((String)objFieldValues[4]);
				}
				else
				{
					dout.writeUTF("");
				}
			}
			
			// Footer entries use exactly the same slot layout and write order as header entries.
			for(index = 0; index < objFooterValues.length; index++)
			{
				Object[] objFieldValues = (Object[])objFooterValues[index];
				dout.writeInt((Integer)objFieldValues[0]);
				dout.writeUTF((String)objFieldValues[1]);
				dout.writeByte((Byte)objFieldValues[3]);
				
				if(objFieldValues[2] != null)
				{
					dout.writeUTF((String)objFieldValues[2]);
				}
				else
				{
					dout.writeUTF("");
				}
				
				if(objFieldValues[4] != null)
				{
					dout.writeUTF((String)objFieldValues[4]);
				}
				else
				{
					dout.writeUTF("");
				}
			}
			
			// Body field entries differ from header entries. The Byte is at slot 2 and an optional
			// String at slot 3, and they are written in slot order.
			for(index = 0; index < objBodyFields.length; index++)
			{
				Object[] objFieldValues = (Object[])objBodyFields[index];
				dout.writeInt((Integer)objFieldValues[0]);
				dout.writeUTF((String)objFieldValues[1]);
				dout.writeByte((Byte)objFieldValues[2]);
				
				if(objFieldValues[3] != null)
				{
					dout.writeUTF((String)objFieldValues[3]);
				}
				else
				{
					dout.writeUTF("");
				}
			}
			
			// Body values carry no length prefix of their own. The array is written flat after the
			// field descriptions, and null cells are written as "".
			for(index = 0; index < sBodyValues.length; index++)
			{
				if(sBodyValues[index] != null)
				{
					dout.writeUTF(sBodyValues[index]);
				}
				else
				{
					dout.writeUTF("");
				}
			}
		}
		return bout.toByteArray();
	}
	
	/**
	 * Sends stored draft bytes unchanged to the saveVoucher endpoint. The credentials and save
	 * type inside are the ones written when the draft was made. The REQ_REPOST_DRAFT code makes
	 * handleResponse skip both the draft deletion and the print fields.
	 */
	public void repost(IConnection callBack, Context context, byte[] byData)
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "saveVoucher"), byData, REQ_REPOST_DRAFT, true, context.getString(R.string.action_save));
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
		
	}
	
	/**
	 * Makes room when the limit is reached, adds a database record to get a draft id, and writes
	 * the bytes to draft_<id>.dft in the app-private "drafts" directory. getDir creates that
	 * directory if it does not exist. No file is written when the returned id is not positive.
	 */
	private void saveDrafts(Context context, byte[] byData, int iVoucherType, String sVoucherTitle)
	{
		try
		{
			CLDBStore.CLDraftStore clDraftStore = CLDBStore.getInstance(context).getDraftStore();
	
			if(clDraftStore.getDraftCount() >= MAX_DRAFTS)
			{
				// Example: with 5 drafts stored, the oldest is deleted and the new one added,
				// which leaves 5.
				int iOldDraftId = clDraftStore.getOldDraftId();
				deleteDraft(context, iOldDraftId);
			}
	
			int iDraftId = CLDBStore.getInstance(context).getDraftStore().addDraft(iVoucherType, sVoucherTitle);
	
			if(iDraftId > 0)
			{
				File directory = context.getDir("drafts",Context.MODE_PRIVATE);
	
				File file = new File(directory, "draft_"+iDraftId+".dft");
				FileOutputStream output = new FileOutputStream(file);
	
				BufferedOutputStream bos = new BufferedOutputStream(output);
				bos.write(byData);
				bos.flush();
				bos.close();
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * Non-positive ids are ignored. The database record is deleted only when the matching file
	 * exists, and only after that file is deleted. The file name follows the same draft_<id>.dft
	 * pattern as saveDrafts and getDraftData.
	 */
	public void deleteDraft(Context context, int iDraftId)
	{
		try
		{
			if(iDraftId > 0)
			{
				String sFileName	= "draft_"+iDraftId+".dft";
				File draftsDir		= context.getDir("drafts", Context.MODE_PRIVATE);

				if(draftsDir.isDirectory())
				{
					File draftFile		= new File(draftsDir.toString(), sFileName);

					if(draftFile.exists())
					{
						draftFile.delete();
						CLDBStore.getInstance(context).getDraftStore().deleteDraft(iDraftId);
					}
				}
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * Returns the whole draft file as bytes. It returns null when the id is not positive, when the
	 * file is missing, or when reading fails.
	 */
	public byte[] getDraftData(Context context, int iDraftId)
	{
		byte[] byData = null;
		try
		{
			if(iDraftId > 0)
			{
				String sFileName	= "draft_"+iDraftId+".dft";
				File draftsDir		= context.getDir("drafts", Context.MODE_PRIVATE);

				if(draftsDir.isDirectory())
				{
					File draftFile		= new File(draftsDir, sFileName);

					if(draftFile.exists())
					{
						FileInputStream fis	= new FileInputStream(draftFile);
						BufferedInputStream bis = new BufferedInputStream(fis);
						ByteArrayOutputStream bout = new ByteArrayOutputStream();
						byte[] buffer = new byte[128];
						int iRead;
	
						// Reads through a 128-byte buffer and copies only the iRead bytes each
						// pass, so a short final read adds no stale bytes.
						while ((iRead = bis.read(buffer)) != -1)
						{
							bout.write(buffer, 0, iRead);
						}
						bout.flush();
						bis.close();
						return bout.toByteArray();
					}
				}
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
		return byData;
	}
	
	/**
	 * Text request with a single synctype parameter. The reply holds product records, each
	 * optionally followed by its unit list.
	 */
	public void getSyncProducts(IConnection callBack, Context context, byte bySyncType)
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				String sParams	= getParams("synctype="+bySyncType, false);
				_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "getSyncProducts"), sParams, REQ_GET_SYNC_PRODUCTS, true, context.getString(R.string.action_sync));
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * The parameter here is spelled syncType. The reply starts with a sync type byte that
	 * handleResponse returns at index 0.
	 */
	public void getSyncMasters(IConnection callBack, Context context, byte bySyncType)
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				String sParams	= getParams("syncType="+bySyncType, false);
				_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "getSyncMasters"), sParams, REQ_GET_SYNC_MASTERS, true, context.getString(R.string.action_sync));
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * The body is binary. A null tag array or date makes getBalData throw, which is caught here,
	 * so nothing is sent.
	 */
	public void getBalance(IConnection callBack, Context context, int iVoucherType, int iSeqId, String sDate, int[] iArrTags)
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				byte[] byData		= getBalData(iVoucherType, iSeqId, sDate, iArrTags);
				_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "getBalance"), byData, REQ_GET_BALANCE, true);
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * Layout: the five internal strings, voucher type and sequence id as ints, date as UTF, then a
	 * tag count int and the tags. The tag array must be non-null.
	 */
	private byte[] getBalData(int iVoucherType, int iSeqId, String sDate, int[] iArrTags) throws IOException
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dout  = new DataOutputStream(bout);
		String[] sValues = CLFocusController.getInstance().getInternalParams(true);
		short index = 0;
		for(;index < sValues.length; index++)
		{
			dout.writeUTF(sValues[index]);
		}
		
		dout.writeInt(iVoucherType);
		dout.writeInt(iSeqId);
		dout.writeUTF(sDate);
		dout.writeInt(iArrTags.length);
		index = 0;
		for(;index < iArrTags.length; index++)
		{
			dout.writeInt(iArrTags[index]);
		}
		return bout.toByteArray();
	}
	
	/**
	 * Uses the getMasterFldsOnline endpoint. Its reply records are one UTF shorter per field than
	 * the getMasterFields reply, because they carry no standard narrations.
	 */
	public void getMasterFldsForOnline(IConnection callBack, Context context, int iMasterType)
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				String sParams	= getParams("mtype="		+ iMasterType		, false);
				_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "getMasterFldsOnline"), sParams, REQ_GET_MASTER_FIELDS_ONLINE, true);
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * The binary body comes from getMasterData. Save type and the save-and-new flag go in the
	 * extra array, not in the body.
	 */
	public void saveMaster(IConnection callBack, Context context, int iMasterType, int iParentId, Object[] objValues, int iMasterId, byte bySaveType, boolean isSaveAndNew)
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				byte[] byData		= getMasterData(iMasterType, iParentId, objValues, iMasterId, bySaveType);
				_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "saveMasterOnline"), byData, REQ_SAVE_MASTER, true, context.getString(R.string.action_save), new Object[]{bySaveType,isSaveAndNew});
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * Layout: the five internal strings, master type, parent id int, master id int, save type
	 * byte, an entry count int, then the entries. writeShort keeps only the low 16 bits, so a
	 * master type of 70000 is written as 4464.
	 */
	private byte[] getMasterData(int iMasterType, int iParentId, Object[] objValues, int iMasterId, byte bySaveType) throws IOException
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dout  = new DataOutputStream(bout);
		
		String[] sValues = CLFocusController.getInstance().getInternalParams(true);
		short index = 0;
		for(;index < sValues.length; index++)
		{
			dout.writeUTF(sValues[index]);
		}

		dout.writeShort(iMasterType);
		dout.writeInt(iParentId);
		dout.writeInt(iMasterId);
		dout.writeByte(bySaveType);
		
		dout.writeInt(objValues.length);
		// Entries use the same five-slot layout and 0, 1, 3, 2, 4 write order as voucher header
		// entries. Null strings at slots 2 and 4 become "".
		for(byte byIndex = 0; byIndex < objValues.length; byIndex++)
		{
			Object[] objFieldValues = (Object[])objValues[byIndex];
			dout.writeInt((Integer)objFieldValues[0]);
			dout.writeUTF((String)objFieldValues[1]);
			dout.writeByte((Byte)objFieldValues[3]);
			dout.writeUTF((String)(objFieldValues[2] == null ? "" : objFieldValues[2]));
			dout.writeUTF((String)(objFieldValues[4] == null ? "" : objFieldValues[4]));
		}
		
		return bout.toByteArray();
	}
		
	/**
	 * Closes the progress bar before the busy check and encodes the bin text. The reply gives a
	 * valid flag, followed by id, name and code only when the bin is valid.
	 */
	public void validateBin(IConnection callBack, Context context, String sBin)
	{
		try
		{
			CLMainActivity.getInstance().closeProgressBar();
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				String sParams	= getParams("bin="+encode(sBin), false);
				_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "validateBin"), sParams, REQ_VALIDATE_BIN, true,context.getString(R.string.action_validate));
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * Product code and batch number are encoded. The date goes in raw, and the in/out type goes as
	 * its number.
	 */
	public void validateBatch(IConnection callBack, Context context, String sProductCode,String sDate,byte byInOutWardType,int iBinId,String sBatchNo)
	{
		try
		{
			CLMainActivity.getInstance().closeProgressBar();
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				String sParams	= getParams("productCode="+encode(sProductCode)+ "&date="+sDate+"&type="+byInOutWardType+
						"&binId="+iBinId+"&batchNo="+encode(sBatchNo), false);
				_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "validateBatch"), sParams, REQ_VALIDATE_BATCH, true,context.getString(R.string.action_validate));
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * The date goes in unencoded. The reply is a single double.
	 */
	public void getExchangeRate(IConnection callBack, Context context, String sDate, int iCurrencyId)
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				String sParams	= getParams("date="		+ sDate 		+
												"&currencyId="			+ iCurrencyId						, false);
				_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "getExchangeRate"), sParams, REQ_GET_EXCHANGE_RATE, true);
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * Defaults to a signature image, with isGetPhoto false.
	 */
	public void getImage(IConnection callBack, Context context, String sSignFile,Object objCallback)
	{
		getImage(callBack, context, sSignFile, objCallback, false);
	}

	/**
	 * The file name goes in unencoded. The caller's callback object and the photo flag go in the
	 * extra array. The reply is a status byte followed by image bytes up to the end of the stream.
	 */
	public void getImage(IConnection callBack, Context context, String sSignFile,Object objCallback, boolean isGetPhoto)
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				String sParams	= getParams("file="+sSignFile, false);
				_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "getImage"), sParams, REQ_GET_IMAGE, true,new Object[]{objCallback,isGetPhoto});
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}
	
	/**
	 * Closes the progress bar before the busy check. The body is binary, from getLinksData.
	 */
	public void getLinks(IConnection callBack, Context context, int iVoucherId,short iLinkSeqId,short iLinkParticularsField,
			int[] iArrTags,int iBookId)
	{
		try 
		{
			CLMainActivity.getInstance().closeProgressBar();
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				byte[] byData		= getLinksData(iVoucherId, iLinkSeqId, iLinkParticularsField, iArrTags, iBookId);
				_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "getLinks"), byData, REQ_GET_LINKS, true);			
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}

	}

	/**
	 * Layout: the five internal strings, voucher id and book id ints, two shorts, then a tag count
	 * written as a short and that many ints. A null tag array is written as count 0.
	 * getProductData and getBalData write the count as an int and require the array.
	 */
	private byte[] getLinksData(int iVoucherId,short iLinkSeqId,short iLinkParticularsField,
			int[] iArrTags,int iBookId) throws IOException 
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dout  = new DataOutputStream(bout);
		String[] sValues = CLFocusController.getInstance().getInternalParams(true);
		short index = 0;
		for(;index < sValues.length; index++)
		{
			dout.writeUTF(sValues[index]);
		}
		
		dout.writeInt(iVoucherId);
		dout.writeInt(iBookId);
		dout.writeShort(iLinkSeqId);
		dout.writeShort(iLinkParticularsField);
		
		if(iArrTags != null)
		{
			dout.writeShort(iArrTags.length);
			index = 0;
			for(;index < iArrTags.length; index++)
			{
				dout.writeInt(iArrTags[index]);
			}
		}
		else
		{
			dout.writeShort(0);
		}
		return bout.toByteArray();
	}

	/**
	 * The body is binary, from getLoadBatchesData. The reply is a column-name list and a string
	 * grid.
	 */
	public void loadBatches(IConnection callBack, Context context,	int iVoucherType,String sVoucherNo,String sVoucherDate, int iProductId, int iWarehouseId, String sBatchValues, int[] iArrTagsVals)
	{
		try 
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				byte[] byData		= getLoadBatchesData(iVoucherType, sVoucherNo, sVoucherDate, iProductId, iWarehouseId,sBatchValues,iArrTagsVals);
				_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "getBatches"), byData, REQ_GET_BATCHES, true);			
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}

	/**
	 * Strings come first: voucher number, date, and batch values, where null becomes "". Then
	 * voucher type and product id ints, and a short tag count with its ints; a null tag array is
	 * written as count 0. The voucher number and date must be non-null for writeUTF.
	 */
	private byte[] getLoadBatchesData(int iVoucherType,	String sVoucherNo, String sVoucherDate, int iProductId, int iWarehouseId, String sBatchValues, int[] iArrTagsVals) throws IOException 
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dout  = new DataOutputStream(bout);
		String[] sValues = CLFocusController.getInstance().getInternalParams(true);
		short index = 0;
		for(;index < sValues.length; index++)
		{
			dout.writeUTF(sValues[index]);
		}
		dout.writeUTF(sVoucherNo);
		dout.writeUTF(sVoucherDate);
		dout.writeUTF(sBatchValues == null  ? "" : sBatchValues);
		dout.writeInt(iVoucherType);
		dout.writeInt(iProductId);
		
		if(iArrTagsVals != null)
		{
			dout.writeShort(iArrTagsVals.length);
			index = 0;
			for(;index < iArrTagsVals.length; index++)
			{
				dout.writeInt(iArrTagsVals[index]);
			}
		}
		else
		{
			dout.writeShort(0);
		}
			
		return bout.toByteArray();
	}

	/**
	 * objArrLinkInfo is not sent. It only travels in the extra array given to fetchPage.
	 */
	public void loadLinks(IConnection clCallBack, Context context,	int iVoucherType, String sVoucherNo, String[] sDataRecNos, Object[] objArrLinkInfo)
	{
		try 
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(clCallBack);
				_connectionThread.setContext(context);
				byte[] byData		= getLoadLinksData(iVoucherType, sVoucherNo, sDataRecNos);
				_connectionThread.fetchPage(getURL(DASHLET_CONTROLLER, "loadLinks"), byData, REQ_GET_LOAD_LINKS, true, objArrLinkInfo);			
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());;
		}
	}

	/**
	 * Layout: the five internal strings, voucher type int, voucher number UTF, record count as a
	 * short, and one UTF per record number. A null array throws before anything is sent.
	 */
	private byte[] getLoadLinksData(int iVoucherType,String sVoucherNo, String[] sDataRecNos) throws IOException 
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dout  = new DataOutputStream(bout);
		
		String[] sValues = CLFocusController.getInstance().getInternalParams(true);
		short index = 0;
		for(;index < sValues.length; index++)
		{
			dout.writeUTF(sValues[index]);
		}
		
		dout.writeInt(iVoucherType);
		dout.writeUTF(sVoucherNo);
		dout.writeShort(sDataRecNos.length);
		
		for(index = 0; index < sDataRecNos.length; index++)
		{
			dout.writeUTF(sDataRecNos[index]);
		}

		return bout.toByteArray();
	}

	/**
	 * Does not use the connection thread. It fills clImageInfo with the getImage URL and the form
	 * body as bytes in the platform default charset, then asks the shared image cache for the
	 * image. It returns what the cache returns, or null after any exception. Results the cache
	 * fetches later come back through onSuccess and onFailure.
	 */
	public Bitmap getProductImage(String sFileName, CLImageInfo clImageInfo)
	{
		Bitmap image = null;
		try
		{
			String sParams	= getParams("file="+sFileName, false);
			String sUrl		= getURL(DASHLET_CONTROLLER, "getImage");
			clImageInfo.imageUrl	= sUrl;
			clImageInfo.inputData	= sParams.getBytes();
			image = clRemoteImageCache.getImage(clImageInfo);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			CLLogger.logErrorEvent(ex.toString());
			image = null;
		}
		return image;
	}

	public void logout(IConnection callBack, Context context)
	{
		try
		{
			CLConnectionThread _connectionThread = CLConnectionThread.getInstance();
			if(!_connectionThread.isStarted())
			{
				_connectionThread.setCallBack(callBack);
				_connectionThread.setContext(context);
				String sParams	= getParams("", false);
				_connectionThread.fetchPage(getURL(COMPANY_CONTROLLER, "logout"), sParams.trim(), REQ_LOGOUT, false);
			}
		}
		catch(Exception ex)
		{
			CLLogger.logErrorEvent(ex.toString());
		}
	}

	/**
	 * Callback from the image cache. objRequestCache[0] must be the CLImageInfo. The reply is a
	 * status byte followed by image bytes up to the end of the stream. A null or empty reply, a
	 * non-success status, zero image bytes or any exception all go to handleFailure. The status is
	 * stored on the info before it is checked.
	 */
	@Override
	public void onSuccess(byte[] byData, Object[] objRequestCache)
	{
		CLImageInfo clImageInfo = (CLImageInfo)objRequestCache[0];
		
		try
		{
			if(byData != null)
			{
				ByteArrayInputStream bin = new ByteArrayInputStream(byData);
				DataInputStream din  = new DataInputStream(bin);
				
				if (din.available() > 0)
				{
					clImageInfo.byStatus = din.readByte();
					
					if(clImageInfo.byStatus == Constants.ImageLoadStatus.SUCCESS)
					{
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// Reads one byte at a time until read returns -1, so everything after the
						// status byte becomes image data.
						while(true)
						{
							int iRead = din.read();
							
							if(iRead == -1)
								break;
							
							baos.write(iRead);
						}
						
						byte[] byImageData = baos.toByteArray();
						
						if(byImageData == null || byImageData.length <= 0)
						{
							clRemoteImageCache.handleFailure(clImageInfo);
						}
						else
						{
							clRemoteImageCache.onSuccess(byImageData, clImageInfo);
						}
					}
					else
					{
						clRemoteImageCache.handleFailure(clImageInfo);
					}
					
				}
				else
				{
					clRemoteImageCache.handleFailure(clImageInfo);
				}
			}
			else
			{
				clRemoteImageCache.handleFailure(clImageInfo);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			clRemoteImageCache.handleFailure(clImageInfo);
		}
	}

	/**
	 * Passes the failure and status code to the cache together with the CLImageInfo from the
	 * request cache.
	 */
	@Override
	public void onFailure(Exception exception, int iStatusCode,	Object[] objRequestCache)
	{
		clRemoteImageCache.onFailure(exception, iStatusCode,(CLImageInfo)objRequestCache[0]);
	}
	
	/**
	 * Decodes a reply by request code. Each branch must read fields in exactly the order the
	 * server writes them, because one missing or extra read shifts every later value. Any
	 * Exception, such as EOFException on a short reply or NegativeArraySizeException on a negative
	 * count, is caught. The callback then still receives objResponse, which may be null or partly
	 * filled.
	 */
	public void handleResponse(int iRequestType, byte[] byData, IConnection clCallback, Object[] objReqCacheData)
	{ 
		ByteArrayInputStream bin = null;
		DataInputStream din = null;
		Object[] objResponse = null;
		try
		{
			if(byData != null) 
			{
				bin = new ByteArrayInputStream(byData);
				din  = new DataInputStream(bin);
				
				if (din.available() > 0)
				{
					// Reads a count and then count pairs of UTF strings. Example: count 2 gives
					// [2, CLKeyValueSS[2]]. A count of zero or less gives a one-slot array holding
					// just the count.
					if (iRequestType == REQ_GET_COMPANIES) 
					{
						int iCount = din.readInt();
						
						if(iCount > 0)
						{
							objResponse = new Object[2];
							
							CLKeyValueSS[] clCompanies = new CLKeyValueSS[iCount];
							for(short iIndex=0; iIndex < iCount; iIndex++)
							{
								clCompanies[iIndex] = new CLKeyValueSS(din.readUTF(), din.readUTF());
							}
							
							objResponse[1] = clCompanies;
						}
						else
						{
							objResponse = new Object[1];
						}
						
						objResponse[0] = iCount;
					}
					else if(iRequestType == REQ_AUTH_USER || iRequestType == REQ_GET_USER_CONFIG)
					{
						// A user-config reply has no status field, so the status is fixed at 1 and
						// the body is always parsed. For login, a status of 0 or less skips
						// everything, and the response keeps nulls, zeros and -1 for the
						// credit-limit action.
						int iStatus = 1;
						if(iRequestType == REQ_AUTH_USER)
						{
							iStatus = din.readInt();
						}
						
						CLBaseHld[] clDashlets = null;
						String[] sTagNames = null;
						long lAccDate = 0;
						boolean isEnableCfgDashlets = false;
						byte byDecimalFormats = 0;
						boolean isCreditLimitChk = false, isNegativeStockChk = false, isOpenEnded = false;
						byte byActionOnCreditLimitChk = -1;
						long lTimeBwNotifications = 0;
						long lPrinterWaitTime = 0;
						byte[] byLogoData = null;
						String sCompanyCode = null;
						String sUser = null;
						String sPwd = null;
						String sLogoName = null;
						String sDefCurrencyInfo = null;
						
						if(iStatus > 0)
						{
							sUser = din.readUTF();
							sPwd = din.readUTF();
							lAccDate = din.readLong();
							
							int iCount = din.readInt();
							sTagNames = new String[iCount];
							
							for(short iIndex=0; iIndex < iCount; iIndex++)
							{
								sTagNames[iIndex] = din.readUTF();
							}
							
							boolean hasDefaultDashlets = din.readBoolean();
							isEnableCfgDashlets = din.readBoolean();
							byDecimalFormats = din.readByte();
							isCreditLimitChk = din.readBoolean();
							byActionOnCreditLimitChk = din.readByte();
							isNegativeStockChk = din.readBoolean();
							isOpenEnded = din.readBoolean();
							sDefCurrencyInfo = din.readUTF();
							lTimeBwNotifications = din.readLong();
							lPrinterWaitTime = din.readLong();
							
							boolean isLogoEnabled = din.readBoolean();
							
							// The logo is a UTF name and a length, then up to that many bytes read
							// one by one. Reading stops early at end of stream, so the logo can be
							// shorter than the length announced.
							if(isLogoEnabled)
							{
								sLogoName = din.readUTF();
								int iLen = din.readInt();
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								while(iLen > 0)
								{
									int iRead = din.read();
									
									if(iRead == -1)
										break;
									
									baos.write(iRead);
									iLen--;
								}
								byLogoData = baos.toByteArray();
							}
							
							sCompanyCode = din.readUTF();
							
							// Two counts size one array. The first iCount slots hold full dashlet
							// records, and the next iTransCount slots hold short transaction
							// records made of id, title and int.
							if(hasDefaultDashlets)
							{
								iCount = din.readInt();
								int iTransCount = din.readInt();
								
								clDashlets = new CLBaseHld[iCount + iTransCount];
								for(short iIndex=0; iIndex < iCount; iIndex++)
								{
									int iDashletId = din.readInt();
									
									// Trans and Master records read the same widths as a generic
									// record (int, UTF, int, byte, byte, short, byte, byte) but
									// keep only the short as misc. This keeps the stream aligned
									// for the next record.
									if(iDashletId == Constants.Dashlet_Trans || iDashletId == Constants.Dashlet_Master)
									{
										clDashlets[iIndex] = new CLTransDashletHld(iDashletId, din.readUTF(), din.readInt());
										// skip the fields this dashlet type does not use
										din.readByte();
										din.readByte();
										CLTransDashletHld clTransHld = (CLTransDashletHld)clDashlets[iIndex];
										clTransHld.setMisc(din.readShort()); // misc
										din.readByte();
										din.readByte();
									}
									else if(iDashletId == Constants.Dashlet_Ext_Module)
									{
										// The int after the title is narrowed to a short for this
										// holder. The four bytes and the short that follow are
										// read only to stay aligned.
										clDashlets[iIndex] = new CLExtModDashletHld(iDashletId, din.readUTF(), (short)din.readInt());
										// skip the fields this dashlet type does not use
										din.readByte();
										din.readByte();
										din.readShort(); // misc
										din.readByte();
										din.readByte();
									}
									else
									{
										clDashlets[iIndex] = new CLDashletHld(iDashletId, din.readUTF(), din.readInt(), din.readByte(), din.readByte(), din.readShort(), din.readByte(), din.readByte());
									}
									// Every full record then carries a rights int, a UTF, a layout
									// id int and a class-name UTF. These are read for every type,
									// but the layout id is kept only for generic dashlets and the
									// class name only for external modules. The UTF becomes a
									// subtitle for external modules and a voucher abbreviation for
									// all others.
									clDashlets[iIndex].setRights(din.readInt());
									
									if(iDashletId == Constants.Dashlet_Ext_Module)
										((CLExtModDashletHld)clDashlets[iIndex]).setSubTitle(din.readUTF());
									else
										clDashlets[iIndex].setVoucherAbbr(din.readUTF());
									
									int iLayoutId = din.readInt();
									
									if(iDashletId != Constants.Dashlet_Trans && 
											iDashletId != Constants.Dashlet_Ext_Module &&
											iDashletId != Constants.Dashlet_Master)
									{
										((CLDashletHld)clDashlets[iIndex]).setLayoutId(iLayoutId);

									}
									
									String sClassName = din.readUTF();
									
									if(iDashletId == Constants.Dashlet_Ext_Module)
									{
										CLExtModDashletHld clExtModDashletHld = (CLExtModDashletHld)clDashlets[iIndex];
										clExtModDashletHld.setClassName(sClassName);
									}
								}
								
								for(short iIndex=0; iIndex < iTransCount; iIndex++)
								{
									clDashlets[iCount + iIndex] = new CLTransDashletHld(din.readInt(), din.readUTF(), din.readInt());
								}
							}
						}
						
						// Login returns 18 slots with the status at 0, plus user and password.
						// User config returns 15 slots without those three values, so indices
						// differ. Example: the account date is at index 3 for login and index 2
						// for user config.
						if(iRequestType == REQ_AUTH_USER)
						{
							objResponse = new Object[18];
							objResponse[0] = iStatus;
							objResponse[1] = clDashlets;
							objResponse[2] = sTagNames;
							objResponse[3] = lAccDate;
							objResponse[4] = isEnableCfgDashlets;
							objResponse[5] = byDecimalFormats;
							objResponse[6] = byLogoData;
							objResponse[7] = lTimeBwNotifications;
							objResponse[8] = sUser;
							objResponse[9] = sPwd;
							objResponse[10] = sCompanyCode;
							objResponse[11] = sLogoName;
							objResponse[12] = sDefCurrencyInfo;
							objResponse[13] = isCreditLimitChk;
							objResponse[14] = byActionOnCreditLimitChk;
							objResponse[15] = isNegativeStockChk;
							objResponse[16] = isOpenEnded;
							objResponse[17] = lPrinterWaitTime;
						}
						else
						{
							objResponse = new Object[15];
							
							objResponse[0] = clDashlets;
							objResponse[1] = sTagNames;
							objResponse[2] = lAccDate;
							objResponse[3] = isEnableCfgDashlets;
							objResponse[4] = byDecimalFormats;
							objResponse[5] = byLogoData;
							objResponse[6] = sCompanyCode;
							objResponse[7] = lTimeBwNotifications;
							objResponse[8] = sLogoName;
							objResponse[9] = sDefCurrencyInfo;
							objResponse[10] = isCreditLimitChk;
							objResponse[11] = byActionOnCreditLimitChk;
							objResponse[12] = isNegativeStockChk;
							objResponse[13] = isOpenEnded;
							objResponse[14] = lPrinterWaitTime;
						}
					}
					else if(iRequestType == REQ_LIST_DEFAULT_DASHLETS)
					{
						// Default-dashlet records have no short field. The holder's misc slot gets
						// the record's list position, so each record reads int, UTF, int, byte,
						// byte, byte, byte.
						int iCount = din.readInt();
						CLDashletHld[] clDashlets = new CLDashletHld[iCount];
						
						for(int iIndex = 0; iIndex < iCount; iIndex++)
						{
							clDashlets[iIndex] = new CLDashletHld(din.readInt(), din.readUTF(), din.readInt(), din.readByte(), din.readByte(), (short)iIndex, din.readByte(), din.readByte());
						}
						
						objResponse = new Object[1];
						objResponse[0] = clDashlets;
					}
					else if(iRequestType == REQ_LIST_DASHLETS)
					{
						// Records have the same width as default dashlets. isForChart is true only
						// when the first dashlet's id lies in [STD_GRAPHS_RANGE, REPORTS_RANGE),
						// so an empty list gives false.
						boolean isForChart = false;
						
						byte byType = din.readByte();
						int iCount = din.readInt();
						CLDashletHld[] clDashlets = new CLDashletHld[iCount];
						
						for(int iIndex = 0; iIndex < iCount; iIndex++)
						{
							clDashlets[iIndex] = new CLDashletHld(din.readInt(), din.readUTF(), din.readInt(), din.readByte(), din.readByte(), (short)iIndex, din.readByte(), din.readByte());
						}
						
						if(iCount > 0)
						{
							if(clDashlets[0].getId() >= Constants.STD_GRAPHS_RANGE && clDashlets[0].getId() < Constants.REPORTS_RANGE)						
								isForChart = true;
						}

						objResponse = new Object[3];
						objResponse[0] = clDashlets;
						objResponse[1] = isForChart;
						objResponse[2] = byType;
					}
					else if(iRequestType == REQ_GET_ALERTS)
					{
						// Each alert is an int, a kept UTF and a discarded UTF. The response puts
						// the messages at 0 and the layout ids at 1, the reverse of the read
						// order.
						int iCount = din.readInt();
						int[] iArrLayoutId	= new int[iCount];
						String[] sArrMsg	= new String[iCount];
						
						for(int iIndex = 0; iIndex < iCount; iIndex++)
						{
							iArrLayoutId[iIndex] = din.readInt();
							sArrMsg[iIndex] = din.readUTF();
							din.readUTF();
						}
						
						objResponse = new Object[2];
						objResponse[0] = sArrMsg;
						objResponse[1] = iArrLayoutId;
					}
					else if(iRequestType == REQ_AUTH_ALERT)
					{
						int iStatus = din.readInt();
						
						objResponse = new Object[1];
						objResponse[0] = iStatus;
					}
					else if(iRequestType == REQ_GET_STATISTICS || iRequestType == REQ_GET_STATS_REFRESH)
					{
						// Rows and columns are followed by a row-major string grid. Example: 2
						// rows by 3 columns means six UTF reads. Both codes produce the same
						// one-slot array, so callers tell them apart by the code.
						int[] iDimensions = new int[2];
						int iRows = din.readInt();
						int iCols = din.readInt();
						
						iDimensions[0] = iRows;
						iDimensions[1] = iCols;
						
						String[][] sData = (String[][]) Array.newInstance(String.class, iDimensions);
						
						for(int iRIndex = 0; iRIndex < iRows; iRIndex++)
						{
							for(int iCIndex = 0; iCIndex < iCols; iCIndex++)
							{
								sData[iRIndex][iCIndex] = din.readUTF();
							}
						}
						
						if(iRequestType == REQ_GET_STATISTICS)
						{
							objResponse = new Object[1];
							objResponse[0] = sData;
						}
						else
						{
							objResponse = new Object[1];
							objResponse[0] = sData;
						}
					}
					else if(iRequestType == REQ_GET_CHART || iRequestType == REQ_GET_CHART_REFRESH)
					{
						// Chart header fields are followed by a length-prefixed image. A single
						// read call fills the array, and if fewer bytes remain than announced, the
						// tail stays zero. Both codes return the same 7-slot layout.
						int iDashId	= din.readInt();
						byte byPeriodType 	= din.readByte();
						int iFlags		= din.readInt();
						long lStartDate = din.readLong();
						long lEndDate = din.readLong();
						byte byChartType = din.readByte();
						
						int iLen = din.readInt(); // size
						byte[] byPicData = new byte[iLen];
						din.read(byPicData);
						if(iRequestType == REQ_GET_CHART_REFRESH)
						{
							objResponse = new Object[7];
							objResponse[0] = iDashId;
							objResponse[1] = byPeriodType;
							objResponse[2] = iFlags;
							objResponse[3] = lStartDate;
							objResponse[4] = lEndDate;
							objResponse[5] = byChartType;
							objResponse[6] = byPicData;
						}
						else
						{
							objResponse = new Object[7];
							objResponse[0] = iDashId;
							objResponse[1] = byPeriodType;
							objResponse[2] = iFlags;
							objResponse[3] = lStartDate;
							objResponse[4] = lEndDate;
							objResponse[5] = byChartType;
							objResponse[6] = byPicData;
						}
					}
					else if(iRequestType == REQ_GET_REPORT || iRequestType == REQ_GET_REPORTPAGE || iRequestType == REQ_GET_REPORT_REFRESH || 
							iRequestType == REQ_GET_CHART_REPORT || iRequestType == REQ_GET_STD_CHART_REPORT)
					{
						// Only REPORT, REPORT_REFRESH and CHART_REPORT replies begin with a
						// directory name and report handle. Page and standard-chart replies start
						// at the dashlet id, and standard-chart replies also have no date pair.
						int iReportHandle = 0;
						String sDirname = null;
						if(iRequestType == REQ_GET_REPORT || iRequestType == REQ_GET_REPORT_REFRESH || iRequestType == REQ_GET_CHART_REPORT)
						{
							sDirname = din.readUTF();
							iReportHandle = din.readInt();
						}
						
						int iDashId	= din.readInt();
						int iMasterId = din.readInt();
						short shPageNo = din.readShort();
						byte byPeriodType 	= din.readByte();
						
						int iFlags		= din.readInt();
						long lStartDate = 0;
						long lEndDate = 0;
						
						if(iRequestType != REQ_GET_STD_CHART_REPORT)
						{
							lStartDate = din.readLong();
							lEndDate = din.readLong();
						}
						
						int iColcount 	= din.readInt();
						
						String[] sColsNames	= new String[iColcount];
						short[] iColwidth	= new short[iColcount]; 
						byte[] iHStyles		= new byte[iColcount];
						String[] sVoucherIds;
						
						// Column names and widths alternate per column. The string grid follows,
						// filled row by row.
						for(int iCol = 0; iCol < iColcount; iCol++)
						{
							sColsNames[iCol] = din.readUTF();
							iColwidth[iCol] = din.readShort();
						}
						
						int iRowCount = din.readInt();
						
						int[] iDimensions = new int[2];
						iDimensions[0] = iRowCount;
						iDimensions[1] = iColcount;
						
						String[][] sData	= (String[][]) Array.newInstance(String.class, iDimensions);
						sVoucherIds			= new String[iRowCount];
						
						for(int iRow = 0; iRow < iRowCount; iRow++)
						{
							for(int iCol = 0; iCol < iColcount; iCol++)
							{
								sData[iRow][iCol] = din.readUTF();
							}
						}
						
						String sTitle = null;
						
						// Non-standard replies then carry one style byte per column, a title and
						// one voucher id per row. Standard-chart replies carry only the title, so
						// their voucher-id array keeps null entries.
						if(iRequestType != REQ_GET_STD_CHART_REPORT)
						{
							for(int iCol = 0; iCol < iColcount; iCol++)
							{
								iHStyles[iCol] = din.readByte();
							}
							
							sTitle = din.readUTF();
							
							for(int iRow = 0; iRow < iRowCount; iRow++)
							{
								sVoucherIds[iRow] = din.readUTF();
							}
						}
						else
						{
							sTitle = din.readUTF();
						}
						
						boolean isLastPage = din.readBoolean();
						
						// The alerts dashlet and both chart-report codes force isLastPage to true
						// and put the title at index 12. REPORT and REPORT_REFRESH put the master
						// id there instead. REPORTPAGE returns 11 slots with the page number at
						// 10. Example: an alerts-dashlet reply under REQ_GET_REPORT takes this
						// first branch.
						if(iDashId == Constants.STD_Dashlet_Alerts || iRequestType == REQ_GET_CHART_REPORT || iRequestType == REQ_GET_STD_CHART_REPORT)
						{
							isLastPage = true;
							
							objResponse = new Object[13];
							objResponse[0] = iDashId;
							objResponse[1] = byPeriodType;
							objResponse[2] = iFlags;
							objResponse[3] = lStartDate;
							objResponse[4] = lEndDate;
							objResponse[5] = sColsNames;
							objResponse[6] = iColwidth;
							objResponse[7] = sData;
							objResponse[8] = sVoucherIds;
							objResponse[9] = iReportHandle;
							objResponse[10] = sDirname;
							objResponse[11] = isLastPage;
							objResponse[12] = sTitle;
						}
						else if(iRequestType == REQ_GET_REPORT)
						{
							objResponse = new Object[13];
							objResponse[0] = iDashId;
							objResponse[1] = byPeriodType;
							objResponse[2] = iFlags;
							objResponse[3] = lStartDate;
							objResponse[4] = lEndDate;
							objResponse[5] = sColsNames;
							objResponse[6] = iColwidth;
							objResponse[7] = sData;
							objResponse[8] = sVoucherIds;
							objResponse[9] = iReportHandle;
							objResponse[10] = sDirname;
							objResponse[11] = isLastPage;
							objResponse[12] = iMasterId;
						}
						else if(iRequestType == REQ_GET_REPORTPAGE)
						{
							objResponse = new Object[11];
							objResponse[0] = iDashId;
							objResponse[1] = byPeriodType;
							objResponse[2] = iFlags;
							objResponse[3] = lStartDate;
							objResponse[4] = lEndDate;
							objResponse[5] = sColsNames;
							objResponse[6] = iColwidth;
							objResponse[7] = sData;
							objResponse[8] = sVoucherIds;
							objResponse[9] = isLastPage;
							objResponse[10] = shPageNo;
						}
						else if(iRequestType == REQ_GET_REPORT_REFRESH)
						{
							objResponse = new Object[13];
							objResponse[0] = iDashId;
							objResponse[1] = byPeriodType;
							objResponse[2] = iFlags;
							objResponse[3] = lStartDate;
							objResponse[4] = lEndDate;
							objResponse[5] = sColsNames;
							objResponse[6] = iColwidth;
							objResponse[7] = sData;
							objResponse[8] = sVoucherIds;
							objResponse[9] = iReportHandle;
							objResponse[10] = sDirname;
							objResponse[11] = isLastPage;
							objResponse[12] = iMasterId;
						}
					}
					else if(iRequestType == REQ_SAVE_DASHLETS_COFIG)
					{
						// Returns the status as text. Example: 1 becomes "1".
						int iStatus = din.readInt();
						
						objResponse = new Object[1];
						objResponse[0] = Integer.toString(iStatus);
					}
					else if(iRequestType == REQ_GET_VOUCHER_DETAILS)
					{
						String sVoucherno = din.readUTF();
						String sTransDate = din.readUTF();
						byte byStatus = din.readByte();
						byte bySuspendedStatus = din.readByte();
						byte byLocked = din.readByte();
						String sLastEdited = din.readUTF();
						String sDateTime = din.readUTF();
						String sAuthTo = din.readUTF();
						
						// Each count is halved and then read as name/value pairs. Example: a count
						// of 6 gives three pairs, which is six UTF reads.
						int iHeaderCount = din.readInt()/2;
						String[] sHeaderFieldNames = new String[iHeaderCount];
						String[] sHeaderFieldData  = new String[iHeaderCount];
						
						for(int iHeaderIndex = 0; iHeaderIndex < iHeaderCount; iHeaderIndex++)
						{
							sHeaderFieldNames[iHeaderIndex] = din.readUTF();
							sHeaderFieldData[iHeaderIndex]  = din.readUTF();
						}
						
						int iBodyDataCount = din.readInt()/2;
						String[] sBodyFieldNames = new String[iBodyDataCount];
						String[] sBodyFieldData  = new String[iBodyDataCount];
						
						for(int iBodyIndex = 0; iBodyIndex < iBodyDataCount; iBodyIndex++)
						{
							sBodyFieldNames[iBodyIndex] = din.readUTF();
							sBodyFieldData[iBodyIndex]  = din.readUTF();
						}
						
						objResponse = new Object[12];
						
						objResponse[0] = sVoucherno;
						objResponse[1] = sTransDate;
						objResponse[2] = byStatus;
						objResponse[3] = bySuspendedStatus;
						objResponse[4] = byLocked;
						objResponse[5] = sLastEdited;
						objResponse[6] = sDateTime;
						objResponse[7] = sAuthTo;
						objResponse[8] = sHeaderFieldNames;
						objResponse[9] = sHeaderFieldData;
						objResponse[10] = sBodyFieldNames;
						objResponse[11] = sBodyFieldData;
					}
					else if(iRequestType == REQ_GET_MASTERS)
					{		
						// Three flags set which optional per-entry fields follow the id and name.
						// The type flag covers both a short and a code string. Arrays for flags
						// that are off stay null in the response.
						boolean isUnitsAdded		= din.readBoolean();
						boolean isTypeAdded			= din.readBoolean();
						boolean isDescAdded			= din.readBoolean();
						int iCount = din.readInt();
						
						String[] sNames				= new String[iCount];
						int[] iMasterIds			= new int[iCount];
						String[] sUnits				= null;
						String[] sDescs				= null;

						if(isUnitsAdded)
						{
							sUnits = new String[iCount];
						}
						
						if(isDescAdded)
						{
							sDescs = new String[iCount];
						}
						
						short[] iTypes = null;
						String[] sCodes = null;
						if(isTypeAdded)
						{
							iTypes					= new short[iCount];
							sCodes					= new String[iCount];
						}
						
						for(int iIndex = 0; iIndex < iCount; iIndex++)
						{
							iMasterIds[iIndex] = din.readInt();
							sNames[iIndex] = din.readUTF();
							
							if(isTypeAdded)
							{
								iTypes[iIndex] = din.readShort();
								sCodes[iIndex] = din.readUTF();
							}
							
							if(isUnitsAdded)
							{
								sUnits[iIndex] = din.readUTF();
							}
							
							if(isDescAdded)
							{
								sDescs[iIndex] = din.readUTF();
							}
						}
						
						objResponse = new Object[6];
						
						objResponse[0] = sNames;
						objResponse[1] = iMasterIds;
						objResponse[2] = sUnits;
						objResponse[3] = iTypes;
						objResponse[4] = sCodes;
						objResponse[5] = sDescs;
					}
					else if(iRequestType == REQ_GET_NOTIFICATIONS)
					{
						// Each notification is read as two ints, five UTF strings and an int. The
						// list is followed by one trailing int.
						int iCount = din.readInt();
						CLNotifyMsgHld[] clNotifyMsgHlds = new CLNotifyMsgHld[iCount];
						
						for(int iIndex = 0; iIndex < iCount; iIndex++)
						{
							int iRecId = din.readInt();
							int iLayoutId = din.readInt();
							String sName = din.readUTF();
							String sMessage = din.readUTF();
							String sDashletNames = din.readUTF();
							String sDate = din.readUTF();
							String sTime = din.readUTF();
							int iNotifyMsgId = din.readInt();
							
							clNotifyMsgHlds[iIndex] = new CLNotifyMsgHld(iRecId, iLayoutId, sName, sMessage, sDashletNames, sDate, sTime, iNotifyMsgId);
						}
						
						int iLatestVersionCode = din.readInt();
						
						objResponse = new Object[2];
						objResponse[0] = clNotifyMsgHlds;
						objResponse[1] = iLatestVersionCode;
					}
					else if(iRequestType == REQ_SAVE_MASTER)
					{
						// A status int followed by a result message.
						int iStatus = din.readInt();
						String sResult = din.readUTF();
						
						objResponse = new Object[2];
						objResponse[0] = iStatus;
						objResponse[1] = sResult;
					}
					else if(iRequestType == REQ_GET_VOUCHERS)
					{
						CLVoucherInfoHld[] clVoucherInfos = null;
						int iCount = din.readInt();
						if(iCount > 0)
						{
							clVoucherInfos = new CLVoucherInfoHld[iCount];
							for(int iIndex = 0; iIndex < iCount; iIndex++)
							{
								clVoucherInfos[iIndex] = new CLVoucherInfoHld(din.readUTF(),din.readUTF(), din.readUTF(), din.readUTF());
							}
						}
						
						objResponse = new Object[1];
						objResponse[0] = clVoucherInfos;
					}
					else if(iRequestType == REQ_GET_VOUCHER_FIELDS || iRequestType == REQ_GET_EDIT_VOUCHER_FIELDS)
					{
						// For edit requests, a status byte of zero or less means only an error
						// message follows, and the response is that message alone. New-voucher
						// replies have no status prefix, so isValid stays true for them.
						byte byStatus = 0;
						int iRowCount = 0;
						boolean isApproved = false;
						int iDataLocked = 0;
						String sVoucherNo = null;
						Object[] objAuthInfo = null;
						boolean isValid = true;
						String sErrorMsg = null;
						
						if(iRequestType == REQ_GET_EDIT_VOUCHER_FIELDS)
						{
							byStatus = din.readByte();
							if(byStatus > 0)
							{
								isValid = true;
							}
							else
							{
								isValid = false;
							} 
							
							if(isValid)
							{
								sVoucherNo = din.readUTF();
								iRowCount = din.readInt();
								isApproved = din.readBoolean();
								iDataLocked = din.readInt();
								// Seven mixed-type values are read in order: three strings, a
								// boolean, an int, a string and a boolean.
								objAuthInfo = new Object[7];
								objAuthInfo[0] = din.readUTF();
								objAuthInfo[1] = din.readUTF();
								objAuthInfo[2] = din.readUTF();
								objAuthInfo[3] = din.readBoolean();
								objAuthInfo[4] = din.readInt();
								objAuthInfo[5] = din.readUTF();
								objAuthInfo[6] = din.readBoolean();
							}
							else
							{
								sErrorMsg = din.readUTF();
							}
						}
						
						if(isValid)
						{
							Object[] objFormulas = null;
							
							int iVoucherType = din.readInt();
							
							int iHeaderCount = din.readInt();
							int iBodyCount = din.readInt();
							int iFooterCount = din.readInt();
								
							CLTransFieldHld[] clHeaderFields = new CLTransFieldHld[iHeaderCount];
							CLTransFieldHld[] clBodyFields = new CLTransFieldHld[iBodyCount];
							CLTransFieldHld[] clFooterFields = new CLTransFieldHld[iFooterCount];
							
							for(int iIndex = 0; iIndex < iHeaderCount; iIndex++)
							{
								// Each field record is nine ints, seven of them narrowed by cast,
								// so 300 read as a byte becomes 44. Five UTF strings follow, and
								// header fields then add flags, an online-create flag and update
								// fields. Body fields read only four strings and pass null as the
								// fifth. Footer fields read five strings and then update fields.
								clHeaderFields[iIndex] = new CLTransFieldHld(din.readInt(), (byte)din.readInt(), (short)din.readInt(), (byte)din.readInt(), (byte)din.readInt(), (byte)din.readInt(), (byte)din.readInt(), (byte)din.readInt(), din.readInt(), din.readUTF(), din.readUTF(), din.readUTF(), din.readUTF(), din.readUTF());
								clHeaderFields[iIndex].setFlags(din.readInt());
								clHeaderFields[iIndex].setOnlineCreate(din.readBoolean());
								clHeaderFields[iIndex].setUpdateFields(din.readUTF());
							}
							
							double dBalance = 0;
							int iCrDays = 0;
							double dYesterdayBal = 0;
							// The optional balance block comes between the header and body fields,
							// and its values stay 0 when it is absent.
							boolean isReadBalance = din.readBoolean();
							
							if(isReadBalance)
							{
								dYesterdayBal = din.readDouble();
								dBalance = din.readDouble();
								iCrDays = din.readInt();
							}
							
							for(int iIndex = 0; iIndex < iBodyCount; iIndex++)
							{
								clBodyFields[iIndex] = new CLTransFieldHld(din.readInt(), (byte)din.readInt(), (short)din.readInt(), (byte)din.readInt(), (byte)din.readInt(), (byte)din.readInt(), (byte)din.readInt(), (byte)din.readInt(), din.readInt(), din.readUTF(), din.readUTF(), din.readUTF(), din.readUTF(), null);
								clBodyFields[iIndex].setUpdateFields(din.readUTF());
							}
							
							for(int iIndex = 0; iIndex < iFooterCount; iIndex++)
							{
								clFooterFields[iIndex] = new CLTransFieldHld(din.readInt(), (byte)din.readInt(), (short)din.readInt(), (byte)din.readInt(), (byte)din.readInt(), (byte)din.readInt(), (byte)din.readInt(), (byte)din.readInt(), din.readInt(), din.readUTF(), din.readUTF(), din.readUTF(), din.readUTF(), din.readUTF());
								clFooterFields[iIndex].setUpdateFields(din.readUTF());
							}
							
							// Formulas are optional and have three parts, each with its own flag.
							// Line-wise and footer parts nest three counts: groups, lists, then
							// (short, double) pairs. The third part nests two. Example: line-wise
							// counts 1, 2, 3 read three pairs for the first list, then the count
							// for the second list. Inner counts of zero or less leave null there.
							if(din.readBoolean())
							{
								objFormulas = new Object[3];
								
								if(din.readBoolean())
								{
									int iFormulasCount = din.readInt();
									Object[] objLineWiseFormulas = null;
									
									if (iFormulasCount > 0)
									{
										objLineWiseFormulas = new Object[iFormulasCount];
										
										for (short iIndex = 0; iIndex < objLineWiseFormulas.length; iIndex++)
										{
											iFormulasCount = din.readInt();
											Object[] objArrVariableBase = null;
											
											if (iFormulasCount > 0)
											{
												objArrVariableBase = new Object[iFormulasCount];
												
												for (short j = 0; j < objArrVariableBase.length; j++)
												{
													iFormulasCount = din.readInt();
													CVariableBase[] arrVariableBase = null;
									
													if (iFormulasCount > 0)
													{
														arrVariableBase = new CVariableBase[iFormulasCount];
									
														for (short k = 0; k < arrVariableBase.length; k++)
														{
															arrVariableBase[k] = new CVariableBase(din.readShort(), din.readDouble());
														}
													}
													
													objArrVariableBase[j] = arrVariableBase;
												}
											}
											objLineWiseFormulas[iIndex] = objArrVariableBase;
										}
									}
									objFormulas[0] = objLineWiseFormulas;
								}	
									
								// Unlike the line-wise part, the footer's outer count is used
								// directly, so 0 gives an empty array and not null.
								if (din.readBoolean())
								{
									int iFormulasCount = din.readInt();
									
									Object[] objFooterFormulas = new Object[iFormulasCount];
									
									for (short iIndex = 0; iIndex < objFooterFormulas.length; iIndex++)
									{
										iFormulasCount = din.readInt();
										Object[] objArrVariableBase = null;
										
										if (iFormulasCount > 0)
										{
											objArrVariableBase = new Object[iFormulasCount];
											
											for (short j = 0; j < objArrVariableBase.length; j++)
											{
												iFormulasCount = din.readInt();
												CVariableBase[] arrVariableBase = null;
				
												if (iFormulasCount > 0)
												{
													arrVariableBase = new CVariableBase[iFormulasCount];
				
													for (short k = 0; k < arrVariableBase.length; k++)
													{
														arrVariableBase[k] = new CVariableBase(din.readShort(), din.readDouble());
													}
												}
												
												objArrVariableBase[j] = arrVariableBase;
											}
										}
										
										objFooterFormulas[iIndex] = objArrVariableBase;
									}
									
									objFormulas[1] = objFooterFormulas;
								}
			
								if (din.readBoolean())
								{
									int iFormulasCount = din.readInt();
			
									Object[] objOtherFormulas = new Object[iFormulasCount];
			
									for (short iIndex = 0; iIndex < objOtherFormulas.length; iIndex++)
									{
										CVariableBase[] arrVariableBase = null;
										iFormulasCount = din.readInt();
		
										if (iFormulasCount > 0)
										{
											arrVariableBase = new CVariableBase[iFormulasCount];
		
											for (short k = 0; k < arrVariableBase.length; k++)
											{
												arrVariableBase[k] = new CVariableBase(din.readShort(), din.readDouble());
											}
										}
										objOtherFormulas[iIndex] = arrVariableBase;
									}
									objFormulas[2] = objOtherFormulas;
								}
							}
							
							boolean isCustomFormula = din.readBoolean();
							byte bySchemeEnabled = din.readByte();
							byte byInOutWardType = din.readByte();
							String sSignFieldName = din.readUTF();
							String sPhotoFieldName = din.readUTF();
							
							short[] iLinkOptions = null;
							// Link options are a short count followed by shorts, and a count of
							// zero or less leaves them null.
							short iCount = din.readShort();
							
							if(iCount > 0)
							{
								iLinkOptions = new short[iCount];
								for(short sh = 0; sh < iCount; sh++)
								{
									iLinkOptions[sh] = din.readShort();
								}
							}
							
							// The edit reply ends with a body grid sized by the row count read
							// earlier and by the body field count. Its 21-slot array shifts the
							// shared values by two. Example: header fields are at index 2 here and
							// index 0 in the 14-slot new-voucher array.
							if(iRequestType == REQ_GET_EDIT_VOUCHER_FIELDS)
							{
								String[][] sBodyData = new String[iRowCount][iBodyCount];
								
								for(int iRow = 0; iRow < iRowCount; iRow++)
								{
									for(short iCol = 0; iCol < iBodyCount; iCol++)
									{
										sBodyData[iRow][iCol] = din.readUTF();
									}
								}
								
								objResponse = new Object[21];
								objResponse[0] = sVoucherNo;
								objResponse[1] = sBodyData;
								objResponse[2] = clHeaderFields;
								objResponse[3] = clBodyFields;
								objResponse[4] = clFooterFields;
								objResponse[5] = objFormulas;
								objResponse[6] = isCustomFormula;
								objResponse[7] = bySchemeEnabled;
								objResponse[8] = byInOutWardType;
								objResponse[9] = iVoucherType;
								objResponse[10] = dBalance;
								objResponse[11] = sSignFieldName;
								objResponse[12] = iCrDays;
								objResponse[13] = dYesterdayBal;
								objResponse[14] = iLinkOptions;
								objResponse[15]	= sPhotoFieldName;
								objResponse[16] = byStatus;
								objResponse[17] = iRowCount;
								objResponse[18] = isApproved;
								objResponse[19] = objAuthInfo;
								objResponse[20] = iDataLocked;
							}
							else
							{
								objResponse = new Object[14];
								objResponse[0] = clHeaderFields;
								objResponse[1] = clBodyFields;
								objResponse[2] = clFooterFields;
								objResponse[3] = objFormulas;
								objResponse[4] = isCustomFormula;
								objResponse[5] = bySchemeEnabled;
								objResponse[6] = byInOutWardType;
								objResponse[7] = iVoucherType;
								objResponse[8] = dBalance;
								objResponse[9] = sSignFieldName;
								objResponse[10] = iCrDays;
								objResponse[11] = dYesterdayBal;
								objResponse[12] = iLinkOptions;
								objResponse[13]	= sPhotoFieldName;
							}
						}
						else
						{
							objResponse = new Object[1];
							objResponse[0] = sErrorMsg;
						}
					}
					else if(iRequestType == REQ_SAVE_VOUCHER || iRequestType == REQ_SAVE_NEW_VOUCHER || iRequestType == REQ_PRINT_VOUCHER || iRequestType == REQ_REPOST_DRAFT)
					{
						// For save, save-and-new and print replies, the most recent draft is
						// deleted as soon as the reply is parsed, before the status is read, so
						// this happens whatever the status is.
						if(iRequestType != REQ_REPOST_DRAFT)
						{
							CLDBStore clDBStore = CLDBStore.getInstance(CLMainActivity.getInstance());
							int iLastDraftId = clDBStore.getDraftStore().getLastDraftId();
							deleteDraft(CLMainActivity.getInstance(), iLastDraftId);
						}
						
						int iStatus = din.readInt();
						String sErrorMsg = din.readUTF();
						String sVoucherNo = din.readUTF();
						String sSignFileName = din.readUTF();
						String sPhotoFileName = din.readUTF();

						if(iRequestType == REQ_PRINT_VOUCHER)
						{
							boolean isDataSent = din.readBoolean();
							boolean isDraftMode = din.readBoolean();
							byte[] byPrintData = null;
							boolean isPrintLogo = false;
							
							// Draft-mode print data is read as text lines in the default charset.
							// The first line containing the logo marker is dropped and noted in
							// isPrintLogo, and the other lines are joined again with "\n".
							// Otherwise the remaining bytes are copied raw.
							if(isDataSent)
							{
								// read the print text line by line, dropping the first logo command line
								if(isDraftMode)
								{
									BufferedReader reader = new BufferedReader(new InputStreamReader(din));
									String sLine = null;
									StringBuilder builder = new StringBuilder();

									while ((sLine = reader.readLine()) != null)
									{
										if(!isPrintLogo && sLine.indexOf("U1 LOGO") != -1)
										{
											isPrintLogo = true;
											continue;
										}
										builder.append(sLine + "\n");
									}
									byPrintData = builder.toString().getBytes();
								}
								else
								{
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									while(true)
									{
										int iRead = din.read();
										
										if(iRead == -1)
											break;
										
										baos.write(iRead);
									}
									
									byPrintData = baos.toByteArray();
								}
							}
							objResponse = new Object[6];
							objResponse[0] = iStatus;
							
							// Only status 1 fills the voucher fields. Any other status puts the
							// error message at index 1 and leaves the rest null. Example: status 0
							// gives [0, message, null, null, null, null].
							if(iStatus == 1)
							{
								objResponse[1] = sVoucherNo;
								// Draft mode returns the print data as a String, or null when none
								// was sent. Other modes return the raw byte array.
								objResponse[2] = isDraftMode ? byPrintData != null ? new String(byPrintData) : null : byPrintData;
								objResponse[3] = isPrintLogo;
								objResponse[4] = sSignFileName;
								objResponse[5] = sPhotoFileName;
							}
							else
							{
								objResponse[1] = sErrorMsg;
							}
						}
						else
						{
							objResponse = new Object[4];
							objResponse[0] = iStatus;
							if(iStatus == 1)
							{
								objResponse[1] = sVoucherNo;
								objResponse[2] = sSignFileName;
								objResponse[3] = sPhotoFileName;
							}
							else
							{
								objResponse[1] = sErrorMsg;
							}
						}
					}
					else if(iRequestType == REQ_GET_PRODUCT_INFO)
					{
						// The scan flag comes from the extra array built in getProductInfo. When
						// it is true, a scanned-value string comes first in the reply.
						boolean isFromScan = (Boolean)objReqCacheData[0];
						String sValue = null;
						
						if(isFromScan)
							sValue = din.readUTF();
						
						// Six doubles are read in order, but the response puts unit conversion at
						// 7 and stock balance at 8.
						double dRate = din.readDouble();
						double dLastSalesPrice = din.readDouble();
						double dExTaxRate = din.readDouble();
						double dInTaxRate = din.readDouble();
						double dStkBal = din.readDouble();
						double dUnitConv = din.readDouble();
						
						int iCount = din.readInt();
						String[] sFldValues = null;
						
						if(iCount > 0)
						{
							sFldValues = new String[iCount];
							for(short i = 0; i < iCount; i++)
							{
								sFldValues[i] = din.readUTF();
							}
						}
						
						// Three counted arrays follow: chars, ints and doubles. Each stays null
						// when its count is zero or less.
						char[] cVariables = null;
						int[] iParams = null;
						double[] dbValues = null;
						
						iCount = din.readInt();
	
						if(iCount > 0)
						{
							cVariables = new char[iCount];
							for(short i = 0; i < iCount; i++)
							{
								cVariables[i] = din.readChar();
							}
						}
						
						iCount = din.readInt();
						if(iCount > 0)
						{
							iParams = new int[iCount];
							for(short i = 0; i < iCount; i++)
							{
								iParams[i] = din.readInt();
							}
						}
						
						iCount = din.readInt();
						if(iCount > 0)
						{
							dbValues = new double[iCount];
							for(short i = 0; i < iCount; i++)
							{
								dbValues[i] = din.readDouble();
							}
						}
						
						objResponse = new Object[11];
						
						objResponse[0] = dRate;
						objResponse[1] = dLastSalesPrice;
						objResponse[2] = dExTaxRate;
						objResponse[3] = dInTaxRate;
						objResponse[4] = cVariables;
						objResponse[5] = iParams;
						objResponse[6] = dbValues;
						objResponse[7] = dUnitConv;
						objResponse[8] = dStkBal;
						objResponse[9] = sValue;
						objResponse[10] = sFldValues;
					}
					else if(iRequestType == REQ_GET_SYNC_PRODUCTS)
					{
						// Each product record is int, two UTF and two ints, then a flag. When the
						// flag is set, a counted list of (UTF, short) units follows.
						CLSyncInfoHld[] clSyncInfoHlds = null;
						
						int iProdCount = din.readInt();
						if(iProdCount > 0)
						{
							clSyncInfoHlds = new CLSyncInfoHld[iProdCount];
							for(short i = 0; i < iProdCount; i++)
							{
								clSyncInfoHlds[i] = new CLSyncInfoHld(din.readInt(), din.readUTF(), din.readUTF(), din.readInt(), din.readInt());
								
								if(din.readBoolean())
								{
									int iUnitsCount = din.readInt();
									CLKeyValueSI[] clUnits = new CLKeyValueSI[iUnitsCount];
									
									for(short j = 0; j < iUnitsCount; j++)
									{
										clUnits[j] = new CLKeyValueSI(din.readUTF(), din.readShort());
									}
									
									clSyncInfoHlds[i].setUnits(clUnits);
								}
							}
						}
						objResponse = new Object[1];
						objResponse[0] = clSyncInfoHlds;
					}
					else if(iRequestType == REQ_GET_SYNC_MASTERS)
					{
						CLSyncInfoHld[] clSyncInfoHlds = null;
						// The sync type byte comes first, then product-style records without unit
						// lists.
						byte bySyncType = din.readByte();
						int iCount = din.readInt();
						if(iCount > 0)
						{
							clSyncInfoHlds = new CLSyncInfoHld[iCount];
							for(short i = 0; i < iCount; i++)
							{
								clSyncInfoHlds[i] = new CLSyncInfoHld(din.readInt(), din.readUTF(), din.readUTF(), din.readInt(), din.readInt());
							}
						}
						objResponse = new Object[2];
						objResponse[0] = bySyncType;
						objResponse[1] = clSyncInfoHlds;
					}
					else if(iRequestType == REQ_GET_BALANCE)
					{
						// Yesterday's balance is read first but returned at index 2, with the
						// current balance at 0.
						double dYesterdayBal = din.readDouble();
						double dBal = din.readDouble();
						int iCrDays = din.readInt();
						objResponse = new Object[3];
						objResponse[0] = dBal;
						objResponse[1] = iCrDays;
						objResponse[2] = dYesterdayBal;
					}
					else if(iRequestType == REQ_GET_MASTER_FIELDS_ONLINE)
					{
						// Master field records without standard narrations. The field count must
						// match what the server sends.
						int iCount = din.readInt();
						CLMasterFieldHld[] clMasterFields = null;
						if(iCount > 0)
						{
							clMasterFields = new CLMasterFieldHld[iCount];
							for(byte byIndex = 0; byIndex < iCount; byIndex++)
							{
								clMasterFields[byIndex] = new CLMasterFieldHld(din.readInt(), din.readUTF(), din.readUTF(), din.readByte(), din.readInt(), din.readByte(), din.readByte(), din.readUTF(), din.readBoolean());
								clMasterFields[byIndex].setSearchByCode(din.readByte());
								clMasterFields[byIndex].setSelectionType(din.readShort());
								clMasterFields[byIndex].setAccountType(din.readByte());
								clMasterFields[byIndex].setParentId(din.readInt());
								clMasterFields[byIndex].setGroupName(din.readUTF());
								clMasterFields[byIndex].setValue(din.readUTF());
								clMasterFields[byIndex].setUpdateFields(din.readUTF());
							}
						}
						objResponse = new Object[1];
						objResponse[0] = clMasterFields;
					}
					else if(iRequestType == REQ_VALIDATE_BIN)
					{
						// An invalid bin returns id 0 and null name and code.
						boolean isValid = din.readBoolean();
						int iBinId = 0;
						String sBinName = null;
						String sBinCode = null; 

						if(isValid)
						{
							iBinId = din.readInt();
							sBinName = din.readUTF();
							sBinCode = din.readUTF();
						}
						
						objResponse = new Object[4];
						objResponse[0] = isValid;
						objResponse[1] = iBinId;
						objResponse[2] = sBinName;
						objResponse[3] = sBinCode;
					}
					else if(iRequestType == REQ_VALIDATE_BATCH)
					{
						// A product id of zero or less leaves slots 1 to 4 null. Type 1 reads a
						// counted capacity array. Type 2 reads a quantity only when the batch
						// number is non-empty. The reads come in the order expiry date, type,
						// batch number, but the values are stored at 2, 3 and 1.
						objResponse = new Object[5];
						
						int iProductId = din.readInt();
						objResponse[0] = iProductId;
						if(iProductId > 0)
						{
							String sExpDate = din.readUTF();
							byte byType = din.readByte();
							objResponse[2] = sExpDate;
							objResponse[3] = byType;
							
							String sBatchNo = din.readUTF();
							objResponse[1] = sBatchNo;
							
							if(byType == 1)
							{
								int iCount = din.readInt();
								double[] dAvailBinCapacity = null;
								if(iCount > 0)
								{
									dAvailBinCapacity = new double[iCount];
									for(short i = 0; i < iCount; i++)
									{
										dAvailBinCapacity[i] = din.readDouble();
									}
								}
								objResponse[4] = dAvailBinCapacity;
							}
							else if(sBatchNo.length() > 0 && byType == 2)
							{
								double dQty = din.readDouble();
								objResponse[4] = dQty;
							}
						}
					}
					else if(iRequestType == REQ_GET_EXCHANGE_RATE)
					{
						objResponse = new Object[1];
						objResponse[0] = din.readDouble();
					}
					else if(iRequestType == REQ_GET_IMAGE)
					{
						// Slot 1 holds every byte after the status, and only when the status is
						// success. Otherwise it stays null.
						objResponse = new Object[2];

						byte byStatus = din.readByte();
						objResponse[0] = byStatus;
						
						if(byStatus == Constants.ImageLoadStatus.SUCCESS)
						{
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							while(true)
							{
								int iRead = din.read();
								
								if(iRead == -1)
									break;
								
								baos.write(iRead);
							}
							
							objResponse[1] = baos.toByteArray();
						}
					}
					else if(iRequestType == REQ_GET_LINKS)
					{
						objResponse = new Object[1];
						
						String[][] sData = null;
						// The column count is read only when the row count is positive. Zero rows
						// give a null grid.
						short iRowsCount = din.readShort();
						
						if(iRowsCount > 0)
						{
							int[] iDimensions = new int[2];
							short iColsCount = din.readShort();
							
							iDimensions[0] = iRowsCount;
							iDimensions[1] = iColsCount;
							
							sData = (String[][]) Array.newInstance(String.class, iDimensions);
							
							for(short iRow = 0; iRow < iRowsCount; iRow++)
							{
								for(short iCol = 0; iCol < iColsCount; iCol++)
								{
									sData[iRow][iCol] = din.readUTF();
								}
							}
						}
						objResponse[0] = sData;
					}
					else if(iRequestType == REQ_GET_LOAD_LINKS)
					{
						// Header values come first. Each link is then seven UTF strings and a
						// counted list of body values, stored as its eighth element.
						int iCount = din.readInt();
						String[] sHeaderVals = null;
						
						if(iCount > 0)
						{
							sHeaderVals = new String[iCount];
							for(short iIndex=0; iIndex < iCount; iIndex++)
							{
								sHeaderVals[iIndex] = din.readUTF();
							}
						}
						
						iCount = din.readInt();
						Object[] objLinks = null;
						
						if(iCount > 0)
						{
							objLinks = new Object[iCount];
							for(short iIndex=0; iIndex < iCount; iIndex++)
							{
								Object[] objLinksData = new Object[8];
								
								for(short i=0; i<8; i++)
								{
									if(i < 7)
									{
										objLinksData[i] = din.readUTF();
									}
									else
									{
										int iBodyFieldsCount = din.readInt();
										String[] sBodyValues = null;
										
										if(iBodyFieldsCount > 0)
										{
											sBodyValues = new String[iBodyFieldsCount];
											for(short iFldIndex=0; iFldIndex < iBodyFieldsCount; iFldIndex++)
											{
												sBodyValues[iFldIndex] = din.readUTF();
											}
										}
										objLinksData[i] = sBodyValues;
									}
								}
								objLinks[iIndex] = objLinksData;
							}
						}
						
						objResponse = new Object[2];
						objResponse[0] = sHeaderVals;
						objResponse[1] = objLinks;
					}
					else if(iRequestType == REQ_GET_MASTER_FIELDS || iRequestType == REQ_GET_EDIT_MASTER_FIELDS)
					{
						// Same record as the online master-field branch, plus a
						// standard-narrations string per field.
						int iCount = din.readInt();
						CLMasterFieldHld[] clMasterFields = null;
						
						if(iCount > 0)
						{
							clMasterFields = new CLMasterFieldHld[iCount];
							for(short iIndex = 0; iIndex < iCount; iIndex++)
							{
								clMasterFields[iIndex] = new CLMasterFieldHld(din.readInt(), din.readUTF(), din.readUTF(), din.readByte(), din.readInt(), din.readByte(), din.readByte(), din.readUTF(), din.readBoolean());
								clMasterFields[iIndex].setSearchByCode(din.readByte());
								clMasterFields[iIndex].setSelectionType(din.readShort());
								clMasterFields[iIndex].setAccountType(din.readByte());
								clMasterFields[iIndex].setParentId(din.readInt());
								clMasterFields[iIndex].setGroupName(din.readUTF());
								clMasterFields[iIndex].setValue(din.readUTF());
								clMasterFields[iIndex].setUpdateFields(din.readUTF());
								clMasterFields[iIndex].setStdNarrations(din.readUTF());
							}
						}
						objResponse = new Object[1];
						objResponse[0] = clMasterFields;
					}
					else if(iRequestType == REQ_GET_MASTERS_LIST)
					{
						// A search-by-code flag, then records of int, two UTF, int and UTF. A
						// count of zero or less gives null.
						boolean isSearchByCode = din.readBoolean();
						int iCount = din.readInt();
						CLMasterInfoHld[] clMasterInfoHlds = null;
						if(iCount > 0)
						{
							clMasterInfoHlds = new CLMasterInfoHld[iCount];
							for(short iIndex = 0; iIndex < iCount; iIndex++)
							{
								clMasterInfoHlds[iIndex] = new CLMasterInfoHld(din.readInt(), din.readUTF(), din.readUTF(), din.readInt(), din.readUTF());
							}
						}
						
						objResponse = new Object[2];
						objResponse[0] = isSearchByCode;
						objResponse[1] = clMasterInfoHlds;
					}
					else if(iRequestType == REQ_GET_BATCHES)
					{
						// A column count of zero or less leaves objResponse null. Otherwise the
						// column names are followed by a row count short and a row-major grid.
						short shColCnt = din.readShort();
						if(shColCnt > 0)
						{
							String[] sColNames = new String[shColCnt];
							for(short i=0; i<shColCnt; i++)
							{
								sColNames[i] = din.readUTF();
							}
							
							int[] iDimensions = new int[2];
							short shRows = din.readShort();
							iDimensions[0] = shRows;
							iDimensions[1] = shColCnt;
							String[][] sValues = (String[][])Array.newInstance(String.class, iDimensions);
							
							for(short r=0; r<shRows; r++)
							{
								for(short c=0; c<shColCnt; c++)
								{
									sValues[r][c] = din.readUTF();
								}
							}
							
							objResponse = new Object[2];
							objResponse[0] = sColNames;
							objResponse[1] = sValues;
						}
					}
				}
			}
		} 
		catch (Exception ex)
		{
			// Closes the progress bar and logs the error. The callback below still runs with
			// whatever was built.
			CLMainActivity.getInstance().closeProgressBar();
			ex.printStackTrace();
			CLLogger.logErrorEvent(ex.toString());;
		}
		finally 
		{
			// Close errors are ignored. Closing byte-array streams has no effect in any case.
			if (din != null)
			{
				try 
				{
					din.close();
				} 
				catch (IOException e) 
				{
					
				}
			}
			
			if (bin != null)
			{
				try
				{
					bin.close();
				} 
				catch (IOException e)
				{
					
				}
			}
		}
		// Reached after normal parsing and after any caught Exception. objResponse is null for a
		// null or empty reply, for codes with no branch here such as REQ_LOGOUT, REQ_SAVE_LOCATION
		// or REQ_REJECT_ALERT, and for a batch reply with no columns.
		clCallback.handleResponse(iRequestType, objResponse, objReqCacheData);
	}
}
