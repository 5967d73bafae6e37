package com.zennoza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputType;
import android.widget.EditText;
import android.widget.GridView;

import com.zennoza.Constants;
import com.zennoza.db.CLDBStore;
import com.zennoza.host.CLHost;
import com.zennoza.server.CLUser;
import com.zennoza.service.CLNotifyService;
import com.zennoza.ui.holder.CLConfigHld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1, 2, 3 and 18: configure the company and log in, the demo request, start again, log out. */
@RunWith(RobolectricTestRunner.class)
public class CLCompanyTest {

	CLHost host;

	@Before
	public void setUp() throws Exception {
		CLHost.reset();
		host = new CLHost().startServer();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheRightOneOpensTheHomeGrid() {
		host.clServer.getStore().getCompany("ZT01").sCurrency = "Rupee|";	// a currency without a symbol
		Activity form = host.logIn("ZT01", "admin", "wrong");
		assertTrue(host.describe(), form instanceof CLConfigureCompany);
		assertEquals(2, ((android.widget.Spinner) form.findViewById(R.string.lbl_company)).getCount());
		assertTrue(host.describe(), CLHost.texts(CLHost.dialog().getWindow().getDecorView()).contains(form.getString(R.string.auth_failed_msg)));
		// A refused login stores no configuration.
		assertEquals(null, CLDBStore.getInstance(form).getConfigStore().getRecord());
		// Dismissed before the retry, so a later dialog is not mistaken for this one.
		CLHost.dialog().dismiss();

		((EditText) form.findViewById(R.string.lbl_password)).setText("admin123");
		form.findViewById(R.string.lbl_login).performClick();
		Activity home = host.pump();
		assertTrue(host.describe(), home instanceof CLMainMenuActivity);
		GridView grid = host.find(GridView.class);
		// the user's dashlets, then Settings and Logout
		assertEquals(host.clServer.getStore().getUser("ZT01", "admin").lDashlets.size() + 2, grid.getCount());
		assertTrue(host.describe(), CLHost.texts(grid).contains("Alerts"));
		// The successful login stores the user, the company and the server's port.
		CLConfigHld clConfig = CLDBStore.getInstance(home).getConfigStore().getRecord();
		assertEquals("admin", clConfig.getUser());
		assertEquals("ZT01", clConfig.getCompanyCode());
		assertEquals(host.clServer.getPort(), clConfig.getPort());
		// "Rupee|" has nothing after the bar, so the default currency comes back as the empty
		// string.
		assertEquals("", CLMainActivity.getDefCurrency(true));
	}

	@Test
	public void theStoredCompanyLogsInByItselfAndLogoutEndsTheTask() throws Exception {
		host.logIn("ZT01", "sales", "sales123");
		// the app starts again: a new process, the same stored company
		while (!host.clStack.isEmpty()) host.clStack.remove(host.clStack.size() - 1).pause().stop().destroy();
		host.stop();
		// The port is kept because the stored configuration holds it, so the new server must
		// listen on the same one.
		int iPort = host.clServer.getPort();
		CLHost.reset();
		host = new CLHost();
		host.clServer = com.zennoza.server.CLStubServer.start(iPort);
		Activity home = host.launch();
		assertTrue(host.describe(), home instanceof CLMainMenuActivity);
		CLUser clUser = host.clServer.getStore().getUser("ZT01", "sales");
		// One login on this server: the relaunch logged in without the form.
		assertEquals(1, clUser.iLoginCount);
		assertTrue(CLNotifyService.isRunning);

		GridView grid = host.find(GridView.class);
		// Logout is the last tile, after the dashlets and Settings.
		int iLogout = grid.getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(iLogout, null, grid), iLogout, iLogout);
		host.pump();
		// Logout finishes every activity, logs out once on the server and stops the notification
		// service.
		assertTrue(host.describe(), host.clStack.isEmpty());
		assertEquals(1, clUser.iLogoutCount);
		assertTrue(!clUser.isLoggedIn && !CLNotifyService.isRunning);
	}

	@Test
	public void theDemoFormLogsInAsTheNewDemoUser() throws Exception {
		// The isdemo meta-data is set before launch, because Constants.IS_DEMO is checked right
		// after it.
		PackageInfo clInfo = shadowOf(CLHost.context().getPackageManager()).getInternalMutablePackageInfo(CLHost.context().getPackageName());
		clInfo.applicationInfo.metaData.putBoolean("isdemo", true);
		Activity form = host.launch();
		assertTrue(Constants.IS_DEMO);
		CLDemoView clDemo = CLHost.find(form.getWindow().getDecorView(), CLDemoView.class);
		assertNotNull(host.describe(), clDemo);
		((EditText) clDemo.findViewById(R.string.lbl_first_name)).setText("Dana");
		((EditText) clDemo.findViewById(R.string.lbl_last_name)).setText("Demo");
		((EditText) clDemo.findViewById(R.string.lbl_contact_no)).setText("5551234");
		EditText etEmail = (EditText) clDemo.findViewById(R.string.lbl_email_address);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, etEmail.getInputType());	// the e-mail keyboard
		etEmail.setText("dana@example.com");
		((EditText) clDemo.findViewById(R.string.lbl_company)).setText("Dana & Sons");
		CLHost.find(clDemo, android.widget.Button.class).performClick();
		Activity home = host.pump();
		assertTrue(host.describe(), home instanceof CLMainMenuActivity);
		CLConfigHld clConfig = CLDBStore.getInstance(home).getConfigStore().getRecord();
		// The demo user and company are the ones the server created; their codes are read from the
		// stored configuration.
		CLUser clUser = host.clServer.getStore().getUser(clConfig.getCompanyCode(), clConfig.getUser());
		assertEquals("dana@example.com", clUser.sEmail);
		assertEquals("Dana & Sons", host.clServer.getStore().getCompany(clConfig.getCompanyCode()).sName);
		assertTrue(clUser.isLoggedIn);
	}

	/** After an update that raises the database version, the older database opens and keeps the new login. */
	@Test
	public void anOlderDatabaseIsUpgradedAndStoresTheLogin() {
		// Builds "FocusDB" as an older install leaves it: the config and dashlet tables at version
		// 2.
		SQLiteDatabase db = CLHost.context().openOrCreateDatabase("FocusDB", 0, null);
		db.execSQL(CLDBStore.CLConfigStore.getInstance().getTableDef());
		db.execSQL(CLDBStore.CLDashletStore.getInstance().getTableDef());
		db.setVersion(2);
		// Closed so the app opens it afresh and runs its upgrade from version 2.
		db.close();
		Activity home = host.logIn("ZT01", "admin", "admin123");
		assertTrue(host.describe(), home instanceof CLMainMenuActivity);
		assertEquals("admin", CLDBStore.getInstance(home).getConfigStore().getRecord().getUser());
	}
}
