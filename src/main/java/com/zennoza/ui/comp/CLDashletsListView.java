package com.zennoza.ui.comp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zennoza.Constants;
import com.zennoza.db.CLDBStore;
import com.zennoza.net.CLFocusController;
import com.zennoza.net.IConnection;
import com.zennoza.ui.CLDashletManager;
import com.zennoza.ui.CLMainActivity;
import com.zennoza.ui.CLReportDashletView;
import com.zennoza.ui.IAppScreen;
import com.zennoza.ui.IChartDashlet;
import com.zennoza.ui.IReportDashlet;
import com.zennoza.ui.R;
import com.zennoza.ui.comp.adapter.CLImageTextListAdapter;
import com.zennoza.ui.comp.adapter.CLSimpleStringAdapter;
import com.zennoza.ui.holder.CLBaseHld;
import com.zennoza.ui.holder.CLDashletHld;
import com.zennoza.ui.holder.CLExtModDashletHld;
import com.zennoza.ui.holder.CLKeyValueSI;
import com.zennoza.ui.holder.CLTransDashletHld;
import com.zennoza.util.CLLogger;
import com.zennoza.util.CLStringUtil;
import com.zennoza.util.CLUIUtil;
import com.zennoza.util.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class CLDashletsListView is a customized List View. It Displays the
 * Dashlets configured by the User. It provides facility to User to add
 * items to the list.
 */

public class CLDashletsListView extends ListView implements AdapterView.OnItemClickListener, IConnection {

	public static final byte	ADD_REPORT	= 1;
	public static final byte	ADD_GRAPH	= 2;
	private byte				byDialogType	= 0;

	/* Variables to be initialized */
	private boolean				isMainScreen;	// To Identify the Dash board
												// Screen ListView
	private CLSelectDashletsDlg	clSelectDashletsDialog;
	private Class<?>			clClass;

	private ArrayList<CLBaseHld>	clDashletList;
	private CLImageTextListAdapter	listAdapter;

	/**
	 * Minimum parameter constructor for internal use.
	 */
	public CLDashletsListView(Context context) {
		super(context);
	}

	/**
	 * Constructs a new CLDashletsListView with the specified context and
	 * isMainScreen and clClass.
	 * 
	 * @param context
	 *            - the application environment.
	 * @param isMainScreen
	 *            - identifies whether the screen is dashboard screen or not.
	 * @param clClass
	 *            - Activity class started when a Dashlet is opened.
	 */

	public CLDashletsListView(Context context, boolean isMainScreen, Class<?> clClass) {
		super(context);
		this.isMainScreen = isMainScreen;
		this.clClass = clClass;
		this.setOnItemClickListener(this);
	}

	/**
	 * Returns if current Activity is of Dashlets "isMainScreen" or not.
	 * <p>
	 * 
	 * @return true if DashBord Activity, false otherwise.
	 */
	public boolean isMainScreen() {
		return isMainScreen;
	}

	/**
	 * Sets whether this is a DashBord activity or not.
	 * <p>
	 * 
	 * @param isMainScreen
	 *            : true, if this is an DashBord Activity,or not.
	 */
	public void setMainScreen(boolean isMainScreen) {
		this.isMainScreen = isMainScreen;
	}

	/**
	 * Returns the collection of configured Dashlets.
	 * <p>
	 * 
	 * @return ArrayList of CLBaseHld.
	 */
	public ArrayList<CLBaseHld> getDashletList() {
		return clDashletList;
	}

	/**
	 * Sets DashBord Collection
	 * <p>
	 * 
	 * @param clDashletList
	 *            : CLBaseHld Collection which decide what to display on DashBrd
	 *            Screen.
	 */
	public void setDashletList(ArrayList<CLBaseHld> clDashletList) {
		this.clDashletList = clDashletList;
	}

	/**
	 * Returns the Type of Dash Bord Dialog
	 * <p>
	 * 
	 * @return byte, type of Dash bord Dialog
	 */
	public byte getDialogType() {
		return byDialogType;
	}

	/**
	 * Sets the Dialog Type
	 * <p>
	 * 
	 * @param byDialogType
	 *            : Dialog Type of Dash bord Dialog
	 */
	public void setDialogType(byte byDialogType) {
		this.byDialogType = byDialogType;
	}

	/**
	 * Returns the ListAdapter to the view
	 * <p>
	 * 
	 * @return CLImageTextListAdapter.
	 */
	public CLImageTextListAdapter getListAdapter() {
		return listAdapter;
	}

	/**
	 * Sets the ListAdapter to the view
	 * <p>
	 * 
	 * @param listAdapter
	 *            - CLImageTextListAdapter which displays from the Dash bord
	 */
	public void setListAdapter(CLImageTextListAdapter listAdapter) {
		this.listAdapter = listAdapter;
	}

	/**
	 * Returns the Dashlets Dialog View
	 * <p>
	 * 
	 * @return CLSelectDashletsDlg which Dialog of Dashlets.
	 */
	public CLSelectDashletsDlg getSelectDashletsDialog() {
		return clSelectDashletsDialog;
	}

	/**
	 * Sets the Dashlets Dialog View
	 * <p>
	 * 
	 * @param clSelectDashletsDialog
	 *            - CLSelectDashletsDlg which Dialog of DashBorad.
	 */
	public void setSelectDashletsDialog(CLSelectDashletsDlg clSelectDashletsDialog) {
		this.clSelectDashletsDialog = clSelectDashletsDialog;
	}

	/**
	 * Gets the DashletHld from local data base store.
	 */
	public void getDashletsFromStore() {
		try {
			/*
			 * Getting all the Dashlets Configured from StoreObject
			 */
			CLBaseHld[] clDashletHlds = CLDBStore.getInstance(getContext()).getDashletStore().getTotalRecords();
			if (clDashletHlds != null) {

				setValues(clDashletHlds);
			}
		} catch (Exception ex) {
			CLLogger.logErrorEvent(ex.toString());
		}
	}

	/**
	 * Displays a Dashlet collection of BaseHld type from the collection which
	 * we are passed, or from the current list if null is passed.
	 */
	public void setValues(CLBaseHld[] clDashlets) {
		if (clDashlets == null) {
			// A null argument redisplays the current list. A copy is taken first because the list
			// is cleared below, and this line throws if no list has been set yet.
			clDashlets = clDashletList.toArray(new CLBaseHld[clDashletList.size()]);
		}
		try {
			if (clDashlets != null) {

				/*
				 * Adding Dashlets to List
				 */
				if (clDashletList == null) {
					clDashletList = new ArrayList<CLBaseHld>();

				} else {
					// The list is cleared and the adapter replaced, so the list and the adapter
					// are rebuilt together. addDashlet then fills both in the same order, which
					// keeps a position in the adapter equal to its index in clDashletList.
					clDashletList.clear();
				}
				// The adapter must exist before addDashlet runs, because addDashlet writes into
				// it.
				listAdapter = new CLImageTextListAdapter(getContext(), isMainScreen);
				if (isMainScreen) {
					CLOnClickListener listener = new CLOnClickListener();
					// On the dashboard, the buttons inside each row report clicks through
					// CLOnClickListener.
					listAdapter.setNewClickListener(listener);
				}
				
				// A short index limits this loop to 32767 dashlets.
				for (short iDashletIndex = 0; iDashletIndex < clDashlets.length; iDashletIndex++) {
					addDashlet(clDashlets[iDashletIndex]);
				}
				// Dashlets List is added to ListScreen
				setAdapter(listAdapter);
			}
		} catch (Exception ex) {
			CLLogger.logErrorEvent(ex.toString());
		}
	}

	/**
	 * Adds a BaseHld Dashlet into the Collection.
	 * <p>
	 * 
	 * @param clDashletHld
	 *            - CLBaseHld which need to add into collection.
	 */
	public void addDashlet(CLBaseHld clDashletHld) {
		try {
			// Creating Dashlet element with Image and Subtitles
			CLImageTextListItem clItem = new CLImageTextListItem(getImageId(clDashletHld), getLeftSubTitle(clDashletHld), getRightSubTitle(clDashletHld), clDashletHld);

			/*
			 * Getting the Drafts count. This can use wherever the drafts
			 * added to store
			 */
			if (clDashletHld.getId() == Constants.STD_Dashlet_Drafts) {
				int iCount = CLDBStore.getInstance(getContext()).getDraftStore().getDraftCount();
				clItem.setCount(iCount);
			}
			// Adding each Dashlet into the "listAdapter" and the collection
			listAdapter.addItem(clItem);
			clDashletList.add(clDashletHld);

		} catch (Exception ex) {
			CLLogger.logErrorEvent(ex.toString());
		}
	}

	/**
	 * Returns the Ids of the configured graphs or reports as a comma
	 * separated string.
	 * <p>
	 * 
	 * @param isGraph
	 *            - boolean type, true if Graph false if report.
	 */
	public String getDashletIds(boolean isGraph) {
		String sDashletIds = "";
		for (short iDashletIndex = 0; iDashletIndex < clDashletList.size(); iDashletIndex++) {

			int iDashletId = clDashletList.get(iDashletIndex).getId();
			// For graphs, any id above 5000 is collected, so report ids above 10000 are included
			// too. For reports, ids above 10000 are collected whether or not they came through the
			// first test. The result keeps a trailing comma, for example "5001,10002,", and is
			// empty when nothing matches.
			if (isGraph && iDashletId > Constants.STD_GRAPHS_RANGE) {
				sDashletIds += iDashletId + ",";
			} else if (iDashletId > Constants.REPORTS_RANGE) {
				sDashletIds += iDashletId + ",";
			}
		}
		return sDashletIds;
	}

	/**
	 * Method to add report or graph when the menu selected.
	 */
	public void addReport() {
		CLFocusController.getInstance().getDashlets(this, getContext(), Constants.Dashlet_Report, getDashletIds(false));
	}

	public void addGraph() {
		CLFocusController.getInstance().getDashlets(this, getContext(), Constants.Dashlet_Graph, getDashletIds(true));
	}

	/**
	 * Method to get the Respected image for corresponding Dasboard elemet.
	 * <p>
	 * 
	 * @param clDashletHld
	 *            - BaseHld,which holds the properties of any dashlet and sets
	 *            image Name according to the type of the Dashlet.
	 * @return int, drawable resource id of the Dashlet image according to the type.
	 */
	private int getImageId(CLBaseHld clDashletHld) {
		int iImageId = 0;

		int iDashId = clDashletHld.getId();

		byte byChartType = 0;

		if (clDashletHld instanceof CLDashletHld) {
			byChartType = ((CLDashletHld) clDashletHld).getChartType();
		}

		if (iDashId == Constants.STD_Dashlet_Stats) {
			iImageId = R.drawable.icon_statistics;
		} else if (iDashId == Constants.STD_Dashlet_Drafts) {
			iImageId = R.drawable.icon_drafts;
		} else if (iDashId == Constants.Dashlet_Trans) {
			iImageId = R.drawable.icon_transaction;
		} else if (iDashId == Constants.Dashlet_Ext_Module) {
			iImageId = R.drawable.icon_external_module;
		} else if (iDashId == Constants.STD_Dashlet_Snapshot) {
			iImageId = R.drawable.icon_snapshot;
		} else if (iDashId == Constants.STD_Dashlet_Alerts) {
			iImageId = R.drawable.icon_alert;
		} else if (iDashId == Constants.STD_Dashlet_KPI) {
			iImageId = R.drawable.kpi;
		} else if (iDashId < Constants.STD_GRAPHS_RANGE) {
			iImageId = R.drawable.icon_others;
		} else if (iDashId >= Constants.STD_GRAPHS_RANGE && iDashId < Constants.REPORTS_RANGE) {

			// chart types: 1 bar, 2 and 4 pie, 3 line
			if (byChartType == Constants.CHART_BAR) {
				iImageId = R.drawable.icon_bar_chart;
			} else if (byChartType == Constants.CHART_PIE || byChartType == Constants.CHART_RING) {
				iImageId = R.drawable.icon_piechart;
			} else if (byChartType == Constants.CHART_LINE) {
				iImageId = R.drawable.icon_line_chart;
			}

		} else {
			iImageId = R.drawable.icon_report;
		}
		return iImageId;
	}

	/**
	 * Method to get the Respected Sub Title for corresponding Dash board
	 * element.
	 * <p>
	 * 
	 * @param clDashletHld
	 *            - BaseHld, Which holds the properties of any dashlet and sets
	 *            the SubTitle Name according to the type of the Dashlet.
	 *            <p>
	 * @return String, Which sets Dashlets SubTitle.
	 */
	private String getLeftSubTitle(CLBaseHld clDashletHld) {
		String sMaster;
		int iFlags = -1;

		int iDashletId = clDashletHld.getId();

		if (clDashletHld instanceof CLDashletHld) {
			iFlags = ((CLDashletHld) clDashletHld).getFlags();
		}

		if (iDashletId == Constants.STD_Dashlet_Alerts || iDashletId == Constants.STD_Dashlet_Stats || iDashletId == Constants.STD_Dashlet_Snapshot || iDashletId == Constants.STD_Dashlet_Drafts) {
			sMaster = getContext().getString(R.string.all_vouvhers);
		} else if (iDashletId == Constants.Dashlet_Ext_Module && clDashletHld instanceof CLExtModDashletHld) {
			sMaster = ((CLExtModDashletHld) clDashletHld).getSubTitle();
		} else if (iFlags >= 0) {
			if (iFlags > 0) {
				// Only the low six bits select the master kind. The higher bits carry the account
				// type, as the dialog shows by dividing by 64, so 70 becomes 6.
				iFlags %= 64;
			}
			// Both low bits set, or no flags at all, means an account subtitle. This check must
			// stay ahead of the single-bit checks, because 3 would also match bit 2.
			if ((iFlags & 3) == 3 || iFlags == 0) {
				sMaster = getContext().getString(R.string.of_an_account);
			} else if ((iFlags & 2) == 2) {
				sMaster = CLMainActivity.getTagNames()[0];
			} else if ((iFlags & 4) == 4 || iFlags == 1) {
				sMaster = getContext().getString(R.string.of_a_product);
			} else {
				// Reached only when no bit of 1, 2 or 4 is set and the flags are nonzero. The tag
				// index is the low byte of (id - 1403) minus 7, so an id of 1410 gives index 0;
				// ids below 1410 give a negative index and the array lookup throws.
				sMaster = CLMainActivity.getTagNames()[(byte)(iDashletId - 1403) - 7];
			}
		} else {
			if (iDashletId == Constants.Dashlet_Trans || iDashletId == Constants.Dashlet_Master) {
				sMaster = "";
			} else {
				sMaster = getContext().getString(R.string.all_accounts);
			}
		}
		return sMaster;
	}

	private String getRightSubTitle(CLBaseHld clDashletHld) {
		byte byPeriodType = 0;

		int iDashletId = clDashletHld.getId();

		if (clDashletHld instanceof CLDashletHld) {
			byPeriodType = ((CLDashletHld) clDashletHld).getPeriodType();
		}

		if (iDashletId == Constants.Dashlet_Trans || iDashletId == Constants.Dashlet_Master) {
			return "";
		} else if (iDashletId == Constants.Dashlet_Ext_Module) {
			return "";
		} else if (byPeriodType > 0) {
			// Period types are 1-based, while the array is 0-based. Period type 1 maps to element
			// 0.
			return getResources().getStringArray(R.array.sPeriodTypes)[byPeriodType - 1];
		} else if (iDashletId == Constants.STD_Dashlet_Alerts || iDashletId == Constants.STD_Dashlet_Stats || iDashletId == Constants.STD_Dashlet_Snapshot) {
			// Standard dashlets with no period fall back to the seventh period label.
			return getResources().getStringArray(R.array.sPeriodTypes)[6];
		} else {
			return "";
		}
	}

	/**
	 * Method call when we click on the item. Opens the screen of the clicked
	 * Dashlet.
	 */
	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
		// Check if it is Dash bord then it should allow to go into particular
		// screen when we click on the Dashlet
		if (isMainScreen) {
			// The position is used directly as an index into clDashletList. This relies on the
			// adapter and the list being kept in the same order.
			CLBaseHld clDashlet = clDashletList.get(position);
			if (clDashlet != null) {
				int iDashId = clDashlet.getId();
				Intent intent = null;

				if (iDashId == Constants.Dashlet_Ext_Module && clDashlet instanceof CLExtModDashletHld) {
					String sClassName = ((CLExtModDashletHld) clDashlet).getClassName();
					try {
						// An unknown class name makes startActivity throw; it is shown as a
						// warning, and the intent stays null.
						getContext().startActivity(new Intent(sClassName));
					} catch (Exception ex) {
						CLUIUtil.showWarningMsg(String.format(getContext().getString(R.string.class_not_found), sClassName), getContext());
					}
				} else {
					intent = new Intent(getContext().getApplicationContext(), clClass);
					int iVoucherType = 0;
					int iMasterType = 0;
					Bundle bundle = new Bundle();
					bundle.putInt("iSelectedDashletId", iDashId);
					if (iDashId == Constants.Dashlet_Trans && clDashlet instanceof CLTransDashletHld) {
						iVoucherType = ((CLTransDashletHld) clDashlet).getType();
						// show the new button functionality
						bundle.putBoolean("isShowNew", Utilities.checkBit(((CLTransDashletHld) clDashlet).getMisc(), (byte) 8));
					} else if (iDashId == Constants.Dashlet_Master && clDashlet instanceof CLTransDashletHld) {
						iMasterType = ((CLTransDashletHld) clDashlet).getType();
						bundle.putBoolean("isShowNew", false);
					}
					bundle.putInt("iVoucherType", iVoucherType);
					bundle.putInt("iMasterType", iMasterType);
					intent.putExtras(bundle);
				}
				if (intent != null) {
					// moving to Dashlets event List Activity
					getContext().startActivity(intent);
				}
			}
		}
	}

	@Override
	public void setStatus(String sStatus) {
	}
	
	@Override
	public void handleError() {
		CLMainActivity.getInstance().closeProgressBar();
	}

	/**
	 * Handles the Response sent by call of Core Engine Method and identifies
	 * the action needs to do for which Request.
	 * <p>
	 * 
	 * @param iRequestType
	 *            - int type, unique identifier for request action.
	 * @param objResponse
	 *            - Object[] of structure or class which sent by the server or
	 *            null if undefined.
	 * @param objReqCacheData
	 *            - Object[] that are passed during call to ServiceCall or null
	 *            if there are no parameters.
	 */
	@Override
	public void handleResponse(int iRequestType, Object[] objResponse, Object[] objReqCacheData) {
		// Request 1201 returns the dashlets available to add, together with a flag saying whether
		// they are charts. Request 1404 returns the server's save status as a numeric string.
		if (iRequestType == CLFocusController.REQ_LIST_DASHLETS && objResponse != null) {

			CLDashletHld[] clDashletHlds = (CLDashletHld[])objResponse[0];
			boolean isForChart = (Boolean)objResponse[1];
			// Passing all the Dashlets values to the select Dashlet
			showSelectDashlets(getContext(), null, "", clDashletHlds, false, isForChart, (byte)0, (byte)0, -1, 0L, 0L, 0, false, (short)0, null);
		} else if (iRequestType == CLFocusController.REQ_SAVE_DASHLETS_COFIG && objResponse != null) {
			// If the server saved the configuration then we are saving it to
			// database.
			int iStatus = Integer.parseInt((String) objResponse[0]);
			// The local store is replaced only after the server reports success, so local and
			// server configuration change together.
			if (iStatus > 0) {
				saveDashletsToBuffer();
			}
		}
	}

	/**
	 * Serializes the configured Dashlets and sends them to the server.
	 * 
	 * @throws IOException
	 *             - if writing the data fails.
	 */
	public void saveConfig() throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(bout);
		// The internal parameters come first, then the count, then one fixed-layout record per
		// dashlet. The server reads the fields in this order, so the order must not change.
		String[] sValues = CLFocusController.getInstance().getInternalParams(true);
		for (short index = 0; index < sValues.length; index++) {
			dout.writeUTF(sValues[index]);
		}
		// Writing list size
		dout.writeInt(clDashletList.size());

		// writing dashlets series
		for (short iDashletIndex = 0; iDashletIndex < clDashletList.size(); iDashletIndex++) {
			CLBaseHld clDashletHld = clDashletList.get(iDashletIndex);
			dout.writeInt(clDashletHld.getId());
			dout.writeUTF(clDashletHld.getTitle());
			if (clDashletHld instanceof CLDashletHld) {
				dout.writeInt(((CLDashletHld) clDashletHld).getFlags());
				dout.writeByte(((CLDashletHld) clDashletHld).getPeriodType());
				dout.writeByte(((CLDashletHld) clDashletHld).getChartType());
				dout.writeShort(((CLDashletHld) clDashletHld).getSequence());
				dout.writeByte(((CLDashletHld) clDashletHld).getDispType());
				dout.writeByte(((CLDashletHld) clDashletHld).getAskPrompt());
			} else {
				// Holders that are not CLDashletHld still write a full record, with flags set to
				// -1, so every record has the same layout.
				dout.writeInt(-1);
				dout.writeByte(0);
				dout.writeByte(0);
				dout.writeShort(0);
				dout.writeByte(0);
				dout.writeByte(0);
			}
		}

		byte[] byData = bout.toByteArray();

		CLFocusController.getInstance().saveConfig(this, getContext(), byData);
	}

	/**
	 * Replaces the Dashlets in the local store with the current list and
	 * shows a confirmation.
	 */
	public void saveDashletsToBuffer() {
		try {
			if (clDashletList != null) {
				// Every stored dashlet is deleted before the current list is written back, so the
				// store ends up holding exactly the list.
				CLDBStore.getInstance(getContext()).getDashletStore().deleteAll();
				for (short iDashletIndex = 0; iDashletIndex < this.clDashletList.size(); iDashletIndex++) {
					CLDBStore.getInstance(getContext()).getDashletStore().addRecord(this.clDashletList.get(iDashletIndex));
				}
				// The toast is posted to the GUI handler because this method can run from a
				// response callback.
				CLMainActivity.getGUIHandler().post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(getContext(), R.string.dashlets_saved, Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception ex) {
			CLLogger.logErrorEvent(ex.toString());
		}
	}

	/**
	 * Tags on row buttons decide the action. A transaction holder opens its screen with
	 * "isShowNew" forced to true, and an Integer is treated as a list position and handled like a
	 * row click.
	 */
	private class CLOnClickListener implements OnClickListener {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onClick(View v) {
			Object objTagVal = v.getTag();
			if (objTagVal instanceof CLTransDashletHld) {
				CLTransDashletHld clTransDashletHld = (CLTransDashletHld) objTagVal;
				int iDashletId = clTransDashletHld.getId();
				Intent intent = new Intent(getContext().getApplicationContext(), clClass);
				Bundle bundle = new Bundle();
				bundle.putInt("iSelectedDashletId", iDashletId);
				if (iDashletId == Constants.Dashlet_Trans) {
					bundle.putInt("iVoucherType", clTransDashletHld.getType());
				} else if (iDashletId == Constants.Dashlet_Master) {
					bundle.putInt("iMasterType", clTransDashletHld.getType());
				}
				bundle.putBoolean("isShowNew", true);
				intent.putExtras(bundle);
				getContext().startActivity(intent);
			} else if (objTagVal instanceof Integer) {
				// Passing null for the views is safe here because onItemClick uses only the
				// position.
				onItemClick(null, null, (Integer)objTagVal, 0);
			}
		}
		
	}
	
	/**
	 * CLSelectDashletsDlg class is used to add the Dashlets which we have configured to Dash bord.
	 * we are used to configure all the configurations within this class.
	 */
	public class CLSelectDashletsDlg extends Dialog implements android.view.View.OnClickListener, AdapterView.OnItemSelectedListener, IConnection {

		/**
		 * View ids used with findViewById inside the dialog. The radio buttons use ids from 1
		 * upward, one for each dashlet, so these fixed ids are kept well above them.
		 */
		private static final short	RADIO_GROUP		= 1021;
		private static final short	PERIOD_TYPE		= 1022;
		private static final short	CHART_TYPE		= 1023;
		private static final short	SPINNER_VIEW	= 1024;
		private static final short	START_DATE		= 1025;
		private static final short	END_DATE		= 1026;
		static final short			SCROLL_VIEW		= 1027;
		private static final short	SUBMIT			= 1028;
		private static final short	CANCEL			= 1029;

		short						iDateField		= 0;
		short						shTouchCount	= 0;
		CLDashletHld[]				clDashletHlds;
		boolean						isForChart, isOnlyProperties;
		boolean						isShowReport;
		int							iReportId, iFlags;
		byte						byPeriodType;
		private IAppScreen			clAppScreen;
		private short				iRows;
		String						sMaster;

		/**
		 * Dialog constructor for CLSelectDashletsDlg
		 * 
		 * @param context
		 *            - the application environment.
		 * @param clAppScreen
		 *            - IAppScreen of the Dashlet whose properties are shown,
		 *            or null.
		 * @param sTitle
		 *            - Title of the dialog when only properties are shown.
		 * @param clDashletHlds
		 *            - CLDashletHld type array which display all the Dashlets
		 *            that are available for the Accounts Application.
		 * @param isOnlyProperties
		 *            - If it is true then it will allow to configure other
		 *            values Else not.
		 * @param isForChart
		 *            - true if Graphs, false if Reports.
		 * @param byPeriodType
		 *            - Type of the Period which we need to show the
		 *            transactions for the selected Dashlet.
		 * @param byChartType
		 *            - Type of the chart initially selected.
		 * @param iFlags
		 *            - Type of the Bit value we need to show the transactions
		 *            for the selected Dashlet.
		 * @param lStartDate
		 *            - Starting date from the calendar for the selected
		 *            transaction bit value.
		 * @param lEndDate
		 *            - Last Date from the calendar for the selected
		 *            transaction bit value.
		 * @param iReportId
		 *            - Current Report id we have configured.
		 * @param isShowReport
		 *            - true if the report has to be shown on submit.
		 * @param iRows
		 *            - Value of rows for the ListView.
		 */
		public CLSelectDashletsDlg(Context context, IAppScreen clAppScreen, String sTitle, CLDashletHld[] clDashletHlds, boolean isOnlyProperties, boolean isForChart,
				byte byPeriodType, byte byChartType, int iFlags, long lStartDate, long lEndDate, int iReportId, boolean isShowReport, short iRows) {
			super(context);

			this.clDashletHlds = clDashletHlds;
			this.isForChart = isForChart;
			this.isOnlyProperties = isOnlyProperties;

			this.isShowReport = isShowReport;
			this.iReportId = iReportId;
			this.iFlags = iFlags;
			this.byPeriodType = byPeriodType;
			this.clAppScreen = clAppScreen;
			this.iRows = iRows;

			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			short width = (short) display.getWidth();
			// The dialog width is capped at 500 pixels.
			if (width >= 500) {
				width = 500;
			}
			LinearLayout mainLayout = new LinearLayout(context);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			mainLayout.setBackgroundColor(Color.WHITE);

			LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(CLUIUtil.toDip(context, 80), LinearLayout.LayoutParams.WRAP_CONTENT);

			txtParams.leftMargin = 5;

			LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, CLUIUtil.toDip(context, 40));
			Button btnSubmit = new Button(context);
			btnSubmit.setText(R.string.submit);
			btnSubmit.setId(SUBMIT);
			btnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			btnSubmit.setLayoutParams(btnParams);

			btnSubmit.setOnClickListener(this);

			Button btnCancel = new Button(context);
			btnCancel.setText(R.string.cancel);
			btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			btnCancel.setId(CANCEL);
			btnCancel.setLayoutParams(btnParams);
			btnCancel.setOnClickListener(this);

			LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			btnLayoutParams.bottomMargin = 5;
			btnLayoutParams.topMargin = 5;

			LinearLayout buttonsLayout = new LinearLayout(context);
			buttonsLayout.setLayoutParams(btnLayoutParams);
			buttonsLayout.setGravity(Gravity.RIGHT);
			buttonsLayout.addView(btnSubmit);
			buttonsLayout.addView(btnCancel);

			TextView txtPeriod = new TextView(context);
			txtPeriod.setText(R.string.txt_period);
			txtPeriod.setGravity(Gravity.LEFT);
			txtPeriod.setTextColor(Color.BLACK);
			txtPeriod.setLayoutParams(txtParams);

			LinearLayout.LayoutParams spnrParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CLUIUtil.toDip(context, 45));
			LinearLayout.LayoutParams spnrLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Period Type spinner
			Spinner spnrPeriodType = new Spinner(context);
			spnrPeriodType.setId(PERIOD_TYPE);
			spnrPeriodType.setAdapter(new CLSimpleStringAdapter(context, context.getResources().getStringArray(R.array.sPeriodTypes)));
			spnrPeriodType.setLayoutParams(spnrParams);
			spnrPeriodType.setOnItemSelectedListener(this);
			// Period types are 1-based and spinner positions are 0-based. A period type of 0
			// passes -1 here.
			spnrPeriodType.setSelection(byPeriodType - 1);

			LinearLayout periodTypeLayout = new LinearLayout(context);
			periodTypeLayout.setLayoutParams(spnrLayoutParams);

			periodTypeLayout.addView(txtPeriod);
			periodTypeLayout.addView(spnrPeriodType);

			short iDialogMinMargin = CLUIUtil.toDip(context, 40);

			ScrollView scrollView = new ScrollView(context);
			scrollView.setId(SCROLL_VIEW);
			
			if (!isOnlyProperties) {
				WindowManager windowManger = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				Display displayManger = windowManger.getDefaultDisplay();
				short height = (short) displayManger.getHeight();
				// On tall screens the height is capped at 650 pixels and the layout wraps its
				// content. Smaller screens fill the display, minus a margin.
				if (height >= 650) {
					height = 650;
					mainLayout.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				} else {
					mainLayout.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					mainLayout.setMinimumWidth(width - iDialogMinMargin);
					mainLayout.setMinimumHeight(height - iDialogMinMargin);
				}

				RadioGroup radioGroup = new RadioGroup(context);
				radioGroup.setId(RADIO_GROUP);
				radioGroup.setOrientation(RadioGroup.VERTICAL);
				radioGroup.setGravity(Gravity.CENTER_VERTICAL);
				if(clDashletHlds != null) {
					// Radio button ids are 1-based, so that getSelectedIndex can subtract 1 and
					// return -1 when nothing is checked.
					for (short iRadioBtnId = 1; iRadioBtnId <= clDashletHlds.length; iRadioBtnId++) {
						RadioButton radioButton = new RadioButton(context);
						radioButton.setId(iRadioBtnId);
						radioButton.setText(clDashletHlds[iRadioBtnId - 1].toString());
						radioButton.setOnClickListener(this);
						radioGroup.addView(radioButton);
					}
				}
				scrollView.addView(radioGroup);
				mainLayout.addView(scrollView);

				mainLayout.addView(drawLine(context));
				mainLayout.addView(periodTypeLayout);
				mainLayout.addView(drawLine(context));
				if (isForChart) {
					setTitle(R.string.title_addGraph);
					// Records whether the outer list is in add-graph or add-report mode.
					byDialogType = ADD_GRAPH;

					TextView txtChartType = new TextView(context);
					txtChartType.setText(R.string.txt_chart_type);
					txtChartType.setGravity(Gravity.LEFT);
					txtChartType.setLayoutParams(txtParams);
					txtChartType.setTextColor(Color.BLACK);

					Spinner spnrChartType = new Spinner(context);
					spnrChartType.setId(CHART_TYPE);
					spnrChartType.setAdapter(new CLSimpleStringAdapter(context, context.getResources().getStringArray(R.array.sChartTypes)));
					spnrChartType.setLayoutParams(spnrParams);

					LinearLayout chartTypeLayout = new LinearLayout(context);
					chartTypeLayout.setLayoutParams(spnrLayoutParams);

					chartTypeLayout.addView(txtChartType);
					chartTypeLayout.addView(spnrChartType);
					mainLayout.addView(chartTypeLayout);

					mainLayout.addView(drawLine(context));
					// The scroll area gets whatever height remains after the fixed rows below it.
					// The graph form has an extra chart-type row, so it reserves 240 dp instead of
					// 195.
					scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height - CLUIUtil.toDip(context, 240)));
				} else {
					setTitle(R.string.title_addReport);
					byDialogType = ADD_REPORT;
					scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height - CLUIUtil.toDip(context, 195)));
				}

				mainLayout.addView(buttonsLayout);
			} else {

				mainLayout.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				mainLayout.setMinimumWidth(width - iDialogMinMargin);

				LinearLayout layout = new LinearLayout(context);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				layout.setLayoutParams(layoutParams);
				layout.setOrientation(LinearLayout.VERTICAL);

				byte byMasterType = 0;
				byte byAcctType = 0;
				short shSearchType = 0;
				if (iFlags > 0) {
					// Flags above 63 carry an account type in the upper part. For example, 130
					// gives account type 2 and low flags 2.
					byAcctType = (byte) (iFlags / 64);
					// The cast to byte is harmless here because the remainder is always 0 to 63.
					iFlags = (byte) (iFlags % 64);
				}

				if ((iFlags & 3) == 3 || iFlags == 0) {
					byMasterType = 5;
					sMaster = "Account";
				} else if ((iFlags & 2) == 2) {
					byMasterType = 7;
					sMaster = CLMainActivity.getTagNames()[0];
				} else if ((iFlags & 4) == 4 || iFlags == 1) {
					byMasterType = 6;
					sMaster = "Product";
				} else {
					// Same rule as the list subtitle: a report id of 1410 gives master type 7 and
					// tag index 0.
					byMasterType = (byte) (iReportId - 1403);
					sMaster = CLMainActivity.getTagNames()[byMasterType - 7];
				}

				// Every branch sets the search type to 0, which matches its initial value, so this
				// check never changes the result.
				if ((iFlags & 128) > 0 || iFlags == 0 || iFlags == 1) {
					shSearchType = 0;
				}

				setTitle(sTitle);
				CLSpinnerView clSpinner = new CLSpinnerView(context, sMaster, byMasterType, (byte) 0, shSearchType, byAcctType, 0);
				clSpinner.setId(SPINNER_VIEW);
				clSpinner.setLayoutParams(spnrParams);

				TextView txtMaster = new TextView(context);
				txtMaster.setText(sMaster);
				txtMaster.setTextColor(Color.BLACK);
				txtMaster.setLayoutParams(txtParams);

				LinearLayout masterLayout = new LinearLayout(context);
				masterLayout.addView(txtMaster);
				masterLayout.addView(clSpinner);
				layout.addView(masterLayout);

				TextView txtStartDate = new TextView(context);
				txtStartDate.setTextColor(Color.BLACK);
				txtStartDate.setText(R.string.start_date);
				txtStartDate.setLayoutParams(txtParams);
				txtStartDate.setGravity(Gravity.CENTER_VERTICAL);
				txtStartDate.setHeight(40);

				LinearLayout.LayoutParams etDateParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				CLDateView etStartDate = new CLDateView(context);
				etStartDate.setId(START_DATE);
				etStartDate.setHint(R.string.start_date);
				etStartDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				etStartDate.setLayoutParams(etDateParams);

				LinearLayout startDateLayout = new LinearLayout(context);
				startDateLayout.addView(txtStartDate);
				startDateLayout.addView(etStartDate);

				TextView txtEndDate = new TextView(context);
				txtEndDate.setTextColor(Color.BLACK);
				txtEndDate.setText(R.string.end_date);
				txtEndDate.setLayoutParams(txtParams);
				txtEndDate.setGravity(Gravity.CENTER_VERTICAL);
				txtEndDate.setHeight(40);

				CLDateView etEndDate = new CLDateView(context);
				etEndDate.setId(END_DATE);
				etEndDate.setHint(R.string.end_date);
				etEndDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				etEndDate.setLayoutParams(etDateParams);

				LinearLayout endDateLayout = new LinearLayout(context);
				endDateLayout.addView(txtEndDate);
				endDateLayout.addView(etEndDate);

				layout.addView(periodTypeLayout);
				if (isForChart) {
					TextView txtChartType = new TextView(context);
					txtChartType.setText(R.string.txt_chart_type);
					txtChartType.setGravity(Gravity.LEFT);
					txtChartType.setLayoutParams(txtParams);
					txtChartType.setTextColor(Color.BLACK);

					Spinner spnrChartType = new Spinner(context);
					spnrChartType.setId(CHART_TYPE);
					spnrChartType.setAdapter(new CLSimpleStringAdapter(context, context.getResources().getStringArray(R.array.sChartTypes)));
					spnrChartType.setLayoutParams(spnrParams);
					spnrChartType.setSelection(byChartType - 1);

					LinearLayout chartTypeLayout = new LinearLayout(context);
					chartTypeLayout.setLayoutParams(spnrLayoutParams);

					chartTypeLayout.addView(txtChartType);
					chartTypeLayout.addView(spnrChartType);
					layout.addView(chartTypeLayout);
				}
				layout.addView(startDateLayout);
				layout.addView(endDateLayout);

				layout.addView(drawLine(context));

				layout.addView(buttonsLayout);
				scrollView.addView(layout);
				scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				mainLayout.addView(scrollView);

			}
			setContentView(mainLayout);
		}

		@Override
		public void onBackPressed() {
			// In properties mode, the back key closes the owning activity instead of the dialog.
			// In the other mode, back does nothing.
			if (isOnlyProperties && clAppScreen != null) {
				clAppScreen.getActivity().finish();
			}
		}

		/**
		 * Creates a horizontal separator line.
		 * <p>
		 * 
		 * @param context
		 *            - the application environment.
		 * @return View type of Line to be drawn.
		 */
		private View drawLine(Context context) {
			View line = new View(context);
			line.setBackgroundColor(Color.LTGRAY);
			line.setLayoutParams(new AbsListView.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1)));
			return line;
		}

		/**
		 * Gets the Range of dates in the form of string if passed byPeriodType
		 * and returns as String[].
		 * <p>
		 * 
		 * @param byPeriodType
		 *            - Type of the period between which we need to get the Date
		 *            Range.
		 * @return String array of String format [0]-StartDate, [1]-EndDate.
		 */
		private String[] getDatesAsStrings(byte byPeriodType) {
			String[] sDates = new String[2];
			// A period type of 0 or less gives empty date strings instead of a computed range.
			if (byPeriodType > 0) {
				long[] lDates = CLStringUtil.getDates(CLMainActivity.getAccountDate(), byPeriodType);
				/*
				 * Calculation Of New Instance of Calendar with the values of
				 * Start Date And End Date which we have configured by Option
				 * Selection
				 */
				java.util.Calendar cal = java.util.Calendar.getInstance();
				cal.setTimeInMillis(lDates[0]);
				// Dates are written as day/month/year with no zero padding. Calendar months are
				// 0-based, so 1 is added; for example, 5 March 2020 becomes "5/3/2020".
				sDates[0] = cal.get(java.util.Calendar.DATE) + "/" + (cal.get(java.util.Calendar.MONTH) + 1) + "/" + cal.get(java.util.Calendar.YEAR);
				cal.setTimeInMillis(lDates[1]);
				sDates[1] = cal.get(java.util.Calendar.DATE) + "/" + (cal.get(java.util.Calendar.MONTH) + 1) + "/" + cal.get(java.util.Calendar.YEAR);
			} else {
				sDates[0] = "";
				sDates[1] = "";
			}
			return sDates;
		}

		/**
		 * Returns the selected index from the Radio button group which was
		 * checked .
		 * <p>
		 * 
		 * @return index of the checked radio button, -1 if none is checked.
		 */
		private short getSelectedIndex() {
			// getCheckedRadioButtonId returns -1 when nothing is checked, so this method returns
			// -2 in that case. Callers test for a value of 0 or more.
			return (short) (((RadioGroup) findViewById(RADIO_GROUP)).getCheckedRadioButtonId() - 1);
		}

		/**
		 * Method call when we click on any View in the dialog.
		 * <p>
		 * 
		 * @param v
		 *            - Clicked View Object to implement particular action.
		 */
		@Override
		public void onClick(View v) {
			if (!isOnlyProperties) {
				if (v.getId() == CANCEL) {
					dismiss();
				} else if (v.getId() == SUBMIT) {
					try {
						boolean isExist = false;
						short iSelectedIndex = getSelectedIndex();
						if (iSelectedIndex >= 0) {
							CLDashletHld clDashlet = clDashletHlds[iSelectedIndex];
							// Duplicates are found by id only. A dashlet that is already
							// configured is refused, whatever its period or chart type.
							for (short index = 0; index < clDashletList.size(); index++) {
								if (clDashlet.getId() == clDashletList.get(index).getId()) {
									isExist = true;
									break;
								}
							}
							// The period is written into the holder before the duplicate check, so
							// a duplicate that is refused still has its period type changed.
							clDashlet.setPeriodType((byte) (((Spinner) findViewById(PERIOD_TYPE)).getSelectedItemPosition() + 1));
							// If it is for Report then
							if (!isForChart) {
								try {
									if (!isExist) {
										addDashlet(clDashlet);
									} else {
										Toast.makeText(getContext(), R.string.dashlet_already_configured, Toast.LENGTH_SHORT).show();
										return;
									}
									dismiss();
								} catch (Exception ex) {
									CLLogger.logErrorEvent(ex.toString());

								}
								// if it is for the Graph or Chart
							} else {
								try {
									if (!isExist) {
										// The chart type is stored 1-based, to match getImageId: 1
										// is bar, 2 and 4 are pie, 3 is line.
										clDashlet.setChartType((byte) (((Spinner) findViewById(CHART_TYPE)).getSelectedItemPosition() + 1));
										addDashlet(clDashlet);
									} else {
										Toast.makeText(getContext(), R.string.dashlet_already_configured, Toast.LENGTH_SHORT).show();
										return;
									}
									dismiss();
								} catch (Exception ex) {
									CLLogger.logErrorEvent(ex.toString());
								}
							}

						} else {
							Toast.makeText(getContext(), R.string.select_dashlet, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception ex) {
						CLLogger.logErrorEvent(ex.toString());
					}
				} else if (v.getId() == ((RadioGroup) findViewById(RADIO_GROUP)).getCheckedRadioButtonId()) {
					((Spinner) findViewById(PERIOD_TYPE)).setSelection(clDashletHlds[getSelectedIndex()].getPeriodType() - 1);
					if (isForChart) {
						((Spinner) findViewById(CHART_TYPE)).setSelection(clDashletHlds[getSelectedIndex()].getChartType() - 1);
					}
				}
			} else {
				if (v.getId() == SUBMIT) {
					if (isOnlyProperties || isShowReport) {
						// If ShowReport is true then Get the Report from the
						// server
						if (isShowReport) {
							int iMasterId = ((CLKeyValueSI) ((CLSpinnerView) findViewById(SPINNER_VIEW)).getSelectedItem()).getValue();
							if (iMasterId != -1) {
								Date dStartDate = ((CLDateView) findViewById(START_DATE)).getDate();
								Date dEndDate = ((CLDateView) findViewById(END_DATE)).getDate();
								// Equal start and end dates are allowed. Only an end date earlier
								// than the start date is rejected.
								if (dStartDate.compareTo(dEndDate) <= 0) {
									if (clAppScreen != null) {
										// The dialog is dismissed before the request, so the
										// result is delivered to the dashlet manager with request
										// type 1302.
										dismiss();
										int iLayoutId = ((CLDashletHld) clAppScreen.getDashlet()).getLayoutId();
										CLFocusController.getInstance().getReport(CLDashletManager.getInstance(), getContext(), iReportId, (byte) (((Spinner) findViewById(PERIOD_TYPE)).getSelectedItemPosition() + 1), iFlags, dStartDate.getTime(), dEndDate.getTime(), iMasterId, -1, 0, "", iLayoutId, CLFocusController.REQ_GET_REPORT, iRows);
									} else {
										dismiss();
										Intent intent = new Intent(getContext().getApplicationContext(), clClass);
										Bundle bundle = new Bundle();
										bundle.putInt("iSelectedDashletId", iReportId);
										bundle.putLong("lStartDate", dStartDate.getTime());
										bundle.putLong("lEndDate", dEndDate.getTime());
										bundle.putInt("iMasterId", iMasterId);
										intent.putExtras(bundle);
										getContext().startActivity(intent);
									}
								} else {
									CLUIUtil.showWarningMsg(R.string.enddate_validation_msg, getContext());
								}
							} else {
								Toast.makeText(getContext(), String.format(getContext().getString(R.string.please_select), sMaster), Toast.LENGTH_SHORT).show();
							}
						} else {
							int iMasterId = ((CLKeyValueSI) ((CLSpinnerView) findViewById(SPINNER_VIEW)).getSelectedItem()).getValue();
							long lStartDate = ((CLDateView) findViewById(START_DATE)).getDateAsLong();
							long lEndDate = ((CLDateView) findViewById(END_DATE)).getDateAsLong();

							// This branch assumes clAppScreen is not null whenever only properties
							// are shown and the report is not being shown.
							View clView = clAppScreen.getDashletView();

							if (clView instanceof IReportDashlet) {
								CLReportDashletView clReportDashlet = (CLReportDashletView) clView;

								dismiss();
								int iLayoutId = ((CLDashletHld) clAppScreen.getDashlet()).getLayoutId();
								CLFocusController.getInstance().getReport(clReportDashlet, getContext(), iReportId, (byte) (((Spinner) findViewById(PERIOD_TYPE)).getSelectedItemPosition() + 1), iFlags, lStartDate, lEndDate, iMasterId, -1, 0, "", iLayoutId, CLFocusController.REQ_GET_REPORT_REFRESH,
										iRows);

							} else if (clView instanceof IChartDashlet) {
								CLDashletManager.CLChartDashletView clChartDashlet = (CLDashletManager.CLChartDashletView) clView;
								byte byPeriodType = (byte) (((Spinner) findViewById(PERIOD_TYPE)).getSelectedItemPosition() + 1);
								byte byChartType = (byte) (((Spinner) findViewById(CHART_TYPE)).getSelectedItemPosition() + 1);

								dismiss();

								CLFocusController.getInstance().getChart(clChartDashlet, getContext(), iReportId, byPeriodType, iFlags, lStartDate, lEndDate, byChartType, 0, CLFocusController.REQ_GET_CHART_REFRESH);
							}
						}
					}
				} else if (v.getId() == CANCEL) {
					cancel();
				}
			}
		}

		/**
		 * Method call when a period type is selected. Fills in the start and
		 * end dates of the selected period.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
			if (isOnlyProperties) {
				// Spinner positions are 0-based, while getDatesAsStrings expects a 1-based period
				// type.
				String[] sDates = getDatesAsStrings(((byte) (position + 1)));
				((CLDateView) findViewById(START_DATE)).setDate(sDates[0]);
				((CLDateView) findViewById(END_DATE)).setDate(sDates[1]);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

		@Override
		public void setStatus(String sStatus) {
		}

		/**
		 * Handles the Response sent by call of Core Engine Method and
		 * identifies the action needs to do for which Request.
		 * <p>
		 * 
		 * @param iRequestType
		 *            - int type, unique identifier for request action.
		 * @param objResponse
		 *            - Object[] of structure or class which sent by the server
		 *            or null if undefined.
		 * @param objReqCacheData
		 *            - Object[] that are passed during call to ServiceCall or
		 *            null if there are no parameters.
		 */
		@Override
		public void handleResponse(int iRequestType, Object[] objResponse, Object[] objReqCacheData) {
			if (iRequestType == CLFocusController.REQ_GET_REPORT && objResponse != null) {
				Intent intent = new Intent(getContext().getApplicationContext(), clClass);
				Bundle bundle = new Bundle();
				bundle.putInt("iSelectedDashletId", iReportId);
				intent.putExtras(bundle);
				getContext().startActivity(intent);
			}
		}
		
		@Override
		public void handleError() {
			CLMainActivity.getInstance().closeProgressBar();
		}
	}

	public void showSelectDashlets(final Context context, final IAppScreen clAppScreen, final String sTitle, final CLDashletHld[] clDashletHldArr, final boolean isOnlyProperties, final boolean isForChart,
			final byte byPeriodType, final byte byChartType, final int iFlags, final long lStartDate, final long lEndDate, final int iReportId, final boolean isShowReport, final short iRows, final DialogInterface.OnCancelListener cancelListener) {

		// The dialog is built on the GUI thread because this method is reached from network
		// responses. The field is set before show, so getSelectDashletsDialog returns the dialog
		// that is on screen.
		CLMainActivity.getGUIHandler().post(new Runnable() {

			@Override
			public void run() {
				clSelectDashletsDialog = new CLSelectDashletsDlg(context, clAppScreen, sTitle, clDashletHldArr, isOnlyProperties, isForChart, byPeriodType, byChartType, iFlags, lStartDate, lEndDate, iReportId, isShowReport, iRows);
				clSelectDashletsDialog.setOnCancelListener(cancelListener);
				clSelectDashletsDialog.show();
			}
		});
	}

}
