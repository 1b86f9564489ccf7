/*
 * Wraps one proj4j transform between two coordinate systems. Conv converts a point's x and y into
 * a new DPoint.
 */
package tpmap.android.network.coordconvert;

import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * 두 좌표계 사이의 변환 (proj4j).
 */
public class CoordConversion {
	private final CoordinateTransform transform;

	/**
	 * Package-private, so instances come from CoordConversionFactory.
	 */
	CoordConversion(CoordinateTransform transform) {
		this.transform = transform;
	}

	public DPoint Conv(DPoint src) {
		ProjCoordinate result = transform.transform(new ProjCoordinate(src.x, src.y), new ProjCoordinate());
		DPoint dst = new DPoint();
		dst.x = result.x;
		dst.y = result.y;
		return dst;
	}
}
