package tpmap.android.map;

/**
 * 지도 좌표 모델 (UTM-K, 미터 단위).
 */
public class Coord {
	private float x;
	private float y;

	public Coord(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setCoord(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * 현재 좌표를 dx, dy만큼 이동한다.
	 */
	public void add(float dx, float dy) {
		x += dx;
		y += dy;
	}

	@Override
	public String toString() {
		return "Coord [x=" + x + ", y=" + y + "]";
	}
}
