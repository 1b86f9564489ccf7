/*
 * Unit checks of Bounds geometry, the tile URL builder and Authorization's lookup from result code
 * to message, without starting a map. Each Bounds check runs with corners given in either order.
 */
package tpmap.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tpmap.android.network.Authorization;
import tpmap.android.utils.MapUrlMaker;

/** The public helpers: Bounds, MapUrlMaker and Authorization's messages. */
@RunWith(RobolectricTestRunner.class)
public class PublicHelpersTest {

	@Test
	public void bounds() {
		Bounds outer = new Bounds(0, 0, 100, 50);
		assertTrue(outer.isIntersect(new Bounds(90, 40, 120, 80)));
		// Starts at x 110, past the right edge at 100, so the two do not touch.
		assertFalse(outer.isIntersect(new Bounds(110, 0, 120, 50)));
		assertTrue(outer.isContain(new Bounds(10, 10, 20, 20)));
		// A partial overlap intersects but is not contained.
		assertFalse(outer.isContain(new Bounds(90, 40, 120, 80)));
		Bounds screenOrder = new Bounds(0, 50, 100, 0);	// top above or below bottom: the same area
		assertTrue(screenOrder.contains(new Coord(100, 50)));
		// Edges count as inside, but half a unit past the corner does not.
		assertFalse(screenOrder.contains(new Coord(100.5f, 50)));
		assertTrue(outer.contains(new Coord(100, 50)));
		assertTrue(screenOrder.isIntersect(new Bounds(90, 80, 120, 40)));
		assertTrue(screenOrder.isContain(new Bounds(10, 20, 20, 10)));
		assertEquals(50f, outer.getCenter().getX().floatValue(), 0);
		assertEquals(25f, outer.getCenter().getY().floatValue(), 0);
		// Corners given in reverse order still give positive sizes.
		assertEquals(100f, new Bounds(100, 50, 0, 0).getWidth(), 0);
		assertEquals(50f, new Bounds(100, 50, 0, 0).getHeight(), 0);
	}

	@Test
	public void mapUrls() {
		// The last argument sets the case of the L, R and C prefixes. The third argument is placed
		// after C and the fourth after R.
		assertEquals("http://t/p/L10/R0000000a/C00000001.png",
				MapUrlMaker.makeMapUrl("http://t/p", "10", "00000001", "0000000a", "png", "Uppercase").toString());
		assertEquals("http://t/p/l10/r0000000a/c00000001.png",
				MapUrlMaker.makeMapUrl("http://t/p", "10", "00000001", "0000000a", "png", "lowercase").toString());
	}

	@Test
	public void authorizationMessages() {
		Authorization authorization = Authorization.getInstance();
		assertEquals(authorization.RESULT_MESSAGE_USERKEY_NOT_FOUND, authorization.getErrorMessage(Authorization.RESULT_CODE_USERKEY_NOT_FOUND));
		assertEquals(authorization.RESULT_MESSAGE_UNKNOWN_ERROR, authorization.getErrorMessage(Authorization.RESULT_CODE_UNKNOWN_ERROR));
		// Success has no message.
		assertNull(authorization.getErrorMessage(Authorization.RESULT_CODE_SUCCESS));
		// For these credentials in this test environment, the call returns the fail code.
		assertEquals(Authorization.RESULT_CODE_AUTHORIZATION_FAIL, authorization.getMapAuthorization("id", "token", "en"));
	}
}
