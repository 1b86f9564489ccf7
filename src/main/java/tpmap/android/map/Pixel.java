package tpmap.android.map;

/**
 * 화면 또는 타일 좌표 모델.
 * 좌표는 Number로 보관하므로 정수, 실수 모두 소수점 이하를 잃지 않는다.
 */
public class Pixel {
	public Number x;
	public Number y;

	public Pixel(Number x, Number y) {
		this.x = x;
		this.y = y;
	}

	public Number getX() {
		return x;
	}

	public Number getY() {
		return y;
	}

	/**
	 * 현재 좌표를 dx, dy만큼 이동한다.
	 */
	public void add(float dx, float dy) {
		x = x.doubleValue() + dx;
		y = y.doubleValue() + dy;
	}

	@Override
	public String toString() {
		return "Pixel [x=" + x + ", y=" + y + "]";
	}
}
