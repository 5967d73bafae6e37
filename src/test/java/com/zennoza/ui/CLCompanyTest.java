package com.zennoza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.zennoza.host.CLHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: configure the company and log in, from the start. */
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
	public void configureCompanyAndLogIn() {
		Activity form = host.launch();
		assertTrue(host.describe(), form instanceof CLConfigureCompany);
		((EditText) form.findViewById(R.string.lbl_server)).setText("127.0.0.1");
		((EditText) form.findViewById(R.string.lbl_port)).setText(String.valueOf(host.clServer.getPort()));
		form.findViewById(R.string.get_companies).performClick();
		host.pump();
		Spinner spCompanies = (Spinner) form.findViewById(R.string.lbl_company);
		assertEquals(2, spCompanies.getCount());
		System.out.println(host.describe());
	}
}
