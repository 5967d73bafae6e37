/*
 * Compares the installed package's versionCode, read through PackageManager, with a given code to
 * tell whether a newer version exists.
 */
package com.zennoza.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class CLVersionUtil {

	public static boolean isLatestVersionAvailable(Context context,
			int iLatestVersionCode) {
		int iCurentVersion = CLVersionUtil.getVersionCode(context);
		// True only when the installed code is positive and lower: 5 against 7 gives true, 7
		// against 7 false, and 0 from a failed lookup false.
		if ((iCurentVersion > 0 && iCurentVersion != iLatestVersionCode)
				&& (iCurentVersion < iLatestVersionCode)) {
			return true;
		}
		return false;
	}

	public static int getVersionCode(Context context) {
		int i = 0;
		try 
		{
			if(context != null)
			{
				PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				return packInfo.versionCode;
			}
		} 
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Returns 0 when the context is null or the package is not found.
		return i;
	}
}
