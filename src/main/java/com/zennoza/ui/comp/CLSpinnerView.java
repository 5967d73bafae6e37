/*
 * Provides a selection field that either acts as an ordinary drop-down or opens a searchable
 * dialog of master records. The constructor picks the mode once: a master type whose local store
 * is synchronized and whose last-sync value is at most 10 gets a plain spinner filled from the
 * local store. Every other case keeps a one-item adapter that shows the current selection, and
 * opens CLDialogBox on click. The dialog searches the local store for synchronized masters and
 * otherwise asks CLFocusController, whose answer arrives in handleResponse and becomes list rows.
 * A row click goes to the caller's listener or, by default, to CLItemClickListener, which stores
 * the choice and closes the dialog. The filter values held here (master, account and select types,
 * parent id, date, product id) are read at each server search, so changing them affects the next
 * query.
 */
package com.zennoza.ui.comp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennoza.db.CLDBStore;
import com.zennoza.net.CLFocusController;
import com.zennoza.net.IConnection;
import com.zennoza.ui.CLMainActivity;
import com.zennoza.ui.CLSyncUtil;
import com.zennoza.ui.ISyncCallback;
import com.zennoza.ui.R;
import com.zennoza.ui.comp.adapter.CLSimpleStringAdapter;
import com.zennoza.ui.holder.CLKeyValueSI;
import com.zennoza.ui.holder.CLKeyValueSSI;
import com.zennoza.ui.holder.CLMasterKeyValueSI;
import com.zennoza.ui.holder.CLProductKeyValueSI;
import com.zennoza.ui.holder.CLSyncInfoHld;
import com.zennoza.util.CLUIUtil;

import java.util.ArrayList;
import java.util.List;

public class CLSpinnerView extends CLSimpleSpinnerView {
	/**
	 * Assigned only in the constructor, so the choice between plain drop-down and search dialog
	 * holds for the life of the view.
	 */
	private boolean isSimpleSpinner = false;
	/**
	 * True when the last plain-path setSelectedItem moved the selection to a different position;
	 * setIgnoreFirstEvent reads it to decide whether an event is worth ignoring.
	 */
	private boolean isSelectionChanged = false;
	/**
	 * Built on the first click and then reused, so its search text and rows carry over between
	 * openings until clear or clearList changes them.
	 */
	private CLDialogBox clDialog;
	private String sTitle;
	private byte byMasterType;
	private byte byAcctType;
	/**
	 * 0 searches by name and 1 by code; the dialog's settings button rewrites it, and it is sent
	 * with every server query but not used by the local search.
	 */
	private byte bySelectBy;
	private short shSelectType;
	private int iParentId;
	/**
	 * Row shown when nothing is picked; the default ones carry value -1, which the plain-mode
	 * selection listener skips.
	 */
	private Object clEmptyItem;
	/**
	 * Read when the dialog is built, so a listener set after the first click never reaches the
	 * dialog list.
	 */
	private AdapterView.OnItemClickListener listener;
	/**
	 * Passed unchanged to the server search; null unless setDate is called.
	 */
	private String sDate = null;
	private int iProductId;

	/**
	 * Delegates with a null empty item, so the default empty item for the master type is used.
	 */
	public CLSpinnerView(Context context, String sTitle, byte byMasterType,
			byte bySelectBy, short shSelectType, byte byAcctType, int iParentId) {
		this(context, sTitle, byMasterType, bySelectBy, shSelectType,
				byAcctType, iParentId, null);
	}

	public CLSpinnerView(Context context, String sTitle, byte byMasterType,
			byte bySelectBy, short shSelectType, byte byAcctType,
			int iParentId, Object clEmptyItem) {
		super(context);
		this.sTitle = sTitle;
		this.byMasterType = byMasterType;
		this.byAcctType = byAcctType;
		this.bySelectBy = bySelectBy;
		this.shSelectType = shSelectType;
		this.iParentId = iParentId;
		if (clEmptyItem != null) {
			this.clEmptyItem = clEmptyItem;
		} else if (byMasterType == 6) {
			// A plain product spinner's list holds CLKeyValueSSI, its empty item too
			this.clEmptyItem = new CLKeyValueSSI(
					context.getString(R.string.tap_to_sel_item), "", -1);
		} else {
			this.clEmptyItem = new CLKeyValueSI(
					context.getString(R.string.tap_to_sel_item), -1);
		}
		// Only masters (see isMaster) can be synchronized, so other types always take the dialog
		// path. Both paths start showing the empty item.
		if (isSynchronized()) {
			// With no last-sync record the dialog path is used, even for a synchronized master.
			CLKeyValueSI clKeyValueSI = CLDBStore.getInstance(context)
					.getSyncInfoStore().getLastSyncInfo(byMasterType);
			// Few synchronized items are shown in a plain spinner instead of the search dialog
			isSimpleSpinner = (clKeyValueSI != null && clKeyValueSI.getValue() <= 10);
			if (isSimpleSpinner) {
				setSimpleSpinnerItems();
			}
		}
		if (!isSimpleSpinner) {
			// On the dialog path the adapter holds only this one item, so the spinner face shows
			// exactly the selection.
			setSelectedItem(clEmptyItem);
		}
	}

	public Object getEmptyItem() {
		return clEmptyItem;
	}

	public void setEmptyItem(Object clEmptyItem) {
		this.clEmptyItem = clEmptyItem;
	}

	/**
	 * Call before the first performClick for the dialog list to use it; on a plain spinner the
	 * listener is driven by selection events instead of item clicks.
	 */
	public void setListItemClickListener(final AdapterView.OnItemClickListener listener) {
		this.listener = listener;
		// A plain spinner builds no dialog, so a user's selection goes to the listener instead.
		if (isSimpleSpinner) {
			setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The empty item (value -1) passes nothing on
					if (!isFirstEvent() && ((CLKeyValueSI) getItemAtPosition(position)).getValue() != -1) {
						listener.onItemClick(parent, view, position, id);
					}
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}

	public void setDate(String sDate) {
		this.sDate = sDate;
	}

	public String getDate() {
		return sDate;
	}

	public void setProductId(int iProductId) {
		this.iProductId = iProductId;
	}

	public byte getMasterType() {
		return byMasterType;
	}

	public byte getAcctType() {
		return byAcctType;
	}

	public byte getSelectBy() {
		return bySelectBy;
	}

	public short getSelectType() {
		return shSelectType;
	}

	public int getParentId() {
		return iParentId;
	}

	public void setParentId(int iParentId) {
		this.iParentId = iParentId;
	}

	/**
	 * Returns false on the dialog path; a reused dialog first clears its search text, and reloads
	 * its rows only if clearList emptied them.
	 */
	public boolean performClick() {
		boolean isResult = false;
		if (!isSimpleSpinner) {
			if (clDialog == null) {
				clDialog = new CLDialogBox(getContext());
			} else {
				clDialog.clear();
			}
			// Show dialog
			clDialog.show();
		} else {
			isResult = super.performClick();
		}
		return isResult;
	}

	/**
	 * Ignores the next selection event by default, unlike CLItemClickListener, which passes false.
	 */
	public void setSelectedItem(Object objItem) {
		setSelectedItem(objItem, true);
	}

	/**
	 * A plain spinner raises a selection event only on its first layout or when its selection
	 * changes, so only then is one ignored.
	 */
	@Override
	public void setIgnoreFirstEvent(boolean isIgnoreFirstEvent) {
		// Example: a plain spinner not already ignoring, whose last setSelectedItem kept the same
		// position, gets false, since no event will come to consume; the dialog path always
		// forwards the request unchanged.
		super.setIgnoreFirstEvent(isIgnoreFirstEvent
				&& (!isSimpleSpinner || isSelectionChanged || isIgnoreFirstEvent()));
	}

	/**
	 * On the plain path the item must already be in the adapter, matched by getItemPosition, or
	 * nothing changes; on the dialog path the item replaces the one-item adapter, and null falls
	 * back to the empty item.
	 */
	public void setSelectedItem(Object objItem, boolean isIgnoreFirstEvent) {
		if (isSimpleSpinner) {
			isSelectionChanged = false;
			// A reset with no value returns to the empty item
			if (objItem == null) {
				objItem = clEmptyItem;
			}
			if (objItem != null) {
				CLSimpleStringAdapter adapter = (CLSimpleStringAdapter) getAdapter();
				int iPosition = adapter.getItemPosition(objItem);
				if (iPosition >= 0) {
					// Recorded before setSelection so that setIgnoreFirstEvent can tell whether a
					// selection event will follow.
					isSelectionChanged = iPosition != getSelectedItemPosition();
					setSelection(iPosition);
				}
			}
		} else {
			if (objItem != null) {
				// Armed before setAdapter so that the selection produced by the new adapter can be
				// ignored.
				setIgnoreFirstEvent(isIgnoreFirstEvent);
				ArrayAdapter<?> adapter = null;
				if (objItem instanceof CLKeyValueSI) {
					adapter = new ArrayAdapter<CLKeyValueSI>(getContext(),
							android.R.layout.simple_spinner_item,
							new CLKeyValueSI[] { (CLKeyValueSI) objItem });
				} else if (objItem instanceof CLKeyValueSSI) {
					adapter = new ArrayAdapter<CLKeyValueSSI>(getContext(),
							android.R.layout.simple_spinner_item,
							new CLKeyValueSSI[] { (CLKeyValueSSI) objItem });
				}
				setAdapter(adapter);
			} else if(clEmptyItem != null) {
				setSelectedItem(clEmptyItem);
			}
		}
	}

	public void closeDialog() {
		if (clDialog != null) {
			clDialog.dismiss();
		}
	}

	/**
	 * Types 6 to 14 inclusive count as masters; for example type 5 is not a master, yet the dialog
	 * still gives it the search row with the settings button.
	 */
	public boolean isMaster() {
		return (byMasterType == 6) ? true : ((byMasterType >= 7) && (byMasterType <= 14)) ? true
				: false;
	}

	/**
	 * Non-masters are never looked up in the sync store, so their searches always go to the
	 * server.
	 */
	public boolean isSynchronized() {
		boolean isSynchronized = false;
		if (isMaster()) {
			isSynchronized = CLDBStore.getInstance(getContext())
					.getSyncInfoStore().isMasterSynchronized(byMasterType);
		}
		return isSynchronized;
	}

	/**
	 * Loads every synchronized record through an empty filter and places them after the empty
	 * item; for example 3 records give a 4-row adapter with the empty item at position 0. Product
	 * type 6 costs one extra units lookup per row.
	 */
	public void setSimpleSpinnerItems() {
		CLSyncInfoHld[] clSyncInfoHlds = CLDBStore
				.getInstance(getContext()).getSyncInfoStore()
				.getSyncMasters(byMasterType, "");
		CLKeyValueSI[] clListItems = null;
		// A null store result counts as zero records, leaving only the empty item.
		int iCount = clSyncInfoHlds != null ? clSyncInfoHlds.length : 0;
		if (byMasterType == 6) {
			clListItems = new CLKeyValueSSI[iCount + 1];
			for (short i = 0; i < iCount; i++) {
				// Ids are narrowed to short for the holder constructors, so an id above 32767
				// wraps.
				short iMasterId = (short) clSyncInfoHlds[i].getMasterId();
				String sUnits = CLDBStore.getInstance(getContext())
						.getSyncInfoStore().getUnitsAsString(iMasterId);
				clListItems[i + 1] = new CLKeyValueSSI(
						clSyncInfoHlds[i].getName(), sUnits, iMasterId);
			}
		} else {
			clListItems = new CLKeyValueSI[iCount + 1];
			for (short i = 0; i < iCount; i++) {
				clListItems[i + 1] = new CLKeyValueSI(
						clSyncInfoHlds[i].getName(),
						(short) clSyncInfoHlds[i].getMasterId());
			}
		}
		// The synced rows follow the empty item, as on the dialog path
		clListItems[0] = (CLKeyValueSI) clEmptyItem;
		setAdapter(new CLSimpleStringAdapter(getContext(), clListItems));
	}

	/**
	 * Drops the dialog rows so that the clear done on the next opening reloads them; does nothing
	 * before the first click.
	 */
	public void clearList() {
		if (clDialog != null) {
			clDialog.clearList();
		}
	}

	/**
	 * Formats the last-sync record as its text followed by its value in parentheses, for example
	 * text X with value 4 gives "X (4)", or returns a placeholder string when no sync is recorded.
	 */
	private String getLastSyncInfo(byte bySyncType) {
		CLKeyValueSI clLastSyncData = CLDBStore.getInstance(getContext())
				.getSyncInfoStore().getLastSyncInfo(bySyncType);
		return clLastSyncData != null ? new StringBuilder(
				clLastSyncData.toString()).append(" (")
				.append(clLastSyncData.getValue()).append(")").toString()
				: getContext().getString(R.string.empty_last_sync_dt);
	}

	/**
	 * Dialog combining a search bar, a result list and, for masters, a sync row; it is also the
	 * IConnection that receives server results and the ISyncCallback that refreshes the sync
	 * label.
	 */
	private class CLDialogBox extends Dialog implements View.OnClickListener,
			IConnection, ISyncCallback, CLCompoundEditView.IDrawableClickListener {
		private ListView listView;
		private CLSyncUtil clSyncUtil;
		/**
		 * Fixed view ids for findViewById; TXT_LAST_SYNC_DATE is also the anchor of the sync
		 * icon's LEFT_OF rule.
		 */
		private final byte SEARCH_BAR = 1;
		private final byte TXT_LAST_SYNC_DATE = 9;
		/**
		 * Length of the search text sent in the last server query; the search bar's onClick
		 * compares the current text against it.
		 */
		private int iLen = 0;

		public CLDialogBox(final Context context) {
			super(context);
			setTitle(sTitle);

			LinearLayout mainLayout = new LinearLayout(context);
			mainLayout.setOrientation(LinearLayout.VERTICAL);

			final CLSearchBarView searchbar = new CLSearchBarView(context);
			searchbar.setId(SEARCH_BAR);
			searchbar.setSingleLine();
			searchbar.setDrawableClickListener(this);
			searchbar.setOnClickListener(this);
			searchbar.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			// The keyboard's search key runs the same search as tapping the bar's drawable.
			searchbar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					boolean isHandled = false;
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						onClickDrawable(searchbar);
						isHandled = true;
					}
					return isHandled;
				}
			});

			// Without a caller listener, a row click stores the item and closes the dialog.
			if (listener == null) {
				listener = new CLItemClickListener();
			}

			listView = new ListView(context);
			listView.setId(android.R.id.list);
			listView.setOnItemClickListener(listener);
			listView.setFadingEdgeLength(0);
			listView.setBackgroundColor(android.graphics.Color.WHITE);

			// Screen height in pixels from Display.getHeight; at or above 650 the layout wraps its
			// content, below it fills the window.
			short MIN_ENTRY_SCREEN_HEIGHT = 650;
			short shHeight = (short) ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getHeight();

			LinearLayout.LayoutParams mainParams = null;
			if (shHeight >= MIN_ENTRY_SCREEN_HEIGHT) {
				mainParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				mainParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
			}
			mainLayout.setLayoutParams(mainParams);

			ColorDrawable listDivider = new ColorDrawable(
					Color.parseColor("#E6E6E6"));
			listView.setDivider(listDivider);
			listView.setDividerHeight(1);

			// Masters and type 5 get the search bar plus a settings button, and masters also get
			// the sync row; other types get the bare search bar and a list that gives up a larger
			// margin.
			if (isMaster() || byMasterType == 5) {
				// Create linear layout for Search
				LinearLayout searchLayout = new LinearLayout(context);
				
				// Add search bar
				LinearLayout.LayoutParams searchBarParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, CLUIUtil.toDip(context, 45), 1);
				searchbar.setLayoutParams(searchBarParams);
				searchLayout.addView(searchbar);

				//Add settings icon for change search type
				LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
						CLUIUtil.toDip(context, 45), CLUIUtil.toDip(context, 40));
				iconParams.setMargins(2, 2, 5, 2);
				ImageButton imgBtn = new ImageButton(context);
				imgBtn.setPadding(10, 10, 10, 10);
				imgBtn.setLayoutParams(iconParams);
				imgBtn.setImageResource(R.drawable.settings24);
				imgBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A fresh choice dialog is built on every press of the settings button,
						// offering name (0) or code (1).
						ListView listView = new ListView(context);
						listView.setBackgroundColor(android.graphics.Color.WHITE);
						listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
						List<CLKeyValueSI> clList = new ArrayList<CLKeyValueSI>();
						clList.add(new CLKeyValueSI(
								context.getString(R.string.by_name), 0));
						clList.add(new CLKeyValueSI(
								context.getString(R.string.by_code), 1));
						CLSingleSelAdapter arrayAdapter = new CLSingleSelAdapter(clList);
						listView.setAdapter(arrayAdapter);

						if (bySelectBy == 0) {
							listView.setItemChecked(0, true);
						} else {
							listView.setItemChecked(1, true);
						}
						// Build dialog box
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(R.string.search_options);
						builder.setView(listView);
						final AlertDialog dlg = builder.create();
						dlg.show();

						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								CLKeyValueSI clKeyValueSI = (CLKeyValueSI) parent.getItemAtPosition(position);
								boolean isChanged = false;
								// Example: bySelectBy is 0 and the user picks by code (1), so
								// isChanged is true, bySelectBy becomes 1 and the current text is
								// searched again; picking the active option only closes the
								// dialog.
								if (clKeyValueSI.getValue() == 0 && bySelectBy != 0) {
									isChanged = true;
								} else if (clKeyValueSI.getValue() == 1 && bySelectBy != 1) {
									isChanged = true;
								}
								bySelectBy = (byte) clKeyValueSI.getValue();
								dlg.dismiss();
								if (isChanged) {
									onClickDrawable(findViewById(SEARCH_BAR));
								}
							}
						});
					}
				});
				searchLayout.addView(imgBtn);

				mainLayout.addView(searchLayout);
				listView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, shHeight - CLUIUtil.toDip(context, 200)));
				mainLayout.addView(listView);

				if (isMaster()) {
					RelativeLayout syncInfoLayout = new RelativeLayout(context);
					RelativeLayout.LayoutParams syncInfoParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					syncInfoLayout.setLayoutParams(syncInfoParams);
					syncInfoLayout.setBackgroundColor(Color.LTGRAY);

					RelativeLayout.LayoutParams imgSyncParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					imgSyncParams.addRule(RelativeLayout.LEFT_OF,
							TXT_LAST_SYNC_DATE);
					imgSyncParams.rightMargin = 5;

					GradientDrawable imgDrawable = new GradientDrawable();
					imgDrawable.setColor(Color.LTGRAY); // Changes this drawable
														// to use a single color
														// instead of a gradient
					imgDrawable.setCornerRadius(5);
					imgDrawable.setStroke(2, Color.GRAY);

					ImageView imgSyncNow = new ImageView(context);
					// The drawable id doubles as the view id that onClick checks to start a sync.
					imgSyncNow.setId(R.drawable.sync);
					imgSyncNow.setLayoutParams(imgSyncParams);
					imgSyncNow.setOnClickListener(this);
					imgSyncNow.setImageResource(R.drawable.sync);
					imgSyncNow.setBackgroundDrawable(imgDrawable);
					imgSyncNow.setPadding(5, 5, 5, 5);

					RelativeLayout.LayoutParams txtSyncInfoParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					txtSyncInfoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					txtSyncInfoParams.addRule(RelativeLayout.CENTER_VERTICAL);

					TextView txtLastSyncDate = new TextView(context);
					txtLastSyncDate.setId(TXT_LAST_SYNC_DATE);
					txtLastSyncDate.setText(getLastSyncInfo(byMasterType));
					txtLastSyncDate.setTextColor(Color.BLACK);
					txtLastSyncDate.setLayoutParams(txtSyncInfoParams);
					txtLastSyncDate.setTypeface(Typeface.DEFAULT_BOLD);

					syncInfoLayout.addView(imgSyncNow);
					syncInfoLayout.addView(txtLastSyncDate);

					mainLayout.addView(syncInfoLayout);
				}
			} else {
				mainLayout.addView(searchbar);
				listView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, shHeight - CLUIUtil.toDip(context, 240)));
				mainLayout.addView(listView);
			}

			setContentView(mainLayout);
			// Closes the main activity's progress bar once the dialog is built and again on every
			// dismiss.
			CLMainActivity.getInstance().closeProgressBar();
			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					CLMainActivity.getInstance().closeProgressBar();
				}
			});
			// Initial load with empty text: phones ask for the keyboard to hide, tablets leave it.
			doSearchMasters("", !CLUIUtil.isTablet(context));
		}

		@Override
		protected void onStart() {
			// request focus when the dialog has triggered its 'onStart'
			// callback.
			// At this point the list has been bound to the adapter and the list
			// has triggered
			// its internal layout refresh.
			// If 'listView.requestFocus()' is called before this internal
			// layout refresh
			// is being triggered, it will have no effect.
			ListAdapter clAdaptor = listView.getAdapter();
			// An empty list takes no focus, leaving it where it was.
			if (clAdaptor != null && clAdaptor.getCount() > 0) {
				listView.requestFocus();
			}
		}

		@Override
		protected void onStop() {
		}

		/**
		 * Runs on each reopening: it resets the search text but keeps the last rows and hides the
		 * keyboard, reloading only when clearList has emptied the list.
		 */
		public void clear() {
			((CLSearchBarView) findViewById(SEARCH_BAR)).setText("");
			if (listView.getAdapter() == null) {
				doSearchMasters("", !CLUIUtil.isTablet(getContext()));
			} else {
				hideInputBar();
			}
		}

		public void clearList() {
			listView.setAdapter(null);
		}

		private void hideInputBar() {
			InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(((CLSearchBarView) findViewById(SEARCH_BAR)).getWindowToken(), 0);
		}

		/**
		 * A null array leaves the list with no adapter, so it shows nothing.
		 */
		public void setListValues(Object[] objItems, boolean isHide) {
			if (isHide) {
				hideInputBar();
			}
			CLSimpleStringAdapter adapter = null;
			if (objItems != null) {
				adapter = new CLSimpleStringAdapter(getContext(), objItems);
			}
			listView.setAdapter(adapter);
		}

		/**
		 * Synchronized masters are searched locally and shown at once; every other case goes to
		 * the server, whose answer arrives in handleResponse.
		 */
		private void doSearchMasters(String sSearchText, final boolean isHideKeyboard) {
			Context context = getContext();
			boolean isGetFromServer = isMaster() ? false : true;
			if (!isGetFromServer) {
				boolean isSynchronized = CLDBStore.getInstance(context)
						.getSyncInfoStore()
						.isMasterSynchronized(byMasterType);
				isGetFromServer = isSynchronized ? false : true;
				if (isSynchronized) {
					CLSyncInfoHld[] clSyncInfoHlds = CLDBStore
							.getInstance(context).getSyncInfoStore()
							.getSyncMasters(byMasterType, sSearchText);
					CLKeyValueSI[] clListItems = null;
					if (clSyncInfoHlds != null) {
						if (byMasterType == 6) {
							clListItems = new CLKeyValueSSI[clSyncInfoHlds.length];
							for (short i = 0; i < clSyncInfoHlds.length; i++) {
								short iMasterId = (short) clSyncInfoHlds[i]
										.getMasterId();
								String sUnits = CLDBStore
										.getInstance(context)
										.getSyncInfoStore()
										.getUnitsAsString(iMasterId);
								clListItems[i] = new CLKeyValueSSI(
										clSyncInfoHlds[i].getName(), sUnits,
										iMasterId);
							}
						} else {
							clListItems = new CLKeyValueSI[clSyncInfoHlds.length];
							for (short i = 0; i < clSyncInfoHlds.length; i++) {
								clListItems[i] = new CLKeyValueSI(
										clSyncInfoHlds[i].getName(),
										(short) clSyncInfoHlds[i].getMasterId());
							}
						}
					}
					// If less than 9 items, then hide keyboard
					if (clListItems != null && clListItems.length < 9) {
						setListValues(clListItems, true);
					} else {
						setListValues(clListItems, isHideKeyboard);
					}
				}
			}
			if (isGetFromServer) {
				// Recorded only for server searches, so a local search leaves the length check in
				// onClick unchanged.
				iLen = sSearchText.length();
				// Passes this dialog as the connection that receives the response, along with
				// every filter value and the keyboard flag.
				CLFocusController.getInstance().getMasters(
						this,
						context,
						byMasterType,
						byAcctType,
						bySelectBy,
						shSelectType,
						iParentId,
						sSearchText,
						sDate,
						isHideKeyboard, iProductId);
			}
		}

		@Override
		public void onClick(View v) {
			// One CLSyncUtil is kept per dialog; onSyncDone later refreshes the label.
			if (v.getId() == R.drawable.sync) {
				Context context = getContext();
				if (clSyncUtil == null) {
					clSyncUtil = new CLSyncUtil(context, this);
				}
				clSyncUtil.syncMaster(byMasterType);
			} else if (v instanceof CLSearchBarView) {
				final String sSearchText = ((CLSearchBarView) v).getText()
						.toString().trim();
				// Example: after a server search for "ab" (iLen 2), tapping the bar with "abc"
				// searches again while "xy" does not; until a non-empty server search sets iLen,
				// tapping never searches.
				if (sSearchText.length() > 0 && iLen > 0 && iLen != sSearchText.length()) {
					doSearchMasters(sSearchText, false);
				}
			}
		}

		@Override
		public void onClickDrawable(View view) {
			final String sSearchText = ((CLSearchBarView) view).getText()
					.toString().trim();
			boolean isTablet = CLUIUtil.isTablet(getContext());
			doSearchMasters(sSearchText, !isTablet);
		}

		@Override
		public void setStatus(String sStatus) {
		}

		@Override
		public void handleResponse(int iRequestType, Object[] objResponse,
				final Object[] objReqCacheData) {
			// For request 1406 the response arrays run in parallel and are indexed by sNames.
			// Non-null sUnits selects unit-bearing items. iTypes and sCodes together select the
			// product or master variants, and descriptions are optional.
			if (iRequestType == CLFocusController.REQ_GET_MASTERS) {
				if (objResponse != null) {
					final String[] sNames = (String[]) objResponse[0];
					final int[] iMasterIds = (int[]) objResponse[1];
					final String[] sUnits = (String[]) objResponse[2];
					final short[] iTypes = (short[]) objResponse[3];
					final String[] sCodes = (String[]) objResponse[4];
					final String[] sDescs = (String[]) objResponse[5];
					// Example: 5 names hide the keyboard regardless, while 20 names, or no names,
					// use the flag stored with the request.
					final boolean isHideKeyboard = (sNames == null || sNames.length >= 9) ? ((Boolean) objReqCacheData[0])
							.booleanValue() : true;
					// The rows are built and set inside a Runnable posted to the GUI handler.
					CLMainActivity.getGUIHandler().post(new Runnable() {
						@Override
						public void run() {
							// Units present selects unit-bearing rows (CLKeyValueSSI or the
							// product variant); units absent selects CLKeyValueSI or the master
							// variant.
							if (sUnits != null) {
								CLKeyValueSSI[] clKeyValueSSIs = new CLKeyValueSSI[sNames.length];
								if (iTypes != null && sCodes != null) {
									for (short index = 0; index < sNames.length; index++) {
										// Every parallel array is read at the position taken from
										// sNames, so each must be at least as long as sNames.
										clKeyValueSSIs[index] = new CLProductKeyValueSI(
												sNames[index], sCodes[index],
												iMasterIds[index], iTypes[index],
												sUnits[index]);
										if (sDescs != null) {
											((CLProductKeyValueSI) clKeyValueSSIs[index])
													.setDesc(sDescs[index]);
										}
									}
								} else {
									for (short index = 0; index < sNames.length; index++) {
										clKeyValueSSIs[index] = new CLKeyValueSSI(
												sNames[index], sUnits[index],
												(short) iMasterIds[index]);
									}
								}
								setListValues(clKeyValueSSIs, isHideKeyboard);
							} else {
								CLKeyValueSI[] clKeyValueSIs = new CLKeyValueSI[sNames.length];
								if (iTypes != null && sCodes != null) {
									for (short index = 0; index < sNames.length; index++) {
										clKeyValueSIs[index] = new CLMasterKeyValueSI(
												sNames[index], sCodes[index],
												iMasterIds[index], iTypes[index]);
									}
								} else {
									for (short index = 0; index < sNames.length; index++) {
										clKeyValueSIs[index] = new CLKeyValueSI(
												sNames[index],
												(short) iMasterIds[index]);
									}
								}
								setListValues(clKeyValueSIs, isHideKeyboard);
							}
						}
					});
				}
			}
		}

		@Override
		public void handleError() {
			// A failed request only closes the progress bar; the list keeps its previous rows.
			CLMainActivity.getInstance().closeProgressBar();
		}

		@Override
		public void onSyncDone(byte bySyncType) {
			// The label exists only for masters, the only case with a sync icon that can start a
			// sync.
			TextView txtLastSyncDate = (TextView) findViewById(TXT_LAST_SYNC_DATE);
			txtLastSyncDate.setText(getLastSyncInfo(bySyncType));
		}
	}

	/**
	 * Default row handler: stores the picked item without ignoring the resulting event, closes the
	 * dialog and returns focus to the spinner.
	 */
	private class CLItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parentView, View view,
				int position, long id) {
			// The cast holds because every list the dialog builds holds CLKeyValueSI or its
			// subtypes.
			setSelectedItem(
					(CLKeyValueSI) parentView.getItemAtPosition(position),
					false);
			closeDialog();
			// Move focus back to spinner
			if (isFocusable()) {
				setFocusableInTouchMode(true);
				requestFocus();
			}
		}
	}

	/**
	 * Adapter for the search-options dialog; each row shows a checkmark that follows the
	 * ListView's checked state.
	 */
	private class CLSingleSelAdapter extends BaseAdapter {
		private final List<CLKeyValueSI> list;

		public CLSingleSelAdapter(final List<CLKeyValueSI> list) {
			this.list = list;
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			CLCheckableLayout layout;
			if (convertView == null) {
				layout = new CLCheckableLayout(parent.getContext(),
						list.get(position));
			} else {
				// A reused row only gets a new title; the check state is set below for every row.
				layout = (CLCheckableLayout) convertView;
				layout.setTitle(list.get(position).toString());
			}
			// In single-choice mode the ListView holds the checked position, so each row copies
			// it.
			layout.setChecked(((ListView) parent).isItemChecked(position));
			return layout;
		}

		@Override
		public int getCount() {
			return (list != null) ? list.size() : 0;
		}

		@Override
		public Object getItem(final int position) {
			return (list != null && (position < list.size())) ? list.get(position) : null;
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		/**
		 * Implements Checkable so the single-choice ListView can check the row, and passes the
		 * state to the radio button.
		 */
		private class CLCheckableLayout extends LinearLayout implements Checkable {
			private TextView txtTitle;
			private RadioButton radioButton;

			public CLCheckableLayout(final Context context, final CLKeyValueSI item) {
				super(context);
				AbsListView.LayoutParams mainParams = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT, CLUIUtil.toDip(getContext(), 45));
				setLayoutParams(mainParams);
				setGravity(Gravity.CENTER_VERTICAL);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				txtTitle = new TextView(getContext());
				txtTitle.setText(item.toString());
				txtTitle.setTextColor(Color.BLACK);
				txtTitle.setFocusable(false);
				txtTitle.setLayoutParams(params);
				txtTitle.setGravity(Gravity.CENTER_VERTICAL);
				txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				txtTitle.setPadding(5, 0, 5, 0);
				txtTitle.setEllipsize(TextUtils.TruncateAt.END);
				txtTitle.setLineSpacing(5, 1);

				addView(txtTitle);

				Drawable state_selected = getResources().getDrawable(
						R.drawable.checkmark24);
				int[] checked = new int[] { android.R.attr.state_checked };
				int[] checkable = new int[] { android.R.attr.state_checkable };
				int[] enabled = new int[] { android.R.attr.state_enabled };
				StateListDrawable bgDrawable = new StateListDrawable();
				Drawable state_normal = getResources().getDrawable(
						android.R.color.transparent);
				// StateListDrawable uses the first state that matches, in the order added, so the
				// checkmark entries come before the enabled entry, which matches every enabled
				// row.
				bgDrawable.addState(checked, state_selected);
				bgDrawable.addState(checkable, state_selected);
				bgDrawable.addState(enabled, state_normal);

				LinearLayout.LayoutParams radioParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				radioParams.rightMargin = 5;
				radioParams.gravity = Gravity.CENTER_VERTICAL;
				radioButton = new RadioButton(getContext());
				// Neither focusable nor clickable, so touches reach the row and the ListView's
				// item click fires.
				radioButton.setFocusable(false);
				radioButton.setClickable(false);
				radioButton.setLayoutParams(radioParams);
				radioButton.setButtonDrawable(bgDrawable);

				addView(radioButton);
			}

			public void setTitle(String sTitle) {
				txtTitle.setText(sTitle);
			}

			@Override
			public boolean isChecked() {
				return radioButton.isChecked();
			}

			@Override
			public void setChecked(boolean isChecked) {
				radioButton.setChecked(isChecked);
			}

			@Override
			public void toggle() {
				radioButton.toggle();
			}
		}
	}
}
