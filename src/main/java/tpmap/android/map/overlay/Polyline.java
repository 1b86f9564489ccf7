/*
 * Draws a polyline on the map canvas and decides whether a touch lands on it. initialize cuts the
 * points into groups of at most 150, each with its own bounding box. draw keeps one Path per group
 * and rebuilds them with makeSplitedPath only when zoom level, angle or resolution changes.
 * Otherwise it shifts the cached paths by how far the projected first point has moved since the
 * rebuild, and draws only groups whose boxes meet the map bounds. isSelect reprojects the groups
 * near a touch and tests each segment with getDistance against a pixel tolerance. Setters change
 * the shared paint, so they show on the next draw.
 */
package tpmap.android.map.overlay;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

import tpmap.android.map.Bounds;
import tpmap.android.map.Coord;
import tpmap.android.map.Pixel;
import tpmap.android.map.TPMap;
import tpmap.android.utils.MapLog;
import tpmap.android.utils.Projection;

/**
 * 地图覆盖物，点线面类 中的 线类。此类用来绘制各种线条。
 * 
 * 绘制的线条由同一条折线组成。
 */
public class Polyline extends Overlay {

	/**
	 * 画实线
	 */
	public static final int SOLID_LINE = 0;
	/**
	 * 画虚线
	 */
	public static final int DASH_LINE = 1;
	private int lineType = SOLID_LINE;

	/**
	 * The points in drawing order; getCoordArray returns this same array reference.
	 */
	private Coord[] coordArray;

	/**
	 * Every projected pixel of every group, in group order, refilled by makeSplitedPath on each
	 * rebuild; a point shared by two groups appears twice.
	 */
	private ArrayList<Pixel> toPixelList;
	/**
	 * 线的宽度
	 */
	private int strokeWidth;
	/**
	 * 线的颜色
	 */
	private int strokeColor;
	/**
	 * 线的透明度
	 */
	private int strokeOpacity = 255;
	/**
	 * 当前缩放级别
	 */
	private int currentZoomlevel = -1;
	/**
	 * 当前分辨率
	 */
	private int currentResolution = -1;
	/**
	 * 当前地图的角度
	 */
	private float currentAngle = 0;

	/**
	 * Total pixel shift of the cached paths since they were last built, applied with
	 * canvas.translate; reset to 0 on each rebuild.
	 */
	private float moveX, moveY;

	/**
	 * Group size. Each group after the first repeats the previous group's last point, so 300
	 * points give groups of points 0-149, 149-298 and 298-299, while exactly 150 points give one
	 * group.
	 */
	private final int clipPointCount = 150;

	/**
	 * One Path per group, in screen pixels for the projection at the last rebuild; index i matches
	 * coordArrayList and boundsList.
	 */
	private Path[] splitedPathArray;
	private ArrayList<Coord[]> coordArrayList;
	private ArrayList<Bounds> boundsList;
	private ArrayList<Integer> drawPathList;
	/**
	 * Pixel position of startCoord when the paths were last built or shifted; draw subtracts it
	 * from the new position to get the pan since then.
	 */
	private Pixel startPoint = new Pixel(0, 0);
	private Coord startCoord = null;
	/**
	 * Box of the whole line in map coordinates: the one passed in, or one computed from the
	 * points, with top as the largest y and bottom as the smallest.
	 */
	private Bounds polylineBounds = null;
	private Paint paint;
	private DashPathEffect dashEffect = new DashPathEffect(new float[] { 10,
			10 }, 0);

	/**
	 * 构造函数
	 * 
	 * @param coordArray
	 *            画线的点数组，不能为空
	 * @param strokeWidth
	 *            线宽
	 * @param strokeColor
	 *            线的颜色
	 */
	public Polyline(Coord[] coordArray, int strokeWidth, int strokeColor) {
		// An empty array still fails later, when initialize reads coordArray[0].
		if (coordArray == null)
			throw new NullPointerException();

		initialize(coordArray, null, strokeWidth, strokeColor);
	}

	/**
	 * 构造函数
	 * 
	 * @param lineCoordList
	 *            画线的点集合
	 * @param routeBounds
	 *            画线的范围
	 * @param strokeWidth
	 *            线宽
	 * @param strokeColor
	 *            线的颜色
	 */
	public Polyline(ArrayList<Coord> lineCoordList, Bounds routeBounds,
			int strokeWidth, int strokeColor) {
		if (lineCoordList == null)
			throw new NullPointerException();

		this.coordArray = new Coord[lineCoordList.size()];
		this.coordArray = lineCoordList.toArray(coordArray);

		initialize(this.coordArray, routeBounds, strokeWidth, strokeColor);

	}

	/**
	 * 初始化
	 * 
	 * @param coords
	 *            线的点数组
	 * @param polylineBounds
	 *            线的范围
	 * @param strokeWidth
	 *            线宽
	 * @param strokeColor
	 *            线的顔色
	 */
	private void initialize(Coord[] coords, Bounds polylineBounds,
			int strokeWidth, int strokeColor) {
		this.coordArray = coords;
		this.polylineBounds = polylineBounds;
		this.strokeWidth = strokeWidth;
		this.strokeColor = strokeColor;

		// 线集合的范围
		if (this.polylineBounds == null) {
			float left = Float.MAX_VALUE;
			float right = Float.MIN_VALUE;
			float top = Float.MIN_VALUE;
			float bottom = Float.MAX_VALUE;

			if (coordArray != null) {
				left = coordArray[0].getX();
				right = coordArray[0].getX();
				top = coordArray[0].getY();
				bottom = coordArray[0].getY();

				for (int i = 1; i < coordArray.length; i++) {
					if (left > coordArray[i].getX())
						left = coordArray[i].getX();
					if (right < coordArray[i].getX())
						right = coordArray[i].getX();
					if (top < coordArray[i].getY())
						top = coordArray[i].getY();
					if (bottom > coordArray[i].getY())
						bottom = coordArray[i].getY();

				}
			}
			this.polylineBounds = new Bounds(left, bottom, right, top);
		}

		// 对线的点截取，每{@link clipPointCount}个点集合成一组坐标点。范围是这此坐标的范围。
		coordArrayList = new ArrayList<Coord[]>();
		boundsList = new ArrayList<Bounds>();

		// The first point anchors panning: draw compares its pixel position between frames.
		startCoord = coordArray[0];

		Coord saveLastCoord = coordArray[0];
		Coord[] clipCoordArray = new Coord[clipPointCount];
		int index = 0;
		Bounds bounds = null;

		MapLog.d("sdk", " coordArray.length : " + coordArray.length);
		// index is the next free slot in the open group; index 0 means a new group must be opened.
		for (int i = 0; i < coordArray.length; i++) {

			// Each group after the first opens with the last point of the group before it, so
			// neighbouring paths share an end point and join on screen; coordArray[i] is then
			// taken again as the group's second point.
			if (index == 0) {
				clipCoordArray = new Coord[clipPointCount];
				bounds = new Bounds(saveLastCoord.getX(), saveLastCoord.getY(),
						saveLastCoord.getX(), saveLastCoord.getY());
				clipCoordArray[index] = saveLastCoord;
				index++;
				if (i > 0)
					i--;
			} else if (index == clipPointCount - 1) {
				//每{@link clipPointCount}个点一组截取。存储
				clipCoordArray[index] = coordArray[i];
				saveLastCoord = coordArray[i];
				if (bounds.left > coordArray[i].getX())
					bounds.left = coordArray[i].getX();
				if (bounds.right < coordArray[i].getX())
					bounds.right = coordArray[i].getX();
				if (bounds.top < coordArray[i].getY())
					bounds.top = coordArray[i].getY();
				if (bounds.bottom > coordArray[i].getY())
					bounds.bottom = coordArray[i].getY();

				// The full group and its box go in at the same position in both lists.
				coordArrayList.add(clipCoordArray);
				boundsList.add(bounds);

				// Null marks that no group is open, so when the points end exactly here no extra
				// group is added below.
				clipCoordArray = null;
				bounds = null;
				index = 0;
			} else {
				if (bounds.left > coordArray[i].getX())
					bounds.left = coordArray[i].getX();
				if (bounds.right < coordArray[i].getX())
					bounds.right = coordArray[i].getX();
				if (bounds.top < coordArray[i].getY())
					bounds.top = coordArray[i].getY();
				if (bounds.bottom > coordArray[i].getY())
					bounds.bottom = coordArray[i].getY();

				clipCoordArray[index] = coordArray[i];

				index++;
			}
		}

		// 最后的不足{@link clipPointCount}，剩下的点分为一组
		if (clipCoordArray != null) {
			// The last open group is cut to the slots used; with a single point in all, it holds
			// just that point and its Path has only a moveTo.
			Coord[] trimSize = new Coord[index];
			System.arraycopy(clipCoordArray, 0, trimSize, 0, index);
			coordArrayList.add(trimSize);
		}

		if (bounds != null)
			boundsList.add(bounds);

		saveLastCoord = null;
		clipCoordArray = null;
		bounds = null;

		coordArrayList.trimToSize();
		boundsList.trimToSize();

		splitedPathArray = new Path[boundsList.size()];
		drawPathList = new ArrayList<Integer>(boundsList.size());

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(strokeColor);
		paint.setStrokeWidth(strokeWidth);
		paint.setAlpha(strokeOpacity);

		this.currentOverlayType = OVERLAY_TYPE_POLYLINE;
	}

	@Override
	public void draw(Canvas canvas, TPMap tpMap) {

		if (!isVisible)
			return;

		Bounds mapBounds = tpMap.getMapBounds();
		// Same zoom, angle and resolution means the cached paths still have the right shape and
		// only need shifting.
		if (currentZoomlevel == tpMap.getZoomLevel()
				&& currentAngle == tpMap.getAngle()
				&& currentResolution == tpMap.getMapResolution()) {
			// 地图未放大未缩小,只是地图移动了
			Pixel offset = tpMap.getProjection().toPixel(startCoord);
			// Example: startCoord was at (100,200) and now projects to (130,190), so moveX grows
			// by 30 and moveY falls by 10. Values are cut to whole pixels.
			moveX = moveX + offset.getX().intValue() - startPoint.getX().intValue();
			moveY = moveY + offset.getY().intValue() - startPoint.getY().intValue();
			startPoint = offset;
		} else {
			// Any change in zoom, angle or resolution rebuilds every path at the current
			// projection, so the shift starts again from 0.
			splitedPathArray = null;
			splitedPathArray = new Path[boundsList.size()];
			moveX = 0;
			moveY = 0;

			makeSplitedPath(tpMap);

			currentZoomlevel = tpMap.getZoomLevel();
			currentAngle = tpMap.getAngle();
			currentResolution = tpMap.getMapResolution();
			startPoint = tpMap.getProjection().toPixel(startCoord);
		}

		drawPathList.clear();
		Bounds bounds = null;
		int size = boundsList.size();
		// 列出在绘图区域内的点的集合，只画这些点。
		for (int i = 0; i < size; i++) {
			bounds = boundsList.get(i);
			if (mapBounds.isContain(bounds) || mapBounds.isIntersect(bounds))
				drawPathList.add(i);

		}

		Path drawPath = null;
		// save and restore keep the translation from affecting whatever is drawn on the canvas
		// afterwards.
		canvas.save();

		// 移动相应的位置
		canvas.translate(moveX, moveY);
		int drawPathCount = drawPathList.size();
		// 画线
		for (int i = 0; i < drawPathCount; i++) {
			int index = drawPathList.get(i);
			drawPath = splitedPathArray[index];
			canvas.drawPath(drawPath, paint);
		}
		canvas.restore();

	}

	/**
	 * Projects each group's points with the current projection and joins them into one Path,
	 * cutting pixels to whole numbers. coordArrayList and boundsList grow together in initialize,
	 * so boundsList's size is the group count.
	 */
	private void makeSplitedPath(TPMap tpMap) {
		toPixelList = new ArrayList<Pixel>();
		Projection projection = tpMap.getProjection();
		int size = boundsList.size();
		for (int i = 0; i < size; i++) {
			Coord[] coordsArray = coordArrayList.get(i);
			Path path = new Path();
			Pixel toPixel = projection.toPixel(coordsArray[0]);
			toPixelList.add(toPixel);
			path.moveTo(toPixel.getX().intValue(), toPixel.getY().intValue());
			for (int j = 1; j < coordsArray.length; j++) {
				toPixel = projection.toPixel(coordsArray[j]);
				toPixelList.add(toPixel);
				path.lineTo(toPixel.getX().intValue(), toPixel.getY().intValue());
			}
			splitedPathArray[i] = path;
		}
		toPixelList.trimToSize();
	}

	/**
	 * 返回线的点的集合
	 * 
	 * @return
	 */
	public Coord[] getCoordArray() {
		return coordArray;
	}

	/**
	 * 设置画线的类型为实线或虚线，默认为实线
	 * 
	 * @param lineType
	 */
	public void setLineType(int lineType) {
		this.lineType = lineType;
		// DASH_LINE is drawn as 10 pixels on and 10 off. Any other value draws solid.
		if (lineType == DASH_LINE)
			paint.setPathEffect(dashEffect);
		else
			paint.setPathEffect(null);
	}

	/**
	 * 设置画线的宽度
	 * 
	 * @param strokeWidth
	 */
	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
		// Besides the next draw, this widens the hit tolerance in isSelect by half the new width.
		paint.setStrokeWidth(strokeWidth);
	}

	/**
	 * 设置画线的颜色
	 * 
	 * @param strokeColor
	 */
	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		// Paint.setColor also takes alpha from the colour, so strokeOpacity is applied again.
		paint.setColor(strokeColor);
		paint.setAlpha(strokeOpacity);
	}

	/**
	 * 设置画线的透明度
	 * 
	 * @param strokeOpacity
	 */
	public void setStrokeOpacity(int strokeOpacity) {
		this.strokeOpacity = strokeOpacity;
		paint.setAlpha(strokeOpacity);
	}

	public Bounds getBound() {
		return polylineBounds;
	}

	@Override
	public Overlay onTouchEvent(TPMap tpMap, float x, float y) {
		// Every touch resets isFocus, so a miss clears focus left by an earlier hit. Returning
		// this reports a hit; null reports a miss.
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
	 * 判断选取的点是否在线内
	 * 
	 * @param tpMap
	 * @param x
	 * @param y
	 * @return
	 */
	private boolean isSelect(TPMap tpMap, float x, float y) {

		if (!isVisible)
			return false;

		Coord toCoord = tpMap.getProjection().toCoord(new Pixel(x, y));

		ArrayList<Integer> checkIndexList = new ArrayList<Integer>();
		Bounds bounds = null;

		// The tolerance is 15 pixels plus half the stroke, halved with integer division:
		// width 5 gives 17. A box around the touch point, in map coordinates, reaching as far on
		// each side, picks the groups to test.
		int tolerancePixels = 15 + strokeWidth / 2;
		// Projecting a point tolerancePixels to the right turns the tolerance into map units;
		// hypot keeps its length whatever the map's angle.
		Coord toleranceCoord = tpMap.getProjection().toCoord(new Pixel(x + tolerancePixels, y));
		float tolerance = (float) Math.hypot(toleranceCoord.getX() - toCoord.getX(),
				toleranceCoord.getY() - toCoord.getY());
		Bounds toPixelBounds = new Bounds(toCoord.getX() - tolerance, toCoord.getY() - tolerance,
				toCoord.getX() + tolerance, toCoord.getY() + tolerance);
		int boundsSize = boundsList.size();
		// 在区域内的集合索引
		for (int i = 0; i < boundsSize; i++) {
			bounds = boundsList.get(i);
			if (bounds.isContain(toPixelBounds)
					|| bounds.isIntersect(toPixelBounds))
				checkIndexList.add(i);
		}

		// 根据之前在范围内的点的索引，取出这一点的数组
		Coord[] coordsArray = null;
		Pixel toPixel = null;
		ArrayList<Pixel> toPixelList = new ArrayList<Pixel>();
		int indexSize = checkIndexList.size();
		for (int i = 0; i < indexSize; i++) {
			coordsArray = coordArrayList.get(checkIndexList.get(i));
			// Each group is tested alone, so no segment joins two groups that are not neighbours.
			toPixelList.clear();
			// 对其就地图的点进行转换
			for (int j = 0; j < coordsArray.length; j++) {
				// Points are projected with the map's current projection, not read from the cached
				// paths.
				toPixel = tpMap.getProjection().toPixel(coordsArray[j]);
				toPixelList.add(toPixel);
			}
			// 判断这两点组成的线所在的范围是否在点击的点上
			int ToPixelSize = toPixelList.size();
			for (int k = 1; k < ToPixelSize; k++) {
				final Pixel p1 = toPixelList.get(k - 1);
				final Pixel p2 = toPixelList.get(k);

				float distance = getDistance(p1, p2, x, y);

				// The first segment closer than the tolerance decides: with width 5 the tolerance
				// is 17, so a distance of 16.9 hits and 17 misses.
				if (Math.abs(distance) < tolerancePixels) {
					return true;
				}

			}

		}
		return false;
	}

	/**
	 * 求点到两条点组成线的距离
	 * 
	 * @param p1
	 *            组成线的点
	 * @param p2
	 *            组成线的点
	 * @param x
	 *            线外的点的x
	 * @param y
	 * @return
	 */
	private float getDistance(Pixel p1, Pixel p2, float x, float y) {

		// Distance from (x, y) to the segment p1-p2, not to the infinite line. v runs along the
		// segment and w from p1 to the touch; c1, their dot product, places the foot of the
		// perpendicular.
		android.graphics.PointF v = new android.graphics.PointF(p2.getX().floatValue()
				- p1.getX().floatValue(), p2.getY().floatValue() - p1.getY().floatValue());
		final android.graphics.PointF w = new android.graphics.PointF(x
				- p1.getX().floatValue(), y - p1.getY().floatValue());
		float c1 = w.x * v.x + w.y * v.y;

		// A c1 of at most 0 puts the foot before p1, so p1 is nearest. This also covers p1 equal
		// to p2, where v is zero, so no division by zero follows.
		if (c1 <= 0) {
			float calcX = x - (p1.getX().floatValue());
			float calcY = y - (p1.getY().floatValue());
			return (float) Math.sqrt(Math.pow(calcX, 2)
					+ Math.pow(calcY, 2));
		}

		float c2 = v.x * v.x + v.y * v.y;
		// c2 is the squared segment length; c1 at least c2 puts the foot past p2, so p2 is
		// nearest.
		if (c2 <= c1) {
			float calcX = x - (p2.getX().floatValue());
			float calcY = y - (p2.getY().floatValue());
			return (float) Math.sqrt(Math.pow(calcX, 2)
					+ Math.pow(calcY, 2));
		}

		// Here b lies between 0 and 1. Example: p1 (0,0), p2 (10,0), touch (4,3): c1 is 40, c2 is
		// 100, b is 0.4, Pb is (4,0) and the distance is 3.
		float b = c1 / c2;
		final android.graphics.PointF Pb = new android.graphics.PointF(
				p1.getX().floatValue() + b * v.x, p1.getY().floatValue() + b * v.y);
		float calcX = x - Pb.x;
		float calcY = y - Pb.y;
		return (float) Math.sqrt(Math.pow(calcX, 2)
				+ Math.pow(calcY, 2));

	}

}
