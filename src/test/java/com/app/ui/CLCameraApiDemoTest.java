package com.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.app.R;
import com.zennoza.host.CLHost;
import com.zennoza.host.CLHostCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;

/** Job 21: the camera demo, started from its own launcher entry, previews and takes a picture. */
@RunWith(RobolectricTestRunner.class)
public class CLCameraApiDemoTest {

	@Before
	public void setUp() throws Exception {
		// Shared static host state is reset before each test, because JUnit does not fix the order
		// of tests.
		CLHost.reset();
		CLHostCamera.install();
	}

	@Test
	@Config(shadows = CLHostCamera.class)
	public void theDemoPreviewsAndSavesAPicture() throws Exception {
		CLHost host = new CLHost();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		host.clStack.add(Robolectric.buildActivity(CameraDemo.class, intent).setup());
		host.top().findViewById(2).performClick(); // "Launch Camera using API"
		Activity demo = host.pump();
		assertTrue(host.describe(), demo instanceof CLCameraApiDemo);

		CLCameraPreview clPreview = (CLCameraPreview) ((FrameLayout) demo.findViewById(R.id.preview)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder clHolder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(clPreview)).getFakeSurfaceHolder();
		// Robolectric creates no real surface, so the surface callbacks are run by hand before the
		// preview is checked.
		for (SurfaceHolder.Callback clCallback : clHolder.getCallbacks()) clCallback.surfaceCreated(clHolder);
		// The camera is read by reflection with access forced, since the test has no getter for
		// it.
		java.lang.reflect.Field clField = CLCameraApiDemo.class.getDeclaredField("clCamera");
		clField.setAccessible(true);
		Camera clCamera = (Camera) clField.get(demo);
		assertTrue(shadowOf(clCamera).isPreviewing());

		// listFiles gives null while the folder does not exist yet; that case counts as 0 files.
		File[] before = demo.getExternalFilesDir(null).listFiles();
		demo.findViewById(R.id.buttonClick).performClick();
		host.pump();
		File[] after = demo.getExternalFilesDir(null).listFiles();
		assertEquals((before == null ? 0 : before.length) + 1, after.length);
		// Checks the first file listed, which is the new one when the folder started empty.
		assertTrue(after[0].getName().endsWith(".jpg"));
		// the file holds the picture the camera took
		Bitmap clSaved = BitmapFactory.decodeFile(after[0].getPath());
		assertEquals(64, clSaved.getWidth());
		assertEquals(48, clSaved.getHeight());
	}

	/** The capture screen, opened from the demo while another app holds the camera: capture does nothing. */
	@Test
	@Config(shadows = CLHostCamera.class)
	public void captureWithABusyCameraLeavesTheScreenOpen() {
		// A static flag, set before the screen opens, so the camera is busy from the first open.
		CLHostCamera.isBusy = true;
		CLHost host = new CLHost();
		host.clStack.add(Robolectric.buildActivity(CameraDemo.class).setup());
		host.top().findViewById(4).performClick(); // "Launch Camera "
		Activity capture = host.pump();
		assertTrue(host.describe(), capture instanceof CLCameraActivity);
		capture.findViewById(R.string.menu_capture).performClick();
		host.pump();
		// Passes only if capture left the same screen on top with its OK control disabled.
		assertTrue(host.describe(), host.top() == capture && !capture.findViewById(android.R.string.ok).isEnabled());
	}

	/** A crop app that answers with the picture's address alone: the demo stays, showing no picture. */
	@Test
	public void aCropWithoutThePictureLeavesTheDemoOpen() {
		CLHost host = new CLHost();
		host.clStack.add(Robolectric.buildActivity(CameraDemo.class).setup());
		Activity demo = host.top();
		demo.findViewById(1).performClick(); // "Launch Camera via Intent"
		host.pump();
		Uri clPicture = Uri.parse("content://media/external/images/media/7");
		// The first intent sent out is answered with only a picture address, as a camera app would
		// do.
		shadowOf(demo).receiveResult(host.clOtherApps.get(0), Activity.RESULT_OK, new Intent().setData(clPicture));
		host.pump();
		Intent clCrop = host.clOtherApps.get(1);
		assertEquals("com.android.camera.action.CROP", clCrop.getAction());
		shadowOf(demo).receiveResult(clCrop, Activity.RESULT_OK, new Intent().setData(clPicture));
		assertEquals(View.GONE, demo.findViewById(3).getVisibility());
	}
}
