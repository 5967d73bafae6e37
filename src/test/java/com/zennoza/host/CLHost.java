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
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zennoza.Constants;
import com.zennoza.db.CLDBStore;
import com.zennoza.net.CLConnectionThread;
import com.zennoza.server.CLStubServer;
import com.zennoza.ui.CLMainActivity;
import com.zennoza.ui.R;
import com.zennoza.ui.comp.CLImageTextListItem;
import com.zennoza.ui.holder.CLConfigHld;
import com.zennoza.ui.holder.CLKeyValueSS;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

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
	/** Every service started in this JVM: one a test left running is stopped before the next. */
	static final List<Service> clAllServices = new ArrayList<>();
	final java.util.Set<ActivityController<? extends Activity>> clStopped = new java.util.HashSet<>();
	/** What the app asked other apps to show (scanner, map viewer), oldest first. */
	public final List<Intent> clOtherApps = new ArrayList<>();
	public CLStubServer clServer;

	/**
	 * Forgets what the app kept in static fields during an earlier run in this JVM (singletons,
	 * the GUI handler of an old main looper), as a new process would.
	 */
	public static void reset() throws Exception {
		// a spinner reports its selection when it is laid out, as on the device, not at once
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// Services a test left running: a RuntimeException here is ignored, since stop() may
		// already have destroyed the service.
		for (Service clService : clAllServices) {
			try {
				clService.onDestroy();
			} catch (RuntimeException e) {
				// it was destroyed already
			}
		}
		// Cleared before the statics are wiped, so a service from the last run is never destroyed
		// twice.
		clAllServices.clear();
		// A relative path, so the run must start in the project directory, where target/classes
		// holds the app's compiled classes.
		java.nio.file.Path root = java.nio.file.Paths.get("target/classes");
		// The loop has no braces; its body is the whole try statement below.
		for (String sPackage : new String[] { "com/zennoza", "com/app" })
		try (java.util.stream.Stream<java.nio.file.Path> paths = java.nio.file.Files.walk(root.resolve(sPackage))) {
			for (java.nio.file.Path path : (Iterable<java.nio.file.Path>) paths::iterator) {
				String sName = root.relativize(path).toString();
				// The stub server's statics are left as they are, so a server that is still
				// running keeps its state.
				if (!sName.endsWith(".class") || sName.startsWith("com/zennoza/server")) continue;
				// Loaded with initialize=false, so a class the earlier run never touched is not
				// initialized here.
				Class<?> clClass = Class.forName(sName.replace('/', '.').replace(".class", ""), false, CLHost.class.getClassLoader());
				// Constants keeps its values; startServer() sets the demo address in it.
				if (clClass == Constants.class) continue;
				for (java.lang.reflect.Field field : clClass.getDeclaredFields()) {
					int iMod = field.getModifiers();
					// Final fields cannot be set this way, so they keep their values.
					if (!java.lang.reflect.Modifier.isStatic(iMod) || java.lang.reflect.Modifier.isFinal(iMod)) continue;
					// Only booleans and object fields are wiped: booleans become false and objects
					// null. Other primitives and Strings keep their values.
					if (field.getType().isPrimitive() && field.getType() != boolean.class || field.getType() == String.class) continue;
					field.setAccessible(true);
					field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
				}
			}
		}
		// Strings are skipped by the loop above, so this one is set here.
		com.zennoza.ui.CLMainActivity.COMPANY_NAME = "";
	}

	/** Starts the stub server on a free port and points the demo address at it. */
	public CLHost startServer() throws Exception {
		// Port 0 lets the system pick a free port; getPort() gives the one chosen.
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
		// The package file must be in place before the screen is created.
		install();
		// Before setup(): the running task is checked while CLMainActivity starts.
		setTop(LAUNCHER);
		// setup() takes the screen through create, start and resume; clStack holds screens bottom
		// to top.
		clStack.add(Robolectric.buildActivity(CLMainActivity.class, intent).setup());
		return pump();
	}

	/**
	 * The first shown view whose text (or hint, or for icons content description) is sText, looked for
	 * in the dialog over the top screen, then in the top screen; null if none.
	 */
	public View find(String sText) {
		Dialog clDialog = dialog();
		// A view in the dialog is preferred over one on the screen below it.
		View view = clDialog != null ? find(clDialog.getWindow().getDecorView(), sText) : null;
		return view != null ? view : find(top().getWindow().getDecorView(), sText);
	}

	public static View find(View view, String sText) {
		// A view that is not VISIBLE hides its whole subtree from the search.
		if (view == null || view.getVisibility() != View.VISIBLE) return null;
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
		// An empty text counts as none, so an empty field is found by its hint.
		if ((text == null || text.length() == 0) && view instanceof TextView) text = ((TextView) view).getHint();
		if (text == null || text.length() == 0) text = view.getContentDescription();
		// Matching is on the trimmed text and must be exact.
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
		// The assertion message lists what the screen does show.
		if (label == null) throw new AssertionError("no \"" + sLabel + "\" in\n" + describe());
		ViewGroup form = (ViewGroup) label.getParent();
		// This is the label's next sibling, or null when the label is the last child.
		return form.getChildAt(form.indexOfChild(label) + 1);
	}

	/** Types sText into the text field after the label sLabel. */
	public void type(String sLabel, String sText) {
		((TextView) field(sLabel)).setText(sText);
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
			// A spinner is left out here and is clicked itself, which opens it. Any other
			// AdapterView gets an item click for the row.
			if (view.getParent() instanceof AdapterView && !(view.getParent() instanceof AbsSpinner)) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int iPosition = list.getPositionForView(view);
				list.performItemClick(view, iPosition, list.getItemIdAtPosition(iPosition));
				break;
			}
			// If no view up the chain is clickable, nothing is tapped, but the looper still runs.
			if (view.isClickable()) {
				view.performClick();
				break;
			}
		}
		return pump();
	}

	/** Taps the shown view with this text (a row of a list is tapped as the list's item) and runs until idle. */
	public Activity tap(String sText) {
		View view = find(sText);
		if (view == null) throw new AssertionError("no \"" + sText + "\" in\n" + describe());
		// Only Spinner is excluded here, not every AbsSpinner.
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
		// The app finds its own package file through sourceDir.
		shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).applicationInfo.sourceDir = apk.getAbsolutePath();
	}

	/** Names the screen at the top of the running task. */
	void setTop(String sClassName) {
		ActivityManager.RunningTaskInfo clTask = new ActivityManager.RunningTaskInfo();
		clTask.topActivity = new ComponentName(context().getPackageName(), sClassName);
		ActivityManager clManager = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
		// This replaces the whole task list with the one task.
		shadowOf(clManager).setTasks(Collections.singletonList(clTask));
	}

	/**
	 * Runs the main looper while a request is out, starts what the app asked to start, and
	 * resumes the screen below one that finished, until nothing is left to do.
	 */
	@SuppressWarnings("unchecked")
	public Activity pump() {
		// A hard limit of 20 s on the host clock, whatever the app still has pending.
		long lEnd = System.currentTimeMillis() + 20000;
		int iQuiet = 0;
		// The loop ends only after three rounds in a row find nothing to do. One quiet round is
		// not enough, since a reply may still be on its way from the server thread.
		while (iQuiet < 3 && System.currentTimeMillis() < lEnd) {
			shadowOf(Looper.getMainLooper()).idle();
			// A running connection thread means a request is still out.
			boolean isBusy = CLConnectionThread.getInstance().isStarted() || CLConnectionThread.getNotifyInstance().isStarted();
			for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				isBusy = true;
				startActivity(intent);
			}
			// a stopped service is destroyed (its timer too), as the system does
			for (Intent stopped; (stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null;) {
				for (int i = clServices.size() - 1; i >= 0; i--) {
					// Every running instance of the stopped class is destroyed.
					if (stopped.getComponent() != null && clServices.get(i).get().getClass().getName().equals(stopped.getComponent().getClassName()))
						clServices.remove(i).destroy();
				}
			}
			// Only one service start is taken per round; the busy flag brings the loop back for
			// the next one.
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null && service.getComponent() != null) {
				isBusy = true;
				try {
					Class<? extends Service> clClass = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
					// startCommand(0, 1): no flags, start id 1.
					clServices.add(Robolectric.buildService(clClass, service).create().startCommand(0, 1));
					clAllServices.add(clServices.get(clServices.size() - 1).get());
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			if (removeFinished()) isBusy = true;
			iQuiet = isBusy ? 0 : iQuiet + 1;
			// The pause gives the server thread and the connection threads time to answer.
			if (isBusy) sleep(20);
		}
		return clStack.isEmpty() ? null : top();
	}

	@SuppressWarnings("unchecked")
	void startActivity(Intent intent) {
		// An intent with no component is resolved against the installed manifest. If another app,
		// or nothing, answers it, it is only recorded.
		if (intent.getComponent() == null) {
			// an action the manifest of this app answers; another app's screen is not this host's part
			ResolveInfo clInfo = context().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (clInfo == null || !clInfo.activityInfo.packageName.equals(context().getPackageName())) {
				clOtherApps.add(intent);
				return;
			}
			intent = new Intent(intent).setClassName(context(), clInfo.activityInfo.name);
		}
		Class<? extends Activity> clClass;
		try {
			clClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// CLEAR_TOP removes the topmost instance of the class and everything above it, that
		// instance included. A new instance is then built below.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = clStack.size() - 1; i >= 0; i--) {
				if (clStack.get(i).get().getClass() != clClass) continue;
				while (clStack.size() > i) {
					ActivityController<? extends Activity> clGone = clStack.remove(clStack.size() - 1);
					// clStopped.remove is true for a screen that was already stopped. Only the
					// others are paused and stopped before destroy.
					if (!clStopped.remove(clGone)) clGone.pause().stop();
					clGone.destroy();
				}
				break;
			}
		}
		// Set.add is false when the screen below was stopped already, so it is never stopped
		// twice.
		if (!clStack.isEmpty() && clStopped.add(clStack.get(clStack.size() - 1))) clStack.get(clStack.size() - 1).pause().stop();
		// The task must name the new screen before it is created.
		setTop(clClass.getName());
		clStack.add(Robolectric.buildActivity(clClass, intent).setup());
	}

	/** Destroys the screens that finished; the one that comes on top is resumed. */
	boolean removeFinished() {
		boolean isTopGone = false, isRemoved = false;
		// Taken before anything is removed: a result, if any, comes from this screen.
		Activity clOldTop = clStack.isEmpty() ? null : top();
		for (int i = clStack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> clController = clStack.get(i);
			if (!clController.get().isFinishing()) continue;
			// Only the top screen can still be resumed. Those below it were stopped when they were
			// covered.
			if (i == clStack.size() - 1 && !clStopped.contains(clController)) {
				clController.pause().stop();
				isTopGone = true;
			}
			clStack.remove(i);
			clStopped.remove(clController);
			clController.destroy();
			isRemoved = true;
		}
		// Nothing is resumed when only screens under the top one finished.
		if (isTopGone && !clStack.isEmpty()) {
			ActivityController<? extends Activity> clTop = clStack.get(clStack.size() - 1);
			try {
				// receiveResult matches the request through the old top's intent. It throws when
				// the new top never asked for a result.
				shadowOf(clTop.get()).receiveResult(clOldTop.getIntent(), shadowOf(clOldTop).getResultCode(), shadowOf(clOldTop).getResultIntent());
			} catch (RuntimeException e) {
				// it did not ask for a result
			}
			// CLMainActivity is named by its launcher alias, as at launch.
			setTop(clTop.get() instanceof CLMainActivity ? LAUNCHER : clTop.get().getClass().getName());
			clStopped.remove(clTop);
			// restart() then resume(): the screen was stopped, not destroyed.
			clTop.restart().resume();
		}
		return isRemoved;
	}

	public Activity top() {
		return clStack.get(clStack.size() - 1).get();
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
			// Grid children exist only for visible tiles; a child index is the position minus the
			// first visible one. For example, position 5 with first visible 3 is child 2.
			View clTile = clGrid.getChildAt(i - clGrid.getFirstVisiblePosition());
			if (isNew) {
				// The "+" of a tile is the view tagged with the tile's position as an Integer.
				findTagged(clTile, Integer.valueOf(i)).performClick();
			} else {
				// The tile's position is passed as its id as well.
				clGrid.performItemClick(clTile, i, i);
			}
			return pump();
		}
		throw new IllegalArgumentException("no tile " + sTitle + ": " + describe());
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
		// objTag must not be null.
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
		Dialog clDialog = dialog();
		// A dialog belonging to another screen does not take the back press.
		if (clDialog != null && activityOf(clDialog) == top()) clDialog.onBackPressed();
		else top().onBackPressed();
		return pump();
	}

	/** The dialog showing over the top screen (the latest shown of those still showing), or null. */
	public static Dialog dialog() {
		List<Dialog> clDialogs = ShadowDialog.getShownDialogs();
		for (int i = clDialogs.size() - 1; i >= 0; i--) {
			Activity clOwner = activityOf(clDialogs.get(i));
			// Dialogs of a finishing screen are skipped even when they still report showing.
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


	/** The first view of a class in a view tree (depth first), or null. */
	public static <T extends View> T find(View view, Class<T> clClass) {
		if (clClass.isInstance(view)) return clClass.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), clClass);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The first view of a class on the top screen, or null. */
	public <T extends View> T find(Class<T> clClass) {
		return find(top().getWindow().getDecorView(), clClass);
	}

	/** The rows of the data grid (TableView) on the top screen, cells joined by " | ". */
	public List<String> tableRows() {
		com.zennoza.ui.table.TableView clTable = find(com.zennoza.ui.table.TableView.class);
		List<String> sRows = new ArrayList<>();
		for (short r = 0; r < clTable.getRowsCount(); r++) {
			List<String> sCells = new ArrayList<>();
			for (short c = 0; c < clTable.getColumnsCount(); c++) sCells.add(clTable.getValueAt(r, c));
			sRows.add(String.join(" | ", sCells));
		}
		return sRows;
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
		if (clStack.isEmpty()) return "No screen: the task has ended";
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
		// createBitmap rejects a width or height of 0, for example for a screen not yet laid out.
		int iWidth = Math.max(decor.getWidth(), 1), iHeight = Math.max(decor.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * Logs in through the company form as a user does (server, port, company list, company, user,
	 * password, Log in) and runs until the home screen shows.
	 */
	public Activity logIn(String sCode, String sUser, String sPwd) {
		Activity form = launch();
		((EditText) form.findViewById(R.string.lbl_server)).setText("127.0.0.1");
		((EditText) form.findViewById(R.string.lbl_port)).setText(String.valueOf(clServer.getPort()));
		form.findViewById(R.string.get_companies).performClick();
		// The company list comes from the server, so the spinner is filled only after this pump.
		pump();
		Spinner spCompanies = (Spinner) form.findViewById(R.string.lbl_company);
		// The last item whose code matches is selected; with no match the spinner keeps its
		// selection.
		for (int i = 0; i < spCompanies.getCount(); i++)
			if (((CLKeyValueSS) spCompanies.getItemAtPosition(i)).getValue().equals(sCode)) spCompanies.setSelection(i);
		((EditText) form.findViewById(R.string.lbl_user)).setText(sUser);
		((EditText) form.findViewById(R.string.lbl_password)).setText(sPwd);
		form.findViewById(R.string.lbl_login).performClick();
		return pump();
	}

	/** Taps the home grid's tile with this title and runs until idle. */
	public Activity tile(String sTitle) {
		GridView grid = (GridView) top().findViewById(12345);
		for (int i = 0; i < grid.getCount(); i++) {
			Object item = grid.getItemAtPosition(i);
			String sItem = item instanceof CLImageTextListItem
					? ((CLImageTextListItem) item).getDashlet().getTitle() : String.valueOf(item);
			if (sItem.equals(sTitle)) {
				// No row view is passed; only the position and id reach the listener.
				grid.performItemClick(null, i, i);
				return pump();
			}
		}
		throw new AssertionError("no tile " + sTitle + " in " + describe());
	}

	/**
	 * The options menu the platform built for the top screen's action bar (the screens build it
	 * once per menu type and keep it), or null when the screen shows none.
	 */
	public Menu menu() {
		// Pending work runs first, so the menu belongs to the screen that is now on top.
		pump();
		Menu menu = null;
		// the platform rebuilds an invalidated menu on a later frame, and prepares it again when
		// the user opens it
		for (int i = 0; i < 20 && (menu == null || menu.size() == 0); i++) {
			// Halfway through, a rebuild is forced for a screen whose menu has still not appeared.
			if (i == 10) top().invalidateOptionsMenu();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			// The menu is read from the window's panel state by reflection, since the window does
			// not expose it.
			Object clPanel = ReflectionHelpers.callInstanceMethod(top().getWindow(), "getPanelState",
					ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL),
					ClassParameter.from(boolean.class, false));
			menu = clPanel == null ? null : (Menu) ReflectionHelpers.getField(clPanel, "menu");
		}
		return menu;
	}


	/** The titles of the top screen's options menu. */
	public List<String> menuTitles() {
		List<String> sTitles = new ArrayList<>();
		Menu menu = menu();
		for (int i = 0; menu != null && i < menu.size(); i++) sTitles.add(String.valueOf(menu.getItem(i).getTitle()));
		return sTitles;
	}

	/** Taps the options menu item with this id on the top screen and runs until idle. */
	public Activity menu(int iItemId) {
		Menu menu = menu();
		MenuItem item = menu == null ? null : menu.findItem(iItemId);
		if (item == null) throw new AssertionError("no menu item " + iItemId + " in " + menuTitles());
		// The item reaches the screen as if it had been tapped in the action bar.
		top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		return pump();
	}

	/** Taps a view at (x, y) of its own, as a finger does (down, up), and runs until idle. */
	public Activity tap(View view, float x, float y) {
		return touch(view, x, y, 0, 50);
	}

	/**
	 * Double-taps a view at (x, y) of its own (down, up, down, up within the double-tap time) and
	 * runs until idle.
	 */
	public Activity doubleTap(View view, float x, float y) {
		return touch(view, x, y, 0, 50, 150, 200);
	}

	/** Downs and ups in turn at these times (ms from now), then the time passes. */
	Activity touch(View view, float x, float y, long... lTimes) {
		long lTime = SystemClock.uptimeMillis();
		for (int i = 0; i < lTimes.length; i++) {
			// Even indexes are downs and odd ones ups. For example, doubleTap sends down 0, up 50,
			// down 150, up 200 ms.
			MotionEvent event = MotionEvent.obtain(lTime, lTime + lTimes[i], i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x, y, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		// the finger lifts before anything else is done (the next touch is no double tap)
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(lTimes[lTimes.length - 1] + 400));
		return pump();
	}

	/** The text of the latest toast, or null. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the app until the condition holds or the time (ms) is out; says whether it holds. */
	public boolean pumpUntil(java.util.function.BooleanSupplier clCondition, long lMs) {
		long lEnd = System.currentTimeMillis() + lMs;
		// The condition is checked before each pump, so one that already holds returns at once.
		while (!clCondition.getAsBoolean() && System.currentTimeMillis() < lEnd) {
			pump();
			sleep(50);
		}
		return clCondition.getAsBoolean();
	}

	/** Stops the services the app started (their timers too) and the server. */
	public void stop() {
		for (ServiceController<? extends Service> clService : clServices) clService.destroy();
		// clServices is not cleared here; reset() destroys these services again through
		// clAllServices.
		if (clServer != null) clServer.stop();
	}

	static void sleep(long lMs) {
		try {
			Thread.sleep(lMs);
		} catch (InterruptedException e) {
			// The interrupt flag is set again, so the caller can still see it.
			Thread.currentThread().interrupt();
		}
	}
}
