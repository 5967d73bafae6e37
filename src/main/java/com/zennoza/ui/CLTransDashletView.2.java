package com.zennoza.ui;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zennoza.db.CLDBStore;
import com.zennoza.net.IConnection;
import com.zennoza.printer.CLPrinterUtil;
import com.zennoza.ui.holder.CLBaseHld;
import com.zennoza.ui.holder.CLKeyValueSI;
import com.zennoza.ui.holder.CLTransFieldHld;
import com.zennoza.ui.holder.CVariableBase;
import com.zennoza.ui.table.TableView;
import com.zennoza.util.CLStringUtil;
import com.zennoza.util.CLUIUtil;
import com.zennoza.util.Utilities;
import java.util.ArrayList;

public class CLTransDashletView extends LinearLayout implements ITransDashlet, IConnection 
{
	
	private CLTransFieldHld[] clBodyFields = null;
	
	private static CLFormula clEvalFormula;
	private CLTransView screenFldsView;
	
	private int iVoucherType;
	private Object[] objOtherFormulas;
	private CLAddLineItemDlg clDialog;
	private String sVoucherNo = "";
	private byte iQtyIndex = -1;
	private byte iRateIndex = -1;
	private byte iGrossIndex = -1;
	private byte iGSTExIndex = -1;
	private byte iGSTInIndex = -1;
	private byte iAmtIndex = -1;
	private byte iDiscIndex = -1;
	private byte iLineDiscIndex = -1;
	private byte iSchemeIndex = -1;
	private byte iBinIndex = -1;
	public boolean isCustomFormula = false;

	private int iRowCount = 0;
	private byte byCreditChkPassed = -1;

	// Returns {row values, output field tags} for the given body row, or null when no body fields exist
	private Object[] getRowValuesAt(short iSelectedRowIndex)
	{
		Object[] objValues;
		if (clBodyFields != null)
		{
			objValues = new Object[clBodyFields.length];
			ArrayList<Object> outputValsList = new ArrayList<Object>();
			TableView bodyTable = getBodyTable();
			byte byDataType;
			short iIndex;
			int iFieldId;
			for(iIndex = 0; iIndex < clBodyFields.length; iIndex++)
			{
				byDataType = clBodyFields[iIndex].getDataType();
				iFieldId = clBodyFields[iIndex].getId();
				// Tag-bearing columns (field 5014 and the data-type range starting at 5 whose
				// upper bound grows with the main activity's tag names) carry a key object in the
				// cell tag; only the raw tag keeps that key, not the displayed text.
				if (iFieldId == 5014 || (byDataType >= 5 && byDataType <= CLMainActivity.getTagNames().length + 6))
				{
					objValues[iIndex] = bodyTable.getTagAt(iSelectedRowIndex, iIndex);
				}
				else if (iSchemeIndex >= 0 && iIndex == iSchemeIndex)
				{
					objValues[iIndex] = bodyTable.getTagAt(iSelectedRowIndex, iIndex);
				}
				else if(iBinIndex >= 0 && iIndex == iBinIndex)
				{
					objValues[iIndex] = bodyTable.getTagAt(iSelectedRowIndex, iIndex);
				}
				else
				{
					objValues[iIndex] = bodyTable.getValueAt(iSelectedRowIndex, iIndex);
				}
				// Field ids 6000 to 6999 are output fields; their tags are gathered separately, in
				// column order, as the second element of the returned pair.
				if (iFieldId >= 6000 && iFieldId < 7000)
				{
					outputValsList.add(bodyTable.getTagAt(iSelectedRowIndex, iIndex));
				}
			}
			// The result is a two-element array {per-column values, output tags}; insertLineItem
			// and updateLineItem unpack it by those positions.
			objValues = new Object[]{objValues, outputValsList.toArray(new Object[outputValsList.size()])};
		}
		else
		{
			objValues = null;
		}
		return objValues;
	}
	
	private void showAddLineItemDlg(Object[] objValues)
	{
		if (clDialog == null)
		{
			clDialog = new CLAddLineItemDlg(this.getContext());
		}
		else
		{
			clDialog.clearFields();
			// The narrowing to short assumes the widths fit in 32767 pixels.
			short dlgCurrentWidth = (short)clDialog.getWindow().getDecorView().getWidth();			
			short iDeviceWidth = (short)((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
			// A reused dialog keeps the width it was first laid out with, so after a rotation the
			// form is resized to the new screen width less a 40dp margin.
			if (dlgCurrentWidth != iDeviceWidth)
			{
				final short iDialogMinMargin = CLUIUtil.toDip(getContext(), 40);
				ViewGroup formLayout = (ViewGroup)getBodyView().getChildAt(0);
				LayoutParams formParams = new LayoutParams(iDeviceWidth - iDialogMinMargin, LayoutParams.FILL_PARENT);
				formParams.setMargins(10, 5, 10, 5);
				formLayout.setLayoutParams(formParams);
			}
		}
		// The dialog is shown before setValues runs, so values are written into views that already
		// exist.
		clDialog.show();
		if (objValues != null)
		{
			clDialog.setValues(objValues);
		}
	}
	
	public CLAddLineItemDlg getAddLineItemDlg()
	{
		return clDialog;
	}
	
	private Object[] getTableInfo(CLTransFieldHld[] clTransFields)
	{
		byte[] byDisplatypes = null;
		String[] sColumnNames = null;
		short[] iColumnWidths = null;
		byte[] byTxtAligns = null;
		if (clTransFields != null)
		{
			byDisplatypes = new byte[clTransFields.length];
			sColumnNames = new String[clTransFields.length];
			iColumnWidths = new short[clTransFields.length];
			byTxtAligns = new byte[clTransFields.length];
			// Width per caption character, e.g. a 10-character caption gives a 150 column.
			final byte DEFAULT_COL_WIDTH = (byte)15;
			final short ITEMNAME_WIDTH = 300;
			byte byDataType;
			for (int i=0; i < clTransFields.length; i++)
			{
				byDisplatypes[i] = clTransFields[i].getType();
				sColumnNames[i] = clTransFields[i].getDisplayName();
				byDataType = clTransFields[i].getDataType();
				// Alignment 1 is the default; types 2 and 3 use alignment 2 with fixed widths, and
				// types 1, 5 and 6 get the wide 300 column.
				byTxtAligns[i] = 1;
				if (byDataType == 2)
				{
					iColumnWidths[i] = 100;
					byTxtAligns[i] = 2;
				}
				else if (byDataType == 3)
				{
					iColumnWidths[i] = 120;
					byTxtAligns[i] = 2;
				}
				else if (byDataType == 4)
				{
					iColumnWidths[i] = 100;
				}
				else if (byDataType == 1 || byDataType == 6 || byDataType == 5)
				{
					iColumnWidths[i] = ITEMNAME_WIDTH;
				}
				else
				{
					// width scales with the caption length
					iColumnWidths[i] = (short)(DEFAULT_COL_WIDTH * sColumnNames[i].length());
				}				
			}
		}
		// Order is {display types, names, widths, alignments}; every entry is null when no fields
		// are given.
		return new Object[]{byDisplatypes, sColumnNames, iColumnWidths, byTxtAligns};
	}
	
	private void insertLineItem(Object[] objValues)
	{
		TableView bodyTable = getBodyTable();
		// Element 0 holds the column values, turned into display strings; element 1 holds the
		// output tags.
		bodyTable.insertRow(getValuesFromObj((Object[])objValues[0]), (Object[])objValues[1]);
		resetBodyVScrollView();
	}
	
	private void updateLineItem(Object[] objValues)
	{
        TableView clBodyTable = getBodyTable();
        short iSelectedRowId = clBodyTable.getSelectedRowId();
        // Replaces the currently selected row, so a row must be selected before this runs.
        clBodyTable.updateRow(iSelectedRowId, getValuesFromObj((Object[])objValues[0]), (Object[])objValues[1]);
	}
	
	private double getCalculatedNetAmt(boolean isCalcGross)
	{
		double fCalNetAmt = 0;
		if (!isCustomFormula)
		{
			try 
			{
				if(objOtherFormulas != null)
				{
					short row;
					double dbvalue, dbRowGross, dbRowQty, dbgross, dbQuantity, dbFooterValues;
					// Slot 4 of the other-formulas array holds the net formula.
					CVariableBase[] clNetFormula = (CVariableBase[])objOtherFormulas[4];
					// Footer charges are worked out once and added to the body total at the end.
					dbFooterValues = setFooterValues();
					dbgross = 0.0f;
					dbQuantity = 0.0f;
					if(clNetFormula != null)
					{
						// Formula variables are reset before the rows are summed so that no values
						// carry over from an earlier run.
						clEvalFormula.InitialiseVariables();
						dbvalue = 0.0f;
						int iRowCount = getBodyTable().getRowsCount();
						for(row = 0; row < iRowCount; row++)
						{
							if (isCalcGross)
							{
								dbRowGross = calcGrossForRow(row);
							}
							else
							{
								dbRowGross = getValFromBodyTable(row, iGrossIndex);
							}
							dbRowQty = getValFromBodyTable(row, iQtyIndex);
							dbQuantity += dbRowQty;
							dbgross += dbRowGross;
							// Each row's quantity, rate and gross are loaded before the formula is
							// evaluated for that row; the call order matters because EvalFormula
							// reads these values.
							clEvalFormula.SetQRGValues(dbRowQty, getValFromBodyTable(row, iRateIndex), dbRowGross);
							setInputOutputValues(row, false);
							dbvalue += EvalFormula(clNetFormula);
						}
						// After the loop the totals are loaded, with rate 0 since no single rate
						// applies to the whole voucher.
						clEvalFormula.SetQRGValues(dbQuantity, 0, dbgross);
						// When the net formula already uses gross, its result includes gross and
						// adding dbgross again would count it twice.
						if(clEvalFormula.hasGrossVariable(clNetFormula))
						{
							fCalNetAmt = dbvalue + dbFooterValues;
						}
						else
						{
							fCalNetAmt = dbgross + dbvalue + dbFooterValues;
						}
					}
					else
					{
						int iRowCount = getBodyTable().getRowsCount();
						for(row = 0; row < iRowCount; row++)
						{
							if (isCalcGross)
							{
								dbgross += calcGrossForRow(row);
							}
							else
							{
								dbgross += getValFromBodyTable(row, iGrossIndex);
							}
						}
						fCalNetAmt = dbgross + dbFooterValues;
					}
				}
				else
				{
					if(iAmtIndex != -1)
					{
						short iRowIndex;
						short iRowsCount = getBodyTable().getRowsCount();
						for(iRowIndex =0; iRowIndex < iRowsCount; iRowIndex++)
						{
							fCalNetAmt += getValFromBodyTable(iRowIndex, iAmtIndex);
						}
					}
				}				
			}
			catch (Exception e) 
			{
				// Any failure is only logged, and the net shown is whatever sum was reached before
				// it, often 0.
				e.printStackTrace();
			}		
		}
		else 
		{
			short iRowIndex;
			short iRowsCount = getBodyTable().getRowsCount();
		
			// In custom-formula mode net is the sum of quantity times rate; the amount column is
			// used only when quantity or rate is absent.
			if(iQtyIndex != -1 && iRateIndex != -1)
			{				
				for(iRowIndex = 0; iRowIndex < iRowsCount; iRowIndex++)
				{
					fCalNetAmt += (getValFromBodyTable(iRowIndex, iQtyIndex) * getValFromBodyTable(iRowIndex, iRateIndex));
				}
			}
			else if(iAmtIndex != -1)				
			{
				for(iRowIndex = 0; iRowIndex < iRowsCount; iRowIndex++)
				{
					fCalNetAmt += getValFromBodyTable(iRowIndex, iAmtIndex);
				}	
			}
		}
		return fCalNetAmt;
	}
	
	private double getCalculatedDiscount()
	{
		double fCalDiscount = 0;
		short iRowIndex;
		short iRowsCount = getBodyTable().getRowsCount();
		if(iLineDiscIndex != -1)				
		{
			for(iRowIndex = 0; iRowIndex < iRowsCount; iRowIndex++)
			{
				fCalDiscount += getValFromBodyTable(iRowIndex, iLineDiscIndex);
			}	
		}
		return fCalDiscount;
	}
	
	public void calculateNetAmount(boolean isCalcGross)
	{
		double fCalNetAmt = getCalculatedNetAmt(isCalcGross);
		setNetAmount(fCalNetAmt, true);
	}
	
	private void calculateDiscount()
	{
		if (isCustomFormula)
		{
			double fCalDiscount = getCalculatedDiscount();
			setDiscount(fCalDiscount, true);
		}
	}
	
	private void setNetAmount(double dNetValAmt, boolean isReCalculated)
	{		
		TextView txtNetValue = (TextView)findViewById(R.string.net_value);
		if (!isReCalculated)
		{
			// When not recalculated, the amount is a change added to the running total kept in the
			// view's tag; the tag must already hold a Double.
			dNetValAmt += (Double)txtNetValue.getTag();
		}
		txtNetValue.setText(new StringBuilder(String.valueOf(getHeaderView().getCurrSymbol())).append(". ").append(CLStringUtil.toDecimalFormat(dNetValAmt, CLMainActivity.getDecimalFormats())).toString());
		// The tag keeps the unformatted total, which later increments and getNetAmount read back.
		txtNetValue.setTag(Double.valueOf(dNetValAmt));
		if (screenFldsView != null)
		{
			TextView txtView = (TextView)screenFldsView.findViewById(R.string.sum_fld_net);
			if (txtView != null)
			{
				txtView.setText(CLStringUtil.toDecimalFormat(dNetValAmt, CLMainActivity.getDecimalFormats()));
			}
		}
	}
	
	private double getNetAmount()
	{
		TextView txtNetValue = (TextView)findViewById(R.string.net_value);
		return (txtNetValue != null ? (Double)txtNetValue.getTag() : 0);
	}
	
	private void setDiscount(double dDiscAmt, boolean isReCalculated)
	{
		if (isCustomFormula && iDiscIndex >= 0)
		{
			// 1000000012 is used as the footer view's id.
			CLTransView footerView = (CLTransView) findViewById(1000000012);
			if (footerView != null)
			{
				View[] views = footerView.getViews();
				if (views != null && (views[iDiscIndex] instanceof EditText))
				{
					// When not recalculated, the value is added to the discount already shown;
					// otherwise it replaces it.
					double d = (!isReCalculated ? (dDiscAmt + getValueFromView((EditText)views[iDiscIndex])) : dDiscAmt);
					((EditText)views[iDiscIndex]).setText(CLStringUtil.toDecimalFormat(d, (byte)0));
				}
			}
		}
	}
	
	private void calculateGSTFields(double dExTaxRate, double dInTaxRate)
	{
		if (isCustomFormula)
		{
			double dGstExclusive = getGSTAmount(true);
			double dGstInclusive = getGSTAmount(false);
			// With an exclusive rate the exclusive total is rebuilt from the rows, so the current
			// field value is dropped; otherwise the inclusive one is. With both rates positive
			// only the exclusive total is reset, and the inclusive rows are added on top of the
			// current field.
			if (dExTaxRate > 0)
			{
				dGstExclusive = 0;
			}
			else if (dInTaxRate > 0)
			{
				dGstInclusive = 0;
			}
			short iRowIndex;
			double dGrossAmt;
			short iRowsCount = getBodyTable().getRowsCount();
			for(iRowIndex = 0; iRowIndex < iRowsCount; iRowIndex++)
			{
				dGrossAmt = (getValFromBodyTable(iRowIndex, iQtyIndex) * getValFromBodyTable(iRowIndex, iRateIndex)); 
				dGstExclusive += getGSTExclusive(dGrossAmt, dExTaxRate);
				dGstInclusive += getGSTInclusive(dGrossAmt, dInTaxRate);
			}
			setGSTFields(dGstExclusive, dGstInclusive);
		}
	}
	
	private double getGSTExclusive(double dGrossAmt, double dExTaxRate)
	{
		// Tax added on top, e.g. gross 200 at 10% gives 20.
		return (dExTaxRate > 0 ? dGrossAmt * dExTaxRate / 100 : 0);
	}
	
	// Tax portion already contained in a tax-inclusive gross amount
	private double getGSTInclusive(double dGrossAmt, double dInTaxRate)
	{
		// Example: gross 110 at 10% gives 110 - (100/110)*110 = 10.
		return (dInTaxRate > 0 ? (dGrossAmt - (100 / (100 + dInTaxRate)) * dGrossAmt) : 0);
	}
	
	private void updateGSTFields(double dGrossAmt, double dExTaxRate, double dInTaxRate)
	{
		 // Adds one line's tax to the current footer totals, with no full recalculation.
		 double dGstExclusive = getGSTAmount(true);
		 double dGstInclusive = getGSTAmount(false);
		 dGstExclusive += getGSTExclusive(dGrossAmt, dExTaxRate);
		 dGstInclusive += getGSTInclusive(dGrossAmt, dInTaxRate);
		 setGSTFields(dGstExclusive, dGstInclusive);
	}
	
	private void setGSTFields(double dGstExclusive, double dGstInclusive)
	{
		View[] views = null;
		CLTransView footerView = getFooterView();
		if (footerView != null)
		{
			views = footerView.getViews();
		}
		if (views != null)
		{
			if (iGSTExIndex >= 0 && (views[iGSTExIndex] instanceof EditText))
			{
				((EditText)views[iGSTExIndex]).setText(CLStringUtil.toDecimalFormat(dGstExclusive, (byte)0));
			}
			if (iGSTInIndex >= 0 && (views[iGSTInIndex] instanceof EditText))
			{
				((EditText)views[iGSTInIndex]).setText(CLStringUtil.toDecimalFormat(dGstInclusive, (byte)0));
			}
		}
	}
	
	private double getGSTAmount(boolean isExclusive)
	{
		short iGSTIndex = (isExclusive ? iGSTExIndex : iGSTInIndex);
		if (iGSTIndex >= 0)
		{
			CLTransView footerView = getFooterView();
			if (footerView != null)
			{
				View[] views = footerView.getViews();
				// The GST index is taken as a valid position in the footer views; a non-EditText
				// there reads as 0.
				if (views != null && (views[iGSTIndex] instanceof EditText))
				{
					return getValueFromView((EditText)views[iGSTIndex]);
				}
			}
		}
		return 0;
	}
	
	private String[] getValuesFromObj(Object[] objValues)
	{
		String[] sValues = null;
		if (objValues != null)
		{
			sValues = new String[objValues.length];
			for (int i = 0; i < objValues.length; i++)
			{
				if (objValues[i] instanceof CLKeyValueSI)
				{
					// A key-value item with a negative value counts as no selection and shows as
					// an empty cell.
					if (((CLKeyValueSI)objValues[i]).getValue() >= 0)
					{
						sValues[i] = objValues[i].toString();
					}
					else
					{
						sValues[i] = "";
					}
				}
				else
				{
					// Anything other than CLKeyValueSI must be a String, or the cast fails.
					sValues[i] = (String)objValues[i];
				}
			}
		}
		return sValues;
	}

	@Override
	public void save(String sTitle, boolean isSaveAndNew)
	{
		// A value of 1 here blocks saving and shows the credit-limit warning; any other value lets
		// validation go ahead.
		if (byCreditChkPassed != 1)
		{
			CLTransView headerView = getHeaderView();
			CLTransView footerView = getFooterView();
			if (headerView != null && isValidHeaderFields())
			{
				if ((footerView != null && isValidDrCrAccts(false)))
				{
					TableView clBodyTable = getBodyTable();
					short iRowsCount = clBodyTable.getRowsCount();
					// Saving needs at least one row, and the table must not be flagged to ignore
					// its row.
					if (iRowsCount > 0 && !clBodyTable.isIgnoreRow())
					{
						saveVoucher(sTitle, sVoucherNo, iVoucherType, headerView.getFieldValues(), footerView.getFieldValues(), getBodyFields(), iRowsCount, getBodyValues(), isSaveAndNew, false, false);
					}
					else
					{
						Toast.makeText(getContext(), R.string.line_item_required, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		else
		{
			CLUIUtil.showWarningMsg(R.string.credit_limit_msg, getContext());
		}
	}

	@Override
	public void print(final String sTitle)
	{
		if (byCreditChkPassed != 1)
		{
			boolean isPrintOnly;
			CLBaseHld clBaseHld = CLDashletManager.getInstance().getAppScreen().getDashlet();
			int iRights = clBaseHld.getRights();
			// an existing voucher without edit rights can only be reprinted
			if (sVoucherNo != null && sVoucherNo.trim().length() > 0 && !Utilities.checkBit(iRights, 1))
			{
				isPrintOnly = true;
			}
			else
			{
				isPrintOnly = false;
			}
			
			final CLTransView headerView = getHeaderView();			
			final CLTransView footerView = getFooterView();
			// A print-only run skips header, account and row validation and prints the stored
			// voucher.
			if (isPrintOnly || (headerView != null && isValidHeaderFields()))
			{
				if ((isPrintOnly || (footerView != null && isValidDrCrAccts(false))))
				{
					final TableView clBodyTable = getBodyTable();
					final short iRowsCount = clBodyTable.getRowsCount();
					final Context context = getContext();
					if (isPrintOnly || (iRowsCount > 0 && !clBodyTable.isIgnoreRow()))
					{
						final byte byPrinterType = CLDBStore.getInstance(context).getConfigStore().getPrinterType();
						// A final copy so the dialog listener can use it.
						final boolean isPrintOnly1 = isPrintOnly;
						String sPrinter = CLDBStore.getInstance(context).getConfigStore().getPrinterName();
						// Printer type 1 needs no name; type 2 needs a non-blank printer name, and
						// unless that is set it is treated as unconfigured.
						if ((byPrinterType == 2 && sPrinter.trim().length() > 0) || byPrinterType == 1)
						{
							final CLPrinterUtil clPrinterUtil = new CLPrinterUtil();
							// Type 2 needs the adapter enabled, so the user is asked first, and
							// saving and printing go ahead only if enabling succeeds.
							if (byPrinterType == 2 && !clPrinterUtil.isEnabled())
							{
								final AlertDialog.Builder clBuilder = new AlertDialog.Builder(context);
								clBuilder.setIcon(android.R.drawable.ic_dialog_alert);
								clBuilder.setTitle(R.string.warning);
								clBuilder.setMessage(R.string.bluetooth_enable_msg);
								clBuilder.setPositiveButton(R.string.positive_btn_yes, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										if (clPrinterUtil.enable())
										{
											if (!isPrintOnly1)
											{
												saveVoucher(sTitle, sVoucherNo, iVoucherType, headerView.getFieldValues(), footerView.getFieldValues(), getBodyFields(), iRowsCount, getBodyValues(), false, true, isPrintOnly1);									            	
											}
											else
											{
												// A reprint sends no field data; only the voucher
												// number and title identify what is printed.
												saveVoucher(sTitle, sVoucherNo, iVoucherType, null, null, null, (short)0, null, false, true, isPrintOnly1);
											}
										}
									}
								});
								clBuilder.setNegativeButton(R.string.negative_btn_no, null);
								clBuilder.show();							
							}
							else if (!isPrintOnly1)
							{									            	
								saveVoucher(sTitle, sVoucherNo, iVoucherType, headerView.getFieldValues(), footerView.getFieldValues(), getBodyFields(), iRowsCount, getBodyValues(), false, true, isPrintOnly1);
							}
							else
							{
								saveVoucher(sTitle, sVoucherNo, iVoucherType, null, null, null, (short)0, null, false, true, isPrintOnly1);
							}
						}
						else if (!isPrintOnly1)
						{
							AlertDialog.Builder clBuilder = new AlertDialog.Builder(context);
					        clBuilder.setIcon(android.R.drawable.ic_dialog_alert);
					        clBuilder.setTitle(R.string.warning);
					        clBuilder.setMessage(R.string.continue_without_print);
					        clBuilder.setPositiveButton(R.string.positive_btn_yes, new DialogInterface.OnClickListener()
					        {
				                @Override
				                public void onClick(DialogInterface dialog,int which)
				                {
				                        // With no printer the user may save without printing; this
				                        // uses the save-and-new path with printing off.
				                        saveVoucher(sTitle, sVoucherNo, iVoucherType, headerView.getFieldValues(), footerView.getFieldValues(), getBodyFields(), iRowsCount, getBodyValues(), true, false, false);
				                }
						    });
							clBuilder.setNegativeButton(R.string.negative_btn_no, null);
							clBuilder.show();
						}
						else
						{
							CLUIUtil.showWarningMsg(R.string.printer_not_configured, getContext());
						}
					}
					else
					{
						Toast.makeText(context, R.string.line_item_required, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		else
		{
			CLUIUtil.showWarningMsg(R.string.credit_limit_msg, getContext());
		}
	}
}
