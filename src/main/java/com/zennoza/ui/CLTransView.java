/*
 * Builds one section of a voucher form (header, body line, footer or a read-only summary) from
 * field descriptors, giving each a label and an input chosen by data type and field id; in input
 * sections views[i] matches clTransFields[i]. getTransView must run first, and the other methods
 * reach fields through positions kept by the CLTransDashletView singleton. Listeners turn
 * selections, focus changes and long presses into CLFocusController requests for product details,
 * balances, master fields and batches, and CLConnectionCallBack posts each reply to the GUI
 * handler. The isLoadingView and isSettingRowVals flags and one shared CLMasterDashletView are
 * state read by builders, listeners and replies alike.
 */
package com.zennoza.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zennoza.Constants;
import com.zennoza.db.CLDBStore;
import com.zennoza.net.CLFocusController;
import com.zennoza.net.IConnection;
import com.zennoza.scan.CLBarcodeScanner;
import com.zennoza.service.CLLocationTracker;
import com.zennoza.ui.comp.CLDateView;
import com.zennoza.ui.comp.CLFormulaFieldView;
import com.zennoza.ui.comp.CLFractionView;
import com.zennoza.ui.comp.CLSimpleSpinnerView;
import com.zennoza.ui.comp.CLSpinnerView;
import com.zennoza.ui.comp.IOnFocusChange;
import com.zennoza.ui.comp.adapter.CLSimpleStringAdapter;
import com.zennoza.ui.holder.CLBaseHld;
import com.zennoza.ui.holder.CLBinHld;
import com.zennoza.ui.holder.CLKeyValueSI;
import com.zennoza.ui.holder.CLKeyValueSSI;
import com.zennoza.ui.holder.CLMasterFieldHld;
import com.zennoza.ui.holder.CLMasterKeyValueSI;
import com.zennoza.ui.holder.CLProductExtraHld;
import com.zennoza.ui.holder.CLProductKeyValueSI;
import com.zennoza.ui.holder.CLTransDashletHld;
import com.zennoza.ui.holder.CLTransFieldHld;
import com.zennoza.ui.table.TableView;
import com.zennoza.util.CLStringUtil;
import com.zennoza.util.CLTransUtil;
import com.zennoza.util.CLUIUtil;
import com.zennoza.util.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Holds one form section whose kind is fixed at construction; that kind chooses the layout
 * parameters, where labels go, which formula range applies and whether summary rows are added
 * around the fields.
 */
public class CLTransView extends LinearLayout {

	/**
	 * Section kinds stored in byViewType; SCREEN_FIELDS builds a read-only summary of quantity,
	 * rate, gross, the configured fields and net, while the other three build editable inputs.
	 */
	public final static byte HEADER = 1;
	public final static byte BODY = 2;
	public final static byte FOOTER = 3;
	public final static byte SCREEN_FIELDS = 4;
	/**
	 * Created lazily and then reused by every field that allows online creation and by the master
	 * field replies; each user re-points its index, type, parent and name before showing it,
	 * because only one instance is kept.
	 */
	private CLMasterDashletView clMasterDashletView;
	/**
	 * Field descriptors in display order; the positions handed out by CLTransDashletView index
	 * both this array and views.
	 */
	private CLTransFieldHld[] clTransFields = null;
	/**
	 * Stays 0, matching no section constant, until the public constructor sets it.
	 */
	private byte byViewType = 0;
	/**
	 * Sized as field count plus byExtraFields; in the summary section slots 0 to 2 and the last
	 * slot hold the computed value labels, and the fields start at slot 3.
	 */
	private View[] views;
	/**
	 * Slot of the field whose name contains "lastsale", or -1 when there is none; setLastSalePrice
	 * writes only when it is set.
	 */
	private byte iLSPriceIndex = -1;
	/**
	 * Slot of the product-level-1 spinner, or -1; a level-0 selection filters that spinner instead
	 * of the product spinner.
	 */
	private byte iProd_level_1 = -1;
	/**
	 * Unit id of the last product detail lookup; the reply handler uses it, with product, tags and
	 * book, as the key under which it buffers the details.
	 */
	private byte byPrevUnitId = -1;
	/**
	 * True only for a dialog opened with row values, that is while an existing body line is
	 * edited; widgets then take the row's values rather than defaults.
	 */
	boolean isEditLineItem = false;
	/**
	 * Number of slots beyond the field count, e.g. the four summary value labels.
	 */
	private byte byExtraFields = 0;
	/**
	 * Raised while getTransView builds and clearFields resets the widgets, so that focus callbacks
	 * fired by that work do not evaluate formulas or recompute the gross amount.
	 */
	public boolean isLoadingView = false;
	public boolean isEditVoucher = false;
	/**
	 * Set while product details fill an existing row; the reply handler then skips screen field
	 * evaluation and the gross update, and clears the flag when done.
	 */
	public boolean isSettingRowVals = false;

	/**
	 * Only reached through the public constructor, which also supplies the fields and section
	 * kind.
	 */
	private CLTransView(Context context) {
		super(context);
	}

	/**
	 * Stores the inputs only; no widget exists until getTransView runs.
	 */
	public CLTransView(Context context, CLTransFieldHld[] clTransFields,
			byte byViewType, byte byExtraFields) {
		this(context);
		this.clTransFields = clTransFields;
		this.byViewType = byViewType;
		this.byExtraFields = byExtraFields;
	}

	/**
	 * Builds the form, adds it to this layout and returns this; with null clTransFields nothing is
	 * built. objRowValues, when given, holds a line's values at [0] and may hold formula output
	 * values at [1]. iWidth sets the form width only when isDialog is true. Each call adds another
	 * form layout and replaces views, so the section is meant to be built once.
	 */
	public CLTransView getTransView(boolean isDialog, int iWidth,
			boolean isEditVoucher, Object[] objRowValues) {
		if (clTransFields != null) {
			isLoadingView = true;
			this.isEditVoucher = isEditVoucher;
			Object[] objValues = null;
			if (objRowValues != null) {
				// Only the line values are taken here; the formula outputs at [1] are read later,
				// per formula field.
				objValues = (Object[]) objRowValues[0];
			}
			// A dialog without row values is a new line, so it is filled from defaults like the
			// main form.
			isEditLineItem = isDialog && objValues != null;
			Context context = getContext();
			CLEventListener eventListener = new CLEventListener();
			// E.g. 10 fields with 4 extra slots give 14 slots.
			views = new View[clTransFields.length + byExtraFields];
			GradientDrawable formGradient = new GradientDrawable();
			formGradient.setColor(Color.WHITE);
			formGradient.setCornerRadius(12);
			// A dialog gets the caller's width so the form fits the dialog; the main form fills
			// its parent.
			LayoutParams formParams = new LayoutParams(
					(!isDialog ? LayoutParams.MATCH_PARENT : iWidth),
					LayoutParams.MATCH_PARENT);
			// Tablets get wider margins around the white rounded form.
			if (CLUIUtil.isTablet(getContext())) {
				formParams.setMargins(30, 10, 30, 10);
			} else {
				formParams.setMargins(10, 5, 10, 5);
			}
			LinearLayout formLayout = new LinearLayout(context);
			formLayout.setOrientation(LinearLayout.VERTICAL);
			formLayout.setLayoutParams(formParams);
			formLayout.setBackgroundDrawable(formGradient);

			LayoutParams etParams;
			// Summary rows split the width 60/40 between label and value by weight; other sections
			// use full-width inputs 45 dp high under their labels.
			if (byViewType == SCREEN_FIELDS) {
				etParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
				etParams.weight = 0.4f;
			} else {
				etParams = new LayoutParams(LayoutParams.MATCH_PARENT,
						CLUIUtil.toDip(context, 45));

			}
			etParams.leftMargin = 10;
			etParams.rightMargin = 10;
			LayoutParams txtParams;
			if (byViewType == SCREEN_FIELDS) {
				txtParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
				txtParams.weight = 0.6f;
			} else {
				// Footer labels get a fixed 120 dp width so label and input share one row and the
				// inputs line up.
				if (byViewType == FOOTER) {
					txtParams = new LayoutParams(CLUIUtil.toDip(context, 120),
							LayoutParams.WRAP_CONTENT);
				} else {
					txtParams = new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
				}
			}
			txtParams.leftMargin = 10;
			txtParams.rightMargin = 10;
			LayoutParams spnrParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, CLUIUtil.toDip(context, 45));
			spnrParams.leftMargin = 10;
			spnrParams.rightMargin = 10;

			// byIndex numbers the formula fields in order, giving each its position in the formula
			// list; iIndex is the view slot. Both are bytes, so positions run up to 127.
			byte byIndex = 0;
			byte iIndex = 0;
			byte byDispType;
			byte byDataType;
			int iFieldId;
			Object objDefVal = null;
			LinearLayout linearLayout = null;
			String sDefValue;
			String[] sVals;
			Object[] objFormulaFlds = null;
			LayoutParams rowParams = null;
			TextView lblValueView;
			// Misc flags of the current dashlet decide whether the balance label, stock label,
			// signature, map and camera buttons are created; with no dashlet they stay 0 and none
			// are.
			CLBaseHld clBaseHld = CLDashletManager.getInstance().getAppScreen()
					.getDashlet();
			short iMisc = 0;
			boolean isAddMaster;
			boolean isFirstFld = false;
			if (clBaseHld != null) {
				iMisc = ((CLTransDashletHld) clBaseHld).getMisc();
			}
			// The footer and body pick their formula lists; the list itself is only tested for
			// null before formula fields get an index.
			if (byViewType == FOOTER) {
				rowParams = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				rowParams.bottomMargin = 3;
				rowParams.topMargin = 3;
				objFormulaFlds = CLTransDashletView.getInstance()
						.getFooterFormulas();
			} else if (byViewType == BODY) {
				objFormulaFlds = CLTransDashletView.getInstance()
						.getLineWiseFormulas();
			} else if (byViewType == SCREEN_FIELDS) {
				// The summary opens with quantity in slot 0, a hidden rate value in slot 1 and
				// gross in slot 2, each starting at a formatted zero.
				rowParams = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				rowParams.bottomMargin = 3;
				rowParams.topMargin = 3;
				TextView lblView = new TextView(context);
				lblView.setText(R.string.sum_fld_qty);
				lblView.setTextColor(Color.BLACK);
				lblView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				lblView.setGravity(Gravity.RIGHT);
				lblView.setPadding(0, 5, 0, 0);
				lblView.setLayoutParams(txtParams);
				lblView.setSingleLine();
				lblView.setEllipsize(TruncateAt.END);
				lblValueView = new TextView(context);
				// A string resource id doubles as the view id, so the label can be found with
				// findViewById.
				lblValueView.setId(R.string.sum_fld_qty);
				lblValueView.setLayoutParams(etParams);
				lblValueView.setText(CLStringUtil.toDecimalFormat(0.0,
						CLMainActivity.getDecimalFormats()));
				lblValueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				lblValueView.setTypeface(Typeface.DEFAULT_BOLD);
				lblValueView.setTextColor(Color.parseColor("#006699"));
				lblValueView.setGravity(Gravity.RIGHT);
				views[iIndex] = lblValueView;
				linearLayout = new LinearLayout(context);
				linearLayout.setLayoutParams(rowParams);
				linearLayout.addView(lblView);
				linearLayout.addView(lblValueView);
				formLayout.addView(linearLayout);

				lblValueView = new TextView(context);
				lblValueView.setId(R.string.sum_fld_rate);
				lblValueView.setLayoutParams(etParams);
				lblValueView.setText(CLStringUtil.toDecimalFormat(0.0,
						CLMainActivity.getDecimalFormats()));
				lblValueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				lblValueView.setTypeface(Typeface.DEFAULT_BOLD);
				lblValueView.setTextColor(Color.parseColor("#006699"));
				lblValueView.setGravity(Gravity.RIGHT);
				// The rate value is kept in views but hidden and added without a label row.
				lblValueView.setVisibility(View.GONE);
				views[1] = lblValueView;
				formLayout.addView(lblValueView);
				lblView = new TextView(context);
				lblView.setText(R.string.sum_fld_gross);
				lblView.setTextColor(Color.BLACK);
				lblView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				lblView.setGravity(Gravity.RIGHT);
				lblView.setPadding(0, 5, 0, 0);
				lblView.setLayoutParams(txtParams);
				lblView.setSingleLine();
				lblView.setEllipsize(TruncateAt.END);
				lblValueView = new TextView(context);
				lblValueView.setId(R.string.sum_fld_gross);
				lblValueView.setLayoutParams(etParams);
				lblValueView.setText(CLStringUtil.toDecimalFormat(0.0,
						CLMainActivity.getDecimalFormats()));
				lblValueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				lblValueView.setTypeface(Typeface.DEFAULT_BOLD);
				lblValueView.setTextColor(Color.parseColor("#006699"));
				lblValueView.setGravity(Gravity.RIGHT);
				views[2] = lblValueView;
				// Field widgets of the summary start after the three fixed slots.
				iIndex = 3;
				linearLayout = new LinearLayout(context);
				linearLayout.setLayoutParams(rowParams);
				linearLayout.addView(lblView);
				linearLayout.addView(lblValueView);
				formLayout.addView(linearLayout);
			}
			// Focus listener for formula fields only; other inputs use eventListener.
			CLListener clListener = new CLListener();
			// For each field: make its label, work out its default value, create the input by data
			// type and field id, apply the display style, then add label and input to the form in
			// the section's own way.
			for (short shFieldIndex = 0; shFieldIndex < clTransFields.length; shFieldIndex++) {
				byDispType = clTransFields[shFieldIndex].getType();
				byDataType = clTransFields[shFieldIndex].getDataType();
				iFieldId = clTransFields[shFieldIndex].getId();
				isAddMaster = false;
				TextView lblView = new TextView(context);
				lblView.setText(clTransFields[shFieldIndex].getDisplayName());
				lblView.setTextColor(Color.BLACK);
				lblView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				if (byViewType == SCREEN_FIELDS) {
					lblView.setGravity(Gravity.RIGHT);
				} else {
					lblView.setGravity(Gravity.LEFT);
				}
				lblView.setPadding(0, 5, 0, 0);
				lblView.setLayoutParams(txtParams);
				lblView.setSingleLine();
				lblView.setEllipsize(TruncateAt.END);
				// A hidden field keeps its label in the layout but collapsed, so slots and
				// children stay in step.
				if (byDispType == Constants.IFields.IDisplayStyle.Hidden) {
					lblView.setVisibility(GONE);
				}
				// Footer and summary rows hold label and input side by side; the input is added
				// once it exists.
				if (byViewType == FOOTER || byViewType == SCREEN_FIELDS) {
					linearLayout = new LinearLayout(context);
					linearLayout.setLayoutParams(rowParams);
					linearLayout.addView(lblView);
				} else {
					// The book field's label shares a row with a balance label only when the
					// dashlet asks for it; setBalance finds that label through the bal_cr id and
					// does nothing when it is absent.
					if (iFieldId == Constants.FDF_BOOKNO) {
						LayoutParams layoutParams;
						if (Utilities.checkBit(iMisc, Constants.ITransactionFlags.IMisc.DisplayAccountBalance)) {
							layoutParams = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							layoutParams.rightMargin = 5;
							lblView.setLayoutParams(layoutParams);
							lblView.setSingleLine();
							lblView.setEllipsize(TruncateAt.END);

							layoutParams = new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							layoutParams.leftMargin = 10;
							layoutParams.rightMargin = 10;
							linearLayout = new LinearLayout(context);
							linearLayout.setLayoutParams(layoutParams);
							linearLayout.addView(lblView);

							layoutParams = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT, 1);
							layoutParams.leftMargin = 5;
							lblView = new TextView(context);
							lblView.setId(R.string.bal_cr);
							lblView.setText(String.format(
									getContext().getString(R.string.bal_cr),
									CLStringUtil.toDecimalFormat(0.0,
											CLMainActivity.getDecimalFormats())));
							lblView.setTextColor(Color.GREEN);
							lblView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
							lblView.setPadding(0, 5, 0, 0);
							lblView.setGravity(Gravity.CENTER_VERTICAL
									| Gravity.RIGHT);
							lblView.setLayoutParams(layoutParams);
							linearLayout.addView(lblView);
							formLayout.addView(linearLayout);
						} else {
							formLayout.addView(lblView);
						}
					} else if (byViewType == BODY && iFieldId == Constants.FDF_BODYPRODUCT) {
						LayoutParams layoutParams;
						// The body product label shares a row with a stock label when the flag is
						// set; setProdStock finds it through the prod_stock id.
						if (Utilities.checkBit(iMisc, Constants.ITransactionFlags.IMisc.DispProdStockBal)) {
							layoutParams = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							layoutParams.rightMargin = 5;
							lblView.setLayoutParams(layoutParams);
							lblView.setSingleLine();
							lblView.setEllipsize(TruncateAt.END);

							layoutParams = new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							layoutParams.leftMargin = 10;
							layoutParams.rightMargin = 15;
							linearLayout = new LinearLayout(context);
							linearLayout.setLayoutParams(layoutParams);
							linearLayout.addView(lblView);

							layoutParams = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT, 1);
							layoutParams.leftMargin = 5;
							lblView = new TextView(context);
							lblView.setId(R.string.prod_stock);
							lblView.setText(String.format(
									getContext().getString(R.string.prod_stock),
									CLStringUtil.toDecimalFormat(0.0,
											CLMainActivity.getDecimalFormats())));
							lblView.setTextColor(Color.parseColor("#006699"));
							lblView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
							lblView.setPadding(0, 5, 0, 0);
							lblView.setGravity(Gravity.CENTER_VERTICAL
									| Gravity.RIGHT);
							lblView.setLayoutParams(layoutParams);
							linearLayout.addView(lblView);
							formLayout.addView(linearLayout);
						} else {
							formLayout.addView(lblView);
						}
					} else if (byViewType == HEADER && byDispType != Constants.IFields.IDisplayStyle.Hidden
							&& !isFirstFld) {
						// Only the first visible header field gets this row with the approval icon
						// and the optional signature, map and camera buttons.
						isFirstFld = true;
						LayoutParams layoutParams;
						layoutParams = new LayoutParams(
								LayoutParams.WRAP_CONTENT, CLUIUtil.toDip(
										getContext(), 40), 1);
						layoutParams.rightMargin = 5;
						lblView.setLayoutParams(layoutParams);
						lblView.setSingleLine();
						lblView.setEllipsize(TruncateAt.END);
						lblView.setGravity(Gravity.CENTER_VERTICAL);

						layoutParams = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						layoutParams.leftMargin = 10;
						layoutParams.rightMargin = 10;
						linearLayout = new LinearLayout(context);
						linearLayout.setLayoutParams(layoutParams);
						linearLayout.addView(lblView);

						layoutParams = new LayoutParams(
								LayoutParams.WRAP_CONTENT, CLUIUtil.toDip(
										getContext(), 40));

						layoutParams.leftMargin = 5;
						layoutParams.topMargin = 5;
						// Status above 0 shows approved, 0 pending and below 0 rejected;
						// updateAuthStatus repeats this mapping and finds the image through the
						// pending drawable id.
						int iApproveStatus = CLTransDashletView.getInstance()
								.getApproveStatus();
						ImageView imgView = new ImageView(context);
						imgView.setId(R.drawable.pending);
						if (iApproveStatus > 0) {
							imgView.setImageResource(R.drawable.approved);
						} else if (iApproveStatus == 0) {
							imgView.setImageResource(R.drawable.pending);
						} else if (iApproveStatus < 0) {
							imgView.setImageResource(R.drawable.rejected);
						}
						imgView.setLayoutParams(layoutParams);

						imgView.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								CLTransDashletView.getInstance()
										.showAuthStatusDlg();
							}
						});

						linearLayout.addView(imgView);
						layoutParams = new LayoutParams(
								LayoutParams.WRAP_CONTENT, CLUIUtil.toDip(
										getContext(), 40));

						layoutParams.leftMargin = 5;
						layoutParams.topMargin = 5;
						// The signature button's id is its drawable id so updateSign can find it
						// and tint it.
						if (Utilities.checkBit(iMisc, Constants.ITransactionFlags.IMisc.AcquireSignature)) {
							ImageButton imgBtn = new ImageButton(context);
							imgBtn.setId(R.drawable.sign24);
							imgBtn.setImageResource(R.drawable.sign24);

							imgBtn.setLayoutParams(layoutParams);
							imgBtn.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									CLTransDashletView.getInstance()
											.showSignatureDlg(null);
								}
							});
							linearLayout.addView(imgBtn);
						}
						// The map button is created only when the map flag is set.
						if (Utilities.checkBit(iMisc, Constants.ITransactionFlags.IMisc.EnableMapView)) {
							ImageButton imgBtn = new ImageButton(context);
							imgBtn.setId(R.drawable.marker24);
							imgBtn.setImageResource(R.drawable.marker24);

							imgBtn.setLayoutParams(layoutParams);
							imgBtn.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									CLTransDashletView.getInstance().showMap();
								}
							});
							linearLayout.addView(imgBtn);
						}

						// The camera button's id lets updatePhotoStatus tint it once a photo
						// exists.
						if (Utilities.checkBit(iMisc, Constants.ITransactionFlags.IMisc.CaptureImage)) {
							ImageButton imgBtn = new ImageButton(context);
							imgBtn.setId(R.drawable.camera24);
							imgBtn.setImageResource(R.drawable.camera24);

							imgBtn.setLayoutParams(layoutParams);
							imgBtn.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									CLTransDashletView.getInstance()
											.capturePhoto();
								}
							});
							linearLayout.addView(imgBtn);

						}

						formLayout.addView(linearLayout);
					} else if (iFieldId != 6 && iFieldId != 18
							&& iFieldId != 7) {
						// Check box fields place their label beside the box
						formLayout.addView(lblView);
					}

				}
				// Input sections take their default from getFieldValue, which also weighs the
				// stored value when a voucher is edited.
				if (byViewType != SCREEN_FIELDS) {
					objDefVal = CLTransUtil.getFieldValue(iFieldId, byDataType,
							(String) clTransFields[shFieldIndex]
									.getDefaultValue(),
							clTransFields[shFieldIndex].getValue(),
							isEditVoucher);
				}
				// Summary fields show their default parsed as a number; a null or non-numeric
				// default leaves 0.
				if (byViewType == SCREEN_FIELDS) {
					lblValueView = new TextView(context);
					lblValueView.setId(R.string.sum_fld_gross);
					lblValueView.setLayoutParams(etParams);
					double dVal = 0;
					try {
						dVal = Double
								.parseDouble((String) clTransFields[shFieldIndex]
										.getDefaultValue());
					} catch (Exception e) {

					}
					lblValueView.setText(CLStringUtil.toDecimalFormat(dVal,
							CLMainActivity.getDecimalFormats()));
					lblValueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					lblValueView.setTypeface(Typeface.DEFAULT_BOLD);
					lblValueView.setTextColor(Color.parseColor("#006699"));
					lblValueView.setGravity(Gravity.RIGHT);
					views[iIndex] = lblValueView;
				} else if (byDataType != 19 && byDataType != 16) {
					// Spinners are built for product levels, header tag ids 900–999, body tag ids
					// 5900–5999 and data types from 5 to tag count plus 6; e.g. with 3 tag names,
					// data types 5 to 9 qualify.
					if (byDataType >= Constants.FFT_PRODUCT_LEVEL_0
							&& byDataType <= Constants.FFT_PRODUCT_LEVEL_1
							|| iFieldId >= 900 && iFieldId < 1000
							|| iFieldId >= 5900 && iFieldId < 6000
							|| byDataType >= 5
							&& byDataType <= (CLMainActivity.getTagNames().length + 6)) {
						// Data types from 20 to 84 are shifted down by 4 before use, e.g. 24
						// becomes 20, and the master type below is derived from the shifted value.
						if (byDataType >= 20
								&& byDataType < 85) {
							byDataType -= 4;
						}
						// The product spinner starts with a placeholder item asking the user to
						// tap and select.
						if (iFieldId == Constants.FDF_BODYPRODUCT) {
							views[iIndex] = new CLSpinnerView(
									context,
									clTransFields[shFieldIndex]
											.getDisplayName(),
									byDataType,
									clTransFields[shFieldIndex]
											.getSearchByCode(),
									clTransFields[shFieldIndex]
											.getSelectionType(),
									clTransFields[shFieldIndex]
											.getAccountType(),
									clTransFields[shFieldIndex].getParentId(),
									new CLKeyValueSSI(
											getContext().getString(
													R.string.tap_to_sel_item),
											"", -1));
						} else {
							views[iIndex] = new CLSpinnerView(
									context,
									clTransFields[shFieldIndex]
											.getDisplayName(),
									byDataType,
									clTransFields[shFieldIndex]
											.getSearchByCode(),
									clTransFields[shFieldIndex]
											.getSelectionType(),
									clTransFields[shFieldIndex]
											.getAccountType(),
									clTransFields[shFieldIndex].getParentId());
						}
						views[iIndex].setLayoutParams(spnrParams);
						// An edited line restores the value at the field's own position in the
						// row; otherwise the default is selected.
						if (isEditLineItem) {
							((CLSpinnerView) views[iIndex])
									.setSelectedItem(objValues[shFieldIndex]);
						} else {
							((CLSpinnerView) views[iIndex])
									.setSelectedItem(objDefVal);
						}
						// Remembered so a level-0 selection can re-filter this spinner.
						if (byDataType == Constants.FFT_PRODUCT_LEVEL_1) {
							iProd_level_1 = iIndex;
						}
						// Master type is data type minus 5; in the header a type-0 field counts
						// only when it is the book field, any other type counts.
						int iMasterType = byDataType - 5;
						if (byViewType == HEADER
								&& (iMasterType == 0 && iFieldId == Constants.FDF_BOOKNO || iMasterType != 0)) {
							// The add button appears for a master only when a master dashlet of
							// that type is stored and bit 1 of the current dashlet's rights is
							// set.
							if (CLDBStore
									.getInstance(getContext())
									.getDashletStore()
									.getRecord(Constants.Dashlet_Master,
											iMasterType) != null) {
								isAddMaster = Utilities
										.checkBit(clBaseHld.getRights(), 1);
							}
						}
						// Such spinners share a row with an add button; the spinner takes the
						// spare width by weight and the button wraps its icon.
						if (clTransFields[shFieldIndex].isOnlineCreate()
								|| isAddMaster) {
							if (clTransFields[shFieldIndex].isOnlineCreate()) {
								// The first online-create field creates the shared master view;
								// later ones re-point it to their own slot, type, parent and name.
								if (clMasterDashletView == null) {
									clMasterDashletView = new CLMasterDashletView(
											getContext(), iIndex,
											clTransFields[shFieldIndex]
													.getDataType(),
											clTransFields[shFieldIndex]
													.getParentId(),
											clTransFields[shFieldIndex]
													.getDisplayName());
								} else {
									clMasterDashletView.setMasterId(0);
									clMasterDashletView
											.setParentId(clTransFields[shFieldIndex]
													.getParentId());
									clMasterDashletView
											.setName(clTransFields[shFieldIndex]
													.getDisplayName());
									clMasterDashletView.setIndex(iIndex);
									clMasterDashletView
											.setMasterType(clTransFields[shFieldIndex]
													.getDataType() - 5);
								}
								// eventListener receives the saved master and selects it in the
								// slot held by the view.
								clMasterDashletView.setOnMasterSave(eventListener);
							}
							// Copied into finals because the click runs later, after the loop
							// variables have moved on.
							final boolean isOnlineCreate = clTransFields[shFieldIndex]
									.isOnlineCreate();
							final byte byVIndex = iIndex;
							final CLTransFieldHld clField = clTransFields[shFieldIndex];
							spnrParams = new LayoutParams(
									LayoutParams.MATCH_PARENT, CLUIUtil
											.toDip(context, 45), 1);
							spnrParams.leftMargin = 10;
							spnrParams.rightMargin = 5;
							views[iIndex].setLayoutParams(spnrParams);
							spnrParams = new LayoutParams(
									LayoutParams.WRAP_CONTENT, CLUIUtil.toDip(
											context, 45));
							spnrParams.leftMargin = 5;
							spnrParams.rightMargin = 10;
							ImageButton btnAdd = new ImageButton(context);
							btnAdd.setImageResource(R.drawable.add);
							btnAdd.setLayoutParams(spnrParams);
							btnAdd.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									// Online-create fields open the master list through the shared
									// view.
									if (isOnlineCreate) {
										// A later field re-pointed the shared view, so it is pointed back
										// at this field's type, parent, name and slot
										clMasterDashletView.setMasterId(0);
										clMasterDashletView.setParentId(clField.getParentId());
										clMasterDashletView.setName(clField.getDisplayName());
										clMasterDashletView.setIndex(byVIndex);
										clMasterDashletView.setMasterType(clField.getDataType() - 5);
										clMasterDashletView.showMasters();
									} else {
										// Otherwise master fields for a new master (id 0) are
										// requested with this slot; the REQ_GET_MASTER_FIELDS
										// reply opens the master dialog.
										IConnection clConnection = new CLConnectionCallBack();
										CLFocusController.getInstance()
												.getMasterFields(clConnection,
														getContext(),
														iMasterType, 0, null,
														byVIndex);
									}
								}
							});
							// Reset so later spinners do not inherit the weighted parameters set
							// for this row.
							spnrParams = new LayoutParams(
									LayoutParams.MATCH_PARENT, CLUIUtil
											.toDip(context, 45));
							spnrParams.leftMargin = 10;
							spnrParams.rightMargin = 10;
							linearLayout = new LinearLayout(context);
							linearLayout.addView(views[iIndex]);
							linearLayout.addView(btnAdd);
						}
						// The product spinner gets a list click listener, a barcode scan button
						// and, when the flag is set, a button that opens the product's folder.
						if (iFieldId == Constants.FDF_BODYPRODUCT) { // Product
							((CLSpinnerView) views[iIndex])
									.setListItemClickListener(eventListener);
							spnrParams = new LayoutParams(
									LayoutParams.MATCH_PARENT, CLUIUtil
											.toDip(context, 45), 1);
							spnrParams.leftMargin = 10;
							spnrParams.rightMargin = 5;
							views[iIndex].setLayoutParams(spnrParams);
							spnrParams = new LayoutParams(
									LayoutParams.WRAP_CONTENT, CLUIUtil.toDip(
											context, 45));
							spnrParams.leftMargin = 5;
							spnrParams.rightMargin = 10;
							ImageButton btnAdd = new ImageButton(context);
							btnAdd.setImageResource(R.drawable.scan);
							btnAdd.setLayoutParams(spnrParams);
							btnAdd.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									// Starts a barcode scan from the current activity for the
									// listed formats.
									CLBarcodeScanner
											.initiateScan(
													CLDashletManager
															.getInstance()
															.getAppScreen()
															.getActivity(),
													"UPC_A,UPC_E,EAN_8,EAN_13,RSS14,CODE_39,CODE_93,CODE_128,ITF,QR_CODE");
								}
							});
							linearLayout = new LinearLayout(context);
							linearLayout.addView(views[iIndex]);
							linearLayout.addView(btnAdd);
							// The folder button needs the product spinner itself, captured as a
							// final.
							if (Utilities.checkBit(iMisc, Constants.ITransactionFlags.IMisc.ShowProdSpecFiles)) {
								final CLSpinnerView clProdView = (CLSpinnerView) views[iIndex];
								spnrParams = new LayoutParams(
										LayoutParams.WRAP_CONTENT, CLUIUtil
												.toDip(context, 45));
								spnrParams.rightMargin = 10;
								ImageButton btnFolder = new ImageButton(context);
								btnFolder.setImageResource(R.drawable.folder);
								btnFolder.setLayoutParams(spnrParams);
								btnFolder
										.setOnClickListener(new View.OnClickListener() {

											public void onClick(View v) {
												CLKeyValueSSI clProduct = (CLKeyValueSSI) clProdView
														.getSelectedItem();
												// Only a real product item (value at least 0, a
												// CLProductKeyValueSI) has a folder; otherwise a
												// warning asks the user to pick one.
												if (clProduct != null
														&& clProduct
																.getValue() >= 0
														&& clProduct instanceof CLProductKeyValueSI) {
													String sPath;
													// The folder is named by product code when it is
													// non-blank, else by product name, under a directory
													// for the company code in external storage.
													if (((CLProductKeyValueSI) clProduct)
															.getCode() != null
															&& ((CLProductKeyValueSI) clProduct)
																	.getCode()
																	.trim()
																	.length() > 0) {
														sPath = "acmeapp"
																+ File.separator
																+ CLMainActivity
																		.getCompanyCode()
																+ File.separator
																+ ((CLProductKeyValueSI) clProduct)
																		.getCode();
													} else {
														sPath = "acmeapp"
																+ File.separator
																+ CLMainActivity
																		.getCompanyCode()
																+ File.separator
																+ ((CLProductKeyValueSI) clProduct)
																		.getName();
													}
													File prodDir = new File(
															Environment
																	.getExternalStorageDirectory(),
															sPath);
													// A missing folder shows a warning with its full
													// path rather than an intent.
													if (prodDir.exists()) {
														Uri fileUri = Uri
																.fromFile(prodDir);
														Intent intent = new Intent();
														intent.setAction(Intent.ACTION_VIEW);
														intent.setData(fileUri);
														intent.setDataAndType(
																fileUri,
																"resource/folder");
														// A folder type is tried first; when no app handles
														// it the type falls back to any file, and when still
														// none handles it nothing is started.
														if (intent
																.resolveActivity(getContext()
																		.getPackageManager()) == null) {
															intent.setDataAndType(
																	fileUri,
																	"*/*");
														}
														if (intent
																.resolveActivity(getContext()
																		.getPackageManager()) != null) {
															getContext()
																	.startActivity(
																			intent);
														}
													} else {
														CLUIUtil.showWarningMsg(
																String.format(
																		getResources()
																				.getString(
																						R.string.folder_not_found),
																		prodDir.toString()),
																getContext());
													}
												} else {
													CLUIUtil.showWarningMsg(
															R.string.sel_prod_see_files,
															getContext());
												}
											}
										});
								linearLayout.addView(btnFolder);
							}
							// Reset for the next spinner, as after the add button row.
							spnrParams = new LayoutParams(
									LayoutParams.MATCH_PARENT, CLUIUtil
											.toDip(context, 45));
							spnrParams.leftMargin = 10;
							spnrParams.rightMargin = 10;
						} else {
							((Spinner) views[iIndex])
									.setOnItemSelectedListener(eventListener);
						}
						// Master spinners can be long-pressed to edit the selected master.
						if (byDataType >= 5
								&& byDataType <= (CLMainActivity
										.getTagNames().length + 6)) {
							views[iIndex].setOnLongClickListener(eventListener);
						}
					} else if (byViewType == BODY
							&& CLTransDashletView.getInstance().getBatchIndex() >= 0
							&& CLTransDashletView.getInstance().getBatchIndex() == iIndex) {
						// The batch picker sits at the batch slot; an edited line shows its saved
						// batch number as a single item with value 1.
						views[iIndex] = new CLBatchView(context);
						if (isEditLineItem) {
							((CLBatchView) views[iIndex])
									.setSelectedItem(new CLKeyValueSI(
											(String) objValues[shFieldIndex],
											1));
						}
						views[iIndex].setLayoutParams(spnrParams);
					} else if (byViewType == BODY
							&& CLTransDashletView.getInstance().getSchemeIndex() >= 0
							&& CLTransDashletView.getInstance().getSchemeIndex() == iIndex) {
						// Schemes are listed for the voucher's book and date; setProductInfo and
						// getProductDets later pass the product.
						views[iIndex] = new CLSpinnerView(
								context,
								clTransFields[shFieldIndex].getDisplayName(),
								Constants.FFT_SCHEMES,
								clTransFields[shFieldIndex].getSearchByCode(),
								clTransFields[shFieldIndex].getSelectionType(),
								clTransFields[shFieldIndex].getAccountType(),
								CLTransDashletView.getInstance().getBookId());
						((CLSpinnerView) views[iIndex])
								.setDate(CLTransDashletView.getInstance()
										.getDate());
						// An edited line restores its scheme; a new one takes a key-value default
						// when there is one.
						views[iIndex].setLayoutParams(spnrParams);
						if (isEditLineItem) {
							((CLSpinnerView) views[iIndex])
									.setSelectedItem((CLKeyValueSI) objValues[shFieldIndex]);
						} else if (objDefVal != null
								&& objDefVal instanceof CLKeyValueSI) {
							((CLSpinnerView) views[iIndex])
									.setSelectedItem((CLKeyValueSI) objDefVal);
						}
					} else if (byViewType == HEADER
							&& CLTransDashletView.getInstance()
									.getCurrencyIndex() >= 0
							&& CLTransDashletView.getInstance()
									.getCurrencyIndex() == iIndex) {
						// Currencies come as "name|symbol|id" entries separated by ";"
						sDefValue = (String) clTransFields[shFieldIndex]
								.getDefaultValue();
						// The stored value's third part is the id to select; a value without "|"
						// or with a bad id keeps 0.
						String sValue = clTransFields[shFieldIndex].getValue();
						int iSelVal = 0;
						if (sValue != null && sValue.length() > 0
								&& sValue.indexOf("|") != -1) {
							sVals = sValue.split("\\|");
							try {
								iSelVal = Integer.parseInt(sVals[2]);
							} catch (Exception e) {

							}
						}
						// Selection changes ask for the exchange rate through onItemSelected.
						views[iIndex] = new Spinner(context);
						views[iIndex].setLayoutParams(spnrParams);
						((Spinner) views[iIndex])
								.setOnItemSelectedListener(eventListener);
						// Several currencies are joined by ";", e.g. "x|a|1;y|b|2" gives two
						// entries with ids 1 and 2; a default without ";" is a single entry.
						if (sDefValue != null && sDefValue.indexOf("|") != -1) {
							if (sDefValue.indexOf(";") != -1) {
								String[] sCurrencies = TextUtils.split(
										sDefValue, ";");
								if (sCurrencies.length > 0) {
									CLKeyValueSSI[] clKeyValueSSIs = new CLKeyValueSSI[sCurrencies.length];
									for (byte i = 0; i < sCurrencies.length; i++) {
										sVals = sCurrencies[i].split("\\|");
										clKeyValueSSIs[i] = new CLKeyValueSSI(
												sVals[0], sVals[1],
												Integer.parseInt(sVals[2]));
									}
									CLSimpleStringAdapter adapter = new CLSimpleStringAdapter(
											context, clKeyValueSSIs);
									((Spinner) views[iIndex])
											.setAdapter(adapter);
								}
							} else {
								// A single entry gives a one-item list, so the selection below can
								// only be the first.
								sVals = sDefValue.split("\\|");
								CLKeyValueSSI clKeyValueSSI = new CLKeyValueSSI(
										sVals[0], sVals[1],
										Integer.parseInt(sVals[2]));
								CLSimpleStringAdapter adapter = new CLSimpleStringAdapter(
										context,
										new CLKeyValueSSI[] { clKeyValueSSI });
								((Spinner) views[iIndex]).setAdapter(adapter);
							}
							// The saved id is looked up in the list; an unknown one keeps the first
							((Spinner) views[iIndex]).setSelection(Math.max(0,
									((CLSimpleStringAdapter) ((Spinner) views[iIndex])
											.getAdapter()).getItemPosition(new CLKeyValueSI(
											"", iSelVal))));
						}
					} else if (iFieldId == Constants.FDF_BODYUNITS) {
						// The units list starts empty and is filled by setUnitValues once a
						// product is known.
						views[iIndex] = new CLSimpleSpinnerView(context);
						views[iIndex].setLayoutParams(spnrParams);
						((CLSimpleSpinnerView) views[iIndex]).setAdapter(null);
						((CLSimpleSpinnerView) views[iIndex])
								.setOnItemSelectedListener(eventListener);
						// An edited line's unit is taken first, else a key-value default; with
						// neither the list stays empty.
						CLKeyValueSI clKeyValueSI = null;
						if (objValues != null) {
							if (isEditLineItem
									&& objValues[shFieldIndex] instanceof CLKeyValueSI) {
								clKeyValueSI = (CLKeyValueSI) objValues[shFieldIndex];
							} else if (objDefVal instanceof CLKeyValueSI) {
								clKeyValueSI = (CLKeyValueSI) objDefVal;
							}
						}
						// The first selection event is ignored so that filling the list does not
						// start a product detail request.
						if (clKeyValueSI != null) {
							((CLSimpleSpinnerView) views[shFieldIndex])
									.setIgnoreFirstEvent(true);
							CLSimpleStringAdapter adapter = new CLSimpleStringAdapter(
									context, new CLKeyValueSI[] { clKeyValueSI });
							((CLSimpleSpinnerView) views[shFieldIndex])
									.setAdapter(adapter);
						}
					} else if (iFieldId != 6 && iFieldId != 18
							&& iFieldId != 7) {
						// Text-like fields treat a missing default as empty.
						if (objDefVal == null) {
							objDefVal = "";
						}
						// Only the main date field gets the text watcher, which recomputes the due
						// date on every change.
						if (byDataType == Constants.FFT_DATE) {
							views[iIndex] = new CLDateView(context);
							views[iIndex].setLayoutParams(etParams);
							if (iFieldId == Constants.FDF_DATE) {
								((EditText) views[iIndex])
										.addTextChangedListener(eventListener);
							}
							// An empty or missing date falls back to today.
							String sDate;
							if (isEditLineItem) {
								sDate = (String) objValues[shFieldIndex];
							} else {
								sDate = (String) objDefVal;
							}
							if (sDate != null && sDate.length() > 0) {
								((CLDateView) views[iIndex]).setDate(sDate);
							} else {
								((CLDateView) views[iIndex]).setCurrentDate();
							}
						} else {
							// Body ids 6000–6999 are screen formulas and footer ids 7000–7499
							// footer formulas; each gets the focus listener that evaluates it, and
							// its id is the field id so getBodyValues can tell it apart.
							if (byViewType == BODY && iFieldId >= 6000
									&& iFieldId < 7000) {
								views[iIndex] = new CLFormulaFieldView(context);
								views[iIndex].setId(iFieldId);
								views[iIndex].setOnFocusChangeListener(clListener);
								((CLFormulaFieldView) views[iIndex])
										.setType(Constants.FormulaType.Screen);
								// Formula fields are numbered in order only when the section has a
								// formula list.
								if (objFormulaFlds != null) {
									((CLFormulaFieldView) views[iIndex])
											.setIndex(byIndex);
									// An edited line restores each formula's output from the row's
									// output array at the formula's number; an empty entry leaves
									// it unset.
									if (isEditLineItem && objRowValues != null
											&& objRowValues.length == 2) {
										Object[] objOutputValues = (Object[]) objRowValues[1];
										if (objOutputValues != null) {
											String sVal = (String) objOutputValues[byIndex];
											if (sVal != null && sVal.length() > 0) {
												((CLFormulaFieldView) views[iIndex])
														.setOutputValue(Double
																.parseDouble(sVal));
											}
										}
									}
									byIndex++;
								}
							} else if (byViewType == FOOTER && iFieldId >= 7000
									&& iFieldId < 7500) {
								views[iIndex] = new CLFormulaFieldView(context);
								views[iIndex].setId(iFieldId);
								views[iIndex].setOnFocusChangeListener(clListener);
								((CLFormulaFieldView) views[iIndex])
										.setType(Constants.FormulaType.Footer);
								if (objFormulaFlds != null) {
									((CLFormulaFieldView) views[iIndex])
											.setIndex(byIndex);
									byIndex++;
								}
							} else {
								// Fraction fields format with the app's decimal formats;
								// everything else is a plain EditText.
								if (byDataType == Constants.FFT_FRACTION) {
									views[iIndex] = new CLFractionView(context);
									((CLFractionView) views[iIndex])
											.setDecimalFormats(CLMainActivity
													.getDecimalFormats());
								} else {
									views[iIndex] = new EditText(context);
								}
							}
							// Every text-like input is single-line at 14 sp with the shared input
							// parameters.
							views[iIndex].setLayoutParams(etParams);
							((EditText) views[iIndex]).setTextSize(
									TypedValue.COMPLEX_UNIT_SP, 14);
							((EditText) views[iIndex]).setSingleLine();
							((EditText) views[iIndex]).setSingleLine(true);
							// The bin field keeps a CLBinHld as its tag, built from the row or the
							// default, and shows its text; getBodyValues returns that tag.
							if (byViewType == BODY
									&& CLTransDashletView.getInstance()
											.getBinIndex() > 0
									&& CLTransDashletView.getInstance()
											.getBinIndex() == iIndex) {
								CLBinHld clBinHld;
								if (isEditLineItem && objValues != null
										&& objValues[shFieldIndex] != null
										&& objValues[shFieldIndex] instanceof CLBinHld) {
									clBinHld = ((CLBinHld) objValues[shFieldIndex]);
								} else {
									objDefVal = clTransFields[shFieldIndex]
											.getDefaultValue();
									clBinHld = new CLBinHld(
											(String) objDefVal);
								}
								sDefValue = clBinHld.toString();
								views[iIndex].setTag(clBinHld);
							} else {
								if (isEditLineItem && objValues != null
										&& objValues[shFieldIndex] != null) {
									sDefValue = (String) objValues[shFieldIndex];
								} else {
									sDefValue = (String) objDefVal;
								}
							}
							// Nothing is written for an empty value, except that fraction fields
							// are set to 0.0.
							if (sDefValue != null && sDefValue.length() > 0) {
								// E.g. "5:12.5" sets input 5 and output 12.5; a value without ":"
								// sets only the input; a split that is not two parts sets neither.
								if (byViewType == FOOTER && iFieldId >= 7000
										&& iFieldId < 7500) {
									// Footer formula values are stored as "input:output"
									if (sDefValue.indexOf(":") != -1) {
										sVals = TextUtils
												.split(sDefValue, ":");
										if (sVals.length == 2) {
											if (sVals[0].length() > 0) {
												((CLFractionView) views[iIndex])
														.setDefValue(Double
																.parseDouble(sVals[0]));
											}
											if (sVals[1].length() > 0) {
												((CLFormulaFieldView) views[iIndex])
														.setOutputValue(Double
																.parseDouble(sVals[1]));
											}
										}
									} else {
										((CLFractionView) views[iIndex])
												.setDefValue(Double
														.parseDouble(sDefValue));
									}
								} else if (byViewType != SCREEN_FIELDS) {
									// Summary fields never reach here with text to set.
									if (byDataType == Constants.FFT_FRACTION) {
										((CLFractionView) views[iIndex])
												.setDefValue(Double
														.parseDouble(sDefValue));
									} else {
										((EditText) views[iIndex])
												.setText(sDefValue);
									}
								}
							} else if (byDataType == Constants.FFT_FRACTION) {
								((CLFractionView) views[iIndex])
										.setDefValue(0.0);
							}
							// Number and fraction fields open a numeric keyboard and select their
							// text on focus so typing replaces it; fractions also allow a decimal
							// point.
							if (byDataType == Constants.FFT_NUMBER) {
								((EditText) views[iIndex])
										.setInputType(InputType.TYPE_CLASS_NUMBER);
								((EditText) views[iIndex])
										.setRawInputType(InputType.TYPE_CLASS_NUMBER);
								((EditText) views[iIndex])
										.setSelectAllOnFocus(true);
							} else if (byDataType == Constants.FFT_FRACTION) {
								((EditText) views[iIndex])
										.setInputType(InputType.TYPE_CLASS_NUMBER
												| InputType.TYPE_NUMBER_FLAG_DECIMAL);
								((EditText) views[iIndex])
										.setRawInputType(InputType.TYPE_CLASS_NUMBER
												| InputType.TYPE_NUMBER_FLAG_DECIMAL);
								((EditText) views[iIndex])
										.setSelectAllOnFocus(true);
							} else {
								((EditText) views[iIndex])
										.setInputType(InputType.TYPE_CLASS_TEXT);
							}
							// A length of 0 or less means no limit; e.g. 20 caps input at 20
							// characters.
							if (clTransFields[shFieldIndex].getLength() >= 1) {
								InputFilter filt[] = new InputFilter[1];
								filt[0] = new InputFilter.LengthFilter(
										clTransFields[shFieldIndex].getLength());
								((EditText) views[iIndex]).setFilters(filt);
							}
						}
					} else {
						// Ids 6, 7 and 18 become check boxes with their label beside them.
						views[iIndex] = new CheckBox(context);
						String sDefval = (String) objDefVal;
						// Checked when the trimmed value is "on" in any case, e.g. " ON "; field 6
						// is also checked when its value is blank; null is unchecked.
						boolean isChecked = (sDefval != null)
								&& (sDefval.trim().length() > 0
										&& sDefval.trim().toLowerCase().equals("on") || (iFieldId == 6 && sDefval
										.trim().length() == 0));
						((CheckBox) views[iIndex]).setChecked(isChecked);
						LayoutParams layoutParams = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						layoutParams.leftMargin = 10;
						layoutParams.rightMargin = 10;
						linearLayout = new LinearLayout(context);
						linearLayout.setLayoutParams(layoutParams);
						linearLayout.addView(views[iIndex]);
						linearLayout.addView(lblView);
					}
				} else {
					// Fixed option lists: "id,name" pairs or "|" / "," separated texts
					sDefValue = (String) clTransFields[shFieldIndex]
							.getDefaultValue();
					// Shared by the pair loop and the selection loops below.
					byte index = 0;
					sVals = null;
					// Type 19 holds "id,name" pairs, e.g. "1,Cash,2,Card" gives Cash with id 1 and
					// Card with id 2; the parts must come in pairs.
					if (byDataType == 19) {
						sVals = TextUtils.split(sDefValue, ",");
						ArrayList<CLKeyValueSI> clList = new ArrayList<CLKeyValueSI>();
						for (; index < sVals.length; index += 2) {
							clList.add(new CLKeyValueSI(sVals[index + 1],
									Integer.parseInt(sVals[index])));
						}
						CLKeyValueSI[] clKeyValueSIs = new CLKeyValueSI[clList
								.size()];
						clKeyValueSIs = clList.toArray(clKeyValueSIs);
						views[iIndex] = new Spinner(context);
						views[iIndex].setLayoutParams(spnrParams);
						((Spinner) views[iIndex]).setAdapter(null);
						CLSimpleStringAdapter adapter = new CLSimpleStringAdapter(
								context, clKeyValueSIs);
						((Spinner) views[iIndex]).setAdapter(adapter);
						// On edit the entry whose id equals the stored number is selected; a
						// non-numeric stored value leaves the first entry.
						if (isEditVoucher && clKeyValueSIs != null
								&& clKeyValueSIs.length > 0) {
							String sValue = clTransFields[shFieldIndex]
									.getValue();
							if (sValue != null && sValue.trim().length() > 0) {
								try {
									int iVal = Integer.parseInt(sValue);
									for (index = 0; index < sVals.length; index++) {
										if (clKeyValueSIs[index].getValue() == iVal) {
											((Spinner) views[iIndex])
													.setSelection(index);
											break;
										}
									}
								} catch (Exception e) {

								}
							}
						}
					} else {
						// A list with "|" is split there, else at ","; TextUtils.split takes a
						// regular expression, hence the escaped bar; without either separator the
						// spinner has no adapter.
						if (sDefValue != null && sDefValue.length() > 0) {
							if (sDefValue.indexOf("|") != -1) {
								sVals = TextUtils.split(sDefValue, "\\|");
							} else if (sDefValue.indexOf(",") != -1) {
								sVals = TextUtils.split(sDefValue, ",");
							}
						}
						views[iIndex] = new Spinner(context);
						views[iIndex].setLayoutParams(spnrParams);
						((Spinner) views[iIndex]).setAdapter(null);
						if (sVals != null) {
							CLSimpleStringAdapter adapter = new CLSimpleStringAdapter(
									context, sVals);
							((Spinner) views[iIndex]).setAdapter(adapter);
						}
						// On edit the entry equal to the stored text, ignoring case, is selected.
						if (isEditVoucher) {
							String sValue = clTransFields[shFieldIndex]
									.getValue();
							if (sValue != null && sValue.length() > 0
									&& sVals != null && sVals.length > 0) {
								for (index = 0; index < sVals.length; index++) {
									if (sVals[index] != null
											&& sVals[index].length() > 0
											&& sVals[index]
													.equalsIgnoreCase(sValue)) {
										((Spinner) views[iIndex])
												.setSelection(index);
										break;
									}
								}
							}
						}
					}
				}
				// Quantity and rate get the focus listener and their field id as view id, which
				// CLEventListener.onFocusChange checks.
				if (iFieldId == Constants.FDF_BODYQUANTITY || iFieldId == Constants.FDF_BODYRATE) {
					((CLFractionView) views[iIndex])
							.setOnFocusChange(eventListener);
					views[iIndex].setId(iFieldId);
				} else if (iFieldId == Constants.FDF_BOOKNO) { // Account
					((CLSpinnerView) views[iIndex])
							.setOnItemSelectedListener(eventListener);
				} else if (clTransFields[shFieldIndex].getName()
						.toLowerCase().indexOf("lastsale") != -1) { // LastSale
					// Matched by name rather than id.
					iLSPriceIndex = iIndex;
				}
				// Read-only and uneditable inputs cannot take focus, which also stops the first
				// field from grabbing focus and ends the formula chain in onFocusLost.
				if (clTransFields[shFieldIndex].getType() == Constants.IFields.IDisplayStyle.ReadOnly
						|| clTransFields[shFieldIndex].getType() == Constants.IFields.IDisplayStyle.UnEditable) {
					views[iIndex].setFocusable(false);
					views[iIndex].setFocusableInTouchMode(false);
				} else if (byDispType == Constants.IFields.IDisplayStyle.Hidden) {
					views[iIndex].setVisibility(GONE);
				}
				// Summary values keep their field id and never take focus.
				if (byViewType == SCREEN_FIELDS) {
					views[iIndex].setId(iFieldId);
					views[iIndex].setFocusable(false);
					linearLayout.addView(views[iIndex]);
					formLayout.addView(linearLayout);
				} else if (byViewType == FOOTER) {
					linearLayout.addView(views[iIndex]);
					formLayout.addView(linearLayout);
				} else if (iFieldId == 6) {
					formLayout.addView(linearLayout);
				} else if (iFieldId == 18) {
					formLayout.addView(linearLayout);
				} else if (iFieldId == 7) {
					formLayout.addView(linearLayout);
				} else {
					// Rows with an add button and the product row add the row layout; all other
					// inputs are added directly under their label.
					if (clTransFields[iIndex].isOnlineCreate() || isAddMaster) {
						formLayout.addView(linearLayout);
					} else {
						if (iFieldId == Constants.FDF_BODYPRODUCT) { // Product
							formLayout.addView(linearLayout);
						} else {
							formLayout.addView(views[iIndex]);
						}
					}
				}
				// One slot per field, so field and view positions stay aligned.
				iIndex++;
			}
			// The net row closes the summary in the last slot; with four extra slots, n fields
			// fill slots 3 to n+2 and net takes n+3.
			if (byViewType == SCREEN_FIELDS) {
				View vLine = new View(context);
				vLine.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 1));
				vLine.setBackgroundColor(Color.BLACK);
				formLayout.addView(vLine);
				TextView lblView = new TextView(context);
				lblView.setText(R.string.sum_fld_net);
				lblView.setTextColor(Color.BLACK);
				lblView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				lblView.setGravity(Gravity.RIGHT);
				lblView.setPadding(0, 5, 0, 0);
				lblView.setLayoutParams(txtParams);
				lblView.setSingleLine();
				lblView.setEllipsize(TruncateAt.END);
				lblValueView = new TextView(context);
				lblValueView.setId(R.string.sum_fld_net);
				lblValueView.setLayoutParams(etParams);
				lblValueView.setText(CLStringUtil.toDecimalFormat(0.0,
						CLMainActivity.getDecimalFormats()));
				lblValueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				lblValueView.setTypeface(Typeface.DEFAULT_BOLD);
				lblValueView.setTextColor(Color.parseColor("#006699"));
				lblValueView.setGravity(Gravity.RIGHT);
				views[views.length - 1] = lblValueView;
				linearLayout = new LinearLayout(context);
				linearLayout.setLayoutParams(rowParams);
				linearLayout.addView(lblView);
				linearLayout.addView(lblValueView);
				formLayout.addView(linearLayout);
			}
			// These positions come from CLTransDashletView and apply to this section's views.
			byte iProductIndex = CLTransDashletView.getInstance()
					.getProductIndex();
			byte iUnitIndex = CLTransDashletView.getInstance().getUnitIndex();
			byte iBookIndex = CLTransDashletView.getInstance().getBookIndex();
			// When editing a body line, the product's units and tax rates are restored before the
			// user sees the row.
			if (isEditLineItem && byViewType == BODY && iProductIndex != -1) {
				CLKeyValueSSI clProduct = (CLKeyValueSSI) ((CLSpinnerView) views[iProductIndex])
						.getSelectedItem();
				CLKeyValueSI clSelectedUnit = null;
				// The saved unit comes from the row values, not the spinner, which holds at most
				// that one item.
				if (iUnitIndex >= 0) {
					clSelectedUnit = (CLKeyValueSI) objValues[iUnitIndex];
				}
				int iBookId = 0;
				if (iBookIndex >= 0) {
					iBookId = CLTransDashletView.getInstance().getBookId();
				}
				// Cached extras are looked up by product, saved unit, header tags and book; a hit
				// gives units and tax rates without a request.
				CLProductExtraHld clProductExtraHld = CLTransDashletView
						.getInstance().getProductExtra(
								clProduct.getValue(),
								clSelectedUnit != null ? clSelectedUnit
										.getValue() : -1,
								CLTransDashletView.getInstance()
										.getHeaderTags(), iBookId);
				if (clProductExtraHld != null) {
					CLTransDashletView.getInstance().setPrevProductId(
							clProduct.getValue());
					setUnitValues(clProductExtraHld.getUnits(), clSelectedUnit);
					CLTransDashletView.getInstance().setExTaxRate(
							clProductExtraHld.getExTaxRate());
					CLTransDashletView.getInstance().setInTaxRate(
							clProductExtraHld.getInTaxRate());
				} else {
					// Without cached extras the units come from the product item's units text, and
					// tax rates are left as they are.
					CLKeyValueSI[] clUnits = null;
					if (clProduct instanceof CLProductKeyValueSI) {
						clUnits = getUnitValues(((CLProductKeyValueSI) clProduct)
								.getUnits());
					}
					if (clUnits != null) {
						setUnitValues(clUnits, clSelectedUnit);
					}
				}
				// The scheme list is tied to the product so it shows that product's schemes.
				byte bySchemeIndex = CLTransDashletView.getInstance()
						.getSchemeIndex();
				if (clProduct != null && byViewType == BODY
						&& bySchemeIndex >= 0) {
					((CLSpinnerView) views[bySchemeIndex]).setProductId(clProduct
							.getValue());
				}
			}
			// The built form is the single child of this view; onFocusLost relies on that through
			// getChildAt(0).
			addView(formLayout);
			// Header and body focus their first field when it can take focus.
			if ((byViewType == HEADER || byViewType == BODY)
					&& views.length > 0 && views[0].isFocusable()) {
				views[0].setFocusableInTouchMode(true);
				views[0].requestFocus();
			}
			// From here focus callbacks may evaluate formulas again.
			isLoadingView = false;
		}
		return this;
	}

	/**
	 * Stored only; widgets already built are not changed.
	 */
	public void setEditVoucher(boolean isEditVoucher) {
		this.isEditVoucher = isEditVoucher;
	}

	/**
	 * Resets every widget to its default as on a new voucher, passing false for edit so stored
	 * values are not used, and clears the previous product and book ids, balances and stock, all
	 * under isLoadingView.
	 */
	public void clearFields() {
		isLoadingView = true;
		CLTransDashletView.getInstance().setPrevProductId(-1);
		CLTransDashletView.getInstance().setPrevBookId(-1);
		if (views != null) {
			Object objDefVal;
			byte byDataType;
			String sValue;
			for (short index = 0; index < views.length; index++) {
				// Summary sections only zero their labels; input sections recompute defaults.
				if (byViewType != SCREEN_FIELDS) {
					byDataType = clTransFields[index].getDataType();
					objDefVal = CLTransUtil.getFieldValue(clTransFields[index]
							.getId(), byDataType, (String) clTransFields[index]
							.getDefaultValue(), clTransFields[index].getValue(),
							false);
					if (views[index] instanceof CLSpinnerView) {
						CLSpinnerView clSpinnerView = (CLSpinnerView) views[index];
						if (objDefVal instanceof CLKeyValueSSI) {
							clSpinnerView
									.setSelectedItem((CLKeyValueSSI) objDefVal);
						} else if (objDefVal instanceof CLKeyValueSI) {
							clSpinnerView.setSelectedItem((CLKeyValueSI) objDefVal);
						} else {
							clSpinnerView.setSelectedItem(null);
						}
						clSpinnerView.setProductId(0);
						// All spinners but the book field ignore their next selection event, so
						// the reset does not trigger detail requests.
						clSpinnerView
								.setIgnoreFirstEvent(clTransFields[index]
										.getId() != Constants.FDF_BOOKNO);
					} else if (byViewType == HEADER
							&& index == CLTransDashletView.getInstance().getCurrencyIndex()) {
						// The currency list, built once from the voucher's currency lines, stays;
						// its first entry is selected, as on a new form.
						((Spinner) views[index]).setSelection(0);
					} else if (views[index] instanceof android.widget.Spinner) {
						CLSimpleStringAdapter adapter = null;
						// Fixed lists are rebuilt from their defaults; other spinners get a
						// one-item list for a key-value default or an empty list.
						if (byDataType == 16
								|| byDataType == 19) {
							sValue = (String) clTransFields[index]
									.getDefaultValue();
							String[] sVals;
							if (byDataType == 19) {
								sVals = TextUtils.split(sValue, ",");
								ArrayList<CLKeyValueSI> clList = new ArrayList<CLKeyValueSI>();
								for (byte iIndex = 0; iIndex < sVals.length; iIndex += 2) {
									clList.add(new CLKeyValueSI(
											sVals[iIndex + 1], Integer
													.parseInt(sVals[iIndex])));
								}
								CLKeyValueSI[] clKeyValueSIs = new CLKeyValueSI[clList
										.size()];
								clKeyValueSIs = clList.toArray(clKeyValueSIs);
								adapter = new CLSimpleStringAdapter(
										getContext(), clKeyValueSIs);
							} else if (byDataType == 16
									&& (sValue.indexOf("|") != -1 || sValue.indexOf(",") != -1)) {
								// Split as when the form was built: "|" first, else ","
								sVals = TextUtils.split(sValue,
										sValue.indexOf("|") != -1 ? "\\|" : ",");
								if (sVals != null) {
									adapter = new CLSimpleStringAdapter(
											getContext(), sVals);
								}
							}
						} else if (objDefVal instanceof CLKeyValueSI) {
							// A key-value default becomes the only item.
							CLKeyValueSI clKeyValueSI = (CLKeyValueSI) objDefVal;
							adapter = new CLSimpleStringAdapter(getContext(),
									new CLKeyValueSI[] { clKeyValueSI });
						} else {
							adapter = new CLSimpleStringAdapter(getContext(),
									new CLKeyValueSI[] {});
						}
						((Spinner) views[index]).setAdapter(adapter);
					} else if (views[index] instanceof CLDateView) {
						// A blank default date falls back to today.
						sValue = (String) objDefVal;
						if (sValue != null && sValue.trim().length() > 0) {
							((CLDateView) views[index]).setText(sValue);
						} else {
							((CLDateView) views[index]).setCurrentDate();
						}
					} else if (views[index] instanceof CheckBox) {
						// Unlike the builder, a blank value leaves field 6 unchecked here.
						boolean isChecked;
						sValue = (String) objDefVal;
						if (sValue != null && sValue.trim().length() > 0
								&& sValue.trim().toLowerCase().equals("on")) {
							isChecked = true;
						} else {
							isChecked = false;
						}
						((CheckBox) views[index]).setChecked(isChecked);
					} else if (views[index] instanceof EditText) {
						// A missing default clears the text.
						sValue = (String) objDefVal;
						if (sValue != null) {
							((EditText) views[index]).setText(sValue);
						} else {
							((EditText) views[index]).setText("");
						}
					}
				} else {
					// Every summary label goes back to a formatted zero.
					objDefVal = CLStringUtil.toDecimalFormat(0.0,
							CLMainActivity.getDecimalFormats());
					if (views[index] instanceof TextView) {
						sValue = (String) objDefVal;
						if (sValue != null) {
							((TextView) views[index]).setText(sValue);
						} else {
							((TextView) views[index]).setText(
									CLStringUtil.toDecimalFormat(0.0,
											CLMainActivity.getDecimalFormats()));
						}
					}
				}
			}
			// Balance 0 shows the credit colour and text.
			setBalance(0);
			CLTransDashletView.getInstance().setYesterdayBal(0.0);
			setProdStock(0);
			// Focus returns to the first field when it can take it.
			if (views.length > 0 && views[0].isFocusable()) {
				views[0].setFocusableInTouchMode(true);
				views[0].requestFocus();
			}
		}
		isLoadingView = false;
	}

	/**
	 * Returns one entry per view as {id, name, value, data type, update fields}; spinners give the
	 * selected id as text. Header sections add longitude and latitude entries from the location
	 * tracker, so 5 header views give 7 entries. Returns null before getTransView.
	 */
	public Object[] getFieldValues() {
		Object[] objValues = null;
		if (views != null) {
			Object objViewVal;
			if (byViewType == HEADER) {
				objValues = new Object[views.length + 2];
				CLLocationTracker clTracker = CLMainActivity.getInstance()
						.getLocationTracker();
				// Location entries use id 0, data type 0 and no update fields.
				objValues[views.length] = new Object[] { 0, "longitude",
						String.valueOf(clTracker.getLongitude()),
						(byte) 0, "" };
				objValues[views.length + 1] = new Object[] { 0, "latitude",
						String.valueOf(clTracker.getLatitude()),
						(byte) 0, "" };
			} else {
				objValues = new Object[views.length];
			}
			// Loops over views and indexes clTransFields with the same position.
			for (short iIndex = 0; iIndex < views.length; iIndex++) {
				objViewVal = getViewValue(views[iIndex], true);
				objValues[iIndex] = new Object[] {
						clTransFields[iIndex].getId(),
						clTransFields[iIndex].getName(), objViewVal,
						clTransFields[iIndex].getDataType(),
						clTransFields[iIndex].getUpdateFields() };
			}
		}
		return objValues;
	}

	/**
	 * Refills a header from stored text values, one per field; a null array or a count that
	 * differs from the field count changes nothing.
	 */
	public void setHeaderFieldValues(Object[] objValues) {
		if (byViewType == HEADER) {
			if (objValues != null && clTransFields.length == objValues.length) {
				String[] sVals;
				byte byDataType;
				Object objValue;
				for (short index = 0; index < clTransFields.length; index++) {
					byDataType = clTransFields[index].getDataType();
					// Each stored text is converted as for an edited voucher, e.g. a spinner value
					// into its key-value item.
					objValue = CLTransUtil.getFieldValue(clTransFields[index]
							.getId(), byDataType, (String) clTransFields[index]
							.getDefaultValue(), (String) objValues[index], true);
					// All spinners but the book field ignore their next selection event.
					if (views[index] instanceof CLSpinnerView) {
						if (objValue instanceof CLKeyValueSI) {
							((CLSpinnerView) views[index]).setSelectedItem(objValue);
						} else {
							((CLSpinnerView) views[index]).setSelectedItem(null);
						}
						((CLSpinnerView) views[index])
								.setIgnoreFirstEvent(clTransFields[index]
										.getId() != Constants.FDF_BOOKNO);
					} else if (views[index] instanceof Spinner) {
						// Fixed lists are rebuilt; a text value becomes a one-item list with value
						// 1.
						CLSimpleStringAdapter adapter = null;
						if (byDataType == 16
								|| byDataType == 19) {
							// The list is split at "," first and re-split at "|" when it contains
							// one.
							sVals = TextUtils.split((String) clTransFields[index]
									.getDefaultValue(), ",");
							if (byDataType == 19) {
								ArrayList<CLKeyValueSI> clList = new ArrayList<CLKeyValueSI>();
								for (byte iIndex = 0; iIndex < sVals.length; iIndex += 2) {
									clList.add(new CLKeyValueSI(
											sVals[iIndex + 1], Integer
													.parseInt(sVals[iIndex])));
								}
								CLKeyValueSI[] clKeyValueSIs = new CLKeyValueSI[clList
										.size()];
								clKeyValueSIs = clList.toArray(clKeyValueSIs);
								adapter = new CLSimpleStringAdapter(
										getContext(), clKeyValueSIs);
							} else if (byDataType == 16) {
								// As when the form was built, a list with "|" is split at "|"
								if (((String) clTransFields[index].getDefaultValue())
										.indexOf("|") != -1) {
									sVals = TextUtils.split((String) clTransFields[index]
											.getDefaultValue(), "\\|");
								}
								adapter = new CLSimpleStringAdapter(
										getContext(), sVals);
							}
						} else if (objValue instanceof CLKeyValueSI) {
							// A key-value value becomes the only item.
							CLKeyValueSI clKeyValueSI = (CLKeyValueSI) objValue;
							adapter = new CLSimpleStringAdapter(getContext(),
									new CLKeyValueSI[] { clKeyValueSI });
						} else if (objValue instanceof String) {
							adapter = new CLSimpleStringAdapter(getContext(),
									new CLKeyValueSI[] { new CLKeyValueSI(
											(String) objValue, 1) });
						} else {
							// Anything else empties the list.
							adapter = new CLSimpleStringAdapter(getContext(),
									new CLKeyValueSI[] {});
						}
						((Spinner) views[index]).setAdapter(adapter);
					} else {
						String sValue;
						if (views[index] instanceof CLDateView) {
							sValue = (String) objValue;
							if (sValue != null && sValue.trim().length() > 0) {
								((CLDateView) views[index]).setText(sValue);
							} else {
								((CLDateView) views[index]).setCurrentDate();
							}
						} else if (views[index] instanceof CheckBox) {
							sValue = (String) objValue;
							((CheckBox) views[index])
									.setChecked(sValue != null
											&& sValue.trim().length() > 0
											&& sValue.trim().toLowerCase()
													.equals("on"));

						} else if (views[index] instanceof EditText) {
							sValue = (String) objValue;
							if (sValue != null) {
								((EditText) views[index]).setText(sValue);
							} else {
								((EditText) views[index]).setText("");
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns {values, tagValues} for a body line, or null for other sections; values hold the
	 * spinner items themselves, not their ids. In tagValues a formula field holds its output as
	 * text and the bin field its CLBinHld tag.
	 */
	public Object[] getBodyValues() {
		if (byViewType == BODY) {
			Object[] objValues = new Object[views.length];
			Object[] objTagVals = new Object[views.length];
			int iFieldId;
			for (short iIndex = 0; iIndex < views.length; iIndex++) {
				Object objVal = getViewValue(views[iIndex], false);
				objValues[iIndex] = objVal;
				objTagVals[iIndex] = objVal;
				iFieldId = views[iIndex].getId();
				// Formula fields are recognised by the view id set when they were built.
				if (iFieldId >= 6000 && iFieldId < 7000) {
					objTagVals[iIndex] = String
							.valueOf(((CLFormulaFieldView) views[iIndex])
									.getOutputValue());
				} else if (CLTransDashletView.getInstance().getBinIndex() >= 0
						&& CLTransDashletView.getInstance().getBinIndex() == iIndex) {
					objTagVals[iIndex] = views[iIndex].getTag();
				}
			}
			return new Object[] { objValues, objTagVals };
		}
		return null;
	}

	/**
	 * Reads a widget's current value; with isGetSpinnerValue a key-value item comes back as its id
	 * as text, otherwise as the item. Check boxes give "on" or "off", text inputs their text and
	 * anything else null.
	 */
	public Object getViewValue(View view, boolean isGetSpinnerValue) {
		Object objResult;
		if (view instanceof CLSpinnerView || view instanceof Spinner) {
			Object objValue;
			if (view instanceof Spinner) {
				objValue = ((Spinner) view).getSelectedItem();
			} else {
				objValue = ((CLSpinnerView) view).getSelectedItem();
			}
			// E.g. a selected item with id 12 gives "12" when ids are asked for.
			objResult = isGetSpinnerValue && objValue instanceof CLKeyValueSI ? String
					.valueOf(((CLKeyValueSI) objValue).getValue())
					: objValue;
		} else if (view instanceof CheckBox) {
			// The same "on" text is what the builders treat as checked.
			objResult = ((CheckBox) view).isChecked() ? "on" : "off";
		} else if (view instanceof EditText) {
			objResult = ((EditText) view).getText().toString();
		} else if (view instanceof CLDateView) {
			objResult = ((CLDateView) view).getText().toString().trim();
		} else {
			objResult = null;
		}
		return objResult;
	}

	/**
	 * Recomputed from the views on each call.
	 */
	public double getGrossAmout() {
		return calculateGross();
	}

	/**
	 * The live array, not a copy.
	 */
	public View[] getViews() {
		return views;
	}

	public CLTransFieldHld[] getFields() {
		return clTransFields;
	}

	// Parses the text of the view at the given index as a number
	public double getValFromIndex(short iIndex) {
		// A negative index or blank text gives 0, e.g. "2.5" gives 2.5.
		double dResult = 0;
		if (iIndex >= 0) {
			String sVal = (String) getViewValue(views[iIndex], false);
			if (sVal.trim().length() > 0) {
				dResult = Double.valueOf(sVal);
			}
		}
		return dResult;
	}

	/**
	 * Quantity times rate when both fields exist, else the amount field, else 0; e.g. quantity 3
	 * and rate 2.5 give 7.5.
	 */
	private double calculateGross() {
		double dGross = 0;
		short iQtyIndex = CLTransDashletView.getInstance().getQtyIndex();
		short iRateIndex = CLTransDashletView.getInstance().getRateIndex();
		short iAmtIndex = CLTransDashletView.getInstance().getAmountIndex();
		if (iQtyIndex != -1 && iRateIndex != -1) {
			dGross = getValFromIndex(iQtyIndex) * getValFromIndex(iRateIndex);
		} else if (iAmtIndex != -1) {
			dGross = getValFromIndex(iAmtIndex);
		}
		return dGross;
	}

	/**
	 * Recomputes and writes the gross in one step.
	 */
	public void setGrossAmount() {
		setGrossAmount(calculateGross());
	}

	/**
	 * Writes only when a gross field exists and is an EditText.
	 */
	public void setGrossAmount(double dGross) {
		byte iGrossIndex = CLTransDashletView.getInstance().getGrossIndex();
		if (iGrossIndex != -1) {
			if (views[iGrossIndex] instanceof EditText) {
				((EditText) views[iGrossIndex])
						.setText(CLStringUtil.toDecimalFormat(dGross, (byte) 0));
			}
		}
	}

	/**
	 * Writes only when a description field exists and is an EditText.
	 */
	public void setDescription(String sDescription) {
		short iDescIndex = CLTransDashletView.getInstance().getDescIndex();
		if (iDescIndex != -1) {
			if (views[iDescIndex] instanceof EditText) {
				((EditText) views[iDescIndex]).setText(sDescription);
			}
		}
	}

	// Show The Balance view
	public void setBalance(double dBal) {
		// The label exists only when the balance flag created it; 0 or above shows the credit text
		// in green, below 0 the debit text in red.
		TextView txtBal = (TextView) findViewById(R.string.bal_cr);
		if (txtBal != null) {
			if (dBal >= 0) { // Credit
				txtBal.setTextColor(Color.GREEN);
				txtBal.setText(String.format(getContext()
						.getString(R.string.bal_cr), CLStringUtil
						.toDecimalFormat(dBal,
								CLMainActivity.getDecimalFormats())));
			} else { // Debit
				txtBal.setTextColor(Color.RED);
				txtBal.setText(String.format(getContext()
						.getString(R.string.bal_dr), CLStringUtil
						.toDecimalFormat(dBal,
								CLMainActivity.getDecimalFormats())));
			}
		}
	}

	// Show the stock quantity
	public void setProdStock(double dProdStock) {
		// Only a body section with the stock label shows the stock.
		if (byViewType == BODY) {
			TextView txtStock = (TextView) findViewById(R.string.prod_stock);
			if (txtStock != null) {
				txtStock.setText(String.format(getContext().getString(
						R.string.prod_stock), CLStringUtil.toDecimalFormat(
						dProdStock, CLMainActivity.getDecimalFormats())));
			}
		}
	}

	/**
	 * Sets the due date to the voucher date plus the credit days, e.g. 28/01/2024 plus 5 days
	 * gives 02/02/2024; both fields must exist in a header and the due date must be a date view.
	 */
	public void updateDueDate() {
		byte byDueDateIndex = CLTransDashletView.getInstance().getDueDateIndex();
		byte byDateIndex = CLTransDashletView.getInstance().getDateIndex();
		if (byDueDateIndex >= 0 && byDateIndex >= 0 && byViewType == HEADER
				&& views[byDueDateIndex] instanceof CLDateView) {
			CLDateView clDateView = (CLDateView) views[byDateIndex];
			// Calendar rolls the month and year over, as in the example.
			Calendar c = Calendar.getInstance();
			c.setTime(clDateView.getDate());
			c.add(Calendar.DATE, CLTransDashletView.getInstance().getCrDays());
			clDateView = (CLDateView) views[byDueDateIndex];
			clDateView.setDate(DateFormat.format("dd/MM/yyyy", c).toString());
		}
	}

	/**
	 * Tints the signature button green once a signature file name or signature bytes exist, and
	 * clears the tint otherwise.
	 */
	public void updateSign() {
		if (byViewType == HEADER) {
			ImageButton imgShowSign = (ImageButton) findViewById(R.drawable.sign24);
			if (imgShowSign != null) {
				byte[] bySignData = CLTransDashletView.getInstance().getSignature();
				String sFile = CLTransDashletView.getInstance().getSignatureValue();
				// Either a non-blank file name or non-empty data counts.
				if (sFile != null && sFile.trim().length() > 0
						|| bySignData != null && bySignData.length > 0) {
					imgShowSign.getBackground().setColorFilter(
							new LightingColorFilter(Color.GREEN, 0));
				} else {
					imgShowSign.getBackground().setColorFilter(null);
				}
			}
		}

	}

	/**
	 * Refreshes the approval icon with the same mapping used when it was built.
	 */
	public void updateAuthStatus() {
		if (byViewType == HEADER) {
			ImageView imgView = (ImageView) findViewById(R.drawable.pending);

			if (imgView != null) {

				int iApproveStatus = CLTransDashletView.getInstance().getApproveStatus();
				if (iApproveStatus > 0) {
					imgView.setImageResource(R.drawable.approved);
				} else if (iApproveStatus == 0) {
					imgView.setImageResource(R.drawable.pending);
				} else if (iApproveStatus < 0) {
					imgView.setImageResource(R.drawable.rejected);
				}
			}
		}

	}

	/**
	 * Tints the camera button green once a photo file name or photo bytes exist.
	 */
	public void updatePhotoStatus() {
		if (byViewType == HEADER) {
			ImageButton imgShowPhoto = (ImageButton) findViewById(R.drawable.camera24);
			if (imgShowPhoto != null) {
				byte[] byPhotoData = CLTransDashletView.getInstance().getPhotoData();
				String sFile = CLTransDashletView.getInstance().getPhotoValue();

				if (sFile != null && sFile.trim().length() > 0
						|| byPhotoData != null && byPhotoData.length > 0) {
					imgShowPhoto.getBackground().setColorFilter(
							new LightingColorFilter(Color.GREEN, 0));
				} else {
					imgShowPhoto.getBackground().setColorFilter(null);
				}
			}
		}

	}

	/**
	 * Reads the selected unit and product and requests their details; without a product field
	 * nothing is requested, and without a unit field -1 is sent.
	 */
	public void getProductDets(boolean isEditRow) {
		byte byUnitId;
		byte iUnitIndex = -1;
		int iProductId = -1;
		byte iProductIndex = CLTransDashletView.getInstance().getProductIndex();
		iUnitIndex = CLTransDashletView.getInstance().getUnitIndex();
		// The unit id is narrowed to a byte, as the detail lookups expect.
		if (iUnitIndex != -1) {
			byUnitId = (byte) (((CLKeyValueSI) ((Spinner) views[iUnitIndex])
					.getSelectedItem()).getValue());
		} else {
			byUnitId = -1;
		}
		if (iProductIndex != -1) {
			iProductId = (((CLKeyValueSI) ((Spinner) views[iProductIndex])
					.getSelectedItem()).getValue());
		}
		if (iProductId != -1) {
			getProductDets(iProductId, byUnitId, isEditRow);
		}
	}

	/**
	 * Selects a product, fills the description and units, and ties the scheme list to it; null
	 * clears the product and description.
	 */
	public void setProductInfo(CLKeyValueSSI clProduct) {
		byte iProductIndex = CLTransDashletView.getInstance().getProductIndex();
		if (clProduct != null) {
			if (iProductIndex >= 0) {
				CLKeyValueSI[] clUnits = null;
				((CLSpinnerView) views[iProductIndex]).setSelectedItem(clProduct);
				if (clProduct instanceof CLProductKeyValueSI) {
					String sDesc = ((CLProductKeyValueSI) clProduct).getDesc();
					// A non-blank description wins; otherwise the text shown depends on whether
					// the spinner selects by code.
					if (sDesc != null && sDesc.trim().length() > 0) {
						setDescription(sDesc);
					} else {
						if (((CLSpinnerView) views[iProductIndex]).getSelectBy() == 1) {
							setDescription(clProduct.toString());
						} else {
							setDescription(clProduct.getSecondKey());
						}
					}
					clUnits = getUnitValues(((CLProductKeyValueSI) clProduct)
							.getUnits());
				} else {
					setDescription(clProduct.toString());
					// A synchronized product's second key holds its units
					clUnits = getUnitValues(clProduct.getSecondKey());
				}
				// Without a unit field details are requested at once with unit -1; otherwise the
				// units list is filled with the first unit selected, and the units spinner's
				// selection handler requests the details.
				if (CLTransDashletView.getInstance().getUnitIndex() == -1) {
					getProductDets(clProduct.getValue(), (byte) -1, false);
				} else if (clUnits != null) {
					setUnitValues(clUnits, clUnits[0]);
				}
				// The scheme list follows the product.
				byte bySchemeIndex = CLTransDashletView.getInstance().getSchemeIndex();
				if (byViewType == BODY && bySchemeIndex >= 0) {
					((CLSpinnerView) views[bySchemeIndex]).setProductId(clProduct
							.getValue());
				}
			}
		} else if (iProductIndex >= 0) {
			((CLSpinnerView) views[iProductIndex]).setSelectedItem(clProduct);
			// Clearing the product also clears the description.
			setDescription("");
		}
	}

	/**
	 * Gets product details from the buffer, or asks the server on a miss, and applies them; the
	 * row flag tells the reply handler whether to skip evaluation.
	 */
	private void getProductDets(int iProductId, byte byUnitId,
			boolean isSetRowVals) {
		isSettingRowVals = isSetRowVals;
		int[] iArrTags = CLTransDashletView.getInstance().getHeaderTags();
		int iBookId = CLTransDashletView.getInstance().getBookId();
		// Body tag fields overwrite header tags in place before the lookup.
		iArrTags = getTags(iArrTags);
		CLProductExtraHld clProductExtraHld = CLTransDashletView.getInstance()
				.getProductExtra(iProductId, byUnitId, iArrTags, iBookId);
		// A miss sends a request whose reply is handled in CLConnectionCallBack.
		if (clProductExtraHld == null) {
			getProductInfo(iProductId, byUnitId, iArrTags);
		} else {
			CLTransDashletView.getInstance().setPrevProductId(iProductId);
			CLTransDashletView.getInstance().setProdAvailBal(
					clProductExtraHld.getStockBalance());
			setProdStock(clProductExtraHld.getStockBalance());
			// byPrevUnitId is later used as the buffer key for details that arrive from the
			// server.
			byPrevUnitId = byUnitId;
			// Custom formulas take rate, last sale price and tax rates straight from the buffer.
			if (CLTransDashletView.getInstance().isCustomFormula) {
				setRate(clProductExtraHld.getRate());
				setLastSalePrice(clProductExtraHld.getLastSalesPrice());
				CLTransDashletView.getInstance().setExTaxRate(
						clProductExtraHld.getExTaxRate());
				CLTransDashletView.getInstance().setInTaxRate(
						clProductExtraHld.getInTaxRate());
			} else if (!isSetRowVals) {
				// Other vouchers re-evaluate all screen fields and the gross, except while an
				// existing row is being filled.
				CLTransDashletView.getInstance().evaluateAllScreenFields(true, true,
						false, false);
				setGrossAmount();
			}
		}
		// Runs for both hit and miss.
		byte bySchemeIndex = CLTransDashletView.getInstance().getSchemeIndex();
		if (byViewType == BODY && bySchemeIndex >= 0) {
			((CLSpinnerView) views[bySchemeIndex]).setProductId(iProductId);
		}
	}

	/**
	 * Requests product details for a product and unit; a negative header code falls back to this
	 * section's code field.
	 */
	private void getProductInfo(int iProductId, byte byUnitId, int[] iArrTags) {
		IConnection clConnection = new CLConnectionCallBack();
		int iCode = CLTransDashletView.getInstance().getHeaderCode();
		if (iCode < 0) {
			iCode = getCode();
		}
		// Null tags are rebuilt from the header tags merged with this section's tag fields.
		if (iArrTags == null) {
			iArrTags = CLTransDashletView.getInstance().getHeaderTags();
			iArrTags = getTags(iArrTags);
		}
		String sExtraFldInfo = null;
		CLFocusController.getInstance().getProductInfo(clConnection,
				getContext(),
				CLTransDashletView.getInstance().getVoucherNo(),
				CLTransDashletView.getInstance().getVouchertype(),
				CLTransDashletView.getInstance().getDate(), iCode,
				CLTransDashletView.getInstance().getBookId(), iArrTags,
				iProductId, byUnitId, (short) 0, -1, false, null,
				sExtraFldInfo);
	}

	/**
	 * Looks a product up by barcode; product and unit are 0 and the scan flag is true, which the
	 * reply handler reads first.
	 */
	public void getProductInfo(String sBarcode) {
		IConnection clConnection = new CLConnectionCallBack();
		int iCode = CLTransDashletView.getInstance().getHeaderCode();
		if (iCode < 0) {
			iCode = getCode();
		}
		int[] iArrTags = CLTransDashletView.getInstance().getHeaderTags();
		iArrTags = getTags(iArrTags);
		String sExtraFldInfo = null;
		CLFocusController.getInstance().getProductInfo(clConnection,
				getContext(),
				CLTransDashletView.getInstance().getVoucherNo(),
				CLTransDashletView.getInstance().getVouchertype(),
				CLTransDashletView.getInstance().getDate(), iCode,
				CLTransDashletView.getInstance().getBookId(), iArrTags, 0,
				(byte) 0, (short) 0, -1, true, sBarcode, sExtraFldInfo);

	}

	/**
	 * Copies this section's tag selections into the tag array and returns it; header ids 900+k and
	 * body ids 5900+k fill slot k. E.g. body field 5902 with selected id 14 sets slot 2 to 14. A
	 * null array becomes a new one sized by the tag names.
	 */
	public int[] getTags(int[] iArrTags) {
		if (iArrTags == null) {
			iArrTags = new int[CLMainActivity.getTagNames().length];
		}
		short iFieldId;
		for (short iIndex = 0; iIndex < clTransFields.length; iIndex++) {
			iFieldId = (short) clTransFields[iIndex].getId();
			if (byViewType == HEADER) {
				// The array passed in is changed in place, so the caller's header tags change too.
				if (iFieldId >= 900 && iFieldId < 1000) {
					iArrTags[iFieldId - 900] = Integer
							.parseInt((String) getViewValue(views[iIndex], true));
				}
			} else if (byViewType == BODY) {
				if (iFieldId >= 5900 && iFieldId < 6000) {
					iArrTags[iFieldId - 5900] = Integer
							.parseInt((String) getViewValue(views[iIndex], true));
				}

			}

		}
		return iArrTags;
	}

	/**
	 * Returns the selected currency's symbol, else the default currency.
	 */
	public String getCurrSymbol() {
		byte byCurrIndex = CLTransDashletView.getInstance().getCurrencyIndex();
		if (byViewType == HEADER && byCurrIndex >= 0) {
			CLKeyValueSSI clKeyValueSSI = (CLKeyValueSSI) ((Spinner) views[byCurrIndex])
					.getSelectedItem();
			if (clKeyValueSSI != null) {
				return clKeyValueSSI.getSecondKey();
			}
		}
		return CLMainActivity.getDefCurrency(true);
	}

	/**
	 * Returns the date field's trimmed text, or null without a date field.
	 */
	public String getDate() {
		byte iDateIndex = CLTransDashletView.getInstance().getDateIndex();
		return iDateIndex >= 0 ? (String) getViewValue(views[iDateIndex], false)
				: null;
	}

	/**
	 * Returns the selected book id, or -1 without a book field.
	 */
	public int getBookId() {
		byte iBookIndex = CLTransDashletView.getInstance().getBookIndex();
		return iBookIndex >= 0 ? ((CLKeyValueSI) getViewValue(views[iBookIndex],
				false)).getValue() : -1;
	}

	/**
	 * Returns the selected code for a header or body, or -1 when the section has no code field.
	 */
	public int getCode() {
		byte iCodeIndex = -1;
		if (byViewType == HEADER) {
			iCodeIndex = CLTransDashletView.getInstance().getCodeIndex();
		} else if (byViewType == BODY) {
			iCodeIndex = CLTransDashletView.getInstance().getBodyCodeIndex();
		}
		return iCodeIndex >= 0 ? ((CLKeyValueSI) getViewValue(views[iCodeIndex],
				false)).getValue() : -1;
	}

	/**
	 * Fills the units spinner; the selection is posted to the GUI handler so it runs after the new
	 * adapter is in place, and then the spinner takes focus.
	 */
	private void setUnitValues(CLKeyValueSI[] clUnits,
			CLKeyValueSI clSelectedUnit) {
		byte iUnitIndex = CLTransDashletView.getInstance().getUnitIndex();
		if (iUnitIndex >= 0 && clUnits != null) {
			final Spinner spinnerUnits = (Spinner) views[iUnitIndex];
			CLSimpleStringAdapter adapter = new CLSimpleStringAdapter(
					getContext(), clUnits);
			spinnerUnits.setAdapter(adapter);
			// A unit not in the list leaves the first entry selected.
			if (clSelectedUnit != null) {
				int iItemPos = adapter.getItemPosition(clSelectedUnit);
				if (iItemPos >= 0) {
					CLMainActivity.getGUIHandler().post(new Runnable() {

						public void run() {
							spinnerUnits.setSelection(iItemPos);
							spinnerUnits.setFocusableInTouchMode(true);
							spinnerUnits.requestFocus();
						}
					});
				}
			}
		}
	}

	/**
	 * Writes the raw number, e.g. 12.5 as "12.5".
	 */
	private void setRate(double dRate) {
		short iRateIndex = CLTransDashletView.getInstance().getRateIndex();
		if (iRateIndex >= 0) {
			((EditText) views[iRateIndex]).setText(String.valueOf(dRate));
		}
	}

	/**
	 * Writes only when a last sale field was found.
	 */
	private void setLastSalePrice(double dLSPrice) {
		if (iLSPriceIndex >= 0) {
			((EditText) views[iLSPriceIndex]).setText(String.valueOf(dLSPrice));
		}
	}

	// Units come as "name|id" entries separated by ","
	private CLKeyValueSI[] getUnitValues(String sUnits) {
		// Null or text without "," or "|" gives null.
		CLKeyValueSI[] clKeyValueSIs = null;
		if (sUnits != null) {
			String[] sVals;
			// Several units are split at commas with spaces around them removed, e.g. "Box|1,
			// Piece|2" gives Box with id 1 and Piece with id 2.
			if (sUnits.indexOf(",") != -1) {
				String[] sValues = sUnits.split("\\s*,\\s*");
				if (sValues != null && sValues.length > 0) {
					clKeyValueSIs = new CLKeyValueSI[sValues.length];
					for (int i = 0; i < sValues.length; i++) {
						sVals = sValues[i].split("\\|");
						// An entry that is not exactly two parts leaves null in its slot.
						if (sVals.length == 2) {
							clKeyValueSIs[i] = new CLKeyValueSI(sVals[0],
									Short.parseShort(sVals[1]));
						}
					}
				}
			} else if (sUnits.indexOf("|") != -1) {
				// A single unit without a comma gives a one-item array.
				sVals = sUnits.split("\\|");
				clKeyValueSIs = new CLKeyValueSI[1];
				if (sVals.length == 2) {
					clKeyValueSIs[0] = new CLKeyValueSI(sVals[0], Short
							.parseShort(sVals[1]));
				}
			}
		}
		return clKeyValueSIs;
	}

	/**
	 * Focus on a formula field evaluates it, as a body screen field or otherwise a footer field,
	 * except while loading.
	 */
	private void onFocus(View v) {
		if (!isLoadingView) {
			if (byViewType == BODY) {
				CLTransDashletView.getInstance().evaluateScreenField(v, true, true);
			} else {
				CLTransDashletView.getInstance().evaluateFooterField(v, true);
			}
		}
	}

	/**
	 * Leaving a formula field evaluates it and its dependents; the cast holds because only formula
	 * fields get this listener.
	 */
	private void onFocusLost(View v) {
		CLFormulaFieldView clFormulaFieldView = (CLFormulaFieldView) v;
		if (clFormulaFieldView.getType() == Constants.FormulaType.Screen) {
			CLTransDashletView.getInstance().evaluateScreenField(v, false, true);
			// Only direct children of the form are walked, so inputs held in row layouts are not
			// part of the chain.
			ViewGroup formLayout = (ViewGroup) getChildAt(0);
			View childAt;
			int index = formLayout.indexOfChild(v);
			// Re-evaluate the following read-only formula fields up to the next editable one
			for (int i = index + 1; i < formLayout.getChildCount(); i++) {
				childAt = formLayout.getChildAt(i);
				if (childAt instanceof EditText) {
					// The chain stops at the first focusable input.
					if (childAt.isFocusable()) {
						break;
					}
					if (childAt instanceof CLFormulaFieldView) {
						// A read-only formula is evaluated as a focus followed by a leave, as if
						// the user had passed through it.
						CLTransDashletView.getInstance().evaluateScreenField(childAt,
								true, true);
						CLTransDashletView.getInstance().evaluateScreenField(childAt,
								false, true);
					}
				}
			}
		} else if (clFormulaFieldView.getType() == Constants.FormulaType.Footer) {
			// A footer change refreshes the line totals and then the net amount.
			CLTransDashletView.getInstance().evaluateFooterField(v, false);
			CLTransDashletView.getInstance().setLineWiseTotals();
			CLTransDashletView.getInstance().calculateNetAmount(false);
		}
	}

	/**
	 * Routes focus changes of formula fields.
	 */
	private class CLListener implements View.OnFocusChangeListener,
			View.OnClickListener {
		public void onClick(View v) {
			Toast.makeText(getContext(), "hello", Toast.LENGTH_SHORT).show();
		}

		/**
		 * Gaining focus and losing it go to separate handlers.
		 */
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				onFocus(v);
			} else {
				onFocusLost(v);
			}
		}
	}

	/**
	 * One instance per build serves every selection, click, focus, text, long-press and
	 * master-save event of the section.
	 */
	private class CLEventListener implements IOnFocusChange,
			AdapterView.OnItemClickListener,
			AdapterView.OnItemSelectedListener, IOnMasterSave, TextWatcher,
			View.OnLongClickListener {

		/**
		 * Quantity and rate recompute the gross on losing focus, except while loading.
		 */
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus && (v.getId() == Constants.FDF_BODYQUANTITY || v.getId() == Constants.FDF_BODYRATE)
					&& !isLoadingView) {
				// A quantity updates the gross only when the stock check passes; a rate always
				// does.
				if (v.getId() == Constants.FDF_BODYQUANTITY) {
					if (CLTransDashletView.getInstance().isAvailableStkBal(false)) {
						setGrossAmount();
					}
				} else {
					setGrossAmount();
				}
			}
			// Gaining focus evaluates them like formula fields.
			if (hasFocus && (v.getId() == Constants.FDF_BODYQUANTITY || v.getId() == Constants.FDF_BODYRATE)) {
				onFocus(v);
			}
		}

		/**
		 * A product picked in the product list closes the list dialog and is applied.
		 */
		public void onItemClick(AdapterView<?> parentView, View view,
				int position, long id) {
			byte iProductIndex = CLTransDashletView.getInstance().getProductIndex();
			((CLSpinnerView) views[iProductIndex]).closeDialog();
			CLKeyValueSSI clKeyValueSSI = (CLKeyValueSSI) parentView
					.getItemAtPosition(position);
			setProductInfo(clKeyValueSSI);
		}

		/**
		 * Handles spinner selections: units, books, product levels and currency.
		 */
		public void onItemSelected(AdapterView<?> parent, View selectedItemView,
				int position, long id) {
			// The first event of a simple spinner comes from filling it and is ignored.
			if (parent instanceof CLSimpleSpinnerView) {
				CLSimpleSpinnerView clSpinnerView = (CLSimpleSpinnerView) parent;
				if (clSpinnerView.isFirstEvent()) {
					return;
				}
			} else if (byViewType == HEADER
					&& CLTransDashletView.getInstance().getCurrencyIndex() >= 0) {
				// In a header with a currency field, any other spinner selection requests the
				// exchange rate for the selected currency and the form date.
				CLKeyValueSSI clKeyValueSSI = (CLKeyValueSSI) ((Spinner) views[CLTransDashletView
						.getInstance().getCurrencyIndex()]).getSelectedItem();
				if (clKeyValueSSI != null) {
					String sDate = getDate();
					CLFocusController.getInstance().getExchangeRate(
							CLTransDashletView.getInstance(), getContext(), sDate,
							clKeyValueSSI.getValue());
				}
			}
			CLKeyValueSI clKeyValueSI;
			byte iUnitIndex = CLTransDashletView.getInstance().getUnitIndex();
			// In a body, a change in any spinner but the units uses the current unit; with no unit
			// selected nothing more is done.
			if (byViewType == BODY && iUnitIndex != -1
					&& parent != views[iUnitIndex]) {
				clKeyValueSI = (CLKeyValueSI) ((Spinner) views[iUnitIndex])
						.getSelectedItem();
				if (clKeyValueSI == null) {
					return;
				}
			} else {
				// Otherwise the item just selected is used.
				clKeyValueSI = (CLKeyValueSI) parent.getItemAtPosition(position);
			}
			// Placeholder items with value -1 are ignored.
			if (clKeyValueSI != null && clKeyValueSI.getValue() != -1) {
				byte iProductIndex = CLTransDashletView.getInstance()
						.getProductIndex();
				if (byViewType == BODY && iUnitIndex != -1
						&& iProductIndex != -1) {
					// A new selection is not a row fill, so the reply handler evaluates and
					// updates the gross.
					isSettingRowVals = false;
					byte byUnitId = (byte) clKeyValueSI.getValue();
					CLKeyValueSSI clKeyValueSSI = (CLKeyValueSSI) ((CLSpinnerView) views[iProductIndex])
							.getSelectedItem();
					int iProductId = clKeyValueSSI.getValue();
					getProductDets(iProductId, byUnitId, false);
				}
				// Only CLSpinnerView masters trigger the book and product-level handling.
				if (parent instanceof CLSpinnerView) {
					CLSpinnerView clSpinnerView = (CLSpinnerView) parent;
					int iMasterType = clSpinnerView.getMasterType();
					byte iBookIndex = CLTransDashletView.getInstance().getBookIndex();
					// A new book account asks for its balance when it is a customer; other
					// accounts reset balance, credit days and due date.
					if (iBookIndex >= 0
							&& iMasterType == Constants.FFT_ACCOUNTS
							&& parent == views[iBookIndex]) {
						if (clKeyValueSI instanceof CLMasterKeyValueSI) {
							// The low four bits of the master type are the account type, e.g. 0x13
							// gives 3.
							short iAccountType = (short) (((CLMasterKeyValueSI) clKeyValueSI)
									.getType() & 0xF);
							if (iAccountType == Constants.TYPE_Customer_account) {
								IConnection clConnection = new CLConnectionCallBack();
								int[] iArrTags = CLTransDashletView.getInstance()
										.getHeaderTags();
								CLFocusController.getInstance().getBalance(
										clConnection,
										getContext(),
										CLTransDashletView.getInstance()
												.getVouchertype(),
										clKeyValueSI.getValue(),
										CLTransDashletView.getInstance().getDate(),
										iArrTags);
							} else {
								CLTransDashletView.getInstance().setYesterdayBal(0.0);
								setBalance(0);
								CLTransDashletView.getInstance().setCrDays(0);
								updateDueDate();
							}
						}
						// Changing from a known earlier book resets the scheme to "None" with id 0
						// and remembers the new book.
						if (CLTransDashletView.getInstance().getSchemeIndex() >= 0) {
							int iPrevBookId = CLTransDashletView.getInstance()
									.getPrevBookId();
							if (iPrevBookId > 0
									&& clKeyValueSI.getValue() != iPrevBookId) {
								CLKeyValueSI clNoneScheme = new CLKeyValueSI(
										"None", 0);
								CLTransDashletView.getInstance().updateSchemes(
										clNoneScheme);
								CLTransDashletView.getInstance().setPrevBookId(
										clKeyValueSI.getValue());
							}
						}
					} else if (iMasterType == Constants.FFT_PRODUCT_LEVEL_0) {
						// A level-0 choice filters the level-1 spinner when there is one, else the
						// product spinner.
						View clProdView;
						if (iProd_level_1 != -1) {
							CLSpinnerView clSpinnerView2 = (CLSpinnerView) views[iProd_level_1];
							clSpinnerView2.setParentId(clKeyValueSI.getValue());
							clSpinnerView2.clearList();
						} else {

							// The product is the body's; a header spinner reaches it through the
							// body view, and without a product field there is none
							if (iProductIndex != -1 && byViewType == BODY) {
								// In a body the product spinner is here; a header reaches it
								// through the body view.
								clProdView = views[iProductIndex];
							} else {
								CLTransView clTransView = CLTransDashletView
										.getInstance().getBodyView();
								clProdView = iProductIndex != -1 ? clTransView.views[iProductIndex]
										: null;
							}
							if (clProdView != null) {
								CLSpinnerView clSpinnerView2 = (CLSpinnerView) clProdView;
								clSpinnerView2.setParentId(clKeyValueSI.getValue());
								clSpinnerView2.clearList();
							}
						}
					} else if (iMasterType == Constants.FFT_PRODUCT_LEVEL_1) {
						// A level-1 choice filters the product spinner the same way.
						View clProdView;
						if (iProductIndex != -1 && byViewType == BODY) {
							clProdView = views[iProductIndex];
						} else {
							CLTransView clTransView = CLTransDashletView.getInstance()
									.getBodyView();
							clProdView = iProductIndex != -1 ? clTransView.views[iProductIndex]
									: null;
						}
						if (clProdView != null) {
							CLSpinnerView clSpinnerView2 = (CLSpinnerView) clProdView;
							clSpinnerView2.setParentId(clKeyValueSI.getValue());
							clSpinnerView2.clearList();
						}
					}
				}

			}
		}

		/**
		 * Nothing changes when a selection is cleared.
		 */
		public void onNothingSelected(AdapterView<?> parent) {
		}

		/**
		 * After a master is saved, selects it by its number in the slot the master view was
		 * pointed at; a saved book repeats the balance and scheme handling.
		 */
		public void onMasterSave(byte byViewIndex, String sFocusNo) {
			// A slot outside views is ignored.
			if (byViewIndex >= 0 && views != null && views.length > byViewIndex) {
				if (views[byViewIndex] instanceof CLSpinnerView) {
					CLSpinnerView clSpinnerView = (CLSpinnerView) views[byViewIndex];
					if (sFocusNo != null) {
						// Field id 0 and the spinner's master type turn the saved number into a
						// key-value item.
						Object objDefVal = CLTransUtil.getFieldValue(0,
								clSpinnerView.getMasterType(), null, sFocusNo, true);
						if (objDefVal != null) {
							clSpinnerView.setSelectedItem((CLKeyValueSI) objDefVal);
							byte iBookIndex = CLTransDashletView.getInstance()
									.getBookIndex();
							// Only the book slot needs the balance refresh and scheme reset.
							if (byViewIndex == iBookIndex) {
								CLKeyValueSI clKeyValueSI = (CLKeyValueSI) clSpinnerView
										.getSelectedItem();
								if (clKeyValueSI != null
										&& clKeyValueSI.getValue() >= 0
										&& clKeyValueSI instanceof CLMasterKeyValueSI) {
									if ((((CLMasterKeyValueSI) clKeyValueSI)
											.getType() & 0xF) == Constants.TYPE_Customer_account) {
										IConnection clConnection = new CLConnectionCallBack();
										int[] iArrTags = CLTransDashletView
												.getInstance().getHeaderTags();
										CLFocusController.getInstance()
												.getBalance(
														clConnection,
														getContext(),
														CLTransDashletView.getInstance()
																.getVouchertype(),
														clKeyValueSI.getValue(),
														CLTransDashletView.getInstance()
																.getDate(), iArrTags);
									} else {
										CLTransDashletView.getInstance()
												.setYesterdayBal(0.0);
										setBalance(0);
										CLTransDashletView.getInstance().setCrDays(0);
										updateDueDate();
									}
								}
								if (CLTransDashletView.getInstance().getSchemeIndex() >= 0) {
									int iPrevBookId = CLTransDashletView.getInstance()
											.getPrevBookId();
									if (iPrevBookId > 0
											&& clKeyValueSI.getValue() != iPrevBookId) {
										CLKeyValueSI clNoneScheme = new CLKeyValueSI(
												"None", 0);
										CLTransDashletView.getInstance()
												.updateSchemes(clNoneScheme);
										CLTransDashletView.getInstance()
												.setPrevBookId(clKeyValueSI.getValue());
									}
								}
							}
						}
					}
				}
			}
		}

		/**
		 * Registered only on the date field, so each edit there recomputes the due date.
		 */
		public void afterTextChanged(Editable s) {
			updateDueDate();
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		/**
		 * Long press opens the selected master for editing when the master dashlet exists and
		 * allows it, and warns otherwise; it always returns true so the press is consumed.
		 */
		public boolean onLongClick(View v) {
			if (v instanceof CLSpinnerView) {
				int iMasterType = ((CLSpinnerView) v).getMasterType();
				// Master type is data type minus 5, as when the add button was chosen.
				iMasterType -= 5;
				CLBaseHld clBaseHld = CLDBStore.getInstance(getContext())
						.getDashletStore()
						.getRecord(Constants.Dashlet_Master, iMasterType);
				if (clBaseHld != null) {
					CLKeyValueSI clKeyValueSI = (CLKeyValueSI) ((CLSpinnerView) v)
							.getSelectedItem();
					// A placeholder or empty selection asks the user to pick a master first.
					if (clKeyValueSI != null && clKeyValueSI.getValue() >= 0) {
						int iRights = clBaseHld.getRights();
						// Bit 1 of the master dashlet's rights allows editing.
						boolean isAllowEdit = Utilities.checkBit(iRights, 1);
						if (isAllowEdit) {
							// The shared master view may point at another field's slot; the edited
							// master goes back to the long-pressed one
							if (clMasterDashletView != null) {
								// indexOf gives -1 when the view is not in views.
								clMasterDashletView.setIndex((byte) Arrays.asList(views).indexOf(v));
							}
							IConnection clConnection = new CLConnectionCallBack();
							CLFocusController.getInstance().getMasterFields(
									clConnection, getContext(), iMasterType,
									clKeyValueSI.getValue(), clKeyValueSI.toString());
						} else {
							CLUIUtil.showWarningMsg(String.format(getContext()
									.getString(R.string.restricted_to_edit),
									clBaseHld.getTitle()), getContext());
						}
					} else {
						CLUIUtil.showWarningMsg(String.format(getContext()
								.getString(R.string.please_select),
								clBaseHld.getTitle()), getContext());
					}

				} else {
					CLUIUtil.showWarningMsg(R.string.master_not_configured,
							getContext());
				}
			}
			return true;
		}
	}

	/**
	 * A spinner whose click loads batches for the selected product and shows them in a table
	 * dialog; a double tap on a row picks a batch.
	 */
	private class CLBatchView extends Spinner {
		private AlertDialog dlg;

		/**
		 * Starts with a tap-to-select placeholder of value -1.
		 */
		public CLBatchView(Context context) {
			super(context);
			ArrayAdapter<CLKeyValueSI> adapter = new ArrayAdapter<CLKeyValueSI>(
					getContext(), android.R.layout.simple_spinner_item,
					new CLKeyValueSI[] { new CLKeyValueSI(
							context.getString(R.string.tap_to_sel_item), -1) });
			setAdapter(adapter);
		}

		/**
		 * Requires a product and a positive quantity before loading, focusing the missing one with
		 * a toast; it returns false without calling the base click, so the spinner's own list
		 * never opens.
		 */
		public boolean performClick() {
			CLTransDashletView clTransDashletView = CLTransDashletView.getInstance();
			byte iProductIndex = clTransDashletView.getProductIndex();
			if (((CLSpinnerView) views[iProductIndex])
					.getSelectedItemPosition() < 0) {
				views[iProductIndex].requestFocus();
				Toast clToast = Toast
						.makeText(getContext(),
								clTransFields[iProductIndex].getDisplayName()
										+ " is required", Toast.LENGTH_SHORT);
				clToast.setGravity(Gravity.CENTER, 0, 0);
				clToast.show();
			} else if (((CLFractionView) views[clTransDashletView.getQtyIndex()])
					.getValue() <= 0) {
				views[clTransDashletView.getQtyIndex()].requestFocus();
				Toast clToast = Toast.makeText(getContext(),
						clTransFields[clTransDashletView.getQtyIndex()]
								.getDisplayName() + " is required",
						Toast.LENGTH_SHORT);
				clToast.setGravity(Gravity.CENTER, 0, 0);
				clToast.show();
			} else {
				getBatches();
			}
			return false;
		}

		/**
		 * Builds the scrollable batch table with one blank row; headings come from a resource
		 * array and widths are set for the first five columns.
		 */
		private View getBatchInfoView(Context context) {
			LayoutParams tblParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			TableView tblBatchInfo = new TableView(context);
			tblBatchInfo.setId(R.string.lbl_batches);
			tblBatchInfo.setLayoutParams(tblParams);
			tblBatchInfo.setGestureListener(new CLGestureListener());
			GradientDrawable selectedRowGradient = new GradientDrawable(
					Orientation.TOP_BOTTOM, new int[] { Color.parseColor("#3ce8af"),
							Color.parseColor("#33cc99"),
							Color.parseColor("#2fb588") });
			GradientDrawable headingRowGradient = new GradientDrawable(
					Orientation.TOP_BOTTOM, new int[] { Color.parseColor("#FAFAFA"),
							Color.parseColor("#BABABA") });
			String[] sColumnNames = context.getResources().getStringArray(
					R.array.batchInfoCols);
			byte[] byAligns = { 1, 2, 2, 1, 1, 1, 1 };
			short[] iColumnWidths = new short[7];
			iColumnWidths[0] = CLUIUtil.toDip(context, 180);
			iColumnWidths[1] = CLUIUtil.toDip(context, 60);
			iColumnWidths[2] = CLUIUtil.toDip(context, 60);
			iColumnWidths[3] = CLUIUtil.toDip(context, 60);
			iColumnWidths[4] = CLUIUtil.toDip(context, 60);
			tblBatchInfo.initEmptyTable(sColumnNames, iColumnWidths,
					headingRowGradient, (byte) 18, Color.DKGRAY,
					Color.WHITE, (byte) 16, Color.BLACK,
					selectedRowGradient, Color.BLUE, 40, 30, null);
			tblBatchInfo.setDataTxtAligns(byAligns);
			// The blank row keeps the table laid out before data arrives.
			String[] sData = new String[] { "", "", "", "", "", "", "" };
			tblBatchInfo.insertRow(sData);
			HorizontalScrollView hScrollView = new HorizontalScrollView(context);
			hScrollView.addView(tblBatchInfo);
			ScrollView scrollView = new ScrollView(context);
			scrollView.addView(hScrollView);
			return scrollView;
		}

		/**
		 * Shows the item as a one-item list; null shows the placeholder, and any other type gives
		 * no adapter.
		 */
		public void setSelectedItem(Object objItem) {
			if (objItem != null) {
				ArrayAdapter<?> adapter = null;
				if (objItem instanceof CLKeyValueSI) {
					adapter = new ArrayAdapter<CLKeyValueSI>(getContext(),
							android.R.layout.simple_spinner_item,
							new CLKeyValueSI[] { (CLKeyValueSI) objItem });
				}
				setAdapter(adapter);
			} else {
				// Recurses once with the placeholder, which is never null.
				setSelectedItem(new CLKeyValueSI(getContext().getString(
						R.string.tap_to_sel_item), -1));
			}
		}

		/**
		 * Requests batches for the selected product with warehouse 0 and the merged tags; the
		 * REQ_GET_BATCHES reply reaches setBatches.
		 */
		private void getBatches() {
			IConnection clCallback = new CLConnectionCallBack();
			CLTransDashletView clTransDashletView = CLTransDashletView.getInstance();
			byte iProductIndex = clTransDashletView.getProductIndex();
			String sBatchValues = clTransDashletView
					.getBatchValues(isEditLineItem);
			CLKeyValueSI clProductSI = (CLKeyValueSI) ((CLSpinnerView) views[iProductIndex])
					.getSelectedItem();
			int iVoucherType = clTransDashletView.getVouchertype();
			String sVoucherDate = clTransDashletView.getDate();
			String sVoucherNo = clTransDashletView.getVoucherNo();
			int iWarehouseId = 0;
			int[] iArrTagsVals = clTransDashletView.getHeaderTags();
			iArrTagsVals = getTags(iArrTagsVals);
			CLFocusController.getInstance().loadBatches(clCallback, getContext(),
					iVoucherType, sVoucherNo, sVoucherDate, clProductSI.getValue(),
					iWarehouseId, sBatchValues, iArrTagsVals);
		}

		/**
		 * objData[1] holds the rows; null data shows a toast instead of a dialog.
		 */
		void setBatches(Object[] objData) {
			if (objData != null) {
				String[][] sData = (String[][]) objData[1];
				Builder builder = new Builder(getContext());
				View v = getBatchInfoView(getContext());
				builder.setView(v);
				// The dialog is shown before the table is looked up through it, so its content
				// exists.
				dlg = builder.create();
				dlg.show();
				TableView tblView = (TableView) dlg.findViewById(R.string.lbl_batches);
				if (tblView != null) {
					// The blank row is removed before the rows are inserted.
					tblView.emptyTable(false);
					if (sData != null) {
						for (short i = 0; i < sData.length; i++) {
							tblView.insertRow(sData[i]);
						}
					}
				}
			} else {
				Toast clToast = Toast.makeText(getContext(),
						"10131:There is no valid batch for this product. ",
						Toast.LENGTH_SHORT);
				clToast.setGravity(Gravity.CENTER, 0, 0);
				clToast.show();
			}
		}

		/**
		 * Picks a batch by double tap; onDown returns true so later taps reach the detector.
		 */
		private class CLGestureListener extends
				GestureDetector.SimpleOnGestureListener {
			public boolean onDown(MotionEvent e) {
				return true;
			}

			public boolean onDoubleTap(MotionEvent event) {
				if (dlg != null) {
					TableView tblBatchInfo = (TableView) dlg
							.findViewById(R.string.lbl_batches);
					if (tblBatchInfo != null) {
						// Column 1 is the batch quantity and column 0 the batch number.
						short iRowIndex = tblBatchInfo.getSelectedRowId();
						double dbQuantity = Double.parseDouble(tblBatchInfo
								.getValueAt(iRowIndex, (short) 1));
						CLTransDashletView clTransDashletView = CLTransDashletView
								.getInstance();
						CLFractionView clQuantityView = (CLFractionView) views[clTransDashletView
								.getQtyIndex()];
						double dbReqQty = clQuantityView.getValue();
						// A request larger than the batch is reduced to the batch quantity, e.g.
						// 10 requested of 6 sets the quantity to 6.
						if (dbReqQty > dbQuantity) {
							Toast clToast = Toast
									.makeText(
											getContext(),
											"This batch contains only "
													+ dbQuantity
													+ " quantities while you have requested "
													+ dbReqQty
													+ "<br>Acme shall reduce the quantity to "
													+ dbQuantity
													+ ". You may select the same product and issue the balance quantity through another batch",
											Toast.LENGTH_SHORT);
							clToast.setGravity(Gravity.CENTER, 0, 0);
							clToast.show();
							clQuantityView.setValue(String.valueOf(dbQuantity));
						}
						// A row without a batch number keeps the dialog open.
						String sBatchNo = tblBatchInfo.getValueAt(iRowIndex,
								(short) 0);
						if (sBatchNo != null) {
							setSelectedItem(new CLKeyValueSI(sBatchNo, 1));
							dlg.dismiss();
						}
					}
				}
				return true;
			}
		}
	}

	/**
	 * Receives server replies, possibly off the GUI thread, and posts all view work to the GUI
	 * handler.
	 */
	private class CLConnectionCallBack implements IConnection {

		public void setStatus(String sStatus) {
		}

		/**
		 * objReqCacheData carries the request's own values back, such as the scan flag or master
		 * type.
		 */
		public void handleResponse(int iRequestType, final Object[] objResponse,
				final Object[] objReqCacheData) {
			// Product details: [0] rate, [1] last sale price, [2] and [3] tax rates, [4] to [8]
			// further details, and [9] the product number for a scan.
			if (iRequestType == CLFocusController.REQ_GET_PRODUCT_INFO && objResponse != null) {
				final byte iProductIndex = CLTransDashletView.getInstance()
						.getProductIndex();
				final byte iUnitIndex = CLTransDashletView.getInstance()
						.getUnitIndex();
				CLMainActivity.getGUIHandler().post(new Runnable() {

					public void run() {
						// Element 0 of the cache data is the scan flag.
						boolean isFromScan = (Boolean) objReqCacheData[0];
						if (isFromScan) {
							// A scanned reply resolves its product and selects it; an unknown
							// product shows a toast.
							Object objValue = CLTransUtil
									.getFieldValue(Constants.FDF_BODYPRODUCT, Constants.FFT_PRODUCT,
											null, (String) objResponse[9], true);
							if (objValue != null
									&& objValue instanceof CLKeyValueSSI) {
								setProductInfo((CLKeyValueSSI) objValue);
							} else {
								Toast.makeText(
										getContext(),
										String.format(
												getContext()
														.getString(
																R.string.product_not_found),
												objReqCacheData[1]),
										Toast.LENGTH_LONG).show();
								// No product was found, so the details belong to no line
								return;
							}
						}
						CLTransDashletView.getInstance().setExTaxRate(
								(Double) objResponse[2]);
						CLTransDashletView.getInstance().setInTaxRate(
								(Double) objResponse[3]);
						// Read once a scanned product is shown, so that the units, the previous
						// product and the buffer key are its own, not the earlier selection's
						CLKeyValueSSI clKeyValueSSI = (CLKeyValueSSI) ((CLSpinnerView) views[iProductIndex])
								.getSelectedItem();
						// The unit shown now becomes the buffer key's unit.
						CLKeyValueSI clKeyValueSI = null;
						if (iUnitIndex != -1) {
							clKeyValueSI = (CLKeyValueSI) ((Spinner) views[iUnitIndex])
									.getSelectedItem();
						}
						CLKeyValueSI[] clUnits = null;
						if (clKeyValueSSI instanceof CLProductKeyValueSI) {
							clUnits = getUnitValues(((CLProductKeyValueSI) clKeyValueSSI)
									.getUnits());
						}
						// Previous product and unit are set before buffering so the key matches.
						CLTransDashletView.getInstance().setPrevProductId(
								clKeyValueSSI.getValue());
						if (clKeyValueSI != null) {
							byPrevUnitId = (byte) clKeyValueSI.getValue();
						}
						int[] iArrTags = CLTransDashletView.getInstance()
								.getHeaderTags();
						iArrTags = getTags(iArrTags);
						// Units and tax rates stored with the rest so a later lookup can skip the
						// request.
						CLProductExtraHld clProductExtraHld = new CLProductExtraHld(
								clUnits, (Double) objResponse[0],
								CLTransDashletView.getInstance().getExTaxRate(),
								CLTransDashletView.getInstance().getInTaxRate(),
								(Double) objResponse[1], (char[]) objResponse[4],
								(int[]) objResponse[5], (double[]) objResponse[6],
								(Double) objResponse[7], (Double) objResponse[8],
								null);
						CLTransDashletView.getInstance().setProdAvailBal(
								clProductExtraHld.getStockBalance());
						setProdStock(clProductExtraHld.getStockBalance());
						// Buffered for every voucher; a line's removal reads its rates back
						int iBookId = CLTransDashletView.getInstance().getBookId();
						CLTransDashletView.getInstance().addProdBuffer(
								CLTransDashletView.getInstance().getPrevProductId(),
								byPrevUnitId, iArrTags, iBookId,
								clProductExtraHld);
						// Custom formulas write rate and last sale price directly; others evaluate
						// the screen fields unless a row is being filled.
						if (CLTransDashletView.getInstance().isCustomFormula) {
							setRate((Double) objResponse[0]);
							setLastSalePrice((Double) objResponse[1]);
						} else {
							if (!isSettingRowVals) {
								CLTransDashletView.getInstance()
										.evaluateAllScreenFields(true, true, false,
												false);
							}
						}
						// The gross is left alone while a row is filled; the flag is then cleared
						// so later replies act normally.
						if (!isSettingRowVals) {
							setGrossAmount();
						}
						isSettingRowVals = false;
					}
				});
			} else if (iRequestType == CLFocusController.REQ_GET_BALANCE && objResponse != null) {
				// Balance reply: [0] balance, [1] credit days, [2] yesterday's balance; the due
				// date follows the credit days.
				CLMainActivity.getGUIHandler().post(new Runnable() {

					public void run() {
						CLTransDashletView.getInstance().setYesterdayBal(
								(Double) objResponse[2]);
						setBalance((Double) objResponse[0]);
						CLTransDashletView.getInstance().setCrDays(
								(Integer) objResponse[1]);
						updateDueDate();
					}
				});
			} else if (iRequestType == CLFocusController.REQ_GET_EDIT_MASTER_FIELDS
					&& objResponse != null) {
				// Edit master reply: the cache data holds master type, id and name, and the dialog
				// opens for editing.
				CLMainActivity.getGUIHandler().post(new Runnable() {

					public void run() {
						int iMasterType = (Integer) objReqCacheData[0];
						if (clMasterDashletView == null) {
							clMasterDashletView = new CLMasterDashletView(
									getContext(), iMasterType);
						} else {
							clMasterDashletView.setMasterType(iMasterType);
						}
						clMasterDashletView
								.setMasterId((Integer) objReqCacheData[1]);
						clMasterDashletView.setName((String) objReqCacheData[2]);
						clMasterDashletView.showMasterDlg(
								(CLMasterFieldHld[]) objResponse[0], true);
					}
				});
			} else if (iRequestType == CLFocusController.REQ_GET_MASTER_FIELDS
					&& objResponse != null) {
				// New master reply: the cache data holds master type, id and slot; the dialog
				// title comes from the master dashlet, empty when none is stored.
				CLMainActivity.getGUIHandler().post(new Runnable() {

					public void run() {
						int iMasterType = (Integer) objReqCacheData[0];
						if (clMasterDashletView == null) {
							clMasterDashletView = new CLMasterDashletView(
									getContext(), iMasterType);
						} else {
							clMasterDashletView.setMasterType(iMasterType);
						}
						CLBaseHld clBaseDashlet = CLDBStore.getInstance(getContext())
								.getDashletStore()
								.getRecord(Constants.Dashlet_Master,
										iMasterType);
						String sMaster = "";
						if (clBaseDashlet != null) {
							sMaster = clBaseDashlet.getTitle();
						}
						clMasterDashletView.setMasterId((Integer) objReqCacheData[1]);
						clMasterDashletView.setName(sMaster);
						clMasterDashletView.setIndex((Byte) objReqCacheData[2]);
						// A new listener is set so the saved master lands in the slot given with
						// the request.
						clMasterDashletView.setOnMasterSave(new CLEventListener());
						clMasterDashletView.showMasterDlg(
								(CLMasterFieldHld[]) objResponse[0], false, true);
					}
				});
			} else if (iRequestType == CLFocusController.REQ_GET_BATCHES) {
				// The batch view at the batch slot shows the rows, or a toast when the reply is
				// empty.
				CLMainActivity.getGUIHandler().post(new Runnable() {

					public void run() {
						CLBatchView clBatchView = (CLBatchView) views[CLTransDashletView
								.getInstance().getBatchIndex()];
						clBatchView.setBatches(objResponse);
					}
				});
			}
		}

		/**
		 * On error only the progress bar is closed; the views stay as they were.
		 */
		public void handleError() {
			CLMainActivity.getInstance().closeProgressBar();

		}
	}
}
