package com.zennoza.net;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.zennoza.util.CLLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request at a time to the FOCUS server on a worker thread and hands the reply to
 * CLFocusController.handleResponse on that same thread. A request made while another one is in
 * flight is dropped by the callers (they test isStarted first).
 */
public class CLConnectionThread
{
	/**
	 * Message of the status dialog when the caller gives none.
	 */
	private static final String	DEFAULT_STATUS_MSG	= "Loading..";
	private static final String	FORM_CONTENT_TYPE	= "application/x-www-form-urlencoded";
	private static final String	BINARY_CONTENT_TYPE	= "application/octet-stream";
	/**
	 * Timeouts are in milliseconds: 30 s to connect and 120 s to read.
	 */
	private static final int	CONNECT_TIMEOUT		= 30000;
	private static final int	READ_TIMEOUT		= 120000;

	/**
	 * Two lazily created singletons, one for the screens and one for notification polling.
	 */
	private static CLConnectionThread	clConnectionThread	= null;
	private static CLConnectionThread	clNotifyThread		= null;

	/**
	 * Volatile, because the worker thread clears the flag while callers on other threads read it.
	 */
	private volatile boolean	isStarted	= false;
	private IConnection			clCallBack	= null;
	private Context				context		= null;

	private CLConnectionThread()
	{
	}

	/**
	 * The instance used by the screens.
	 */
	public static synchronized CLConnectionThread getInstance()
	{
		if(clConnectionThread == null)
		{
			clConnectionThread = new CLConnectionThread();
		}
		return clConnectionThread;
	}

	/**
	 * A separate instance for CLNotifyService, so polling never blocks or is blocked by the
	 * screens. It has no context, so it never shows the status dialog.
	 */
	public static synchronized CLConnectionThread getNotifyInstance()
	{
		if(clNotifyThread == null)
		{
			clNotifyThread = new CLConnectionThread();
		}
		return clNotifyThread;
	}

	/**
	 * True from fetchPage until the reply (or the failure) has been handled.
	 */
	public boolean isStarted()
	{
		return isStarted;
	}

	public void setCallBack(IConnection clCallBack)
	{
		this.clCallBack = clCallBack;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	public void fetchPage(String sUrl, String sParams, int iReqType, boolean isShowStatus) throws Exception
	{
		// Form parameters are UTF-8 encoded to match the form content type. A null sParams throws
		// before anything starts.
		start(sUrl, sParams.getBytes("UTF-8"), FORM_CONTENT_TYPE, iReqType, isShowStatus, null, null);
	}

	public void fetchPage(String sUrl, String sParams, int iReqType, boolean isShowStatus, String sStatusMsg) throws Exception
	{
		start(sUrl, sParams.getBytes("UTF-8"), FORM_CONTENT_TYPE, iReqType, isShowStatus, sStatusMsg, null);
	}

	public void fetchPage(String sUrl, String sParams, int iReqType, boolean isShowStatus, Object[] objRequestCache) throws Exception
	{
		start(sUrl, sParams.getBytes("UTF-8"), FORM_CONTENT_TYPE, iReqType, isShowStatus, null, objRequestCache);
	}

	/**
	 * Only getReportPage uses this one; the last flag has no known meaning and is ignored.
	 */
	public void fetchPage(String sUrl, String sParams, int iReqType, boolean isShowStatus, boolean isUnused) throws Exception
	{
		start(sUrl, sParams.getBytes("UTF-8"), FORM_CONTENT_TYPE, iReqType, isShowStatus, null, null);
	}

	public void fetchPage(String sUrl, byte[] byData, int iReqType, boolean isShowStatus) throws Exception
	{
		start(sUrl, byData, BINARY_CONTENT_TYPE, iReqType, isShowStatus, null, null);
	}

	public void fetchPage(String sUrl, byte[] byData, int iReqType, boolean isShowStatus, String sStatusMsg) throws Exception
	{
		start(sUrl, byData, BINARY_CONTENT_TYPE, iReqType, isShowStatus, sStatusMsg, null);
	}

	public void fetchPage(String sUrl, byte[] byData, int iReqType, boolean isShowStatus, Object[] objRequestCache) throws Exception
	{
		start(sUrl, byData, BINARY_CONTENT_TYPE, iReqType, isShowStatus, null, objRequestCache);
	}

	public void fetchPage(String sUrl, byte[] byData, int iReqType, boolean isShowStatus, String sStatusMsg, Object[] objRequestCache) throws Exception
	{
		start(sUrl, byData, BINARY_CONTENT_TYPE, iReqType, isShowStatus, sStatusMsg, objRequestCache);
	}

	/**
	 * Captures the callback and context, shows the status dialog if asked (only for an Activity
	 * context) and starts the worker thread. The dialog is closed after the reply was handled.
	 */
	private synchronized void start(final String sUrl, final byte[] byData, final String sContentType, final int iReqType,
			boolean isShowStatus, String sStatusMsg, final Object[] objRequestCache)
	{
		// This check throws before the dialog is shown or isStarted is set, so a bad call leaves
		// no state behind.
		if(sUrl == null || byData == null)
		{
			throw new IllegalArgumentException("No URL or request data");
		}
		// The callback and context are copied now, so a later setCallBack or setContext for
		// another request cannot redirect this reply.
		final IConnection clCallBack = this.clCallBack;
		final Context context = this.context;
		// CLStatusThread posts both show and close to the GUI handler, so the dialog is shown
		// before any GUI work the reply handler posts, and closed after it.
		final boolean isDialog = isShowStatus && getActivity(context) != null;
		if(isDialog)
		{
			CLStatusThread.show(context, sStatusMsg != null ? sStatusMsg : DEFAULT_STATUS_MSG);
		}

		// Set before the thread starts, so isStarted is already true when this method returns.
		isStarted = true;
		Thread clThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					byte[] byResponse = null;
					try
					{
						byResponse = post(sUrl, byData, sContentType);
					}
					catch(Exception ex)
					{
						CLLogger.logErrorEvent("Request " + iReqType + " failed: " + ex.toString());
					}

					// A null reply covers both a status other than 200 and a thrown exception; in
					// both cases handleError is called exactly once.
					if(byResponse == null)
					{
						if(clCallBack != null)
						{
							clCallBack.handleError();
						}
					}
					else
					{
						CLFocusController.getInstance().handleResponse(iReqType, byResponse, clCallBack, objRequestCache);
					}
				}
				catch(Exception ex)
				{
					// A failing response handler does not make the request fail, so no handleError.
					CLLogger.logErrorEvent("Request " + iReqType + " handler failed: " + ex.toString());
				}
				finally
				{
					// close() is posted, not done here: handlers may have queued GUI work that still
					// uses the dialog (CLSyncUtil hides it), and the FIFO queue runs that first.
					if(isDialog)
					{
						CLStatusThread.close();
					}
					// Cleared after close is posted, so a show for the next request is queued
					// behind that close and is not dismissed by it.
					isStarted = false;
				}
			}
		}, "CLConnectionThread-" + iReqType);
		try
		{
			// If the thread cannot be started, the dialog and flag are undone and the exception
			// goes to the caller.
			clThread.start();
		}
		catch(RuntimeException ex)
		{
			if(isDialog)
			{
				CLStatusThread.close();
			}
			isStarted = false;
			throw ex;
		}
	}

	/**
	 * The Activity behind the context (a view's context may wrap it), or null.
	 */
	private static Activity getActivity(Context context)
	{
		// Walks the chain of wrapped contexts until an Activity or a non-wrapper is reached. A
		// finishing Activity counts as none, so no dialog is shown.
		while(context instanceof ContextWrapper && !(context instanceof Activity))
		{
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity && !((Activity) context).isFinishing() ? (Activity) context : null;
	}

	/**
	 * HTTP POST of the body; returns the whole reply body on status 200, else null.
	 */
	private byte[] post(String sUrl, byte[] byData, String sContentType) throws Exception
	{
		HttpURLConnection clConnection = (HttpURLConnection) new URL(sUrl).openConnection();
		try
		{
			clConnection.setConnectTimeout(CONNECT_TIMEOUT);
			clConnection.setReadTimeout(READ_TIMEOUT);
			clConnection.setDoInput(true);
			clConnection.setDoOutput(true);
			clConnection.setUseCaches(false);
			// setDefaultUseCaches changes the default for connections opened later, not only for
			// this one.
			clConnection.setDefaultUseCaches(false);
			clConnection.setRequestMethod("POST");
			clConnection.setRequestProperty("Content-Language", "en-US");
			clConnection.setRequestProperty("Content-Type", sContentType);
			// Fixed-length mode sends Content-Length and streams the body without buffering it, so
			// exactly byData.length bytes must be written.
			clConnection.setFixedLengthStreamingMode(byData.length);

			OutputStream clOut = clConnection.getOutputStream();
			clOut.write(byData);
			clOut.flush();
			clOut.close();

			// Any status other than 200, including other 2xx codes, yields null.
			int iStatusCode = clConnection.getResponseCode();
			if(iStatusCode != HttpURLConnection.HTTP_OK)
			{
				CLLogger.logErrorEvent("Response Status : " + iStatusCode + " for " + sUrl);
				return null;
			}

			InputStream clIn = clConnection.getInputStream();
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] byBuffer = new byte[8192];
			int iRead;
			// The whole body is read into memory until end of stream.
			while((iRead = clIn.read(byBuffer)) != -1)
			{
				bout.write(byBuffer, 0, iRead);
			}
			clIn.close();
			return bout.toByteArray();
		}
		finally
		{
			// Disconnect runs on every path, including failures.
			clConnection.disconnect();
		}
	}
}
