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

	/**
	 * Launches the app and logs in through the company form as a user does (server, port, get
	 * companies, the company whose entry names sCode, user, password, log in); returns the screen
	 * reached (the home grid when the login is accepted).
	 */
	public Activity login(String sCode, String sUser, String sPwd) {
		Activity form = launch();
		((android.widget.EditText) form.findViewById(com.zennoza.ui.R.string.lbl_server)).setText("127.0.0.1");
		((android.widget.EditText) form.findViewById(com.zennoza.ui.R.string.lbl_port)).setText(String.valueOf(clServer.getPort()));
		form.findViewById(com.zennoza.ui.R.string.get_companies).performClick();
		pump();
		android.widget.Spinner spCompanies = (android.widget.Spinner) form.findViewById(com.zennoza.ui.R.string.lbl_company);
		for (int i = 0; i < spCompanies.getCount(); i++)
			if (spCompanies.getItemAtPosition(i).toString().contains(sCode)) spCompanies.setSelection(i);
		((android.widget.EditText) form.findViewById(com.zennoza.ui.R.string.lbl_user)).setText(sUser);
		((android.widget.EditText) form.findViewById(com.zennoza.ui.R.string.lbl_password)).setText(sPwd);
		form.findViewById(com.zennoza.ui.R.string.lbl_login).performClick();
		// the login starts screens and requests in turn: run until a while passes without any
		int iSeen = -1;
		while (iSeen != clStack.size() * 1000 + clServer.getRequestLog().size()) {
			iSeen = clStack.size() * 1000 + clServer.getRequestLog().size();
			pump();
			sleep(300);
			pump();
		}
		return top();
	}

	/**
	 * The first shown view whose text (or hint, or for icons content description) is sText, looked for
	 * in the dialog over the top screen, then in the top screen; null if none.
	 */
	public View find(String sText) {
		Dialog clDialog = dialog();
		View view = clDialog != null ? find(clDialog.getWindow().getDecorView(), sText) : null;
		return view != null ? view : find(top().getWindow().getDecorView(), sText);
	}

	static View find(View view, String sText) {
		if (view == null || view.getVisibility() != View.VISIBLE) return null;
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
		if ((text == null || text.length() == 0) && view instanceof TextView) text = ((TextView) view).getHint();
		if (text == null || text.length() == 0) text = view.getContentDescription();
		if (text != null && text.toString().trim().equals(sText)) return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), sText);
				if (found != null) return found;
			}
		return null;
	}

	/** The field a form shows after the label sLabel (the next view in the label's layout). */
	public View field(String sLabel) {
		View label = find(sLabel);
		if (label == null) throw new AssertionError("no \"" + sLabel + "\" in\n" + describe());
		ViewGroup form = (ViewGroup) label.getParent();
		return form.getChildAt(form.indexOfChild(label) + 1);
	}

	/** Types sText into the text field after the label sLabel. */
	public void type(String sLabel, String sText) {
		((TextView) field(sLabel)).setText(sText);
	}

	/** Taps the shown view with this text (a row of a list is tapped as the list's item) and runs until idle. */
	public Activity tap(String sText) {
		View view = find(sText);
		if (view == null) throw new AssertionError("no \"" + sText + "\" in\n" + describe());
		for (View row = view; row.getParent() instanceof View; row = (View) row.getParent())
			if (row.getParent() instanceof android.widget.AdapterView && !(row.getParent() instanceof android.widget.Spinner)) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
				int iPos = list.getPositionForView(row);
				list.performItemClick(row, iPos, list.getItemIdAtPosition(iPos));
				return pump();
			}
		while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();	// a label inside a tab or button
		view.performClick();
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
		if (intent.getComponent() == null) return; // another app's screen: not this host's part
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

	/** Presses back on the top screen and runs until idle. */
	public Activity back() {
		top().onBackPressed();
		return pump();
	}

	/** The dialog showing over the top screen, or null. */
	public static Dialog dialog() {
		Dialog clDialog = ShadowDialog.getLatestDialog();
		return clDialog != null && clDialog.isShowing() ? clDialog : null;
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
