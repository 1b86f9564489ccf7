/*
 * Loads the bundled fallback tile image and balloon icon into instance fields, and offers static
 * helpers for plain HTTP GET requests and storage sizes. getBaseResource must run before
 * DEFAULT_IMAGE or BALLOON_ICON are read. get builds on getInputStream and always disconnects.
 */
package tpmap.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 공용 리소스(기본 타일 이미지, 말풍선 아이콘)와 네트워크, 저장소 유틸리티.
 */
public class CommonUtils {
	/** 아직 받지 못한 타일 대신 그리는 이미지 */
	public Bitmap DEFAULT_IMAGE;
	/** Balloon 배경 아이콘 */
	public Drawable BALLOON_ICON;

	/**
	 * 라이브러리에 포함된 기본 이미지를 읽는다.
	 * @return 두 이미지를 모두 읽었으면 true
	 */
	public boolean getBaseResource(Context context) {
		DEFAULT_IMAGE = readImage("default_tile.png");
		Bitmap balloon = readImage("balloon.png");
		// DEFAULT_IMAGE is assigned even on failure, and BALLOON_ICON keeps its old value when
		// either image is missing.
		if (DEFAULT_IMAGE == null || balloon == null)
			return false;
		BALLOON_ICON = new BitmapDrawable(context.getResources(), balloon);
		return true;
	}

	private Bitmap readImage(String name) {
		InputStream in = CommonUtils.class.getResourceAsStream(name);
		if (in == null)
			return null;
		try {
			// The result is null when the stream cannot be decoded as an image.
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * GET 연결을 연다. 호출한 쪽에서 읽고 disconnect 한다.
	 */
	public static HttpURLConnection getInputStream(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("GET");
		// connect throws IOException when the host cannot be reached.
		conn.connect();
		return conn;
	}

	/**
	 * GET 응답 본문. 없는 타일은 FileNotFoundException으로 전달된다.
	 */
	public static byte[] get(String url) throws IOException {
		HttpURLConnection conn = getInputStream(url);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			// Reads in 8 KB chunks until read reports the end of the stream.
			while ((read = in.read(buffer)) > 0)
				out.write(buffer, 0, read);
			in.close();
			return out.toByteArray();
		} finally {
			// Runs even when reading throws, so the connection is released in every case.
			conn.disconnect();
		}
	}

	public static long getTotalExternalMemorySize() {
		// Sizes are in bytes, taken from the file system that holds the external storage
		// directory.
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getTotalBytes();
	}

	public static long getAvailableExternalMemorySize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes();
	}

	public static long getTotalInternalMemorySize() {
		// Same as the external helpers, but measured on the data directory.
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getTotalBytes();
	}

	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getAvailableBytes();
	}
}
