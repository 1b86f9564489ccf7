/*
 * Contract for converting between screen pixels and map coordinates, and between numbered
 * coordinate systems.
 */
package tpmap.android.utils;

import android.graphics.Point;

import tpmap.android.map.Bounds;
import tpmap.android.map.Coord;
import tpmap.android.map.Pixel;

/**
 * 화면 좌표와 지도 좌표 사이의 변환.
 */
public interface Projection {
	public Bounds getBounds();
	public Coord toCoord(Pixel p);
	public Pixel toPixel(Coord geoPoint);
	public Coord transCoordination(int coordType, int convertType, Coord coord_xy);
	public Point toPixel(Coord geoPoint, Point mPoint);
}
