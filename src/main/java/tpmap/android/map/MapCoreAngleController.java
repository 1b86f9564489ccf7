package tpmap.android.map;

/**
 * 지도 회전 각도를 관리하고 회전된 좌표를 계산한다.
 */
public class MapCoreAngleController {
	/**
	 * 지도 회전 각도 (degree)
	 */
	private float angle = 0f;

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public float getAngle() {
		return angle;
	}

	/**
	 * 회전 여부 (각도가 0이 아니면 회전된 상태)
	 */
	public boolean isRotate() {
		return angle != 0f;
	}

	/**
	 * 좌표를 현재 각도로 회전한다.
	 * @param isForward true: (x·cos a + y·sin a, −x·sin a + y·cos a), false: 그 역변환
	 */
	public Pixel convertRotatedPixel(float x, float y, boolean isForward) {
		double radian = Math.toRadians(angle);
		double cos = Math.cos(radian);
		double sin = Math.sin(radian);

		if (isForward)
			return new Pixel((float) (x * cos + y * sin), (float) (-x * sin + y * cos));
		return new Pixel((float) (x * cos - y * sin), (float) (x * sin + y * cos));
	}
}
