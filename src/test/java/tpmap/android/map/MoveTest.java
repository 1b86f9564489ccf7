/*
 * Drives a started map through synthetic gestures and API calls, then checks its centre, zoom
 * level, listener events, projection and rotation. Before each test the map is brought past the
 * start check, given a RecordingListener and drawn once, and the listener is then emptied so each
 * test sees only its own events. Touch, tap and drag helpers come from MapTestSupport. The main
 * looper is idled or stepped one task at a time so posted animation and fling frames run before
 * the assertions. Centres are compared within two map units, because pixel moves are converted to
 * map units.
 */
package tpmap.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import tpmap.android.map.overlay.Polygon;
import tpmap.android.utils.Projection;

/** Gestures, zoom, position, map type and display, rotation. */
@RunWith(RobolectricTestRunner.class)
public class MoveTest extends MapTestSupport {
	/**
	 * The toast text expected when setZoomLevel is given a level below the minimum.
	 */
	private static final String NO_LEVEL = "더이상 확대/축소 레벨이 없습니다.";
	private TPMap map;
	private RecordingListener listener = new RecordingListener();
	/**
	 * Floats, so a view with an odd width or height keeps its half-pixel centre.
	 */
	private float cx, cy;

	@Before
	public void start() throws Exception {
		map = startBehindTheCheck();
		map.dispatchMapEvent(listener);
		draw(map);
		// Setup's dispatch and first draw may already have recorded events, and the tests read
		// events by index.
		listener.events.clear();
		cx = map.getWidth() / 2f;
		cy = map.getHeight() / 2f;
	}

	private static void idle() {
		// The main looper is paused, so queued work, such as animation steps, runs only when it is
		// idled here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertCentre(float x, float y) {
		// The tolerance is two map units, one pixel at zoom level 10.
		assertEquals(x, map.getMapCenter().getX(), 2);
		assertEquals(y, map.getMapCenter().getY(), 2);
	}

	@Test
	public void dragPansAndStopsAtTheEdge() {
		Coord start = map.getMapCenter();
		// At zoom level 10 one pixel is two units, so a 40 by 60 pixel drag moves the centre by 80
		// and 120 units, with x falling and y rising.
		drag(map, 100, 200, 140, 260);	// right and down: the centre moves west and north
		assertCentre(start.getX() - 40 * 2, start.getY() + 60 * 2);
		draw(map);
		assertTrue(listener.events.contains("bounds"));

		float edge = 500000 + cx * 2;	// the centre at which the view's left side is on the map's edge
		// The centre starts 10 units past the edge centre.
		map.setMapCenter(new Coord(edge + 10, start.getY()));
		// A 100 pixel drag to the right would move 200 units west, but the centre stops at the
		// edge.
		drag(map, 100, 200, 200, 200);
		assertCentre(edge, start.getY());
	}

	@Test
	public void flingKeepsMovingAfterRelease() {
		touch(map, MotionEvent.ACTION_DOWN, 50, 200);
		// Moves at x 90, 130, 170 and 210, 10 ms apart, then the up event at 250: about 4 pixels
		// per millisecond to the right.
		for (int x = 90; x <= 250; x += 40) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			touch(map, x < 250 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x, 200);
		}
		float released = map.getMapCenter().getX();
		// Twenty 16 ms frames, each running one posted fling step.
		for (int frame = 0; frame < 20; frame++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// A rightward fling keeps moving the centre west after release, here by more than 10
		// units.
		assertTrue(map.getMapCenter().getX() < released - 10);
	}

	@Test
	public void tapsAndPressesReachTheListener() {
		tap(map, 30, 40);
		assertEquals("touch 30,40", listener.events.get(0));

		longPress(map, 60, 70);
		assertEquals("longTouch 60,70", listener.events.get(1));
		assertEquals(2, listener.events.size());
		// Advances the clock 400 ms before the double tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

		doubleTap(map, cx, cy);
		assertTrue(listener.events.contains("doubleTouch " + (int) cx + "," + (int) cy));
		// The double tap at the centre also zooms in one level, from 10 to 11.
		assertEquals(11, map.getZoomLevel());
	}

	@Test
	public void twoFingersPinchInAndTapOut() {
		// The second finger's index, 1, is shifted into the pointer-index bits of the action.
		int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		touch(map, MotionEvent.ACTION_DOWN, 150, 200);
		touch(map, pointerDown, 150, 200, 170, 200);
		// Eight moves that spread the fingers from 20 to 180 pixels apart.
		for (int step = 1; step <= 8; step++)
			touch(map, MotionEvent.ACTION_MOVE, 150 - 10 * step, 200, 170 + 10 * step, 200);
		touch(map, pointerUp, 70, 200, 250, 200);
		touch(map, MotionEvent.ACTION_UP, 70, 200);
		idle();
		assertTrue(listener.events.contains("multiTouch 2"));
		// Spreading two fingers zooms in one level.
		assertEquals(11, map.getZoomLevel());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// Two fingers down and up without moving: a two-finger tap, which zooms back out from 11
		// to 10.
		touch(map, MotionEvent.ACTION_DOWN, 150, 200);
		touch(map, pointerDown, 150, 200, 170, 200);
		touch(map, pointerUp, 150, 200, 170, 200);
		touch(map, MotionEvent.ACTION_UP, 150, 200);
		idle();
		assertEquals(10, map.getZoomLevel());
	}

	@Test
	public void zoomLevels() {
		map.zoomIn();
		idle();
		assertEquals(11, map.getZoomLevel());
		// The number in each zoom event equals getLevel after the step, which here is 15 minus the
		// zoom level: zoom 11 gives 4 and zoom 10 gives 5.
		assertTrue(listener.events.contains("zoomIn 4"));
		map.zoomOut();
		idle();
		assertEquals(10, map.getZoomLevel());
		assertTrue(listener.events.contains("zoomOut 5"));

		// A level below the minimum is refused with the toast.
		map.setZoomLevel(map.getMinZoomLevel() - 1);
		assertEquals(NO_LEVEL, ShadowToast.getTextOfLatestToast());
		// A level above the maximum is ignored, so the zoom stays at 10.
		map.setZoomLevel(map.getMaxZoomLevel() + 1);
		assertEquals(10, map.getZoomLevel());

		// Level 3 is zoom 12, following the same 15 minus zoom rule.
		map.setLevel(3);
		assertEquals(12, map.getZoomLevel());
		assertEquals(3, map.getLevel());

		map.setZoomLevel(map.getMaxZoomLevel() - 1);	// the last steps in and out are animated too
		map.zoomIn();
		idle();
		assertTrue(listener.events.contains("zoomIn 1"));
		map.setZoomLevel(map.getMinZoomLevel() + 1);
		map.zoomOut();
		idle();
		// Going from zoom 14 to the minimum plus one is itself reported as zoomOut 12, and the
		// animated step to the minimum adds zoomOut 13.
		assertEquals(Arrays.asList("zoomOut 12", "zoomOut 13"), listener.events.subList(listener.events.size() - 2, listener.events.size()));
	}

	@Test
	public void position() {
		Coord centre = new Coord(960000, 1950000);
		map.setMapCenter(centre);
		// Changing either the Coord that was passed in or the one returned leaves the map centre
		// at 960000,1950000.
		centre.add(1000, 1000);
		map.getMapCenter().add(1000, 1000);
		assertCentre(960000, 1950000);

		map.AnimateTo(0, 0);	// clamped to the south-west corner of the extent
		idle();
		assertCentre(500000, 1400000);

		float width = map.getWidth() * 100;	// fits at 100 units per pixel: level 4 has 128, level 5 64
		map.setZoomToExtent(new Bounds(900000, 1900000, 900000 + width, 1900010));
		assertEquals(4, map.getZoomLevel());
		// The extent's middle: x plus half the width, and y halfway between 1900000 and 1900010.
		assertCentre(900000 + width / 2, 1900005);

		map.refreshSize();
		draw(map);
		Bounds bounds = map.getMapBounds();
		assertEquals(900000 + width / 2, bounds.getCenter().getX().floatValue(), 1);
		// At level 4 each pixel spans 128 units, so the drawn bounds are at least the view width
		// times 128.
		assertTrue(bounds.getWidth() >= map.getWidth() * 128);
	}

	@Test
	public void mapTypeAndDisplay() throws Exception {
		assertTrue(map.setMultiLang(TPMap.LangType.TYPE_CHIKOR));
		connect(map, true);
		// Waits until level 10 tiles are requested under the chikor path.
		idleUntil(() -> draw(map) != null && servers.requests.stream().anyMatch(r -> r.startsWith("/tiles/chikor/normal/l10/")));
		assertTrue(map.setMultiLang(TPMap.LangType.TYPE_JAPANESE));	// the hybrid map
		// After switching to the Japanese type, the download manager's base tile info is the map's
		// own Japanese tile info object.
		assertSame(field(map, "tileInfoJanMap"), field(field(map, "downloadManager"), "baseTileInfo"));
		idleUntil(() -> draw(map) != null && servers.requests.stream().anyMatch(r -> r.startsWith("/tiles/japanese/normal/l10/")));
		map.setMultiLang(TPMap.LangType.TYPE_JAPANESE);	// toggles it off again
		assertEquals(TPMap.CHIKOR_MAP, field(map, "currentMapType"));

		map.setMapResolution(TPMap.NORMAL_BIC_FONT);
		draw(map);
		Coord right = map.getProjection().toCoord(new Pixel(cx + 100, cy));
		// At this resolution, 100 pixels right of the centre is 50 units: 0.5 units per pixel
		// instead of 2.
		assertEquals(100 * 0.5f, right.getX() - map.getMapCenter().getX(), 0.01f);
		assertEquals(1024, field(map, "resizedMapSize"));
		map.setMapResolution(TPMap.HD_RESOLUTION);
		// HD resolution lowers the maximum zoom to 13.
		assertEquals(13, map.getMaxZoomLevel());

		TPMap japaneseOnly = startExample().map;
		// Initialized with only the second permission, which StartTest uses for Japanese.
		initialize(japaneseOnly, false, true);
		// The Chinese type is refused, and the map stays on the Japanese map.
		assertFalse(japaneseOnly.setMultiLang(TPMap.LangType.TYPE_CHINESE));
		assertEquals(TPMap.JAPANESE_MAP, field(japaneseOnly, "currentMapType"));
	}

	@Test
	public void rotation() {
		Projection projection = map.getProjection();
		// A 40 pixel square whose middle is 150 pixels right of the centre, placed before the
		// turn.
		map.getOverlays().add(new Polygon(new Coord[] { projection.toCoord(new Pixel(cx + 130, cy - 20)), projection.toCoord(new Pixel(cx + 170, cy - 20)),
				projection.toCoord(new Pixel(cx + 170, cy + 20)), projection.toCoord(new Pixel(cx + 130, cy + 20)) }, Color.BLUE, Color.BLUE, 1));
		map.setAngle(90);
		assertEquals(90, map.getAngle(), 0);
		Coord centre = map.getMapCenter();
		Pixel east = map.getProjection().toPixel(new Coord(centre.getX() + 100, centre.getY()));
		assertEquals(cx, east.getX().floatValue(), 0.01f);
		// After a 90 degree turn, east points up the screen: 100 units at 2 units per pixel puts
		// the point 50 pixels above the centre.
		assertEquals(cy - 50, east.getY().floatValue(), 0.01f);
		assertEquals(centre.getX() + 100, map.getProjection().toCoord(east).getX(), 0.01f);
		draw(map);
		// The first tap lands on the turned square and does not reach the map listener, while the
		// second, at the square's old place, does.
		tap(map, cx, cy - 150);	// where the square is drawn after the turn
		tap(map, cx + 150, cy);	// where it stood before
		assertEquals(Arrays.asList("touch " + (int) (cx + 150) + "," + (int) cy), listener.events);

		drag(map, 100, 200, 140, 200);
		// With the map turned, a 40 pixel rightward drag moves the centre 80 units north instead
		// of west.
		assertCentre(centre.getX(), centre.getY() + 40 * 2);
	}
}
