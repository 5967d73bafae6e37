/*
 * Turns a stored field string into the value a form field holds. Product fields are parsed into
 * CLProductKeyValueSI, other lookup and tag fields into CLMasterKeyValueSI from '|'-separated
 * parts, and any other field gets the string back unchanged.
 */
package com.zennoza.util;

import com.zennoza.Constants;
import com.zennoza.ui.CLMainActivity;
import com.zennoza.ui.holder.CLMasterKeyValueSI;
import com.zennoza.ui.holder.CLProductKeyValueSI;

public class CLTransUtil {

	public static Object getFieldValue(int iFieldId, byte byDataType, String sDefValue, String sValue, boolean isEditVoucher) {
		
		Object objValue = null;

		// When not editing, the default value is used in place of the given one.
		if (!isEditVoucher) {
			sValue = sDefValue;
		}

		// These fields are parsed into key-value objects; the upper bound for account-style data
		// types grows with the number of tag names plus six.
		if (iFieldId == Constants.FDF_BODYUNITS|| (iFieldId >= Constants.FDF_HEADERTAGS && iFieldId < Constants.FDF_HEADEREXTRAFLDS) 
				|| (iFieldId >= Constants.FDF_BODYTAGS && iFieldId < Constants.FDF_BODYSALESSCREENCOLUMN)
				|| (byDataType >= Constants.FFT_ACCOUNTS && byDataType <= CLMainActivity.getTagNames().length+6) || (byDataType >= Constants.FFT_PRODUCT_LEVEL_0 && byDataType <= Constants.FFT_PRODUCT_LEVEL_1)) 
		{
			// A null or empty value for these fields returns null.
			if (sValue != null && sValue.length() > 0) {
				if(iFieldId == Constants.FDF_BODYPRODUCT)
				{
					// Product values are ';'-separated: product fields, an unused part, optional
					// "key=value", and optional "stock=value". Product fields need at least four
					// '|' parts or an index error is thrown.
					String[] sValues = sValue.split("\\;");
					// With fewer than two ';' parts nothing is built and the result is null.
					if (sValues.length > 1) {
						String[] sProdValues = sValues[0].split("\\|");
						String[] sKeyVals = sValues.length > 2 ? sValues[2].split("\\=") : null;
						// Example: "P01|12|3|Soap;x;k=abc;stock=4.5" gives strings "P01" and
						// "Soap", int 12, short 3, key value "abc" and a stock balance of 4.5.
						if (sProdValues != null && sProdValues.length > 1) {
							String[] sStkBal = null;
							if(sValues.length >3){
								sStkBal = sValues[3].split("\\=");
							}
							if(sKeyVals != null && sKeyVals.length > 1){
								objValue = new CLProductKeyValueSI(sProdValues[0], sProdValues[3], Integer.parseInt(sProdValues[1]), Short
										.parseShort(sProdValues[2]), sKeyVals[1]);
							}else{
								objValue = new CLProductKeyValueSI(sProdValues[0], sProdValues[3], Integer.parseInt(sProdValues[1]), Short
										.parseShort(sProdValues[2]), "");
							}
							
							if(sStkBal != null && sStkBal.length >1){
								double dStkVal = 0;
								// A stock value that doesn't parse leaves the balance at 0.
								try{
								dStkVal = Double.parseDouble(sStkBal[1]);
								}catch(Exception e){
									//do Nothing
								}
								((CLProductKeyValueSI)objValue).setStockBalance(dStkVal);
							}
							
						}
					}
				}
				else
				{
					String[] sValues = sValue.split("\\|");
					// Needs at least three parts, and parts 1 and 2 must be numeric or the parse
					// throws; the fourth part is optional and becomes "" when absent.
					if (sValues.length > 2) {
						if(sValues.length > 3){
							objValue = new CLMasterKeyValueSI(sValues[0], sValues[3], Integer.parseInt(sValues[1]), Short.parseShort(sValues[2]));
						}else{
							objValue = new CLMasterKeyValueSI(sValues[0], "", Integer.parseInt(sValues[1]), Short.parseShort(sValues[2]));
						}
						
					} else if(iFieldId == Constants.FDF_BODYUNITS){
						objValue = sValue; 
					}
				}
			} 
		} else {
			objValue = sValue;
		} 
		return objValue;
	}
}
