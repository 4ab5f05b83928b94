/*
 * Defines the app's shared date formats. Each output formatter holds a pattern and a UTC flag, and
 * builds a new SimpleDateFormat in the device locale on every request. The input patterns are
 * tried in order when parsing. DATE_TYPE selects whether the start or the end date tokens are
 * replaced.
 */
package com.obvizo.v2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class CommonConstants {

	/**
	 * An output date format; durations are formatted in UTC
	 */
	public static class DateOutputFormatter {
		/**
		 * Kept as a pattern rather than a DateFormat, so each getDateFormat call returns its own
		 * instance and no format object is shared between callers.
		 */
		private final String mPattern;
		/**
		 * When true, the format renders in UTC, so a millisecond count prints as elapsed time. For
		 * example, 125000 ms prints as 02:05 with mm:ss, whatever the device's time zone.
		 */
		private final boolean mUtc;

		DateOutputFormatter(String pattern, boolean utc) {
			mPattern = pattern;
			mUtc = utc;
		}

		public DateFormat getDateFormat() {
			DateFormat format = new SimpleDateFormat(mPattern, Locale.getDefault());
			if (mUtc)
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
			return format;
		}
	}

	/**
	 * The mm:ss and HH:mm:ss formatters are UTC duration formats. The others print wall-clock
	 * times and dates in the device's time zone.
	 */
	public static final DateOutputFormatter DATE_OUTPUT_FORMATTER_mmss = new DateOutputFormatter("mm:ss", true);
	public static final DateOutputFormatter DATE_OUTPUT_FORMATTER_HHmmss = new DateOutputFormatter("HH:mm:ss", true);
	public static final DateOutputFormatter DATE_OUTPUT_FORMATTER_HHmm = new DateOutputFormatter("HH:mm", false);
	public static final DateOutputFormatter DATE_OUTPUT_FORMATTER_hmmaa = new DateOutputFormatter("h:mm aa", false);
	public static final DateOutputFormatter DATE_OUTPUT_FORMATTER_GB_DATETXT1 = new DateOutputFormatter("EEEE d MMMM yyyy", false);
	public static final DateOutputFormatter DATE_OUTPUT_FORMATTER_GB_DATETXT2 = new DateOutputFormatter("dd/MM/yyyy", false);

	/**
	 * The input date patterns, most precise first
	 */
	public static final String[] FORMATERS = {
		"yyyy-MM-dd'T'HH:mm:ssXXX",
		"yyyy-MM-dd'T'HH:mm:ss",
		"yyyy-MM-dd HH:mm:ss",
		"yyyy-MM-dd"
	};

	public enum DATE_TYPE { START, END }
}
