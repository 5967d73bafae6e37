package com.zennoza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.Locale;

/** The periods of the dashlets, clamped to the account date. */
public class CLStringUtilTest {

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms. The long keeps multiples such as 400 * DAY
	 * (34,560,000,000) from overflowing int.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;

	@Test
	public void everyPeriodStartsNoEarlierThanALaterAccountDate() {
		// A day ahead of now, so periods computed from now would start before the account date.
		long lAccDate = System.currentTimeMillis() + DAY;
		// last month, last 15 days, this week: the start is clamped to the account date
		for (byte byType : new byte[] { 1, 2, 5 }) {
			// Index 0 is the period's start and index 1 its end.
			assertEquals("period " + byType, lAccDate, CLStringUtil.getDates(lAccDate, byType)[0]);
		}
		// this month, this quarter: the end is never earlier than the account date
		for (byte byType : new byte[] { 3, 4 }) {
			long[] lDates = CLStringUtil.getDates(lAccDate, byType);
			assertEquals("period " + byType, lAccDate, lDates[1]);
			assertTrue("period " + byType, lDates[0] <= lDates[1]);
		}
		// year to date starts at the account date; today is now
		assertEquals(lAccDate, CLStringUtil.getDates(lAccDate, (byte) 7)[0]);
		// Only 'today' ignores the account date: start and end are both the current time.
		long[] lToday = CLStringUtil.getDates(lAccDate, (byte) 6);
		assertEquals(lToday[0], lToday[1]);
		assertTrue(Math.abs(lToday[0] - System.currentTimeMillis()) < DAY);
	}

	@Test
	public void theWeekAskedOnItsFirstDayStartsToday() {
		Locale clLocale = Locale.getDefault();
		try {
			// a locale whose week starts on today's weekday
			String[] sDays = { "sun", "mon", "tue", "wed", "thu", "fri", "sat" };
			// The Unicode "fw" extension sets the week's first day. DAY_OF_WEEK runs 1 (Sunday) to
			// 7, so minus 1 indexes sDays.
			Locale.setDefault(Locale.forLanguageTag("en-US-u-fw-" + sDays[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]));
			// 400 days back, so the account date cannot clamp the week.
			long[] lWeek = CLStringUtil.getDates(System.currentTimeMillis() - 400 * DAY, (byte) 5);
			assertEquals(lWeek[1], lWeek[0]);
		} finally {
			// Restored so later tests see the original default locale.
			Locale.setDefault(clLocale);
		}
	}

	@Test
	public void anEarlierAccountDateLeavesThePeriodAlone() {
		// Well before any period, so no clamping applies.
		long lAccDate = System.currentTimeMillis() - 400 * DAY;
		long[] lFortnight = CLStringUtil.getDates(lAccDate, (byte) 2);
		// DAY / 24 is one hour (3,600,000 ms), plus 1 ms, allowing a daylight-saving shift within
		// the 14 days.
		assertEquals(14 * DAY, lFortnight[1] - lFortnight[0], DAY / 24 + 1);
	}
}
