package com.app.ui;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.app.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Camera demo on layout main: a live preview in FrameLayout preview and a button that takes a
 * picture and saves it as a JPEG file in the app's files folder. The camera is opened on resume
 * and released on pause.
 */
@SuppressWarnings("deprecation")
public class CLCameraApiDemo extends Activity {
	private static final String TAG = "CLCameraApiDemo";
	private Camera clCamera = null;
	private CLCameraPreview clPreview = null;

	/**
	 * Saves the JPEG bytes to a new file, then restarts the preview that takePicture stopped.
	 */
	private Camera.PictureCallback clJpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] byData, Camera camera) {
			// getExternalFilesDir returns null when external storage is not available; the
			// internal files folder is used then.
			File dir = getExternalFilesDir(null);
			if (dir == null)
				dir = getFilesDir();
			// The name is unique per millisecond, so a second picture taken within the same
			// millisecond would overwrite the first.
			File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				fos.write(byData);
				Toast.makeText(CLCameraApiDemo.this, "Image saved " + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Log.d(TAG, "save: " + e);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
			}
			// takePicture leaves the preview stopped, so it is restarted here or the next click
			// finds no running preview. The camera may have been released by onPause before this
			// callback runs, hence the null check.
			if (clCamera != null) {
				try {
					clCamera.startPreview();
				} catch (Exception e) {
					Log.d(TAG, "startPreview: " + e);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		findViewById(R.id.buttonClick).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clCamera != null) {
					try {
						// Only the JPEG callback is given, so no shutter sound hook and no raw
						// data. A click while a capture is still running throws, and the exception
						// is logged.
						clCamera.takePicture(null, null, clJpegCallback);
					} catch (Exception e) {
						Log.d(TAG, "takePicture: " + e);
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		clCamera = getCameraInstance();
		if (clCamera == null)
			Toast.makeText(this, R.string.camera_not_availabe, Toast.LENGTH_SHORT).show();
		// The preview is built even with a null camera; it guards every camera call, so the frame
		// then shows an empty surface.
		clPreview = new CLCameraPreview(this, clCamera);
		FrameLayout previewFrame = (FrameLayout) findViewById(R.id.preview);
		// onResume runs after every pause. Clearing the frame keeps exactly one preview surface in
		// it.
		previewFrame.removeAllViews();
		previewFrame.addView(clPreview);
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseCamera();
	}

	/**
	 * Takes the preview out of its frame and releases the camera, whether or not the preview's
	 * surface was destroyed first.
	 */
	private void releaseCamera() {
		if (clPreview != null) {
			((FrameLayout) findViewById(R.id.preview)).removeView(clPreview);
			clPreview.releaseCamera();
			clPreview = null;
		}
		// The camera object is the one handed to the preview, which already released it. Here only
		// the reference is dropped.
		clCamera = null;
	}

	/**
	 * Returns null when the camera is in use or absent.
	 */
	private Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {
			Log.d(TAG, "open: " + e);
		}
		return c;
	}
}
