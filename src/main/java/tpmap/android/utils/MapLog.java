/*
 * Thin wrappers that pass the tag and message straight to Android's Log.
 */
package tpmap.android.utils;

import android.util.Log;

/**
 * 라이브러리 로그 출력.
 */
public class MapLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
