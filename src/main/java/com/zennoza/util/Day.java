package com.zennoza.util;

/**
 * A calendar date held as year, month (1-based) and day of month, taken as given.
 */
public class Day {

	private final int iYear;
	private final int iMonth;
	private final int iDay;

	/**
	 * @param iYear
	 *            year as written (a two-digit year stays two-digit)
	 * @param iMonth
	 *            month, 1 for January
	 * @param iDay
	 *            day of month
	 */
	public Day(int iYear, int iMonth, int iDay) {

		// There is no range or calendar check, so month 13 or 31 February are stored as given.
		this.iYear = iYear;
		this.iMonth = iMonth;
		this.iDay = iDay;
	}

	public int getYear() {

		return iYear;
	}

	/**
	 * Month, 1 for January.
	 */
	public int getMonth() {

		return iMonth;
	}

	public int getDay() {

		return iDay;
	}
}
