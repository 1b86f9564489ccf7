/*
 * Checks tile fetching and the on-disk cache, whose files sit under
 * TPMap/<type>/<style>/<level>/<column>_<row> in external storage. Before each test the storage is
 * mounted and the whole TPMap folder is deleted, so every test starts with an empty cache. connect
 * switches the network on or off, centreTile returns the column and row of the tile at the view
 * centre, and awaitCentreTile waits until that tile is loaded. Trimming is triggered by a touch
 * after a draw, and the tests idle until files disappear.
 */
package tpmap.android.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import tpmap.android.network.MapManager;
import tpmap.android.utils.FileIO;
import tpmap.stubs.StandInServers;

/** Tiles and their caches, and cache control. */
@RunWith(RobolectricTestRunner.class)
public class TilesTest extends MapTestSupport {
	private static final String CHINESE = "/tiles/chinese/normal";

	@Before
	public void mountEmptyStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileIO.folderDelete(cached("").getPath(), true);
	}

	private static File cached(String path) {
		return new File(Environment.getExternalStorageDirectory(), "TPMap/" + path);
	}

	private static void write(File file, int size) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[size]);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tilesAreFetchedDecodedAndDrawn() throws Exception {
		TPMap map = startBehindTheCheck();
		int x = map.getWidth() / 2, y = map.getHeight() / 2;
		// Index 0 is the column and index 1 the row, as the request path and file name below show.
		int[] tile = centreTile(map, 10);

		assertColor(0xF2EFE6, draw(map).getPixel(x, y));	// the default tile while none has arrived
		connect(map, true);
		MapManager manager = mapManager(map);
		// Waits until the centre tile and its right neighbour are decoded, drawing each round.
		idleUntil(() -> draw(map) != null && manager.getMap(10, tile[0], tile[1]) != null && manager.getMap(10, tile[0] + 1, tile[1]) != null);
		Bitmap drawn = draw(map);

		assertColor(StandInServers.tileColor(CHINESE, tile[1], tile[0]), drawn.getPixel(x, y));
		// 80 pixels right of the centre falls in the next column in this setup.
		assertColor(StandInServers.tileColor(CHINESE, tile[1], tile[0] + 1), drawn.getPixel(x + 80, y));
		// Rows and columns appear in the request path as 8 hex digits, the row first.
		assertTrue(servers.requests.contains(String.format(CHINESE + "/l10/r%08x/c%08x.png", tile[1], tile[0])));
	}

	@Test
	public void diskCacheServesWithoutNetworkAndANewVersionClearsIt() throws Exception {
		TPMap map = startBehindTheCheck();
		int[] tile = centreTile(map, 10);
		connect(map, true);
		awaitCentreTile(map, 10);
		// Waits until the tile's cache file has been written.
		idleUntil(() -> cached("CHINESE/normal/10/" + tile[0] + "_" + tile[1]).length() > 0);

		connect(map, false);
		TPMap fresh = startBehindTheCheck();
		// With the network off, a new map loads the centre tile from disk.
		awaitCentreTile(fresh, 10);

		write(cached("CHIKOR/normal/10/1_1"), 10);
		// A stored Chinese map version of 0 makes the next start clear only the Chinese cache.
		fresh.getContext().getSharedPreferences("initInfo", Context.MODE_PRIVATE).edit().putString("CHI_MAP_Ver", "0").commit();
		startBehindTheCheck();
		assertFalse(cached("CHINESE/normal/10/" + tile[0] + "_" + tile[1]).exists());
		assertTrue(cached("CHIKOR/normal/10/1_1").exists());
	}

	@Test
	public void cacheIsTrimmedFarthestLevelThenFarthestColumn() throws Exception {
		TPMap map = startBehindTheCheck();
		int[] tile = centreTile(map, 10);
		// The test files total 1350 KB, over this limit.
		mapManager(map).setSavingSize(1);
		write(cached("CHINESE/normal/06/1_1"), 300 * 1024);
		for (int row = 0; row < 5; row++)
			write(cached("CHINESE/normal/10/700_" + (tile[1] + row)), 150 * 1024);
		File visible = cached("CHINESE/normal/10/" + tile[0] + "_" + tile[1]);
		write(visible, 150 * 1024);
		// The row number divided by 10, which is far from the visible rows.
		write(cached("CHINESE/normal/10/" + tile[0] + "_" + tile[1] / 10), 150 * 1024);	// a far row, named as the start of the visible one
		draw(map);

		touch(map, MotionEvent.ACTION_DOWN, 10, 10);
		touch(map, MotionEvent.ACTION_UP, 10, 10);
		// A touch down and up after the draw starts the trimming.
		idleUntil(() -> !cached("CHINESE/normal/10/700_" + tile[1]).exists());

		assertFalse(cached("CHINESE/normal/06").exists());
		// The far level and the far column and row all go, and only the visible tile is kept.
		assertArrayEquals(new String[] { visible.getName() }, visible.getParentFile().list());

		write(visible, 300 * 1024);	// two folders, the current level first
		for (int column = 0; column < 3; column++)
			write(cached("CHINESE/normal/11/" + column + "_1"), 200 * 1024);
		draw(map);
		touch(map, MotionEvent.ACTION_DOWN, 10, 10);
		touch(map, MotionEvent.ACTION_UP, 10, 10);
		idleUntil(() -> !visible.exists() || !cached("CHINESE/normal/11").exists());
		// Whichever goes first, the current level's tile survives.
		assertTrue(visible.exists());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void zoomBuildsPlaceholdersFromTheNeighbouringLevel() throws Exception {
		TPMap map = startBehindTheCheck();
		int[] parent = centreTile(map, 10);
		connect(map, true);
		awaitCentreTile(map, 10);
		connect(map, false);
		MapManager manager = mapManager(map);

		map.zoomIn();
		shadowOf(Looper.getMainLooper()).idle();
		draw(map);
		int[] child = centreTile(map, 11);
		// With the network off, the level 11 tile is built from its parent, so its middle has the
		// parent tile's colour.
		assertColor(StandInServers.tileColor(CHINESE, parent[1], parent[0]), manager.getMap(11, child[0], child[1]).getPixel(128, 128));

		map.zoomOut();
		shadowOf(Looper.getMainLooper()).idle();
		draw(map);
		map.zoomOut();
		shadowOf(Looper.getMainLooper()).idle();
		draw(map);
		int[] grandParent = centreTile(map, 9);
		// Two steps out, a level 9 tile exists without the network.
		assertNotNull(manager.getMap(9, grandParent[0], grandParent[1]));
	}

	@Test
	public void cacheControl() throws Exception {
		TPMap map = startExample().map;
		map.getContext().getSharedPreferences("initInfo", Context.MODE_PRIVATE).edit()
				.putString("CHI_MAP_Ver", "1").putString("CHIKOR_MAP_Ver", "1").putString("JAP_MAP_Ver", "1").commit();
		write(cached("CHINESE/normal/10/1_1"), 10);
		write(cached("CHIKOR/normal/10/1_1"), 10);
		// Asked before initialization and carried out when initialize runs. Only CHIKOR goes,
		// because the stored versions leave CHINESE in place.
		map.clearCache(TPMap.CHIKOR_MAP);	// asked before initialization
		initialize(map, true, true);
		assertFalse(cached("CHIKOR/normal/10/1_1").exists());
		assertTrue(cached("CHINESE/normal/10/1_1").exists());

		map.clearCache(TPMap.CHINESE_MAP);
		assertFalse(cached("CHINESE/normal/10/1_1").exists());
		write(cached("JAPANESE/normal/10/1_1"), 10);
		map.clearAllCache();
		assertFalse(cached("JAPANESE/normal/10/1_1").exists());

		// Moves the cache to localdata in the app's internal files folder.
		map.setCacheLocation(false);
		int[] tile = centreTile(map, 10);
		connect(map, true);
		awaitCentreTile(map, 10);
		File internal = new File(map.getContext().getFilesDir(), "localdata/CHINESE/normal/10/" + tile[0] + "_" + tile[1]);
		idleUntil(() -> internal.exists());

		map.stopView();
		// After stopView the manager no longer returns the loaded tile.
		assertNull(mapManager(map).getMap(10, tile[0], tile[1]));
	}
}
