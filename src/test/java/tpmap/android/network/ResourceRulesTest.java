/*
 * Checks two fixed rules with Robolectric. The shipped tile resource data for map type 1 gives
 * 256-pixel tiles, a square extent 1048576 units on a side, 2 units per pixel at level 10 and a
 * fixed normal profile, while map type 5 gives null. A WGS84 to UTMK conversion maps the
 * projection origin onto its offset values, while an empty target name makes the factory throw.
 */
package tpmap.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tpmap.android.network.coordconvert.CoordConversionFactory;
import tpmap.android.network.coordconvert.DPoint;
import tpmap.android.network.xml.TileMapResourceInfo;
import tpmap.android.network.xml.TileMapResourceParser;

/** Rules that the map rests on: the shipped tile resource data and the coordinate systems. */
@RunWith(RobolectricTestRunner.class)
public class ResourceRulesTest {

	@Test
	public void tileResourceDataOfAMapType() {
		TileMapResourceInfo info = new TileMapResourceParser(1).getXMLData();

		assertEquals("256", info.getWidth());
		// The sides are measured as max minus min, so they hold wherever the extent sits; 1048576
		// / 256 gives 4096 units per pixel for one tile over the whole extent.
		assertEquals(1048576f, Float.parseFloat(info.getMaxX()) - Float.parseFloat(info.getMinX()), 0f);
		assertEquals(1048576f, Float.parseFloat(info.getMaxY()) - Float.parseFloat(info.getMinY()), 0f);
		assertEquals(2f, info.getUnitPerPixel(10), 0f);
		assertEquals("http://map-tiles.example/tiles/chikor/normal", info.getNormalProfile());
		// An unknown map type gives null, not an exception.
		assertNull(new TileMapResourceParser(5).getXMLData());
	}

	@Test
	public void wgs84ToUtmk() {
		// EPSG:5179 puts its origin, 127.5 E 38 N, at 1,000,000 / 2,000,000.
		DPoint origin = new DPoint();
		origin.x = 127.5;
		origin.y = 38;
		DPoint utmk = CoordConversionFactory.createCoordConversion("EPSG:4326", "UTMK").Conv(origin);
		assertEquals(1000000, utmk.x, 0.01);
		assertEquals(2000000, utmk.y, 0.01);

		// The flag stays false unless the factory throws, so assertTrue fails when an empty target
		// name is accepted.
		boolean refused = false;
		try {
			CoordConversionFactory.createCoordConversion("EPSG:4326", "");
		} catch (RuntimeException e) {
			refused = true;
		}
		assertTrue(refused);
	}
}
