/*
 * Wraps android.util.Log, passing a null message on as the text "null" through String.valueOf.
 */
package com.obvizo.v2.core.common.utils;

import android.util.Log;

public class GBLog {

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, String.valueOf(msg), t);
	}

	/**
	 * Logged at warning level with a "!!! " prefix; string concatenation turns a null message into
	 * "!!! null".
	 */
	public static void important(String tag, String msg) {
		Log.w(tag, "!!! " + msg);
	}
}
