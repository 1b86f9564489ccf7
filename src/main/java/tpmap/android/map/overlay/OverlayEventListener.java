package tpmap.android.map.overlay;

/**
 * OverlayEventListener
 * Marker, Polygon등의 Overlay와 TouchEvent를 연동시켜주도록 이벤트 리스너 객체
 * onTouchEvent, onDoubletouchEvent, onLprngTouchEvent를 반환값에 따라 이벤트를 계속 전송 혹은 이벤트 중단을 할 수 있다. 
 *
 */
public interface OverlayEventListener {

	/**
	 * The callers in MarkersLayer and Polygon ignore the boolean results.
	 */
	public abstract boolean onTouch(Overlay overlay, float x, float y);
	public abstract boolean onDoubleTouch(Overlay overlay, float x, float y);
	public abstract boolean onLongTouch(Overlay overlay, float x, float y);
	
}
