package com.zennoza.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.zennoza.net.IConnection;
import com.zennoza.ui.comp.CLFormulaFieldView;
import com.zennoza.ui.comp.CLSpinnerView;
import com.zennoza.ui.holder.CLKeyValueSI;
import com.zennoza.ui.holder.CLProductExtraHld;
import com.zennoza.ui.holder.CLTransFieldHld;
import com.zennoza.ui.holder.CVariableBase;
import com.zennoza.ui.table.TableView;
import com.zennoza.util.CLStringUtil;
import java.util.Collection;
import java.util.Map;

/**
 * Transaction screen that feeds header, body, footer and quantity/rate/gross values into one
 * shared formula evaluator before each calculated field is evaluated.
 */
public class CLTransDashletView extends LinearLayout implements
		ITransDashlet, IConnection {
	/**
	 * Static, so every instance shares one evaluator; each evaluation must reload all its inputs
	 * before evaluating.
	 */
	private static CLFormula clEvalFormula;
	private CLTransView screenFldsView;
	private Object[] objLineWiseFormulas;
	private int[] iPrevArrTags;
	private double dExTaxRate; // the rate of the tax excluded after tax
								// classification

	private int iCrDays; // Credit days for this transaction
	private CLTransFieldHld[] clBodyFields = null;
	/**
	 * Positions of known fields within the view arrays; -1 means the field is not on this screen,
	 * and callers must check before indexing.
	 */
	private byte iQtyIndex = -1, iRateIndex = -1, iGrossIndex = -1,
			iUnitIndex = -1, iProdIndex = -1, iSchemeIndex = -1,
			iBatchNoIndex = -1, iBinIndex = -1, iDateIndex = -1,
			iBookIndex = -1, iCodeIndex = -1, iBodyCodeIndex = -1,
			iCurrIndex = -1, iCurrConvIndex = -1, iSignIndex = -1,
			iPhotoIndex = -1, iDueDateIndex = -1, iUpdateStkIndex = -1;

	private Map<String, CLProductExtraHld> clProdBuffer;
	private int iPrevBookId = -1;
	private int iPrevProductId = -1;
	private byte byCreditChkPassed = -1;

	private int iPrevProdId = -1;
	/**
	 * Product, unit and tag values from the previous setServerVariables call, used to detect a
	 * product change; -1 means nothing recorded yet.
	 */
	private byte byPrevUnitId = -1;

	private byte[] bySignData = null;
	private byte[] byPhotoData = null;

	/**
	 * Loads the evaluator's screen-column inputs and outputs. Field ids 6000 to 6999 map to slot
	 * id - 6000, e.g. id 6003 fills slot 3, so the id range must stay within the number of
	 * line-wise formulas. Slots with no matching field stay 0.
	 */
	public void setInputOutputValues(int iRowIndex, boolean isFromTransView) {
		if (objLineWiseFormulas != null) {
			double[] dbInputs = new double[objLineWiseFormulas.length];
			double[] dbOutputs = new double[objLineWiseFormulas.length];
			int iFieldId;
			int iIndex;
			int iChildCnt;
			// A negative row index means the summary row, where only output values are loaded and
			// inputs stay 0.
			if (iRowIndex >= 0) {
				if (isFromTransView) {
					// Reads the live edit views; this assumes the view order matches clBodyFields
					// and every view with a formula id is a CLFormulaFieldView.
					View[] clInputViews = getBodyView().getViews();
					iChildCnt = clInputViews.length;
					for (short i = 0; i < iChildCnt; i++) {
						iFieldId = clBodyFields[i].getId();
						if ((iFieldId >= 6000) && (iFieldId < 7000)) {
							iIndex = iFieldId - 6000;
							CLFormulaFieldView clEditText = (CLFormulaFieldView) clInputViews[i];
							dbInputs[iIndex] = getValueFromView(clEditText);
							dbOutputs[iIndex] = clEditText.getOutputValue();
						}
					}
				} else {
					TableView clTableView = getBodyTable();
					if (clTableView.getRowsCount() > 0) {
						iChildCnt = clBodyFields.length;
						// the last body field is not a table column value
						for (short i = 0; i < iChildCnt - 1; i++) {
							iFieldId = clBodyFields[i].getId();
							if ((iFieldId >= 6000) && (iFieldId < 7000)) {
								iIndex = iFieldId - 6000;
								// Table cells hold the typed input as the value and the formula
								// output as a string tag; unparsable text becomes 0.
								dbInputs[iIndex] = getValFromString(clTableView
										.getValueAt((short) iRowIndex, i));
								dbOutputs[iIndex] = getValFromString((String) clTableView
										.getTagAt((short) iRowIndex, i));
							}
						}
					}
				}
			} else {
				View[] clInputViews = screenFldsView.getViews();
				iChildCnt = clInputViews.length;
				for (int i = 0; i < iChildCnt; i++) {
					iFieldId = clInputViews[i].getId();
					if ((iFieldId >= 6000) && (iFieldId < 7000)) {
						iIndex = iFieldId - 6000;
						dbOutputs[iIndex] = getValueFromView((TextView) clInputViews[i]);
					}
				}
			}
			clEvalFormula.SetScreenColumnValues(dbInputs, dbOutputs);
		}
	}

	/**
	 * Loads footer values into one array: inputs in the first half and outputs in the second. With
	 * 4 footer columns, id 7002 puts its input at 2 and its output at 6. Returns the sum of the
	 * footer outputs.
	 */
	@Override
	public double setFooterValues() {
		short shMaxFooterCnt = clEvalFormula.GetMaxFooterColumns();
		double dbValues[] = new double[shMaxFooterCnt * 2];
		double dbTotalFooter = 0;

		// the footer view may not exist yet
		CLTransView footerView = getFooterView();
		if (footerView != null) {
			View[] clInputViews = footerView.getViews();
			int iChildCnt = clInputViews.length;

			for (int i = 0; i < iChildCnt; i++) {
				int iFieldId = clInputViews[i].getId();
				if ((iFieldId >= 7000) && (iFieldId < 7500)) {
					int iIndex = iFieldId - 7000;
					CLFormulaFieldView clFormulaView = (CLFormulaFieldView) clInputViews[i];
					double dbValue = getValueFromView(clFormulaView);
					dbValues[iIndex] = dbValue;
					dbValue = clFormulaView.getOutputValue();
					dbValues[shMaxFooterCnt + iIndex] = dbValue;
					dbTotalFooter += dbValue;
				}
			}

		}

		// Called even without a footer view, so the evaluator then gets all zeros instead of
		// values left from an earlier evaluation.
		clEvalFormula.SetFooterColumnValues(dbValues);

		return dbTotalFooter;
	}

	/**
	 * Empty or non-numeric text is read as 0 rather than failing, so a blank field and a typed 0
	 * look the same to the callers.
	 */
	private double getValueFromView(TextView view) {
		double d = 0.0;
		try {
			d = Double.parseDouble(view.getText().toString());
		} catch (Exception e) {
		}
		return d;
	}

	private double getValFromString(String sValue) {
		double d = 0.0;
		try {
			d = Double.parseDouble(sValue);
		} catch (Exception e) {
		}
		return d;
	}

	/**
	 * Gives the evaluator quantity, rate and gross from the edit row, or from the summary fields
	 * when the row index is negative. Returns the gross.
	 */
	@Override
	public double setQRGValues(int iRowIndex) {
		double dQty, dRate, dGross;
		if (iRowIndex >= 0) {
			View[] clInputViews = getBodyView().getViews();
			EditText qtyView = (EditText) clInputViews[iQtyIndex];
			dQty = getValueFromView(qtyView);
			EditText rateView = (EditText) clInputViews[iRateIndex];
			dRate = getValueFromView(rateView);
			EditText grossView = (EditText) clInputViews[iGrossIndex];
			dGross = getValueFromView(grossView);
		} else {
			TextView qtyView = (TextView) screenFldsView
					.findViewById(R.string.sum_fld_qty);
			dQty = getValueFromView(qtyView);
			TextView rateView = (TextView) screenFldsView
					.findViewById(R.string.sum_fld_rate);
			dRate = getValueFromView(rateView);
			TextView grossView = (TextView) screenFldsView
					.findViewById(R.string.sum_fld_gross);
			dGross = getValueFromView(grossView);
		}
		clEvalFormula.SetQRGValues(dQty, dRate, dGross);
		return dGross;
	}

	/**
	 * Loads product-specific variables and reports whether the product, unit or tags differ from
	 * the previous call. It returns true when there is nothing to compare, including the first
	 * call and the summary row.
	 */
	@Override
	public boolean setServerVariables(int iRowIndex) {
		boolean isProdChanged = true;
		// For the summary row only the first buffered product entry is used; the map's iteration
		// order decides which one.
		if ((iRowIndex == -1) && (clProdBuffer != null)) {
			Collection<CLProductExtraHld> clList = clProdBuffer.values();
			if (clList.size() > 0) {
				CLProductExtraHld clProductExtraHld = clList.iterator().next();
				if (clProductExtraHld != null) {
					clEvalFormula.SetVariablesWithValueAndParam(
							clProductExtraHld.getVariables(),
							clProductExtraHld.getParams(),
							clProductExtraHld.getValues(), null);
					clEvalFormula.SetValues(0,
							0, clProductExtraHld.getUnitConvRate());
				}
			}
		} else {
			CLTransView clBodyView = getBodyView();
			int iProductId = 0;
			byte byUnitId = -1;

			if (iProdIndex != -1) {
				CLSpinnerView inputView = (CLSpinnerView) clBodyView.getViews()[iProdIndex];
				CLKeyValueSI clKeyValue = (CLKeyValueSI) inputView
						.getSelectedItem();
				if (clKeyValue != null) {
					iProductId = clKeyValue.getValue();
				}
			}

			if (iUnitIndex != -1) {
				Spinner unitView = (Spinner) clBodyView.getViews()[iUnitIndex];
				CLKeyValueSI clKeyValue = (CLKeyValueSI) unitView
						.getSelectedItem();
				if (clKeyValue != null) {
					byUnitId = (byte) clKeyValue.getValue();
				}
			}

			int[] iArrTagsVals = getHeaderTags();
			iArrTagsVals = clBodyView.getTags(iArrTagsVals);

			CLTransView headerView = getHeaderView();
			int iBookId = headerView.getBookId();
			CLProductExtraHld clProductExtraHld = getProductExtra(iProductId,
					byUnitId, iArrTagsVals, iBookId);

			if (clProductExtraHld != null) {
				clEvalFormula.SetVariablesWithValueAndParam(
						clProductExtraHld.getVariables(),
						clProductExtraHld.getParams(),
						clProductExtraHld.getValues(), null);
				clEvalFormula.SetValues(0,
						0, clProductExtraHld.getUnitConvRate());
			}

			// Compares only when earlier values exist and, if a unit field is present, an earlier
			// unit was recorded.
			if ((iPrevArrTags != null)
					&& ((iUnitIndex == -1) || (byPrevUnitId >= 0))
					&& (iPrevProdId >= 0)) {
				if ((iPrevProdId == iProductId)
						&& ((iUnitIndex == -1) || (byPrevUnitId == byUnitId))) {
					isProdChanged = false;
				} else {
					isProdChanged = true;
				}
				if (!isProdChanged) {
					// The loop stops at the first tag that differs; if all match, isProdChanged
					// ends false.
					for (short iIndex = 0; iIndex < iArrTagsVals.length; iIndex++) {
						if (iArrTagsVals[iIndex] != iPrevArrTags[iIndex]) {
							isProdChanged = true;
						} else {
							isProdChanged = false;
						}
						if (isProdChanged) {
							break;
						}
					}
				}
			}
			// Always records the current values, so the next call compares against this one.
			iPrevArrTags = iArrTagsVals;
			byPrevUnitId = byUnitId;
			iPrevProdId = iProductId;
		}

		return isProdChanged;
	}

	@Override
	public double EvalFormula(Object objFormula) {
		CVariableBase[] clFormula = (CVariableBase[]) objFormula;
		double dbValue = clEvalFormula.evalFormula(clFormula);

		// The evaluator returns this value when there is no result; it is shown as 0.
		if (dbValue == -6.2774385622041925E66) {
			dbValue = 0.0;
		}

		return dbValue;
	}

	@Override
	public int[] getFormulaLen(CVariableBase[] clVariable) {
		int[] iReturn = new int[2];
		if (clVariable != null) {
			iReturn[0] = clVariable.length;
			iReturn[1] = clVariable[0].shType;
		}
		return iReturn;
	}

	/**
	 * Loads every input group in this order, then evaluates. The formula runs only when its type
	 * is 219 or the field reads 0, so a value the user typed is kept otherwise.
	 */
	@Override
	public void evaluateFooterField(CVariableBase[] clFieldFormula,
			EditText clField, boolean isPreload) {
		clEvalFormula.InitialiseVariables();
		setServerVariables(-1);
		setInputOutputValues(-1, false);
		setFooterValues();
		setQRGValues(-1);
		int[] iReturn = getFormulaLen(clFieldFormula);
		if (iReturn[0] > 0) {
			double dbvalue = getValueFromView(clField);
			if ((iReturn[1] == 219) || (dbvalue == 0.0)) {
				dbvalue = EvalFormula(clFieldFormula);
				if (dbvalue == -6.2774385622041925E66) {
					dbvalue = 0.0;
				}

				// On preload the result is written as text and selected so typing replaces it;
				// otherwise only the output value is stored.
				if (isPreload) {
					clField.setText(String.valueOf(dbvalue));
					clField.setSelection(0, clField.getText().length());
				} else {
					if (clField instanceof CLFormulaFieldView) {
						((CLFormulaFieldView) clField).setOutputValue(dbvalue);
					}
				}
			}

		}
	}

	@Override
	public void evaluateScreenField(CVariableBase[] clFieldFormula,
			int iRowIndex, EditText clField, boolean isPreload,
			boolean isFromTransView) {
		evaluateScreenField(clFieldFormula, iRowIndex, clField, isPreload,
				isFromTransView, false);
	}

	@Override
	public void evaluateScreenField(CVariableBase[] clFieldFormula,
			int iRowIndex, EditText clField, boolean isPreload,
			boolean isFromTransView, boolean isForceEval) {
		// isForceEval skips change detection, so a forced pass does not recompute every field
		// again.
		clEvalFormula.InitialiseVariables();
		boolean isProductChanged = false;
		if (!isForceEval) {
			isProductChanged = setServerVariables(iRowIndex);
		}

		setInputOutputValues(iRowIndex, isFromTransView);
		setFooterValues();
		setQRGValues(iRowIndex);
		int[] iReturn = getFormulaLen(clFieldFormula);
		if (iReturn[0] > 0) {
			double dbvalue = getValueFromView(clField);
			// A product change recomputes every body field instead of just this one. Those passes
			// are forced, which stops them from calling back into this branch.
			if (isProductChanged) {
				evaluateAllScreenFields(false, true, true, false);
			} else if (isForceEval || // forcefully doing formula evaluation
										// when isForceEval is true
					(iReturn[1] == 219) || (dbvalue == 0.0)) {
				dbvalue = EvalFormula(clFieldFormula);
				if (dbvalue == -6.2774385622041925E66) {
					dbvalue = 0.0;
				}

				if (isPreload) {
					clField.setText(CLStringUtil.toDecimalFormat(dbvalue,
							CLMainActivity.getDecimalFormats()));
					clField.setSelection(0, clField.getText().length());
				} else {
					if (clField instanceof CLFormulaFieldView) {
						((CLFormulaFieldView) clField).setOutputValue(dbvalue);
					}
				}
			}
		}
	}

	@Override
	public void evaluateAllScreenFields(boolean isPreload,
			boolean isFromTransView, boolean isForceEval,
			boolean isEvalPreloadAndLostFocus) {
		View[] views = getBodyView().getViews();
		int iCount = views.length;
		for (int i = 0; i < iCount; ++i) {
			int iFieldId = views[i].getId();
			if ((iFieldId >= 6000 && iFieldId < 7000) || // calculated field
															// present here?
					iFieldId == 5004 || iFieldId == 5005) {
				if (isEvalPreloadAndLostFocus) {
					evaluateScreenField(views[i], true, isFromTransView,
							isForceEval);
					evaluateScreenField(views[i], false, isFromTransView,
							isForceEval);
				} else {
					evaluateScreenField(views[i], isPreload, isFromTransView,
							isForceEval);
				}
			}
		}
	}

	@Override
	public void evaluateScreenField(View v, boolean isPreload,
			boolean isFromTransView) {
		evaluateScreenField(v, isPreload, isFromTransView, false);
	}

	@Override
	public void evaluateScreenField(View v, boolean isPreload,
			boolean isFromTransView, boolean isForceEval) {
		if ((v != null)
				&& ((v instanceof CLFormulaFieldView) || (v.getId() == R.id.trans_body_gross) || (v
						.getId() == R.id.trans_body_vat))) {
			CVariableBase[] cVariableBases = null;
			if (isPreload) {
				boolean isEvalGross = false;
				if (v.getId() == R.id.trans_body_gross) {
					Object[] objFormulas = (Object[]) getOtherFormulas();
					if ((objFormulas != null) && (objFormulas.length > 0)) {
						cVariableBases = (CVariableBase[]) objFormulas[0];
						isEvalGross = true;
					}
				} else if (v.getId() == R.id.trans_body_vat) {
					Object[] objFormulas = (Object[]) getOtherFormulas();
					if ((objFormulas != null) && (objFormulas.length > 0)) {
						cVariableBases = (CVariableBase[]) objFormulas[1];
						isEvalGross = true;
					}
				} else {
					CLFormulaFieldView clFormulaFieldView = (CLFormulaFieldView) v;
					if (clFormulaFieldView.getType() == 0) {
						Object[] objLineFlds = (Object[]) getLineWiseFormulas();
						if ((objLineFlds != null) && (objLineFlds.length > 0)) {
							Object[] objFormulas = (Object[]) objLineFlds[clFormulaFieldView
									.getIndex()];
							if ((objFormulas != null) && (objFormulas.length > 0)) {
								if (objFormulas[1] != null) {
									cVariableBases = (CVariableBase[]) objFormulas[1];
								}
							}
						}
					}
				}
				if (cVariableBases != null) {
					evaluateScreenField(cVariableBases, 0, (EditText) v,
							isPreload, isFromTransView, isForceEval);
					// After gross or VAT is evaluated in the edit view, the gross is set again
					// from the body view.
					if (isEvalGross
							&& isFromTransView
							&& ((v.getId() == R.id.trans_body_gross) || (v
									.getId() == R.id.trans_body_vat))) {
						CLTransView clBodyView = getBodyView();
						double dGrossAmt = clBodyView.getGrossAmout();
						clBodyView.setGrossAmount(dGrossAmt);
					}
				}

			} else {
				if ((v.getId() != R.id.trans_body_gross)
						&& (v.getId() != R.id.tax_fld_desc)
						&& (v.getId() != R.id.trans_body_vat)) { // no
																	// evaluation
																	// needed for
																	// these
																	// fields
					CLFormulaFieldView clFormulaFieldView = (CLFormulaFieldView) v;
					if (clFormulaFieldView.getType() == 0) {
						Object[] objLineFlds = (Object[]) getLineWiseFormulas();
						if ((objLineFlds != null) && (objLineFlds.length > 0)) {
							Object[] objFormulas = (Object[]) objLineFlds[clFormulaFieldView
									.getIndex()];
							if ((objFormulas != null) && (objFormulas.length > 0)) {
								cVariableBases = (CVariableBase[]) objFormulas[0];
							}
						}
					}
					if (cVariableBases != null) {
						evaluateScreenField(cVariableBases, 0, (EditText) v,
								isPreload, isFromTransView, isForceEval);
					}
				}
			}
		}
	}

	@Override
	public void evaluateFooterField(View v, boolean isPreload) {
		CLFormulaFieldView clFormulaFieldView = (CLFormulaFieldView) v;
		Object[] objFooters = (Object[]) getFooterFormulas();
		if ((objFooters != null) && (objFooters.length > 0)) {
			Object[] objFormulas = (Object[]) objFooters[clFormulaFieldView
					.getIndex()];
			if ((objFormulas != null) && (objFormulas.length > 0)) {
				CVariableBase[] cVariableBases = (CVariableBase[]) objFormulas[1];
				evaluateFooterField(cVariableBases, (EditText) v, isPreload);
			}
		}
	}

	@Override
	public void evaluateAllFooterFields(boolean isPreload, boolean isAddLineItem) {
		View views[] = null;
		CLTransView footerView = getFooterView();
		if (footerView != null) {
			views = footerView.getViews();
		}
		if (views != null) {
			int iCount = views.length;
			for (int i = 0; i < iCount; ++i) {
				int iFieldId = views[i].getId();
				if ((iFieldId >= 7000) && (iFieldId < 7500)) {
					evaluateFooterField(views[i], isPreload);
					// When a line item is added, each footer field is also given an output pass
					// after its preload pass.
					if (isAddLineItem) {
						// calculate value for above formula and amt fields if
						// present
						evaluateFooterField(views[i], false);
					}
				}
			}
		}
	}

	public String getSignatureValue() {
		if (iSignIndex >= 0) {
			View views[] = getHeaderView().getViews();
			if ((views != null) && (views.length > 0)
					&& (views.length > iSignIndex)) {
				return (String) getHeaderView().getViewValue(
						views[iSignIndex], false);
			}
		}
		return null;
	}

	private void setSignatureValue(String sSignValue) {
		if (iSignIndex >= 0) {
			View views[] = getHeaderView().getViews();
			if ((views != null) && (views.length > 0)
					&& (views.length > iSignIndex)) {
				if (views[iSignIndex] instanceof TextView) {
					((TextView) views[iSignIndex]).setText(sSignValue);
				}
			}
		}
	}

	public String getPhotoValue() {
		if (iPhotoIndex >= 0) {
			View views[] = getHeaderView().getViews();
			if ((views != null) && (views.length > 0)
					&& (views.length > iPhotoIndex)) {
				return (String) getHeaderView().getViewValue(
						views[iPhotoIndex], false);
			}
		}
		return null;
	}

	private void setPhotoValue(String sPhotoValue) {
		if (iPhotoIndex >= 0) {
			View views[] = getHeaderView().getViews();
			if ((views != null) && (views.length > 0)
					&& (views.length > iPhotoIndex)) {
				if (views[iPhotoIndex] instanceof TextView) {
					((TextView) views[iPhotoIndex]).setText(sPhotoValue);
				}
			}
		}
	}

	@Override
	public byte getProductIndex() {
		return iProdIndex;
	}

	@Override
	public byte getUnitIndex() {
		return iUnitIndex;
	}

	@Override
	public byte getGrossIndex() {
		return iGrossIndex;
	}

	@Override
	public byte getSchemeIndex() {
		return iSchemeIndex;
	}

	@Override
	public byte getBatchIndex() {
		return iBatchNoIndex;
	}

	@Override
	public byte getBinIndex() {
		return iBinIndex;
	}

	public void setPrevBookId(int iPrevBookId) {
		this.iPrevBookId = iPrevBookId;
	}

	public int getPrevBookId() {
		return iPrevBookId;
	}

	public void setPrevProductId(int iPrevProductId) {
		this.iPrevProductId = iPrevProductId;
	}

	public int getPrevProductId() {
		return iPrevProductId;
	}

	/**
	 * Gives every table row the same scheme, as both display text and stored object; iSchemeIndex
	 * must be valid.
	 */
	public void updateSchemes(CLKeyValueSI clScheme) {
		TableView bodyTaView = getBodyTable();
		for (short i = 0; i < bodyTaView.getRowsCount(); i++) {
			bodyTaView.setValueAt(i, iSchemeIndex, clScheme.toString(),
					clScheme);
		}
	}

	@Override
	public byte getDateIndex() {
		return iDateIndex;
	}

	@Override
	public byte getBookIndex() {
		return iBookIndex;
	}

	@Override
	public byte getBodyCodeIndex() {
		return iBodyCodeIndex;
	}

	@Override
	public byte getCodeIndex() {
		return iCodeIndex;
	}

	@Override
	public byte getCurrencyIndex() {
		return iCurrIndex;
	}

	@Override
	public byte getCurrencyConvIndex() {
		return iCurrConvIndex;
	}

	public byte getDueDateIndex() {
		return iDueDateIndex;
	}

	public byte getUpdateStockIndex() {
		return iUpdateStkIndex;
	}

	public int getCrDays() {
		return iCrDays;
	}

	public void setCrDays(int iCrDays) {
		this.iCrDays = iCrDays;
	}

	public byte[] getSignature() {
		return bySignData;
	}

	public byte[] getPhotoData() {
		return byPhotoData;
	}

	public void setPhotoData(byte[] byPhotoData) {
		this.byPhotoData = byPhotoData;
	}

	public void setCreditChkPassed(byte byCreditChkPassed) {
		this.byCreditChkPassed = byCreditChkPassed;
	}

	public byte getCreditChkPassed() {
		return byCreditChkPassed;
	}

	public void setExTaxRate(double dExTaxRate) {
		this.dExTaxRate = dExTaxRate;
	}

	public double getExTaxRate() {
		return this.dExTaxRate;
	}
}
