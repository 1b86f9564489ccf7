package tpmap.android.map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import tpmap.android.network.MapManager;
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
	/** Maps started by a test; their downloads are stopped after it, so none reaches the next test. */
	private static final List<TPMap> started = new ArrayList<TPMap>();

	@Before
	public void startServers() throws Exception {
		servers = new StandInServers(0);
		useProxy(servers.getPort());
	}

	@After
	public void stopServers() {
		for (TPMap map : started)
			map.stopView();
		started.clear();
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
		started.add(activity.map);
		return activity;
	}

	/** The example's map behind the licence check, without the example's overlays and network. */
	protected static TPMap startBehindTheCheck() throws Exception {
		TPMap map = startExample().map;
		map.removeAllOverlays();
		connect(map, false);
		initialize(map, true, true);
		return map;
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
		Field field = TPMap.class.getDeclaredField("mHandler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(map);
		handler.sendMessage(handler.obtainMessage(0, dataSet));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets the device's network connected or not (Robolectric's default: not). */
	protected static void connect(TPMap map, boolean on) {
		ConnectivityManager manager = (ConnectivityManager) map.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	protected static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	protected static MapManager mapManager(TPMap map) throws Exception {
		return (MapManager) field(map, "mapManagerBase");
	}

	/** The column and row of the tile under the map centre at a level, as the tile server counts them. */
	protected static int[] centreTile(TPMap map, int level) {
		float size = 256 * 2048f / (1 << level);
		return new int[] { (int) ((map.getMapCenter().getX() - 500000) / size), (int) ((2448576 - map.getMapCenter().getY()) / size) };
	}

	/** Draws until the map's memory cache holds the tile at the centre of the level. */
	protected static void awaitCentreTile(TPMap map, int level) throws Exception {
		final int[] tile = centreTile(map, level);
		final MapManager manager = mapManager(map);
		idleUntil(() -> {
			draw(map);
			return manager.getMap(level, tile[0], tile[1]) != null;
		});
	}

	protected static void touch(TPMap map, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		map.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Two fingers: the first one at (x1, y1), the second at (x2, y2). */
	protected static void touch(TPMap map, int action, float x1, float y1, float x2, float y2) {
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
		}
		coords[0].x = x1;
		coords[0].y = y1;
		coords[1].x = x2;
		coords[1].y = y2;
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		map.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A slow drag that ends at rest, so it is no fling. */
	protected static void drag(TPMap map, float fromX, float fromY, float toX, float toY) {
		touch(map, MotionEvent.ACTION_DOWN, fromX, fromY);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		touch(map, MotionEvent.ACTION_MOVE, toX, toY);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		touch(map, MotionEvent.ACTION_MOVE, toX, toY);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		touch(map, MotionEvent.ACTION_UP, toX, toY);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap: down and up at one point, then time enough that the next tap is not a double tap. */
	protected static void tap(TPMap map, float x, float y) {
		touch(map, MotionEvent.ACTION_DOWN, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		touch(map, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** Two taps within the double-tap time, at one point. */
	protected static void doubleTap(TPMap map, float x, float y) {
		touch(map, MotionEvent.ACTION_DOWN, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		touch(map, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		touch(map, MotionEvent.ACTION_DOWN, x, y);
		touch(map, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	protected static void longPress(TPMap map, float x, float y) {
		touch(map, MotionEvent.ACTION_DOWN, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		touch(map, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Asserts an RGB colour within the rounding of the 16-bit tiles. */
	protected static void assertColor(int expected, int actual) {
		assertTrue(String.format("expected %06x, was %06x", expected & 0xffffff, actual & 0xffffff), close(expected, actual));
	}

	protected static boolean close(int expected, int actual) {
		for (int shift = 0; shift < 24; shift += 8)
			if (Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff)) > 8)
				return false;
		return true;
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
		public boolean onChangeZoomLevel(boolean zoomIn, int level) { return events.add((zoomIn ? "zoomIn " : "zoomOut ") + level); }
		public boolean onMapInitializing(boolean ok) { return events.add("initializing " + ok); }
		public boolean onBoundsChange(Bounds bounds) { return events.add("bounds"); }
	}
}
