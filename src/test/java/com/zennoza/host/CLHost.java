package com.zennoza.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zennoza.Constants;
import com.zennoza.db.CLDBStore;
import com.zennoza.net.CLConnectionThread;
import com.zennoza.server.CLStubServer;
import com.zennoza.ui.CLMainActivity;
import com.zennoza.ui.holder.CLConfigHld;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The host's part of a Robolectric run, as the device would do it: the launcher alias is
 * launched, the running task that CLMainActivity checks names the top screen, the activities and
 * services the app starts are started, and the main looper runs while replies come back from the
 * stub server. Nothing of the app's own work is done here.
 */
public class CLHost {

	/** The launcher alias of CLMainActivity. */
	public static final String LAUNCHER = "com.zennoza.ui.CLActivity";

	public final List<ActivityController<? extends Activity>> clStack = new ArrayList<>();
	public final List<ServiceController<? extends Service>> clServices = new ArrayList<>();
	public CLStubServer clServer;

	/**
	 * Forgets what the app kept in static fields during an earlier run in this JVM (singletons,
	 * the GUI handler of an old main looper), as a new process would.
	 */
	public static void reset() throws Exception {
		java.nio.file.Path root = java.nio.file.Paths.get("target/classes");
		for (String sPackage : new String[] { "com/zennoza", "com/app" })
		try (java.util.stream.Stream<java.nio.file.Path> paths = java.nio.file.Files.walk(root.resolve(sPackage))) {
			for (java.nio.file.Path path : (Iterable<java.nio.file.Path>) paths::iterator) {
				String sName = root.relativize(path).toString();
				if (!sName.endsWith(".class") || sName.startsWith("com/zennoza/server")) continue;
				Class<?> clClass = Class.forName(sName.replace('/', '.').replace(".class", ""), false, CLHost.class.getClassLoader());
				if (clClass == Constants.class) continue;
				for (java.lang.reflect.Field field : clClass.getDeclaredFields()) {
					int iMod = field.getModifiers();
					if (!java.lang.reflect.Modifier.isStatic(iMod) || java.lang.reflect.Modifier.isFinal(iMod)) continue;
					if (field.getType().isPrimitive() && field.getType() != boolean.class || field.getType() == String.class) continue;
					field.setAccessible(true);
					field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
				}
			}
		}
		com.zennoza.ui.CLMainActivity.COMPANY_NAME = "";
		// a spinner reports its selection when it is laid out, as on the device, not at once
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	/** Starts the stub server on a free port and points the demo address at it. */
	public CLHost startServer() throws Exception {
		clServer = CLStubServer.start(0);
		Constants.DEMO_SERVER = "127.0.0.1";
		Constants.DEMO_SERVER_PORT = clServer.getPort();
		return this;
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Launches the app as the launcher does, then runs until the app is idle. */
	public Activity launch() {
		install();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(context().getPackageName(), LAUNCHER));
		setTop(LAUNCHER);
		clStack.add(Robolectric.buildActivity(CLMainActivity.class, intent).setup());
		return pump();
	}

	/**
	 * Starts the app as a device that has logged in before: the company form's record (server,
	 * port, company, user, password) is stored, then the launcher starts it and the app logs in
	 * by itself (1407).
	 */
	public Activity launchLoggedIn(String sCompanyCode, String sUser, String sPwd) throws Exception {
		String sCompanyName = clServer.getStore().getCompany(sCompanyCode).getDisplayName();
		CLDBStore.getInstance(context()).getConfigStore().addRecord(
				new CLConfigHld(clServer.getPort(), "127.0.0.1", sCompanyCode, sCompanyName, sUser, sPwd));
		return launch();
	}

	/**
	 * Puts the app's package file where the device keeps it: like a signed APK, it holds
	 * META-INF/MANIFEST.MF dated when the app was built (About shows that date as the build date).
	 */
	void install() {
		File apk = new File("target/test-install/zennoza.apk");
		apk.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			ZipEntry entry = new ZipEntry("META-INF/MANIFEST.MF");
			entry.setTime(new File("target/resources.ap_").lastModified());
			zip.putNextEntry(entry);
			zip.write("Manifest-Version: 1.0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).applicationInfo.sourceDir = apk.getAbsolutePath();
	}

	/** Names the screen at the top of the running task. */
	void setTop(String sClassName) {
		ActivityManager.RunningTaskInfo clTask = new ActivityManager.RunningTaskInfo();
		clTask.topActivity = new ComponentName(context().getPackageName(), sClassName);
		ActivityManager clManager = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(clManager).setTasks(Collections.singletonList(clTask));
	}

	/**
	 * Runs the main looper while a request is out, starts what the app asked to start, and
	 * resumes the screen below one that finished, until nothing is left to do.
	 */
	@SuppressWarnings("unchecked")
	public Activity pump() {
		long lEnd = System.currentTimeMillis() + 20000;
		int iQuiet = 0;
		while (iQuiet < 3 && System.currentTimeMillis() < lEnd) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean isBusy = CLConnectionThread.getInstance().isStarted();
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				isBusy = true;
				startActivity(intent);
			}
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null && service.getComponent() != null) {
				isBusy = true;
				try {
					Class<? extends Service> clClass = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
					clServices.add(Robolectric.buildService(clClass, service).create().startCommand(0, 1));
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			if (dropFinished()) isBusy = true;
			iQuiet = isBusy ? 0 : iQuiet + 1;
			if (isBusy) sleep(20);
		}
		return clStack.isEmpty() ? null : top();
	}

	/**
	 * Starts a screen of this app over the top one. With FLAG_ACTIVITY_CLEAR_TOP an instance of
	 * the same screen in the task ends with everything above it, as on the device.
	 */
	@SuppressWarnings("unchecked")
	void startActivity(Intent intent) {
		if (intent.getComponent() == null) {
			// an action the manifest of this app answers; another app's screen is not this host's part
			ResolveInfo clInfo = context().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (clInfo == null || !clInfo.activityInfo.packageName.equals(context().getPackageName())) return;
			intent = new Intent(intent).setClassName(context(), clInfo.activityInfo.name);
		}
		Class<? extends Activity> clClass;
		try {
			clClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = clStack.size() - 1; i >= 0; i--) {
				if (clStack.get(i).get().getClass() != clClass) continue;
				while (clStack.size() > i) clStack.remove(clStack.size() - 1).pause().stop().destroy();
				break;
			}
		}
		if (!clStack.isEmpty()) clStack.get(clStack.size() - 1).pause().stop();
		setTop(clClass.getName());
		clStack.add(Robolectric.buildActivity(clClass, intent).setup());
	}

	/**
	 * Ends the screens that finished, wherever they are in the task. When the top one went, the
	 * screen now on top gets its result (if it asked for one) and comes back.
	 */
	boolean dropFinished() {
		if (clStack.isEmpty()) return false;
		Activity clTop = top();
		boolean isAny = false;
		for (int i = clStack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> clController = clStack.get(i);
			if (!clController.get().isFinishing()) continue;
			clStack.remove(i);
			if (clController.get() == clTop) clController.pause().stop();
			clController.destroy();
			isAny = true;
		}
		if (isAny && !clStack.isEmpty() && top() != clTop) {
			Activity clBelow = top();
			try {
				shadowOf(clBelow).receiveResult(clTop.getIntent(), shadowOf(clTop).getResultCode(), shadowOf(clTop).getResultIntent());
			} catch (RuntimeException e) {
				// it did not ask for a result
			}
			setTop(clBelow instanceof CLMainActivity ? LAUNCHER : clBelow.getClass().getName());
			clStack.get(clStack.size() - 1).restart().resume();
		}
		return isAny;
	}

	public Activity top() {
		return clStack.get(clStack.size() - 1).get();
	}

	/** Presses back (on the dialog showing over the top screen, if any) and runs until idle. */
	public Activity back() {
		Dialog clDialog = dialog();
		if (clDialog != null && activityOf(clDialog) == top()) clDialog.onBackPressed();
		else top().onBackPressed();
		return pump();
	}

	/**
	 * The last shown dialog still showing, or null. A dialog of a screen that ended went with its
	 * window, as on the device.
	 */
	public static Dialog dialog() {
		List<Dialog> clDialogs = ShadowDialog.getShownDialogs();
		for (int i = clDialogs.size() - 1; i >= 0; i--) {
			Activity clOwner = activityOf(clDialogs.get(i));
			if (clOwner != null && clOwner.isFinishing()) continue;
			if (clDialogs.get(i).isShowing()) return clDialogs.get(i);
		}
		return null;
	}

	static Activity activityOf(Dialog clDialog) {
		Context context = clDialog.getContext();
		while (!(context instanceof Activity) && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
		return context instanceof Activity ? (Activity) context : null;
	}

	/** The first visible view of a tree showing this text, or null. */
	public static View find(View view, String sText) {
		if (view == null || view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof TextView && sText.equals(String.valueOf(((TextView) view).getText()))) return view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), sText);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Taps the visible text in a view tree (a screen's decor view or a dialog's): the row of a
	 * list or grid holding it, or else the nearest clickable view around it (a spinner showing it
	 * opens); then runs until idle.
	 */
	public Activity tap(View root, String sText) {
		View view = find(root, sText);
		if (view == null) throw new AssertionError("No \"" + sText + "\" in " + texts(root));
		for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
			if (view.getParent() instanceof AdapterView && !(view.getParent() instanceof AbsSpinner)) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int iPosition = list.getPositionForView(view);
				list.performItemClick(view, iPosition, list.getItemIdAtPosition(iPosition));
				break;
			}
			if (view.isClickable()) {
				view.performClick();
				break;
			}
		}
		return pump();
	}

	/** Taps the visible text on the top screen. */
	public Activity tap(String sText) {
		return tap(top().getWindow().getDecorView(), sText);
	}

	/** The visible texts of a view tree, in drawing order. */
	public static List<String> texts(View view) {
		List<String> sTexts = new ArrayList<>();
		collect(view, sTexts);
		return sTexts;
	}

	static void collect(View view, List<String> sTexts) {
		if (view == null || view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text == null || text.length() == 0) text = ((TextView) view).getHint();
			if (text != null && text.toString().trim().length() > 0) sTexts.add(text.toString().trim());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), sTexts);
		}
	}

	/** Says which screen shows, with its title, its visible texts and those of a dialog over it. */
	public String describe() {
		Activity clTop = top();
		StringBuilder sb = new StringBuilder("Screen: " + clTop.getClass().getSimpleName());
		sb.append("\nTitle: ").append(clTop.getTitle());
		sb.append("\nTexts: ").append(texts(clTop.getWindow().getDecorView()));
		Dialog clDialog = dialog();
		if (clDialog != null) sb.append("\nDialog: ").append(texts(clDialog.getWindow().getDecorView()));
		return sb.toString();
	}

	/** Draws the top screen into a PNG file. */
	public File savePng(File file) throws Exception {
		View decor = top().getWindow().getDecorView();
		int iWidth = Math.max(decor.getWidth(), 1), iHeight = Math.max(decor.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	public void stop() {
		if (clServer != null) clServer.stop();
	}

	static void sleep(long lMs) {
		try {
			Thread.sleep(lMs);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
