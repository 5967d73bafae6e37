/*
 * Stand-in for the back-office server the app talks to, which can't be had here: a small working
 * replacement of it. It listens on 127.0.0.1, answers POST /fom/controller/mobile.<Controller>,<method>
 * with the bytes CLFocusController reads for that request (HTTP 200), and computes every answer from
 * its store (CLStore), loaded from the seed shipped beside this file and changed by what the app
 * saves.
 */
package com.zennoza.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * The server. Handlers are kept by URL method name; each handler file of this package has a static
 * register(CLStubServer) that registers its methods, and is listed once in HANDLER_SETS.
 * <pre>
 *   CLStubServer clServer = CLStubServer.start(0);	// a free port
 *   Constants.DEMO_SERVER = "127.0.0.1"; Constants.DEMO_SERVER_PORT = clServer.getPort();
 *   ... clServer.getStore().getUser("ZT01", "admin").iLogoutCount ...
 *   clServer.stop();
 * </pre>
 */
public class CLStubServer
{
	/** The port main() uses without an argument. */
	public static final int		DEFAULT_PORT	= 18585;

	/** The handler files of this package: add one line per new file. */
	static final List<Consumer<CLStubServer>>	HANDLER_SETS	= List.of(
			CLCompanyHandlers::register,
			CLDashletHandlers::register,
			CLPickListHandlers::register);

	private final CLStore					clStore;
	private final Map<String, CLHandler>	mHandlers		= new LinkedHashMap<String, CLHandler>();
	private final List<String>				lRequestLog		= Collections.synchronizedList(new ArrayList<String>());
	private HttpServer						clHttp;
	private ExecutorService					clExecutor;
	/** Print each request and its outcome to stdout (main() sets it). */
	public volatile boolean					isVerbose;

	public CLStubServer(CLStore clStore)
	{
		this.clStore = clStore;
		for(Consumer<CLStubServer> clSet : HANDLER_SETS)
			clSet.accept(this);
	}

	/** Starts a server with the shipped seed on 127.0.0.1:iPort (0 = a free port). */
	public static CLStubServer start(int iPort) throws IOException
	{
		return start(iPort, CLStore.load());
	}

	/** Starts a server with the given store on 127.0.0.1:iPort (0 = a free port). */
	public static CLStubServer start(int iPort, CLStore clStore) throws IOException
	{
		CLStubServer clServer = new CLStubServer(clStore);
		clServer.listen(iPort);
		return clServer;
	}

	void listen(int iPort) throws IOException
	{
		clHttp = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), iPort), 0);
		clHttp.createContext("/", this::serve);
		clExecutor = Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "stub-server");
			thread.setDaemon(true);
			return thread;
		});
		clHttp.setExecutor(clExecutor);
		clHttp.start();
	}

	public int getPort()
	{
		return clHttp.getAddress().getPort();
	}

	/** "http://127.0.0.1:port/fom", what the app's URLs start with. */
	public String getBaseUrl()
	{
		return "http://127.0.0.1:" + getPort() + "/fom";
	}

	public CLStore getStore()
	{
		return clStore;
	}

	public void stop()
	{
		if(clHttp != null)
			clHttp.stop(0);
		if(clExecutor != null)
			clExecutor.shutdownNow();
	}

	/** Registers (or replaces) the handler of a URL method, e.g. "getReport". */
	public void register(String sMethod, CLHandler clHandler)
	{
		mHandlers.put(sMethod, clHandler);
	}

	public CLHandler getHandler(String sMethod)
	{
		return mHandlers.get(sMethod);
	}

	public Set<String> getMethods()
	{
		return mHandlers.keySet();
	}

	/**
	 * One line per request served: "<reqType> <Controller>,<method> <company>/<user> -> <HTTP status>".
	 */
	public List<String> getRequestLog()
	{
		synchronized(lRequestLog)
		{
			return new ArrayList<String>(lRequestLog);
		}
	}

	/** Reads the URL method and body, runs its handler against the store, writes the reply. */
	void serve(HttpExchange exchange) throws IOException
	{
		int iStatus = 200;
		byte[] byReply = new byte[0];
		String sLog;
		try
		{
			byte[] byBody;
			try(InputStream in = exchange.getRequestBody())
			{
				byBody = in.readAllBytes();
			}
			String sPath = exchange.getRequestURI().getRawPath().replace("%2C", ",").replace("%2c", ",");
			int iMobile = sPath.indexOf("/controller/mobile.");
			int iComma = sPath.indexOf(',', Math.max(iMobile, 0));
			if(iMobile < 0 || iComma < 0)
			{
				iStatus = 404;
				sLog = "? " + sPath;
			}
			else
			{
				String sController = sPath.substring(iMobile + "/controller/mobile.".length(), iComma);
				String sMethod = sPath.substring(iComma + 1);
				CLHandler clHandler = mHandlers.get(sMethod);
				if(clHandler == null)
				{
					iStatus = 404;
					sLog = "? " + sController + "," + sMethod;
				}
				else
				{
					CLRequest req = new CLRequest(clStore, sController, sMethod, byBody);
					sLog = req.getReqType() + " " + sController + "," + sMethod + " " + req.sCode + "/" + req.sUser;
					if(isVerbose)
						System.out.println("<- " + req);
					try
					{
						CLReply out = new CLReply();
						synchronized(clStore)
						{
							clHandler.handle(req, out);
						}
						byReply = out.toByteArray();
					}
					catch(CLRequest.CLRefused ex)
					{
						iStatus = ex.iHttpStatus;
						sLog += " (" + ex.getMessage() + ")";
					}
				}
			}
		}
		catch(Exception ex)
		{
			iStatus = 500;
			sLog = "! " + exchange.getRequestURI() + " " + ex;
			ex.printStackTrace();
		}
		sLog += " -> " + iStatus;
		lRequestLog.add(sLog);
		if(isVerbose)
			System.out.println("-> " + sLog + (iStatus == 200 ? ", " + byReply.length + " bytes" : ""));
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(iStatus, byReply.length == 0 ? -1 : byReply.length);
		try(OutputStream out = exchange.getResponseBody())
		{
			out.write(byReply);
		}
	}

	/** Runs the server on the port given as first argument (default DEFAULT_PORT) until killed. */
	public static void main(String[] args) throws IOException
	{
		int iPort = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		CLStubServer clServer;
		try
		{
			clServer = start(iPort);
		}
		catch(java.net.BindException ex)
		{
			System.err.println("Port " + iPort + " is in use; give another one (0 = any free port) as argument.");
			System.exit(1);
			return;
		}
		clServer.isVerbose = true;
		CLStore clStore = clServer.getStore();
		System.out.println("Stub back-office server on " + clServer.getBaseUrl() + " (port " + clServer.getPort() + ")");
		for(CLCompany clCompany : clStore.getCompanies())
			for(CLUser clUser : clStore.getUsers(clCompany.sCode))
				System.out.println("  " + clCompany.getDisplayName() + "  " + clUser.sName + " / " + clUser.sPwd + (clUser.isBlocked ? "  (blocked)" : ""));
		System.out.println("Methods: " + clServer.getMethods());
	}
}
