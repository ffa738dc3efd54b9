package com.ximalaya.subting.android.util;

public class Utilities {
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
