/*
 * Renders overlays, markers and child views on a started map with native graphics, reads pixels
 * from the drawn frames, and taps to see whether an overlay's listener or the map's listener hears
 * each event. Shapes are placed by pixel offset from the view centre: at turns an offset into a
 * map coordinate through the current projection. add attaches the shared listener, which appends
 * each event name and its overlay to heard. A frame is drawn before pixel reads and before taps
 * whose hit test depends on the last drawing. The measuring test reads the finished measurement
 * out of the map's private measuring layer through reflection.
 */
package tpmap.android.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import tpmap.android.map.overlay.Balloon;
import tpmap.android.map.overlay.Circle;
import tpmap.android.map.overlay.Marker;
import tpmap.android.map.overlay.MarkersLayer;
import tpmap.android.map.overlay.Overlay;
import tpmap.android.map.overlay.OverlayEventListener;
import tpmap.android.map.overlay.Polygon;
import tpmap.android.map.overlay.Polyline;
import tpmap.android.map.overlay.Rectangul;

/** Overlays, markers, child views and measuring. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlaysTest extends MapTestSupport {
	/**
	 * RGB values compared through assertColor: TILE is the colour shown where no tile has arrived,
	 * and BALLOON is a colour of the balloon art.
	 */
	private static final int TILE = 0xF2EFE6, BALLOON = 0x2B3A55;
	private TPMap map;
	private final RecordingListener mapListener = new RecordingListener();
	/** What the overlay listeners heard: the event and the overlay. */
	private final List<Object> heard = new ArrayList<Object>();
	/**
	 * Each callback returns addAll's result, true, so the event counts as handled.
	 */
	private final OverlayEventListener overlayListener = new OverlayEventListener() {
		public boolean onTouch(Overlay overlay, float x, float y) { return heard.addAll(Arrays.asList("touch", overlay)); }
		public boolean onDoubleTouch(Overlay overlay, float x, float y) { return heard.addAll(Arrays.asList("doubleTouch", overlay)); }
		public boolean onLongTouch(Overlay overlay, float x, float y) { return heard.addAll(Arrays.asList("longTouch", overlay)); }
	};
	private int cx, cy;

	@Before
	public void start() throws Exception {
		map = startBehindTheCheck();
		map.dispatchMapEvent(mapListener);
		draw(map);
		cx = map.getWidth() / 2;
		cy = map.getHeight() / 2;
	}

	private Coord at(float x, float y) {
		// Offsets are in pixels from the view centre, so a coordinate depends on the zoom and
		// centre at the moment of the call.
		return map.getProjection().toCoord(new Pixel(cx + x, cy + y));
	}

	private <T extends Overlay> T add(T overlay) {
		overlay.dispatchOverlayEvent(overlayListener);
		map.getOverlays().add(overlay);
		return overlay;
	}

	private int pixel(float x, float y) {
		// Draws a new frame on each call, so the read sees the latest changes.
		return draw(map).getPixel((int) (cx + x), (int) (cy + y));
	}

	private static Drawable icon(int color) {
		// A solid 20 by 30 pixel icon of one colour.
		Bitmap bitmap = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return new BitmapDrawable(null, bitmap);
	}

	@Test
	public void overlaysAreDrawnAndTouched() {
		Circle circle = add(new Circle(at(-80, -120), Color.RED, 40));	// 40 units: 20 px
		// The green read at (60,-135) is the middle of a 40 by 30 pixel box whose top-left corner
		// is at (40,-150).
		Rectangul rectangle = add(new Rectangul(at(40, -150), Color.GREEN, 3, 40, 30));
		Polygon polygon = add(new Polygon(new Coord[] { at(-100, 20), at(-20, 20), at(-20, 100), at(-40, 100),
				at(-40, 40), at(-80, 40), at(-80, 100), at(-100, 100) }, Color.BLUE, Color.BLUE, 1));	// a U
		Polyline line = add(new Polyline(new Coord[] { at(20, 40), at(140, 100) }, 5, Color.MAGENTA));
		line.setLineType(Polyline.DASH_LINE);
		add(new Balloon("Hi", at(100, -40)));

		assertColor(Color.RED, pixel(-80, -120));
		assertColor(Color.GREEN, pixel(60, -135));
		assertColor(Color.BLUE, pixel(-90, 70));
		assertColor(TILE, pixel(-60, 70));	// the notch of the U
		int drawn = 0;
		Bitmap frame = draw(map);
		// Samples 58 points along the line, which falls 1 pixel for every 2 pixels to the right,
		// from x 22 to 136: a solid line would cover nearly all of them, and dashes fewer.
		for (int x = 22; x < 138; x += 2)
			drawn += close(Color.MAGENTA, frame.getPixel(cx + x, cy + 40 + (x - 20) / 2)) ? 1 : 0;
		assertTrue("dashes with gaps: " + drawn, drawn > 15 && drawn < 45);
		assertColor(BALLOON, pixel(80, -50));	// the library's balloon art

		mapListener.events.clear();
		tap(map, cx - 75, cy - 115);
		tap(map, cx + 45, cy - 140);
		tap(map, cx - 90, cy + 70);
		tap(map, cx - 60, cy + 70);	// inside the polygon's box, outside the U
		// The line at x 80 is at y 70, so this tap is about 9 pixels away on the perpendicular and
		// still hits the line.
		tap(map, cx + 80, cy + 80);	// 9 px from the line
		// Away from every overlay, so it reaches the map listener.
		tap(map, cx + 120, cy + 50);
		assertEquals(Arrays.asList("touch", circle, "touch", rectangle, "touch", polygon, "touch", line), heard);
		assertEquals(Arrays.asList("touch " + (cx - 60) + "," + (cy + 70), "touch " + (cx + 120) + "," + (cy + 50)), mapListener.events);

		heard.clear();
		doubleTap(map, cx - 80, cy - 120);
		// A double tap on the circle is heard as a touch and then a double touch, and the map does
		// not zoom.
		assertEquals(Arrays.asList("touch", circle, "doubleTouch", circle), heard);
		assertEquals(10, map.getZoomLevel());
		longPress(map, cx + 50, cy - 140);
		// The long press adds its two entries after the double tap's four.
		assertEquals(Arrays.asList("longTouch", rectangle), heard.subList(4, 6));
		// The map listener still holds only the two earlier taps.
		assertEquals(2, mapListener.events.size());

		circle.setVisible(false);
		polygon.setVisible(false);
		assertColor(TILE, pixel(-80, -120));
		heard.clear();
		// A hidden polygon is neither drawn nor hit.
		tap(map, cx - 90, cy + 70);
		assertEquals(0, heard.size());

		map.removeAllOverlays();
		assertColor(TILE, pixel(60, -135));

		heard.clear();
		add(new Polygon(new Coord[] { at(40, -180), at(140, -180), at(90, -100) }, Color.BLUE, Color.BLUE, 1));
		Polyline level = add(new Polyline(new Coord[] { at(-100, 60), at(100, 60) }, 5, Color.MAGENTA));
		draw(map);
		// This tap is level with the triangle but far to its left, so it does not hit the
		// triangle.
		tap(map, cx - 100, cy - 150);	// far left of the triangle, in its rows
		// A horizontal line has a box with no height and is still hit.
		tap(map, cx, cy + 60);	// on the level line
		assertEquals(Arrays.asList("touch", level), heard);

		map.removeAllOverlays();
		ArrayList<Coord> route = new ArrayList<Coord>();
		for (int i = 0; i < 150; i++)
			route.add(at(-140, -200 + i));
		route.add(at(60, -51));	// the corner, the first point of the second group
		route.add(at(60, 74));
		add(new Polyline(route, null, 4, Color.BLUE));
		// (-40,-51) lies on the join from the last vertical point to the corner, so that join is
		// drawn.
		assertColor(Color.BLUE, pixel(-40, -51));
	}

	@Test
	public void overlaysKeepTheirSettingsAndFollowTheView() {
		int half = (int) (Math.max(map.getWidth(), map.getHeight()) * 1.4142135f) / 2;	// the drawn extent's half, in pixels
		// The top lies well above the drawn extent and the bottom is 40 pixels below the view's
		// top edge, so only the part inside the view is drawn.
		add(new Rectangul(at(-20, -2 * half), Color.GREEN, 3, 40, 2 * half - cy + 40));	// reaches 40 px into the view
		Polygon polygon = add(new Polygon(new Coord[] { at(-100, 20), at(-20, 20), at(-20, 100), at(-100, 100) }, Color.BLUE, Color.BLUE, 1));
		// With opacity 0, a later fill colour still leaves the inside showing the tile colour.
		polygon.setFillOpacity(0);
		polygon.setFillColor(Color.BLUE);
		Balloon balloon = add(new Balloon("Hi", at(100, 60)));
		balloon.setFontSize(60);
		assertColor(Color.GREEN, pixel(0, 20 - cy));
		assertColor(TILE, pixel(-60, 60));
		tap(map, cx + 135, cy);	// inside the box measured at 60, outside the one at 30
		assertEquals(Arrays.asList("touch", balloon), heard);

		map.removeAllOverlays();
		heard.clear();
		ArrayList<Coord> route = new ArrayList<Coord>(Arrays.asList(at(-100, 100), at(-100, -100), at(0, -100)));
		while (route.size() < 150)	// groups of 150 points; the first and the fourth have the centre in their box
			route.add(at(-40, -100));
		while (route.size() < 299)
			route.add(at(300, -100));
		route.add(at(300, 100));
		while (route.size() < 448)
			route.add(at(40, 100));
		route.addAll(Arrays.asList(at(-100, 100), at(-100, -50)));
		add(new Polyline(route, null, 4, Color.BLUE));
		draw(map);
		// The centre lies on the straight join of (-40,-100) and (40,100), two points of the route
		// that are not consecutive.
		tap(map, cx, cy);	// on the line from the first group's end to the fourth group's start
		assertEquals(0, heard.size());

		map.removeAllOverlays();
		add(new Circle(at(-80, -120), Color.RED, 40));
		add(new Rectangul(at(40, -150), Color.GREEN, 3, 40, 30));
		draw(map);
		// Moves the centre 2000 pixels to the right, so the shapes leave the view.
		map.setMapCenter(at(2000, 0));
		draw(map);
		tap(map, cx - 80, cy - 120);	// where they stood
		tap(map, cx + 60, cy - 135);
		assertEquals(0, heard.size());
	}

	@Test
	public void markersLayer() {
		final Marker plain = new Marker("A", at(-60, 0), icon(Color.rgb(255, 128, 0)));
		final Marker own = new Marker("B", at(60, 0), icon(Color.CYAN));
		final Marker under = new Marker("C", at(60, 0), icon(Color.CYAN));
		final List<Object> ownHeard = new ArrayList<Object>();
		own.dispatchOverlayEvent(new OverlayEventListener() {
			public boolean onTouch(Overlay overlay, float x, float y) { return ownHeard.add(overlay); }
			public boolean onDoubleTouch(Overlay overlay, float x, float y) { return false; }
			public boolean onLongTouch(Overlay overlay, float x, float y) { return false; }
		});
		MarkersLayer layer = add(new MarkersLayer() {
			// Drawing and hit order: A, then C, then B, with C and B on the same point.
			protected Marker getMarker(int index) { return Arrays.asList(plain, under, own).get(index); }
			protected int size() { return 3; }
		});

		// The icon stands with its bottom centre on the point: 2 pixels above is icon, 2 below is
		// tile, and 11 to the right is past its half-width of 10.
		assertColor(Color.rgb(255, 128, 0), pixel(-60, -2));	// the icon stands on its point
		assertColor(TILE, pixel(-60, 2));
		assertColor(TILE, pixel(-49, -2));

		// Ten pixels above A's point, inside its icon.
		tap(map, cx - 60, cy - 10);
		assertSame(plain, layer.getFocus());
		assertEquals(0, layer.getFocusIndex());
		assertEquals(Arrays.asList("touch", plain), heard);
		// Focusing a marker shows a balloon above its icon.
		assertColor(BALLOON, pixel(-75, -40));	// the balloon above the icon
		tap(map, cx - 75, cy - 40);
		assertEquals("touch", heard.get(2));
		// Tapping the balloon reports a Balloon that carries the marker's title.
		assertEquals("A", ((Balloon) heard.get(3)).getTitle());

		tap(map, cx + 60, cy - 10);
		// Both C and B stand at the tapped point, and B, later in the order, takes the focus.
		assertSame(own, layer.getFocus());
		assertEquals(Arrays.asList(own), ownHeard);
		assertEquals(4, heard.size());	// a marker with its own listener is not reported by the layer
		// Both markers at the tapped point are listed, C at index 1 and B at index 2.
		assertArrayEquals(new int[] { 1, 2 }, layer.getFocusIndexArray());
	}

	@Test
	public void childViewsStandAtTheirCoordinates() {
		View bottomCentre = new View(map.getContext());
		View topLeft = new View(map.getContext());
		Coord point = at(30, 40);
		// Size 20 by 10, anchored at its bottom centre, shifted 3 right and 4 down: left is x
		// minus 10 plus 3, top is y minus 10 plus 4.
		map.addView(bottomCentre, new TPMap.LayoutParams(20, 10, point, TPMap.LayoutParams.BOTTOM_CENTER, 3, 4));
		map.addView(topLeft, new TPMap.LayoutParams(20, 10, point, TPMap.LayoutParams.TOP_LEFT, 0, 0));
		layout();
		assertEquals(cx + 30 - 10 + 3, bottomCentre.getLeft());
		assertEquals(cy + 40 - 10 + 4, bottomCentre.getTop());
		// A top-left anchor puts the view's corner on the point.
		assertEquals(cx + 30, topLeft.getLeft());
		assertEquals(cy + 40, topLeft.getTop());

		// Dragging by 50 right and 20 up moves the child with the map by the same pixels.
		drag(map, 100, 100, 150, 80);
		layout();
		assertEquals(cx + 30 + 50, topLeft.getLeft());
		assertEquals(cy + 40 - 20, topLeft.getTop());
	}

	private void layout() {
		draw(map);	// a frame asks for the layout that places the children again
		// Measures with exact specs at the current size, so the layout pass places the children at
		// their map points.
		map.measure(View.MeasureSpec.makeMeasureSpec(map.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(map.getHeight(), View.MeasureSpec.EXACTLY));
		map.layout(map.getLeft(), map.getTop(), map.getRight(), map.getBottom());
	}

	/** The last finished measurement. */
	private Object measured(String name) throws Exception {
		// A Vector of measurements; the last entry is the one finished most recently.
		Vector<?> list = (Vector<?>) field(field(map, "measurableObjectLayer"), "list");
		Object finished = list.get(list.size() - 1);
		return field(finished, name);
	}

	@Test
	public void measuringDistanceAndArea() throws Exception {
		map.setZoomLevel(8);	// 8 units per pixel
		draw(map);
		map.setDistanceUIMode(true);
		// Taps 200 and 50 pixels apart, then a double tap 100 pixels away finishes the path.
		tap(map, 60, 100);
		tap(map, 260, 100);
		tap(map, 260, 150);
		doubleTap(map, 160, 150);
		// At 8 units per pixel, the segments are 1600 and 400 units. The double-tapped segment of
		// 800 is not listed but is counted in the total of 2800.
		assertEquals(Arrays.asList("1.6km", "400m", "Distance: 2.8km"), measured("measureValueArray"));

		map.setSizeUIMode(true);
		tap(map, 60, 100);
		tap(map, 160, 100);
		tap(map, 160, 200);
		doubleTap(map, 60, 200);
		// A square of 100 pixels a side is 800 units a side, so the area is 800 times 800, which
		// is 640000.
		assertEquals(640000.0, (Double) measured("totalMeasureValue"), 0.01);
		// A pixel in the middle of the square differs from the tile colour.
		assertNotEquals(TILE, pixel(110 - cx, 150 - cy) & 0xffffff);	// the finished area is filled

		ArrayList<Coord> square = new ArrayList<Coord>(Arrays.asList(new Coord(0, 0), new Coord(10, 0), new Coord(10, 10), new Coord(0, 10)));
		assertEquals(100.0, map.getSize(square), 0);
		// Fewer than three points give -1.
		assertEquals(-1.0, map.getSize(new ArrayList<Coord>(square.subList(0, 2))), 0);
	}
}
