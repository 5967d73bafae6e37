/*
 * Hosts one dashlet screen at a time: it reads the dashlet to open from the launching intent (or
 * takes the store's first dashlet when no extras come), builds its view through CLDashletManager
 * and mounts it in a vertical root layout, optionally wrapped in two-way scroll views. The
 * byMenuType field, set by showDashletView or setMenuType, decides both which action-bar items
 * onPrepareOptionsMenu builds and which handler onOptionsItemSelected routes a tap to. Handlers
 * act on the currently mounted view, found by getDashletView and type-tested against the dashlet
 * interfaces. iCurrentSeqId must be set before a dashlet is shown, because refresh, filter and
 * add-new reload the dashlet from the store by that id.
 */
package com.zennoza.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zennoza.Constants;
import com.zennoza.db.CLDBStore;
import com.zennoza.scan.CLBarcodeScanner;
import com.zennoza.ui.holder.CLBaseHld;
import com.zennoza.ui.holder.CLDashletHld;
import com.zennoza.ui.holder.CLTransDashletHld;
import com.zennoza.util.CLLogger;
import com.zennoza.util.CLUIUtil;
import com.zennoza.util.Utilities;

@SuppressWarnings("deprecation")
public class CLDashletActivity extends SherlockActivity implements IAppScreen {

	/**
	 * Sequence id of the shown dashlet in the dashlet store; getDashlet, the filter and refresh
	 * handlers and add-new all reload the dashlet by this key.
	 */
	private short iCurrentSeqId;
	/**
	 * Date range taken from the extras only when they carry "iMasterId"; otherwise they stay 0
	 * until the setters are called.
	 */
	private long lStartDate, lEndDate;
	/**
	 * Records whether the last setDashletView wrapped the view in scroll views, so getDashletView
	 * knows where to find the dashlet view.
	 */
	private boolean isScrollBarsAdded = false;
	/**
	 * View ids given with setId to the root layout, the horizontal scroll view and the watermark
	 * frame, so they can be found later with findViewById.
	 */
	private static final byte MAIN_LAYOUT = 1, HSCROLL_VIEW = 2,
			FRAME_LAYOUT = 3;
	/**
	 * byPrevMenuType holds the menu type the options menu was last built for; a mismatch with
	 * byMenuType makes onPrepareOptionsMenu rebuild.
	 */
	private byte byMenuType, byPrevMenuType;
	/**
	 * When true, showDashletView opens a new transaction or master entry form instead of the list,
	 * and then clears the flag so this happens once.
	 */
	private boolean isShowNew = false;
	/**
	 * Permission bits checked with Utilities.checkBit to decide which entry actions (save, draft,
	 * print, verify, links, add) appear.
	 */
	private short iMenuRights = 0;
	/**
	 * iMasterId stays -1 unless the extras carry "iMasterId" or setMasterId is called.
	 */
	private int iVoucherType = 0, iMasterType = 0, iMasterId = -1;

	@SuppressLint("NewApi")
	public void setMenuType(final byte byMenuType) {
		// Rights are cleared with each new menu type, so entry screens (types 9 and 12) show no
		// actions until setMenuRights supplies them.
		this.byMenuType = byMenuType;
		iMenuRights = 0;
		// Honeycomb and later have a native action bar whose menu is invalidated directly; older
		// devices go through the Sherlock compatibility call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.invalidateOptionsMenu();
		} else {
			this.supportInvalidateOptionsMenu();
		}
	}

	public void setMainTitle(final String sTitle) {
		getSupportActionBar().setTitle(sTitle);
	}

	public String getMainTitle() {
		// Throws if no title is set, since getTitle would return null.
		return getSupportActionBar().getTitle().toString();
	}

	public void setStartDate(final long lStartDate) {
		this.lStartDate = lStartDate;
	}

	public long getStartDate() {
		return lStartDate;
	}

	public void setEndDate(final long lEndDate) {
		this.lEndDate = lEndDate;
	}

	public long getEndDate() {
		return lEndDate;
	}

	public void setMasterId(final int iMasterId) {
		this.iMasterId = iMasterId;
	}

	public int getMasterId() {
		return iMasterId;
	}

	/**
	 * Returns the usable screen height: the display height minus the action bar size resolved from
	 * the theme, e.g. 800 px display and 48 px bar gives 752; if the attribute cannot be resolved,
	 * the full height is returned.
	 */
	public int getHeight() {
		// Calculate ActionBar height
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
					getResources().getDisplayMetrics());
		}
		return (this.getWindowManager().getDefaultDisplay().getHeight() - actionBarHeight);
	}

	public int getWidth() {
		return (this.getWindowManager().getDefaultDisplay().getWidth());
	}

	public Activity getActivity() {
		return this;
	}

	@SuppressLint("NewApi")
	public void setMenuRights(final short iMenuRights) {
		// byPrevMenuType is zeroed so the next onPrepareOptionsMenu always rebuilds the menu with
		// these rights, even if the type is unchanged.
		this.iMenuRights = iMenuRights;
		byPrevMenuType = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.invalidateOptionsMenu();
		} else {
			this.supportInvalidateOptionsMenu();
		}
	}

	public short getMenuRights() {
		return iMenuRights;
	}

	public void setVoucherType(final int iVoucherType) {
		// Non-positive types are ignored, leaving both the stored voucher type and the current
		// sequence id as they were.
		if (iVoucherType > 0) {
			this.iVoucherType = iVoucherType;
			iCurrentSeqId = CLDBStore.getInstance(this).getDashletStore()
					.getSeqId(Constants.Dashlet_Trans, iVoucherType);
		}
	}

	public short getCurrentId() {
		return iCurrentSeqId;
	}

	public CLBaseHld getDashlet() {
		return CLDBStore.getInstance(this).getDashletStore()
				.getDashlet(iCurrentSeqId);
	}

	/**
	 * Always false; this screen never asks for a subtitle.
	 */
	public boolean isShowSubTitle() {
		return false;
	}

	public View getDashletView() {
		// With scroll bars the dashlet sits inside HSCROLL_VIEW (root, then vertical ScrollView,
		// then horizontal one), so its first child is taken; without them it is the root layout's
		// first child.
		return isScrollBarsAdded ? ((ViewGroup) findViewById(HSCROLL_VIEW))
				.getChildAt(0) : ((ViewGroup) findViewById(MAIN_LAYOUT))
				.getChildAt(0);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The icon is made transparent so only the title and the up arrow show in the action bar.
		final ActionBar actionbar = getSherlock().getActionBar();
		actionbar.setIcon(android.R.color.transparent);
		actionbar.setTitle(CLMainActivity.COMPANY_NAME);
		actionbar.setDisplayHomeAsUpEnabled(true);

		// The root layout is built in code and tagged with MAIN_LAYOUT so setDashletView can later
		// find and refill it.
		final LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setId(MAIN_LAYOUT);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(mainLayout);

		int iSelectedDashletId = 0;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The extras are read only if at least one is present; absent keys give 0 for the
			// ints, so an empty bundle shows no dashlet at all.
			if (bundle.size() >= 1) {
				iSelectedDashletId = bundle.getInt("iSelectedDashletId");
				iVoucherType = bundle.getInt("iVoucherType");
				iMasterType = bundle.getInt("iMasterType");
				isShowNew = bundle.getBoolean("isShowNew", false);
				// The date range and master id are read only as a group, keyed on the presence of
				// "iMasterId".
				if (bundle.containsKey("iMasterId")) {
					lStartDate = bundle.getLong("lStartDate");
					lEndDate = bundle.getLong("lEndDate");
					iMasterId = bundle.getInt("iMasterId");
				}
			}
		} else {
			// Without extras the store's first dashlet is shown; with extras but no
			// "iSelectedDashletId" the screen stays empty.
			showFirstView();
		}
		if (iSelectedDashletId != 0) {
			showDashlet(iSelectedDashletId);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the progress bar that the main activity owns once this screen is gone.
		CLMainActivity.getInstance().closeProgressBar();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		// Other orientation values (such as undefined or square) skip the rebuild and only reach
		// the superclass.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
				|| newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			try {
				// Each branch empties the current dashlet's children and asks it to build its
				// layout again for the new screen size, then remounts the result with scroll bars;
				// failures are logged and the superclass is still called.
				final View clView = getDashletView();

				if (clView != null) {
					if (clView instanceof IVoucherDashlet) {
						((CLVoucherDashletView) clView).removeAllViews();
						setDashletView(
								((CLVoucherDashletView) clView)
										.getVoucherDashletView(), true);
					} else if (clView instanceof IReportDashlet) {
						((CLReportDashletView) clView).removeAllViews();
						setDashletView(
								((CLReportDashletView) clView)
										.getReportDashletView(), true);
					} else if (clView instanceof IChartDashlet) {
						((CLDashletManager.CLChartDashletView) clView).removeAllViews();
						setDashletView(
								((CLDashletManager.CLChartDashletView) clView)
										.getChartDashletView(), true);
					} else if (clView instanceof IListDashlet) {
						// An alerts view may currently show a list, a voucher or a report, so its
						// first child decides which of the three views it rebuilds.
						final CLAuthorizationAlertsView clAlertsListReportView = (CLAuthorizationAlertsView) clView;
						final View view = clAlertsListReportView.getChildAt(0);
						if (view instanceof ListView) {
							clAlertsListReportView.removeAllViews();
							setDashletView(
									clAlertsListReportView
											.getListDashletView(), true);
						} else if (view instanceof IVoucherDashlet) {
							clAlertsListReportView.removeAllViews();
							setDashletView(clAlertsListReportView
									.getVoucherView((CLVoucherDashletView) view),
									true);
						} else {
							clAlertsListReportView.removeAllViews();
							setDashletView(clAlertsListReportView.getReportView(),
									true);
						}
					} else if (clView instanceof ITransDashlet) {
						// A transaction view is not rebuilt; only an open add-line dialog is
						// resized, so its form spans the new screen width minus a 40 dip margin,
						// keeping any entered values.
						final CLTransDashletView clTransDashletView = (CLTransDashletView) clView;
						Dialog dlg = clTransDashletView.getAddLineItemDlg();
						if (dlg != null && dlg.isShowing()) {
							final short iWidth = (short) getWindowManager()
									.getDefaultDisplay().getWidth();
							final short iDialogMinMargin = CLUIUtil.toDip(this,
									40);
							ViewGroup formLayout = (ViewGroup) clTransDashletView
									.getBodyView().getChildAt(0);
							LinearLayout.LayoutParams formParams = new LinearLayout.LayoutParams(
									iWidth - iDialogMinMargin,
									ViewGroup.LayoutParams.MATCH_PARENT);
							formParams.setMargins(10, 5, 10, 5);
							formLayout.setLayoutParams(formParams);
						}
					} else {
						// Any other dashlet kind is reloaded from the store by iCurrentSeqId and
						// shown again from scratch.
						showDashletView(CLDBStore.getInstance(this)
								.getDashletStore().getDashlet(iCurrentSeqId));
					}
				}
			} catch (Exception e) {
				CLLogger.logErrorEvent(e.toString());
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Adds a collapsible search field to the action bar; the search keyboard action is forwarded
	 * to the mounted view if it implements ISearchListView.
	 */
	private void addSearchView(final Menu menu) {
		final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		final EditText etSearchView = new EditText(this);
		etSearchView.setLayoutParams(params);
		etSearchView.setSingleLine();
		etSearchView.setTextColor(Color.WHITE);
		etSearchView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		etSearchView.setHint(R.string.search);
		etSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		etSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v,
					final int actionId, final KeyEvent event) {
				boolean isSearched = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					final View clView = getDashletView();
					if (clView instanceof ISearchListView) {
						((ISearchListView) clView).onSearch(etSearchView);
					}
					// The search action is reported as handled even when the mounted view cannot
					// search, so the keyboard does not fall back to its default behaviour.
					isSearched = true;
				}
				return isSearched;
			}
		});

		// COLLAPSE_ACTION_VIEW shows only the search icon until tapped, then expands the EditText
		// in the bar.
		menu.add(R.string.search)
				.setIcon(R.drawable.ic_search)
				.setActionView(etSearchView)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
								| MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		boolean isPrepared = false;
		// The menu is rebuilt when the menu type has changed since it was last built, or when the
		// platform hands a new, empty menu; setMenuRights resets byPrevMenuType to 0 so that new
		// rights always force a rebuild.
		if (byMenuType > 0 && (byMenuType != byPrevMenuType || menu.size() == 0)) {
			menu.clear();
			byPrevMenuType = byMenuType;
			// Types 6 and 7 differ only in that type 6 also offers backtrack.
			if (byMenuType == 6 || byMenuType == 7) {
				// Authorization menus
				if (byMenuType == 6)
					menu.add(Menu.FIRST, R.id.action_backtrack, Menu.NONE,
							R.string.backtrack);
				menu.add(Menu.FIRST, R.id.action_accept, Menu.NONE, R.string.accept)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				menu.add(Menu.FIRST, R.id.action_reject, Menu.NONE, R.string.reject)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				menu.add(Menu.FIRST, R.id.action_filter, Menu.NONE, R.string.filter);
				return super.onPrepareOptionsMenu(menu);
			} else if (byMenuType == 4 || byMenuType == 5) {
				// Alert menus
				menu.add(Menu.FIRST, R.id.action_filter, Menu.NONE, R.string.filter);
				if (byMenuType == 5) {
					menu.add(Menu.FIRST, R.id.action_accept, Menu.NONE,
							R.string.accept).setShowAsAction(
							MenuItem.SHOW_AS_ACTION_ALWAYS);
					menu.add(Menu.FIRST, R.id.action_reject, Menu.NONE,
							R.string.reject).setShowAsAction(
							MenuItem.SHOW_AS_ACTION_ALWAYS);
				}
				return super.onPrepareOptionsMenu(menu);
			} else if (byMenuType == 1) {
				// Other dashlets
				menu.add(Menu.FIRST, R.id.action_refresh, Menu.NONE, R.string.refresh);
				return super.onPrepareOptionsMenu(menu);
			} else if (byMenuType == 2) {
				// Chart dashlets
				menu.add(Menu.FIRST, R.id.action_backtrack, Menu.NONE,
						R.string.backtrack);
				menu.add(Menu.FIRST, R.id.action_properties, Menu.NONE,
						R.string.properties);
				menu.add(Menu.FIRST, R.id.action_refresh, Menu.NONE, R.string.refresh);
				return super.onPrepareOptionsMenu(menu);
			} else if (byMenuType == 3) {
				// Report dashlets
				menu.add(Menu.FIRST, R.id.action_lastpage, Menu.NONE,
						R.string.lastpage);
				menu.add(Menu.FIRST, R.id.action_backtrack, Menu.NONE,
						R.string.backtrack);
				menu.add(Menu.FIRST, R.id.action_properties, Menu.NONE,
						R.string.properties);
				menu.add(Menu.FIRST, R.id.action_refresh, Menu.NONE, R.string.refresh);
				menu.add(Menu.FIRST, R.id.action_previouspage, Menu.NONE,
						R.string.previouspage).setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);
				menu.add(Menu.FIRST, R.id.action_nextpage, Menu.NONE,
						R.string.nextpage).setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);
				return super.onPrepareOptionsMenu(menu);
			} else if (byMenuType == 8) {
				// Transaction list
				addSearchView(menu);
				if (Utilities.checkBit(iMenuRights, (byte) 1)) {
					menu.add(Menu.FIRST, R.id.action_addnew, Menu.NONE,
							R.string.menu_add)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					isPrepared = super.onPrepareOptionsMenu(menu);
				}
				return isPrepared;
			} else if (byMenuType == 9) {
				// Transaction entry
				if (iMenuRights > 0) {
					if (Utilities.checkBit(iMenuRights, (byte) 2)) {
						menu.add(Menu.FIRST, R.id.action_savedraft, Menu.NONE,
								R.string.menu_savedraft).setShowAsAction(
								MenuItem.SHOW_AS_ACTION_ALWAYS);

					}
					if (Utilities.checkBit(iMenuRights, (byte) 1)) {
						menu.add(Menu.FIRST, R.id.action_save, Menu.NONE,
								R.string.menu_save).setShowAsAction(
								MenuItem.SHOW_AS_ACTION_ALWAYS);

					}
					if (Utilities.checkBit(iMenuRights, (byte) 3)) {
						menu.add(Menu.FIRST, R.id.action_print, Menu.NONE,
								R.string.menu_print).setShowAsAction(
								MenuItem.SHOW_AS_ACTION_ALWAYS);
					}
					if (Utilities.checkBit(iMenuRights, (byte) 4)) {
						menu.add(Menu.FIRST, R.id.action_verify, Menu.NONE,
								R.string.menu_verify).setShowAsAction(
								MenuItem.SHOW_AS_ACTION_NEVER);
					}
					if (Utilities.checkBit(iMenuRights, (byte) 5)) {
						menu.add(Menu.FIRST, R.id.action_other, Menu.NONE,
								R.string.menu_links).setShowAsAction(
								MenuItem.SHOW_AS_ACTION_NEVER);
					}
					isPrepared = super.onPrepareOptionsMenu(menu);
				}
				return isPrepared;
			} else if (byMenuType == 11) {
				// Master list
				addSearchView(menu);
				menu.add(Menu.FIRST, R.id.action_addnew, Menu.NONE, R.string.menu_add)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				return super.onPrepareOptionsMenu(menu);
			} else if (byMenuType == 12) {
				// Master entry
				if (iMenuRights > 0) {
					if (Utilities.checkBit(iMenuRights, (byte) 2)) {
						menu.add(Menu.FIRST, R.id.action_savedraft, Menu.NONE,
								R.string.menu_savedraft).setShowAsAction(
								MenuItem.SHOW_AS_ACTION_ALWAYS);

					}
					if (Utilities.checkBit(iMenuRights, (byte) 1)) {
						menu.add(Menu.FIRST, R.id.action_save, Menu.NONE,
								R.string.menu_save).setShowAsAction(
								MenuItem.SHOW_AS_ACTION_ALWAYS);

					}
					isPrepared = super.onPrepareOptionsMenu(menu);
				}
				return isPrepared;
			}
		}
		// Reached when the type is 0 (no rebuild) or is a type with no branch above, in which case
		// the menu was cleared and stays empty.
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The order matters: the home arrow is handled first, and types 6 and 7 go to the
		// authorization handler before the shared filter check, so their filter item is handled
		// there.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		} else if (byMenuType == 6 || byMenuType == 7) {
			authorizeMenuItemSelected(item.getItemId());
		} else if (item.getItemId() == R.id.action_filter) {
			// Switches to the report menu and re-shows the dashlet; showDashletView then sets
			// byMenuType again from the dashlet id, so the 3 only remains for ids none of its
			// branches match.
			byMenuType = 3;
			try {
				showDashletView(CLDBStore.getInstance(this).getDashletStore()
						.getDashlet(iCurrentSeqId));
			} catch (Exception e) {
				CLLogger.logErrorEvent(e.toString());
			}
		} else if (byMenuType == 1) {
			othersMenuItemSelected(item.getItemId());
		} else if (byMenuType == 2) {
			chartMenuItemSelected(item.getItemId());
		} else if (byMenuType == 3) {
			reportMenuItemSelected(item.getItemId());
		} else if (byMenuType == 8) {
			// Add-new builds a fresh transaction entry view for the current dashlet's voucher type
			// through CLDashletManager.
			if (item.getItemId() == R.id.action_addnew) {
				try {
					final CLBaseHld clDashletHld = CLDBStore.getInstance(this)
							.getDashletStore().getDashlet(iCurrentSeqId);
					if (clDashletHld.getId() == Constants.Dashlet_Trans) {
						CLDashletManager clDashletManager = new CLDashletManager(
								this);
						clDashletManager
								.getTransDashletView(((CLTransDashletHld) clDashletHld)
										.getType());
					}
				} catch (Exception e) {
					CLLogger.logErrorEvent(e.toString());
				}
			}
		} else if (byMenuType == 9) {
			final View clView = getDashletView();
			if (clView instanceof ITransDashlet) {
				// Save passes false and Save draft passes true as the draft flag; the action bar
				// title is handed on as the document title.
				if (item.getItemId() == R.id.action_save)
					((ITransDashlet) clView).save(getMainTitle(), false);
				else if (item.getItemId() == R.id.action_savedraft)
					((ITransDashlet) clView).save(getMainTitle(), true);
				else if (item.getItemId() == R.id.action_print)
					((ITransDashlet) clView).print(getMainTitle());
				else if (item.getItemId() == R.id.action_verify)
					((ITransDashlet) clView).verify();
				else if (item.getItemId() == R.id.action_other)
					((ITransDashlet) clView).loadLinks();
			}
		} else if (byMenuType == 11) {
			// Add-new on a master list opens an empty master entry view for the current dashlet's
			// type.
			if (item.getItemId() == R.id.action_addnew) {
				try {
					final CLBaseHld clDashletHld = CLDBStore.getInstance(this)
							.getDashletStore().getDashlet(iCurrentSeqId);
					if (clDashletHld.getId() == Constants.Dashlet_Master) {
						CLDashletManager clDashletManager = new CLDashletManager(
								this);
						clDashletManager
								.getMasterDashletView(((CLTransDashletHld) clDashletHld)
										.getType());
					}
				} catch (Exception e) {
					CLLogger.logErrorEvent(e.toString());
				}
			}
		} else if (byMenuType == 12) {
			final View clView = getDashletView();
			if (clView instanceof IMasterDashlet) {
				if (item.getItemId() == R.id.action_save)
					((IMasterDashlet) clView).save(false);
				else if (item.getItemId() == R.id.action_savedraft)
					((IMasterDashlet) clView).save(true);
			}
		}
		// Always true, so every tap counts as handled even when no branch acted on it.
		return true;
	}

	/**
	 * Accept, reject and backtrack act on the mounted list view only; other views ignore them.
	 */
	private void authorizeMenuItemSelected(final int iMenuItemId) {
		final View clView = getDashletView();
		if (iMenuItemId == R.id.action_accept) {
			if (clView instanceof IListDashlet) {
				((IListDashlet) clView).accept();
			}
		} else if (iMenuItemId == R.id.action_reject) {
			if (clView instanceof IListDashlet) {
				((IListDashlet) clView).reject();
			}
		} else if (iMenuItemId == R.id.action_backtrack) {
			if (clView instanceof IListDashlet) {
				((IListDashlet) clView).backtrack();
			}
		} else if (iMenuItemId == R.id.action_filter) {
			// In type 6 the filter item leaves authorization mode by switching to the general menu
			// and reloading the dashlet; in type 7 it asks the list to go back instead.
			if (byMenuType == 6) {
				byMenuType = 1;
				try {
					showDashletView(CLDBStore.getInstance(this)
							.getDashletStore().getDashlet(iCurrentSeqId));
				} catch (Exception e) {
					CLLogger.logErrorEvent(e.toString());
				}
			} else if (byMenuType == 7) {
				try {
					if (clView instanceof IListDashlet) {
						((IListDashlet) clView).back();
					}
				} catch (Exception e) {
					CLLogger.logErrorEvent(e.toString());
				}
			}
		}
	}

	private void othersMenuItemSelected(final int iMenuItemId) {
		if (iMenuItemId == R.id.action_refresh) {
			final View clView = getDashletView();
			// A report view refreshes its current page in place, while a list view is rebuilt by
			// reloading the dashlet from the store.
			if (clView instanceof IReportDashlet) {
				((IReportDashlet) clView).refreshPage();
			} else if (clView instanceof IListDashlet) {
				showDashletView(CLDBStore.getInstance(this).getDashletStore()
						.getDashlet(iCurrentSeqId));
			}
		}
	}

	private void chartMenuItemSelected(final int iMenuItemId) {
		final View clView = getDashletView();
		if (iMenuItemId == R.id.action_backtrack) {
			if (clView instanceof IChartDashlet) {
				((IChartDashlet) clView).backtrack();
			} else {
				// Backtrack on a view that is not a chart only shows a short error toast.
				Toast.makeText(this, R.string.err_backtrack, Toast.LENGTH_SHORT)
						.show();
			}
		} else if (iMenuItemId == R.id.action_properties) {
			if (clView instanceof IChartDashlet) {
				((IChartDashlet) clView).properties();
			}
		} else if (iMenuItemId == R.id.action_refresh) {
			if (clView instanceof IChartDashlet) {
				((IChartDashlet) clView).refreshPage();
			}
		}
	}

	/**
	 * Report actions map one to one onto IReportDashlet calls; nothing happens if the mounted view
	 * is not a report.
	 */
	private void reportMenuItemSelected(final int iMenuItemId) {
		final View clView = getDashletView();
		if (clView instanceof IReportDashlet) {
			if (iMenuItemId == R.id.action_backtrack) {
				((IReportDashlet) clView).backtrack();
			} else if (iMenuItemId == R.id.action_properties) {
				((IReportDashlet) clView).properties();
			} else if (iMenuItemId == R.id.action_refresh) {
				((IReportDashlet) clView).refreshPage();
			} else if (iMenuItemId == R.id.action_nextpage) {
				((IReportDashlet) clView).getNextPage();
			} else if (iMenuItemId == R.id.action_lastpage) {
				((IReportDashlet) clView).getLastPage();
			} else if (iMenuItemId == R.id.action_previouspage) {
				((IReportDashlet) clView).getPrevPage();
			}
		}
	}

	private void showDashlet(final int iDashletId) {
		try {
			CLBaseHld clDashletHld;
			// Master dashlets are keyed by the master type, all others by the voucher type read
			// from the intent.
			if (iDashletId == Constants.Dashlet_Master) {
				clDashletHld = CLDBStore.getInstance(this).getDashletStore()
						.getRecord(iDashletId, iMasterType);
			} else {
				clDashletHld = CLDBStore.getInstance(this).getDashletStore()
						.getRecord(iDashletId, iVoucherType);
			}
			if (clDashletHld != null) {
				// The sequence id is stored before the view is built, so handlers that reload by
				// iCurrentSeqId find this dashlet; if no record exists, nothing changes.
				iCurrentSeqId = CLDBStore.getInstance(this).getDashletStore()
						.getSeqId(
								iDashletId,
								iDashletId == Constants.Dashlet_Master ? iMasterType
										: iVoucherType);
				showDashletView(clDashletHld);
			}
		} catch (Exception e) {
			CLLogger.logErrorEvent(e.toString());
		}
	}

	private void showFirstView() {
		try {
			final CLBaseHld clDashletHld = CLDBStore.getInstance(this)
					.getDashletStore().getFirstDashlet();
			if (clDashletHld != null) {
				// This runs only when the intent has no extras, so iVoucherType is still 0 here.
				iCurrentSeqId = CLDBStore.getInstance(this).getDashletStore()
						.getSeqId(clDashletHld.getId(), iVoucherType);
				showDashletView(clDashletHld);
			}
		} catch (Exception e) {
			CLLogger.logErrorEvent(e.toString());
		}
	}

	@SuppressWarnings("rawtypes")
	public void setDashletView(final ViewGroup dashletView,
			final boolean isAddScrollBars) {
		final LinearLayout mainLayout = (LinearLayout) findViewById(MAIN_LAYOUT);

		final int iCount = mainLayout.getChildCount();
		// Removing index 0 iCount times empties the root layout, since each removal shifts the
		// remaining children down to index 0.
		for (int i = 0, iStartIndex = 0; i < iCount; i++) {
			mainLayout.removeViewAt(iStartIndex);
		}

		if (dashletView != null) {
			// The dashlet view is detached from any previous parent, as a view can belong to only
			// one parent and adding it again would throw.
			final ViewParent vParent = dashletView.getParent();
			if (vParent != null && vParent instanceof ViewGroup) {
				((ViewGroup) vParent).removeAllViews();
			}
			isScrollBarsAdded = isAddScrollBars;
			// The horizontal scroll view inside a vertical one lets wide, tall content scroll both
			// ways.
			if (isAddScrollBars) {
				final HorizontalScrollView hScrollView = new HorizontalScrollView(
						this);
				hScrollView.setId(HSCROLL_VIEW);
				hScrollView.addView(dashletView);

				final ScrollView scrollView = new ScrollView(this);
				scrollView.addView(hScrollView);
				scrollView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

				final CLBaseHld clDashlet = getDashlet();
				// Reports backed by a CLDashletHld may get a watermark when bit 1 of their
				// ask-prompt flags is set.
				if (dashletView instanceof IReportDashlet
						&& clDashlet instanceof CLDashletHld) {
					final FrameLayout frameLayout = (FrameLayout) mainLayout
							.findViewById(FRAME_LAYOUT);

					final byte byAskPrompt = ((CLDashletHld) clDashlet)
							.getAskPrompt();
					if (Utilities.checkBit(byAskPrompt, (byte) 1)) {
						ImageView imgView;
						if (frameLayout == null) {
							// The watermark is a centred image under the scroll view in a
							// FrameLayout; setAlpha(30) on the 0 to 255 scale leaves it about 12
							// percent opaque.
							final FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							imgParams.gravity = Gravity.CENTER;

							imgView = new ImageView(this);
							imgView.setLayoutParams(imgParams);
							imgView.setAlpha(30);

							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							scrollView.setLayoutParams(params);

							final FrameLayout newFrameLayout = new FrameLayout(
									this);
							newFrameLayout.setId(FRAME_LAYOUT);
							newFrameLayout.addView(imgView);
							newFrameLayout.addView(scrollView);
							mainLayout.addView(newFrameLayout);
						} else {
							imgView = (ImageView) frameLayout.getChildAt(0);
						}

						if (imgView != null) {
							// The company logo from the main activity is used when available;
							// otherwise the app launcher icon is shown.
							final Bitmap bitmap = CLMainActivity.getInstance()
									.getCompanyLogo(this, false);
							if (bitmap != null) {
								imgView.setImageBitmap(bitmap);
							} else {
								imgView.setImageResource(R.drawable.ic_launcher);
							}
						}
					} else {
						if (frameLayout != null) {
							mainLayout.removeView(frameLayout);
						}
						mainLayout.addView(scrollView);
					}
				} else {
					mainLayout.addView(scrollView);
				}
			} else {
				mainLayout.addView(dashletView);
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void showDashletView(final CLBaseHld clDashletHld) {
		// A null holder is ignored and leaves the current view in place.
		if (clDashletHld != null) {
			setMainTitle(clDashletHld.getTitle());
			// The dashlet id picks the menu type: transactions give 8, masters 0 (no menu
			// rebuild), alerts, stats and ids below the graph range 1, graph ids 2 and ids above
			// the report range 3. It is assigned directly, so iMenuRights is kept and no menu
			// invalidation is requested here.
			final int iDashId = clDashletHld.getId();
			if (iDashId == Constants.Dashlet_Trans) {
				byMenuType = 8;
			} else if (iDashId == Constants.Dashlet_Master) {
				byMenuType = 0;
			} else if (iDashId == Constants.STD_Dashlet_Alerts
					|| iDashId == Constants.STD_Dashlet_Stats
					|| iDashId < Constants.STD_GRAPHS_RANGE) {
				byMenuType = 1;
			} else if (iDashId >= Constants.STD_GRAPHS_RANGE && iDashId < Constants.REPORTS_RANGE) {
				byMenuType = 2;
			} else if (iDashId > Constants.REPORTS_RANGE) {
				byMenuType = 3;
			}
			// With isShowNew set, the new entry form is opened through CLDashletManager in place
			// of the list.
			if (isShowNew) {
				if (iDashId == Constants.Dashlet_Trans) {
					final CLDashletManager clDashletManager = new CLDashletManager(
							this);
					clDashletManager.getTransDashletView(iVoucherType);
				} else if (iDashId == Constants.Dashlet_Master) {
					final CLDashletManager clDashletManager = new CLDashletManager(
							this);
					clDashletManager.getMasterDashletView(iMasterType);
				}
				isShowNew = false;
			} else {
				// Transaction, draft and master views are mounted without the scroll wrappers;
				// every other dashlet gets them.
				setDashletView(
						getDashletView(clDashletHld),
						iDashId == Constants.Dashlet_Trans
								|| iDashId == Constants.STD_Dashlet_Drafts
								|| iDashId == Constants.Dashlet_Master ? false
								: true);
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private ViewGroup getDashletView(final CLBaseHld clDashletHld) {
		// A new CLDashletManager is made for each call, so nothing is kept between views.
		final CLDashletManager clDashletManager = new CLDashletManager(this);
		return clDashletManager.getDashletView(clDashletHld);
	}

	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent intent) {
		// Every activity result is passed to the barcode scanner helper, which turns it into the
		// scanned text, without checking the request code here.
		final String scanResult = CLBarcodeScanner.getScannedContent(
				requestCode, resultCode, intent);

		// Pass the scanned content to the transaction view
		final View clView = getDashletView();
		// Only a mounted transaction view receives the scan; any other view ignores it.
		if (clView != null && clView instanceof ITransDashlet) {
			((ITransDashlet) clView).onScan(scanResult);
		}
	}
}
