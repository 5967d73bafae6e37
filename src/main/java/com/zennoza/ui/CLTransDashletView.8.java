package com.zennoza.ui;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import com.zennoza.net.CLFocusController;
import com.zennoza.net.IConnection;
import com.zennoza.ui.holder.CLKeyValueSI;
import com.zennoza.ui.holder.CLProductExtraHld;
import com.zennoza.ui.holder.CLTransFieldHld;
import com.zennoza.ui.table.TableView;
import com.zennoza.util.CLUIUtil;
import java.util.ArrayList;

/**
 * Dashlet that hosts a voucher's body lines: an add/edit line dialog, row deletion with
 * confirmation, a pending-links picker and a summary-fields popup.
 */
public class CLTransDashletView extends LinearLayout implements ITransDashlet, IConnection {

	private CLTransFieldHld[] clBodyFields = null;
	
	private String sVoucherNo = "";
	/**
	 * The column indexes below stay -1 when the column is absent; every use checks for -1 (or >=
	 * 0) before indexing, so they must never be left at another negative value.
	 */
	private byte iGSTExIndex = -1;
	private byte iGSTInIndex = -1;
	private byte iUnitIndex = -1;
	private byte iProdIndex = -1;
	private byte iDiscIndex = -1;
	private byte iLineDiscIndex = -1;
	private int iVoucherType;
	private double dExTaxRate;
	private double dInTaxRate;
	
	public boolean isCustomFormula = false;
	
	private CLTransView screenFldsView;
	private int iPrevProdId = -1;
	/**
	 * Product and unit of the line being edited, captured in setValues before the edit so they can
	 * be compared with the new selection.
	 */
	private byte byPrevUnitId = -1;
	private int[] iPrevArrTags;
	
	private AlertDialog linksDlg;
	
	private class CLGestureListener extends GestureDetector.SimpleOnGestureListener {
		private boolean isIgnore;
		public CLGestureListener(boolean isIgnore) {
			this.isIgnore = isIgnore;
		}
		@Override
		public boolean onDown(MotionEvent event) {
			return true;
		}
		/**
		 * With isIgnore false a double tap opens the line dialog prefilled with the selected row;
		 * with true the tap is consumed and does nothing.
		 */
		@Override
		public boolean onDoubleTap(final MotionEvent event) {
			if (!isIgnore) {
				showAddLineItemDlg(getRowValuesAt(getBodyTable().getSelectedRowId()));
			}
			return true;
		}
	}
	
	private class CLLinksLayout extends LinearLayout {
		
		public CLLinksLayout(Context context) {
			super(context);
			
			setOrientation(VERTICAL);
			setBackgroundColor(Color.WHITE);
			
			LayoutParams tblParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			final TableView tblLinksView = new TableView(context);
			tblLinksView.setId(R.string.pending_list);
			tblLinksView.setLayoutParams(tblParams);
			// Passing true makes double taps on this picker table do nothing, so it cannot open
			// the line dialog.
			tblLinksView.setGestureListener(new CLGestureListener(true));
			// Columns 4 to 7 get display type 2 and width 0 below; they hold values the OK handler
			// reads back (columns 5, 6 and 7) without showing them.
			byte[] byDispTypes = new byte[8];
			byDispTypes[4] = 2;
			byDispTypes[5] = 2;
			byDispTypes[6] = 2;
			byDispTypes[7] = 2;
			
			GradientDrawable selectedRowGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.parseColor("#3ce8af"),Color.parseColor("#33cc99"),Color.parseColor("#2fb588")});
			GradientDrawable headingRowGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.parseColor("#FAFAFA"),Color.parseColor("#BABABA")});
			
			String[] sColumnNames = context.getResources().getStringArray(R.array.linksInfoCols);
			// Eight widths, one per display type entry; the two arrays must keep the same length
			// as the column names.
			short[] iColumnWidths = new short[] { CLUIUtil.toDip(context, 150), CLUIUtil.toDip(context, 75), CLUIUtil.toDip(context, 270), CLUIUtil.toDip(context, 120), 0, 0, 0, 0};
			
			tblLinksView.initEmptyTable(sColumnNames, iColumnWidths, headingRowGradient, (byte) 18, Color.DKGRAY, Color.WHITE, (byte) 16, Color.BLACK, selectedRowGradient, Color.BLUE, 50, 30, byDispTypes, false, true);
			
			HorizontalScrollView hScrollView = new HorizontalScrollView(context);
			hScrollView.addView(tblLinksView);
			LayoutParams scrollParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
			ScrollView scrollView = new ScrollView(context);
			scrollView.setLayoutParams(scrollParams);
			scrollView.addView(hScrollView);
			addView(scrollView);
			
			LayoutParams btnLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			btnLayoutParams.gravity = Gravity.RIGHT;
			btnLayoutParams.setMargins(5, 5, 5, 5);
			LayoutParams btnParams = new LayoutParams(CLUIUtil.toDip(context, 120), CLUIUtil.toDip(context, 45));
			btnParams.leftMargin = 5;
			btnParams.gravity = Gravity.CENTER;
			
			LinearLayout btnLayout = new LinearLayout(context);
			btnLayout.setLayoutParams(btnLayoutParams);
			btnLayout.setGravity(Gravity.RIGHT);
			btnLayout.setBackgroundColor(Color.LTGRAY);
			
			Button btn = new Button(context);
			btn.setText(R.string.ok);
			btn.setLayoutParams(btnParams);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Collect the checked rows and load their links.
					linksDlg.dismiss();
					int iRowsCount = tblLinksView.getRowsCount();
					if (iRowsCount > 0) {
						String[] sLinkInfo;
						short iRowIndex;
						ArrayList<String> selDataRecNoList = new ArrayList<String>();
						ArrayList<String[]> linkInfo = new ArrayList<String[]>();
						for (iRowIndex=0; iRowIndex<iRowsCount; iRowIndex++) {
							if (tblLinksView.isRowChecked(iRowIndex)) {
								// Each checked row contributes columns 0, 3, 5 and 7 as link info
								// and column 6 as its record number; the two lists stay
								// index-aligned.
								sLinkInfo = new String[] {tblLinksView.getValueAt(iRowIndex, (short) 0), tblLinksView.getValueAt(iRowIndex, (short) 3), tblLinksView.getValueAt(iRowIndex, (short) 5), tblLinksView.getValueAt(iRowIndex, (short) 7)};
								linkInfo.add(sLinkInfo);
								selDataRecNoList.add(tblLinksView.getValueAt(iRowIndex, (short) 6));
							}
						}
						// loadLinks is called only when at least one row is checked.
						if (selDataRecNoList.size() > 0) {
							String[] sDataRecNos = new String[selDataRecNoList.size()];
							sDataRecNos = selDataRecNoList.toArray(sDataRecNos);
							String[][] sArrLinkInfo = new String[linkInfo.size()][];
							sArrLinkInfo = linkInfo.toArray(sArrLinkInfo);
							CLFocusController.getInstance().loadLinks(CLTransDashletView.this, getContext(), iVoucherType, sVoucherNo, sDataRecNos, sArrLinkInfo);
						}
					}
				}
			});
			btnLayout.addView(btn);
			
			btn = new Button(context);
			btn.setText(R.string.cancel);
			btn.setLayoutParams(btnParams);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					linksDlg.dismiss();
				}
			});
			btnLayout.addView(btn);
			
			addView(btnLayout);
		}
	}
	
	class CLAddLineItemDlg extends Dialog implements View.OnClickListener {

		private final byte ADD_LINE_ITEM = 1;
		private final byte ADD_NEW_LINE_ITEM = 2;
		private final byte CLEAR = 3;
		private final byte CLOSE = 4;
		private final byte VSCROLL_VIEW = 8;
		private final byte HSCROLL_VIEW = 9;
		
		boolean isEditLineItem;
		
		public CLAddLineItemDlg(Context context) {
			super(context);

			isEditLineItem = false;
			
			setTitle(R.string.add_line_item);

			short iDialogMinMargin = CLUIUtil.toDip(context, 40);
			// Screen size is cast to short; the dialog is sized 40 dp smaller than the screen in
			// each direction.
			short width = (short) ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
			short height = (short) ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

			setMinimumWidth(width-iDialogMinMargin);
			setMinimumHeight(height-iDialogMinMargin);
			
			LayoutParams dialogParams = new LayoutParams(width-10, LayoutParams.FILL_PARENT);
			LinearLayout dialogLayout = new LinearLayout(context);
			dialogLayout.setLayoutParams(dialogParams);
			dialogLayout.setOrientation(VERTICAL);
			
			LayoutParams scrollParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
			
			CLTransView bodyView = new CLTransView(context, clBodyFields, (byte) 2, (byte) 0);
			// The body view is looked up again by this fixed id in clearFields, onClick and
			// addLineItem, so setValues must reuse the same id when it replaces it.
			bodyView.setId(1000000010);
			ScrollView scrollView = new ScrollView(context);
			scrollView.setId(VSCROLL_VIEW);
			scrollView.setLayoutParams(scrollParams);
			// A non-blank voucher number is passed as the third argument when adding; setValues
			// always passes false.
			scrollView.addView(bodyView.getTransView(true, width-iDialogMinMargin, (sVoucherNo.trim().length() > 0), null));
			scrollView.setVerticalScrollBarEnabled(false);
			dialogLayout.addView(scrollView);
			
			LayoutParams btnParams = new LayoutParams(CLUIUtil.toDip(context, 120), CLUIUtil.toDip(context, 40));
			
			Button btnAdd = new Button(context);
			btnAdd.setText(R.string.add);
			btnAdd.setId(ADD_LINE_ITEM);
			btnAdd.setLayoutParams(btnParams);
			btnAdd.setOnClickListener(this);
			
			Button btnAddNew = new Button(context);
			btnAddNew.setText(R.string.add_and_new);
			btnAddNew.setId(ADD_NEW_LINE_ITEM);
			btnAddNew.setLayoutParams(btnParams);
			btnAddNew.setOnClickListener(this);
			
			Button btnClear = new Button(context);
			btnClear.setText(R.string.clear);
			btnClear.setId(CLEAR);
			btnClear.setLayoutParams(btnParams);
			btnClear.setOnClickListener(this);
			
			Button btnClose = new Button(context);
			btnClose.setText(R.string.close);
			btnClose.setId(CLOSE);
			btnClose.setLayoutParams(btnParams);
			btnClose.setOnClickListener(this);
			
			LinearLayout buttonsLayout = new LinearLayout(context);
			buttonsLayout.setGravity(Gravity.RIGHT);
			buttonsLayout.addView(btnAdd);
			buttonsLayout.addView(btnAddNew);
			buttonsLayout.addView(btnClear);
			buttonsLayout.addView(btnClose);
			
			FrameLayout.LayoutParams btnsLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			// Below 500 px wide the buttons keep default gravity and scroll horizontally instead
			// of hugging the right edge.
			if (width >= 500) {
				btnsLayoutParams.gravity = Gravity.RIGHT;
			}
			
			buttonsLayout.setLayoutParams(btnsLayoutParams);
			
			LayoutParams hScrollParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			hScrollParams.leftMargin = 10;
			hScrollParams.rightMargin = 10;
			hScrollParams.bottomMargin = 5;
			hScrollParams.gravity = Gravity.RIGHT;
			
			HorizontalScrollView hScrollView = new HorizontalScrollView(context);
			hScrollView.setId(HSCROLL_VIEW);
			hScrollView.addView(buttonsLayout);
			hScrollView.setLayoutParams(hScrollParams);
			hScrollView.setHorizontalScrollBarEnabled(false);
			hScrollView.setFillViewport(true);
			dialogLayout.addView(hScrollView);
			
			setContentView(dialogLayout);
		}
		
		public void setValues(Object[] objValues) {
			// Switches the dialog into edit mode: the Add button becomes OK and addLineItem
			// updates the selected row instead of inserting.
			isEditLineItem = true;
			ScrollView scrollView = (ScrollView) findViewById(VSCROLL_VIEW);
			// The old body view is removed and rebuilt with the given values rather than filled in
			// place.
			scrollView.removeAllViews();
			short iDialogMinMargin = CLUIUtil.toDip(getContext(), 40);
			short width = (short) ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
			
			Button btnAdd = (Button) findViewById(ADD_LINE_ITEM);
			if (btnAdd != null) {
				btnAdd.setText(android.R.string.ok);
			}
			
			CLTransView bodyView = new CLTransView(getContext(), clBodyFields, (byte) 2, (byte) 0);
			bodyView.setId(1000000010);
			scrollView.addView(bodyView.getTransView(true, width-iDialogMinMargin, false, objValues));
			
			if (objValues != null && objValues.length > 0) {
				// Only the first entry is read, as the row's field array; product and unit are
				// captured only when those slots hold key-value holders.
				Object[] objRowVals = (Object[]) objValues[0];
				if (objRowVals != null && objRowVals.length > 0) {
					if (iProdIndex >= 0 && (objRowVals[iProdIndex] instanceof CLKeyValueSI)) {
						iPrevProdId = ((CLKeyValueSI) objRowVals[iProdIndex]).getValue();
					}
					if (iUnitIndex >= 0 && (objRowVals[iUnitIndex] instanceof CLKeyValueSI)) {
						byPrevUnitId = (byte) ((CLKeyValueSI) objRowVals[iUnitIndex]).getValue();
					}
					
					int[] iArrTags = getHeaderTags();
					iPrevArrTags = bodyView.getTags(iArrTags);
				}
			}
			bodyView.getProductDets(objValues != null);
		}
		
		public void clearFields() {
			CLTransView bodyView = (CLTransView) findViewById(1000000010);
			if (bodyView != null) {
				bodyView.clearFields();
				((ScrollView) findViewById(VSCROLL_VIEW)).scrollTo(0, 0);
				((HorizontalScrollView) findViewById(HSCROLL_VIEW)).scrollTo(0, 0);
			}
			// Clearing also leaves edit mode, so the next Add inserts a new row.
			isEditLineItem = false;
			
			Button btnAdd = (Button) findViewById(ADD_LINE_ITEM);
			if (btnAdd != null) {
				btnAdd.setText(R.string.add);
			}
		}

		@Override
		public void onClick(View v) {
			CLTransView bodyView = (CLTransView) findViewById(1000000010);
			if (v.getId() == ADD_LINE_ITEM) {
				if (isValidLineFields()) {
					if (isValidDrCrAccts(true)) {
						addLineItem();
						dismiss();
					}
				}
			}
			else if (v.getId() == ADD_NEW_LINE_ITEM) {
				if (isValidLineFields()) {
					if (isValidDrCrAccts(true)) {
						addLineItem();
						// After Add & New the dialog stays open in insert mode, even if it was
						// editing a row.
						bodyView.clearFields();
						isEditLineItem = false;
					}
				}
			}
			else if (v.getId() == CLEAR) {
				bodyView.clearFields();
				((ScrollView) findViewById(VSCROLL_VIEW)).scrollTo(0, 0);
			}
			else if (v.getId() == CLOSE) {
				dismiss();
			}
		}

		private void addLineItem() {
			// Add this to the table.
			CLTransView bodyView = (CLTransView) findViewById(1000000010);
			
			// Screen fields are evaluated before gross amount and values are read, so the row
			// stored reflects current formulas.
			evaluateAllScreenFields(true, true, false, true);
			
			double dGrossAmt = bodyView.getGrossAmout();
			bodyView.setGrossAmount(dGrossAmt);
			Object[] objBodyFieldValues = bodyView.getBodyValues();
			
			if (isEditLineItem) {
				// Edits recompute GST and discount over the whole table, while inserts add only
				// this line's amounts incrementally.
				updateLineItem(objBodyFieldValues);
				if (iGSTExIndex != -1 && iGSTInIndex != -1) {
					calculateGSTFields(dExTaxRate, dInTaxRate);
				}
			}
			else {
				insertLineItem(objBodyFieldValues);
				if (iGSTExIndex != -1 && iGSTInIndex != -1) {
					updateGSTFields(dGrossAmt, dExTaxRate, dInTaxRate);
				}
			}
			
			if (iDiscIndex != -1 && iLineDiscIndex != -1) {
				double dLineDiscount = bodyView.getValFromIndex(iLineDiscIndex);
				if (isEditLineItem) {
					calculateDiscount();
				}
				else {
					setDiscount(dLineDiscount, false);
				}
			}
			
			// Line totals are set before and after footer evaluation, since footer formulas read
			// the totals and may change values they depend on.
			setLineWiseTotals();
			evaluateAllFooterFields(true, true);
			setLineWiseTotals();
			
			// With an exclusive GST column, net amount is the calculated amount plus exclusive
			// GST; a custom formula on insert instead takes this line's gross amount as net.
			if (iGSTExIndex >= 0) {
				// Set Net Amount = calculated amount + exclusive GST
				double dNetAmt = getCalculatedNetAmt(false) + getGSTAmount(true);
				setNetAmount(dNetAmt, true);
			}
			else {
				if (isEditLineItem) {
					calculateNetAmount(false);
				}
				else if (isCustomFormula) {
					setNetAmount(dGrossAmt, false);
				}
				else {
					calculateNetAmount(false);
				}
			}
		}
	
	}

	private class CLOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.drawable.add) {
				showAddLineItemDlg(null);
			}
			else if (v.getId() == R.drawable.remove_item) {
				final TableView clBodyTable = getBodyTable();
				if (clBodyTable.getRowsCount() > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle(R.string.warning);
					builder.setMessage(R.string.delete_row_confirm_msg);
					builder.setPositiveButton(R.string.positive_btn_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The selected row is read when Yes is pressed, not when the
							// confirmation opened.
							short iSelRowIndex = clBodyTable.getSelectedRowId();
							
							CLKeyValueSI clProduct = null;
							CLKeyValueSI clUnit = null;
							
							// Product and unit tags are taken before deletion, because the row is
							// gone afterwards and its tax rates are needed to recompute GST.
							if (isCustomFormula && iProdIndex != -1 && iUnitIndex != -1) {
								clProduct = (CLKeyValueSI) clBodyTable.getTagAt(iSelRowIndex, iProdIndex);
								clUnit = (CLKeyValueSI) clBodyTable.getTagAt(iSelRowIndex, iUnitIndex);
							}
							
							clBodyTable.deleteRowAt(iSelRowIndex, true);
							setLineWiseTotals();
							evaluateAllFooterFields(true, true);
							setLineWiseTotals();

							calculateNetAmount(false);
							
							if (isCustomFormula && clProduct != null && clUnit != null) {
								int iProductId = clProduct.getValue();
								byte byUnitIndex = (byte) clUnit.getValue();
								int iBookId = getBookId();
								int[] iTags = getHeaderTags();
								CLProductExtraHld clProductExtraHld = getProductExtra(iProductId, byUnitIndex, iTags, iBookId);
								if (clProductExtraHld != null) {
									// These locals shadow the fields; the field rates are left
									// untouched.
									double dExTaxRate = clProductExtraHld.getExTaxRate();
									double dInTaxRate = clProductExtraHld.getInTaxRate();
									calculateGSTFields(dExTaxRate, dInTaxRate);
								}
							}
							resetBodyVScrollView();
						}
					});
					builder.setNegativeButton(R.string.negative_btn_no, null);
					builder.show();
				}
			}
			else if (v.getId() == R.string.net_value) {
				if (screenFldsView != null) {
					// Show the summary fields.
					AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getContext());
					dlgBuilder.setTitle(R.string.summary_flds_title);
					
					// The shared summary view can be shown repeatedly, so it is detached from any
					// earlier scroll view first; adding a view that still has a parent throws.
					if (screenFldsView.getParent() != null) {
						((ViewGroup) screenFldsView.getParent()).removeView(screenFldsView);
					}
					ScrollView scrollView = new ScrollView(getContext());
					scrollView.addView(screenFldsView);
					scrollView.setVerticalScrollBarEnabled(false);
					dlgBuilder.setView(scrollView);
					
					AlertDialog summaryFldsDlg = dlgBuilder.create();
					summaryFldsDlg.show();
					// The layout is set after show(), once the window exists, to keep the popup
					// 360 dp wide at full height.
					summaryFldsDlg.getWindow().setLayout(CLUIUtil.toDip(getContext(), 360), LayoutParams.FILL_PARENT);
				}
			}
		}
	}

}
