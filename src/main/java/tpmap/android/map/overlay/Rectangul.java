package tpmap.android.map.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import tpmap.android.map.Bounds;
import tpmap.android.map.Coord;
import tpmap.android.map.Pixel;
import tpmap.android.map.TPMap;

/**
 * 地图覆盖物，点线面类 中的 面类 的矩阵。此类是画矩阵的例占位子类，可根据功能自我扩展
 * 
 * 画出矩阵用的位置点是左上角，所以注意。
 */
public class Rectangul extends Overlay {

	/**
	 * 矩阵的坐标
	 */
	protected Coord coord;
	/**
	 * 矩阵的宽
	 */
	protected float width = 100;
	/**
	 * 矩阵的高
	 */
	protected float height = 100;
	/**
	 * 当前的缩放级别
	 */
	private int currentZoomlevel = -1;
	/**
	 * 当前的分辨率
	 */
	private int currentResolution = -1;
	/**
	 * 轮廓的线的颜色
	 */
	protected int strokeColor = Color.BLACK;
	/**
	 * 轮廓的线的宽度
	 */
	protected int strokeWidth = 3;
	/**
	 * 轮廓的线的透明度
	 */
	protected int strokeOpacity = 255;
	/**
	 * 填充的颜色
	 */
	protected int fillColor;
	/**
	 * 填充的透明度
	 */
	protected int fillOpacity = 255;
	/**
	 * 填充的画笔
	 */
	protected Paint fillPaint;
	/**
	 * 轮廓画笔
	 */
	protected Paint strokePaint;
	/**
	 * 矩阵的范围
	 */
	protected Bounds rectBounds = null;
	/**
	 * 地图坐标转化为屏幕坐标
	 */
	private Pixel toPixelPoint = new Pixel(-1, -1);

	/**
	 * 构造函数
	 * 
	 * @param coord
	 *            地理坐标（长方形或正方形的左上角点）
	 * @param fillColor
	 *            填充的颜色
	 * @param strokeWidth
	 *            轮廓的宽度
	 * @param width
	 *            宽
	 * @param height
	 *            高
	 */
	public Rectangul(Coord coord, int fillColor, int strokeWidth, int width,
			int height) {
		if (coord == null)
			throw new NullPointerException("Rectangul Coord is null");

		// A negative size or an outline thinner than 3 is refused with NullPointerException, the
		// same as a null coord.
		if (width < 0 || height < 0 || strokeWidth < 3)
			throw new NullPointerException("Rectangul parameter is out value");

		// A new Coord is built, so the rectangle keeps its own copy of the position.
		this.coord = new Coord(coord.getX(), coord.getY());
		this.width = width;
		this.height = height;

		this.fillColor = fillColor;

		// The culling box until the first draw is centred on coord in map units, with integer
		// halves: width 101 gives 50 on each side. Each draw replaces it with the drawn area.
		rectBounds = new Bounds(coord.getX() - width / 2, coord.getY() - height
				/ 2, coord.getX() + width / 2, coord.getY() + height / 2);

		fillPaint = new Paint(Paint.DITHER_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(fillColor);
		// Set after setColor, so 255 overrides any alpha in fillColor; setFillColor does the same.
		fillPaint.setAlpha(fillOpacity);

		strokePaint = new Paint(Paint.DITHER_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setColor(strokeColor);
		strokePaint.setAlpha(strokeOpacity);

		currentOverlayType = OVERLAY_TYPE_RECT;
	}

	@Override
	public void draw(Canvas canvas, TPMap tpMap) {

		if (!isVisible)
			return;

		// coord is the top-left corner on screen. Width and height are in pixels, so the rectangle
		// keeps the same screen size at every zoom level.
		Pixel toPixel = tpMap.getProjection().toPixel(coord);

		if (rectBounds != null) {
			// The culling box is the drawn area, from coord to the corner width and height pixels
			// right and down of it, in map units.
			rectBounds = new Bounds(coord, tpMap.getProjection().toCoord(new Pixel(
					toPixel.getX().floatValue() + width, toPixel.getY().floatValue() + height)));
			Bounds mapBounds = tpMap.getMapBounds();
			// On this early return toPixelPoint takes the current corner, off screen, so touches
			// no longer reach the hidden rectangle.
			if (!mapBounds.isIntersect(rectBounds)) {
				toPixelPoint = toPixel;
				return;
			}
		}

		int currentX = toPixel.getX().intValue();
		int currentY = toPixel.getY().intValue();

		canvas.drawRect(currentX, currentY, currentX + width, currentY + height,
				fillPaint);
		// The outline is drawn after the fill so the fill does not cover it.
		canvas.drawRect(currentX, currentY, currentX + width, currentY + height,
				strokePaint);

		// 记录左上角的屏幕坐标
		toPixelPoint.x = currentX;
		toPixelPoint.y = currentY;

	}

	/**
	 * 获取地理坐标
	 * 
	 * @return
	 */
	public Coord getCoord() {
		return coord;
	}

	/**
	 * 设置轮廓的颜色
	 * 
	 * @param strokeColor
	 */
	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		strokePaint.setColor(strokeColor);
		strokePaint.setAlpha(strokeOpacity);
	}

	/**
	 * 设置轮廓的宽度
	 * 
	 * @param strokeWidth
	 */
	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
		strokePaint.setStrokeWidth(strokeWidth);
	}

	/**
	 * 设置轮廓的透明度
	 * 
	 * @param strokeOpacity
	 */
	public void setStrokeOpacity(int strokeOpacity) {
		this.strokeOpacity = strokeOpacity;
		strokePaint.setAlpha(strokeOpacity);
	}

	/**
	 * 设置填充的颜色
	 * 
	 * @param fillColor
	 */
	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
		fillPaint.setColor(fillColor);
		fillPaint.setAlpha(fillOpacity);
	}

	/**
	 * 设置填充的透明度
	 * 
	 * @param fillOpacity
	 */
	public void setFillOpacity(int fillOpacity) {
		this.fillOpacity = fillOpacity;
		fillPaint.setAlpha(fillOpacity);
	}

	public Bounds getBound() {
		return rectBounds;
	}

	@Override
	public Overlay onTouchEvent(TPMap tpMap, float x, float y) {

		isFocus = isSelect(tpMap, x, y);
		if (isFocus) {
			if (listener != null)
				listener.onTouch(this, x, y);
			return this;
		}
		return null;
	}

	@Override
	public Overlay onDoubleTouchEvent(TPMap tpMap, float x, float y) {

		isFocus = isSelect(tpMap, x, y);
		if (isFocus) {
			if (listener != null)
				listener.onDoubleTouch(this, x, y);
			return this;
		} else
			return null;
	}

	@Override
	public Overlay onLongTouchEvent(TPMap tpMap, float x, float y) {

		isFocus = isSelect(tpMap, x, y);
		if (isFocus) {
			if (listener != null)
				listener.onLongTouch(this, x, y);
			return this;
		}
		return null;
	}

	/**
	 * 判断选取的点是否在正方形中
	 * 
	 * @param tpMap
	 * @param x
	 * @param y
	 * @return
	 */
	private boolean isSelect(TPMap tpMap, float x, float y) {

		if (toPixelPoint == null)
			return false;
		if (!isVisible)
			return false;
		float left = toPixelPoint.getX().floatValue();
		float top = toPixelPoint.getY().floatValue();
		// The hit test uses the corner from the last draw, or (-1, -1) before any draw. The
		// comparisons are strict, so points on the edge or on the outline beyond it do not count.
		if (left < x && top < y && left + width > x
				&& top + height > y) {
			return true;
		}

		return false;
	}

}
