package com.zennoza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zennoza.Constants;
import com.zennoza.db.CLDBStore;
import com.zennoza.net.CLFocusController;
import com.zennoza.net.IConnection;
import com.zennoza.service.CLNotifyService;
import com.zennoza.ui.holder.CLBaseHld;
import com.zennoza.ui.holder.CLExtModDashletHld;
import com.zennoza.ui.holder.CLTransDashletHld;
import com.zennoza.util.CLUIUtil;
import com.zennoza.util.Utilities;

/**
 * Home screen: action-bar tabs with the grid menu (CLMenuFragment) and the sample dashboard
 * (CLDashboardFragment). The grid holds the stored dashlets plus Settings (-2) and Logout (-1).
 * Back and Logout end the task, CLMainActivity included.
 */
public class CLMainMenuActivity extends SherlockFragmentActivity implements IConnection {

	/**
	 * The container's view id, a string id reused as in CLSettingsActivity.
	 */
	private static final int CONTAINER = R.string.menu;
	private static final String TAG_MENU = "menu";

	/**
	 * The grid's dashlets; CLMenuFragment indexes it by grid position, so it is kept until the
	 * grid is rebuilt.
	 */
	private CLBaseHld[] clDashlets = null;
	private boolean isGridShown = false;

	private class CLTabListener implements ActionBar.TabListener {
		private Fragment fragment = null;
		private String sTag = null;

		public CLTabListener(Fragment fragment, String sTag) {
			this.fragment = fragment;
			this.sTag = sTag;
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
			// The tag lets onPostResume find the menu fragment again.
			transaction.replace(CONTAINER, fragment, sTag);
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
			transaction.remove(fragment);
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout contentView = new FrameLayout(this);
		contentView.setId(CONTAINER);
		setContentView(contentView);

		ActionBar bar = getSherlock().getActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.setTitle(CLMainActivity.COMPANY_NAME);

		ActionBar.Tab clTab = bar.newTab();
		clTab.setText(R.string.menu);
		// Each tab's fragment is made once per activity and reused on every selection.
		clTab.setTabListener(new CLTabListener(new CLMenuFragment(), TAG_MENU));
		bar.addTab(clTab);

		clTab = bar.newTab();
		clTab.setText(R.string.tab_dashboard);
		clTab.setTabListener(new CLTabListener(new CLDashboardFragment(), "dashboard"));
		bar.addTab(clTab);
	}

	/**
	 * Coming back (from a dashlet, Settings or the dashlet editor) rebuilds the grid, so the drafts
	 * badge and the dashlet list are current. Done after the fragments resumed, so the transaction
	 * is allowed.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Skipped on the first resume, when the tab selection has just built the grid.
		if (isGridShown) {
			// Cleared even when the dashboard tab is showing, so the menu reloads from the store
			// when next selected.
			clDashlets = null;
			Fragment clMenu = getSupportFragmentManager().findFragmentByTag(TAG_MENU);
			if (clMenu != null && clMenu.isAdded()) {
				// Detach and attach rebuild the fragment's view, which reads getDashlets again.
				getSupportFragmentManager().beginTransaction().detach(clMenu).attach(clMenu).commit();
			}
		}
		isGridShown = true;
	}

	/**
	 * The stored dashlets followed by Settings and Logout; the same array until the grid is rebuilt.
	 */
	public CLBaseHld[] getDashlets() {
		if (clDashlets == null) {
			CLBaseHld[] clStored = CLDBStore.getInstance(this).getDashletStore().getTotalRecords();
			// A null result counts as no dashlets; e.g. 3 stored gives 5 cells, Settings at 3 and
			// Logout at 4.
			int iCount = (clStored != null) ? clStored.length : 0;
			clDashlets = new CLBaseHld[iCount + 2];
			if (clStored != null) System.arraycopy(clStored, 0, clDashlets, 0, iCount);
			clDashlets[iCount] = new CLBaseHld(Constants.STD_OPTION_SETTINGS, getString(R.string.menu_settings));
			clDashlets[iCount + 1] = new CLBaseHld(Constants.STD_OPTION_LOGOUT, getString(R.string.menu_logout));
		}
		return clDashlets;
	}

	/**
	 * Opens the dashlet at a grid position, as CLDashletsListView.onItemClick does; Settings and
	 * Logout are handled here.
	 */
	public void startDashletActivity(int position) {
		CLBaseHld[] clDashlets = getDashlets();
		// Positions outside the grid are ignored.
		if (position < 0 || position >= clDashlets.length) return;
		CLBaseHld clDashlet = clDashlets[position];
		int iDashId = clDashlet.getId();

		if (iDashId == Constants.STD_OPTION_SETTINGS) {
			startActivity(new Intent(this, CLSettingsActivity.class));
		} else if (iDashId == Constants.STD_OPTION_LOGOUT) {
			logout();
		} else if (iDashId == Constants.Dashlet_Ext_Module && clDashlet instanceof CLExtModDashletHld) {
			// The server gives the other app's class name, used as the intent action.
			String sClassName = ((CLExtModDashletHld) clDashlet).getClassName();
			try {
				startActivity(new Intent(sClassName));
			} catch (Exception ex) {
				CLUIUtil.showWarningMsg(String.format(getString(R.string.class_not_found), sClassName), this);
			}
		} else {
			Intent intent = new Intent(getApplicationContext(), CLDashletActivity.class);
			// Both types stay 0 unless the dashlet is a transaction or a master.
			int iVoucherType = 0;
			int iMasterType = 0;
			Bundle bundle = new Bundle();
			bundle.putInt("iSelectedDashletId", iDashId);
			if (iDashId == Constants.Dashlet_Trans && clDashlet instanceof CLTransDashletHld) {
				iVoucherType = ((CLTransDashletHld) clDashlet).getType();
				// "New" follows Utilities.checkBit on the dashlet's misc byte with 8.
				bundle.putBoolean("isShowNew", Utilities.checkBit(((CLTransDashletHld) clDashlet).getMisc(), (byte) 8));
			} else if (iDashId == Constants.Dashlet_Master && clDashlet instanceof CLTransDashletHld) {
				iMasterType = ((CLTransDashletHld) clDashlet).getType();
				// Masters never get "new".
				bundle.putBoolean("isShowNew", false);
			}
			bundle.putInt("iVoucherType", iVoucherType);
			bundle.putInt("iMasterType", iMasterType);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Sends 1433, stops the notification service and ends the task.
	 */
	private void logout() {
		// The reply is not awaited; the task ends right after sending.
		CLFocusController.getInstance().logout(this, this);
		// The service is stopped only when its flag says it runs, and the flag is cleared here.
		if (CLNotifyService.isRunning) {
			CLNotifyService.isRunning = false;
			stopService(new Intent(getApplicationContext(), CLNotifyService.class));
		}
		endTask();
	}

	private void endTask() {
		finish();
		// CLMainActivity may already be gone, hence the null check.
		if (CLMainActivity.getInstance() != null) CLMainActivity.getInstance().finish();
	}

	@Override
	public void onBackPressed() {
		// Back ends the task rather than returning to CLMainActivity.
		endTask();
	}

	public void setStatus(String sStatus) {
	}

	/**
	 * The 1433 reply is not parsed (null) and nothing waits for it.
	 */
	public void handleResponse(int iRequestType, Object[] objResponse, Object[] objReqCacheData) {
	}

	public void handleError() {
	}
}
