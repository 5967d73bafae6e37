/*
 * Turns a selected dashlet holder into a screen view, either at once or through a server request,
 * and shows the replies on the app screen. getDashletView builds list and placeholder views
 * directly and returns them. For alerts, statistics, charts and reports it instead asks
 * CLFocusController for data, passing this manager as the callback, and returns null.
 * handleResponse then unpacks each reply and posts the view-building work to the GUI handler,
 * which hands the finished view to the IAppScreen and sets the menu type and rights. The
 * constructor stores itself in a static field, so getInstance returns the most recently built
 * manager; the inner chart view sends drill-down report requests to it.
 */
package com.zennoza.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennoza.Constants;
import com.zennoza.net.CLFocusController;
import com.zennoza.net.IConnection;
import com.zennoza.ui.comp.CLDashletsListView;
import com.zennoza.ui.holder.CLBaseHld;
import com.zennoza.ui.holder.CLDashletHld;
import com.zennoza.ui.holder.CLMasterFieldHld;
import com.zennoza.ui.holder.CLTransDashletHld;
import com.zennoza.ui.holder.CLTransFieldHld;
import com.zennoza.util.Utilities;

public class CLDashletManager implements IConnection {

	/**
	 * Null until the first constructor call and replaced by every later one.
	 */
	private static CLDashletManager clDashletManager;
	private IAppScreen clAppScreen;

	public CLDashletManager(IAppScreen clAppScreen) {
		clDashletManager = this;
		this.clAppScreen = clAppScreen;
	}

	public static CLDashletManager getInstance() {
		return clDashletManager;
	}

	public IAppScreen getAppScreen() {
		return clAppScreen;
	}

	/**
	 * The request is asynchronous, and this manager is registered as the callback, so the field
	 * view arrives later through handleResponse.
	 */
	public void getTransDashletView(int iVoucherType) {
		CLFocusController.getInstance().getVoucherFields(this, clAppScreen.getActivity(), iVoucherType, null);
	}

	/**
	 * As with vouchers, the reply is handled by this manager; the master-fields branch of
	 * handleResponse reads the master type from the cached request data, slot 0.
	 */
	public void getMasterDashletView(int iMasterType) {
		CLFocusController.getInstance().getMasterFields(this, clAppScreen.getActivity(), iMasterType);
	}

	/**
	 * Returns a view only for the voucher list, master list, drafts, workflow and misc cases.
	 * Alerts, statistics, charts and reports start a request and return null, and their view is
	 * set later by handleResponse. A null holder also gives null.
	 */
	public ViewGroup getDashletView(CLBaseHld clDashletHld) {
		ViewGroup dashletView = null;
		if (clDashletHld != null) {
			int iDashId = clDashletHld.getId();
			if (iDashId == Constants.Dashlet_Trans) {
				CLVouchersListView clVouchersListView = new CLVouchersListView(clAppScreen.getActivity());
				// When the id is Dashlet_Trans, the holder must be a CLTransDashletHld, or this
				// cast throws.
				dashletView = clVouchersListView.getVoucherListView(((CLTransDashletHld) clDashletHld).getType());
				short iMisc = ((CLTransDashletHld) clDashletHld).getMisc();
				clAppScreen.setMenuType((byte)8);
				short iMenuRights = 0;
				// If misc bit 1 is clear, menu-rights bit 1 is set; if it is set, the rights stay
				// 0.
				if (!Utilities.checkBit(iMisc, (byte)1)) {
					iMenuRights =  Utilities.PackBit(iMenuRights, (byte)1);
				}
				clAppScreen.setMenuRights(iMenuRights);
			} else if (iDashId == Constants.Dashlet_Master) {
				CLMastersListView clMastersListView = new CLMastersListView(clAppScreen.getActivity());
				// The master dashlet is cast to CLTransDashletHld as well, to read its type.
				dashletView = clMastersListView.getMastersListView(((CLTransDashletHld) clDashletHld).getType());
				clAppScreen.setMenuType((byte)11);
				clAppScreen.setMenuRights((short)0);
			} else {
				// Every remaining id needs a CLDashletHld; its period, chart type, flags and
				// layout feed the request calls below.
				byte byPeriodType = ((CLDashletHld) clDashletHld).getPeriodType();
				byte byChartType = ((CLDashletHld) clDashletHld).getChartType();
				int iFlags = ((CLDashletHld) clDashletHld).getFlags();
				int iLayoutId = ((CLDashletHld) clDashletHld).getLayoutId();
				if (iDashId == Constants.STD_Dashlet_Alerts) {
					CLFocusController.getInstance().getValues(this, clAppScreen.getActivity(), Constants.STD_Dashlet_Alerts, CLFocusController.REQ_GET_ALERTS);
				} else if (iDashId == Constants.STD_Dashlet_Stats) {
					CLFocusController.getInstance().getReport(this, clAppScreen.getActivity(), Constants.STD_Dashlet_Stats, (byte)0, iFlags, 0, 0, 0, -1, 0, "", iLayoutId, CLFocusController.REQ_GET_REPORT);
				} else if (iDashId == Constants.STD_Dashlet_Drafts) {
					dashletView = new CLDraftsListView(clAppScreen.getActivity()).getDraftsListView();
				} else if (iDashId == Constants.STD_Dashlet_Workflow) {
					dashletView = new LinearLayout(clAppScreen.getActivity());
					TextView txtView = new TextView(clAppScreen.getActivity());
					dashletView.addView(txtView);
				} else if (iDashId < Constants.STD_GRAPHS_RANGE) {
					dashletView = new CLMiscDashletView(clAppScreen.getActivity()).getMiscDashletView();
				} else if (iDashId >= Constants.STD_GRAPHS_RANGE && iDashId < Constants.REPORTS_RANGE) {
					CLFocusController.getInstance().getChart(this, clAppScreen.getActivity(), iDashId, byPeriodType, iFlags, 0, 0, byChartType, 0, CLFocusController.REQ_GET_CHART);
				} else if (iDashId > Constants.REPORTS_RANGE) {
					short iRows = getReportTableRows();
					if (iFlags >= 0) {
						// A master id on the screen means the report is requested for that master
						// and date range. The three values are then reset so the next report does
						// not reuse them. Without a master id, the selection dialog opens, and
						// cancelling it finishes the activity.
						if (clAppScreen.getMasterId() != -1) {
							CLFocusController.getInstance().getReport(this, clAppScreen.getActivity(), iDashId, byPeriodType, iFlags, clAppScreen.getStartDate(), clAppScreen.getEndDate(), clAppScreen.getMasterId(), -1, 0, "", iLayoutId, CLFocusController.REQ_GET_REPORT, iRows);
							clAppScreen.setStartDate(0);
							clAppScreen.setEndDate(0);
							clAppScreen.setMasterId(-1);
						} else {
							CLDashletsListView clDashletsListView = new CLDashletsListView(clAppScreen.getActivity());
							CLOnCancelListener cancelListener = new CLOnCancelListener();
							clDashletsListView.showSelectDashlets(clAppScreen.getActivity(), clAppScreen, clDashletHld.getTitle(), null, true, false, byPeriodType, byChartType, iFlags, 0, 0, iDashId, true, iRows, cancelListener);
						}
					} else {
						// Negative flags skip the selection dialog and ask for the report with no
						// dates and master -1.
						int iMasterId = -1;
						CLFocusController.getInstance().getReport(this, clAppScreen.getActivity(), iDashId, byPeriodType, iFlags, 0, 0, iMasterId, -1, 0, "", iLayoutId, CLFocusController.REQ_GET_REPORT, iRows);
					}
				}
			}
		}
		return dashletView;
	}

	/**
	 * Assumes 45 pixels per row and keeps one row spare. For example, height 500 gives 500/45 =
	 * 11, then 10 rows. Heights from 45 to 89 give 1 and then 0, and a height of zero or less
	 * gives 0.
	 */
	public short getReportTableRows() {
		short iRows = 0;
		int height = clAppScreen.getHeight();
		if (height > 0) {
			iRows = (short)(height/45);
			if (iRows > 0) {
				--iRows;
			}
		}
		return iRows;
	}

	@Override
	public void setStatus(String sStatus) {
	}

	/**
	 * Runs on whatever thread the controller calls back on. Response slots are read here, and
	 * views are only built inside the posted Runnable on the GUI handler. A null response or an
	 * unmatched request type is ignored.
	 */
	@Override
	public void handleResponse(final int iRequestType, final Object[] objResponse, final Object[] objReqCacheData) {
		// A chart's drill-down report (1401, 1405) comes in the same slots, with a title in slot 12.
		if ((iRequestType == CLFocusController.REQ_GET_REPORT || iRequestType == CLFocusController.REQ_GET_CHART_REPORT || iRequestType == CLFocusController.REQ_GET_STD_CHART_REPORT) && objResponse != null) {
			final int iDashId = (Integer)objResponse[0];
			final byte byPeriodType = (Byte)objResponse[1];
			final int iFlags = (Integer)objResponse[2];
			final long lStartDate = (Long)objResponse[3];
			final long lEndDate = (Long)objResponse[4];
			final String[] sColsNames = (String[])objResponse[5];
			final short[] iColWidth = (short[])objResponse[6];
			final String[][] sData = (String[][])objResponse[7];
			final String[] sVoucherIds = (String[])objResponse[8];
			final int iReportHandle = (Integer)objResponse[9];
			final String sDirName = (String)objResponse[10];
			final boolean isLastPage = (Boolean)objResponse[11];
			// Only a plain report reads slot 12 as the master id; both chart drill-down types use
			// -1.
			final int iMasterId = iRequestType == CLFocusController.REQ_GET_REPORT ? (Integer)objResponse[12] : -1;
			CLMainActivity.getGUIHandler().post(new Runnable() {
				@Override
				public void run() {
					CLReportDashletView clReportDashletView = new CLReportDashletView(clAppScreen, iDashId, byPeriodType, iFlags, lStartDate, lEndDate, sColsNames, iColWidth, sData, null, sVoucherIds, iReportHandle, sDirName, isLastPage, iMasterId);
					// When cached request data is present, its first value is taken as a Short and
					// used as the view's maximum row count.
					if (objReqCacheData != null && objReqCacheData.length > 0) {
						clReportDashletView.setMaxRows((Short)objReqCacheData[0]);
					}
					clAppScreen.setDashletView(clReportDashletView.getReportDashletView(), true);
					// Drill-down reports switch the menu to type 3; a plain report keeps the menu
					// already set.
					if (iRequestType != CLFocusController.REQ_GET_REPORT) {
						clAppScreen.setMenuType((byte)3);
					}
				}
			});
		} else if (iRequestType == CLFocusController.REQ_GET_CHART && objResponse != null) {
			final int iDashId = (Integer)objResponse[0];
			final byte byPeriodType = (Byte)objResponse[1];
			final int iFlags = (Integer)objResponse[2];
			final long lStartDate = (Long)objResponse[3];
			final long lEndDate = (Long)objResponse[4];
			final byte byChartType = (Byte)objResponse[5];
			final byte[] imgData = (byte[])objResponse[6];
			CLMainActivity.getGUIHandler().post(new Runnable() {
				@Override
				public void run() {
					CLChartDashletView clChartDashletView = new CLChartDashletView(imgData, iDashId, byPeriodType, byChartType, iFlags, lStartDate, lEndDate);
					clAppScreen.setDashletView(clChartDashletView.getChartDashletView(), true);            
				}
			});
		} else if (iRequestType == CLFocusController.REQ_GET_STATISTICS && objResponse != null) {
			final String[][] sData = (String[][])objResponse[0];
			// Statistics always form two columns, widths 200 and 40, with names from the
			// stats_cols resource.
			final String[] sColNames = clAppScreen.getActivity().getResources().getStringArray(R.array.stats_cols);
			final short[] iColWidths = new short[]{200, 40};
			CLMainActivity.getGUIHandler().post(new Runnable() {
				@Override
				public void run() {
					CLReportDashletView clReportDashletView = new CLReportDashletView(clAppScreen, Constants.STD_Dashlet_Stats, (byte)0, -1, 0, 0, sColNames, iColWidths, sData, null, null, 0, "", true, -1);
					// Every returned row is shown, because the maximum equals the number of data
					// rows.
					clReportDashletView.setMaxRows((short)sData.length);
					clAppScreen.setDashletView(clReportDashletView.getReportDashletView(), true);
				}
			});
		} else if (iRequestType == CLFocusController.REQ_GET_ALERTS && objResponse != null) {
			final String[] sKeys = (String[])objResponse[0];
			final int[] iValues = (int[])objResponse[1];
			CLMainActivity.getGUIHandler().post(new Runnable() {
				@Override
				public void run() {
					// If either array is empty, a "no data" toast appears and the current view
					// stays in place.
					if(sKeys.length > 0 && iValues.length > 0) {
						CLAuthorizationAlertsView clListDashletView = new CLAuthorizationAlertsView(clAppScreen.getActivity(),sKeys,iValues);
						clAppScreen.setDashletView(clListDashletView.getListDashletView(), true);
					}
					else{
						Toast.makeText(clAppScreen.getActivity(), String.format(clAppScreen.getActivity().getString(R.string.no_data_found_msg),clAppScreen.getActivity().getString(R.string.alerts)), Toast.LENGTH_SHORT).show();
					}
				}
				});
		} else if (iRequestType == CLFocusController.REQ_GET_VOUCHER_FIELDS && objResponse != null) {
			CLMainActivity.getGUIHandler().post(new Runnable() {
				@Override
				public void run() {
					// The field view takes its settings from fixed response slots 4, 5, 6, 9, 12
					// and 13, and its field groups from slots 0 to 2.
					CLTransDashletView clTransDashletView = new CLTransDashletView(clAppScreen.getActivity(), (Boolean)objResponse[4], (Byte)objResponse[5], (Byte)objResponse[6], (String)objResponse[9], (short[])objResponse[12], (String)objResponse[13]);
					clAppScreen.setDashletView(clTransDashletView.getTransDashletView((CLTransFieldHld[])objResponse[0], (CLTransFieldHld[])objResponse[1], (CLTransFieldHld[])objResponse[2], (Integer)objResponse[7], null, (Object[])objResponse[3]), false);
					clTransDashletView.setMenu();
					clTransDashletView.setBalance((Double)objResponse[8]);
					clTransDashletView.setYesterdayBal((Double)objResponse[11]);
					// Set View Title
					String sTitle = clAppScreen.getMainTitle();
					clAppScreen.setMainTitle(String.format(clAppScreen.getActivity().getString(R.string.voucher_title_new), sTitle));
				}
			});
		} else if (iRequestType == CLFocusController.REQ_GET_MASTER_FIELDS && objResponse != null) {
			CLMainActivity.getGUIHandler().post(new Runnable() {
				@Override
				public void run() {
					// Unlike the report branch, this one needs objReqCacheData to be non-null with
					// the master type in slot 0.
					int iMasterType = (Integer)objReqCacheData[0];
					CLMasterFieldHld[] clMasterFields = (CLMasterFieldHld[])objResponse[0];
					CLMasterDashletView clMasterDashletView = new CLMasterDashletView(clAppScreen.getActivity(), iMasterType);
					clAppScreen.setDashletView(clMasterDashletView.getMasterDashletView(clMasterFields), false);
					// Set View Title
					String sTitle = clAppScreen.getMainTitle();
					clAppScreen.setMainTitle(String.format(clAppScreen.getActivity().getString(R.string.voucher_title_new), sTitle));
					// Set Right Menu
					clAppScreen.setMenuType((byte)12);
					int iRights = 0;
					CLBaseHld clBaseHld = clAppScreen.getDashlet();
					if(clBaseHld != null){
						iRights = clBaseHld.getRights();
					}
					// Edit rights come from bit 1 of the current dashlet's rights. When granted,
					// menu bits 1 and 2 are both packed in. With no dashlet, the rights stay 0 and
					// so does the menu.
					boolean isAllowEdit = Utilities.checkBit(iRights, 1);
					short iMenuRights = 0;
					if(isAllowEdit) {
						iMenuRights = Utilities.PackBit(Utilities.PackBit(iMenuRights,
								(byte)1), (byte)2);
					}
					clAppScreen.setMenuRights(iMenuRights);
				}
			});
		}
	}

	@Override
	public void handleError() {
		// Only closes the progress bar; the current view and menu stay as they are.
		CLMainActivity.getInstance().closeProgressBar();
	}

	/**
	 * Inner class, so it shares the manager's clAppScreen and getReportTableRows. It keeps the
	 * chart's request parameters so that properties, backtrack and refreshPage can send them
	 * again.
	 */
	public class CLChartDashletView extends TableLayout implements IChartDashlet, IConnection {
		private byte[] imgData;
		private int iDashletId;
		private byte byPeriodType;
		private byte byChartType;
		private int iFlags;
		private long lStartDate;
		private long lEndDate;
		public CLChartDashletView(byte[] imgData, int iDashletId, byte byPeriodType, byte byChartType, int iFlags, long lStartDate, long lEndDate) {
			super(clAppScreen.getActivity());
			this.imgData = imgData;
			this.iDashletId = iDashletId;
			this.byPeriodType = byPeriodType;
			this.byChartType = byChartType;
			this.iFlags = iFlags;
			this.lStartDate = lStartDate;
			this.lEndDate = lEndDate;
		}

		/**
		 * Decodes the image and scales it to exactly the screen's width and height. If child 0
		 * already exists, it is reused as the ImageView, so a refresh replaces the picture instead
		 * of adding a second one. Null or undecodable data leaves the view unchanged.
		 */
		public CLChartDashletView getChartDashletView() {
			// Set Image
			if(imgData != null) {
				Bitmap srcBitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
				if(srcBitmap != null) {
					srcBitmap = Bitmap.createScaledBitmap(srcBitmap, clAppScreen.getWidth(), clAppScreen.getHeight(), true);
					ImageView imageView = (ImageView)getChildAt(0);
					if(imageView != null) {
						imageView.setImageBitmap(srcBitmap);
					} else {
						ImageView newImageView = new ImageView(clAppScreen.getActivity());
						newImageView.setImageBitmap(srcBitmap);
						addView(newImageView);
					}
				}
			}
			return this;
		}

		@Override
		public void properties() {
			CLDashletsListView clDashletsListView = new CLDashletsListView(clAppScreen.getActivity());
			CLOnCancelListener cancelListener = new CLOnCancelListener();
			clDashletsListView.showSelectDashlets(clAppScreen.getActivity(), clAppScreen, clAppScreen.getMainTitle(), null, true, true, byPeriodType, byChartType, iFlags, lStartDate, lEndDate, iDashletId, false, (short)0, cancelListener);
		}

		@Override
		public void backtrack() {
			short shReqType = CLFocusController.REQ_GET_CHART_REPORT;
			short iRows = 0;
			int iReportId = iDashletId;
			// A custom chart id is moved into the report range by the same offset. For example,
			// GRAPHS_RANGE + 5 becomes REPORTS_RANGE + 5, and it asks for 0 rows. Standard charts
			// keep their id, use the standard drill-down request type and ask for one screen of
			// rows.
			if(iDashletId > Constants.GRAPHS_RANGE){
				iReportId = iDashletId-Constants.GRAPHS_RANGE+Constants.REPORTS_RANGE;
			}else{
				shReqType = CLFocusController.REQ_GET_STD_CHART_REPORT;
				iRows =  getReportTableRows();
			}

			// The screen's current dashlet must be a CLDashletHld, or this cast throws.
			int iLayoutId = ((CLDashletHld)clAppScreen.getDashlet()).getLayoutId();
			// The request goes to the manager singleton, not to this view: its handleResponse shows
			// the report, under the report menu.
			CLFocusController.getInstance().getReport(getInstance(), clAppScreen.getActivity(), iReportId, byPeriodType, iFlags, lStartDate, lEndDate, 0, -1, 0, "", iLayoutId, shReqType, iRows);
		}

		@Override
		public void refreshPage() {
			// This view, not the manager, is the callback here, so the refreshed image comes back
			// to its own handleResponse.
			CLFocusController.getInstance().getChart(this, clAppScreen.getActivity(), iDashletId, byPeriodType, iFlags, lStartDate, lEndDate, byChartType, -1, CLFocusController.REQ_GET_CHART_REFRESH);
		}

		@Override
		public void setStatus(String sStatus) {
		}

		@Override
		public void handleResponse(int iRequestType, final Object[] objResponse, Object[] objReqCacheData) {
			// The stored parameters are overwritten from the reply before redrawing, so later
			// properties and backtrack calls use the refreshed values.
			if (iRequestType == CLFocusController.REQ_GET_CHART_REFRESH && objResponse != null) {
				iDashletId = (Integer)objResponse[0];
				byPeriodType = (Byte)objResponse[1];
				iFlags = (Integer)objResponse[2];
				lStartDate = (Long)objResponse[3];
				lEndDate = (Long)objResponse[4];
				byChartType = (Byte)objResponse[5];
				imgData = (byte[])objResponse[6];
				CLMainActivity.getGUIHandler().post(new Runnable() {
					@Override
					public void run() {
						clAppScreen.setDashletView(getChartDashletView(), true);	
					}
				});
			}
		}

		@Override
		public void handleError() {
			CLMainActivity.getInstance().closeProgressBar();
		}

	}

	/**
	 * Static placeholder view that shows only a fixed black text label and fills its parent.
	 */
	public static class CLMiscDashletView extends TableLayout implements IMiscDashlet {
		public CLMiscDashletView(Context context) {
			super(context);
		}

		public CLMiscDashletView getMiscDashletView() {
			setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			TextView txtView = new TextView(getContext());
			txtView.setText("MiscDashlet");
			txtView.setTextColor(Color.BLACK);
			addView(txtView);
			return this;
		}
	}

	/**
	 * Cancelling the selection dialog finishes the whole activity, not just the dialog.
	 */
	private class CLOnCancelListener implements DialogInterface.OnCancelListener {
		@Override
		public void onCancel(DialogInterface dialog) {
			if(clAppScreen != null){
				clAppScreen.getActivity().finish();
			}
		}

	}
}
