package tpmap.android.map.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import tpmap.android.map.Pixel;
import tpmap.android.map.TPMap;

/**
 * Overlay
 * Overlay는 파생되어 셜정 가능한 여러가지 형식의 Overlay 요소를을 지원하기 위한 추상 Class로
 * Tpmap API 내부의 Makrer, Balloon, ImageLayer등의 기능을 확장시켜 사용자가 cutom한 Overlay 요소를
 * 추가 할 수 있다.
 *   
 * @see Marker
 * @see Balloon
 * @see ImageLayer
 * @see LabelLayer
 *
 */
public abstract class Overlay {
	
	/** Overlay 타입 - Balloon */
	public final static int OVERLAY_TYPE_BALLOON = 0;
	/** Overlay 타입 - Circle */
	public final static int OVERLAY_TYPE_CIRCLE = 1;
	/** Overlay 타입 - Image */
	public final static int OVERLAY_TYPE_IMAGE = 2;
	/** Overlay 타입 - Image Layer*/
	public final static int OVERLAY_TYPE_IMAGE_LAYER = 3;
	/** Overlay 타입 - Label */
	public final static int OVERLAY_TYPE_LABEL = 4;
	/** Overlay 타입 - Label Layer */
	public final static int OVERLAY_TYPE_LABEL_LAYER = 5;
	/** Overlay 타입 - Marker */
	public final static int OVERLAY_TYPE_MARKER = 6;
	/** Overlay 타입 - Marker Layer */
	public final static int OVERLAY_TYPE_MARKER_LAYER = 7;
	/** Overlay 타입 - Polygon */
	public final static int OVERLAY_TYPE_POLYGON = 8;
	/** Overlay 타입 - Polyline*/
	public final static int OVERLAY_TYPE_POLYLINE = 9;
	/** Overlay 타입 - Cluster */
	public final static int OVERLAY_TYPE_CLUSTER = 10;
	/** Overlay 타입 - Rect */
	public final static int OVERLAY_TYPE_RECT = 11;

	/** Overlay의 타입 */
	protected int currentOverlayType = -1;

	/** 화면에 해당 Overlay의 표시 여부*/
	protected boolean isVisible = true;
	/** 해당 Overlay의 포커싱 여부 */
	protected boolean isFocus = false;
	
	/** TPMap API의 Touch Event를 Listener로 전송하는 객체 */
	protected OverlayEventListener listener;
	protected Canvas mBackingCanvas;
	protected Bitmap mBackingBitmap;
	private final Matrix mBackingMatrix = new Matrix();

	private final Matrix mCanvasIdentityMatrix = new Matrix();

    private static final Rect mRect = new Rect();
    private boolean mEnabled = true;


	/**
	 * 실제 Overlay의 화면 표시를 위한 림플리먼이션
	 * 실질적인 그리기 기능을 구현한다.
	 * @param canvas 오버레이를 그려낼 Canvas
	 * @param tpMap TPMap API 참조 객체
	 */
    public abstract void draw(Canvas canvas, TPMap tpMap);

    /**
     * This is final with an empty body, so subclasses cannot hook in here. Drawing goes through
     * draw.
     */
    public final void onDrawTo(Canvas canvas, TPMap tpMap, boolean shadow)
    {
    }	

	/**
	 * 터치스크린에서 Overlay요소에 대한 터치 이벤트
	 * Overlay의 draw Override에서 터치 이벤트에 따른 기능을 구현 할 수 있다.
	 * @param tpMap TPMap API 참조 객체
	 * @param x 가변인자 x좌표
	 * @param y 가변인자 y좌표
	 * @return 이벤트가 연동된 태그형 추상 Class
	 * @see Overlay
	 */
	public abstract Overlay onTouchEvent(TPMap tpMap, float x, float y);

	/**
	 * 터치스크린에서 Overlay요소에 대한 더블클릭 이벤트
	 * Overlay의 draw Override에서 더블터치 이벤트에 따른 기능을 구현 할 수 있다.
	 * @param tpMap TPMap API 참조 객체
	 * @param x 가변인자 x좌표
	 * @param y 가변인자 y좌표
	 * @return 이벤트가 연동된 태그형 추상 Class
	 * @see Overlay
	 */
	public abstract Overlay onDoubleTouchEvent(TPMap tpMap, float x, float y);

	/**
	 * 터치스크린에서 Overlay요소에 대한 롱클릭 이벤트
	 * Overlay의 draw Override에서 롱터치 이벤트에 따른 기능을 구현 할 수 있다.
	 * @param tpMap TPMap API 참조 객체
	 * @param x 가변인자 x좌표
	 * @param y 가변인자 y좌표
	 * @return 이벤트가 연동된 태그형 추상 Class
	 * @see Overlay
	 */
	public abstract Overlay onLongTouchEvent(TPMap tpMap, float x, float y);

	/**
	 * dispatchOverlayEvent
	 * TPMap API에서 Marker, Polygon등의 Overlay요소에 touch event를 전달할 수 있도록 Listener를 연 결시켜준다.
	 * @param listener onTouch, onDoubleTouch, onLongTouch에 대한 Eventlistener를 포함하는 Interface
	 */
	public void dispatchOverlayEvent(OverlayEventListener listener) {
		// This replaces any previous listener. The shown subclasses check for null, so passing
		// null stops their callbacks.
		this.listener = listener;
	}
	
	/**
	 * getOverlayEventListener
	 * TPMap이 설정된 OverlayEventListener를 받아오도록 한다.
	 * @return OverlayEventListener객체 
	 */
	public OverlayEventListener getOverlayEventListener() {
		// MarkersLayer uses this to decide whether its own listener also fires for a marker.
		return listener;
	}
	
	/**
	 * setVisible
	 * 해당 오버레이 요소의 가시성 여부를 설정한다.
	 * @param visible true면 표시, false면 숨김
	 */
	public void setVisible(boolean visible) {
		// While false, Polygon and MarkersLayer skip drawing, and Polygon ignores touches.
		// MarkersLayer still handles touches.
		isVisible = visible;
	}

	/**
	 * getOverlayType
	 * 저장된 Overlay의 타입을 반환한다.
	 * @return Overlay Type의 값에 해당된는 상수형 데이터
	 */
	public int getOverlayType(){
		
		// This is -1 until a subclass constructor assigns one of the OVERLAY_TYPE constants.
		return this.currentOverlayType;
	}

	/**
	 * setOverlayType
	 * 해당 Overlay의 Type를 설정한다.
	 * @param overlayType Overlay Type의 값에 해당

	 */
	public void setOverlayType(int overlayType){
		
		// Any int is accepted and replaces the type set by the constructor.
		this.currentOverlayType = overlayType;
	}
	
	/**
	 * This does nothing. getOffet always returns null.
	 */
	@Deprecated
	public void setOffet(Pixel offsetPixel){
		
		//Overlay에서 사용하지 않음
	}
	@Deprecated
	public Pixel getOffet(){
		
		//Overlay에서 사용하지 않음 
		return null;
	}
	
}
