package com.obvizo.v2.core.common.utils;

import android.os.Build;
import android.preference.PreferenceManager;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	public static final String PREF_USE_MILES = "useMiles";

	public static boolean isStringValid(String s) {
		return s != null && s.length() > 0 && !s.equals("null");
	}

	public static boolean isStringNonNull(String s) {
		return s != null && s.length() > 0;
	}

	/**
	 * Parses a date with the first of the patterns that reads it
	 * @return the date, or null when the string is null, empty or unparsable
	 */
	public static Date parseDate(String date, String[] patterns) {
		if (!isStringNonNull(date))
			return null;
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern, Locale.US).parse(date);
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return null;
	}

	/**
	 * Replaces the [DATE_START] and [HOUR_START] (or [DATE_END] and [HOUR_END]) tokens of a language pattern
	 */
	public static String replaceTokensWithFormattedDate(String pattern, Date date, CommonConstants.DATE_TYPE type) {
		if (pattern == null || date == null)
			return pattern;
		String hourFormat = "us".equals(Settings.getLang()) ? CommonConstants.DATE_OUTPUT_FORMATTER_hmmaa.getDateFormat().format(date)
				: CommonConstants.DATE_OUTPUT_FORMATTER_HHmm.getDateFormat().format(date);
		return pattern.replace("[DATE_" + type.name() + "]", CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT1.getDateFormat().format(date))
				.replace("[HOUR_" + type.name() + "]", hourFormat);
	}

	public static String replaceTokensWithFormattedDates(String pattern, Date start, Date end) {
		return replaceTokensWithFormattedDate(replaceTokensWithFormattedDate(pattern, start, CommonConstants.DATE_TYPE.START), end, CommonConstants.DATE_TYPE.END);
	}

	public static boolean useMilesFromPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(GBApplication.getAppContext()).getBoolean(PREF_USE_MILES, false);
	}

	public static float convertKmIntoMiles(float km) {
		return km * 0.621371f;
	}

	/**
	 * Reads the stream to its end, and closes it
	 */
	public static byte[] readFully(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; )
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	public static boolean hasJellyBean_API16() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}
