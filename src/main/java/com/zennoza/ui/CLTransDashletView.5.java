package com.zennoza.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zennoza.net.IConnection;
import com.zennoza.ui.comp.CLFormulaFieldView;
import com.zennoza.ui.comp.CLSpinnerView;
import com.zennoza.ui.holder.CLBaseHld;
import com.zennoza.ui.holder.CLBinHld;
import com.zennoza.ui.holder.CLKeyValueSI;
import com.zennoza.ui.holder.CLProductExtraHld;
import com.zennoza.ui.holder.CLProductKeyValueSI;
import com.zennoza.ui.holder.CLTransDashletHld;
import com.zennoza.ui.holder.CLTransFieldHld;
import com.zennoza.ui.table.TableView;
import com.zennoza.util.CLStringUtil;
import com.zennoza.util.CLTransUtil;
import com.zennoza.util.CLUIUtil;
import com.zennoza.util.Utilities;
import java.util.Map;

public class CLTransDashletView extends LinearLayout implements ITransDashlet, IConnection {
    /** view holding the line-wise total fields */
    private CLTransView screenFldsView;

    /** object contains transaction body table fields */
    private CLTransFieldHld[] clBodyFields = null;
    /** formulas related to line wise */
    private Object[] objLineWiseFormulas;
    /** formulas related to net total fields */
    private Object[] objFooterFormulas;
    /** formulas which are derived on other formulas */
    private Object[] objOtherFormulas;
    /** contains authentication related information */
    private Object[] objAuthInfo;
    /** Dialog for add multiple line items */
    private CLAddLineItemDlg clDialog;
    /** String contains voucher no */
    private String sVoucherNo = "";
    /** double value represents the pending value for further transactions */
    private double dPending = 0;
    /** credit days information */
    private int iCrDays;
    /** double value represents the yesterday balance information */
    private double dYesterdayBal;
    /** this index indicates the position of qty in the body table */
    private byte iQtyIndex = -1;
    /** this index indicates the position of rate in the body table */
    private byte iRateIndex = -1;
    /** this index indicates the position of gross in the body table */
    private byte iGrossIndex = -1;
    /** this index indicates the position of product in the body table */
    private byte iProdIndex = -1;
    /** this index indicates the position of amount in the body table */
    private byte iAmtIndex = -1;
    /** this index indicates the position of description in the body table */
    private byte iDescriptionIndex = -1;
    /** this index indicates the position of scheme in the body table */
    private byte iSchemeIndex = -1;
    /** this index indicates the position of bin in the body table */
    private byte iBinIndex = -1;
    /** this index indicates the position of book in the header table */
    private byte iBookIndex = -1;
    /** this index indicates the position of code in the header table */
    private byte iCodeIndex = -1;
    /** this index indicates the position of code in the body table */
    private byte iBodyCodeIndex = -1;

    private byte iDispLinkIndex = -1;

    private byte iUpdateStkIndex = -1;
    /**field contains the tax rate for external products */
    private double dExTaxRate;
    /**field contains the tax rate */
    private double dInTaxRate;
    /**field contains the voucher type */
    private int iVoucherType;
    /**field contains the status type */
    private byte byStatus;
    /**field contains the current stock balance for particular product */
    private double dProdAvailBal;

    /** flag contains the status of credit limit check */
    private byte byCreditChkPassed = -1;

    private byte[] bySignData = null, byPhotoData = null;
    
      /** map value contains products extra info for buffering purpose */
    private Map<String, CLProductExtraHld> clProdBuffer;

    private byte byInOutWardType;

    private short[] iLinkOptions;
    
    
    /**
     * Copies linked line items into the body table. Each entry of objLinks is an Object[] read at
     * fixed slots: 0 code, 1 product, 2 qty, 3 rate, 4 amount, 5 book, 7 the row's String[] body
     * values. Slot 7 is nulled once the row is built, so the same objLinks cannot be replayed.
     */
    private void setLinksData(String[] sHeaderVals, Object[] objLinks, Object[] objReqCacheData) {
        final CLTransView clHeaderView = getHeaderView();
        clHeaderView.setHeaderFieldValues(sHeaderVals);
        String sBookValue = null, sCodeValue = null;
        if (objLinks != null) {
            if (objLinks.length > 0) {
                String[][] sBodyData = new String[objLinks.length][];
                TableView bodyTable = getBodyTable();
                for (short iIndex = 0; iIndex < objLinks.length; iIndex++) {
                    Object[] objLinksData = (Object[]) objLinks[iIndex];
                    // The row array from slot 7 is reused, not copied, so the writes below change
                    // the caller's array until slot 7 is cleared.
                    sBodyData[iIndex] = (String[]) objLinksData[7];
                    if (iProdIndex >= 0) {
                        sBodyData[iIndex][iProdIndex] = (String) objLinksData[1];
                    }
                    if (iQtyIndex >= 0) {
                        sBodyData[iIndex][iQtyIndex] = (String) objLinksData[2];
                    }
                    if (iRateIndex >= 0) {
                        sBodyData[iIndex][iRateIndex] = (String) objLinksData[3];
                    }
                    if (iAmtIndex >= 0) {
                        sBodyData[iIndex][iAmtIndex] = (String) objLinksData[4];
                    }
                    // Gross is recomputed as qty times rate, both parsed from the link strings,
                    // and is only filled when all three columns exist. For example, qty "4" and
                    // rate "2.5" give 10.0, formatted with the app's decimal formats.
                    if (iGrossIndex >= 0 && iQtyIndex >= 0 && iRateIndex >= 0) {
                        sBodyData[iIndex][iGrossIndex] = CLStringUtil.toDecimalFormat(getValFromString((String) objLinksData[2]) * getValFromString((String) objLinksData[3]), CLMainActivity.getDecimalFormats());
                    }
                    // Cached request data is optional and matched to link rows by position, so
                    // links beyond its length keep their link values.
                    if(objReqCacheData != null && iIndex < objReqCacheData.length) {
                    	if(iDispLinkIndex >= 0) {
                    		sBodyData[iIndex][iDispLinkIndex] = ((String[])objReqCacheData[iIndex])[0];
                    	}
                    	// iLinkOptions[1] picks which column the cached value at [1] replaces: 1
                    	// targets qty, falling back to gross when there is no qty column, and 2
                    	// targets amount. Any other value leaves these columns untouched.
                    	if(iQtyIndex >= 0 && iLinkOptions[1] == 1) {
                    		sBodyData[iIndex][iQtyIndex] = ((String[])objReqCacheData[iIndex])[1];
                    	} else if(iGrossIndex >= 0 && iLinkOptions[1] == 1) {
                    		sBodyData[iIndex][iGrossIndex] = ((String[])objReqCacheData[iIndex])[1];
                    	} else if(iAmtIndex >= 0 && iLinkOptions[1] == 2) {
                    		sBodyData[iIndex][iAmtIndex] = ((String[])objReqCacheData[iIndex])[1];
                    	}
                    	// The trailing columns are filled by offset from the end of the row. The
                    	// third-from-last takes cached [2], the fourth-from-last takes cached [3],
                    	// and the fifth-from-last takes cached [1] negated by a leading "-". A row
                    	// of length 5 therefore fills indices 2, 1 and 0.
                    	if(sBodyData[iIndex].length > 2) {
                    		sBodyData[iIndex][sBodyData[iIndex].length-3] = ((String[])objReqCacheData[iIndex])[2];
                    	}
                    	if(sBodyData[iIndex].length > 3) {
                    		sBodyData[iIndex][sBodyData[iIndex].length-4] = ((String[])objReqCacheData[iIndex])[3];
                    	}
                    	if(sBodyData[iIndex].length > 4) {
                    		sBodyData[iIndex][sBodyData[iIndex].length-5] = "-"+((String[])objReqCacheData[iIndex])[1];
                    	}
                    }
                    if (iBookIndex >= 0) {
                        // Book and code are overwritten on every row, so the header shows the
                        // values from the last link row.
                        sBookValue = (String) objLinksData[5];
                    }
                    // A body code column takes priority. The header code is captured only when the
                    // body has no code column.
                    if (iCodeIndex >= 0 || iBodyCodeIndex >= 0) {
                    	if (iBodyCodeIndex >= 0) {
                            sBodyData[iIndex][iBodyCodeIndex] = (String) objLinksData[0];
                    	} else {
                        	if (iCodeIndex >= 0) {
                        		sCodeValue = (String) objLinksData[0];
                        	}
                        }
                    }
                    objLinksData[7] = null;
                }
                setBodyData(sBodyData, bodyTable);
	            resetBodyVScrollView();
				// The header spinners are updated only after all rows are inserted, and only when
				// the target view exists and really is a spinner.
				if ((iBookIndex >= 0 && sBookValue != null ) || (iCodeIndex >= 0 && sCodeValue != null) ) {
					View[] views = clHeaderView.getViews();
					CLTransFieldHld[] clTransFields = clHeaderView.getFields();
					Object objValue = null;
					if(iBookIndex >= 0 && sBookValue != null && views != null && iBookIndex < views.length && views[iBookIndex] instanceof CLSpinnerView) {
						objValue = CLTransUtil.getFieldValue(clTransFields[iBookIndex].getId(), clTransFields[iBookIndex].getDataType(), null, sBookValue, true);
						((CLSpinnerView)views[iBookIndex]).setSelectedItem(objValue);
					}
					if(iCodeIndex >= 0 && sCodeValue != null && views != null && iCodeIndex < views.length && views[iCodeIndex] instanceof CLSpinnerView) {
						objValue = CLTransUtil.getFieldValue(clTransFields[iCodeIndex].getId(), clTransFields[iCodeIndex].getDataType(), null, sCodeValue, true);
						((CLSpinnerView) views[iCodeIndex]).setSelectedItem(objValue);
					}
				}
            }
        }
    }

    /**
     * method sets the body items input data to body table
     * @param sBodyData contains the input body table values
     * @param clBodyTable contains the transaction body table
     */
    private void setBodyData(String[][] sBodyData, TableView clBodyTable) {
    	if (sBodyData != null) {
	    	for (short iRow = 0; iRow < sBodyData.length; iRow++) {
	    		clBodyTable.insertRow(null, null);
	    		// The row just inserted is addressed by the table's last row id, not by iRow,
	    		// because insertRow appends.
	    		short iRowIndex = (short) clBodyTable.getLastRowId();
	    		// Columns are mapped to clBodyFields by position, so a row longer than
	    		// clBodyFields will fail.
	    		for (short iColIndex = 0; iColIndex < sBodyData[iRow].length; iColIndex++) {
	    			byte byDataType = clBodyFields[iColIndex].getDataType();
	    			int iFieldId = clBodyFields[iColIndex].getId();
					// Field 5014, and data types from 5 up to the tag-name count plus 6, are
					// resolved through CLTransUtil into tagged values. All other columns are
					// handled as scheme, bin or plain text below.
					if (iFieldId == 5014 || ( byDataType >=5  &&  byDataType <= (CLMainActivity.getTagNames().length+6)) ) {
						Object objFieldValue =  CLTransUtil.getFieldValue(iFieldId, byDataType, null, sBodyData[iRow][iColIndex], true);
						if (objFieldValue != null) {
							if (objFieldValue instanceof CLKeyValueSI) {
		                        // The qty stored here becomes the product's old qty.
		                        // isAvailableStkBal subtracts it so that a loaded line is not
		                        // counted twice against stock.
		                        if(objFieldValue instanceof CLProductKeyValueSI && iQtyIndex >= 0) {
		                            // Set qty as old value for Negative Stock checking
		                            ((CLProductKeyValueSI)objFieldValue).setOldQty(getValFromString(sBodyData[iRow][iQtyIndex]));
		                        }
								clBodyTable.setValueAt(iRowIndex, iColIndex, ((CLKeyValueSI)objFieldValue).toString(), objFieldValue);
		                    } else if(iProdIndex >= 0 && iFieldId == 5014 ) {
		                        Object objProd = clBodyTable.getTagAt(iRowIndex, iProdIndex);
		                        if(objProd != null && objProd instanceof CLProductKeyValueSI) {
		                            String sUnits = ((CLProductKeyValueSI)objProd).getUnits();
		                            CLKeyValueSI[] clUnits = getUnitValues(sUnits);
		                            if(clUnits != null) {
		                                // With a single unit, or with a blank value, the first
		                                // unit is used.
		                                if(clUnits.length > 1 && ((String)objFieldValue).trim().length() > 0) {
		                                	short iSelUnit = Short.parseShort((String)objFieldValue);
		                                    clBodyTable.setValueAt(iRowIndex, iColIndex, clUnits[iSelUnit].toString(), clUnits[iSelUnit]);
		                                } else {
		                                	clBodyTable.setValueAt(iRowIndex, iColIndex, clUnits[0].toString(), clUnits[0]);
		                                }
		                            }
		                        }
		                    }
		                }
					} else if(iSchemeIndex >= 0 && iColIndex == iSchemeIndex) {
						String sValue = sBodyData[iRow][iColIndex];
						// Scheme values of the form "name|id" become a key/value tag. An id part
						// that is not an integer will throw.
						if(sValue.indexOf("|") != -1) {
							String[] sVals = sValue.split("\\|");
							CLKeyValueSI clKeyValueSI = new CLKeyValueSI(sVals[0],Integer.parseInt(sVals[1]));
							clBodyTable.setValueAt(iRowIndex, iColIndex, clKeyValueSI.toString(), clKeyValueSI);
						} else {
							clBodyTable.setValueAt(iRowIndex, iColIndex, sValue);
						}
					} else if (iBinIndex >= 0 && iColIndex == iBinIndex) {
						String sValue = sBodyData[iRow][iColIndex];
						CLBinHld clBinHld = new CLBinHld(sValue);
						clBodyTable.setValueAt(iRowIndex, iColIndex, clBinHld.toString(), clBinHld);
					} else {
						/** values holding ":" are split into the display text and the tag of the cell **/
						String sValue = sBodyData[iRow][iColIndex];
						// Fields 5032, 5008 and 5016 are never split on ":". For other fields a
						// value with ":" is stored as display text before the colon and the tag
						// after it.
						if (iFieldId == 5032 || iFieldId == 5008 || iFieldId == 5016 ||  sValue.indexOf(":") == -1) {
							// Numeric types 2 and 3 that contain "-0", and any "NaN", are shown as
							// a formatted zero. Because && binds tighter than ||, the NaN test
							// applies to every data type.
							if ((byDataType == 3 || byDataType == 2) && sValue.indexOf("-0") != -1  || sValue.equals("NaN")) {
								sValue = CLStringUtil.toDecimalFormat(0.0, CLMainActivity.getDecimalFormats());
							}
							clBodyTable.setValueAt(iRowIndex, iColIndex, sValue);
						} else {
							String[] sVals = TextUtils.split(sValue, ":");
							clBodyTable.setValueAt(iRowIndex, iColIndex, sVals[0], sVals[1]);
						}
					}
				}
	    	}
    	}
    }

    /**
     * contains the implementation of clearing all the header, body, footer, and calculation
     * values
     */
    private void clearVoucher() {
        CLTransView headerView = getHeaderView();
        CLTransView footerView = getFooterView();
        headerView.clearFields();
        headerView.setEditVoucher(false);
        bySignData = null;
        byPhotoData = null;
        byStatus = 0;
        headerView.updateSign();
        headerView.updatePhotoStatus();
        headerView.updateAuthStatus();
        footerView.clearFields();
        footerView.setEditVoucher(false);
        if(screenFldsView != null) {
            screenFldsView.clearFields();
        }
        if(clProdBuffer != null) {
            clProdBuffer.clear();
        }
        setNetAmount(0, true);
        TableView clBodyTable = getBodyTable();
        clBodyTable.emptyTable();
        resetBodyVScrollView();
        sVoucherNo = "";
        iCrDays = 0;
        dYesterdayBal = 0;
        byCreditChkPassed = -1;
        dProdAvailBal = 0;
        dPending = 0;
        dExTaxRate = 0;
        dInTaxRate = 0;
        CLBaseHld clBaseHld = CLDashletManager.getInstance().getAppScreen().getDashlet();
        if(clBaseHld != null) {
            final String sTitle = clBaseHld.getTitle();
            // Bit 4 of the dashlet's misc flags calls for a second sign refresh.
            if( Utilities.checkBit(((CLTransDashletHld)clBaseHld).getMisc(), (byte) 4)) {
            	headerView.updateSign(); // To clear DB Sign
            }

            if (sTitle != null && sTitle.trim().length() > 0) {
				CLDashletManager.getInstance().getAppScreen().setMainTitle(String.format(getContext().getString(R.string.voucher_title_new), sTitle));
			}
        }
    }

    /**
    method checks while add or edit line item if negative stock happen for the product then reject the
    request, if success it allows to continue
    @return boolean true if success, otherwise false
     */
    public boolean isAvailableStkBal(boolean isAddLineItem) {
        // The stock check runs only for in/out-ward types 2 and 4, with the negative-stock setting
        // on and both product and qty columns present. In every other case the line is allowed.
        if( (byInOutWardType == 2 || byInOutWardType == 4)
                && CLMainActivity.getInstance().isNegativeStockChk() && iProdIndex >= 0 && iQtyIndex >= 0 ) {
        	if(iUpdateStkIndex >= 0) {
        		View[] views = getHeaderView().getViews();
        		// An unchecked update-stock box in the header skips the check, because the voucher
        		// will not affect stock.
        		if(views != null && iUpdateStkIndex < views.length && views[iUpdateStkIndex] != null
        				&& views[iUpdateStkIndex] instanceof android.widget.CheckBox
        				&& !((android.widget.CheckBox)views[iUpdateStkIndex]).isChecked() ) {
        			return true;
        		}
        	}

            CLTransView bodyView = getBodyView();
            View[] views = bodyView.getViews();

            // Get the current added/Modified product
            CLKeyValueSI clProduct = (CLKeyValueSI) bodyView.getViewValue(views[iProdIndex], false);
            if(clProduct != null && clProduct.getValue() > 0 ) {
                // Get total qty of req product
                double dReqQty = bodyView.getValFromIndex(iQtyIndex);
                // qty of the product already existing in transaction line items
                double dStkBalFromTbl = 0, dOldQty = 0;
                TableView bodyTable = getBodyTable();
                short iCount = bodyTable.getRowsCount();
                if(iCount > 0) {
                    for( short iRowIndex = 0; iRowIndex < iCount; iRowIndex++) {
                        Object objProd = bodyTable.getTagAt(iRowIndex, iProdIndex);
                        if(objProd != null && objProd instanceof CLProductKeyValueSI && ((CLProductKeyValueSI)objProd).getValue() == clProduct.getValue()) {
                            dOldQty = ((CLProductKeyValueSI)objProd).getOldQty(); // Get existing qty of product from table
                            // Adds the net qty already in the table for the same product id, where
                            // each row contributes its current qty minus the old qty it was loaded
                            // with. For example, a row loaded at 5 and now at 8 adds 3.
                            dStkBalFromTbl += (getValFromString(bodyTable.getValueAt(iRowIndex, iQtyIndex)) - dOldQty);
                        }
                    }
                }
                // When editing, the selected row's current qty is removed, because the dialog's
                // qty replaces it. A failure to read it leaves the deduction at 0.
                if(clDialog.isEditLineItem) {
                	// in case of Edit mode, need to get the previous old qty of this product
                	short iRowIndex = bodyTable.getSelectedRowId();
                	dOldQty = 0;
                	try {
                		dOldQty = getValFromBodyTable(iRowIndex, iQtyIndex);
                	} catch(Exception e) {

                	}
                	dStkBalFromTbl -= dOldQty;
                }
                // Compare the available stock with the total requested qty
                if((dProdAvailBal - (dReqQty + dStkBalFromTbl)) < 0 ) {
                    CLUIUtil.showWarningMsg(String.format(getContext().getString(R.string.negative_stock_msg),
                            String.valueOf(dProdAvailBal - dStkBalFromTbl), String.valueOf(dReqQty)), getContext());
                    CLBaseHld clBaseHld = CLDashletManager.getInstance().getAppScreen().getDashlet();
                    return Utilities.checkBit(clBaseHld.getRights(), 10);
                }
            }
        }
        return true;
    }

    public void setYesterdayBal(double dBal) {
        this.dYesterdayBal = dBal;
        // Only the high byte of the voucher type selects the base type. Credit-limit warnings
        // apply to base types 3328, 6144 and 5632 when the balance is negative; otherwise the
        // check state is reset to -1.
        final short iBaseType = (short) (iVoucherType & 0xFF00);
        if(CLMainActivity.getInstance().isCreditLimitChk() && dBal < 0
                && (iBaseType == 3328 || iBaseType == 6144
                || iBaseType == 5632) ) {
            CLUIUtil.showWarningMsg(R.string.credit_limit_msg, getContext());
            setCreditChkPassed(CLMainActivity.getInstance().getActionOnCreditLimitChk());
        } else {
            setCreditChkPassed((byte) -1);
        }
    }

    public byte getAuthStatus() {
        return byStatus;
    }

    public int getApproveStatus() {
    	// Slot 4 of the auth info holds the approve status. It reads as 0 when the auth info is
    	// absent or too short.
    	return objAuthInfo != null && objAuthInfo.length > 4 ? (Integer)objAuthInfo[4]: 0;
    }

    public double getYesterdayBal() {
        return dYesterdayBal;
    }

    public String getDate() {
        return getHeaderView().getDate();
    }

    public int getBookId() {
        return getHeaderView().getBookId();
    }
    
    public int getHeaderCode() {
    	return getHeaderView().getCode();
    }
    
    public int[] getHeaderTags() {
    	return getHeaderView().getTags(null);
    }

    public String getVoucherNo() {
        return sVoucherNo;
    }

    public int getVouchertype() {
        return iVoucherType;
    }

    public short getQtyIndex() {
        return iQtyIndex;
    }

    public short getRateIndex() {
        return iRateIndex;
    }

    public short getAmountIndex() {
        return iAmtIndex;
    }

    public short getDescIndex() {
        return iDescriptionIndex;
    }

    public CLTransView getHeaderView() {
        return (CLTransView) findViewById(1000000011);
    }

    public CLTransView getFooterView() {
        return (CLTransView) findViewById(1000000012);
    }

    /**
     * method returns the body view associated with the transaction module
     * @return CLTransView contains result
     */
    public CLTransView getBodyView() {
        // The dialog is created lazily here. Every caller that needs it, including
        // isAvailableStkBal, depends on this having run.
        if( clDialog == null ) {
            clDialog = new CLAddLineItemDlg(getContext());
        }
        return (CLTransView) clDialog.findViewById(1000000010);
    }

    public Object[] getOtherFormulas() {
        return objOtherFormulas;
    }

    public Object[] getLineWiseFormulas() {
        return objLineWiseFormulas;
    }

    public Object[] getFooterFormulas() {
        return objFooterFormulas;
    }

    /**
     * method contains the implementation of line wise totals calculations
     */
    void setLineWiseTotals() {
        if(screenFldsView != null) {

            View[] clInputViews = screenFldsView.getViews();
            int iColCount = clBodyFields.length;
            TableView clBodyTable = getBodyTable();
            short iRowsCount = clBodyTable.getRowsCount();
            double dbColumnTotal;
            TextView txtView;
            // byScrrenCnt starts at 2 so the first 6000-range field lands in slot 3.
            byte iSumFieldIndex = 0, byScrrenCnt = 2;
           boolean isCalcTotal = false;
            CLTransFieldHld clTransFieldHld;

            for( short iColIndex = 0; iColIndex < iColCount; iColIndex++) {
                dbColumnTotal = 0;
                isCalcTotal = false;
                clTransFieldHld = clBodyFields[iColIndex];
		        if (clTransFieldHld.getId() == 5004 ) {
		            isCalcTotal = true;
		            iSumFieldIndex = 0;
		        } else if (clTransFieldHld.getId() == 5007) {
		            isCalcTotal = true;
		            iSumFieldIndex = 2;
		        } else if (clTransFieldHld.getId() == 5005) {
		            iSumFieldIndex = 1;
		        } else if (clTransFieldHld.getId() >= 6000 && clTransFieldHld.getId() < 7000) {
		            byScrrenCnt++;
		            iSumFieldIndex = byScrrenCnt;
		            isCalcTotal = true;
		        }

                if(isCalcTotal) {
                    for(short iRowIndex = 0; iRowIndex < iRowsCount; iRowIndex++) {
                        if(iSumFieldIndex > 2) {
                            dbColumnTotal +=  getValFromString((String) clBodyTable.getTagAt(iRowIndex, iColIndex));
                        } else {
                            dbColumnTotal += getValFromString(clBodyTable.getValueAt(iRowIndex, iColIndex));
                        }
                    }
                    txtView = (TextView) clInputViews[iSumFieldIndex];
                    txtView.setText(CLStringUtil.toDecimalFormat(dbColumnTotal,CLMainActivity.getDecimalFormats()));
                } 
            }
            final CLTransView footerView = getFooterView();
            if(footerView != null) {
                final View[] clViews = footerView.getViews();
                final CLTransFieldHld[] clTransFieldHlds = footerView.getFields();
                // Footer formula fields 7000 to 7500 continue from the last slot set above, so
                // they follow the body totals in order. The totals view must therefore have enough
                // slots for every body and footer total.
                for(byte f = 0; f < clViews.length; f++) {
                    clTransFieldHld = clTransFieldHlds[f];
                    if(clTransFieldHld.getId() >= 7000 && clTransFieldHld.getId() <= 7500 ) {
                    	dbColumnTotal = ((CLFormulaFieldView)clViews[f]).getOutputValue();
                    	iSumFieldIndex++;
                        txtView = (TextView) clInputViews[iSumFieldIndex];
                        txtView.setText(CLStringUtil.toDecimalFormat(dbColumnTotal,CLMainActivity.getDecimalFormats()));
                    }
                }
            }
        }
    }
}
