package com.galvetia.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates as text in a given pattern.
 */
public class DateUtil {

	public static String getCurrentDate() {
		return getCurrentDateTime("yyyyMMdd");
	}

	public static String getCurrentDateTime() {
		return getCurrentDateTime("yyyyMMddHHmmss");
	}

	public static String getCurrentDateTime(String pattern) {
		return format(System.currentTimeMillis(), pattern);
	}

	/**
	 * Each call builds its own SimpleDateFormat because that class is not thread-safe. Time is
	 * epoch milliseconds, formatted in the default time zone.
	 */
	public static String format(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * Adds days to a date written in the pattern and returns it in the same pattern.
	 */
	public static String addDays(String date, int days, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		Calendar cal = Calendar.getInstance();
		try {
			// Parsing is lenient by default, so day 30 of February rolls into March instead of
			// failing.
			cal.setTime(format.parse(date));
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
		// A negative count moves backwards, and month and year ends roll over.
		cal.add(Calendar.DATE, days);
		return format.format(cal.getTime());
	}

	/**
	 * Seconds from the first date to the second, both written in the pattern.
	 */
	public static long differenceSeconds(String from, String to, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		try {
			// Integer division cuts toward zero, and the result is negative when to is earlier.
			// With pattern HHmmss, from 000000 to 000130 gives 90.
			return (format.parse(to).getTime() - format.parse(from).getTime()) / 1000L;
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
