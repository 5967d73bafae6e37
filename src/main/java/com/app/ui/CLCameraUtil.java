package com.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.app.R;

/**
 * 
 * @usage - The APIs used by the application to open the camera, take a picture,
 *          preview the picture and press OK button. 
 *
 */
public class CLCameraUtil 
{
	/**
	 * Process-wide state shared with CLCameraActivity, which reads it from its own onCreate. It is
	 * never cleared here, so old data and callbacks stay around until replaced.
	 */
	private ICameraCallback clCallback;
	private byte[] data;
	private static CLCameraUtil cameraUtil =null;

	/**
	 * Lazy singleton without synchronization; it is meant for use on the main thread.
	 */
	public static CLCameraUtil getInstance(){
		if(cameraUtil == null)
			cameraUtil = new CLCameraUtil();

		return cameraUtil;
	}
	
	/**
	 * @return the clCallback
	 */
	public ICameraCallback getClCallback() {
		return clCallback;
	}

	/**
	 * @param clCallback the clCallback to set
	 */
	public void setClCallback(ICameraCallback clCallback) {
		this.clCallback = clCallback;
	}

	/**
	 * @return the data
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * Provides the APIs to initialize the camera, load data and callback APIs of the caller.
	 * @usage : This will check the availability of the camera device and takes you to the camera preview screen
	 * @param activity
	 * @param clCallback
	 * @param data
	 */
	public void initCamera(Activity activity,ICameraCallback clCallback,byte[] data)
	{

		// The callback is stored even when no camera exists or activity is null, replacing any
		// earlier one.
		this.clCallback = clCallback;
		if(activity!=null)
		{
			// whether this device has a back or front camera
			boolean isCamera = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) || activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
			if(isCamera)
			{
				Intent intent =new Intent(activity,CLCameraActivity.class);
				// Data is stored just before the start so the activity sees it in onCreate; null
				// data opens a plain capture screen.
				this.data = data;
				activity.startActivity(intent);

			}
			else
			{
				AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
				alertbox.setTitle(R.string.title_warning);
				alertbox.setIcon(android.R.drawable.ic_dialog_alert);
				alertbox.setMessage(R.string.camera_not_availabe);

				// Not cancelable; only the OK button closes it, and OK has no listener.
				alertbox.setCancelable(false);
				alertbox.setNeutralButton(android.R.string.ok,null);
				alertbox.show();
			}
		}


	}

	public interface ICameraCallback
	{
		public void onClickOk(byte[] byData);
	}

}
