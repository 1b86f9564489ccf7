package tpmap.android.map.overlay;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import tpmap.android.map.TPMap;
import tpmap.android.utils.MapLog;

/**
 * MarkersLayer
 * MarkersLayer는 Marker를 add하개 되면 하나의 레이어로 쌓이게 된다.
 * 같은 아이콘을 지니는 Marker를 여러개 포함 할 수 있을뿐 Overlay의 Child를 가지지 못한다.
 * Marker가 같은 Layer에 쌓이기 때문에 Overlay의 순서의 일정 부분을 만족시켜준다.
 *
 * MarkersLayer는 자신이 선택한 Marker중 Balloon을 가지고 있는 Marker에 대해서는 도면에 표시해준다.
 */

public abstract class MarkersLayer extends Overlay{

	/** MarkersLayer에 속하는 Marker중 하나가 선택 될 경우 사요되는 Balloon*/
	private Balloon balloon;
	
	/** MarkersLayer에 Balloon을 표시 여부를 설정하는 Boolean형 변수*/
	private boolean isShowBalloon = true;
	
	/** 현재 점유한 Balloon이 선택 되었는지 알려주는 Boolean형 변수*/
	private boolean isBallonSelect = false;
	
	/** MarkersLayer에 현재 선책 Marker의 인덱스 */
	private int currentFocusIndex = -1;
	
	/** onTouch의 위치와 범위에 해당하는 Marker Index를 저장하는 ArrayList */
	private ArrayList<Integer> focusIndexList = new ArrayList<Integer>();
	

	public MarkersLayer()
	{
		currentOverlayType = OVERLAY_TYPE_MARKER_LAYER;
	}
	
	@Override
	public void draw(Canvas canvas, TPMap tpMap) {

		if(!isVisible)
			return;
		
		Marker overlay = null;
		
		// Draw all overlays
		for(int i=0;i<size(); i++) {
			
			overlay = getMarker(i);
			if(overlay != null){
				overlay.draw(canvas, tpMap);
			}
		}
		
		// 모든 마커를 제거 하였을경우의 초기화
		if(size() == 0)
			currentFocusIndex = -1;
		
		// 포커스를 가진 Marker에 대해서 Balloon을 표시해 주는 부분
		if(isShowBalloon == true && currentFocusIndex > -1 && isBallonSelect == false)
		{
			
			// If markers were removed so the focus index is past the end, the balloon is skipped
			// but the index is kept.
			if(size() <= currentFocusIndex)
				return;
			
			overlay = getMarker(currentFocusIndex);
			
			Drawable icon = null;
			if(overlay != null)
				icon =overlay.getIcon();
			
			// A focused marker without an icon loses focus.
			if(icon == null){
				currentFocusIndex = -1;
				return;
			}
			
			// A marker with a null or empty title gets no balloon.
			if(overlay.getTitle() == null || overlay.getTitle().length() == 0 )
				return;
			if(balloon != null)
			{
				MapLog.i("sdk", "balloon != null");
				balloon.draw(canvas, tpMap);
			}
		}
	}
	
	protected abstract Marker getMarker(int index);
	
	protected abstract int size();
	
	/**
	 * setEnableBalloon
	 * MarkersLayer에 속한 Marker선택시 해당 Marker의 발룬 표시여부를 결정한다.
	 * @param isShow 발룬 표시여부
	 */
	public void setEnableBalloon(boolean isShow)
	{
		isShowBalloon = isShow;
	}
	
	/**
	 * getFocus
	 * MarkersLayer에 속한 Marker중 선택된 Marker객체를 반환한다.
	 * @return 선택된 Marker객체, 없다면 Null
	 */
	public Marker getFocus()
	{
		if(currentFocusIndex == -1)
			return null;
		return getMarker(currentFocusIndex);
	}
	
	/**
	 * getFocusIndex
	 * MarkersLayer에 속한 Marker중 선택된 Marker객체 인덱스를 반환한다. 
	 * @return 선택된 Marker객체의 인덱스, 없다면 -1
	 */
	public int getFocusIndex(){
		
		return currentFocusIndex;
	}
	
	/**
	 * getFocusIndexArray
	 * 
	 * 포인트를 포함하는 마커가 2개 이상일 경우 그들의 Index를 배열 형태로 반환한다.
	 * @return 선택된 Marker들의 인덱스 배열, 없다면 null
	 */
	public int[] getFocusIndexArray(){
		
		if(focusIndexList.size() == 0)
			return null;
		
		int[] indexArray = new int[focusIndexList.size()];
		
		for (int i=0; i< indexArray.length; i++){
			
			indexArray[i] = focusIndexList.get(i);		
		}
		
		return indexArray;	
	}
	
	@Override
	public Overlay onTouchEvent(TPMap tpMap, float x, float y) {
		
		// 현재의 Marker를 가진 Balloon의 최근이 선택 되었는지 여부를 파악
		// 이때 Ballon의 Overlay탐색 순서는 Marker보다 나중에 위치하기 때문
		if(balloon != null && isShowBalloon == true && 
				isBallonSelect == false && balloon.onTouchEvent(tpMap, x, y) != null){
			
			if(listener != null)
				listener.onTouch(balloon, x, y);
			isBallonSelect = true;
			return balloon;
		}
		
		// Balloon의 선택이 아닐 경우, Marker들의 Touch Event를 검사
		isBallonSelect = false;
		
		isSelect(tpMap, x, y);

		if(currentFocusIndex > -1) {
			
			Marker focus = getMarker(currentFocusIndex);
			
			// The layer listener is called only for a marker with no listener of its own.
			if(listener != null && focus.getOverlayEventListener() == null)
				listener.onTouch(getMarker(currentFocusIndex), x, y);
			
			if (balloon != null) {
				balloon = null;
			}
			if (isShowBalloon == true) {
				balloon = new Balloon(focus.getTitle(), focus.getPoint());
				// The balloon is raised by the icon's height.
				balloon.setHeightOff(focus.getIconSize().getY().intValue());
			}
			return focus;
		} 
		else
			return null;
	}

	@Override
	public Overlay onDoubleTouchEvent(TPMap tpMap, float x, float y) {

		isSelect(tpMap, x, y);
		
		if(currentFocusIndex > -1) {
			
			Marker focus = getMarker(currentFocusIndex);
			if(listener != null && focus.getOverlayEventListener() == null)
				listener.onDoubleTouch(focus, x, y);
			
			return focus;
		} 
		else
			return null;
	}

	@Override
	public Overlay onLongTouchEvent(TPMap tpMap, float x, float y) {
		
		isSelect(tpMap, x, y);
		
		if(currentFocusIndex > -1) {
			
			Marker focus = getMarker(currentFocusIndex);

			if(listener != null && focus.getOverlayEventListener() == null)
				listener.onLongTouch(focus, x, y);
			
			return focus;
		} 
		else
			return null;
	}
	
	/**
	 * isSelect
	 * 가변인자 x, y를 포함하는 Marker의 인덱스를 currentFocus에 입력한다.
	 * 해당 부분에서는 자식 Overlay의 onTouchEvent가 중첩되지 않도록 각 Marker마다 포커싱을 해제해준다. 
	 * @return 선택된 Marker의 인덱스가 currentFocusIndex에 set, 없다면 -1
	 */
	private void isSelect(TPMap tpMap, float x, float y){
	
		currentFocusIndex = -1;
		
		// focusIndexList가 null이면 초기화,
		if(focusIndexList == null)
			focusIndexList = new ArrayList<Integer>();
		else
			focusIndexList.clear();
		
		Marker overlay = null;
		
		for(int i=0;i<size(); i++) {
			
			overlay = getMarker(i);
			if(overlay != null){
				// Any touch that reaches a marker drops the previous balloon. A new one is made in
				// onTouchEvent only when a marker gains focus.
				this.balloon = null;
				if(overlay.onTouchEvent(tpMap, x, y) != null){
					// Every marker is tested and the last hit wins. That is the highest index,
					// which draw paints last and so on top. Example: hits at 2 and 5 give focus 5
					// and an index array of [2,5].
					currentFocusIndex = i;
					focusIndexList.add(i);
				}
			}
		}
		
		// 선택된 Marker가 1개인 경우 Index를 별도로 반환하는 부분을 위해 List내부를 비워준다. 
		if(focusIndexList.size() ==1)
			focusIndexList.clear();
	}	
}
