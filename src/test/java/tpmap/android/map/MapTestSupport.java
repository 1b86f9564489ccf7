package tpmap.android.map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import tpmap.android.network.xml.TileMapResourceParser;
import tpmap.android.utils.CommonUtils;
import tpmap.example.ExampleActivity;
import tpmap.stubs.StandInServers;

/**
 * Test support: the stand-in servers reached through the JVM's proxy settings, the example app,
 * and the step that begins a test behind the licence check.
 */
public abstract class MapTestSupport {
	protected StandInServers servers;

	@Before
	public void startServers() throws Exception {
		servers = new StandInServers(0);
		useProxy(servers.getPort());
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	protected static void useProxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Runs the main looper until the condition holds; the licence check runs on its own thread. */
	protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts the example app and waits until its map's licence check has been answered. */
	protected static ExampleActivity startExample() throws InterruptedException {
		final ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		idleUntil(() -> activity.initialized != null);
		return activity;
	}

	/**
	 * Begins behind the licence check: hands the map, as message 0 of its handler, the data set
	 * that InitializeThread sends after a passed check, with the permissions given.
	 */
	protected static void initialize(TPMap map, boolean chinese, boolean japanese) throws Exception {
		InitializeDataSet dataSet = new InitializeDataSet();
		CommonUtils commonUtils = new CommonUtils();
		commonUtils.getBaseResource(map.getContext());
		dataSet.setCommonData(commonUtils);
		for (int type = 0; type < 3; type++)
			dataSet.setBaseTileResourceInfo(type, new TileMapResourceParser(type).getXMLData_yun(type));
		dataSet.setMapAllow(0, chinese);
		dataSet.setMapAllow(2, japanese);
		send(map, dataSet);
	}

	protected static void send(TPMap map, InitializeDataSet dataSet) throws Exception {
		Field field = TPMap.class.getDeclaredField("mHandler2");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(map);
		handler.sendMessage(handler.obtainMessage(0, dataSet));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the map once, as a frame would, and returns what it drew. */
	protected static Bitmap draw(TPMap map) {
		Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Records the map's events as text, in order. */
	protected static class RecordingListener implements MapEventListener {
		public final List<String> events = new ArrayList<String>();

		public boolean onTouch(Pixel p) { return events.add("touch " + p.getX().intValue() + "," + p.getY().intValue()); }
		public boolean onDoubleTouch(Pixel p) { return events.add("doubleTouch " + p.getX().intValue() + "," + p.getY().intValue()); }
		public boolean onMultiTouch(Pixel[] p) { return events.add("multiTouch " + p.length); }
		public boolean onLongTouch(Pixel p) { return events.add("longTouch " + p.getX().intValue() + "," + p.getY().intValue()); }
		public boolean onChangeZoomLevel(boolean zoomIn, int level) { return events.add("zoomLevel " + level); }
		public boolean onMapInitializing(boolean ok) { return events.add("initializing " + ok); }
		public boolean onBoundsChange(Bounds bounds) { return events.add("bounds"); }
	}
}
