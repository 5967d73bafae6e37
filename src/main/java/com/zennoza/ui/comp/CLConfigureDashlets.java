package com.zennoza.ui.comp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zennoza.ui.CLDashletActivity;
import com.zennoza.ui.CLMainActivity;
import com.zennoza.ui.CLMainMenuActivity;
import com.zennoza.ui.R;
import com.zennoza.ui.comp.adapter.CLImageTextListAdapter;
import com.zennoza.ui.holder.CLBaseHld;
import com.zennoza.util.CLLogger;

import java.util.ArrayList;

/**
 * With extra "isShowMenu" true (after login) it opens the grid home CLMainMenuActivity and
 * finishes. Otherwise it is the dashlet editor: the stored dashlets with check boxes, and a menu
 * to add a report or graph (1201), remove the checked rows and save (1404).
 */
public class CLConfigureDashlets extends Activity {

	private CLDashletsListView clDashletsListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().getBooleanExtra("isShowMenu", false)) {
			// CLEAR_TOP drops an older home (and anything above it) after a new login.
			Intent intent = new Intent(this, CLMainMenuActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		}

		setTitle(R.string.configure_dashlets);
		clDashletsListView = new CLDashletsListView(this, false, CLDashletActivity.class);
		clDashletsListView.getDashletsFromStore();
		// An empty store sets no list; the editor needs one to add to.
		if (clDashletsListView.getDashletList() == null) {
			clDashletsListView.setValues(new CLBaseHld[0]);
		}

		LinearLayout clLayout = new LinearLayout(this);
		clLayout.setOrientation(LinearLayout.VERTICAL);
		clLayout.addView(CLMainActivity.getInstance().getCompanyHeaderView(this, (byte) 0));
		// Height 0 with weight 1 gives the list all the room below the header.
		clLayout.addView(clDashletsListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f));
		setContentView(clLayout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the main activity's progress bar on leaving. The null check covers a main
		// activity that no longer exists.
		if (CLMainActivity.getInstance() != null) CLMainActivity.getInstance().closeProgressBar();
	}

	/**
	 * Menu item ids are the string ids of their titles, as in CLAppScreen.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.string.title_addReport, Menu.NONE, R.string.title_addReport);
		menu.add(Menu.NONE, R.string.title_addGraph, Menu.NONE, R.string.title_addGraph);
		menu.add(Menu.NONE, R.string.remove_dashlets, Menu.NONE, R.string.remove_dashlets);
		menu.add(Menu.NONE, R.string.save, Menu.NONE, R.string.save);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int iId = item.getItemId();
		if (iId == R.string.title_addReport) {
			clDashletsListView.addReport();
		} else if (iId == R.string.title_addGraph) {
			clDashletsListView.addGraph();
		} else if (iId == R.string.remove_dashlets) {
			removeCheckedDashlets();
		} else if (iId == R.string.save) {
			try {
				// A failed save is only logged. The user gets no message, and the edits stay in
				// the list.
				clDashletsListView.saveConfig();
			} catch (Exception e) {
				CLLogger.logErrorEvent(e.toString());
			}
		} else {
			// Ids not added in onCreateOptionsMenu go to the superclass. Handled ones return true.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Removes the checked rows from the list and the adapter; the store changes only on Save.
	 */
	private void removeCheckedDashlets() {
		CLImageTextListAdapter clAdapter = clDashletsListView.getListAdapter();
		// With nothing checked, a hint is shown and the list is left as it is.
		if (clAdapter.getCheckedItemList().isEmpty()) {
			Toast.makeText(this, R.string.select_dashlet, Toast.LENGTH_SHORT).show();
			return;
		}
		// A copy, since removing changes the adapter's rows while the list is walked.
		for (CLImageTextListItem clItem : new ArrayList<CLImageTextListItem>(clAdapter.getCheckedItemList())) {
			// The dashlet leaves the list that Save writes, and the item leaves the rows shown.
			// Both are removed so the two keep matching.
			clDashletsListView.getDashletList().remove(clItem.getDashlet());
			clAdapter.removeItem(clItem);
		}
		// The checked items are gone from the rows, so their checks are cleared too.
		clAdapter.clearCheckedList();
	}
}
