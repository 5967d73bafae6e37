package com.zennoza.util;

import com.zennoza.Constants;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * String and date utility methods
 * 
 * 
 */
public class CLStringUtil {

	/**
	 * Constructor
	 */
	CLStringUtil() {

		super();
	}

	/**
	 * Method to format double to String with specified number of decimal places.
	 * 
	 * @param dValue
	 *            dValue
	 * @param byDecimalFormats
	 *            byDecimalFormats
	 */
	public static String toDecimalFormat(double dValue, byte byDecimalFormats) {

		DecimalFormat decFormat = null;

		// Zero or a negative count falls back to two decimal places, so the result always has a
		// decimal part. Example: 3.14159 with 3 gives "3.142".
		if (byDecimalFormats > 0) {
			StringBuffer sBuf = new StringBuffer();
			sBuf.append("0.");
			for (byte index = 0; index < byDecimalFormats; index++) {
				sBuf.append("0");
			}

			decFormat = new DecimalFormat(sBuf.toString());
		} else {
			decFormat = new DecimalFormat("0.00");
		}

		return decFormat.format(dValue);
	}

	/**
	 * This method will split the given input String into sub Strings.
	 * 
	 * @param inString
	 *            inString
	 * @param delimeter
	 *            delimeter
	 * @return String []
	 */
	public static String[] split(String inString, String delimeter) {

		String[] retAr = new String[0];

		try {
			Vector<String> vec = new Vector<String>();

			int indexA = 0;
			int indexB = inString.indexOf(delimeter);

			// Empty pieces between adjacent delimiters are skipped, but the last piece is always
			// added, even if empty. Example: "a,,b," with "," gives ["a","b",""].
			while (indexB != -1) {
				if (indexB > indexA) {
					vec.addElement(new String(inString.substring(indexA, indexB)));
				}

				indexA = indexB + delimeter.length();
				indexB = inString.indexOf(delimeter, indexA);
			}

			vec.addElement(new String(inString.substring(indexA, inString.length())));

			retAr = new String[vec.size()];

			for (int i = 0; i < vec.size(); i++) {
				retAr[i] = vec.elementAt(i).toString();
			}
		} catch (Exception e) {
			// do nothing
		}

		return retAr;
	}

	/**
	 * Converts string date to Day object
	 * 
	 * @param sDate
	 * @param byDateFormat
	 *            0- dd/mm/yy 1- mm/dd/yy
	 */
	public static Day getDateAsDayObject(String sDate, byte byDateFormat) {

		// Expects exactly two slashes; a missing slash or a non-numeric part throws. The year is
		// taken as written, so "05/03/24" gives year 24.
		int sindex = sDate.indexOf("/");
		int lindex = sDate.indexOf("/", sindex + 1);

		int dd;
		int mm;

		if (byDateFormat == 0) {
			dd = Integer.parseInt(sDate.substring(0, sindex));
			mm = Integer.parseInt(sDate.substring(sindex + 1, lindex));
		} else {
			mm = Integer.parseInt(sDate.substring(0, sindex));
			dd = Integer.parseInt(sDate.substring(sindex + 1, lindex));
		}

		int yy = Integer.parseInt(sDate.substring(lindex + 1));

		return new Day(yy, mm, dd);
	}

	/**
	 * Returns the start and end dates, in milliseconds, of the given period type.
	 * 
	 * @param lAccDate
	 * @param byPeriodType
	 * @return long[]
	 */
	public static long[] getDates(long lAccDate, byte byPeriodType) {

		long[] lDates = new long[2];

		// Returns [start, end] in milliseconds from the current time; clDay holds the account
		// date. An unknown period type leaves both values at 0.
		Calendar clDay = Calendar.getInstance();
		clDay.setTime(new Date(lAccDate));

		Calendar curDate = Calendar.getInstance();
		curDate.setTime(new Date(System.currentTimeMillis()));

		if (byPeriodType == Constants.LAST_MONTH) // previous month
		{
			// Month -1 in January rolls back to December of the previous year because Calendar is
			// lenient.
			curDate.set(Calendar.MONTH, curDate.get(Calendar.MONTH) - 1);
			curDate.set(Calendar.DAY_OF_MONTH, 1);

			if (curDate.getTime().getTime() < clDay.getTime().getTime()) {
				curDate = clDay;
			}

			lDates[0] = curDate.getTime().getTime();
			curDate.set(Calendar.DAY_OF_MONTH, curDate.getActualMaximum(Calendar.DAY_OF_MONTH));
			lDates[1] = curDate.getTime().getTime();
		} else if (byPeriodType == Constants.LAST_FORNIGHT) // L15 days
		{
			lDates[1] = curDate.getTime().getTime();

			// Day minus 14 may go below 1 and roll back into the previous month. Example: the 5th
			// gives day -9, about 14 days earlier.
			curDate.set(Calendar.DAY_OF_MONTH, curDate.get(Calendar.DATE) - 14);

			if (curDate.getTime().getTime() < clDay.getTime().getTime()) {
				curDate = clDay;
			}

			lDates[0] = curDate.getTime().getTime();
		} else if (byPeriodType == Constants.THIS_MONTH) // current month to date
		{
			// The end date is never earlier than the account date.
			if (curDate.getTime().getTime() < clDay.getTime().getTime()) {
				curDate = clDay;
			}

			lDates[1] = curDate.getTime().getTime();

			curDate.set(Calendar.DAY_OF_MONTH, 1);
			lDates[0] = curDate.getTime().getTime();
		} else if (byPeriodType == Constants.THIS_QUATER) // QTD
		{
			// Gives the first month of the quarter in 1-based terms. Example: August (7) gives 6,
			// then 7, and the month is set back to 6, which is July.
			int iStartMonth = curDate.get(Calendar.MONTH) / 3 * 3;
			if (iStartMonth == 0)
				iStartMonth = 1;
			else
				iStartMonth++;

			if (curDate.getTime().getTime() < clDay.getTime().getTime()) {
				curDate = clDay;
			}

			lDates[1] = curDate.getTime().getTime();

			curDate.set(Calendar.DAY_OF_MONTH, 1);

			curDate.set(Calendar.MONTH, iStartMonth - 1);
			lDates[0] = curDate.getTime().getTime();
		} else if (byPeriodType == Constants.THIS_WEEK) // WTD
		{
			lDates[1] = curDate.getTime().getTime();
			// Sets the start to the locale's first day of the week.
			curDate.set(Calendar.DAY_OF_WEEK, curDate.getFirstDayOfWeek());
			if (curDate.getTime().getTime() < clDay.getTime().getTime()) {
				curDate = clDay;
			}
			lDates[0] = curDate.getTime().getTime();
		} else if (byPeriodType == Constants.TODAY) // Today
		{
			lDates[0] = curDate.getTime().getTime();
			lDates[1] = curDate.getTime().getTime();
		} else if (byPeriodType == Constants.YEAR_TO_DATE) // F-S
		{
			lDates[0] = clDay.getTime().getTime();
			lDates[1] = curDate.getTime().getTime();
		}
		return lDates;
	}

}
