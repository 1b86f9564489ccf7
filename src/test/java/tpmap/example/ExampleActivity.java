/*
 * Shows the map library in use. onCreate inflates the layout, takes its TPMap and registers the
 * activity as its event listener. It then adds a red circle and a blue two-point line that both
 * start at the same point. Every callback returns true. onMapInitializing keeps its argument in
 * initialized, and three of the callbacks write to the log under the tag "example".
 */
package tpmap.example;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import tpmap.android.map.Bounds;
import tpmap.android.map.Coord;
import tpmap.android.map.MapEventListener;
import tpmap.android.map.Pixel;
import tpmap.android.map.TPMap;
import tpmap.android.map.overlay.Circle;
import tpmap.android.map.overlay.Polyline;

/**
 * The example app: a layout with a TPMap, a listener for its events and two overlays.
 */
public class ExampleActivity extends Activity implements MapEventListener {
	public TPMap map;
	/** The last outcome reported by onMapInitializing, null before it. */
	public Boolean initialized;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		map = (TPMap) findViewById(R.id.map);
		// From here the activity itself receives each callback below.
		map.dispatchMapEvent(this);

		Coord cityHall = new Coord(957097.7f, 1943966f);
		map.getOverlays().add(new Circle(cityHall, Color.RED, 300));
		// The line's second point is 1000 units beyond the first in both x and y: 958097.7 −
		// 957097.7 and 1944966 − 1943966.
		map.getOverlays().add(new Polyline(new Coord[] { cityHall, new Coord(958097.7f, 1944966f) }, 5, Color.BLUE));
	}

	@Override
	public boolean onMapInitializing(boolean isInitializing) {
		initialized = isInitializing;
		Log.i("example", "onMapInitializing: " + isInitializing);
		return true;
	}

	@Override
	public boolean onTouch(Pixel touchPoint) {
		Log.i("example", "onTouch: " + touchPoint);
		return true;
	}

	@Override
	public boolean onDoubleTouch(Pixel touchPoint) {
		return true;
	}

	@Override
	public boolean onMultiTouch(Pixel[] touchPoint) {
		return true;
	}

	@Override
	public boolean onLongTouch(Pixel touchPoint) {
		return true;
	}

	@Override
	public boolean onChangeZoomLevel(boolean isZoomIn, int zoomLevel) {
		Log.i("example", "onChangeZoomLevel: " + zoomLevel);
		return true;
	}

	@Override
	public boolean onBoundsChange(Bounds bounds) {
		return true;
	}
}
