package tpmap.android.map;

import android.graphics.Rect;

//Bounds 정보 모델 
/*
 * Bonds 클래스는 rect를 나타내는 4개의 좌표정보를 가지고 rect를 이용해 사용되는 intersect(두 영역이 교차할 때) arithmetic(수식을 통해 계산된 값)작업을 수행 한다. 
 * */
public class Bounds {
	/**
	 * 각각 사각영역의 상하좌우 모서리를 나타낸다.
	 */
	public float left;
	public float right;
	public float top;
	public float bottom;
	/**
	 * 사각영역의 중심좌표
	 */
	private Pixel center;
	
	/**
	 * Bounds 클래스 생성자
	 * @param left 영역의 좌측 좌표(Pixel 기준)
	 * @param bottom 영역의 하단 좌표(Pixel 기준)
	 * @param right 영역의 우측 좌표(Pixel 기준)
	 * @param top 영역의 상단 좌표(Pixel 기준)
	 */
	public Bounds(float left, float bottom, float right, float top) {
		// Argument order is left, bottom, right, top. The fields are stored as given, with no
		// check that left <= right or top <= bottom.
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}
	/**
	 * Takes left and top from sw, and right and bottom from ne.
	 */
	public Bounds(Coord sw, Coord ne){
		this.left = sw.getX();
		this.right = ne.getX();
		this.top = sw.getY();
		this.bottom = ne.getY();
	}
	@Override
	public String toString() {
		return "Bounds [left=" + left + ", right=" + right + ", top=" + top
				+ ", bottom=" + bottom + ", center=" + center + "]";
	}
	/**
	 * 현재 사각영역의 중심좌표를 Pixel점 기준으로 추출 한다.
	 */
	public Pixel getCenter() {
		// Computed once and cached. Later writes to the public edge fields do not change the
		// returned center.
		if(center == null)
			this.center = new Pixel((right+left)/2, (bottom + top)/2);
		return center;
	}
	/**
	 * width값을 추출 한다.(Pixel기준 좌우 거리차이)
	 */
	public float getWidth(){
		// Works whatever the edge order: left 10 and right 4 give 6.
		return Math.max(right, left) - Math.min(right, left);
	}
	/**
	 * height값을 추출 한다.(Pixel기준 상하 거리차이)
	 */
	public float getHeight(){
		return Math.max(top, bottom) - Math.min(top, bottom);
	}
	
	
	/**
	 * 현재 사각형의 좌측 값을 얻는다(Pixel 좌표 기준)
	 */
	public float getLeft() {
		return left;
	}
	/**
	 * 현재 사각형의 우측값을 얻는다(Pixel 좌표 기준)
	 */
	public float getRight() {
		return right;
	}
	/**
	 * 현재 사각형의 상단값을 얻는다(Pixel 좌표 기준)
	 */
	public float getTop() {
		return top;
	}
	/**
	 * 현재 사각형의 하단값을 얻는다(Pixel 좌표 기준)
	 */
	public float getBottom() {
		return bottom;
	}
	
	/**
	 * 현재 bounds객체와 인풋 bounds객체가 교차되는영역인지 판단한다.
	 * @param bounds 현재 bounds 객체외에 추가적인 bounds 객체
	 * @return boolean 값을 리턴한다.(교차하는 경우엔 true, 아니면 false 리턴)
	 */
	public boolean isIntersect(Bounds bounds){
		if(bounds == null)
			return false;
		// Edges are cast to int, which drops any fractional part before the Rect test. sort()
		// orders the edges, so top may lie above or below bottom, as in contains().
		Rect thisRect = new Rect();
		thisRect.set((int)left, (int)bottom, (int)right, (int)top);
		thisRect.sort();
		Rect input_rect = new Rect();
		input_rect.set((int)bounds.getLeft(), (int)bounds.getBottom(), (int)bounds.getRight(), (int)bounds.getTop());
		input_rect.sort();
		if(Rect.intersects(thisRect, input_rect))
			return true;
		return false;
	}
	
	/**
	 * 현재 bounds객체가 인풋받은 bounds객체를  포함하고 있는지 여부를 판단한다.
	 * @param bounds 현재 bounds 객체외에 추가적인 bounds 객체
	 * @return boolean 값을 리턴한다.(포함되어 있으면 true, 아니면 false 리턴)
	 */
	public boolean isContain(Bounds bounds){
		if(bounds == null)
			return false;

		Rect thisRect;
		thisRect = new Rect();
		thisRect.set((int)left, (int)bottom, (int)right, (int)top);
		thisRect.sort();
		Rect input_rect = new Rect();
		input_rect.set((int)bounds.getLeft(), (int)bounds.getBottom(), (int)bounds.getRight(), (int)bounds.getTop());
		input_rect.sort();
		if(thisRect.contains(input_rect))
			return true;
		return false;
	}
	
	/**
	 * 사각형의 영역안에 점 좌표가 속하는지 판단한다.
	 * @return 해당 좌표가 사각형 안에있는지 없는지의 여부를 리턴한다.
	 */
	public boolean contains(Coord point)
	{
		// All four edges are inclusive. This test expects left <= right; top may lie above or
		// below bottom.
		if(point.getX() <= right && point.getX() >= left)// 가로 내에 포함되어있음
		{
			if(point.getY() <= Math.max(top, bottom) && point.getY() >= Math.min(top, bottom))//세로 내에 포함되어있음
				return true;
		}
		return false;
	}
}
