package com.app.ui;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Live camera preview drawn into a surface. The camera may be null (busy or absent), so every call
 * on it is guarded; the preview releases the camera when its surface goes away, because its hosts
 * do not.
 */
@SuppressWarnings("deprecation")
public class CLCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "CLCameraPreview";
	private Camera clCamera;

	public CLCameraPreview(Context context, Camera camera) {
		super(context);
		this.clCamera = camera;
		SurfaceHolder clHolder = getHolder();
		clHolder.addCallback(this);
		// Needed before Android 3.0 for the camera to draw into the surface.
		clHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview(holder);
	}

	/**
	 * A size or format change needs the preview stopped and started again on the same surface.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int iFormat, int iWidth, int iHeight) {
		// A change can arrive with no surface, and then there is nothing to show the preview on.
		if (holder.getSurface() == null)
			return;
		// stopPreview ignores a preview that is not running, so the first change right after
		// surfaceCreated is harmless.
		stopPreview();
		startPreview(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// After this the camera is null, so a later surfaceCreated starts nothing. A new camera
		// and preview come only from the activity's onResume.
		releaseCamera();
	}

	/**
	 * Stops the preview and releases the camera; safe to call more than once.
	 */
	public void releaseCamera() {
		if (clCamera != null) {
			stopPreview();
			try {
				clCamera.release();
			} catch (Exception e) {
				Log.d(TAG, "release: " + e);
			}
			// Dropping the reference turns every later call into a no-op.
			clCamera = null;
		}
	}

	private void startPreview(SurfaceHolder holder) {
		if (clCamera == null)
			return;
		try {
			// The display must be set before startPreview, or the preview has nowhere to draw.
			clCamera.setPreviewDisplay(holder);
			clCamera.startPreview();
		} catch (Exception e) {
			Log.d(TAG, "startPreview: " + e);
		}
	}

	private void stopPreview() {
		if (clCamera == null)
			return;
		try {
			clCamera.stopPreview();
		} catch (Exception e) {
			// the preview was not running
		}
	}
}
