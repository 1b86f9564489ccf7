/*
 * Exercises user-location tracking end to end: location fixes from the GPS and network providers,
 * centring under each tracking type, the drawn icon and accuracy circle, the compass angle, and
 * both ways of stopping. It also checks the projection's coordinate-system conversion, the
 * pixel/coordinate round trip and the view bounds. Expected values come from proj4j computed
 * independently of the map.
 */
package tpmap.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

/** The device's position, and the projection. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.GpsStatusLocationManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationTest extends MapTestSupport {
	/**
	 * Test-only host shadow: Robolectric's LocationManager refuses GpsStatus listeners above API 30,
	 * the API UserLocation was written for; this one accepts them as API 30 and below do.
	 */
	@Implements(LocationManager.class)
	public static class GpsStatusLocationManager extends ShadowLocationManager {
		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			// Reporting success lets the registration go ahead as it would on older APIs.
			return true;
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		}
	}

	/**
	 * proj parameters for UTM-K, used only to compute the expected positions.
	 */
	private static final String UTMK = "+proj=tmerc +lat_0=38 +lon_0=127.5 +k=0.9996 +x_0=1000000 +y_0=2000000 +ellps=GRS80 +units=m +no_defs";
	private TPMap map;
	private LocationManager locationManager;
	private SensorManager sensorManager;

	@Before
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Permissions and both sensors are set up before the map starts, so location tracking has
		// what it needs when the test turns it on.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		map = startBehindTheCheck();
	}

	private void fix(String provider, double longitude, double latitude) {
		Location location = new Location(provider);
		location.setLongitude(longitude);
		location.setLatitude(latitude);
		// Accuracy of 100 m is the radius the drawing checks below rely on.
		location.setAccuracy(100);
		location.setTime(SystemClock.currentGnssTimeClock().millis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager).simulateLocation(location);
		// Idling delivers the location to the listeners before the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static ProjCoordinate utmk(double longitude, double latitude) {
		CRSFactory crs = new CRSFactory();
		return new CoordinateTransformFactory().createTransform(crs.createFromName("EPSG:4326"), crs.createFromParameters(null, UTMK))
				.transform(new ProjCoordinate(longitude, latitude), new ProjCoordinate());
	}

	/**
	 * A 10 by 10 solid bitmap, so the colour at the centre pixel shows which icon was drawn.
	 */
	private static Drawable icon(int color) {
		Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return new BitmapDrawable(null, bitmap);
	}

	@Test
	public void userLocation() throws Exception {
		map.showUserLocation(icon(Color.GREEN), icon(Color.RED));
		assertTrue(map.isUserLocationEnabled());
		assertEquals(TPMap.UserLocationType.TYPE_NORTH_UP_TRACE, map.getUserLocationType());

		fix(LocationManager.GPS_PROVIDER, 126.9780, 37.5665);	// Seoul City Hall
		ProjCoordinate cityHall = utmk(126.9780, 37.5665);
		assertEquals(cityHall.x, map.getUserLocation().getX(), 1);
		assertEquals(cityHall.y, map.getUserLocation().getY(), 1);
		assertEquals(cityHall.x, map.getMapCenter().getX(), 1);	// the north-up trace follows it
		int cx = map.getWidth() / 2, cy = map.getHeight() / 2;
		Bitmap drawn = draw(map);
		assertColor(Color.GREEN, drawn.getPixel(cx, cy));	// the base icon
		assertFalse(close(0xF2EFE6, drawn.getPixel(cx + 30, cy)));	// inside the 100 m (50 px) accuracy circle
		// 60 px lies outside the 50 px radius, so only the plain map colour shows there.
		assertColor(0xF2EFE6, drawn.getPixel(cx + 60, cy));

		// In base mode the location still updates, but the centre stays where the previous trace
		// left it.
		map.setUserLocation(TPMap.UserLocationType.TYPE_BASE);
		fix(LocationManager.GPS_PROVIDER, 127.0, 37.6);
		assertEquals(cityHall.x, map.getMapCenter().getX(), 1);
		assertEquals(utmk(127.0, 37.6).x, map.getUserLocation().getX(), 1);

		fix(LocationManager.NETWORK_PROVIDER, 127.1, 37.6);	// a fresh GPS fix wins
		assertEquals(utmk(127.0, 37.6).x, map.getUserLocation().getX(), 1);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(7));
		Object userLocation = field(map, "userLocation");	// UserLocation reads the wall clock: its last GPS fix is now 7 s old
		Field lastReceived = userLocation.getClass().getDeclaredField("lastReceivedTime");
		lastReceived.setAccessible(true);
		// Subtracting 7000 ms ages the stored fix to match the 7 s clock advance.
		lastReceived.setLong(userLocation, lastReceived.getLong(userLocation) - 7000);
		fix(LocationManager.NETWORK_PROVIDER, 127.2, 37.6);	// past the network's 6 s and 15 m
		// 0.1 degrees of longitude at 37.6 degrees north is about 8.8 km, well beyond the distance
		// threshold, so the network fix is now taken.
		assertEquals(utmk(127.2, 37.6).x, map.getUserLocation().getX(), 1);

		map.setUserLocation(TPMap.UserLocationType.TYPE_COMPASS_TRACE);
		Sensor orientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// The orientation value 45 becomes the map angle in compass trace.
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] { 45, 0, 0 }).build());
		assertEquals(45, map.getAngle(), 0);
		map.setUserLocation(TPMap.UserLocationType.TYPE_NORTH_UP_TRACE);
		// Switching back to north-up trace resets the rotation to 0.
		assertEquals(0, map.getAngle(), 0);

		map.stopUserLocation();
		Coord centre = map.getMapCenter();
		// After stopping, a new fix must leave the centre unchanged.
		fix(LocationManager.GPS_PROVIDER, 126.9780, 37.5665);
		assertEquals(centre.getX(), map.getMapCenter().getX(), 0);
		assertFalse(map.isUserLocationEnabled());
		assertNull(map.getUserLocation());
		assertColor(0xF2EFE6, draw(map).getPixel(cx, cy));

		map.showUserLocation(icon(Color.GREEN), icon(Color.RED));
		// Listeners are removed together with the view, so the fix below changes nothing.
		map.stopView();	// the listeners go with the view
		fix(LocationManager.GPS_PROVIDER, 126.9780, 37.5665);
		assertFalse(map.isUserLocationEnabled());
		assertEquals(centre.getX(), map.getMapCenter().getX(), 0);
	}

	@Test
	public void projection() {
		Coord wgs84 = new Coord(126.9780f, 37.5665f);
		Coord tm = map.getProjection().transCoordination(1, 4, wgs84);	// to EPSG:2097
		CRSFactory crs = new CRSFactory();
		ProjCoordinate expected = new CoordinateTransformFactory().createTransform(crs.createFromName("EPSG:4326"), crs.createFromName("EPSG:2097"))
				.transform(new ProjCoordinate(wgs84.getX(), wgs84.getY()), new ProjCoordinate());
		assertEquals(expected.x, tm.getX(), 1);
		assertEquals(expected.y, tm.getY(), 1);
		// The return trip must land within 0.00002 degrees of the start.
		Coord back = map.getProjection().transCoordination(4, 1, tm);
		assertEquals(wgs84.getX(), back.getX(), 0.00002);
		assertEquals(wgs84.getY(), back.getY(), 0.00002);
		// A type pair the projection does not handle yields (0, 0).
		Coord unknown = map.getProjection().transCoordination(1, 2, wgs84);
		assertEquals(0, unknown.getX(), 0);
		assertEquals(0, unknown.getY(), 0);

		Coord centre = map.getMapCenter();
		int cx = map.getWidth() / 2, cy = map.getHeight() / 2;
		// Screen y grows downward while map y grows upward, so a move of (+100, +50) px becomes
		// (+200, -100) map units.
		Coord coord = map.getProjection().toCoord(new Pixel(cx + 100, cy + 50));	// 2 units per pixel
		assertEquals(centre.getX() + 200, coord.getX(), 0.1);
		assertEquals(centre.getY() - 100, coord.getY(), 0.1);
		Pixel pixel = map.getProjection().toPixel(coord);
		assertEquals(cx + 100, pixel.getX().floatValue(), 0.1);
		assertEquals(cy + 50, pixel.getY().floatValue(), 0.1);

		draw(map);
		float top = map.getMapBounds().getTop();
		Bounds view = map.getProjection().getBounds();
		assertTrue(view.getTop() > view.getBottom());	// the map's order, and the view's own bounds stay
		assertEquals(top, map.getMapBounds().getTop(), 0);
		// The view spans the screen size times 2 units per pixel.
		assertEquals(map.getWidth() * 2, view.getWidth(), 0.5);
		assertEquals(map.getHeight() * 2, view.getHeight(), 0.5);
		assertEquals(centre.getX(), view.getCenter().getX().floatValue(), 0.5);
		assertEquals(centre.getY(), view.getCenter().getY().floatValue(), 0.5);
	}
}
