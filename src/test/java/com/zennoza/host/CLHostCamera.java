package com.zennoza.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * The device's camera: Robolectric's camera, whose picture is a real (small) JPEG as a camera
 * delivers it, where Robolectric's own gives no bytes. Use with
 * {@code @Config(shadows = CLHostCamera.class)} after {@link #install()}.
 */
@Implements(Camera.class)
public class CLHostCamera extends ShadowCamera {

	@RealObject
	private Camera clCamera;
	/** Another app holds the camera: opening it fails, as on a phone. */
	public static boolean isBusy;

	/** A back camera and the camera feature, as a phone has them. */
	public static void install() {
		// Every install starts with the camera free.
		isBusy = false;
		Camera.CameraInfo clInfo = new Camera.CameraInfo();
		clInfo.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Camera id 0 is the back camera.
		ShadowCamera.addCameraInfo(0, clInfo);
		// With this feature, a check for a camera finds one.
		org.robolectric.Shadows.shadowOf(CLHost.context().getPackageManager())
				.setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
	}

	@Implementation
	protected static Camera open(int iCameraId) {
		// Opening a busy camera fails with a RuntimeException, as on a device.
		if (isBusy) throw new RuntimeException("Fail to connect to camera service");
		return ShadowCamera.open(iCameraId);
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback clShutter, Camera.PictureCallback clRaw, Camera.PictureCallback clJpeg) {
		// The shutter and JPEG callbacks run at once, in this order; the raw callback is never
		// called.
		if (clShutter != null) clShutter.onShutter();
		if (clJpeg != null) clJpeg.onPictureTaken(picture(), clCamera);
	}

	/** A 64×48 JPEG: a blue frame with a white square. */
	static byte[] picture() {
		// The white square is 24×24 and centred: (64 − 24) / 2 = 20 and (48 − 24) / 2 = 12.
		Bitmap clBitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		Canvas clCanvas = new Canvas(clBitmap);
		clCanvas.drawColor(Color.BLUE);
		android.graphics.Paint clPaint = new android.graphics.Paint();
		clPaint.setColor(Color.WHITE);
		clCanvas.drawRect(20, 12, 44, 36, clPaint);
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// JPEG quality is 90 of 100.
		clBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bout);
		return bout.toByteArray();
	}
}
