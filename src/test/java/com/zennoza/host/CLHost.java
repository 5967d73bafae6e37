package com.zennoza.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennoza.Constants;
import com.zennoza.net.CLConnectionThread;
import com.zennoza.server.CLStubServer;
import com.zennoza.ui.CLMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
	/** What the app asked other apps to show (scanner, map viewer), oldest first. */
	public final List<Intent> clOtherApps = new ArrayList<>();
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
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(context().getPackageName(), LAUNCHER));
		setTop(LAUNCHER);
		clStack.add(Robolectric.buildActivity(CLMainActivity.class, intent).setup());
		return pump();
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
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				startActivity(intent);
				// what the new screen starts in its onCreate comes before the screens below resume
				iQuiet = 0;
				continue;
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
			if (!clStack.isEmpty() && top().isFinishing()) {
				isBusy = true;
				finishTop();
			}
			iQuiet = isBusy ? 0 : iQuiet + 1;
			if (isBusy) sleep(20);
		}
		return clStack.isEmpty() ? null : top();
	}

	@SuppressWarnings("unchecked")
	void startActivity(Intent intent) {
		if (intent.getComponent() == null) { // another app's screen: not this host's part
			clOtherApps.add(intent);
			return;
		}
		Class<? extends Activity> clClass;
		try {
			clClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if (!clStack.isEmpty()) clStack.get(clStack.size() - 1).pause().stop();
		setTop(clClass.getName());
		clStack.add(Robolectric.buildActivity(clClass, intent).setup());
	}

	void finishTop() {
		ActivityController<? extends Activity> clTop = clStack.remove(clStack.size() - 1);
		clTop.pause().stop().destroy();
		// a finished CLMainActivity takes the task down with it when nothing else is left
		while (!clStack.isEmpty() && clStack.get(clStack.size() - 1).get().isFinishing()) {
			clStack.remove(clStack.size() - 1).destroy();
		}
		if (!clStack.isEmpty()) {
			ActivityController<? extends Activity> clBelow = clStack.get(clStack.size() - 1);
			setTop(clBelow.get() instanceof CLMainActivity ? LAUNCHER : clBelow.get().getClass().getName());
			clBelow.restart().resume();
		}
	}

	public Activity top() {
		return clStack.get(clStack.size() - 1).get();
	}

	/**
	 * Logs in from the start as a user does: launch, the company form (server, port, get
	 * companies, company, user, password, log in), until the home screen shows.
	 */
	public Activity logIn(String sCompany, String sUser, String sPwd) {
		Activity clForm = launch();
		((TextView) clForm.findViewById(com.zennoza.ui.R.string.lbl_server)).setText("127.0.0.1");
		((TextView) clForm.findViewById(com.zennoza.ui.R.string.lbl_port)).setText(String.valueOf(clServer.getPort()));
		clForm.findViewById(com.zennoza.ui.R.string.get_companies).performClick();
		pump();
		android.widget.Spinner spCompanies = (android.widget.Spinner) clForm.findViewById(com.zennoza.ui.R.string.lbl_company);
		for (int i = 0; i < spCompanies.getCount(); i++) {
			if (((com.zennoza.ui.holder.CLKeyValueSS) spCompanies.getItemAtPosition(i)).getValue().equals(sCompany)) spCompanies.setSelection(i);
		}
		((TextView) clForm.findViewById(com.zennoza.ui.R.string.lbl_user)).setText(sUser);
		((TextView) clForm.findViewById(com.zennoza.ui.R.string.lbl_password)).setText(sPwd);
		clForm.findViewById(com.zennoza.ui.R.string.lbl_login).performClick();
		return pump();
	}

	/**
	 * Taps the home grid's tile with this title, or its "+" (a new voucher) with isNew, and runs
	 * until the screen it opens is idle.
	 */
	public Activity tapTile(String sTitle, boolean isNew) {
		com.zennoza.ui.CLMainMenuActivity clHome = (com.zennoza.ui.CLMainMenuActivity) top();
		com.zennoza.ui.holder.CLBaseHld[] clTiles = clHome.getDashlets();
		android.widget.GridView clGrid = (android.widget.GridView) find(clHome.getWindow().getDecorView(), android.widget.GridView.class);
		for (int i = 0; i < clTiles.length; i++) {
			if (!clTiles[i].getTitle().equals(sTitle)) continue;
			View clTile = clGrid.getChildAt(i - clGrid.getFirstVisiblePosition());
			if (isNew) {
				findTagged(clTile, Integer.valueOf(i)).performClick();
			} else {
				clGrid.performItemClick(clTile, i, i);
			}
			return pump();
		}
		throw new IllegalArgumentException("no tile " + sTitle + ": " + describe());
	}

	/** The first view of a class in a view tree, or null. */
	public static View find(View view, Class<?> clClass) {
		if (clClass.isInstance(view)) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), clClass);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** All views of a class in a view tree, in drawing order. */
	public static List<View> findAll(View view, Class<?> clClass) {
		List<View> clFound = new ArrayList<>();
		if (clClass.isInstance(view)) clFound.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clFound.addAll(findAll(((ViewGroup) view).getChildAt(i), clClass));
		}
		return clFound;
	}

	/** The first view with this tag in a view tree, or null. */
	public static View findTagged(View view, Object objTag) {
		if (objTag.equals(view.getTag())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findTagged(((ViewGroup) view).getChildAt(i), objTag);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Presses back on the top screen and runs until idle. */
	public Activity back() {
		top().onBackPressed();
		return pump();
	}

	/** The dialog showing over the top screen (the latest shown that still shows), or null. */
	public static Dialog dialog() {
		List<Dialog> clShown = ShadowDialog.getShownDialogs();
		for (int i = clShown.size() - 1; i >= 0; i--) {
			if (clShown.get(i).isShowing()) return clShown.get(i);
		}
		return null;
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
