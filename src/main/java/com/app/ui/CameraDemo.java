/*
 * Shows a demo menu of three buttons and a hidden image view, all built in code. The first button
 * asks the system camera app for a photo. The returned image URI goes to a crop activity, and the
 * 256 by 256 cropped bitmap that comes back is shown in the image view. The other two buttons
 * start in-app camera screens. CLCameraActivity is started directly, so it sees whatever data and
 * callback the shared CLCameraUtil instance already holds. Request codes tell the two results
 * apart in onActivityResult.
 */
package com.app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class CameraDemo extends Activity implements OnClickListener {
	/**
	 * These byte constants serve as view ids: onClick dispatches on them, and showImage finds the
	 * image view by IMG_PREVIEW.
	 */
	private final byte LAUNCH_CAM_USING_INTENT = 1;
	private final byte LAUNCH_CAM_USING_API = 2;
	private final byte IMG_PREVIEW = 3;
	private final byte LAUNCH_CAM_ACTIVITY = 4;
	private static final String TAG = "CameraDemo";
	private Uri fileUri;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LinearLayout camDemoLayout = new LinearLayout(this);
		camDemoLayout.setOrientation(LinearLayout.VERTICAL);
		
		Button btnUsingIntent = new Button(this);
		btnUsingIntent.setId(LAUNCH_CAM_USING_INTENT);
		btnUsingIntent.setText("Launch Camera via Intent");
		btnUsingIntent.setOnClickListener(this);
		
		Button btnUsingAPI = new Button(this);
		btnUsingAPI.setId(LAUNCH_CAM_USING_API);
		btnUsingAPI.setText("Launch Camera using API");
		btnUsingAPI.setOnClickListener(this);
		
		Button btnUsingCamActivity = new Button(this);
		btnUsingCamActivity.setId(LAUNCH_CAM_ACTIVITY);
		btnUsingCamActivity.setText("Launch Camera ");
		btnUsingCamActivity.setOnClickListener(this);
		
		ImageView imgView = new ImageView(this);
		imgView.setId(IMG_PREVIEW);
		imgView.setVisibility(View.GONE);
		
		camDemoLayout.addView(btnUsingIntent);
		camDemoLayout.addView(btnUsingAPI);
		camDemoLayout.addView(btnUsingCamActivity);
		camDemoLayout.addView(imgView);
		setContentView(camDemoLayout);
		Log.d(TAG,"onCreate\'d");
	}
	
	/*
	 * Launches the default camera application via an implicit intent,
	 * or one of the in-app camera screens.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==LAUNCH_CAM_USING_INTENT) {			
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The result arrives in onActivityResult under CAPTURE_IMAGE_REQUEST_CODE.
				startActivityForResult(intent,
				          CAPTURE_IMAGE_REQUEST_CODE);
			}
			catch(ActivityNotFoundException anfe) {
				String message = "Your device doesn't support capturing images!";
				Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
				toast.show();
			}
		} else if(v.getId()==LAUNCH_CAM_USING_API) {
			Intent intent = new Intent(getApplicationContext(), CLCameraApiDemo.class);
			startActivity(intent);
		} else if(v.getId()==LAUNCH_CAM_ACTIVITY){
			Intent intent = new Intent(getApplicationContext(), CLCameraActivity.class);
			startActivity(intent);
			
		}
	}
		
/**
 * The two request codes differ, so onActivityResult can tell a capture result from a crop result.
 */
private final int CAPTURE_IMAGE_REQUEST_CODE = 3;
private final int CROP_IMAGE_REQUEST_CODE = 9;

/**
 * Invoked when an image capturing or cropping operation is complete and control
 * is returned to the current activity
 */

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  // Any other result, such as a cancelled capture or crop, is ignored.
  if (resultCode == RESULT_OK) {
      switch (requestCode) {
      case CAPTURE_IMAGE_REQUEST_CODE:
          // No output location is passed with the capture intent, so this URI may be null; the
          // toast then shows null and no crop starts.
          fileUri = data.getData();
          Toast.makeText(this,  "Image saved " +fileUri, Toast.LENGTH_LONG).show();
          if(fileUri != null)
              performCrop();
          break;
      case CROP_IMAGE_REQUEST_CODE:
		// Relies on return-data=true below; a crop app that ignores it returns no bitmap.
		Bitmap bmpCroppedImage = (Bitmap) data.getParcelableExtra("data");
		if (bmpCroppedImage != null) {
			showImage(bmpCroppedImage);
		}
		break;
      }
  }
}

private void showImage(Bitmap bmpCroppedImage) {
	ImageView imgView = (ImageView)findViewById(IMG_PREVIEW);
	  imgView.setImageBitmap(bmpCroppedImage);
	  imgView.setVisibility(View.VISIBLE);
}

private void performCrop(){
  try {
	  // Not every device has an activity for this crop action; the catch below reports when none
	  // answers.
	  Intent cropIntent = new Intent("com.android.camera.action.CROP");
	  cropIntent.setDataAndType(fileUri, "image/*");
	  cropIntent.putExtra("crop", "true");
	  // A 1:1 aspect with a 256 by 256 output gives a square bitmap.
	  cropIntent.putExtra("aspectX", 1);
	  cropIntent.putExtra("aspectY", 1);
	  cropIntent.putExtra("outputX", 256);
	  cropIntent.putExtra("outputY", 256);
	  // Asks for the cropped bitmap to come back in the "data" extra that onActivityResult reads.
	  cropIntent.putExtra("return-data", true);
	  startActivityForResult(cropIntent,CROP_IMAGE_REQUEST_CODE);
  }
  catch(ActivityNotFoundException anfe){
      String errorMessage = "Your device doesn't support the image croping";
      Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
      toast.show();
  }
	}
	  
	
	public static final int MEDIA_TYPE_IMAGE = 1;
}
