package tpmap.android.network.coordconvert;

/**
 * 좌표 변환용 double 좌표.
 */
public class DPoint {
	public double x;
	public double y;

	public DPoint() {
	}
}
