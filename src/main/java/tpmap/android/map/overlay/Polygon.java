package tpmap.android.map.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

import tpmap.android.map.Bounds;
import tpmap.android.map.Coord;
import tpmap.android.map.Pixel;
import tpmap.android.map.TPMap;
import tpmap.android.utils.MapLog;

/**
 * Polygon
 * 가변인자로 넘어온 좌표배열을 연결시켜 다각형을 표시한다.
 * 
 */
public class Polygon extends Overlay{

	/** 외각선 두께를 지정하는 Int형 변수 */
	private int strokeWidth;
	/** 외각선 색상을 지정하는 Int형 변수 */
	private int strokeColor;
	/** 외각선 명치도를 지정하는 Int형 변수 (0-255) */
	private int strokeOpacity = 255;

	/** 다각형 채우기 명치도를 지정하는 Int형 변수 (0-255) */
	private int fillOpacity = 255;
	/** 다각형 채우기 색상을 지정하는 Int형 변수 */
	private int fillColor;

	/** 다각형에 그려질 외각선 */
	private Coord[] coordArray;
	/**
	 * This box is built once in the constructor. draw uses it to skip polygons outside the visible
	 * map bounds.
	 */
	private Bounds polygonBounds = null;
	/** 다각형에 그려질 외각선을 이루기 위해 coordArray를 변환한 픽셀값 배열 */
	private Pixel[] toPixelArray;

	/** 화면에 List된 다각형을 그리기위한 페인트 객체*/
	private Paint strokePaint, fillPaint;
	/** 다각형을 그리기 위한 패스*/
	private Path path;

	/** 마지막 Path를 업데이트 시킨 Zoom Level*/
	private int currentZoomlevel = -1;
	/** 마지막 Path를 업데이트 시킨 Map의 회전 각*/
	private float currentAngle = 0;
	/** 마지막 Path를 업데이트 시킨 Map의 Resolution*/
	private int currentResolution = -1;
	
	/** 화면 이동시 해당 Overlay의 이동할 X거리를 나타내는 변수*/
	private float moveX;
	/** 화면 이동시 해당 Overlay의 이동할 Y거리를 나타내는 변수*/
	private float moveY;
	/** 마지막 이동을 한 위치를 나타내는 변수 */
	private Pixel startPixel;

	/**
	 * Polygon 생성자
	 * @param coordArr 다각형을 이루는 좌표배열
	 * @param strokeColor 외곽선 색상 ( Color.RED / 0xFFFF0000 / #FF000 )
	 * @param fillColor 다각형 채움색상 ( Color.RED / 0xFFFF0000 / #FF000 )
	 * @param strokeWidth 외곽선 두께 (단위: 픽셀)
	 */
	public Polygon(Coord[] coordArr, int strokeColor, int fillColor,
			int strokeWidth) {

		// With a null array the constructor returns before the paints and overlay type are set, so
		// the type stays -1.
		if(coordArr ==null)
			return;
		this.coordArray = coordArr;
		
		// makeBounds reads indices 0 and 1, so at least two coordinates are required.
		makeBounds();
		
		toPixelArray = new Pixel[coordArr.length];

		// fill
		fillPaint = new Paint(Paint.DITHER_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(fillColor);
		fillPaint.setStrokeWidth(strokeWidth);
		fillPaint.setAlpha(fillOpacity);

		// Stroke
		strokePaint = new Paint(Paint.DITHER_FLAG);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(strokeColor);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setAlpha(strokeOpacity);

		currentOverlayType = OVERLAY_TYPE_POLYGON;
	}

	/**
	 * 입력 Line의 Bound를 만드는 메소드
	 * */
	private void makeBounds() {
		// Left/right and top/bottom start from the first two points, then widen with the rest.
		// Example: (3,7),(1,9),(5,2) gives left 1, top 2, right 5, bottom 9.
		float left, right, top, bottom;
		left = coordArray[0].getX();
		top = coordArray[0].getY();
		right = 0;
		bottom = 0;

		if (left < coordArray[1].getX()) {
			right = coordArray[1].getX();
		} else {
			right = left;
			left = coordArray[1].getX();
		}

		if (top < coordArray[1].getY()) {
			bottom = coordArray[1].getY();
		} else {
			bottom = top;
			top = coordArray[1].getY();
		}

		for (int i = 2; i < coordArray.length; i++) {
			
			if(coordArray[i].getX() < left) {
				left = coordArray[i].getX();
			}
			else if (coordArray[i].getX() > right) {
				right = coordArray[i].getX();
			}
			
			if(coordArray[i].getY() < top) {
				top = coordArray[i].getY();
			}
			else if (coordArray[i].getY() > bottom) {
				bottom = coordArray[i].getY();
			}
		}
		
		polygonBounds = new Bounds(left, top, right, bottom);
		
	}
	
	@Override
	public void draw(Canvas canvas, TPMap tpMap) {

		if(!isVisible)
			return;
		
		if(polygonBounds != null) {
			MapLog.i("sdk", "polygonBounds != null");
			Bounds bound = tpMap.getMapBounds();
			if(!bound.isIntersect(this.getBound()) && !bound.isContain(this.getBound())) {
				return;
			}
		}
		
		// The path is rebuilt only when zoom, angle or resolution change, and pans reuse it
		// through translate. currentZoomlevel starts at -1, so the first draw always builds the
		// path and sets the startPixel read below.
		if(currentZoomlevel != tpMap.getZoomLevel() || currentAngle != tpMap.getAngle() || currentResolution != tpMap.getMapResolution()) {
			makePath(tpMap);
			moveX = 0;
			moveY = 0;
			currentZoomlevel = tpMap.getZoomLevel();
			currentAngle = tpMap.getAngle();
			currentResolution = tpMap.getMapResolution();
		}
		Pixel currentPixel = tpMap.getProjection().toPixel(coordArray[0]);
		
		// This adds the first vertex's screen shift since the last frame. Example: the path is
		// built at (100,50), the next frame has (110,45) and gives move (10,-5), and a later
		// (120,45) gives (20,-5).
		moveX = moveX + currentPixel.getX().intValue() - startPixel.getX().intValue();
		moveY = moveY + currentPixel.getY().intValue() - startPixel.getY().intValue();
		
		startPixel = currentPixel;
		
		// save/restore keeps the translate from reaching later overlays. Fill is drawn before
		// stroke so the outline stays on top.
		canvas.save();
		canvas.translate(moveX, moveY);
		canvas.drawPath(path, fillPaint);
		canvas.drawPath(path, strokePaint);
		canvas.restore();
	}

	/**
	 * The path is in screen pixels as of this call. startPixel records where the first vertex was,
	 * as the base for later translation.
	 */
	private void makePath(TPMap tpMap) {
		path = new Path();
		Pixel currentPixel = tpMap.getProjection().toPixel(coordArray[0]);
		int pixelX = currentPixel.getX().intValue();
		int pixelY = currentPixel.getY().intValue();
		path.moveTo(pixelX, pixelY);
		toPixelArray[0] = currentPixel;
		startPixel = currentPixel;
		for (int i = 1; i < coordArray.length; i++) {
			currentPixel = tpMap.getProjection().toPixel(coordArray[i]);
			pixelX = currentPixel.getX().intValue();
			pixelY = currentPixel.getY().intValue();
			path.lineTo(pixelX, pixelY);
			toPixelArray[i] = currentPixel;
		}
		path.close();
	}
	

	/**
	 * Polygon 다각형을 이루는 좌표배열정보를 반환하는 메소드
	 */
	public Coord[] getCoordArray() {
		return coordArray;
	}

	/**
	 * Polygon 채우기색상을 입력하는 메소드
	 * @param fillColor Polygon 채우기색상 ( Color.RED / 0xFFFF0000 / #FF000 )
	 */
	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
		fillPaint.setColor(fillColor);
		fillPaint.setAlpha(fillOpacity);
	}

	/**
	 * Polygon 채우기 명치도 알파값을 입력하는 메소드
	 * @param fillOpacity 채우기 명치도 알파값(0~255)
	 */
	public void setFillOpacity(int fillOpacity) {
		this.fillOpacity = fillOpacity;
		fillPaint.setAlpha(fillOpacity);
	}

	/**
	 * Polygon 외곽선 색상을 설정하는 메소드
	 * @param strokeColor 외곽선 색상 ( Color.RED / 0xFFFF0000 / #FF000 )
	 */
	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		strokePaint.setColor(strokeColor);
		strokePaint.setAlpha(strokeOpacity);
	}

	/**
	 * Polygon 외곽선 굵기를 설정하는 메소드
	 * @param strokeWidth 외곽선 두께(Line Size)
	 */
	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
		strokePaint.setStrokeWidth(strokeWidth);
	}

	/**
	 * Polygon 외곽선 명치도 알파값을 설정하는 메소드
	 * @param stokeOpacity 외곽선 명치도 알파값(0~255)
	 */
	public void setStokeOpacity(int stokeOpacity) {
		this.strokeOpacity = stokeOpacity;
		strokePaint.setAlpha(strokeOpacity);
	}
	
	/**
	 * getBound
	 * Polygon을 이루는 각각의 Coord의 영역 Bound 값을 반환하다.
	 * @return Polygon의 영역 Bound값
	 */
	public Bounds getBound() {
		
		// This returns null for fewer than three coordinates, even though polygonBounds was
		// computed.
		if(coordArray == null || coordArray.length < 3) 
			return null;
		else
			return this.polygonBounds;
	}

	/**
	 * onTouchEvent
	 * 현재 Polygon에 대해 Touch이벤트를 전송한다.
	 * Listener에 이벤트를 전달시 이벤트를 수행한 대상이 자신이면 자신의 객채를 반환한다.
	 * @param tpMap TPMap API 참조 객체
	 * @param x Touch이벤트의 X 좌표
	 * @param y Touch이벤트의 Y 좌표
	 * @return 이벤트가 연동된 Polygon, 실패 시 null
	 */
	@Override
	public Overlay onTouchEvent(TPMap tpMap, float x, float y) {
		
		// isFocus is overwritten on every touch, so a miss clears it.
		isFocus = isSelect(tpMap, x, y);
		
		if (isFocus) {
			
			if(listener != null)
				listener.onTouch(this, x, y);	
			
			return this;
		} 
		else 
			return null;
	}

	/**
	 * onDoubletouchEvent
	 * 현재 Polygon에 대해 Double Touch이벤트를 전송한다.
	 * Listener에 이벤트를 전달시 이벤트를 수행한 대상이 자신이면 자신의 객채를 반환한다.
	 * @param tpMap TPMap API 참조 객체
	 * @param x DoubleTouch이벤트의 X 좌표
	 * @param y DoubleTouch이벤트의 Y 좌표
	 * @return 이벤트가 연동된 Polygon, 실패 시 null
	 */
	@Override
	public Overlay onDoubleTouchEvent(TPMap tpMap, float x, float y) {

		isFocus = isSelect(tpMap, x, y);
		if (isFocus) {
			
			if(listener != null)
				listener.onDoubleTouch(this, x, y);	
			
			return this;
		} 
		else 
			return null;
	}

	/**
	 * onLongtouchEvent
	 * 현재 Polygon에 대해 Long Touch이벤트를 전송한다.
	 * Listener에 이벤트를 전달시 이벤트를 수행한 대상이 자신이면 자신의 객채를 반환한다.
	 * @param tpMap TPMap API 참조 객체
	 * @param x LongTouch이벤트의 X 좌표
	 * @param y LongTouch이벤트의 Y 좌표
	 * @return 이벤트가 연동된 Polygon, 실패 시 null
	 */
	@Override
	public Overlay onLongTouchEvent(TPMap tpMap, float x, float y) {
		
		isFocus = isSelect(tpMap, x, y);
		if (isFocus) {
			
			if(listener != null)
				listener.onLongTouch(this, x, y);	
			
			return this;
		} 
		else 
			return null;
	}

	/**
	 * isSelect
	 * 터치 좌표에서 오른쪽으로 뻗은 선분과 Polygon 변의 교차 횟수로 터치 좌표가 Polygon 내부인지 판별한다.
	 * @param tpMap TPMap API 참조 객체
	 * @param x 터치 이벤트의 X 좌표
	 * @param y 터치 이벤트의 Y 좌표
	 * @return Onclick event 여부. true는 이벤트 감지된 것임을 뜻한다.
	 */
	private boolean isSelect(TPMap tpMap, float x, float y) {
		
		if (isVisible == false)
			return false;
		
		// The hit test runs in map coordinates, so the touch pixel is converted first.
		Coord click_coord = tpMap.getProjection().toCoord(new Pixel(x, y));
		float max_x = -Float.MAX_VALUE;
		float min_x = Float.MAX_VALUE;
		float tempwhidth = 0;

		for (int i = 0; i < coordArray.length; ++i) {
			if (coordArray[i].getX() < min_x) {
				tempwhidth = coordArray[i].getX();
				min_x = tempwhidth;
			}

			if (coordArray[i].getX() > max_x) {
				tempwhidth = coordArray[i].getX();
				max_x = tempwhidth;
			}
		}
		tempwhidth = max_x - min_x;

		// The ray runs right from the touch for twice the polygon's x extent plus the touch's
		// distance from its left edge, so it passes the right edge wherever the touch is.
		// Example: x from 10 to 14 and a touch at 6 give a ray of 8 + 4, to 18.
		float mbrwidth = tempwhidth * 2 + Math.abs(click_coord.getX() - min_x);
		ArrayList<Float> SameXPos = new ArrayList<Float>();
		int hit = 0;
		int i = 0;
		int result = 0;
		int Minus = 0;

		// This loop tests edges i to i+1. It leaves i at length-1, so the call below tests the
		// closing edge from the last point back to the first.
		for (i = 0; i < toPixelArray.length - 1; i++) {
			result = I_IsIntersectPoint(coordArray[i], coordArray[i + 1],
					click_coord, mbrwidth);

			// A hit whose edge ends or starts exactly on the ray's height is checked against the
			// neighbouring vertex. The end vertex is recorded in SameXPos only when the neighbours
			// lie on opposite sides of the ray, so the later matching edge can adjust the count.
			if (result == 1) {
				hit++;

				if (coordArray[i + 1].getY() == click_coord.getY()) {
					if (i == coordArray.length - 2) {
						if (coordArray[i].getY() < click_coord.getY()
								&& coordArray[0].getY() > click_coord.getY()) {
							SameXPos.add(coordArray[i + 1].getX());
						} else if (coordArray[i].getY() > click_coord.getY()
								&& coordArray[0].getY() < click_coord.getY()) {
							SameXPos.add(coordArray[i + 1].getX());
						} else {
							continue;
						}

					} else {
						if (coordArray[i].getY() < click_coord.getY()
								&& coordArray[i + 2].getY() > click_coord.getY()) {
							SameXPos.add(coordArray[i + 1].getX());
						} else if (coordArray[i].getY() > click_coord.getY()
								&& coordArray[i + 2].getY() < click_coord.getY()) {
							SameXPos.add(coordArray[i + 1].getX());
						} else {
							continue;
						}

					}
				} else if (coordArray[i].getY() == click_coord.getY()) {
					if (SameXPos.contains(coordArray[i].getX())) {
						Minus = Minus - 1;
					} else {
						if (i == 0) {
							SameXPos.add(coordArray[0].getX());
						} else {
							continue;
						}
					}
				}
			}
		}

		result = I_IsIntersectPoint(coordArray[i], coordArray[0], click_coord,
				mbrwidth);

		if (result == 1) {
			hit++;
			if (coordArray[0].getY() == click_coord.getY()) {
				if (coordArray[i].getY() < click_coord.getY()
						&& coordArray[1].getY() > click_coord.getY()
						&& SameXPos.contains(coordArray[0].getX())) {
					Minus = Minus - 1;
				} else if (coordArray[i].getY() > click_coord.getY()
						&& coordArray[1].getY() < click_coord.getY()
						&& SameXPos.contains(coordArray[0].getX())) {
					Minus = Minus - 1;
				}
			} else if (coordArray[i].getY() == click_coord.getY()) {
				if (SameXPos.contains(coordArray[i].getX())) {
					Minus = Minus - 1;
				}
			}
		}
		// Minus is only ever decremented, so subtracting it adds one to hit for each vertex
		// matched in SameXPos. This corrects the parity when the ray passes exactly through a
		// vertex shared by two edges.
		hit = hit - Minus;

		// An odd number of crossings means the touch point is inside.
		if (hit % 2 != 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 두 선간의 교점 계산을 위한 메서드
	 * */
	private int I_IsIntersectPoint(Coord AP1, Coord AP2, Coord BP1, float mbrwidth) {
		

		Coord BP2 = new Coord(BP1.getX() + mbrwidth, BP1.getY());// 마지막 선분값 구함 (즉 무한대
		
		// under is the cross product of the edge and the ray. It is zero when the edge is
		// horizontal, so horizontal edges never count. It is also zero when mbrwidth is 0, which
		// happens only for a touch at min_x of a polygon whose points all share one x.
		double under = (BP2.getY() - BP1.getY()) * (AP2.getX() - AP1.getX())- (BP2.getX() - BP1.getX()) * (AP2.getY() - AP1.getY());
		
		if (under == 0)
			return 0;

		double _t = (BP2.getX() - BP1.getX()) * (AP1.getY() - BP1.getY())- (BP2.getY() - BP1.getY()) * (AP1.getX() - BP1.getX());

		double _s = (AP2.getX() - AP1.getX()) * (AP1.getY() - BP1.getY())- (AP2.getY() - AP1.getY()) * (AP1.getX() - BP1.getX());

		// t is the position along the edge and s the position along the ray. Both must lie in
		// 0..1, endpoints included, so a ray through a vertex can hit both edges that meet there.
		double t = _t / under;// 교점과 입력점 사이의 비율 '교점'과 '첫번째 선의 시작점' 사이 거리 /
								// 전체 첫번째 선분 거리 --중요
		// =교점과 첫번째선분의 시작점 거리 / 첫번째 선분 길이
		double s = _s / under;// 교점과 입력점 사이의 비율
		// '교점'과 '두번째 선의 시작점' 사이 거리 / 전체 첫번째 선분 거리 --중요
		// =교점과 두번째선분의 시작점 거리 / 두번째 선분 길이
		if (t < 0.0)// case 1 비율이 0보다 작을때
			return 0;
		else if (t > 1.0)//  비율이 1보다 클때
			return 0;
		else if (s < 0.0)
			return 0;
		else if (s > 1.0)
			return 0;

		// With a nonzero horizontal edge, both numerators are zero only when the touch point is
		// exactly the edge's first vertex. That case does not count as a crossing.
		if (_t == 0 && _s == 0)// case 4 인자점이 0일경우
			return 0;
		else
			return 1;

	}
	
}
