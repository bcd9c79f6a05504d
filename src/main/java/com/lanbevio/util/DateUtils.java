package com.lanbevio.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Utility class for date manipulations and tests. This class cannot be instantiated.
 */
public abstract class DateUtils {
	private DateUtils() {
	}

	/**
	 * Tests whether <code>date</code> is not less than <code>window</code> days old counting
	 * from now. This method can for instance be used to find documents recently modified:
	 * It suffices to ask whether the modification date is not less than 7 days old counting
	 * from now (&quot;does this document belong to documents that were recently modified&quot;).
	 *
	 * @param date date to be tested.
	 * @param window holds the days for which a date is considered not old.
	 */
	public static boolean isRecent(Date date, int window) {
		Calendar cal = Calendar.getInstance();

		// Example: with window 7 and now at Jan 10 12:00, the limit is Jan 3 12:00. Jan 3 11:00 is
		// not recent, and a date exactly at the limit is not recent either. A null date throws.
		cal.add(Calendar.DAY_OF_MONTH, -window);
		return date.after(cal.getTime());
	}

	/** 
	* Convenience method for returning the current year
	* @return current year
	*/ 
	public static int currentYear() { 
    	Calendar cal = Calendar.getInstance(); 
    	return cal.get(Calendar.YEAR); 
 	} 
	
	/**
	 * Get a field of a date as integer
	 * @param date date value
	 * @param calendarField calendar field as defined in {@link Calendar}
	 * @return the value of a dates given field
	 */
	public static int getField(Date date, int calendarField) {
		Calendar cal = Calendar.getInstance();

		cal.setTime(date);
		return cal.get(calendarField); 
	}

	/**
	 * Get the date representing the first of january of the current year
	 */
	public static Date getFirstOfJanuary() {
		Calendar calendar = Calendar.getInstance();

		// The time of day is kept, so the result is not midnight.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, 0);
		return calendar.getTime();
	}

	/**
	 * Get the date representing 31 december of the current year
	 */
	public static Date getEndOfYear() {
		Calendar calendar = Calendar.getInstance(); 

		// The time of day is kept here too, so the result is not the last instant of the year.
		calendar.set(Calendar.DAY_OF_MONTH, 31);
		calendar.set(Calendar.MONTH, 11);
		return calendar.getTime();
	}

	/**
	 * Create a date from String
	 *
	 * @param dateString the dateString to be parsed
	 * @param dateFormat format string to be used with {@link java.text.SimpleDateFormat}.
	 * @return a <code>Date</code> representation of the string or 
	*         <code>null</code> if the date string could not be
	*         parsed
	 */
	public static Date parseDateFromString(String dateString, String dateFormat) {
		if (dateString == null || dateFormat == null) return null;
		
		Date returnDate = null;
		try {
			 // A new formatter per call is needed because SimpleDateFormat is not thread-safe.
			 // Parsing is lenient and ignores trailing text. An invalid pattern also yields null,
			 // since every exception is caught.
			 returnDate = (new SimpleDateFormat(dateFormat)).parse(dateString);
		} catch (Exception e) {
			 
		}	
		return returnDate;
	}	

	/**
	 * creates a formatted date string from a given date.  Will
	 * return a null if either the date or format is null.
	 * @param date the date to format
	 * @param dateFormat format according to SimpleDateFormat
	 * @return the formatted date
	 */
	public static String formatDate(Date date, String dateFormat) {
		if (date == null || dateFormat == null) return null;
		// An invalid pattern throws IllegalArgumentException here.
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat); 
		return formatter.format(date);	
	}

}
