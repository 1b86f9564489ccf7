/*
 * Draws a filled and stroked circle around a coordinate, with the radius given in coordinate
 * units, and reports touches near it. circleBounds, a square of side 2 * radius in coordinate
 * space, is used to skip drawing when it does not meet the map bounds. The pixel radius is cached
 * and recomputed only when the zoom level or map resolution changes. The last drawn centre and the
 * cached radius drive hit testing.
 */
package tpmap.android.map.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import tpmap.android.map.Bounds;
import tpmap.android.map.Coord;
import tpmap.android.map.Pixel;
import tpmap.android.map.TPMap;

public class Circle extends Overlay
{
	protected Coord coord;
	protected float radius = 5f;
	
	/**
	 * -1 forces the first drawn frame to compute scaledRadius.
	 */
	private int currentZoomlevel = -1;
	private int currentResolution = -1;
	
	protected int strokeColor = Color.BLACK;
	protected int strokeWidth = 3;
	protected int strokeOpacity = 255;
	
	protected int fillColor;
	protected int fillOpacity = 255;

	protected Paint fillPaint;
	protected Paint strokePaint;
	protected Bounds circleBounds = null;
	
	private Pixel toPixelPoint = new Pixel(-1,-1);
	private float scaledRadius = 0f;
	
	public Circle(Coord coord, int fillColor, float radius)
	{
		if (coord == null) throw new NullPointerException("Circle Coord is null");
		this.coord = new Coord(coord.getX(), coord.getY());
		this.radius = radius;
		this.fillColor = fillColor;
		// Bounds takes (left, bottom, right, top), so bottom is y - radius. Example: coord
		// (100,50), radius 5 gives left 95, bottom 45, right 105, top 55. isIntersect sorts the
		// edges anyway.
		circleBounds = new Bounds(coord.getX()-radius, coord.getY()-radius, coord.getX()+radius, coord.getY()+radius);
		
		fillPaint = new Paint(Paint.DITHER_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(fillColor);
		// Alpha is set after the color so that fillOpacity takes effect; setFillColor does the
		// same.
		fillPaint.setAlpha(fillOpacity);

		strokePaint = new Paint(Paint.DITHER_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setColor(strokeColor);
		strokePaint.setAlpha(strokeOpacity);
		
		currentOverlayType = OVERLAY_TYPE_CIRCLE;
	}

	@Override
	public void draw(Canvas canvas, TPMap tpMap) {
		if(isVisible == false)
			return;
		
		if(circleBounds != null)
		{
			Bounds mapBounds = tpMap.getMapBounds();
			// A skipped circle keeps its current pixel position, off screen, for isSelect.
			if(mapBounds.isIntersect(circleBounds) == false)
			{
				// Only the centre is refreshed here; scaledRadius keeps its last computed value.
				toPixelPoint = tpMap.getProjection().toPixel(coord);
				return;
			}
		}
		
		Pixel toPixel = tpMap.getProjection().toPixel(coord);
		int currentX = toPixel.getX().intValue();
		int currentY = toPixel.getY().intValue();

		// The centre is projected every frame, but the radius only when the zoom level or
		// resolution differs from the cached values.
		if(currentZoomlevel != tpMap.getZoomLevel() || currentResolution != tpMap.getMapResolution())
		{
			currentZoomlevel = tpMap.getZoomLevel();
			currentResolution = tpMap.getMapResolution();
			
			Coord circleLeftPoint = new Coord(circleBounds.getLeft(), coord.getY());
			toPixel = tpMap.getProjection().toPixel(circleLeftPoint);
			// Projects the bounds' left edge at the centre's y and measures its distance to the
			// centre. Example: centre (200,300) and left point (180,300) give 20.
			scaledRadius = (float)Math.sqrt(Math.pow(toPixel.getX().doubleValue() - currentX, 2) + Math.pow(toPixel.getY().doubleValue() - currentY, 2));
		}
		
		canvas.drawCircle(currentX, currentY, scaledRadius, fillPaint);
		canvas.drawCircle(currentX, currentY, scaledRadius, strokePaint);
		
		// Writes into the existing Pixel, which is the one isSelect reads.
		toPixelPoint.x = currentX;
		toPixelPoint.y = currentY;
	}

	public Coord getCoord()
	{
		return coord;
	}
	
	public void setStrokeColor(int strokeColor)
	{
		this.strokeColor = strokeColor;
		// setColor also replaces alpha, so strokeOpacity is applied again.
		strokePaint.setColor(strokeColor);
		strokePaint.setAlpha(strokeOpacity);
	}
	public void setStrokeWidth(int strokeWidth)
	{
		this.strokeWidth = strokeWidth;
		strokePaint.setStrokeWidth(strokeWidth);
	}
	/**
	 * Changes alpha only; setStrokeColor reapplies this value because setColor resets alpha.
	 */
	public void setStrokeOpacity(int strokeOpacity)
	{
		this.strokeOpacity = strokeOpacity;
		strokePaint.setAlpha(strokeOpacity);
	}
	public void setFillColor(int fillColor)
	{
		this.fillColor = fillColor;
		fillPaint.setColor(fillColor);
		fillPaint.setAlpha(fillOpacity);
	}
	/**
	 * setFillColor reapplies this value after each color change.
	 */
	public void setFillOpacity(int fillOpacity)
	{
		this.fillOpacity = fillOpacity;
		fillPaint.setAlpha(fillOpacity);
	}
	/**
	 * Returns the same instance that draw uses for culling, so changes to it affect visibility
	 * tests.
	 */
	public Bounds getBound()
	{
		return circleBounds;
	}
	
	@Override
	public Overlay onTouchEvent(TPMap tpMap, float x, float y) {
		isFocus = isSelect(tpMap, x, y);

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
		isFocus = isSelect(tpMap, x, y);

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
		isFocus = isSelect(tpMap, x, y);

		if (isFocus)
		{
			if (listener != null)
				listener.onLongTouch(this, x, y);
			return this;
		}
		
		return null;
	}
	private boolean isSelect(TPMap tpMap, float x, float y)
	{
		if (toPixelPoint == null)//초기 나타낼 데이터가 없을떄 발생
			return false;
		
		if(isVisible == false)
			return false;
		
		// Adds 5 px of touch tolerance. Example: radius 20, centre (200,300), touch (220,310) is
		// about 22.4 away, which is within 25, so the result is true.
		if(scaledRadius+5f >= Math.sqrt(Math.pow(x-toPixelPoint.getX().floatValue(), 2) + Math.pow(y-toPixelPoint.getY().floatValue(), 2)))
			return true;
		else
			return false;
	}
}
