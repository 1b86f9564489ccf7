/*
 * Places one icon on the map so that the icon's bottom centre sits on the marker's coordinate, and
 * hit-tests touches against the spot where it was last drawn. draw projects the point to screen
 * pixels through the map's projection and stores the icon rectangle. Each touch handler uses that
 * rectangle to recompute the focus, notifies the listener on a hit and returns the marker, or
 * returns null on a miss.
 */
package tpmap.android.map.overlay;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import tpmap.android.map.Coord;
import tpmap.android.map.Pixel;
import tpmap.android.map.TPMap;

/**
 * Marker
 * 아이콘의 하단 중앙이 좌표 위치에 오도록 표시한다. MarkersLayer의 항목으로 사용된다.
 */
public class Marker extends Overlay {
	protected String title;
	protected Coord point;
	protected Drawable icon;

	/** 마지막으로 그린 아이콘 영역 (터치 판정용) */
	private Rect iconBounds = null;

	/**
	 * Marker 클래스 생성자
	 * @param title 표시할 텍스트 (선택시 Balloon으로 표시)
	 * @param point 마커 좌표
	 * @param icon 마커 아이콘 이미지
	 */
	public Marker(String title, Coord point, Drawable icon) {
		if (point == null) throw new NullPointerException("Marker Coord is null");
		this.title = title;
		// The point is copied, so a later change to the caller's Coord does not move the marker.
		this.point = new Coord(point.getX(), point.getY());
		this.icon = icon;
		currentOverlayType = OVERLAY_TYPE_MARKER;
	}

	public String getTitle() {
		return title;
	}

	public Coord getPoint() {
		return point;
	}

	public Drawable getIcon() {
		return icon;
	}

	/**
	 * 아이콘의 원래 크기 (x: 너비, y: 높이)
	 */
	public Pixel getIconSize() {
		if (icon == null)
			return new Pixel(0, 0);
		return new Pixel(icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
	}

	@Override
	public void draw(Canvas canvas, TPMap tpMap) {
		if (isVisible == false || icon == null)
			return;

		Pixel toPixel = tpMap.getProjection().toPixel(point);
		int currentX = toPixel.getX().intValue();
		int currentY = toPixel.getY().intValue();
		int width = icon.getIntrinsicWidth();
		int height = icon.getIntrinsicHeight();

		// Half the width is taken from the left and the rest is added on the right, so odd widths
		// keep their full size: with an 11 by 10 icon at (100, 200), the rectangle is (95, 190) to
		// (106, 200).
		iconBounds = new Rect(currentX - width / 2, currentY - height, currentX + width - width / 2, currentY);
		icon.setBounds(iconBounds);
		icon.draw(canvas);
	}

	@Override
	public Overlay onTouchEvent(TPMap tpMap, float x, float y) {
		// Focus is set again on every touch, so a touch that misses clears an earlier focus.
		isFocus = isSelect(x, y);

		if (isFocus)
		{
			if (listener != null)
				listener.onTouch(this, x, y);
			return this;
		}

		return null;
	}

	@Override
	public Overlay onDoubleTouchEvent(TPMap tpMap, float x, float y) {
		isFocus = isSelect(x, y);

		if (isFocus)
		{
			if (listener != null)
				listener.onDoubleTouch(this, x, y);
			return this;
		}

		return null;
	}

	@Override
	public Overlay onLongTouchEvent(TPMap tpMap, float x, float y) {
		isFocus = isSelect(x, y);

		if (isFocus)
		{
			if (listener != null)
				listener.onLongTouch(this, x, y);
			return this;
		}

		return null;
	}

	private boolean isSelect(float x, float y) {
		// The rectangle comes from the last draw, so a marker that has not been drawn yet cannot
		// be hit.
		if (iconBounds == null)//아직 그려지지 않음
			return false;

		if (isVisible == false)
			return false;

		// The touch position is truncated to whole pixels before the containment test.
		return iconBounds.contains((int) x, (int) y);
	}
}
