// Stand-in for the analytics SDK (see the class comment and the README).
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's StatService (the real one cannot be had here).
 * It sends and records nothing: each call only writes a log line.
 */
public class StatService {
	private static final String tag = "StatService";

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(tag, "onEvent " + eventId + " " + label);
	}

	/**
	 * The real SDK starts timing the page here; this stub only logs the page.
	 */
	public static void onResume(Context context) {
		Log.d(tag, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(tag, "onPause " + context.getClass().getSimpleName());
	}
}
