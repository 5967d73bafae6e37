/*
 * Builds a camera screen in code: a live preview or a stored image sits above a row of Cancel,
 * capture and OK buttons. At start it reads image bytes from the shared CLCameraUtil instance. If
 * those bytes decode to a bitmap, the screen opens in edit mode and shows that image. Each capture
 * goes through mPicture, which stores the shot as PNG bytes in byData and re-enables the buttons.
 * OK closes the screen and passes byData to the callback held by CLCameraUtil.
 */
package com.app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.R;

import java.io.ByteArrayOutputStream;

public class CLCameraActivity extends Activity {
	/**
	 * Holds the last captured picture as PNG bytes. It stays null until the first shot on this
	 * screen, so pressing OK in edit mode without a new shot hands over null.
	 */
	private byte[] byData=null;
	Camera.PictureCallback mPicture = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			// mPicture is passed as the JPEG callback of takePicture, so data holds JPEG bytes.
			// They are decoded and re-encoded as lossless PNG, where the quality value of 100 has
			// no effect.
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();  
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);  
			byData= baos.toByteArray();
			// Buttons are found by the resource ids that onCreate gave them as view ids. Enabling
			// OK here is what lets a first capture be confirmed.
			findViewById(android.R.string.ok).setEnabled(true);
			// a shot stops the preview; the next capture needs it running again
			camera.startPreview();
			findViewById(R.string.menu_capture).setEnabled(true);
		}
	};

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Bitmap bitmap=null;
		byte[] data = CLCameraUtil.getInstance().getData();
		if(data!=null)
			bitmap = BitmapFactory.decodeByteArray(data,0, data.length);
		// Edit mode needs stored bytes that decode to a bitmap; bytes that fail to decode give a
		// normal capture screen.
		final boolean isEdit = (bitmap!=null) ? true : false;

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		// Weight 1 with wrap height makes the preview frame take all the height the button row
		// leaves.
		LinearLayout.LayoutParams preViewParmas = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f);

		FrameLayout previewFrame = new FrameLayout(this);
		previewFrame.setLayoutParams(preViewParmas);

		LayoutParams imgParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imgParams.gravity=Gravity.CENTER_HORIZONTAL|Gravity.CENTER;
		final ImageView imgPreview = new ImageView(this);
		imgPreview.setLayoutParams(imgParams);
		if (isEdit)
			imgPreview.setImageBitmap(bitmap);
		else
			imgPreview.setVisibility(View.GONE);
		previewFrame.addView(imgPreview);
		
		// May be null when the camera is busy or absent. The preview then shows nothing and the
		// capture button does nothing.
		final Camera mCamera = getCameraInstance();
		final CLCameraPreview mCameraPreview = new CLCameraPreview(this, mCamera);

		if (isEdit)
			mCameraPreview.setVisibility(View.GONE);

		previewFrame.addView(mCameraPreview);
		linearLayout.addView(previewFrame);

		LinearLayout.LayoutParams buttonsLayoutParmas = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout buttonsLayout = new LinearLayout(this);
		buttonsLayout.setLayoutParams(buttonsLayoutParmas);

		// Each of the three buttons gets weight 0.3, so they share the row width equally.
		LinearLayout.LayoutParams btnCancelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT,0.3f);
		
		Button btnCancel = new Button(this);
		btnCancel.setText("Cancel");
		btnCancel.setGravity(Gravity.CENTER);
		btnCancel.setLayoutParams(btnCancelParams);
		btnCancel.setSingleLine(true);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		buttonsLayout.addView(btnCancel);

		LinearLayout.LayoutParams btnOpenCameraParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT,0.3f);
		Button btnOpenCamera = new Button(this);
		// The string resource id doubles as the view id, so mPicture can find this button again
		// after a shot.
		btnOpenCamera.setId(R.string.menu_capture);
		if (isEdit)
			btnOpenCamera.setText("New");
		else
			btnOpenCamera.setText(R.string.menu_capture);
		btnOpenCamera.setGravity(Gravity.CENTER);
		btnOpenCamera.setLayoutParams(btnOpenCameraParams);
		btnOpenCamera.setEllipsize(TextUtils.TruncateAt.END);
		btnOpenCamera.setSingleLine(true);
		btnOpenCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In edit mode the first press only swaps the stored image for the live preview
				// and relabels the button; later presses take pictures.
				if (imgPreview.getVisibility() == View.VISIBLE) {
					imgPreview.setVisibility(View.GONE);
					mCameraPreview.setVisibility(View.VISIBLE);
					((Button) v).setText(R.string.menu_capture);
				} else if (mCamera != null) {
					// a second press waits until this shot is taken
					v.setEnabled(false);
					mCamera.takePicture(null, null, mPicture);
				}
			}
		});

		buttonsLayout.addView(btnOpenCamera);

		LinearLayout.LayoutParams btnOkParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT,0.3f);
		Button btnOk = new Button(this);
		btnOk.setId(android.R.string.ok);
		btnOk.setText(android.R.string.ok);
		btnOk.setGravity(Gravity.CENTER);
		btnOk.setLayoutParams(btnOkParams);
		
		btnOk.setSingleLine(true);
		// Without a stored image there is nothing to confirm until mPicture enables OK.
		if(!isEdit )
			btnOk.setEnabled(false);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// The callback is read from the shared instance at click time. finish only
				// schedules the close, so the callback still runs.
				CLCameraUtil.ICameraCallback clCallback = CLCameraUtil.getInstance().getClCallback();
				if(clCallback!=null)
				clCallback.onClickOk(byData);
			}
		});

		buttonsLayout.addView(btnOk);

		linearLayout.addView(buttonsLayout);
		setContentView(linearLayout);
	}

	private Camera getCameraInstance() {

		Camera c = null;
		try {
			// Opens the camera with index 0; any failure is swallowed and null is returned.
			c = Camera.open(0);
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
		}

		return c;
	}
}
