package com.zennoza.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zennoza.Constants;
import com.zennoza.db.CLDBStore;
import com.zennoza.net.CLFocusController;
import com.zennoza.net.IConnection;
import com.zennoza.ui.comp.adapter.CLSimpleStringAdapter;
import com.zennoza.ui.holder.CLBaseHld;
import com.zennoza.ui.holder.CLConfigHld;
import com.zennoza.ui.holder.CLKeyValueSS;
import com.zennoza.util.CLLogger;
import com.zennoza.util.CLUIUtil;

/**
 * Company setup and login: server address and port, the company list (1000), user and password,
 * then the login (1001). The demo build shows the demo request form instead, whose reply is also
 * a 1001. Started with extra "isFromSettings" true, Back only closes this screen; otherwise it
 * ends the task, because CLMainActivity below would open this screen again.
 */
public class CLConfigureCompany extends Activity implements IConnection, View.OnClickListener {

	/**
	 * The fixed PIN the rest of the app sends, so the server session matches.
	 */
	private static final String PIN = "DeviceId-1234";

	private EditText etServer, etPort, etUser, etPwd;
	private Spinner spCompanies;
	private CLDemoView clDemoView;
	private CLConfigHld clStoredConfig;

	/**
	 * Address, port and company display text of the login in flight, stored with its reply.
	 */
	private String sUrl, sCompanyName;
	private int iPort;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.configure_company);
		// Read once per creation; null when no company was ever configured, and every later use
		// checks for that.
		clStoredConfig = CLDBStore.getInstance(this).getConfigStore().getRecord();

		ScrollView clScrollView = new ScrollView(this);
		if (Constants.IS_DEMO) {
			clDemoView = new CLDemoView(this, this);
			clScrollView.addView(clDemoView);
		} else {
			clScrollView.addView(getFormView());
		}
		setContentView(clScrollView);
	}

	/**
	 * Builds the form, prefilled from the stored configuration. The stored company is offered
	 * alone until the list is fetched, so a stored company can log in again at once.
	 */
	private View getFormView() {
		LinearLayout clLayout = new LinearLayout(this);
		clLayout.setOrientation(LinearLayout.VERTICAL);
		clLayout.setPadding(10, 10, 10, 10);

		etServer = addField(clLayout, R.string.lbl_server, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		etPort = addField(clLayout, R.string.lbl_port, InputType.TYPE_CLASS_NUMBER);
		addButton(clLayout, R.string.get_companies);

		addLabel(clLayout, R.string.lbl_company);
		spCompanies = new Spinner(this);
		spCompanies.setId(R.string.lbl_company);
		clLayout.addView(spCompanies);

		etUser = addField(clLayout, R.string.lbl_user, InputType.TYPE_CLASS_TEXT);
		etPwd = addField(clLayout, R.string.lbl_password, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		addButton(clLayout, R.string.lbl_login);

		if (clStoredConfig != null) {
			etServer.setText(clStoredConfig.getUrl());
			if (clStoredConfig.getPort() > 0) etPort.setText(String.valueOf(clStoredConfig.getPort()));
			etUser.setText(clStoredConfig.getUser());
			etPwd.setText(clStoredConfig.getPwd());
			// A one-item list, so Login works without fetching the companies again.
			setCompanies(new CLKeyValueSS[] { getStoredCompany() });
		}
		return clLayout;
	}

	private void addLabel(LinearLayout clLayout, int iLabelId) {
		TextView txtLabel = new TextView(this);
		txtLabel.setText(iLabelId);
		txtLabel.setPadding(0, 8, 0, 0);
		clLayout.addView(txtLabel);
	}

	/**
	 * Adds a label and its field. The label's string id is the field's view id, so the text
	 * survives a rotation.
	 */
	private EditText addField(LinearLayout clLayout, int iLabelId, int iInputType) {
		addLabel(clLayout, iLabelId);
		EditText etField = new EditText(this);
		etField.setId(iLabelId);
		etField.setSingleLine(true);
		etField.setInputType(iInputType);
		clLayout.addView(etField, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return etField;
	}

	private void addButton(LinearLayout clLayout, int iTextId) {
		Button btn = new Button(this);
		btn.setId(iTextId);
		btn.setText(iTextId);
		btn.setOnClickListener(this);
		clLayout.addView(btn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private CLKeyValueSS getStoredCompany() {
		// Name shown, code as value; setCompanies finds it in a fetched list by getItemPosition.
		return new CLKeyValueSS(clStoredConfig.getCompanyName(), clStoredConfig.getCompanyCode());
	}

	/**
	 * Fills the spinner and selects the stored company when the list holds it.
	 */
	private void setCompanies(CLKeyValueSS[] clCompanies) {
		CLSimpleStringAdapter clAdapter = new CLSimpleStringAdapter(this, clCompanies);
		spCompanies.setAdapter(clAdapter);
		if (clStoredConfig != null) {
			int iPosition = clAdapter.getItemPosition(getStoredCompany());
			// A negative position (not in the list) leaves the spinner's default selection.
			if (iPosition >= 0) spCompanies.setSelection(iPosition);
		}
	}

	/**
	 * Host or IP as typed, without a scheme (CLFocusController adds "http://"); null, after a
	 * message, when empty.
	 */
	private String getServer() {
		String sServer = etServer.getText().toString().trim().replaceFirst("^[hH][tT][tT][pP][sS]?://", "");
		if (sServer.length() == 0) {
			showMandatoryMsg(R.string.lbl_server, etServer);
			return null;
		}
		return sServer;
	}

	/**
	 * 0, meaning no port in the URL, when empty or not a number.
	 */
	private int getPort() {
		try {
			// E.g. "8080" gives 8080; "" or "80a" throw and give 0.
			return Integer.parseInt(etPort.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void showMandatoryMsg(int iLabelId, View view) {
		Toast.makeText(this, String.format(getString(R.string.mandatory_msg), getString(iLabelId)), Toast.LENGTH_LONG).show();
		view.requestFocus();
	}

	@Override
	public void onClick(View v) {
		// Both buttons need the server, so it is checked before they are told apart; an empty one
		// stops either.
		String sServer = getServer();
		if (sServer == null) return;

		if (v.getId() == R.string.get_companies) {
			CLFocusController.getInstance().getCompanies(this, this, sServer, getPort());
		} else if (v.getId() == R.string.lbl_login) {
			// Null when the spinner has no items, e.g. no stored company and no list fetched.
			CLKeyValueSS clCompany = (CLKeyValueSS) spCompanies.getSelectedItem();
			String sUser = etUser.getText().toString().trim();
			if (clCompany == null) {
				Toast.makeText(this, String.format(getString(R.string.please_select), getString(R.string.lbl_company)), Toast.LENGTH_LONG).show();
			} else if (sUser.length() == 0) {
				showMandatoryMsg(R.string.lbl_user, etUser);
			} else {
				// Kept in fields because login() stores these, not the form, when the reply
				// arrives; later edits don't change them.
				sUrl = sServer;
				iPort = getPort();
				sCompanyName = clCompany.toString();
				// The password is sent untrimmed, unlike the user, so its spaces are kept.
				CLFocusController.getInstance().authenticateUser(this, this, sUrl, iPort, clCompany.getValue(), sUser,
						etPwd.getText().toString(), PIN, true);
			}
		}
	}

	public void setStatus(String sStatus) {
	}

	/**
	 * 1000 fills the company list; 1001 (the login, or the demo request) stores the company and
	 * opens the home screen, or shows the server's refusal. Replies arrive off the UI thread.
	 */
	public void handleResponse(final int iRequestType, final Object[] objResponse, Object[] objReqCacheData) {
		// UI work must run on the main thread, hence the post.
		CLMainActivity.getGUIHandler().post(new Runnable() {
			@Override
			public void run() {
				// Closed first, so every outcome below ends the progress bar.
				CLMainActivity.getInstance().closeProgressBar();
				// A null reply is reported as no connection, for either request.
				if (objResponse == null) {
					CLUIUtil.showWarningMsg(R.string.cannot_connect_msg, CLConfigureCompany.this);
				} else if (iRequestType == CLFocusController.REQ_GET_COMPANIES) {
					// Slot 0 is the count; 0 or less means the server listed no companies.
					if ((Integer) objResponse[0] > 0) {
						setCompanies((CLKeyValueSS[]) objResponse[1]);
					} else {
						CLUIUtil.showWarningMsg(R.string.no_companies_msg, CLConfigureCompany.this);
					}
				} else if (iRequestType == CLFocusController.REQ_AUTH_USER) {
					int iStatus = (Integer) objResponse[0];
					// A positive status is success; anything else is a refusal code for
					// getRefusalMsg.
					if (iStatus > 0) {
						login(objResponse);
					} else {
						CLUIUtil.showWarningMsg(getRefusalMsg(iStatus), CLConfigureCompany.this);
					}
				}
			}
		});
	}

	/**
	 * Stores the configuration and the company settings of a 1001 reply (slots as
	 * CLFocusController fills them), then opens the home screen. Without a dashlet block (the demo
	 * request asks for none) it only closes, and CLMainActivity logs in with 1407.
	 */
	private void login(Object[] objResponse) {
		// Slot 10 is the company code, used for the stored record and, in the demo, in the name.
		String sCode = (String) objResponse[10];
		if (Constants.IS_DEMO) {
			sUrl = Constants.DEMO_SERVER;
			iPort = Constants.DEMO_SERVER_PORT;
			// The name is cut after its last ')' (CLMainActivity.setCompanyName), so the code goes in brackets.
			sCompanyName = ((EditText) clDemoView.findViewById(R.string.lbl_company)).getText().toString().trim() + " (" + sCode + ")";
		}
		CLConfigHld clConfig = new CLConfigHld(iPort, sUrl, sCode, sCompanyName, (String) objResponse[8], (String) objResponse[9]);
		CLDBStore.CLConfigStore clStore = CLDBStore.getInstance(this).getConfigStore();
		try {
			// Only one configuration record is kept: replace it when present, else add it.
			if (clStore.getRecord() != null) {
				clStore.setRecord(clConfig);
			} else {
				clStore.addRecord(clConfig);
			}
		} catch (Exception e) {
			// A failed write is only logged; the login goes on with the configuration in memory.
			CLLogger.logErrorEvent(e.toString());
		}
		CLFocusController.getInstance().setConfigHld(clConfig);

		CLMainActivity clMain = CLMainActivity.getInstance();
		clMain.setCompanyName(sCompanyName);
		clMain.setUserConfig(sCode, (String) objResponse[8], (String[]) objResponse[2], (Long) objResponse[3], (Boolean) objResponse[4], (Byte) objResponse[5], (String) objResponse[12],
				(Boolean) objResponse[13], (Byte) objResponse[14], (Boolean) objResponse[15], (Boolean) objResponse[16], (Long) objResponse[17]);
		// The logo bytes (slot 6) are written under the name in slot 11 only when saveLogoFile
		// returns true.
		if (clMain.saveLogoFile(getApplicationContext(), (String) objResponse[11])) {
			CLMainActivity.saveInternalFile(getApplicationContext(), (String) objResponse[11], (byte[]) objResponse[6]);
		}
		clMain.closeProgressBar();
		// The home screen opens only when saveDashlets returns true; this screen closes either
		// way.
		if (CLMainActivity.saveDashlets(this, (CLBaseHld[]) objResponse[1])) {
			clMain.showMenuScreen((Long) objResponse[7]);
		}
		finish();
	}

	/**
	 * The message for a refusal code of 1001 (Constants).
	 */
	private String getRefusalMsg(int iStatus) {
		int iMsgId;
		switch (iStatus) {
			case Constants.Authentication_Failed:		iMsgId = R.string.auth_failed_msg; break;
			case Constants.DateTime_Restriction_Failed:	iMsgId = R.string.datetime_restricted_msg; break;
			case Constants.Restricted_Multiple_Logins:	iMsgId = R.string.multiple_logins_msg; break;
			case Constants.BLOCKED_USER:				iMsgId = R.string.blocked_user_msg; break;
			case Constants.Failed_To_Load_Rights:		iMsgId = R.string.load_rights_failed_msg; break;
			case Constants.NOT_REGISTERED_INF:			iMsgId = R.string.not_registered_msg; break;
			case Constants.USERS_EXCEEDED:				iMsgId = R.string.users_exceeded_msg; break;
			case Constants.USER_ALREADY_LOGGED_IN:		iMsgId = R.string.already_logged_in_msg; break;
			case Constants.Failed_To_Initialise:		iMsgId = R.string.init_failed_msg; break;
			// Codes not listed get the generic text with the number, e.g. status -42 is formatted
			// into login_failed_msg.
			default:									return String.format(getString(R.string.login_failed_msg), iStatus);
		}
		return getString(iMsgId);
	}

	public void handleError() {
		CLMainActivity.getGUIHandler().post(new Runnable() {
			@Override
			public void run() {
				CLMainActivity.getInstance().closeProgressBar();
				CLUIUtil.showWarningMsg(R.string.cannot_connect_msg, CLConfigureCompany.this);
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		// From Settings only this screen closes; otherwise CLMainActivity is finished too, when it
		// still exists.
		if (!getIntent().getBooleanExtra("isFromSettings", false) && CLMainActivity.getInstance() != null) {
			CLMainActivity.getInstance().finish();
		}
	}
}
