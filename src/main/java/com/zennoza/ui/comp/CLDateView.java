/*
 * Date entry field that keeps its date only as dd/MM/yyyy text and edits it through a
 * DatePickerDialog instead of typing. Taps on the field and on its right-end calendar icon share
 * one listener that opens the dialog. The dialog starts at the current text's date, or at today
 * when that text is empty or unparsable. The picked date is written back as text, which getDate
 * and getDateAsLong parse on demand.
 */
package com.zennoza.ui.comp;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import com.zennoza.ui.R;
import com.zennoza.util.CLLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CLDateView extends CLCompoundEditView {

	/**
	 * Pattern shared by display, parsing and the picker, so changing it changes which text getDate
	 * accepts.
	 */
	String sDateFormat = "dd/MM/yyyy";

	public CLDateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CLDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CLDateView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.calendar, 0);
		CLListener clListener = new CLListener();
		setDrawableClickListener(clListener);
		setInputType(InputType.TYPE_DATETIME_VARIATION_DATE);
		setMinimumWidth(120);
		// Without focus the field cannot be typed into, so a tap goes to the click listener and
		// opens the picker.
		setFocusable(false);
		setOnClickListener(clListener);
	}

	public void setCurrentDate() {
		setText(DateFormat.format(sDateFormat, Calendar.getInstance()));
	}

	public void setDate(String sDate) {
		try {
			SimpleDateFormat dateFormater = new SimpleDateFormat(sDateFormat);
			// Parsing then formatting normalises the input, so "5/3/2024" becomes "05/03/2024"; on
			// a parse failure the text is left unchanged.
			setText(dateFormater.format(dateFormater.parse(sDate)));
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public Date getDate() {
		Date dtReturn = null;
		try {
			SimpleDateFormat dateFormater = new SimpleDateFormat(sDateFormat);
			dtReturn = dateFormater.parse(getText().toString().trim());
		}
		catch (Exception e) {
			CLLogger.logErrorEvent(e.toString());
		}
		// Null when the text is empty or does not match the pattern; the failure is logged, not
		// thrown.
		return dtReturn;
	}

	public long getDateAsLong() {
		long lReturn = 0;
		Date dtDate = getDate();
		if (dtDate != null) {
			lReturn = dtDate.getTime();
		}
		return lReturn;
	}

	private class CLListener implements IDrawableClickListener, DatePickerDialog.OnDateSetListener, OnClickListener {

		@Override
		public void onClickDrawable(View v) {
			showDatePicker();
		};

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Starts from now; the month is zero-based in both DatePicker and Calendar, so it
			// passes straight through.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			cal.set(Calendar.YEAR, year);
			setText(DateFormat.format(sDateFormat, cal));
		}

		public void showDatePicker() {
			Calendar c = Calendar.getInstance();
			String sDate = getText().toString().trim();
			if (sDate.length() > 0) {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(sDateFormat, Locale.getDefault());
					c.setTime(sdf.parse(sDate));
				}
				catch (ParseException e) {
					e.printStackTrace();
				}
			}
			DatePickerDialog datePicker = new DatePickerDialog(getContext(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
																					c.get(Calendar.DAY_OF_MONTH));
			datePicker.show();
		}

		@Override
		public void onClick(View v) {
			showDatePicker();
		};
	}
}
