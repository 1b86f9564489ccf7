package tpmap.android.utils;

import android.util.Base64;

/**
 * 인증 키를 Base64 문자열로 변환한다.
 */
public class Base64Encoder {
	public static String toEncode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
