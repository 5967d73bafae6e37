/*
 * Static wrappers over android.util.Log that tag each message with one shared tag, "Focus" until
 * setSource replaces it for all later calls.
 */
package com.zennoza.util;

import android.util.Log;

/**
 * System Logger event
 * 
 * 
 */
public class CLLogger {

	static String SOURCE = "Focus";

	public static void setSource(String sSource) {

		SOURCE = sSource;
	}
	
	public static void logDebugEvent(String msg) {

		Log.d(SOURCE, msg);
	}
	
	public static void logInformationEvent(String msg) {

		Log.i(SOURCE, msg);
	}

	public static void logWarningEvent(String msg) {

		Log.w(SOURCE, msg);
	}

	public static void logErrorEvent(String msg) {

		Log.e(SOURCE, msg);
	}

	public static void logSevereErrorEvent(String msg) {

		// Severe errors log at error level with a "Server-side:" prefix.
		Log.e(SOURCE, "Server-side:"+msg);
	}

	public static void logAlwaysEvent(String msg) {

		// "Always" events log at verbose level.
		Log.v(SOURCE, msg);
	}
}
