/*
 * Draws a text label over a stretched balloon drawable above a map coordinate, and reports touches
 * inside it. Each draw projects the coordinate to pixels and lays out the drawable and text from
 * fontSize, heightOff and iconOffset. It then stores the drawn rectangle in balloonBounds, which
 * isSelect tests touches against. On the first draw the map may be recentered to bring the balloon
 * on screen.
 */
package tpmap.android.map.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import tpmap.android.map.Bounds;
import tpmap.android.map.Coord;
import tpmap.android.map.Pixel;
import tpmap.android.map.TPMap;

public class Balloon extends Overlay {
	protected String title;
	protected int fontSize = 30;
	protected int textColor = Color.WHITE;
	private int measuredTextWidth=0;
	/**
	 * Background width: the measured text width plus 10%, so the drawable extends past the text on
	 * both sides.
	 */
	private float balloonBackgroundSize;
	protected Coord coord;
	protected Drawable balloonIcon = null;
	protected Paint paint;
	
	/**
	 * Set by the first draw, so each instance recenters the map at most once.
	 */
	private boolean isMove = false;
	/**
	 * A larger value raises both the drawable and the text. When the default icon is adopted, its
	 * intrinsic height / 5 is subtracted.
	 */
	protected int heightOff = 0;

	protected Pixel toPixelPoint;
	protected Bounds balloonBounds;
	protected Pixel iconOffset;
	
	/**
	 * Balloon 클래스 생성자
	 * @param title 표시할 텍스트
	 * @param coord 텍스트의 중심점 좌표
	 */
	public Balloon(String title, Coord coord)
	{
		initialize(title, coord);
	}
	/**
	 * Balloon 클래스 생성자
	 * @param title 표시할 텍스트
	 * @param coord 텍스트의 중심점 좌표
	 * @param balloonIcon Balloon아이콘 이미지(Drawable 클래스)
	 */
	public Balloon(String title, Coord coord, Drawable balloonIcon)
	{
		if (balloonIcon == null) throw new NullPointerException("Balloon Icon is null");
		initialize(title, coord);
		this.balloonIcon = balloonIcon;
	}
	private void initialize(String title, Coord coord)
	{
		if (title == null) throw new NullPointerException("Balloon Title is null");
		if (coord == null) throw new NullPointerException("Balloon Coord is null");
		
		this.title = title;
		// Copies the coordinate, so later changes to the caller's Coord do not move the balloon.
		this.coord = new Coord(coord.getX(), coord.getY());

		balloonBounds = new Bounds(0,0,0,0);
		iconOffset = new Pixel(0, 0);

		paint = new Paint(Paint.DITHER_FLAG);
		paint.setColor(Color.DKGRAY);
		paint.setAntiAlias(true);
	    paint.setTextSize(fontSize);
	    paint.setColor(textColor);
	    paint.setStrokeWidth(0);
	    
	    if(title != null)
	    {
	    	// Measured at the font size in effect here (30 by default); setFontSize measures again.
	    	measuredTextWidth = Math.round(paint.measureText(title));
	    }
		
		balloonBackgroundSize = measuredTextWidth*1.1f;
		
		currentOverlayType = OVERLAY_TYPE_BALLOON;
	}
	
	@Override
	public void draw(Canvas canvas, TPMap tpMap) {
		int currentX, currentY;
		// Projected before the visibility check, so a hidden balloon still records its pixel
		// point.
		toPixelPoint = tpMap.getProjection().toPixel(coord);

		if(isVisible == false)
			return;
		
		if (balloonIcon == null)
		{
			// The fallback icon stays assigned, so heightOff is lowered only on the first draw
			// that adopts it. If there is no fallback, nothing is drawn and balloonBounds keeps
			// its old values.
			balloonIcon = tpMap.commonUtils.BALLOON_ICON;
			if(balloonIcon == null)
				return;
			heightOff -= balloonIcon.getIntrinsicHeight()/5;
		}
		currentX = toPixelPoint.getX().intValue() + iconOffset.getX().intValue();
		currentY = toPixelPoint.getY().intValue() + iconOffset.getY().intValue();

		// Example: point (100,200), text 60 px wide (background 66), fontSize 30, heightOff 0.
		// This gives left 58, top 128, right 142, bottom 190, i.e. the balloon sits above the
		// point.
		Rect balloonBound = new Rect(
				(int)(currentX-(balloonBackgroundSize/2+9)),
					
					currentY - (fontSize*2+heightOff+10+2),

			(int)(currentX + (balloonBackgroundSize/2+9)),
			currentY - (heightOff+10)
		);
		balloonIcon.setBounds(balloonBound);
		balloonIcon.draw(canvas);

		// The text is centred horizontally on the point. Its baseline is fontSize + 10 px above
		// the balloon's bottom gap; in the example above it is at y 160.
		canvas.drawText(title, currentX - (measuredTextWidth/2), currentY - (fontSize+heightOff+10), paint);
		
		balloonBounds.left = balloonBound.left;
		balloonBounds.top = balloonBound.top;
		balloonBounds.right = balloonBound.right;
		balloonBounds.bottom = balloonBound.bottom;
		
		// Only the left, right and top edges are checked, and a right overflow replaces a left
		// one. Example: left edge at -20 gives moveToX -20, so the new centre is width/2 - 20 and
		// the balloon shifts 20 px right.
		if(isMove == false)
		{
			isMove = true;
			float moveToX = 0f, moveToY = 0f;
			if(balloonBounds.left < 0)
				moveToX = balloonBounds.left;
			if(balloonBounds.right > tpMap.getWidth())
				moveToX = balloonBounds.right - tpMap.getWidth();
			if(balloonBounds.top < 0)
				moveToY = balloonBounds.top - 10f;
			
			if(moveToX != 0f || moveToY != 0f)
				tpMap.setMapCenter(tpMap.getProjection().toCoord(new Pixel(tpMap.getWidth()/2+moveToX, tpMap.getHeight()/2+moveToY)));
		}
	}

	public String getTitle()
	{
		return title;
	}

	public Coord getCoord()
	{
		return coord;
	}
	
	public void setTextColor(int textColor)
	{
		this.textColor = textColor;
		paint.setColor(textColor);
	}
	/**
	 * heightOff is not recalculated here; only the text width and background width are measured
	 * again.
	 */
	public void setFontSize(int textSize)
	{
		this.fontSize = textSize;
		paint.setTextSize(textSize);
		measuredTextWidth = Math.round(paint.measureText(title));
		balloonBackgroundSize = measuredTextWidth*1.1f;
	}
	/**
	 * If no icon is set yet, the reduction by icon height / 5 is applied later, by draw, when it
	 * adopts the default icon.
	 */
	public void setHeightOff(int offset)
	{
		this.heightOff = offset;
		if(balloonIcon != null)
			this.heightOff -= balloonIcon.getIntrinsicHeight()/5;
	}
	/**
	 * Copies the values into the existing Pixel; null leaves the offset unchanged.
	 */
	public void setIconOffset(Pixel iconOffset)
	{
		if (iconOffset == null)
			return;
		
		this.iconOffset.x = iconOffset.x;
		this.iconOffset.y = iconOffset.y;
	}
	
	@Override
	public Overlay onTouchEvent(TPMap tpMap, float x, float y) {
		// isFocus is overwritten on every touch, so a miss clears any earlier focus.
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
	/**
	 * Tests the rectangle from the last draw. Android's Rect.contains excludes the right and
	 * bottom edges. Before the first draw, toPixelPoint is null and the result is false.
	 */
	private boolean isSelect(TPMap tpMap, float x, float y)
	{
		if (toPixelPoint == null)//초기 나타낼 데이터가 없을떄 발생
			return false;
		
		if(isVisible == false)
			return false;
		
		Rect iconMBR = new Rect();
		iconMBR.set((int)balloonBounds.left, (int)balloonBounds.top, (int)balloonBounds.right, (int)balloonBounds.bottom);
		if(iconMBR.contains((int) x, (int) y))
			return true;
		
		return false;
	}
}
