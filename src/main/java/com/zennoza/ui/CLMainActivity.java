/*
 * Decides at startup where the app goes, then holds the company settings that the other screens
 * read. On each resume it checks that the top activity of the most recent task is this class or
 * com.zennoza.ui.CLActivity, and finishes otherwise. If a company configuration record is stored,
 * it asks the server for the user configuration; if none is stored, it opens the company
 * configuration screen. The server reply arrives in handleResponse, which fills the static company
 * holder, saves the logo and replaces the stored dashlets, then restarts the notification service
 * and opens the dashlet menu screen. Static getters return defaults until the holder exists.
 */
package com.zennoza.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennoza.Constants;
import com.zennoza.db.CLDBStore;
import com.zennoza.net.CLFocusController;
import com.zennoza.net.CLStatusThread;
import com.zennoza.net.IConnection;
import com.zennoza.service.CLLocationTracker;
import com.zennoza.service.CLNotifyService;
import com.zennoza.ui.comp.CLConfigureDashlets;
import com.zennoza.ui.holder.CLBaseHld;
import com.zennoza.ui.holder.CLCompanyHld;
import com.zennoza.ui.holder.CLConfigHld;
import com.zennoza.util.CLLogger;
import com.zennoza.util.CLUIUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CLMainActivity extends Activity implements IConnection{
	
	/**
	 * Points at the most recently resumed instance; it stays null until the first onResume.
	 */
	private static CLMainActivity _clMainActivity = null;
	/**
	 * Created lazily. Because onCreate calls getGUIHandler first, the Handler is bound to the main
	 * thread's looper.
	 */
	private static Handler _handler = null;
	/**
	 * Shared by all instances and filled by setUserConfig or handleResponse; while it is null,
	 * every getter below returns its default.
	 */
	private static CLCompanyHld clCompany = null;
	private Intent homeIntent = null, configIntent = null;
	/**
	 * Holds the configured company name, cut off after its last ")".
	 */
	public static String COMPANY_NAME = "";
	private CLLocationTracker clTracker = null;
	
	public static CLMainActivity getInstance(){
		return _clMainActivity;
	}	
	
	public static Handler getGUIHandler(){
		if (_handler == null) _handler = new Handler();
		return _handler;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Creates the shared handler on the UI thread, so runnables posted later from other
	    // threads run on the UI thread.
	    getGUIHandler();
	    
	    CLLogger.setSource(getResources().getString(R.string.app_name));
	    
	    // get app info
		ApplicationInfo ai;
		try {
			// GET_META_DATA is needed for metaData to be filled; the "isdemo" flag defaults to
			// false when absent.
			ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
		    // check whether demo or not
		    Constants.IS_DEMO = ai.metaData.getBoolean("isdemo", false);
		    
		    // start tracking the location
		    clTracker = new CLLocationTracker();			    
		    // The tracker is only created when the package lookup succeeds; otherwise
		    // getLocationTracker returns null.
		    clTracker.initLocation(getApplicationContext());
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}			    
	}
	
	public CLLocationTracker getLocationTracker(){
		return clTracker;
	}
	
	@Override
    protected void onResume() {
	    super.onResume();
	    
	    try{
	    	// Set before the task check, so getInstance refers to this activity even when it then
	    	// finishes itself.
	    	_clMainActivity = this;

		    ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		    // getRunningTasks lists the most recent task first, so index 0 is the current task and
		    // its top activity decides what happens next.
		    List< RunningTaskInfo > taskInfo = activityManager.getRunningTasks(Integer.MAX_VALUE);
		    String sLastActivity = taskInfo.get(0).topActivity.getClassName().toString();

		    // Any other activity on top makes this one finish instead of loading the
		    // configuration; exceptions, such as an empty task list, are only logged.
		    if (!sLastActivity.equals(CLMainActivity.class.getName()) && !sLastActivity.equals("com.zennoza.ui.CLActivity")){
		    	finish();
		    }		    
		    else {
		    	checkCompanyConfiguration();
		    }		    
		} 
		catch (Exception e) {
			CLLogger.logErrorEvent(e.toString());
		}	    
	}
	
	@Override
    protected void onDestroy() {
	    super.onDestroy();
	    // Dismisses the shared progress dialog so it does not outlive the activity.
	    closeProgressBar();
	}
	
	/**
	 * Builds the holder on the first call; later calls overwrite each field in place, so code
	 * holding the same holder sees the new values.
	 */
	public void setUserConfig(String sCompanyCode, String sUser, String[] sTagNames, long lAccDate, boolean isEnableCfgDashlets, 
			byte byDecimalFormats, String sCurrencyInfo, boolean isCreditLimitChk, byte byActionOnCreditLimitChk, 
			boolean isNegativeStockChk, boolean isOpenEndedAccts, long lPrinterWaitTime){
		if (clCompany == null){
			clCompany = new CLCompanyHld(sCompanyCode, sUser, sTagNames, lAccDate, isEnableCfgDashlets, byDecimalFormats, sCurrencyInfo,
					isCreditLimitChk, byActionOnCreditLimitChk, isNegativeStockChk, isOpenEndedAccts, lPrinterWaitTime);
		}
		else {
			clCompany.setCompanyCode(sCompanyCode);
			clCompany.setUser(sUser);
			clCompany.setTagNames(sTagNames);
			clCompany.setAccDate(lAccDate);
			clCompany.setEnableCfgDashlets(isEnableCfgDashlets);
			clCompany.setDecimalFormats(byDecimalFormats);
			clCompany.setCurrencyInfo(sCurrencyInfo);
			clCompany.setCreditLimitChk(isCreditLimitChk);
			clCompany.setActionOnCreditLimitChk(byActionOnCreditLimitChk);
			clCompany.setNegativeStockChk(isNegativeStockChk);
			clCompany.setOpenEndedAccts(isOpenEndedAccts);
			clCompany.setPrinterWaitTime(lPrinterWaitTime);
		}
	}
	
	public void setCompanyName(String sCompanyName){
		// Keeps the text up to and including the last ")", so "Acme (01) Main" becomes "Acme
		// (01)"; with no ")", lastIndexOf gives -1 and the name becomes "".
		COMPANY_NAME = sCompanyName.substring(0, sCompanyName.lastIndexOf(")") + 1); 
	}
	
	public static String[] getTagNames(){
		return (clCompany != null) ? clCompany.getTagNames() : null;
	}
	
	public static long getAccountDate(){
		return (clCompany != null) ? clCompany.getAccDate() : 0;
	}
	
	public static String getCompanyCode(){
		return (clCompany != null) ? clCompany.getCompanyCode() : null;
	}
	
	public static String getCompanyName(){
		return COMPANY_NAME;
	}
	
	public static boolean isEnableCfgDashlets(){
		return (clCompany != null ? clCompany.isEnableCfgDashlets() : false);
	}

	public static byte getDecimalFormats(){
		return (clCompany != null) ? clCompany.getDecimalFormats() : 0;	
	}
	
	/**
	 * Instance getters read the same static holder as the static ones.
	 */
	public boolean isCreditLimitChk(){		
		return (clCompany != null) ? clCompany.isCreditLimitChk() : false;
	}

	public byte getActionOnCreditLimitChk(){
		// Returns -1 when no holder has been loaded.
		return (clCompany != null) ? clCompany.getActionOnCreditLimitChk() : -1;
	}
	
	public boolean isNegativeStockChk(){
		return (clCompany != null) ? clCompany.isNegativeStockChk() : false;
	}
	
	public boolean isOpenEndedAccts(){
		return (clCompany != null) ? clCompany.isOpenEndedAccts() : false;
	}
	
	public long getPrinterWaitTime(){
		return (clCompany != null) ? clCompany.getPrinterWaitTime() : 0;
	}
	
	/**
	 * Splits the currency info on "|" and keeps empty fields. For "INR|Rs", false gives "INR" and
	 * true gives "Rs". It returns "" when the info is null or has no "|", and null when no holder
	 * exists.
	 */
	public static String getDefCurrency(boolean isSymbol){
		String sCurrency = null;
		if (clCompany != null){
			String sCurrInfo = clCompany.getCurrencyInfo();
			if (sCurrInfo != null && (sCurrInfo.indexOf("|") != -1)){
				String[] sVals = sCurrInfo.split("\\|", -1);
				sCurrency = (isSymbol ? sVals[1] : sVals[0]);
			}
			else {
				sCurrency = "";
			}
		}
		return sCurrency;
	}
	
	private void checkCompanyConfiguration(){
		// Reads the stored configuration record; null means no company has been configured yet.
		CLConfigHld clConfig = CLDBStore.getInstance(this).getConfigStore().getRecord();
		if (clConfig != null){
			try{
				// set the FOCUS server
				CLFocusController.getInstance().setConfigHld(clConfig);
				// set the company name
				CLMainActivity.COMPANY_NAME = clConfig.getCompanyName();
				// Same trimming to the last ")" as setCompanyName.
				CLMainActivity.COMPANY_NAME = CLMainActivity.COMPANY_NAME.substring(0, CLMainActivity.COMPANY_NAME.lastIndexOf(")") + 1);
				// get the user config details
				CLFocusController.getInstance().getUserConfig(this, this);
			}
			catch(Exception e){
				CLLogger.logErrorEvent(e.toString());
			}			
		}
		else{
			closeProgressBar();
			// Reuses the intent set through setConfigIntent if there is one.
			if (configIntent == null) configIntent = new Intent(this, CLConfigureCompany.class);
			startActivity(configIntent);				
		}
	}

	/**
	 * Status updates from the connection are ignored here.
	 */
	public void setStatus(String sStatus) {		
	}

	public void handleResponse(int iRequestType, Object[] objResponse, Object[] objReqCacheData) {
		
		// 1407: user configuration response
		if (iRequestType == CLFocusController.REQ_GET_USER_CONFIG){
			if (objResponse != null){
				// The response is positional: 0 dashlets, 1 tag names, 2 account date, 3 dashlet
				// flag, 4 decimal formats, 5 logo bytes, 6 company code, 7 notification interval,
				// 8 logo name, 9 currency info, 10 to 14 credit, stock, account and printer
				// settings.
				CLBaseHld[] clDashlets = (CLBaseHld[]) objResponse[0];
				// Unboxing to long; a null or non-Long entry throws here, before any field is set.
				long lTimeBwNotifications = (Long)objResponse[7];
				if (clCompany == null){
					clCompany = new CLCompanyHld();
				}
				clCompany.setTagNames((String [])objResponse[1]);
				clCompany.setAccDate((Long)objResponse[2]);
				clCompany.setEnableCfgDashlets((Boolean)objResponse[3]);
				clCompany.setDecimalFormats((Byte)objResponse[4]);
				clCompany.setCompanyCode((String)objResponse[6]);
				clCompany.setCurrencyInfo((String)objResponse[9]);
				clCompany.setCreditLimitChk((Boolean)objResponse[10]);
				clCompany.setActionOnCreditLimitChk((Byte)objResponse[11]);
				clCompany.setNegativeStockChk((Boolean)objResponse[12]);
				clCompany.setOpenEndedAccts((Boolean)objResponse[13]);
				clCompany.setPrinterWaitTime((Long)objResponse[14]);

				// Save the logo
				String sLogoFileName = (String) objResponse[8];
				// Logo bytes are written only after the file name is committed to preferences. A
				// null name clears the preference and skips the write.
				if (saveLogoFile(getApplicationContext(), sLogoFileName)){
					CLMainActivity.saveInternalFile(getApplicationContext(), sLogoFileName, (byte[])objResponse[5]);
				}

				// save the dashlet details
				if (saveDashlets(this, clDashlets)){
					// close progress bar
					closeProgressBar();
					showMenuScreen(lTimeBwNotifications);
				}
			}
		}
	}
	
	public void showMenuScreen(long lTimeBwNotifications){     
		// start the service that will get the notifications
		Intent intent = new Intent(getApplicationContext(), CLNotifyService.class);

		// A running service is stopped first, so it restarts with the new interval instead of
		// keeping the old one.
		if (CLNotifyService.isRunning){
			CLNotifyService.isRunning = false;
			stopService(intent);
		}
		
		// An interval of 0 or less leaves the notification service stopped.
		if (!CLNotifyService.isRunning && lTimeBwNotifications > 0){
			Bundle bundle = new Bundle();
			// set the time interval
			bundle.putLong("lTimeBwNotifications", lTimeBwNotifications);
			intent.putExtras(bundle);			
			startService(intent);
		}
		
		// Show main menu screen
		if (homeIntent == null) homeIntent = new Intent(getApplicationContext(), CLConfigureDashlets.class);
		// Tells the dashlet screen to open in menu mode.
		Bundle bundle = new Bundle();
		bundle.putBoolean("isShowMenu", true);
		homeIntent.putExtras(bundle);			
		// CLEAR_TOP removes activities above an existing instance of the target, and NEW_TASK is
		// required because the intent uses the application context.
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(homeIntent);
		
	}
	
	public void setHome(Intent homeIntent){
		this.homeIntent = homeIntent;
	}	
	
	public void setConfigIntent(Intent configIntent){
		this.configIntent = configIntent;
	}		

	public Intent getConfigIntent(){
		return this.configIntent;
	}
	
	/**
	 * The dialog is owned by CLStatusThread as a static field; it is set to null after dismissal,
	 * so repeat calls do nothing.
	 */
	public void closeProgressBar(){
		if (CLStatusThread.progressDialog != null){
			CLStatusThread.progressDialog.dismiss();
			CLStatusThread.progressDialog = null;
		}		
	}
	
	public static boolean saveDashlets(Context context, CLBaseHld[] clDashletHlds) {
		try{
			if (clDashletHlds != null){
				// Deletes all stored dashlets before inserting, so the store mirrors the array. A
				// failure midway leaves a partial set and returns false.
				CLDBStore.getInstance(context).getDashletStore().deleteAll();
				for (short iDashletIndex = 0; iDashletIndex < clDashletHlds.length; iDashletIndex++){
					CLDBStore.getInstance(context).getDashletStore().addRecord(clDashletHlds[iDashletIndex]);
				}
				return true;
			}
		}
		catch(Exception e){
			CLLogger.logErrorEvent(e.toString());
		}

		return false;
	}
	
	
	/**
	 * Any failed request sends the user back to the company configuration screen.
	 */
	public void handleError() {
		closeProgressBar();
		if (configIntent == null) configIntent = new Intent(this, CLConfigureCompany.class);
		startActivity(configIntent);
	}
	
	public static void  saveInternalFile(Context context, String sFileName, byte[] byData) {
	    if (byData != null){
	    	try {
				// MODE_PRIVATE replaces an existing file of the same name; null data writes
				// nothing and leaves any old file in place.
				FileOutputStream fos = context.openFileOutput(sFileName,Context.MODE_PRIVATE); 
			    fos.write(byData);
			    fos.close();	 
			} catch (FileNotFoundException e) {			
				e.printStackTrace();
			} catch (IOException e) {				
				e.printStackTrace();
			}   
	    }
	}	
	
	public ViewGroup getCompanyHeaderView(Context context, byte byCompanyViewId){

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams companyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);	

		companyParams.leftMargin = 5;	
		companyParams.rightMargin = 3;					

		// Gradient from light to dark grey, top to bottom, for the header bar background.
		GradientDrawable logoBarGradient = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { Color.parseColor("#FAFAFA"), Color.parseColor("#848484"), Color.parseColor("#424242") }); 

		// Gets the logo already capped at 60 pixels per side by getCompanyLogo.
		Bitmap bitmap = getCompanyLogo(context, true);
		ImageView imgCompanyLogo = new ImageView(context);
		if (bitmap != null){
			// Each logo dimension is passed through CLUIUtil.toDip before the bitmap is rescaled.
			int width = CLUIUtil.toDip(context, bitmap.getWidth());
			int height = CLUIUtil.toDip(context, bitmap.getHeight());
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			imgCompanyLogo.setImageBitmap(bitmap);

			// logo holder
			imgCompanyLogo.setLayoutParams(logoParams);
		}
		else{
			// Falls back to the bundled logo when no stored logo file can be decoded.
			imgCompanyLogo.setBackgroundResource(R.drawable.focus_logo);
		}	

		TextView txtCompanyName = new TextView(context);
		// The id is applied only when it is positive, so callers pass 0 to leave the view without
		// an id.
		if (byCompanyViewId > 0){
			txtCompanyName.setId(byCompanyViewId);
		}
		// Reads the static name, which is "" until a configuration has been loaded.
		txtCompanyName.setText(CLMainActivity.COMPANY_NAME);
		txtCompanyName.setLayoutParams(companyParams);
		txtCompanyName.setTextColor(Color.BLACK);
		txtCompanyName.setSingleLine(true);
		txtCompanyName.setGravity(Gravity.RIGHT);
		txtCompanyName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);	
		txtCompanyName.setEllipsize(TextUtils.TruncateAt.END);


		LinearLayout logoLayout = new LinearLayout(context);
		logoLayout.setLayoutParams(layoutParams);
		logoLayout.setGravity(Gravity.CENTER_VERTICAL);
		logoLayout.setBackgroundDrawable(logoBarGradient);

		logoLayout.addView(imgCompanyLogo);
		logoLayout.addView(txtCompanyName);


		return logoLayout;

	}	

	public Bitmap getCompanyLogo(Context context, boolean isScale) {	     
		Bitmap bitmap = null;

		String sLogoFileName = getLogoFileName(context.getApplicationContext());
		if (sLogoFileName != null){
			File filePath = context.getFileStreamPath(sLogoFileName);	  
			// A preference pointing to a deleted file yields null, and the header then uses the
			// bundled logo.
			if (filePath.exists()){	            
				bitmap = BitmapFactory.decodeFile(filePath.toString());
				if (isScale && bitmap != null){								
					int iWidth = bitmap.getWidth();
					int iHeight = bitmap.getHeight();
					// Each side is capped at 60 on its own, so the aspect ratio can change: 120x40
					// becomes 60x40, while 50x30 stays the same.
					if (iWidth > 60) iWidth = 60; 
					if (iHeight > 60) iHeight = 60; 
					bitmap = Bitmap.createScaledBitmap(bitmap, iWidth, iHeight, true);
				}
			}   
		}

		return bitmap;
	}

	public boolean saveLogoFile(Context context, String sLogoFileName) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		if (sLogoFileName != null && context != null){
			editor.putString("COMPANY_LOGO", sLogoFileName);
			// commit returns whether the write reached storage, which gates saving the logo bytes.
			return editor.commit();
		}
		else{
			// Clearing the key makes getLogoFileName return null, so the header falls back to the
			// bundled logo.
			editor.remove("COMPANY_LOGO");
			editor.commit();	    	
		}

		return false;
	}

	public String getLogoFileName(Context context) {
		if (context != null){
			// The name comes from default shared preferences, where saveLogoFile stores it.
			return PreferenceManager.getDefaultSharedPreferences(context).getString("COMPANY_LOGO", null);
		}

		return null;
	}
	
	public void showVersionCompatibleMsg(final Context context){
		
		try{
			// Posted to the GUI handler so the dialog is built on the main thread even when this
			// is called from a network thread.
			getGUIHandler().post(new Runnable(){

				@Override
				public void run() {
							AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
							alertbox.setTitle(R.string.warning);
							alertbox.setIcon(android.R.drawable.ic_dialog_alert);
							alertbox.setMessage(R.string.version_incompatible_msg);		
							alertbox.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {											
									
									// The download link is the server URL plus the package file
									// name, which depends on the demo flag; nothing opens when no
									// URL is set.
									String sUrl = CLFocusController.getInstance().getServerUrl();
									if (sUrl != null){
										if (Constants.IS_DEMO){
											sUrl += "/FocusDemo.apk";
										}
										else{
											sUrl += "/Focus.apk";
										}
										Intent updateIntent = new Intent(Intent.ACTION_VIEW);
										updateIntent.setData(Uri.parse(sUrl));
										// ACTION_VIEW hands the URL to whatever app handles it,
										// usually a browser that downloads the package.
										startActivity(updateIntent); 
									}									
								}
							});
							alertbox.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {											
									// Cancel ends the whole process with status 1, because the app
									// cannot continue with an incompatible server.
									System.exit(1);
								}
							});
							alertbox.show();	
				}						
			});
		}
		catch(Exception e){
			CLLogger.logErrorEvent(e.toString());
		}
	}
	
}
