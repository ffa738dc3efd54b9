/*
 * Writes debug logs under one fixed tag. getLineInfo lets a message name the source line that
 * logged it.
 */
package com.ximalaya.subting.android.util;

import android.util.Log;

public class Logger {
	private static final String TAG = "app";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	/** The caller's file and line, as " (File.java:12)". */
	public static String getLineInfo() {
		// Index 0 is getLineInfo itself, so index 1 is its caller.
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		return " (" + caller.getFileName() + ":" + caller.getLineNumber() + ")";
	}
}
