/*
 * Static helpers for network state and for converting screen measures.
 */
package com.ximalaya.subting.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ToolUtil {
	public static boolean isConnectToNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null info, which counts as offline.
		return info != null && info.isConnected();
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dp2px(Context context, float dp) {
		// Rounds to the nearest pixel. Example: 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
