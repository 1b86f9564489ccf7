/*
 * Follows the start sequence: a licence request for each language, the token-only path, a retry on
 * network failure, and what initialize leaves in the map. servers records every request path, and
 * the last toast is the message shown to the user. initialize and send feed the map its
 * initialization data directly, which bypasses the licence check.
 */
package tpmap.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tpmap.android.network.Authorization;
import tpmap.android.network.xml.TileMapResourceParser;
import tpmap.android.utils.CommonUtils;
import tpmap.example.ExampleActivity;
import tpmap.example.R;

/** The start and licence check, and the initialization behind it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends MapTestSupport {
	/**
	 * The message constants are read through this single instance.
	 */
	private final Authorization authorization = Authorization.getInstance();

	@Test
	public void exampleIsRefusedByTheLicenceServer() throws Exception {
		ExampleActivity example = startExample();
		// The check ends when a toast appears.
		idleUntil(() -> ShadowToast.getLatestToast() != null);

		System.out.println("Example app: onMapInitializing(" + example.initialized + "), toast: " + ShadowToast.getTextOfLatestToast());
		assertFalse(example.initialized);
		assertEquals(authorization.RESULT_MESSAGE_AUTHORIZATION_FAIL, ShadowToast.getTextOfLatestToast());
		List<String> asked = servers.requests.stream().filter(r -> r.startsWith("/tpLangAuth/app/auth.xml?")).collect(Collectors.toList());
		assertEquals(Arrays.asList("/tpLangAuth/app/auth.xml?clientId=example-client&lang=chg&token=example-token",
				"/tpLangAuth/app/auth.xml?clientId=example-client&lang=jp&token=example-token"), asked);
	}

	@Test
	public void tokenAloneAsksTheInnerAuthorization() throws Exception {
		// A layout that gives the map only a token.
		TPMap map = (TPMap) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.token_only, null);
		RecordingListener listener = new RecordingListener();
		map.dispatchMapEvent(listener);
		idleUntil(() -> listener.events.contains("initializing false"));

		assertEquals(authorization.RESULT_MESSAGE_AUTHORIZATION_FAIL, ShadowToast.getTextOfLatestToast());
		// The token path asks another endpoint, with the token as userKey and osType 2.
		assertTrue(servers.requests.contains("/TileResource/Auth.jsp?userKey=example-token&osType=2"));
	}

	@Test
	public void networkFailureIsRetriedOnceThenReported() throws Exception {
		final AtomicInteger connections = new AtomicInteger();
		// Port 0 picks a free port, and useProxy routes the map's requests to it.
		try (final ServerSocket unavailable = new ServerSocket(0)) {
			useProxy(unavailable.getLocalPort());
			// Answers every connection with a 503 until the socket is closed, when accept's
			// IOException ends the thread.
			new Thread(() -> {
				try {
					while (true)
						try (Socket socket = unavailable.accept()) {
							connections.incrementAndGet();
							socket.getOutputStream().write("HTTP/1.1 503 Unavailable\r\nContent-Length: 0\r\n\r\n".getBytes());
						}
				} catch (IOException closed) {
				}
			}).start();
			ExampleActivity example = startExample();

			assertFalse(example.initialized);
			assertEquals(authorization.RESULT_MESSAGE_NETWORK_FAIL, ShadowToast.getTextOfLatestToast());
			assertEquals(4, connections.get());	// two tries, each asking chg and jp
		}
	}

	@Test
	public void initializationBehindTheCheck() throws Exception {
		TPMap map = startExample().map;
		RecordingListener listener = new RecordingListener();
		map.dispatchMapEvent(listener);
		// Both permissions granted.
		initialize(map, true, true);

		assertEquals("initializing true", listener.events.get(0));
		assertEquals(10, map.getZoomLevel());
		assertEquals(14, map.getMaxZoomLevel());
		// The extent is given top-first, which Bounds accepts: x from 500000 to 1548576 and y from
		// 1400000 to 2448576.
		assertTrue(new Bounds(500000, 2448576, 1548576, 1400000).contains(map.getMapCenter()));
		draw(map);
		assertTrue(listener.events.contains("bounds"));
	}

	@Test
	public void onlyTheJapanesePermissionStartsOnTheJapaneseMap() throws Exception {
		TPMap map = startExample().map;
		connect(map, true);
		// Only the second permission, the Japanese one, is granted.
		initialize(map, false, true);
		draw(map);

		idleUntil(() -> servers.requests.stream().anyMatch(r -> r.startsWith("/tiles/japanese/normal/l10/")));
		assertFalse(map.getMapPermission(TPMap.LangType.TYPE_CHINESE));
	}

	@Test
	public void dataSetWithoutTileInfoIsReported() throws Exception {
		TPMap map = startExample().map;
		// No listener, so the failure shows only as this toast.
		map.dispatchMapEvent(null);
		InitializeDataSet dataSet = new InitializeDataSet();
		// Type 0 is allowed, but the data set has no tile info for it.
		dataSet.setMapAllow(0, true);
		send(map, dataSet);

		assertEquals("Network Fail... ", ShadowToast.getTextOfLatestToast());
		// The map was never initialized, so it has no bounds.
		assertNull(map.getMapBounds());

		RecordingListener listener = new RecordingListener();	// a listener hears the failure
		TPMap told = startExample().map;
		told.dispatchMapEvent(listener);
		send(told, dataSet);
		// After the failure, a tap adds no touch event.
		tap(told, 30, 40);
		assertEquals(Arrays.asList("initializing false"), listener.events);

		TPMap withoutJapanese = startExample().map;	// info missing for another type
		withoutJapanese.dispatchMapEvent(listener);
		CommonUtils commonUtils = new CommonUtils();
		commonUtils.getBaseResource(withoutJapanese.getContext());
		dataSet.setCommonData(commonUtils);
		// The listener is reused, so index 1 is this map's event: with common data and tile info
		// for type 0, initialization succeeds.
		dataSet.setBaseTileResourceInfo(0, new TileMapResourceParser(0).getXMLData_yun(0));
		send(withoutJapanese, dataSet);
		assertEquals("initializing true", listener.events.get(1));
	}
}
