package com.zennoza.ui;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Like AnalogClock, but digital.
 */

public class CLDigitalClock extends TextView {

	private Calendar mCalendar;

	private CLFormatChangeObserver mFormatChangeObserver;

	private Runnable mTicker;
	private Handler mHandler;

	private boolean mTickerStopped = false;

	private String mFormat = null;
	TextView txtDateView = null;
	String sUser = null;
	public CLDigitalClock(Context context) {
		super(context);
		initClock(context);
	}

	public void setDateView(TextView txtDateView){
		this.txtDateView = txtDateView;
	}
	
	public void setUser(String sUser){
		this.sUser = sUser;
	}

	/**
	 * Makes the observer of changes to any system setting, registered while the view is attached,
	 * so a switch between 12 and 24 hour time changes the format without rebuilding the view.
	 */
	private void initClock(Context context) {

		if(mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}

		mFormatChangeObserver = new CLFormatChangeObserver();

		setFormat();
	}

	@Override protected void onAttachedToWindow() {
		mTickerStopped = false;
		super.onAttachedToWindow();
		getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mFormatChangeObserver);
		mHandler = new Handler();

		/**
		 * requests a tick on the next hard-second boundary
		 */
		mTicker = new Runnable() {
			// Each tick first checks the stop flag, so the chain of posts ends after the view is
			// detached.
			public void run() {
				if (mTickerStopped) return;
				mCalendar.setTimeInMillis(System.currentTimeMillis());
				SpannableString sText = new SpannableString(DateFormat.format(mFormat, mCalendar).toString().toUpperCase());
				// a single-digit hour in 24H format gives a text shorter than 5 characters
				int iTimeEnd = Math.min(5, sText.length());
				// The first five characters, the "h:mm" or "k:mm" part, are drawn at 65dp. In 12
				// hour mode the rest, the space and the AM/PM marker, is drawn at 20dp.
				sText.setSpan(new AbsoluteSizeSpan(65, true), 0, iTimeEnd, 0);
				if (!is24HourMode()) {
					sText.setSpan(new AbsoluteSizeSpan(20, true),iTimeEnd, sText.length(), 0);
				}
				setText(sText);  
				if(txtDateView != null && sUser != null){
					txtDateView.setText(DateFormat.format("EEE dd MMM yy", mCalendar).toString()+ " | " + sUser);
				}
				invalidate();
				long now = SystemClock.uptimeMillis();
				// Rounds up to the next whole second of uptime. For now = 12345, next = 12345 +
				// 655 = 13000.
				long next = now + (1000 - now % 1000);
				mHandler.postAtTime(mTicker, next);
			}
		};
		mTicker.run();
	}

	@Override protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mTickerStopped = true;
		getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
	}

	/**
	 * Returns if the hours are in 24H format.
	 * 
	 * @return (Boolean) True if in 24H format false otherwise.
	 */

	private boolean is24HourMode() {
		return DateFormat.is24HourFormat(getContext());
	}

	/**
	 * Determines the format that should be used when displaying the time.
	 */

	private void setFormat() {
		if(is24HourMode()) {
			// "k" gives hours 1 to 24, with no leading zero.
			mFormat = "k:mm";
		}else {
			mFormat = "h:mm AA"; 
		}
	}

	private class CLFormatChangeObserver extends ContentObserver {
		public CLFormatChangeObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			setFormat();
		}
	}
}
