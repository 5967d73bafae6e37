package com.zennoza.ui;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.zennoza.net.IConnection;
import com.zennoza.ui.holder.CLKeyValueSI;
import com.zennoza.ui.holder.CLTransFieldHld;
import com.zennoza.ui.table.TableView;
import com.zennoza.util.CLLogger;
import com.zennoza.util.CLUIUtil;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CLTransDashletView extends LinearLayout implements ITransDashlet, IConnection {
	private byte iQtyIndex = -1, iBatchNoIndex = -1 , iCodeIndex = -1, iBodyCodeIndex = -1 ;
	private double dInTaxRate,dProdAvailBal;
	private static  CLTransDashletView clInstance = null;
	private int iVoucherType;
	private CLTransFieldHld[] clBodyFields = null;
	private int iRowCount = 0;

	/**
	 * @param dInTaxRate the dInTaxRate to set
	 */
	public void setInTaxRate(double dInTaxRate) {
		this.dInTaxRate = dInTaxRate;
	}

	/**
	 * @return the dInTaxRate
	 */
	public double getInTaxRate() {
		return this.dInTaxRate;
	}

	/**
	 * @param dProdStockBal the dProdStockBal to set
	 */
	public void setProdAvailBal(double dProdStockBal) {
		this.dProdAvailBal = dProdStockBal;
	}

	/**
	 * @return the dProdAvailBal
	 */
	public double getProdAvailBal() {
		return this.dProdAvailBal;
	}


	public boolean isValidLineFields(){
		boolean isValid = true;

		int iMaxTags = 0;
		if(CLMainActivity.getTagNames()!=null)
			iMaxTags = CLMainActivity.getTagNames().length;

		CLTransView clBodyView = getBodyView();
		View[] views = clBodyView.getViews();
		short iIndex = 0;

		while(iIndex<clBodyFields.length)
		{
			if(clBodyFields[iIndex].getType() == 2 ){
				iIndex++;
				continue;
			}

			int iFieldId = clBodyFields[iIndex].getId();
			byte iDataType = clBodyFields[iIndex].getDataType();
			Object objValue = clBodyView.getViewValue(views[iIndex],false);
			// Data types from 20 up to 84 are shifted down by 4 before any check that uses them.
			if(iDataType >= 20 && iDataType < 85 ){

				iDataType -= 4;
			}

			// && binds tighter than ||, so the tag range limit applies only to ids from 8000 up.
			if((iFieldId <= 5014 && iFieldId!=5013) || (iFieldId >= 5900 && iFieldId < 6000) || iFieldId >=8000 && iDataType >=5 && iDataType <=iMaxTags )
			{
				// Field 5007 skips the value check, so isValid keeps its value from the previous
				// field.
				if(iFieldId != 5007)
					isValid = isFieldHasValue(views[iIndex],objValue,iDataType);

				if(!isValid ){
					views[iIndex].requestFocus();
					showMandatoryMsg(clBodyFields[iIndex].getDisplayName());
					break;
				}
			}
			else if(iDataType != 4 && iFieldId > 5009 && iFieldId > 5010 ){
				if(iFieldId != 5008 && iFieldId != 5030 && ((iFieldId >= 5900 && iFieldId < 6000) || clBodyFields[iIndex].getType() == 4 ))
				{
					isValid = isFieldHasValue(views[iIndex],objValue,iDataType);
					if(!isValid ){
						views[iIndex].requestFocus();
						showMandatoryMsg(clBodyFields[iIndex].getDisplayName());
						break;
					}
				}
			}
			else if(iFieldId <= 5009 || iFieldId <= 5010 ){
				isValid = isFieldHasValue(views[iIndex],objValue,iDataType);
				if(!isValid ){
					views[iIndex].requestFocus();
					showMandatoryMsg(clBodyFields[iIndex].getDisplayName());
					break;
				}

			}
			iIndex++;
		}

		// Stock balance is checked only after every field has passed; its result decides the final
		// answer.
		if(isValid && isAvailableStkBal(true)){
			isValid = true;
		}else{
			isValid = false;
		}

		return isValid;
	}

	public boolean isFieldHasValue(View view, Object objVal,byte byDataType){
		boolean isValid = false;
		if(objVal ==null || view ==null)
			return isValid;

		if (objVal instanceof CLKeyValueSI) {
			CLKeyValueSI clKeyValue = (CLKeyValueSI) objVal;
			// A key/value holder counts as filled when its value is zero or more; a negative value
			// means no selection.
			isValid = clKeyValue.getValue() >= 0;

		}else if(objVal instanceof String){

			if(view instanceof EditText ){
				isValid = ((String)objVal).trim().length()>0;
			}else if(view instanceof CheckBox){
				// A checkbox counts as filled only when its value reads "on", ignoring case and
				// spaces.
				isValid = ((String)objVal).trim().length()>0 && ((String)objVal).trim().toLowerCase().equals("on");
			}
		}
		return isValid;
	}

	private void showMandatoryMsg(String sFieldName) {

		Toast.makeText(getContext(), String.format(getContext().getString(R.string.mandatory_msg),sFieldName), Toast.LENGTH_SHORT).show();
	}

	public boolean isValidDrCrAccts(boolean isLineitem){
		boolean isValid = true;
		// Only the high byte of the voucher type picks the base type; the low byte is masked off.
		short iBaseType = (short) (iVoucherType & 0xff00);

		CLTransView headerView = getHeaderView();
		int iSeqId = headerView.getBookId();


		if(isLineitem){
			int iAccountSeqid = 0;
			// && binds tighter than ||, so the index and type check guard only the 4608 case;
			// every other listed base type enters with no such check.
			if(((iBodyCodeIndex >= 0 && clBodyFields[iBodyCodeIndex].getType() != 2 && iBaseType == 4608 || iBaseType == 4864 || iBaseType == 5120 || iBaseType == 5888 || iBaseType == 7168 || iBaseType == 3840 || iBaseType == 4096 || iBaseType == 768 || iBaseType == 6400 || iBaseType == 3328 || iBaseType == 1792 ))) {
				iAccountSeqid = getBodyView().getCode();

				if(iAccountSeqid > 0 && iSeqId > 0 && (iAccountSeqid == iSeqId)) {
					CLUIUtil.showWarningMsg(R.string.drcr_same_msg, getContext());
					return false;
				}
			}
		}else{
			int iAccountSeqid = 0;
			CLTransFieldHld[] clHeaderFields =headerView.getFields();
			// As above, the index and type check guard only base type 768; 6400, 3328 and 1792
			// enter regardless.
			if(((iCodeIndex>=0 && clHeaderFields[iCodeIndex].getType() != 2 && iBaseType == 768 || iBaseType == 6400 || iBaseType == 3328 || iBaseType == 1792   ))) {

				 iAccountSeqid = headerView.getCode();

				if(iAccountSeqid > 0 && iSeqId > 0 && (iAccountSeqid == iSeqId)) {
					CLUIUtil.showWarningMsg(R.string.drcr_same_msg, getContext());
					return false;
				}

			}

			if(((iBodyCodeIndex >= 0 && clBodyFields[iBodyCodeIndex].getType() != 2 && iBaseType == 4608 || iBaseType == 4864 || iBaseType == 5120 || iBaseType == 5888 || iBaseType == 7168 || iBaseType == 3840 || iBaseType == 4096 || iBaseType == 768 || iBaseType == 6400 || iBaseType == 3328 || iBaseType == 1792  ))){

				TableView clBody = getBodyTable();
				int iRows = clBody.getRowsCount();
				// This loop variable shadows the iRowCount field.
				for (short iRowCount = 0; iRowCount < iRows; iRowCount++) {
					// The cast assumes every tag in the code column is a CLKeyValueSI or null.
					CLKeyValueSI clKeyValue = (CLKeyValueSI) clBody.getTagAt(iRowCount, iBodyCodeIndex);
					if (clKeyValue != null) {
						iAccountSeqid = clKeyValue.getValue();
					} else {
						iAccountSeqid = 0;
					}
					if (iAccountSeqid > 0 && iSeqId > 0 && (iAccountSeqid == iSeqId)) {
						CLUIUtil.showWarningMsg(R.string.drcr_same_msg, getContext());
						return false;
					}
				}

			}
		}

		return isValid;
	}



	public boolean isValidHeaderFields(){
		CLTransView clHeaderView  = getHeaderView();
		CLTransFieldHld[] clHeaderFields =clHeaderView.getFields();
		View[] views = clHeaderView.getViews();

		int iMaxTags = 0;
		if(CLMainActivity.getTagNames()!=null)
			iMaxTags = CLMainActivity.getTagNames().length;

		for(short iIndex = 0; iIndex < clHeaderFields.length; iIndex++)
		{
			if(clHeaderFields[iIndex].getType() == 2 ){
				continue;
			}
			int iFieldId = clHeaderFields[iIndex].getId();
			byte iDataType = clHeaderFields[iIndex].getDataType();
			Object objValue = clHeaderView.getViewValue(views[iIndex],false);

			if(iDataType >= 20 && iDataType < 85 ){

				iDataType -= 4;
			}

			if(iFieldId < 5001 || (iFieldId >= 7000 && iFieldId < 8000))
			{
				if((iFieldId < 18 && iFieldId != 6 && iFieldId != 7) || (iFieldId >= 900 && iFieldId < 1000) || iFieldId >= 1000 && iFieldId < 5001 && iDataType > 0 && iDataType < 19 && iDataType >=5 && iDataType <=iMaxTags)
				{
					// Field 16 is exempt: being empty does not stop validation.
					if(!isFieldHasValue(views[iIndex],objValue,iDataType)){
						if(iFieldId != 16) {
							views[iIndex].requestFocus();
							showMandatoryMsg(clHeaderFields[iIndex].getDisplayName());
							return false;
						}
					}else{
						if(iFieldId == 2 ) {
							// The account-date range check runs only when accounts are not
							// open-ended.
							if(!CLMainActivity.getInstance().isOpenEndedAccts()&&!isValidAccDate((String)objValue,false,false))
								return false;

						}else  if(iFieldId == 5){
							String sDateFormat = "dd/MM/yyyy";
							if (!isValidDate((String) objValue, sDateFormat)) {
								CLUIUtil.showWarningMsg(String.format(getContext().getString(R.string.invalid_date_format), sDateFormat), getContext());
								return false;
							}
						}

					}

				}
				else if (clHeaderFields[iIndex].getType() == 4 ){
					if(!isFieldHasValue(views[iIndex],objValue,iDataType)){
						views[iIndex].requestFocus();
						showMandatoryMsg(clHeaderFields[iIndex].getDisplayName());
						return false;
					}
				}
				else if (iDataType == 4 ){
					String sDateFormat = "dd/MM/yyyy";
					if(isFieldHasValue(views[iIndex],objValue,iDataType)) {
						if (!isValidDate((String) objValue, sDateFormat)) {
							CLUIUtil.showWarningMsg(String.format(getContext().getString(R.string.invalid_date_format), sDateFormat), getContext());
							return false;
						}
					}
				}
				else if (iDataType == 18) {
					if(isFieldHasValue(views[iIndex],objValue,iDataType)) {
						if(!isValidTime((String)objValue) ){
							CLUIUtil.showWarningMsg(String.format(getContext().getString(R.string.invalid_time_format),"hh:mm:ss"  ), getContext());
							return  false;
						}
					}
				}

			}

		}
		return true;
	}

	public boolean isValidTime(String sTime){
		boolean isValid = false;
		int ss=0;
		// position of the colon before the seconds part, if any
		int iSecColon = sTime.indexOf(':',sTime.indexOf(':')+1);
		// Throws NumberFormatException when the text has no colon or a part is not numeric;
		// StringIndexOutOfBounds when indexOf returns -1 and substring(0,-1) is taken.
		int hh =Integer.parseInt(sTime.substring(0,sTime.indexOf(':') ));
		int mm =Integer.parseInt(iSecColon>0 ? sTime.substring(sTime.indexOf(':')+1,iSecColon) : sTime.substring(sTime.indexOf(':')+1));

		if(iSecColon>0)
			ss=Integer.parseInt(sTime.substring(sTime.lastIndexOf(':')+1));
		// Each part is only bounded above, so 24:60:60 passes and negative parts are not rejected.
		isValid = hh<=24 && mm<=60 && ss <=60 ;
		return isValid;
	}



	public boolean  isValidDate(String sDate,String sFormat){
		boolean isValid = false;
		SimpleDateFormat sdf = new SimpleDateFormat(sFormat, Locale.getDefault());
		Date testDate = null;
		try{
			 testDate = sdf.parse(sDate);
			// Formatting the parsed date back and comparing rejects lenient rollovers, e.g.
			// "31/02/2024" parses to 02/03/2024, which formats differently and so fails.
			if((sdf.format(testDate)).equals(sDate)){
				isValid = true;
			}
		}catch(ParseException e){
			isValid = false;
		}
		 return isValid;
	}


	public boolean isValidAccDate(String sDocumentDate,boolean isIgnorePrevYr,boolean isIgnoreEndYr){
		boolean isValid = false;
		// Returns null for an empty or unparsable string, and calDocDate.setTime then fails;
		// callers pass only values that already hold text.
		Date dDocumentDate =getFormattedDate(sDocumentDate,"dd/MM/yyyy");
		Date dStartDate = new Date(CLMainActivity.getAccountDate());

		Calendar calEndDate = Calendar.getInstance();
		calEndDate.setTime(dStartDate);
		// Period end is one year on, back one month, at that month's last day: a start of
		// 01/04/2023 gives 31/03/2024.
		calEndDate.set(Calendar.YEAR, calEndDate.get(Calendar.YEAR) + 1);
		calEndDate.set(Calendar.MONTH,calEndDate.get(Calendar.MONTH)- 1);
		calEndDate.set(Calendar.DAY_OF_MONTH,calEndDate.getActualMaximum(Calendar.DAY_OF_MONTH));

		Calendar calStartDate = Calendar.getInstance();
		calStartDate.setTime(dStartDate);

		Calendar calDocDate = Calendar.getInstance();
		calDocDate.setTime(dDocumentDate);

		// isSameDate compares only the calendar day, so a document on the start or end day passes
		// even when its time of day lies outside the range.
		if( (!isIgnorePrevYr && !isSameDate(calDocDate, calStartDate) && dDocumentDate.before(dStartDate)) || (!isIgnoreEndYr && !isSameDate(calDocDate, calEndDate) && dDocumentDate.after(calEndDate.getTime()))){
			CLUIUtil.showWarningMsg(String.format(getContext().getString(R.string.invalid_account_date),sDocumentDate,DateFormat.format("dd/MM/yyyy", dStartDate),DateFormat.format("dd/MM/yyyy", calEndDate)), getContext());

		}else{
			isValid = true;
		}
		return isValid;
	}

	 public boolean isSameDate(Calendar date1, Calendar date2) {
		return date1.get(Calendar.ERA) == date2.get(Calendar.ERA) &&
				date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR) &&
				date1.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR);
	}

	public Date getFormattedDate(String sDate,String sFormat){
		if(sDate.length()>0){
			try {
				return new SimpleDateFormat(sFormat, Locale.getDefault()).parse(sDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public String getBatchValues(boolean isEditLineItem) {
		int iRows;
		short iCols;
		TableView clBody = getBodyTable();
		int iSelRow = clBody.getSelectedRowId();
		iRows = clBody.getRowsCount();
		iCols = clBody.getColumnsCount();
		short iTorCol = iCols;
		double dbValue = 0.0, dbUnitConv = 1.0;
		String sBatchNo;
		StringBuilder sValuesBuf = new StringBuilder();

		for (short r = 0; r < iRows; r++) {
			String sTorValue = clBody.getValueAt(r, iTorCol);
			// When editing, the selected row is left out so its old quantity is not counted again.
			if (isEditLineItem && r == iSelRow) {
				continue;
			}
			// Rows whose column past the last visible one holds a non-negative number are skipped;
			// a non-numeric value there throws.
			if (sTorValue != null && Integer.parseInt(sTorValue) >= 0)
				continue;

			sBatchNo = clBody.getValueAt(r, iBatchNoIndex);
			if (sBatchNo == null || sBatchNo.trim().length() <= 0)
				continue;
			if(iQtyIndex!=-1 )
			dbValue = Double.parseDouble(clBody.getValueAt(r, iQtyIndex));
			else
				dbValue=0;
			// Every row adds three values, batch, quantity and the fixed 1.0 conversion, each
			// followed by a comma.
			sValuesBuf.append(sBatchNo + "," + dbValue + "," + dbUnitConv + ",");
		}
		// The trailing comma is dropped; when no row qualifies the result is null, not an empty
		// string.
		return sValuesBuf.length() > 1 ? sValuesBuf.substring(0,
				sValuesBuf.length() - 1) : null;
	}


	@Override
	public void onScan(String sScanContent) {

		if(sScanContent != null){
          CLTransView clTransView = getBodyView();
			clTransView.getProductInfo(sScanContent);
        }
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		CLLogger.logInformationEvent("TransDashletView Detached..");
	
		// Clears the static instance so it no longer points at a view that has left the window.
		clInstance= null;
	}
}
