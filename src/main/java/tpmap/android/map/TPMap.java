package tpmap.android.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import tpmap.android.map.overlay.Marker;
import tpmap.android.map.overlay.Overlay;
import tpmap.android.network.MapManager;
import tpmap.android.network.TileDownloadManager;
import tpmap.android.network.coordconvert.CoordConversion;
import tpmap.android.network.coordconvert.CoordConversionFactory;
import tpmap.android.network.coordconvert.DPoint;
import tpmap.android.network.xml.TileMapResourceInfo;
import tpmap.android.utils.CommonUtils;
import tpmap.android.utils.MapLog;
import tpmap.android.utils.Projection;

/**
 * 지도 출력을 담당하는 핵심 클래스
 */
@SuppressLint("WrongCall")
public class TPMap extends ViewGroup {

	/*
	 * START........ 타일 기본 변수
	 */

	/**
	 * 타일 비트맵 디코딩 옵션
	 */
	private BitmapFactory.Options baseOpt;
	/**
	 * TPMap이 담당하는 영역의 좌상단 모서리 x,y 좌표
	 */
	private Pixel originPoint = null;
	/**
	 * TPMap이 담당하는 영역의 우하단 모서리 x,y 좌표
	 */
	private Pixel boundPoint = null;
	/**
	 * TPMap이 지니는 centercoord의 x,y 좌표
	 */
	private Pixel centerPoint = null;
	private ArrayList<Marker> mMarkers = new ArrayList<Marker>();

	/**
	 * Extent requested through setZoomToExtent before authentication finished; the next
	 * dispatchDraw applies it once and clears it.
	 */
	private Bounds savedExtentBounds;
	/**
	 * Screen pixel of the last double tap. drawZoomAction uses it as the scale pivot, and
	 * committing a level change moves the center toward it; null means the view center is the
	 * pivot.
	 */
	private Pixel zoomActionPoint;
	/**
	 * Non-null only between showUserLocation and stopUserLocation; every location getter and
	 * setter checks it and does nothing or returns null while it is null.
	 */
	private UserLocation userLocation;
	protected Rect mScrollableAreaLimit;
	/**
	 * Created in mHandler when the authentication message arrives, so zoomAction has no effect
	 * before then.
	 */
	private ZoomAnimation zoomAnimation;

	/* END........ */

	/*
	 * START........타일 스레드 설정
	 */

	private static final int CORE_POOL_SIZE = 7;
	/**
	 * Both executors get an unbounded LinkedBlockingQueue, so they hold at most CORE_POOL_SIZE (7)
	 * threads and further download tasks wait in the queue.
	 */
	private static final int MAXIMUM_POOL_SIZE = 12;
	private static final int KEEP_ALIVE_TIME = 1;
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

	/*
	 * END........타일 스레드 설정
	 */

	/* 거리/면적 측정 관련 변수 */
	private MeasurableObject measurableObject;
	/**
	 * Holds completed measurements; created by setDistanceUIMode or setSizeUIMode, which are the
	 * only places that turn isMeasuring on, so it exists whenever measuring is active.
	 */
	private MeasurableObjectLayer measurableObjectLayer = null;
	/**
	 * Kind given to the next MeasurableObject created by a tap while measuring.
	 */
	private int measureType = MeasurableObject.MEASURE_TYPE_DISTANCE;

	/**
	 * TPMapOverlay관련 변수
	 */
	private ArrayList<Overlay> overlays = new ArrayList<Overlay>();
	/**
	 * Reused output point for onMeasure, so measuring children does not allocate a Point per
	 * child.
	 */
	private final Point mPoint = new Point();

	// 기초지도 타입
	public static final int CHINESE_MAP = 0;
	/**
	 * The values 0, 1 and 2 also serve as bit positions in cacheClearType (1 << type), which is
	 * why 7 stands for all three map types.
	 */
	public static final int CHIKOR_MAP = 1;
	public static final int JAPANESE_MAP = 2;

	//일반지도 디스플레이 타입 
	public static final int NORMAL_SMALL_FONT = 999;
	/**
	 * Display types chosen through setMapResolution; each selects one pair of the multipliers
	 * declared below.
	 */
	public static final int NORMAL_MID_FONT = 1000;
	public static final int NORMAL_BIC_FONT = 1001;
	public static final int HD_RESOLUTION = 1002;

	/**
	 * Built in setInitializeValues; it stays null until authentication succeeds with tile info.
	 */
	private TileDownloadManager downloadManager;

	private static final float SWIPE_MAX_OFF_PATH = 250;

	/* START............지도타입설정변수 */

	private boolean isDrag = false;

	/**
	 * 지도 디스플레이 타입.
	 */
	private int currentResolution = NORMAL_SMALL_FONT;
	/**
	 * 현재 지도 타입값.
	 */
	private int currentMapType = CHINESE_MAP;
	/**
	 * 현재 설정 언어 값.
	 */
	private LangType currentLang = LangType.TYPE_CHINESE;

	/* END............지도타입설정변수 */

	/* START............지도 스케일 설정변수 */

	private static final float unitPerPixelMultiplier_small = 1.0f;
	/**
	 * Each display type pairs a tile scale with a ground scale: tiles are drawn mapsize *
	 * mapSizeMultiplire pixels wide, and unitsPerPixel is the level's value times
	 * unitPerPixelMultiplier. For example, medium draws a 256-pixel tile at 512 pixels with each
	 * pixel covering half the ground distance.
	 */
	private static final int mapSizeMultiplire_small = 1;
	private static final float unitPerPixelMultiplier_medium = 0.5f;
	private static final int mapSizeMultiplire_medium = 2;
	private static final float unitPerPixelMultiplier_big = 0.25f;
	private static final int mapSizeMultiplire_big = 4;
	private static final float unitPerPixelMultiplier_hd = 0.25f;
	private static final int mapSizeMultiplire_hd = 2;

	/**
	 * Current pair, copied from the constants above by setMapResolution; they feed every
	 * unitsPerPixel and resizedMapSize calculation.
	 */
	private float unitPerPixelMultiplier = unitPerPixelMultiplier_small;
	private int mapSizeMultiplire = mapSizeMultiplire_small;

	/* END............지도 스케일 설정변수 */

	/* START............줌레벨 설정 변수 */

	private int currentZoomLevel = 10;

	/* END............줌레벨 설정 변수 */

	/* START............지도 캐쉬 설정 변수 */

	/**
	 * 캐쉬 위치 설정변수. default : SD카드
	 */
	private boolean isSDCardCache = true;
	/**
	 * 캐쉬 기능 on/off 변수. default : on
	 */
	private boolean isLocalCache = true;
	/**
	 * When true, dispatchDraw draws an extension tile from mapManagerBase over each base tile
	 * cell.
	 */
	private boolean isExtensionMap = false;
	
	/* END............지도 캐쉬 설정 변수 */

	/**
	 * 지도 회전 설정 값.
	 */
	private float mMapOrientation;

	/* START....... 안드로이드 드로우 리소스 설정 */
	/**
	 * 안드로이드 기본 Rendering을 위해 사용되는 변수, Paint
	 */
	private Paint defaultPaint;
	/**
	 * 인증코드 설정을 위한 스레드
	 */
	private InitializeThread initializeThread;
	/**
	 * API 작동을 위해 선언하는 기본 변수.
	 */
	private Context mContext;
	/**
	 * InitialData를 위해 내려오는 변수들. 기초지도 서버정보변수.
	 */
	private TileMapResourceInfo tileInfoChiMap;
	/**
	 * InitialData를 위해 내려오는 변수들.
	 */
	private TileMapResourceInfo tileInfoChikorMap;
	/**
	 * InitialData를 위해 내려오는 변수들.
	 */
	private TileMapResourceInfo tileInfoJanMap;
	/**
	 * 현재 표시되고 있는 기초지도 서버정보변수.
	 */
	private TileMapResourceInfo currentBaseTileInfo;
	/**
	 * 서버와 통신을 위해 사용되는 기본 변수들
	 */
	public CommonUtils commonUtils;
	/**
	 * 지도의 기초타일 매니져.
	 */
	private MapManager mapManagerBase;
	/**
	 * Source tile width in pixels, read from the tile info at initialization; it is the source
	 * rectangle size for every tile drawBitmap.
	 */
	private int mapsize = 256;
	/**
	 * 초기화 전에 요청된 캐쉬 삭제 타입.
	 */
	private int cacheClearType = 0;
	/**
	 * 타일 원본 사이즈에 배율을 곱한 사이즈.
	 */
	private int resizedMapSize;
	/**
	 * 지도상 최대영역을 담당하는 좌표.
	 */
	private Bounds mMaxBounds;

	/**
	 * Created in mHandler together with zoomAnimation; onFling checks it for null before starting
	 * a fling.
	 */
	private FlingAnimation flingAnimation;
	/**
	 * Map units covered by one screen pixel at the current level and display type. It is
	 * recomputed in setInitializeValues, setZoomLevel, setMapResolution and on each draw through
	 * getWithMaxTile.
	 */
	private float unitsPerPixel;
	/**
	 * 지도 상 최대 타일 갯수를 담당하는 변수
	 */
	private Pixel maxMapTileIndex;
	/**
	 * The "initInfo" preferences holding the last seen tile version for each map type, read and
	 * updated by versionCheck.
	 */
	private SharedPreferences preferences;
	/**
	 * 지도 Map Default Center Position
	 */
	private Coord defaultMapCenter = new Coord(957097.7f, 1943966f);
	/**
	 * 현재 TPMap View가 담당하고 있는 좌표.
	 */
	private Coord currentMapCenter = new Coord(957097.7f, 1943966f);
	/**
	 * 현재 TPMap이 담당하는 지도의 색인 변수
	 */
	private Bounds mCurrentBounds;

	/**
	 * 지도 인접 및 관련 이벤트 리스너 변수.
	 */
	private MapEventListener mapEventListener;
	/**
	 * API 인증이 되었는지 관리하는 변수.
	 */
	private boolean isInitialized;
	private GestureDetector mGestureDetector;
	/**
	 * Set when a second finger goes down and cleared only by the next ACTION_DOWN, so the finger
	 * left after a pinch neither pans nor counts as a tap on release.
	 */
	private boolean isMultiTouchUp;
	private boolean isGestureDoubleTouch;
	private boolean isGestureLongTouch;
	private boolean isGestureFling;
	private boolean isDown;
	private boolean isMultiTouch;
	private boolean isFling = false;
	/**
	 * Position of ACTION_DOWN, used by touchEventUpSingle to tell a tap (under 8 pixels of travel)
	 * from a drag; null outside a gesture.
	 */
	private Pixel pointClick;
	/**
	 * Last position at which a drag step was applied, moved by the clamped deltas; the 8-pixel
	 * shake filter measures from it.
	 */
	private Pixel pointDrag;
	/**
	 * Previous raw finger position; each move step takes its delta from it before overwriting it.
	 */
	private Pixel pointPreClick;
	/**
	 * Visible extent in map units captured at touch-down or fling start. checkBoundary clamps each
	 * step against mMaxBounds and then shifts it, so it tracks where the view would be.
	 */
	private Bounds moveMapBoundary;
	/**
	 * Finger distance at the last pinch scale step; 0 means no reference yet, and the first pinch
	 * move records one.
	 */
	private double preDistance;
	/**
	 * Canvas scale applied in drawZoomAction: 1 at rest, kept between 0.5 and 2 during pinches and
	 * zoom animations.
	 */
	private float scalePoint = 1.0f;
	private ProjectionImplement projection = new ProjectionImplement();
	/**
	 * Pixel translation that puts the canvas origin at the top-left corner of the origin tile;
	 * computed in onDrawTile, applied in dispatchDraw.
	 */
	private Pixel mapOffset;
	/**
	 * When set, the next dispatchDraw that draws tiles sends onBoundsChange once and clears it.
	 */
	private boolean isBoundChanged;
	/**
	 * Side of the square area, in pixels, that onDrawTile fills with tiles: the longer view side
	 * times the square root of two, so a rotated canvas still has tiles in its corners.
	 */
	private int viewSize;
	private boolean isMoving;
	//확대 축소 애니메이션 설정
	private boolean isZoomAnimation = false;
	/**
	 * Set at the end of a successful setInitializeValues; dispatchDraw computes and draws tiles
	 * only once it is true.
	 */
	private boolean isMapInit = false;
	private boolean isLongTouch;
	/**
	 * Tile indices of the current grid: tileinfo[i][j] is column originX + i, row originY + j. It
	 * is rebuilt by each onDrawTile.
	 */
	private Pixel[][] tileinfo;
	private int currentMaxTileHeight;
	private int currentMaxTileWidth;
	/**
	 * Set when a zoom commits; the next onDrawTile fills the grid with placeholders scaled from
	 * the neighbouring level instead of downloading, and clears the flag.
	 */
	private boolean isZoomin;
	private boolean isZoomOut;
	private ThreadPoolExecutor executor;
	/**
	 * Set on the first draw that has a tile grid and not cleared afterwards; after that,
	 * setMapCenter keeps the cached bounds and tile positions instead of nulling them.
	 */
	private boolean isDrawing;
	private boolean isMeasuring;
	private MapCoreAngleController angleController;
	/**
	 * Width and height of mMaxBounds in map units, set during initialization and used for tile
	 * counts and fling ranges.
	 */
	private float mapWidth;
	private float mapHeight;
	/**
	 * Permissions from the authentication result; getMapPermission reads them, and the Chikor map
	 * shares the Chinese flag.
	 */
	private boolean chineseMapAllow = false;
	private boolean japanessMapAllow = false;
	/**
	 * 인증관련하여 결과를 받는 메세지 핸들러
	 */
	private Handler mHandler = new Handler() {
		// Runs on the thread that created the view. what 0 carries the authentication data set,
		// what 1 a text shown as a toast.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setInitializeValues((InitializeDataSet) msg.obj);
				// Created on every what 0 message, including one whose data set reports failure.
				zoomAnimation = new ZoomAnimation();
				flingAnimation = new FlingAnimation();
				break;
			case 1:
				// Error
				MapLog.d("sdk", "TPMap initial FAIL :" + msg.obj);
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Extends Map Tile Download Thread pool
	 */
	private ThreadPoolExecutor extendsExecutor;

	private boolean isExtendsZoomin;
	private boolean isExtendsZoomOut;
	/**
	 * Extends Map Tile Download Queue
	 */
	private LinkedBlockingQueue<Runnable> mDownloadExtendsMapTileWorkQueue;
	/**
	 * Shared by executor and by the replacement executor that baseMapTileRequest builds after a
	 * rejection, so tasks already queued are not lost.
	 */
	private LinkedBlockingQueue<Runnable> mDownloadWorkQueue;
	private MoveAnimation moveAnimation;
	private int gridSize = 50;
	private boolean isTouchEventMoveMulti;
	private boolean isConnected = false;

	/**
	 * Delegates with style 0; initialization happens only in the three-argument constructor.
	 */
	public TPMap(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TPMap(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		// init, and so authentication, gesture detection and rotation handling, run only when the
		// view is inflated with attributes.
		if (attrs != null) {
			String userKey = null, appID = null, authType = null;
			int cnt = attrs.getAttributeCount();
			// Attribute names are matched case-insensitively; if a name repeats, the later value
			// wins.
			for (int i = 0; i < cnt; i++) {
				if (attrs.getAttributeName(i).equalsIgnoreCase("token")) {
					userKey = attrs.getAttributeValue(i);
				}

				if (attrs.getAttributeName(i).equalsIgnoreCase("clientId")) {
					appID = attrs.getAttributeValue(i);
				}

				// Any non-null clientId selects "auth_common"; without one the type is
				// "auth_inner".
				if (appID != null && appID.length() >= 0) {
					authType = "auth_common";
				} else {
					authType = "auth_inner";
				}
			}

			init(appID, userKey, authType);
		}
	}

	/**
	 * Prepares drawing and input helpers and starts authentication; the map becomes usable only
	 * when mHandler receives the result.
	 */
	private void init(String appID, String userKey, String authType) {

		HashMap<String, String> attributes = new HashMap<String, String>();

		baseOpt = new BitmapFactory.Options();
		// RGB_565 tiles use two bytes per pixel and carry no alpha; dithering softens the reduced
		// colour depth.
		baseOpt.inPreferredConfig = Bitmap.Config.RGB_565;
		baseOpt.inJustDecodeBounds = false;
		baseOpt.inDither = true;

		attributes.put("appID", appID);
		attributes.put("userKey", userKey);
		attributes.put("authType", authType);

		// Authentication runs on its own thread and reports back through mHandler. what 0 carries
		// an InitializeDataSet, and what 1 a String message.
		initializeThread = new InitializeThread(getContext(), attributes, mHandler);
		initializeThread.start();

		// Idle drawing filters bitmaps for smooth scaling; touches and animations switch to dither
		// without filtering and restore these settings when they end.
		defaultPaint = new Paint();
		defaultPaint.setDither(false);
		defaultPaint.setFilterBitmap(true);

		// Created here rather than after authentication, so AnimateTo works once the map bounds
		// exist.
		moveAnimation = new MoveAnimation();
		/**
		 * Gesture Manager
		 */
		mGestureDetector = new GestureDetector(mContext, new TPMapGestureListener());
		/**
		 * Map Rotation Manager
		 */
		angleController = new MapCoreAngleController();
	}

	/**
	 * Ignored while a finger drags the map. A redraw is posted only when no animation or pinch is
	 * running, because those post their own redraws.
	 */
	public void setAngle(float angle) {
		if (isDrag)
			return;
		angleController.setAngle(angle);
		if (!(isMoving || isFling || isZoomAnimation || isMultiTouch))
			postInvalidate();
	}

	/**
	 * Returns the stored orientation field; the drawing rotation comes from angleController
	 * instead.
	 */
	public float getMapOrientation() {
		return mMapOrientation;
	}

	public Projection getProjection() {
		return projection;
	}

	/**
	 * 서버에서 인증을 받은 변수(InitialDataSet)를 활성화시키는 모듈 TPMap의 Bounds, ZoomLevel,
	 * MaxZoomLevel등 화면에 맞춰서 변수를 설정하고 화면을 갱신함.
	 * 
	 * @param initializeDataSet
	 */
	private void setInitializeValues(InitializeDataSet initializeDataSet) {
		// A failed data set reports the current isInitialized value to the listener and leaves
		// every map field untouched.
		if (initializeDataSet.isSuccess() == false) {
			if (mapEventListener != null)
				mapEventListener.onMapInitializing(isInitialized);
			return;
		}

		isInitialized = true;

		// Base tiles and extension tiles download through separate pools, each with its own queue,
		// so one kind of request does not wait behind the other.
		mDownloadWorkQueue = new LinkedBlockingQueue<Runnable>();
		mDownloadExtendsMapTileWorkQueue = new LinkedBlockingQueue<Runnable>();

		executor = new ThreadPoolExecutor(CORE_POOL_SIZE,
				MAXIMUM_POOL_SIZE,
				KEEP_ALIVE_TIME,
				KEEP_ALIVE_TIME_UNIT, mDownloadWorkQueue);

		extendsExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE,
				MAXIMUM_POOL_SIZE,
				KEEP_ALIVE_TIME,
				KEEP_ALIVE_TIME_UNIT, mDownloadExtendsMapTileWorkQueue);

		commonUtils = initializeDataSet.getCommonData();
		tileInfoChiMap = initializeDataSet.getBaseMapTileResourceInfo(CHINESE_MAP);
		tileInfoChikorMap = initializeDataSet.getBaseMapTileResourceInfo(CHIKOR_MAP);
		tileInfoJanMap = initializeDataSet.getBaseMapTileResourceInfo(JAPANESE_MAP);
		chineseMapAllow = initializeDataSet.getMapAllow(CHINESE_MAP);
		japanessMapAllow = initializeDataSet.getMapAllow(JAPANESE_MAP);
		// The Japanese map is chosen only when the Chinese map is not allowed and the Japanese one
		// is; otherwise the current type stays.
		if ((!chineseMapAllow) && japanessMapAllow)
			currentMapType = JAPANESE_MAP;
		MapLog.d("sdk",
				"chineseMapAllow:" + chineseMapAllow + " japanessMapAllow:"
						+ japanessMapAllow);

		// Created once; a later initialization reuses the same manager and its caches.
		if (mapManagerBase == null) {
			mapManagerBase = new MapManager(mContext, commonUtils, currentMapType,
					currentZoomLevel, isSDCardCache, isLocalCache, this);
		}
		// 초기화 전에 요청된 캐쉬 삭제를 수행한다.
		if (cacheClearType == 7) {
			mapManagerBase.clearLocalDataAll();
		} else {
			for (int mapType = CHINESE_MAP; mapType <= JAPANESE_MAP; mapType++) {
				if ((cacheClearType & (1 << mapType)) != 0)
					mapManagerBase.clearLocalData(mapType);
			}
		}
		// Reset so the pending clears are not repeated on a later initialization.
		cacheClearType = 0;

		// Picks the tile info for the current type; the Chikor map starts from the Chinese info
		// here, and setSatellite later switches it to tileInfoChikorMap.
		switch (currentMapType) {
		case CHINESE_MAP:
			currentBaseTileInfo = tileInfoChiMap;
			break;

		case JAPANESE_MAP:
			currentBaseTileInfo = tileInfoJanMap;
			break;

		// CHIKOR_MAP도 기초지도 정보를 사용
		case CHIKOR_MAP:
			currentBaseTileInfo = tileInfoChiMap;
			break;
		default:
			currentBaseTileInfo = tileInfoChiMap;
			break;
		}

		/**
		 * 서버에서 Map 데이터를 받아오지 못했을때.(Getting Map Fail)
		 */
		if (currentBaseTileInfo == null) {
			// Without a listener, the failure is shown as a toast through message 1. The map stays
			// uninitialized, so touches are swallowed.
			isInitialized = false;
			if (mapEventListener == null) {
				mHandler.sendMessage(mHandler.obtainMessage(1, "Network Fail... "));
			} else {
				mapEventListener.onMapInitializing(isInitialized);
			}
			return;
		}

		/**
		 * 현재 담당하는 지도 맵 사이즈(기본 Tile Width) 확인
		 */
		mapsize = Integer.parseInt(currentBaseTileInfo.getWidth());
		// 기본 타일 사이즈 * multiplier(1,2,4)
		resizedMapSize = mapsize * mapSizeMultiplire;
		// The maximum extent is taken from the first tile info and kept, so switching map types
		// later does not change the bounds.
		if (mMaxBounds == null) {
			mMaxBounds = new Bounds(
					Float.parseFloat(currentBaseTileInfo.getMinX()),
					Float.parseFloat(currentBaseTileInfo.getMinY()),
					Float.parseFloat(currentBaseTileInfo
							.getMaxX()),
					Float.parseFloat(currentBaseTileInfo.getMaxY()));
		}
		// 서버에서 받는 Max Bounds x max - min , y max - min
		mapWidth = mMaxBounds.getRight() - mMaxBounds.getLeft();
		mapHeight = mMaxBounds.getTop() - mMaxBounds.getBottom();
		/** 현재 화면이 담고 있는 줌레벨 확인 . */
		currentZoomLevel = checkZoomLevel(currentZoomLevel);
		/**
		 * 현재 줌레벨과 해상도 배율에 따른 픽셀당 단위
		 */
		unitsPerPixel = (currentBaseTileInfo.getUnitPerPixel(currentZoomLevel)
				* unitPerPixelMultiplier);
		// 지도 전체 크기에 대한 최대 타일 인덱스. width, height
		double max_X = (mapWidth) / resizedMapSize / (unitsPerPixel);
		double max_Y = (mapHeight) / resizedMapSize / (unitsPerPixel);
		maxMapTileIndex = new Pixel(max_X, max_Y);

		preferences = mContext.getSharedPreferences("initInfo", Context.MODE_PRIVATE);
		String road_map_ver = preferences.getString("CHI_MAP_Ver", "");
		String satellite_map_ver = preferences.getString("CHIKOR_MAP_Ver", "");
		String hybrid_map_ver = preferences.getString("JAP_MAP_Ver", "");
		String cadastralMpaVer = preferences.getString("CADASTRAL_MAP_Ver", "");
		if (mapManagerBase != null) {
			// Clears and records the cache of any map type whose stored version differs from the
			// server's, before the manager is told the type and level.
			versionCheck(road_map_ver, satellite_map_ver, hybrid_map_ver, cadastralMpaVer);

		}
		mapManagerBase.setMapType(currentMapType);
		mapManagerBase.levelChange(currentZoomLevel);
		mapManagerBase.setMapResolution(currentResolution);

		// Download Manager
		downloadManager = new TileDownloadManager(mContext, currentBaseTileInfo,
				null, tileInfoJanMap, mapManagerBase);
		downloadManager.setMapType(currentMapType);

		// The stored center is replaced by the default when it is null or outside mMaxBounds on
		// any side, so the first draw always starts inside the map.
		if (currentMapCenter == null) {
			currentMapCenter = defaultMapCenter;
		}

		if (mMaxBounds.getTop() < currentMapCenter.getY()) {
			currentMapCenter = defaultMapCenter;
		}
		if (mMaxBounds.getBottom() > currentMapCenter.getY()) {
			currentMapCenter = defaultMapCenter;
		}
		if (mMaxBounds.getRight() < currentMapCenter.getX()) {
			currentMapCenter = defaultMapCenter;
		}
		if (mMaxBounds.getLeft() > currentMapCenter.getX()) {
			currentMapCenter = defaultMapCenter;
		}

		// Extent of the view around the center; if the view has not been laid out yet, width and
		// height are 0 and the bounds collapse to the center point.
		mCurrentBounds = new Bounds(
				(float) (currentMapCenter.getX() - ((getWidth() / (double) 2) * unitsPerPixel)),
				(float) (currentMapCenter.getY() - ((getHeight() / (double) 2) * unitsPerPixel)),
				(float) (currentMapCenter.getX() + ((getWidth() / (double) 2) * unitsPerPixel)),
				(float) (currentMapCenter.getY() + ((getHeight() / (double) 2) * unitsPerPixel))

		);

		if (mapEventListener != null) {
			isInitialized = true;
			mapEventListener.onMapInitializing(isInitialized);
		}
		if (mapEventListener != null && mCurrentBounds != null) {
			isBoundChanged = true; // Send BoundsChange event Listener
		}

		// Tile-space positions: x counts tiles from the left edge and y counts tiles down from the
		// top edge. For example, a left edge 51,200 units inside the map at 256-pixel tiles and 2
		// units per pixel gives x = 100.
		originPoint = new Pixel(
				(mCurrentBounds.getLeft() - mMaxBounds.getLeft()) / resizedMapSize / unitsPerPixel,
				(mMaxBounds.getTop() - mCurrentBounds.getTop()) / resizedMapSize / unitsPerPixel);
		boundPoint = new Pixel(
				(mCurrentBounds.getRight() - mMaxBounds.getLeft()) / resizedMapSize / unitsPerPixel,
				(mMaxBounds.getTop() - mCurrentBounds.getBottom()) / resizedMapSize / unitsPerPixel);
		centerPoint = new Pixel(
				(currentMapCenter.getX() - mMaxBounds.getLeft()) / resizedMapSize / unitsPerPixel,
				(mMaxBounds.getTop() - currentMapCenter.getY()) / resizedMapSize / unitsPerPixel);
		isMapInit = true;
		invalidate();

	}

	public void setUserLocationBaseIcon(Drawable baseIcon) {
		if (userLocation != null) {
			// Takes effect on the next draw; when location display is off the icon is discarded.
			userLocation.setBaseIcon(baseIcon);
			postInvalidate();
		} else {
			return;
		}
	}

	/**
	 * 캐쉬 위치를 설정(SDCard or Memory)함. default : sdcard 단, 남은 용량이 부족할 경우
	 * 캐쉬 기능이 꺼짐.
	 * 
	 * @param sdcardOn
	 *            - true: sdcard , false: memory
	 */
	public void setCacheLocation(boolean sdcardOn) {

		// checkMemorySize may turn local caching off for the chosen storage; nothing in this class
		// turns it back on.
		isSDCardCache = sdcardOn;

		checkMemorySize();
		if (mapManagerBase != null) {
			mapManagerBase.setSaveExternalStorage(isSDCardCache);
			mapManagerBase.setLocalCaching(isLocalCache);
		}
	}

	/**
	 * 디바이스의 남은 메모리 용량이 10% 미만이면서 24mb 미만일 경우 isLocalCache를 막는다.
	 */
	private void checkMemorySize() {

		double percent = 0.0;
		long total, available;

		// Measures whichever storage holds the cache: external when isSDCardCache, internal
		// otherwise.
		if (isSDCardCache) {
			total = CommonUtils.getTotalExternalMemorySize();
			available = CommonUtils.getAvailableExternalMemorySize();
		} else {
			total = CommonUtils.getTotalInternalMemorySize();
			available = CommonUtils.getAvailableInternalMemorySize();
		}

		percent = (double) available / (double) total;

		// Both limits must be crossed: 1 GB free on 32 GB is about 3%, but since it exceeds 24 MB
		// the cache stays on.
		if (percent < 0.1 && available < 24 * 1024 * 1024L) {
			isLocalCache = false;
		}
	}

	/**
	 * 지도에 찍힐 위치 타입 설정
	 * 
	 * @param locationType
	 *            - BASE / NORTH_UP_TRACE / COMPASS_TRACE
	 */
	public void setUserLocation(UserLocationType locationType) {
		if (userLocation != null) {
			// Has no effect while location display is off; the type is not stored for a later
			// showUserLocation.
			userLocation.setLocationType(locationType);
		}
	}

	/**
	 * 지도에 찍힐 방향 아이콘 설정
	 * 
	 * @param directionIcon
	 *            - 지도에 찍힐 방향 타입의 위치 drawable
	 */
	public void setUserLocationDirectionIcon(Drawable directionIcon) {
		if (userLocation != null) {
			userLocation.setDirectionIcon(directionIcon);
			postInvalidate();
		} else {
			return;
		}
	}

	/**
	 * 지도에 찍힐 위치 타입 반환
	 * 
	 * @return locationType, 위치 표시가 꺼져 있으면 null
	 */
	public UserLocationType getUserLocationType() {
		if (userLocation == null)
			return null;
		return userLocation.getLocationType();
	}

	/**
	 * 현재 사용자 위치 좌표를 반환.
	 * 
	 * @return 사용자 위치, 위치 표시가 꺼져 있으면 null
	 */
	public Coord getUserLocation() {
		if (userLocation != null) {
			return userLocation.getLocation();
		}
		return null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		/**
		 * viewSize *1.4142135f(루트2) : canvas를 회전시켜도 8방향 타일이 화면에 표시되도록 최대한의 View Size
		 * 계산
		 */
		viewSize = (int) (Math.max(w, h) * 1.4142135f);
		if (w != oldw || h != oldh) {
			postInvalidate();
		}
	}

	public void dispatchMapEvent(MapEventListener mapEventListener) {
		// Register before authentication completes to receive onMapInitializing.
		this.mapEventListener = mapEventListener;
	}

	/**
	 * 타일 Version Check를 위한 메소드.
	 * 
	 * @param chiMapVer
	 * @param chikorMapVer
	 * @param janMapVer
	 * @return
	 */
	private int versionCheck(String chiMapVer, String chikorMapVer, String janMapVer,
			String cadastralMpaVer) {
		int checkSum = 0;
		SharedPreferences.Editor edit = preferences.edit();

		// A stored version that differs from the server's clears that map type's local cache and
		// records the new version. The return value sums 1, 2 and 4 for the types cleared; for
		// example, 5 means Chinese and Japanese. A type without tile info is skipped.
		if (tileInfoChiMap != null && (chiMapVer == null || !chiMapVer.equals(tileInfoChiMap.getVersion()))) {
			mapManagerBase.clearLocalData(CHINESE_MAP);
			checkSum += 1;
			edit.putString("CHI_MAP_Ver", tileInfoChiMap.getVersion());
		}
		if (tileInfoChikorMap != null && (chikorMapVer == null || !(chikorMapVer.equals(tileInfoChikorMap.getVersion())))) {
			mapManagerBase.clearLocalData(CHIKOR_MAP);
			checkSum += 2;
			edit.putString("CHIKOR_MAP_Ver", tileInfoChikorMap.getVersion());
		}
		if (tileInfoJanMap != null && (janMapVer == null || !(janMapVer.equals(tileInfoJanMap.getVersion())))) {
			mapManagerBase.clearLocalData(JAPANESE_MAP);
			checkSum += 4;
			edit.putString("JAP_MAP_Ver", tileInfoJanMap.getVersion());
		}

		if (checkSum > 0) {
			edit.commit();
		}
		return checkSum;
	}

	/**
	 * Clamps a level to the range allowed by the display type (minimum 1 for NORMAL_SMALL_FONT, 0
	 * otherwise) and shows a toast when it clamps; getMinZoomLevel's stricter minimum of 2 is
	 * checked separately in setZoomLevel.
	 */
	private int checkZoomLevel(int zoomLevel) {
		int maxZoomLevel = getMaxZoomLevel();
		int minZoomLevel = 0;
		int currentZoomLevel = zoomLevel;

		if (currentResolution == NORMAL_SMALL_FONT) {
			minZoomLevel = 1;
		}

		if (minZoomLevel > currentZoomLevel) {
			Toast.makeText(mContext,
					"더이상 확대/축소 레벨이 없습니다.",
					Toast.LENGTH_SHORT).show();
			currentZoomLevel = minZoomLevel;
		} else if (maxZoomLevel < currentZoomLevel) {
			Toast.makeText(mContext,
					"더이상 확대/축소 레벨이 없습니다.",
					Toast.LENGTH_SHORT).show();
			currentZoomLevel = maxZoomLevel;
		}

		return currentZoomLevel;
	}

	public int getMinZoomLevel() {
		// Fixed lower limit used by setZoomLevel and by the zoom-out commit in ZoomAnimation.
		return 2;
	}

	/**
	 * 현재 지도가 담고 있는 최대줌레벨을 반환
	 * 
	 * @return 초기인증을 받지 않았거나 표시타입에 따라 고해상도,일반 해상도 MaxZoomLevel
	 */
	public int getMaxZoomLevel() {
		// Before tile info exists the maximum is 0, so range checks fail for any positive level.
		if (currentBaseTileInfo == null) {
			return 0;
		}
		if (HD_RESOLUTION == getMapResolution()) {
			// HD tiles have their own maximum level in the tile info; all other display types
			// share the normal maximum.
			return Integer.parseInt(currentBaseTileInfo.getHdMaxLevel());
		} else {
			return Integer.parseInt(currentBaseTileInfo.getNormalMaxLevel());
		}
	}

	/**
	 * 현재 지도의 해상도 타입을 반환
	 * 
	 * @return currentResolution
	 */
	public int getMapResolution() {
		return currentResolution;
	}

	/**
	 * 터치 이벤트 핸들러
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch is consumed and ignored until authentication succeeds.
		if (!isInitialized)
			return true;
		final int action = event.getAction();
		final int touchCount = event.getPointerCount();

		float pointX1 = event.getX();
		float pointY1 = event.getY();
		float pointX2 = 0.0f;
		float pointY2 = 0.0f;
		// The second pointer is read only when two or more fingers are down; otherwise it stays at
		// (0, 0).
		if (touchCount > 1) {
			pointX2 = event.getX(1);
			pointY2 = event.getY(1);
		}

		if (currentMapCenter == null) {
			return true;
		}

		// The gesture detector sees each event first; when it consumes one (a double tap or
		// fling), the raw handlers below are skipped for that event.
		if (mGestureDetector.onTouchEvent(event)) {
			return true;
		}

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touchEventDown(pointX1, pointY1);
			isMultiTouchUp = false;
			isGestureDoubleTouch = false;
			isGestureLongTouch = false;
			isGestureFling = false;
			isDown = true;
			return true;
		// A second finger ends any drag and switches moves to pinch scaling until the next
		// ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_DOWN:
			isMultiTouch = true;
			isMultiTouchUp = true;
			isDrag = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moves without a preceding ACTION_DOWN, or after a single-finger release nulled the
			// points, are ignored.
			if (pointClick == null || pointDrag == null || pointPreClick == null) {
				return true;
			}

			if (isMultiTouch) {
				touchEventMoveMulti(pointX1, pointY1, pointX2, pointY2);
				postInvalidate();
			} else {
				// After a pinch the remaining finger does not pan the map.
				if (!isMultiTouchUp) {
					touchEventMoveSingle(pointX1, pointY1);
					postInvalidate();
				}
			}
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			touchEventUpMulti();
			return true;
		case MotionEvent.ACTION_UP:
			// A release that ends a pinch skips tap detection and drag cleanup; the next
			// ACTION_DOWN recreates the points.
			if (!isMultiTouchUp) {
				touchEventUpSingle(pointX1, pointY1);
			}
			return true;
		default:
			return false;
		}
	}

	/**
	 * 이동 판단.
	 * 
	 * @param pointX
	 * @param pointY
	 */
	private void touchEventMoveSingle(float pointX, float pointY) {
		// Moves under 8 pixels from the last applied drag position are treated as jitter, so a tap
		// with slight shaking does not start a drag.
		if (Math.sqrt(Math.pow(pointDrag.getX().floatValue() - pointX, 2)
				+ Math.pow(Math.abs(pointDrag.getY().floatValue() - pointY), 2)) < 8) {
			// Prevent Touch Shake
			return;
		}

		if (isDrag == false) {
			isDrag = true;
		}

		if (mMaxBounds == null) {
			return;
		}

		float diffScreenPointX = pointX - pointPreClick.getX().floatValue();
		// Screen y grows downward and map y upward, so the y delta is previous minus current:
		// moving the finger up gives a positive value.
		float diffScreenPointY = pointPreClick.getY().floatValue() - pointY;
		pointPreClick.x = pointX;
		pointPreClick.y = pointY;

		// Check Boundary
		float checkedResult[] = checkBoundary(diffScreenPointX, diffScreenPointY, moveMapBoundary);
		diffScreenPointX = checkedResult[0];
		diffScreenPointY = checkedResult[1];
		float diffCoordPointX = checkedResult[2];
		float diffCoordPointY = checkedResult[3];

		// pointDrag follows the clamped movement, so at a map edge it stops while the finger keeps
		// going.
		pointDrag.x = pointDrag.x.floatValue() + diffScreenPointX;
		pointDrag.y = pointDrag.y.floatValue() - diffScreenPointY;
		changeMapCenter(diffCoordPointX, diffCoordPointY);
		// A drag cancels any leftover pinch scale.
		scalePoint = 1.0f;

	}

	/**
	 * 지도 이동.
	 * 
	 * @param changeX
	 * @param changeY
	 */
	private void changeMapCenter(float changeX, float changeY) {
		// Converts map units to tiles; y is negated because tile rows count downward. For example,
		// 512 units at 256-pixel tiles and 2 units per pixel moves the positions by one tile.
		float tileNumX = changeX / resizedMapSize / unitsPerPixel;
		float tileNumY = -changeY / resizedMapSize / unitsPerPixel;
		if (originPoint != null) {
			originPoint.add(tileNumX, tileNumY);
		}
		if (boundPoint != null) {
			boundPoint.add(tileNumX, tileNumY);
		}
		if (centerPoint != null) {
			centerPoint.add(tileNumX, tileNumY);
		}

		// The center and the cached bounds are moved by the same map-unit amounts, so they stay
		// consistent without rebuilding them.
		currentMapCenter.add(changeX, changeY);

		if (mCurrentBounds != null) {
			mCurrentBounds.left += changeX;
			mCurrentBounds.right += changeX;
			mCurrentBounds.top += changeY;
			mCurrentBounds.bottom += changeY;
		}
	}

	/**
	 * 지도의 현재 Bounds 정보의 복사본을 반환
	 * 
	 * @return 현재 Bounds, 없으면 null
	 */
	public Bounds getMapBounds() {
		if (mCurrentBounds == null) {
			return null;
		}
		// Returns a copy (constructor order left, bottom, right, top), so callers cannot move the
		// map through it.
		return new Bounds(mCurrentBounds.getLeft(), mCurrentBounds.getBottom(),
				mCurrentBounds.getRight(), mCurrentBounds.getTop());
	}

	private void drawZoomAction(Canvas canvas) {
		// The scale pivots on the double-tapped point when there is one, otherwise on the view
		// center.
		if (zoomActionPoint != null) {
			canvas.scale(scalePoint, scalePoint, zoomActionPoint.getX().floatValue(),
					zoomActionPoint.getY().floatValue());
		}
		else {
			canvas.scale(scalePoint, scalePoint, getWidth() / 2.0f, getHeight() / 2.0f);
		}
	}

	@Override
	protected void dispatchDraw(Canvas c) {
		MapLog.d("sdk", "dispatchDraw !!");
		c.drawColor(Color.LTGRAY);
		// An extent saved before authentication is applied on the first draw after it;
		// setZoomToExtent now runs in full because the map is initialized.
		if (savedExtentBounds != null) {
			setZoomToExtent(savedExtentBounds);
			savedExtentBounds = null;
		}
		if (isMapInit) {
			// The scale is applied before save(), so restore() keeps it and overlays are drawn at
			// the same pinch scale as the tiles.
			drawZoomAction(c);
			// Recomputes the tile grid, offsets and download requests for this frame before
			// anything is drawn.
			onDrawTile(this);
		}
		// Children are positioned from map coordinates, so a layout pass is requested on every
		// frame to keep them on their points as the map moves.
		requestLayout();
		c.save();
		// Rotate Canvas
		if (angleController.isRotate()) {
			// Rotates around the view center by the negated controller angle; projection methods
			// apply the same rotation to overlay positions.
			c.rotate(-angleController.getAngle(), getWidth() / 2, getHeight() / 2);
		}

		// Draw Tiles
		if (tileinfo != null) {
			isDrawing = true;
			// Map Offset to draw Tiles
			int offsetX = mapOffset.getX().intValue(), offsetY = mapOffset.getY().intValue();
			c.translate(-offsetX, offsetY);

			/**
			 * Draw Tiles One by One.
			 */
			Bitmap img = null;
			Pixel start = tileinfo[0][0];
			int startTileX = start.getX().intValue(), startTileY;

			startTileY = start.getY().intValue();
			int tileInfoLength = tileinfo[0].length;
			int tileInfoLengthSize = tileinfo.length;
			
			// The loops cover one extra tile on every side of the grid. Cell (i, j) shows tile
			// (startX - 1 + i, startY - 1 + j) at ((i - 1) * size, (j - 1) * size), so i = 0 draws
			// the column left of the origin at x = -size.
			for (int i = 0; i < tileInfoLengthSize + 2; i++) {
				for (int j = tileInfoLength + 1; j >= 0; j--) {

					// Indices outside 0..maxMapTileIndex are skipped and leave the gray
					// background; both ends are inclusive.
					if (maxMapTileIndex.getX().intValue() >= ((startTileX - 1) + i)
							&& ((startTileX - 1) + i) >= 0
							&& maxMapTileIndex.getY().intValue() >= ((startTileY - 1) + j)
							&& (((startTileY - 1) + j)) >= 0) {
						
						img = mapManagerBase.getMap(currentZoomLevel, (startTileX - 1) + i,
								(startTileY - 1) + j);
						if (img == null) {
							// A tile not yet in the cache is drawn as the shared default image
							// until its download arrives and a later draw picks it up.
							img = commonUtils.DEFAULT_IMAGE;
							c.drawBitmap(img,
									new Rect(0, 0, mapsize, mapsize),
									new Rect((i - 1) * resizedMapSize, (j - 1)
											* resizedMapSize, i * resizedMapSize, j
											* resizedMapSize), defaultPaint);
						} else if (img != null) {
							// A recycled bitmap cannot be drawn, so its cell keeps whatever was
							// drawn there before.
							if (!img.isRecycled()) {
								c.drawBitmap(img,
										new Rect(0, 0, mapsize, mapsize),
										new Rect((i - 1) * resizedMapSize,
												(j - 1) * resizedMapSize, i
														* resizedMapSize, j
														* resizedMapSize),
										defaultPaint);
							}

						}
						if (isExtensionMap) {
							Bitmap extension_img = mapManagerBase
									.getExtensionMap(currentZoomLevel,
											(startTileX - 1) + i,
											(startTileY - 1) + j);
							if (extension_img != null) {
								if (!extension_img.isRecycled()) {
									try {
										c.drawBitmap(
												extension_img,
												new Rect(0, 0, mapsize, mapsize),
												new Rect(
														(i - 1) * resizedMapSize,
														(j - 1) * resizedMapSize, i
																* resizedMapSize, j
																* resizedMapSize),
												defaultPaint);
									} catch (IllegalArgumentException e) {
										
									}
								}
							}
						}
					}
				}
			}
			// Cavas restore to Defualt state
			c.restore();

			// Draw Overlay Items
			for (int i = 0; i < overlays.size(); i++) {
				Overlay overlay = overlays.get(i);
				if (overlay != null) {
					if (c != null) {
						overlay.draw(c, this);
					}
				}
			}

			// Draw UserLocation
			if (userLocation != null) {
				userLocation.draw(c, this);
			}
			// Draw Measurements
			if (measurableObjectLayer != null) {
				measurableObjectLayer.draw(c, this);
			}
			if (measurableObject != null) {
				measurableObject.draw(c, this);
			}

			// The bounds event is sent after a frame has drawn, so listeners see the bounds
			// computed for that frame.
			if (isBoundChanged) {
				/*
				 * Send BoundsChange event Listener to Applilcations
				 */
				if (mapEventListener != null) {
					mapEventListener.onBoundsChange(mCurrentBounds);
				}
				isBoundChanged = false;
			}
		}

		// Child views are drawn last, above tiles and overlays.
		super.dispatchDraw(c);
	}

	/**
	 * 줌인 시 지도를 보여주기 위해 이전 레벨 타일의 일부를 확대하여 새로운 타일을 임의로 생성하는 작업.
	 */
	private void setBaseZoomInTile() {

		// Fills each visible cell at the new level with a quarter of its parent tile from the
		// level below, enlarged to full size, and stores it as a cached tile. baseMapTileRequest
		// calls it for the first cell of a pass; it covers the whole grid and clears isZoomin, so
		// the remaining cells take the normal download path.
		int originTileX = (int) (originPoint.getX().doubleValue());
		int originTileY = (int) (originPoint.getY().doubleValue());

		Bitmap img = null;
		Pixel start = tileinfo[0][0];
		Rect rect = new Rect(0, 0, mapsize, mapsize);
		// One scratch bitmap serves every cell; each result is compressed to bytes before the next
		// cell is drawn into it.
		Bitmap bitmap = Bitmap.createBitmap(mapsize, mapsize,
				Bitmap.Config.ARGB_8888);
		Canvas c;
		
		for (int i = 0; i < tileinfo.length; i++) {
			for (int j = 0; j < tileinfo[i].length; j++) {
				if (maxMapTileIndex.getX().intValue() >= ((start.getX().intValue() - 1) + i)
						&& ((start.getX().intValue() - 1) + i) >= 0
						&& maxMapTileIndex.getY().intValue() >= ((start.getY().intValue() - 1) + j)
						&& (((start.getY().intValue() - 1) + j)) >= 0) {

					int tileX = originTileX + i;
					int tileY = originTileY + j;
					// The parent index is half the child index, and parity picks the quadrant:
					// tile (5, 6) uses parent (2, 3), with odd x selecting the right half and even
					// y the top half.
					int pTileX = tileX / 2;
					int pTileY = tileY / 2;
					boolean isXJ = false, isYJ = false;
					if (tileX % 2 > 0) {
						isXJ = true;
					}
					if (tileY % 2 > 0) {
						isYJ = true;
					}

					try {
						img = mapManagerBase.getMap(currentZoomLevel - 1, pTileX,
								pTileY);
						if (img != null && !img.isRecycled()) {
							if (!isYJ && !isXJ) {
								c = new Canvas(bitmap);
								c.drawBitmap(img, new Rect(0, 0, 128, 128),
										rect, defaultPaint);
							} else if (isXJ && isYJ) {
								c = new Canvas(bitmap);
								c.drawBitmap(img, new Rect(128, 128, mapsize,
										mapsize), rect, defaultPaint);
							} else if (isXJ && !isYJ) {
								c = new Canvas(bitmap);
								c.drawBitmap(img, new Rect(128, 0, mapsize, 128),
										rect, defaultPaint);
							} else if (!isXJ && isYJ) {
								c = new Canvas(bitmap);
								c.drawBitmap(img, new Rect(0, 128, 128, mapsize),
										rect, defaultPaint);
							}

							// The enlarged placeholder goes into the current level's cache under
							// the new tile's index, so the next draw finds it until a download
							// replaces it.
							mapManagerBase.setMap(currentZoomLevel, tileX, tileY,
									bitmapToByteArray(bitmap), null, currentMapType,
									currentResolution, false, false);
						}

					} catch (Exception e) {
						
					}
				}
			}
		}

		isZoomin = false;

		postInvalidate();
	}

	/**
	 * 줌 아웃 시 지도를 팬딩 없이 보여주기 위해 다음 레벨의 4 타일을 합쳐 현재 레벨 타일을 임의로 생성하는 작업.
	 */
	private void setBaseZoomOutTile() {
		// The counterpart for zooming out: every cell is rebuilt from the four tiles that cover it
		// at the next level. Like setBaseZoomInTile, it covers the whole grid in one call and
		// clears isZoomOut.
		int originTileX = (int) (originPoint.getX().doubleValue());
		int originTileY = (int) (originPoint.getY().doubleValue());
		Bitmap img = null;
		Rect rect = new Rect(0, 0, mapsize, mapsize);
		int halfTileSize = (mapsize / 2);
		Bitmap bitmap = Bitmap.createBitmap(mapsize, mapsize,
				Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(bitmap);
		int tileX = 0;
		int tileY = 0;
		int pTileX = 0;
		int pTileY = 0;

		for (int i = 0; i < tileinfo.length; i++) {
			for (int j = 0; j < tileinfo[i].length; j++) {
				tileinfo[i][j] = new Pixel((originTileX + i), (originTileY + j));

				img = commonUtils.DEFAULT_IMAGE;

				tileX = originTileX + i;
				tileY = originTileY + j;
				// These are the four tiles at the next level that cover this one: (2x, 2y), (2x+1,
				// 2y), (2x, 2y+1) and (2x+1, 2y+1). Example: tile (3, 4) is built from (6, 8), (7,
				// 8), (6, 9) and (7, 9), each shrunk into a quadrant of halfTileSize = mapsize / 2
				// pixels.
				pTileX = tileX * 2;
				pTileY = tileY * 2;

				// Image 0
				img = mapManagerBase.getMap(currentZoomLevel + 1, pTileX,
						pTileY);

				// The scratch bitmap is reset to gray and the default image for every cell, so a
				// missing quadrant shows the placeholder and not the previous cell's image.
				c.drawColor(Color.LTGRAY);

				c.drawBitmap(commonUtils.DEFAULT_IMAGE, rect, rect, defaultPaint);

				try {
					if (img != null && !img.isRecycled()) {
						c.drawBitmap(img, rect, new Rect(0, 0, halfTileSize, halfTileSize),
								defaultPaint);
					}
					// Image 1
					img = mapManagerBase.getMap(currentZoomLevel + 1, pTileX + 1,
							pTileY);
					if (img != null && !img.isRecycled()) {
						// Image 1 fills the top-right quadrant: x from halfTileSize to mapsize, y
						// from 0 to mapsize - halfTileSize.
						c.drawBitmap(img, rect, new Rect(halfTileSize, 0, mapsize,
								mapsize - halfTileSize), defaultPaint);
					}
					// Image 2
					img = mapManagerBase.getMap(currentZoomLevel + 1, pTileX,
							pTileY + 1);
					if (img != null && !img.isRecycled()) {
						c.drawBitmap(img, rect, new Rect(0, halfTileSize, halfTileSize, mapsize),
								defaultPaint);
					}
					// Image 3
					img = mapManagerBase.getMap(currentZoomLevel + 1, pTileX + 1,
							pTileY + 1);
					if (img != null && !img.isRecycled()) {
						c.drawBitmap(img, rect, new Rect(halfTileSize, halfTileSize, mapsize,
								mapsize), defaultPaint);
					}

					mapManagerBase.setMap(currentZoomLevel, tileX, tileY,
							bitmapToByteArray(bitmap), null, currentMapType,
							currentResolution, false, false);
				} catch (Exception e) {
					
				}
			}
		}

		isZoomOut = false;
		postInvalidate();
	}

	/**
	 * 지도데이터를 Byte 배열로 변환해주는 로직.
	 * 
	 * @param bitmap
	 * @return 변환 된 byte 배열.
	 */
	private byte[] bitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// JPEG at quality 100 drops any alpha; the bytes go to mapManagerBase.setMap like
		// downloaded tile data.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		return stream.toByteArray();
	}

	/**
	 * 현재 줌레벨에서 화면에 담기 위한 최대 타일 갯수를 확인하는 로직.
	 * 
	 * @param zoomLevel
	 *            - 현재 줌레벨
	 */
	private void getWithMaxTile(int zoomLevel) {
		// Also refreshes unitsPerPixel from the current level and multiplier, so each draw uses a
		// consistent value even if another path changed it; checkZoomLevel may show a toast here.
		unitsPerPixel = currentBaseTileInfo.getUnitPerPixel(checkZoomLevel(zoomLevel))
				* unitPerPixelMultiplier;
		// Counts are truncated to whole tiles, unlike the fractional counts built in
		// setInitializeValues and setZoomLevel.
		currentMaxTileWidth = (int) (mapWidth / resizedMapSize / unitsPerPixel);
		currentMaxTileHeight = (int) (mapHeight / resizedMapSize / unitsPerPixel);
	}

	private void onDrawTile(TPMap tpMap) {

		int width = tpMap.getWidth();
		int height = tpMap.getHeight();

		getWithMaxTile(currentZoomLevel);

		MapLog.d("sdk", "onDrawTile !!!");

		// The bounds cover the viewSize square instead of the view rectangle, so a rotated canvas
		// still finds tiles in its corners. Note that mCurrentBounds therefore describes this
		// square, not the visible area.
		mCurrentBounds = new Bounds(
				currentMapCenter.getX() - ((viewSize / 2) * unitsPerPixel),
				currentMapCenter.getY() - ((viewSize / 2) * unitsPerPixel),
				currentMapCenter.getX() + ((viewSize / 2) * unitsPerPixel),
				currentMapCenter.getY() + ((viewSize / 2) * unitsPerPixel)

		);

		maxMapTileIndex = new Pixel(currentMaxTileWidth, currentMaxTileHeight);
		originPoint = new Pixel(
				(mCurrentBounds.getLeft() - mMaxBounds.getLeft()) / resizedMapSize / unitsPerPixel,
				(mMaxBounds.getTop() - mCurrentBounds.getTop()) / resizedMapSize / unitsPerPixel);
		boundPoint = new Pixel(
				(mCurrentBounds.getRight() - mMaxBounds.getLeft()) / resizedMapSize / unitsPerPixel,
				(mMaxBounds.getTop() - mCurrentBounds.getBottom()) / resizedMapSize / unitsPerPixel);

		centerPoint = new Pixel(
				(currentMapCenter.getX() - mMaxBounds.getLeft()) / resizedMapSize / unitsPerPixel,
				(mMaxBounds.getTop() - currentMapCenter.getY()) / resizedMapSize / unitsPerPixel);

		int originTileX = (int) (originPoint.getX().doubleValue());
		int originTileY = (int) (originPoint.getY().doubleValue());
		int boundTileX = (int) (boundPoint.getX().doubleValue());
		int boundTileY = (int) (boundPoint.getY().doubleValue());
		int centerTileX = (int) (centerPoint.getX().doubleValue());
		int centerTileY = (int) (centerPoint.getY().doubleValue());

		// Places the origin tile: its left edge sits at width/2 minus the center's offset inside
		// its tile minus the whole tiles between them. For example, width 1080, center x 10.25 and
		// origin column 7 give 540 - 64 - 768 = -292, stored negated.
		mapOffset = new Pixel(
				(int) -(width / 2 - ((centerPoint.getX().doubleValue() - centerTileX) * resizedMapSize) - (resizedMapSize * (centerTileX - originTileX))),
				(int) (height / 2 - ((centerPoint.getY().doubleValue() - centerTileY) * resizedMapSize) - (resizedMapSize * (centerTileY - originTileY)))

		);

		// getMap
		Pixel baseOriTile = new Pixel(originTileX, originTileY);
		Pixel baseBndTile = new Pixel(boundTileX, boundTileY);

		// One cell per tile between origin and bound, inclusive: origin column 7 and bound column
		// 17 give 11 columns.
		tileinfo = new Pixel[boundTileX - originTileX + 1][boundTileY
				- originTileY + 1];

		// Tells the cache manager which tile range is visible before any requests for it are made.
		mapManagerBase.setBoundsTile(baseOriTile, baseBndTile);

		// Network state is checked on every draw so the download manager knows whether requests
		// can go out.
		updateNetworkStatus();

		int tileX;
		int tileY;

		for (int i = 0; i < tileinfo.length; i++) {
			for (int j = 0; j < tileinfo[i].length; j++) {
				tileX = originTileX + i;
				tileY = originTileY + j;

				tileinfo[i][j] = new Pixel((tileX), (tileY));

				baseMapTileRequest(i, j, tileX, tileY, tpMap);
			}
		}
	}

	/**
	 * 지도 타일 리퀘스트 로직
	 * 
	 * @param i
	 * @param j
	 * @param tileX
	 * @param tileY
	 * @param tpMap
	 */
	private void baseMapTileRequest(int i, int j, int tileX, int tileY,
			TPMap tpMap) {
		// While a zoom flag is set, the placeholder builders run instead of downloads; see
		// setBaseZoomInTile for why only the first cell of a pass reaches them.
		if (isZoomin) {
			// Zoom In 타일 재구성.
			setBaseZoomInTile();
		} else if (isZoomOut) {
			// Zoom Out 타일 재구성
			setBaseZoomOutTile();
		} else {
			// if Normal requestMap
			if (mapManagerBase.getMap(currentZoomLevel, tileX, tileY, true) == null) {
				Runnable setBaseMapTileData = downloadManager.setBaseMapTileData(
						currentMapType, currentZoomLevel, currentResolution,
						tileinfo[i][j], tpMap);
				try {
					executor.execute(setBaseMapTileData);
					Thread.sleep(1);
				} catch (Exception e) {
					// 실행 불가능한 executor는 새로 생성
					executor = new ThreadPoolExecutor(
							CORE_POOL_SIZE,
							MAXIMUM_POOL_SIZE,
							KEEP_ALIVE_TIME,
							KEEP_ALIVE_TIME_UNIT,
							mDownloadWorkQueue);
					e.printStackTrace();
				}
			}

		}
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures the group as large as the farthest point reached by any visible child placed at
		// its map position, plus padding and at least the suggested minimum size.
		final int count = this.getChildCount();
		int maxHeight = 0;
		int maxWidth = 0;
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < count; i++) {
			final View child = this.getChildAt(i);
			if (child.getVisibility() != GONE) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				final int childHeight = child.getMeasuredHeight();
				final int childWidth = child.getMeasuredWidth();
				// This overload writes into the reused mPoint and applies no rotation.
				getProjection().toPixel(lp.geoPoint, mPoint);
				int x = mPoint.x;
				int y = mPoint.y;

				switch (lp.alignment) {
				case LayoutParams.TOP_LEFT:
					x = x + childWidth;
					y = y + 0;
					break;
				case LayoutParams.TOP_CENTER:
					x = x + childWidth / 2;
					y = y + 0;
					break;
				case LayoutParams.TOP_RIGHT:
					x = x + 0;
					y = y + 0;
					break;
				case LayoutParams.CENTER_LEFT:
					x = x + childWidth;
					y = y + childHeight / 2;
					break;
				case LayoutParams.CENTER:
					x = x + childWidth / 2;
					y = y + childHeight / 2;
					break;
				case LayoutParams.CENTER_RIGHT:
					x = x + 0;
					y = y + childHeight / 2;
					break;
				case LayoutParams.BOTTOM_LEFT:
					x = x + childWidth;
					y = y + childHeight;
					break;
				case LayoutParams.BOTTOM_CENTER:
					x = x + childWidth / 2;
					y = y + childHeight;
					break;
				case LayoutParams.BOTTOM_RIGHT:
					x = x + 0;
					y = y + childHeight;
					break;
				}
				x = x + lp.offsetX;
				y = y + lp.offsetY;
				maxWidth = Math.max(maxWidth, x);
				maxHeight = Math.max(maxHeight, y);
			}
		}
		maxWidth += this.getPaddingLeft() + this.getPaddingRight();
		maxHeight += this.getPaddingTop() + this.getPaddingBottom();
		maxHeight = Math.max(maxHeight, this.getSuggestedMinimumHeight());
		maxWidth = Math.max(maxWidth, this.getSuggestedMinimumWidth());
		setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
				resolveSize(maxHeight, heightMeasureSpec));

	}

	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		final int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = this.getChildAt(i);
			if (child.getVisibility() != GONE) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				int childHeight = child.getMeasuredHeight();
				int childWidth = child.getMeasuredWidth();
				// This toPixel applies the map rotation, so children follow their points on a
				// rotated map while staying upright themselves.
				Pixel pixel = getProjection().toPixel(lp.geoPoint);

				int x = pixel.getX().intValue();
				int y = pixel.getY().intValue();

				switch (lp.alignment) {

				case LayoutParams.TOP_LEFT:
					x = this.getPaddingLeft() + x;
					y = this.getPaddingTop() + y;
					break;
				case LayoutParams.TOP_CENTER:
					x = this.getPaddingLeft() + x - childWidth / 2;
					y = this.getPaddingTop() + y;
					break;
				case LayoutParams.TOP_RIGHT:
					x = this.getPaddingLeft() + x - childWidth;
					y = this.getPaddingTop() + y;
					break;
				case LayoutParams.CENTER_LEFT:
					x = this.getPaddingLeft() + x;
					y = this.getPaddingTop() + y - childHeight / 2;
					break;
				case LayoutParams.CENTER:
					x = this.getPaddingLeft() + x - childWidth / 2;
					y = this.getPaddingTop() + y - childHeight / 2;
					break;
				case LayoutParams.CENTER_RIGHT:
					x = this.getPaddingLeft() + x - childWidth;
					y = this.getPaddingTop() + y - childHeight / 2;
					break;
				case LayoutParams.BOTTOM_LEFT:
					x = this.getPaddingLeft() + x;
					y = this.getPaddingTop() + y - childHeight;
					break;
				case LayoutParams.BOTTOM_CENTER:
					x = this.getPaddingLeft() + x - childWidth / 2;
					y = this.getPaddingTop() + y - childHeight;
					break;
				case LayoutParams.BOTTOM_RIGHT:
					x = this.getPaddingLeft() + x - childWidth;
					y = this.getPaddingTop() + y - childHeight;
					break;
				}
				x = x + lp.offsetX;
				y = y + lp.offsetY;
				child.layout(x, y, x + childWidth, y + childHeight);
			}
		}
	}

	/**
	 * Returns a set of layout parameters with a width of
	 * {@link android.view.ViewGroup.LayoutParams#WRAP_CONTENT}, a height of
	 * {@link android.view.ViewGroup.LayoutParams#WRAP_CONTENT} and with the
	 * coordinates (0, 0).
	 */
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// A child without its own parameters is anchored by its bottom center at map coordinate
		// (0, 0), as the constructor replaces the null point.
		return new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, null, LayoutParams.BOTTOM_CENTER, 0,
				0);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected android.view.ViewGroup.LayoutParams generateLayoutParams(
			android.view.ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
		// Only this class's LayoutParams pass, so other parameter types are converted through
		// generateLayoutParams.
		return p instanceof LayoutParams;
	}

	/**
	 * GPS 수신시 지도에 현재 위치를 보여주는 메소드 (안드로이드의 ACCESS_FINE_LOACATION 권한 필요)
	 * 
	 * @param baseIcon
	 *            - 지도 상 현재 위치를 나타내는 아이콘
	 * @param directionIcon
	 *            - 지도 상 방향을 나타내는 컴파스
	 */

	public void showUserLocation(Drawable baseIcon, Drawable directionIcon) {
		// Any existing location display is released first, so its listeners are not left
		// registered. The new instance starts in TYPE_NORTH_UP_TRACE without compass updates.
		if (userLocation != null) {
			userLocation.clearData();
			userLocation = null;
		}

		userLocation = new UserLocation(baseIcon, directionIcon, mContext);
	}

	/**
	 * 지도상 현재 위치표시를 멈추는 메소드
	 */
	public void stopUserLocation() {
		Log.d("yun", "stopUserLocation<<<<<<<<<<<<<<< ");
		if (userLocation == null) {
			return;
		}
		// Unregisters the location, GPS status and sensor listeners before dropping the object.
		userLocation.clearData();
		userLocation = null;
		postInvalidate();
	}

	/**
	 * 현재의 zoom 레벨을 가져온다.
	 */
	public int getZoomLevel() {
		return currentZoomLevel;
	}

	public int getLevel() {
		// Public level scale is the inverse of the internal zoom level: internal 10 is level 5,
		// and setLevel(5) sets internal 10. onChangeZoomLevel reports the same inverted value.
		return 15 - currentZoomLevel;
	}

	public void setLevel(int zoomlevel) {
		setZoomLevel(15 - zoomlevel);
	}

	@Override
	protected void onDetachedFromWindow() {

		// Releases the cached tiles, drops queued downloads and stops both pools. The pools are
		// not rebuilt here; a later tile request replaces the base executor when it is rejected.
		if (mapManagerBase != null) {
			mapManagerBase.clearAllMap();
		}
		removeThreadQueue();
		if (executor != null) {
			executor.shutdownNow();
		}
		if (extendsExecutor != null) {
			extendsExecutor.shutdownNow();
		}
		// The location and sensor listeners are released with the view.
		stopUserLocation();

		super.onDetachedFromWindow();
	}

	/**
	 * 지도 리소스 및 다운로드 스레드 정리
	 */
	public void stopView() {
		// Runs the same cleanup as detaching, including the superclass method, while the view may
		// still be attached.
		onDetachedFromWindow();
	}

	/**
	 * Touch Event가 발생했을 경우.
	 * 
	 * @param pointX
	 * @param pointY
	 */
	private void touchEventDown(float pointX, float pointY) {

		pointClick = new Pixel(pointX, pointY);
		pointDrag = new Pixel(pointX, pointY);
		pointPreClick = new Pixel(pointX, pointY);

		// The clamping extent uses the real view size, unlike the viewSize square used for
		// drawing, so drags stop when the visible area reaches the map edge.
		moveMapBoundary = new Bounds(
				currentMapCenter.getX() - (getWidth() / 2) * unitsPerPixel,
				currentMapCenter.getY() - (getHeight() / 2) * unitsPerPixel,
				currentMapCenter.getX() + (getWidth() / 2) * unitsPerPixel,
				currentMapCenter.getY() + (getHeight() / 2) * unitsPerPixel

		);
		isDown = true;
		// Touching the map stops a running fling or move animation where it is.
		if (isFling) {
			mHandler.removeCallbacks(flingAnimation);
			flingAnimation.stop();
		}
		if (isMoving) {
			mHandler.removeCallbacks(moveAnimation);
			moveAnimation.stop();
		}

		isDown = true;

		defaultPaint.setDither(true);
		defaultPaint.setFilterBitmap(false);

	}

	/**
	 * FlingEvent 사용시 설정
	 */
	private void touchEventFling(float velocityX, float velocityY) {
		// Flings are ignored during a pinch or zoom animation, and unless onFling has just set
		// isGestureFling.
		if (isMultiTouch || isZoomAnimation || !isGestureFling) {
			return;
		} else {
			isDrag = false;
			flingAnimation.stop();
			flingAnimation.startUsingVelocity((int) velocityX, (int) velocityY);
		}
	}

	/**
	 * 현재 실행되고 있는 다운로드 쓰레드 중단 및 초기화
	 */
	private void removeThreadQueue() {
		// Cancels downloads still waiting in the base queue; tasks already running are not
		// interrupted, and the extension pool's queue is left alone.
		if (executor != null) {
			synchronized (executor) {
				Iterator<Runnable> iterator = executor.getQueue().iterator();
			    while (iterator.hasNext()) {
			        TileDownloadManager.BaseDownloaderThread runnable
			          = (TileDownloadManager.BaseDownloaderThread)iterator.next();
			        runnable.stop();
			        executor.remove(runnable);
			    }
			}
		}
	}

	/**
	 * 두 손가락 이동 시 거리 변화에 따라 확대/축소 배율을 조정.
	 */
	private void touchEventMoveMulti(float pointX1, float pointY1, float pointX2, float pointY2) {

		// Prevent Touch Shake
		if (Math.sqrt(Math.pow(pointDrag.getX().floatValue() - pointX1, 2)
				+ Math.pow(Math.abs(pointDrag.getY().floatValue() - pointY1), 2)) < 8) {
			return;
		}
		isTouchEventMoveMulti = true;
		double curDistance = Math.sqrt(Math.pow(pointX2 - pointX1, 2)
				+ Math.pow(pointY2 - pointY1, 2));
		if (preDistance == 0)
			preDistance = curDistance;
		// Each change of more than 10 pixels in finger distance is one scale step: spreading adds
		// 0.15 up to 2, pinching removes 0.075 down to 0.5. For example, 200 to 215 pixels takes
		// the scale from 1 to 1.15.
		if (Math.abs(preDistance - curDistance) > 10) {
			if (preDistance < curDistance) {
				scalePoint += 0.15f;
				scalePoint = Math.min(scalePoint, 2.0f);
			} else {
				scalePoint -= 0.075f;
				scalePoint = Math.max(scalePoint, 0.5f);
			}
			preDistance = curDistance;
		}
		Pixel[] points = new Pixel[2];
		points[0] = new Pixel(pointX1, pointY1);
		points[1] = new Pixel(pointX2, pointY2);
		// The listener gets both finger positions on every pinch move that passes the jitter
		// check, whether or not the scale changed.
		if (mapEventListener != null) {
			mapEventListener.onMultiTouch(points);
		}
	}

	/**
	 * 줌 수치 조정
	 * 
	 * @param zoomvalue
	 *            줌인은 2, 줌아웃은 -1, 멀티터치는 수치조정으로 넣음.
	 */
	private void zoomAction(float zoomvalue) {
		// A new zoom request is ignored while one is still animating, and before authentication
		// when no animation exists yet.
		if (isZoomAnimation) {
			return;
		}
		if (zoomAnimation != null) {
			zoomAnimation.startZoom(zoomvalue);
		}
		
	}

	/**
	 * 현재 지도의 회전시킨 각도 값.
	 * 
	 * @return 현재 각도
	 */
	public float getAngle() {
		return angleController.getAngle();
	}

	/**
	 * 주어진 boundary와 움직이려는 쪽을 기준으로 boundary가 MapBounds를 넘기지않도록 조정함 이동할 수 있는
	 * 거리가 부족한경우 남은 거리만큼만 이동하고, boundary가 이미 MapBounds를 넘는 경우에는 이동하지 않는다.
	 * 
	 * @param changeX
	 * @param changeY
	 * @param moveMapBoundary
	 * @return checkedChangeX, checkedChangeY, moveCoordX, moveCoordY
	 */
	private float[] checkBoundary(float changeX, float changeY,
			Bounds moveMapBoundary) {
		// Converts a screen drag into a center shift in map units and limits it so moveMapBoundary
		// stays inside mMaxBounds. Rotation is undone first, so limits are checked in map axes and
		// then reapplied to the returned screen deltas. moveMapBoundary is shifted as a side
		// effect, so successive calls accumulate.
		float moveCoordX = -1f;
		float moveCoordY = -1f;
		float rotatedX = -1f;
		float rotatedY = -1f;
		boolean doNotMoveX = false, doNotMoveY = false;

		// Formated to Vertical
		if (angleController.isRotate()) {
			Pixel convertedPixel = angleController.convertRotatedPixel(changeX, changeY, true);
			rotatedX = convertedPixel.getX().floatValue();
			rotatedY = convertedPixel.getY().floatValue();
		} else {
			rotatedX = changeX;
			rotatedY = changeY;
		}

		// The center moves against the finger: dragging 10 pixels right at 2 units per pixel moves
		// it 20 units left.
		moveCoordX = -rotatedX * unitsPerPixel;
		moveCoordY = -rotatedY * unitsPerPixel;

		// Without a boundary the shift is not limited and nothing is stored.
		if (moveMapBoundary == null) {
			return new float[] {  changeX,  changeY,  moveCoordX,  moveCoordY };
		}

		// X
		if (moveMapBoundary.getLeft() + moveCoordX <= mMaxBounds.getLeft()) {
			if (moveMapBoundary.getLeft() <= mMaxBounds.getLeft()) {
				doNotMoveX = true;
			} else {
				moveCoordX = (mMaxBounds.getLeft() - moveMapBoundary.getLeft());
				rotatedX = -(moveCoordX / unitsPerPixel);
			}
		}

		if (moveMapBoundary.getRight() + moveCoordX >= mMaxBounds.getRight()) {
			if (moveMapBoundary.getRight() >= mMaxBounds.getRight()) {
				doNotMoveX = true;
			} else {
				moveCoordX = (mMaxBounds.getRight() - moveMapBoundary.getRight());
				rotatedX = -(moveCoordX / unitsPerPixel);
			}
		}

		// Y
		if (moveMapBoundary.getTop() + moveCoordY >= mMaxBounds.getTop()) {
			if (moveMapBoundary.getTop() >= mMaxBounds.getTop()) {
				doNotMoveY = true;
			} else {
				moveCoordY = (mMaxBounds.getTop() - moveMapBoundary.getTop());
				rotatedY = -(moveCoordY / unitsPerPixel);
			}
		}

		if (moveMapBoundary.getBottom() + moveCoordY <= mMaxBounds.getBottom()) {
			if (moveMapBoundary.getBottom() <= mMaxBounds.getBottom()) {
				doNotMoveY = true;
			} else {
				moveCoordY = (mMaxBounds.getBottom() - moveMapBoundary
						.getBottom());
				rotatedY = -(moveCoordY / unitsPerPixel);
			}
		}

		if (doNotMoveX) {
			changeX = 0;
			rotatedX = 0;
			moveCoordX = 0;
		}

		if (doNotMoveY) {
			changeY = 0;
			rotatedY = 0;
			moveCoordY = 0;
		}

		// The stored extent moves with the accepted shift so the next step is checked from the new
		// position.
		moveMapBoundary.bottom += moveCoordY;
		moveMapBoundary.top += moveCoordY;
		moveMapBoundary.left += moveCoordX;
		moveMapBoundary.right += moveCoordX;

		if (angleController.isRotate()) {
			Pixel convertedPixel = angleController.convertRotatedPixel(rotatedX, rotatedY, false);
			changeX = convertedPixel.getX().floatValue();
			changeY = convertedPixel.getY().floatValue();
		} else {
			changeX = rotatedX;
			changeY = rotatedY;
		}

		return new float[] {  changeX,  changeY,  moveCoordX,  moveCoordY };
	}

	/**
	 * ACTION_POINTER_UP
	 */
	private void touchEventUpMulti() {
		// Lifting one of two fingers without any pinch movement is a two-finger tap and zooms out
		// one level.
		if (!isTouchEventMoveMulti) {
			zoomOut();
		} else {
			// A pinch that reached either scale limit commits the level at once and marks the next
			// draw to build placeholders; mapBoundCheck then pulls the view back inside the map.
			if (scalePoint <= 0.5) {
				scalePoint = 1;
				setZoomLevel(currentZoomLevel - 1);
				preDistance = 0;
				isZoomin = false;
				isExtendsZoomin = false;
				isExtendsZoomOut = true;
				isZoomOut = true;
				mapBoundCheck();
			} else if (scalePoint >= 2) {
				scalePoint = 1;
				setZoomLevel(currentZoomLevel + 1);
				preDistance = 0;
				isZoomin = true;
				isExtendsZoomin = true;
				isExtendsZoomOut = false;
				isZoomOut = false;
				mapBoundCheck();
			} else if (scalePoint != 1.0f) {
				zoomAction(scalePoint);
				isMultiTouch = false;
			}
			isTouchEventMoveMulti = false;
			postInvalidate();
		}
		isMultiTouch = false;
	}

	/**
	 * 줌 레벨 변경
	 * 
	 * @param zoomlevel
	 *            변경될 줌레벨
	 */
	public void setZoomLevel(int zoomlevel) {
		MapLog.d("sdk", "setZoomLevel req:" + zoomlevel + " Current:" + currentZoomLevel);
		// Before authentication the level is only stored; setInitializeValues clamps it with
		// checkZoomLevel.
		if (!isInitialized) {
			currentZoomLevel = zoomlevel;
			return;
		}

		// An out-of-range request cancels the pending animation state and tap pivot, leaving the
		// level unchanged.
		if (zoomlevel < getMinZoomLevel() || zoomlevel > getMaxZoomLevel()) {
			if (isZoomAnimation) {
				isZoomAnimation = false;
			}
			if (zoomActionPoint != null) {
				zoomActionPoint = null;
			}
			Toast.makeText(mContext,
					"더이상 확대/축소 레벨이 없습니다.",
					Toast.LENGTH_SHORT).show();
			return;

		}

		// A double-tapped point moves the center half the distance from the view center to that
		// point, using the old level's unitsPerPixel. For example, a tap at x = 840 in a 1080-wide
		// view shifts the center by (840 - 540) / 2 = 150 pixels' worth of map units.
		if (zoomActionPoint != null) {
			float changed_x = (zoomActionPoint.getX().floatValue() - getWidth() / 2) / 2.0f;
			float changed_y = (getHeight() / 2 - zoomActionPoint.getY().floatValue()) / 2.0f;

			if (angleController.isRotate()) {
				Pixel convertedPixel = angleController.convertRotatedPixel(changed_x * 2, changed_y * 2, true);
				changed_x = convertedPixel.getX().floatValue() / 2.0f;
				changed_y = convertedPixel.getY().floatValue() / 2.0f;
			}

			zoomActionPoint = null;
			changeMapCenter(changed_x * unitsPerPixel, changed_y * unitsPerPixel);
		}

		mapManagerBase.levelChange(zoomlevel);

		boolean isMapZoomin = false;
		// A request for the same level is reported to the listener as a zoom in.
		if (currentZoomLevel > zoomlevel) {
			isMapZoomin = false;
		} else {
			isMapZoomin = true;
		}

		currentZoomLevel = zoomlevel;
		/* 해상도에 따라 unitPerPixel 재정의: the same multiplier as setInitializeValues and each draw */
		unitsPerPixel = currentBaseTileInfo.getUnitPerPixel(currentZoomLevel)
				* unitPerPixelMultiplier;

		// unitPerPixel-> UnitsPerPixel Change ->resized MapSize(for dynamic width and height)
		double maxTileX = (mMaxBounds.getRight() - mMaxBounds.getLeft())
				/ resizedMapSize / unitsPerPixel;
		double maxTileY = (mMaxBounds.getTop() - mMaxBounds.getBottom())
				/ resizedMapSize / unitsPerPixel;
		maxMapTileIndex = new Pixel(maxTileX, maxTileY);
		if (mapEventListener != null) {
			mapEventListener.onChangeZoomLevel(isMapZoomin, 15 - currentZoomLevel);
		}
		if (isZoomAnimation) {
			isZoomAnimation = false;
		}
		// Downloads queued for the old level are dropped; the next draw requests the new level's
		// tiles.
		removeThreadQueue();
	}

	private void mapBoundCheck() {
		// Shifts the center so the view's half-extent lies inside mMaxBounds. The left edge is
		// checked before the right and the top before the bottom, so if the view is larger than
		// the map, the left and top edges are the ones kept inside.
		float correctionX = (getWidth() / 2) * unitsPerPixel;
		float correctionY = (getHeight() / 2) * unitsPerPixel;
		float centerX = currentMapCenter.getX();
		float centerY = currentMapCenter.getY();
		if (centerX - correctionX < mMaxBounds.getLeft()) {
			currentMapCenter.add(
					mMaxBounds.getLeft() - (centerX - correctionX), 0);
		} else if (centerX + correctionX > mMaxBounds.getRight()) {
			currentMapCenter.add(
					mMaxBounds.getRight() - (centerX + correctionX), 0);
		}

		if (centerY + correctionY > mMaxBounds.getTop()) {
			currentMapCenter.add(0,
					mMaxBounds.getTop() - (centerY + correctionY));
		} else if (centerY - correctionY < mMaxBounds.getBottom()) {
			currentMapCenter.add(0,
					mMaxBounds.getBottom() - (centerY - correctionY));
		}
	}

	/**
	 * 길게 눌렀을 경우
	 * 
	 * @param event
	 */
	private void touchEventLongTouch(MotionEvent event) {
		// Marks the press so the release that follows is not also handled as a tap.
		isLongTouch = true;
		if (overlays != null && !overlays.isEmpty()) {
			// The topmost overlay that returns non-null claims the long touch, and the listener is
			// then not told.
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onLongTouchEvent(this, event.getX(), event.getY()) != null)
					return;
			}
		}

		if (mapEventListener != null) {
			mapEventListener.onLongTouch(new Pixel(event.getX(), event.getY()));
		}
	}

	/**
	 * 화면 놓았을 때
	 * 
	 * @param pointX
	 * @param pointY
	 */
	private void touchEventUpSingle(float pointX, float pointY) {

		if (pointClick == null || pointDrag == null || pointPreClick == null) {
			return;
		}

		// Lets the cache manager release memory at the end of every single-finger gesture.
		mapManagerBase.memoryRecycle();

		preDistance = 0;

		// A release within 8 pixels of the press is a tap; a release after a long press only
		// clears the long-press flag.
		if (Math.sqrt(Math.pow(pointClick.getX().floatValue() - pointX, 2)
				+ Math.pow(Math.abs(pointClick.getY().floatValue() - pointY), 2)) < 8) {
			if (!isLongTouch) {
				boolean overlayTouch = false;
				if (overlays != null) {
					// Every overlay is offered the tap, even after one claims it; the listener is
					// told only if none did.
					for (int i = overlays.size() - 1; i >= 0; i--) {
						if (overlays.get(i).onTouchEvent(this,
								pointClick.getX().floatValue(), pointClick.getY().floatValue()) != null) {
							overlayTouch = true;
						}
					}
				}
				if (mapEventListener != null && !overlayTouch) {
					mapEventListener.onTouch(pointClick);
				}
			} else {
				isLongTouch = false;
			}

			// While measuring, each tap adds a point whether or not an overlay claimed it; the
			// first tap creates the measurement object.
			if (isMeasuring) {
				if (measurableObject == null)
					measurableObject = new MeasurableObject(measureType);
				measurableObject.addPoint(pointClick);
			}
		}

		isDown = false;
		// Ending a drag drops the clamping extent and, when a listener is registered, schedules a
		// bounds event for the next draw.
		if (isDrag) {
			moveMapBoundary = null;
			if (mapEventListener != null) {
				isBoundChanged = true; // Send BoundsChange event Listener
			}
			isDrag = false;
		}

		if (isFling)
			isFling = false;

		defaultPaint.setDither(false);
		defaultPaint.setFilterBitmap(true);

		pointClick = null;
		pointDrag = null;
		pointPreClick = null;
		postInvalidate();
	}

	/**
	 * 지도의 현재 중심 위치 값을 설정.
	 * 
	 * @param centerCoord
	 *            - center 좌표
	 */
	public void setMapCenter(Coord centerCoord) {

		// Values are copied, so later changes to the caller's Coord do not move the map.
		if (currentMapCenter == null) {
			currentMapCenter = new Coord(centerCoord.getX(), centerCoord.getY());
		} else {
			currentMapCenter.setCoord(centerCoord.getX(), centerCoord.getY());
		}
		// Before the first tile frame, the cached bounds and tile positions are dropped;
		// afterwards onDrawTile rebuilds them from the new center on the next draw.
		if (!isDrawing) {
			mCurrentBounds = null;
			boundPoint = null;
			originPoint = null;
			centerPoint = null;
		}
		postInvalidate();
		
	}

	/**
	 * 더블터치
	 * 
	 * @param event
	 */
	private void touchEventDoubleTouch(MotionEvent event) {
		
		// While measuring, a double tap completes the current measurement, moves it into the layer
		// and ends measuring, without zooming.
		if (isMeasuring) {
			isMeasuring = false;
			if (measurableObject != null) {
				measurableObject.setComplete(true);
				measurableObjectLayer.addItem(measurableObject);
				measurableObject = null;
			}
			postInvalidate();
			return;
		}
		zoomActionPoint = new Pixel(event.getX(), event.getY());

		// The topmost overlay that claims the double tap cancels the zoom and its pivot.
		if (overlays != null) {
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onDoubleTouchEvent(this, event.getX(), event.getY()) != null) {
					zoomActionPoint = null;
					return;
				}
			}
		}

		if (mapEventListener != null) {
			mapEventListener.onDoubleTouch(new Pixel(event.getX(), event.getY()));
		}

		// The zoom is posted so it starts after the gesture callback returns.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				zoomAction(2f);
			}
		});
	}

	/**
	 * 지도의 표현 방식을 설정하는 메소드
	 * 
	 * @param resolutionType
	 *            - TPMap.HD_RESOLUTION, TMMAP.NORMAL_SMALL_FONT,
	 *            TPMAP.NORMAL_BIC_FONT
	 */
	public void setMapResolution(int resolutionType) {
		
		// Re-selecting the current type does nothing.
		if (currentResolution == resolutionType) {
			return;
		}
		currentResolution = resolutionType;

		// Before authentication only the multipliers change; setInitializeValues applies them.
		if (!isInitialized) {
			switch (resolutionType) {
			case NORMAL_SMALL_FONT:
				unitPerPixelMultiplier = unitPerPixelMultiplier_small;
				mapSizeMultiplire = mapSizeMultiplire_small;
				break;
			case NORMAL_MID_FONT:
				unitPerPixelMultiplier = unitPerPixelMultiplier_medium;
				mapSizeMultiplire = mapSizeMultiplire_medium;
				break;
			case NORMAL_BIC_FONT:
				unitPerPixelMultiplier = unitPerPixelMultiplier_big;
				mapSizeMultiplire = mapSizeMultiplire_big;
				break;
			case HD_RESOLUTION:
				unitPerPixelMultiplier = unitPerPixelMultiplier_hd;
				mapSizeMultiplire = mapSizeMultiplire_hd;
				break;
			}
			return;
		}
		switch (resolutionType) {

		case NORMAL_SMALL_FONT:
			unitsPerPixel = currentBaseTileInfo.getUnitPerPixel(currentZoomLevel);
			mapSizeMultiplire = mapSizeMultiplire_small;
			unitPerPixelMultiplier = unitPerPixelMultiplier_small;
			break;
		case NORMAL_MID_FONT:
			unitsPerPixel = currentBaseTileInfo.getUnitPerPixel(currentZoomLevel);
			mapSizeMultiplire = mapSizeMultiplire_medium;
			unitPerPixelMultiplier = unitPerPixelMultiplier_medium;
			break;
		case NORMAL_BIC_FONT:
			unitsPerPixel = (currentBaseTileInfo
					.getUnitPerPixel(currentZoomLevel) / 2.0f);
			mapSizeMultiplire = mapSizeMultiplire_big;
			unitPerPixelMultiplier = unitPerPixelMultiplier_big;
			break;
		case HD_RESOLUTION:
			unitsPerPixel = (currentBaseTileInfo
					.getUnitPerPixel(currentZoomLevel) / 2.0f);
			mapSizeMultiplire = mapSizeMultiplire_hd;
			unitPerPixelMultiplier = unitPerPixelMultiplier_hd;
			break;
		}

		// The drawn tile size follows the new multiplier; for example, NORMAL_BIC_FONT draws a
		// 256-pixel tile at 1024 pixels.
		resizedMapSize = mapsize * mapSizeMultiplire;

		// When the clamped level is within setZoomLevel's range, setZoomLevel recomputes
		// unitsPerPixel with the new multiplier, replacing the value set in the switch above.
		setZoomLevel(checkZoomLevel(currentZoomLevel));
		mapBoundCheck();
		mapManagerBase.setMapResolution(currentResolution);

		// Fractional tile counts for the new scale, used as the drawable index limits.
		double max_X = (mapWidth)
				/ (mapsize * mapSizeMultiplire) / unitsPerPixel;
		double max_Y = (mapHeight)
				/ (mapsize * mapSizeMultiplire) / unitsPerPixel;
		maxMapTileIndex = new Pixel(max_X, max_Y);
		postInvalidate();
		
	}

	/**
	 * 기초지도의 위성지도 타입 유무를 확인하는 메소드.
	 * 
	 * @return 양감지도일경우 true, 일반지도일경우 false
	 */
	private boolean isSatellite() {
		// Any type other than the Chinese map counts as satellite here, including the Japanese
		// map.
		if (currentMapType == CHINESE_MAP) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 기초지도 타입 설정.
	 * 
	 * @param on
	 *            true 에 따라 양감 타입, false에 따라 일반타입으로 설정.
	 */
	private void setSatellite(boolean on) {

		// Requests for the type already set are ignored.
		if (on && currentMapType == CHIKOR_MAP) {
			return;
		}

		if (!on && currentMapType == CHINESE_MAP) {
			return;
		}

		if (on) {
			currentMapType = CHIKOR_MAP;
		} else {
			currentMapType = CHINESE_MAP;
		}

		// Before authentication only the type is recorded; setInitializeValues chooses the
		// matching tile info.
		if (!isInitialized) { 
			return;
		}

		if (on) {
			if (tileInfoChikorMap == null)
				return;
			currentBaseTileInfo = tileInfoChikorMap;

		} else {
			if (tileInfoChiMap == null)
				return;
			currentBaseTileInfo = tileInfoChiMap;
		}
		// Switching type discards queued downloads and the in-memory base and extension tiles of
		// the old type before the managers are pointed at the new type.
		removeThreadQueue();
		mapManagerBase.clearBaseMap();
		mapManagerBase.clearExtensionMap();
		mapManagerBase.setMapType(currentMapType);
		downloadManager.setMapType(currentMapType);
		downloadManager.setTileInfo(currentBaseTileInfo);

		// Re-applies the current level, clamped to the new tile info's maximum, so unitsPerPixel
		// and tile counts match the new map.
		setZoomLevel(checkZoomLevel(currentZoomLevel));
		postInvalidate();
		
	}

	/**
	 * 기초지도의 하이브리드 타입 유무를 확인하는 메소드.
	 * 
	 * @return 하이브리드타입 등록돼어있을 경우 true, 아닐경우 false.
	 */
	private boolean isHybrid() {
		if (currentMapType == JAPANESE_MAP) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 기초지도 타입 설정.
	 * 
	 * @param on
	 *            true위성일 경우, false 일반일 경우.
	 */
	private void setHybrid(boolean on) {
		if (on && currentMapType == JAPANESE_MAP) {
			return;
		} else {
			// Switches between the Japanese and Chikor maps; when the target's tile info is
			// missing, only the type field changes.
			if (on) {
				currentMapType = JAPANESE_MAP;
				if (tileInfoJanMap == null)
					return;
				currentBaseTileInfo = tileInfoJanMap;
			} else {
				currentMapType = CHIKOR_MAP;
				if (tileInfoChikorMap == null)
					return;
				currentBaseTileInfo = tileInfoChikorMap;
			}
			mapManagerBase.clearBaseMap();

			if (isInitialized == false) {
				if (downloadManager == null) {
					return;
				}
			}
			// As in setSatellite, queued downloads of the old type are dropped before the managers
			// switch.
			removeThreadQueue();
			downloadManager.setTileInfo(currentBaseTileInfo);
			mapManagerBase.setMapType(currentMapType);

			downloadManager.setMapType(currentMapType);
			postInvalidate();
		}
	}

	/**
	 * 지도의 타입을 설정 설정하는 메소드 한번 활성화된 mode를 다시 세팅하는것은 지도 카테고리만 바뀌면서 UI가 바뀌기 때문에 불가능함.
	 * 
	 * @param language
	 *            - TYPE_CHINESE, TYPE_CHIKOR, TYPE_JAPANESE
	 * 
	 * @return boolean
	 */

	public boolean setMultiLang(LangType language) {
		boolean actionRes = false;
		// Without permission the call returns false and changes nothing. The Chinese and Chikor
		// cases use setSatellite with false and true.
		switch (language) {
		case TYPE_CHINESE:
			if (getMapPermission(LangType.TYPE_CHINESE)) {
				currentLang = language;
				if (isSatellite())
					setSatellite(false);
				actionRes = true;
			} else {
				actionRes = false;
			}
			break;
		case TYPE_CHIKOR:
			if (getMapPermission(LangType.TYPE_CHIKOR)) {
				currentLang = language;
				setSatellite(true);
				actionRes = true;
			} else {
				actionRes = false;
			}
			break;
		case TYPE_JAPANESE:
			if (getMapPermission(LangType.TYPE_JAPANESE)) {
				currentLang = language;
				// setHybrid receives the negation of isHybrid(), so each successful call flips
				// between the Japanese and Chikor maps.
				setHybrid(!isHybrid());
				actionRes = true;
			} else {
				actionRes = false;
			}
			break;
		default:
			Log.e("", "Input Lang Data Error:" + language);
			actionRes = false;
			break;
		}
		return actionRes;
	}

	/**
	 * 현재 설정된 지도의 설정값을 반환하는 메소드
	 * 
	 * @return LangType
	 */
	public LangType getMultiLang() {
		return currentLang;
	}

	public boolean getMapPermission(LangType language) {
		boolean mapPermission;
		// The Chikor map is allowed whenever the Chinese map is.
		switch (language) {
		case TYPE_CHINESE:
			mapPermission = chineseMapAllow;
			break;
		case TYPE_CHIKOR:
			mapPermission = chineseMapAllow;
			break;
		case TYPE_JAPANESE:
			mapPermission = japanessMapAllow;
			break;
		default:
			Log.e("", "Input Lang Data Error:" + language);
			mapPermission = false;
			break;
		}
		return mapPermission;
	}

	/**
	 * 네트워크 연결 상태를 확인하여 다운로드 매니저에 전달.
	 */
	private boolean updateNetworkStatus() {
		
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// Connecting also counts as connected.
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
			MapLog.d("sdk", "isNetworkOn true");
			isConnected = true;
		} else {
			MapLog.d("sdk", "isNetworkOn false");
			isConnected = false;
		}

		if (downloadManager != null) {
			downloadManager.setNetworkInfo(isConnected);
		}
		return isConnected;
	}

	/**
	 * 지도 확대 메소드
	 * 
	 * @see 기본 2배 확대 기능
	 */
	public void zoomIn() {
		// 2 is the value ZoomAnimation treats as a full zoom in.
		zoomAction(2f);
	}

	/**
	 * 지도 축소 메소드
	 * 
	 * @see 기본 2분의 1 축소 기능
	 */
	public void zoomOut() {
		// -1 is the value ZoomAnimation treats as a full zoom out.
		zoomAction(-1f);
	}

	/**
	 * 현재 위지 표시를 설정했을 경우 true, 그렇지 않을경우 false를 리턴하는 메소드.
	 * 
	 * @return 리스너 확인을 위한 플래그
	 */
	public boolean isUserLocationEnabled() {
		if (userLocation == null)
			return false;
		else
			return true;
	}

	/**
	 * 지도상 모든 Overlay 아이템의 리스트를 얻어오는 메소드
	 * 
	 * @return Overlay 아이템 리스트를 반환해준다.
	 */
	public List<Overlay> getOverlays() {
		// Returns the live list, so callers add and remove overlays through it; removeAllOverlays
		// replaces the list, leaving earlier references detached from the map.
		return overlays;
	}

	/**
	 * 지도상 모든 Ovelay 아이템을 삭제하는 메소드
	 */
	public void removeAllOverlays() {
		
		// Completed measurements are also cleared, but the one in progress stays.
		overlays = new ArrayList<Overlay>();
		if (measurableObjectLayer != null)
			measurableObjectLayer.removeAll();
		postInvalidate();
	}

	/**
	 * MapView refresh.
	 */
	private void refreshMap() {
		invalidate();
	}

	/**
	 * 기초 지도 캐쉬 지우기
	 */
	public void clearCache(int mapType) {
		// Before the cache manager exists, the request is kept as a bit and carried out during
		// initialization; unknown types are then ignored.
		if (mapManagerBase != null) {
			mapManagerBase.clearLocalData(mapType);
			// execute
		} else {
			// prepare cache
			switch (mapType) {
			case CHINESE_MAP:
				cacheClearType |= 1;
				break;
			case CHIKOR_MAP:
				cacheClearType |= 2;
				break;
			case JAPANESE_MAP:
				cacheClearType |= 4;
				break;
			}
		}
	}

	/**
	 * All Map Cache delete
	 */
	public void clearAllCache() {
		if (mapManagerBase != null) {
			mapManagerBase.clearLocalDataAll();
		} else {
			// 7 sets all three type bits; setInitializeValues treats this value as "clear all".
			cacheClearType = 7;
		}
	}

	/**
	 * Refresh MapSize
	 */
	public void refreshSize() {

		// Drops the cached tile positions so they are rebuilt from the center on the next draw.
		originPoint = null;
		boundPoint = null;
		centerPoint = null;
		refreshMap();
	}

	/**
	 * 거리 측정 Drawing Mode
	 * 
	 * @param on
	 *            - true 인 경우 on, false인 경우 off
	 */
	public void setDistanceUIMode(boolean on) {
		// measure type setting
		measureType = MeasurableObject.MEASURE_TYPE_DISTANCE;
		// Turning the mode on or off removes all completed distance results, kept from the back of
		// the list so indices stay valid, and drops the measurement in progress.
		isMeasuring = on;
		if (measurableObjectLayer == null)
			measurableObjectLayer = new MeasurableObjectLayer();
		// 켜거나 끄는 경우 Layer에서 이 타입의 측정 결과만 삭제 해줌 (the other type's stay)
		MeasurableObject obj;
		for (int i = measurableObjectLayer.list.size() - 1; i >= 0; i--) {
			obj = measurableObjectLayer.getObject(i);
			if (obj.measureType == MeasurableObject.MEASURE_TYPE_DISTANCE) {
				measurableObjectLayer.list.remove(obj);
			}
		}
		measurableObject = null;
		postInvalidate();
	}

	/**
	 * 지도 애니메이션 이동 설정 함수
	 * 
	 * @param destinationX
	 *            : 이동할 X 좌표
	 * @param destinationY
	 *            : 이동할 Y 좌표
	 */
	public void AnimateTo(float destinationX, float destinationY) {
		// Before the bounds are known the center is set directly, with no animation.
		if (mMaxBounds == null) {
			currentMapCenter = new Coord(destinationX, destinationY);
			return;
		}
		// The destination is clamped into mMaxBounds, then the remaining distance is animated over
		// MoveAnimation's 30 frames.
		if (mMaxBounds.getLeft() > destinationX) {
			destinationX = mMaxBounds.getLeft();
		}
		if (mMaxBounds.getRight() < destinationX) {
			destinationX = mMaxBounds.getRight();
		}
		if (mMaxBounds.getBottom() > destinationY) {
			destinationY = mMaxBounds.getBottom();
		}
		if (mMaxBounds.getTop() < destinationY) {
			destinationY = mMaxBounds.getTop();
		}

		float animateX = destinationX - currentMapCenter.getX();
		float animateY = destinationY - currentMapCenter.getY();

		if (moveAnimation != null) {
			moveAnimation.stop();
			moveAnimation.startUsingCoord(animateX, animateY);
		}

	}

	/**
	 * 거리 측정시 면적 계산식
	 * 
	 * @param coordsList
	 *            : 면적을 계산할 좌표쌍의 배열
	 * @return 면적값을 return
	 */
	public double getSize(ArrayList<Coord> coordsList) {
		// Polygon area from the vertex list closed back to its first point: half the absolute sum
		// of (x[i+1] - x[i]) * (y[i+1] + y[i]). For example, the square (0,0), (10,0), (10,10),
		// (0,10) sums to -200, giving 100. Fewer than three points return -1.
		double area;

		if (coordsList == null) return -1;
		if (coordsList.size() < 3) return -1;

		Coord[] coordArray = new Coord[coordsList.size() + 1];

		for (int i = 0; i < coordsList.size(); i++) {
			coordArray[i] = coordsList.get(i);
		}

		coordArray[coordsList.size()] = coordsList.get(0);

		area = 0.0;
		for (int i = 0; i < coordArray.length - 1; i++) {
			area += (coordArray[i + 1].getX() - coordArray[i].getX())
					* (coordArray[i + 1].getY() + coordArray[i].getY());

		}
		area /= 2;

		return Math.abs(area);
	}

	/**
	 * 면적 측정 Drawing Mode
	 * 
	 * @param on
	 *            - true 인 경우 on, false인 경우 off
	 */
	public void setSizeUIMode(boolean on) {
		measureType = MeasurableObject.MEASURE_TYPE_AREA;
		// Works like setDistanceUIMode but removes only completed area results.
		isMeasuring = on;
		if (measurableObjectLayer == null)
			measurableObjectLayer = new MeasurableObjectLayer();
		// 켜거나 끄는 경우 Layer에서 이 타입의 측정 결과만 삭제 해줌 (the other type's stay)
		MeasurableObject obj;
		for (int i = measurableObjectLayer.list.size() - 1; i >= 0; i--) {
			obj = measurableObjectLayer.getObject(i);
			if (obj.measureType == MeasurableObject.MEASURE_TYPE_AREA) {
				measurableObjectLayer.list.remove(obj);
			}
		}
		measurableObject = null;
		postInvalidate();
	}

	/**
	 * 지도의 현재 중심위치 값을 가져오는 메소드.
	 * 
	 * @return - 현재 중심위치 값.
	 */
	public Coord getMapCenter() {
		if (currentMapCenter == null)
			return null;
		// Returns a copy, so changing it does not move the map.
		return new Coord(currentMapCenter.getX(), currentMapCenter.getY());
	}

	/**
	 * 지도의 보여지는 영역(Extent)을 설정
	 * 
	 * @param bounds
	 *            : 줌 설정할 extent 범위 territory
	 */
	public void setZoomToExtent(Bounds bounds) {
		if (bounds == null) return;

		// Before authentication the extent is stored and applied by the first draw after
		// initialization.
		if (!isInitialized) {
			savedExtentBounds = bounds;
			return;
		}
		int mapZoomlevel = getZoomToExtent(bounds);
		Coord center = new Coord(bounds.getCenter().getX().floatValue(), bounds.getCenter().getY().floatValue());

		if (getZoomLevel() != mapZoomlevel) { 
			setZoomLevel(mapZoomlevel); 
		}

		setMapCenter(center);
	}

	/**
	 * 지도에 해당 bound를 화면에 모두 담을 수 있는 zoomlevel을 반환
	 * 
	 * @param bounds
	 *            : 줌레벨 계산할 extent 범위 territory
	 * @return - 줌 레벨 값
	 */
	public int getZoomToExtent(Bounds bounds) {
		if (bounds == null) return -1;
		// set new level based on which is larger
		float unitPerPixelTarget = Math.max(
				bounds.getWidth() / getWidth(),
				bounds.getHeight() / getHeight())  / unitPerPixelMultiplier;
		int maxZoomLevel = getMaxZoomLevel(), minZoomLevel = getMinZoomLevel(), returnZoomLevel = minZoomLevel - 2;
		float unitPerPixelCheck;
		// Levels are scanned upward; the first level finer than the target returns the level
		// before it, the last that still fits. With 64 units per pixel at level 5 and 32 at level
		// 6, a target of 40 returns 5. If the minimum level is already finer, minLevel - 1 is
		// returned.
		for (int i = minZoomLevel; i <= maxZoomLevel; i++) {
			unitPerPixelCheck = currentBaseTileInfo.getUnitPerPixel(i);
			if (unitPerPixelCheck < unitPerPixelTarget) {
				returnZoomLevel = i - 1;
				break;
			}

			if (unitPerPixelCheck == unitPerPixelTarget) {
				returnZoomLevel = i;
				break;
			}
		}

		// If no level is finer than the target, the bounds fit even at the maximum level, which is
		// returned.
		if (returnZoomLevel == minZoomLevel - 2) {
			returnZoomLevel = getMaxZoomLevel();	
		}

		return returnZoomLevel;
	}

	// Built-In Local Class
	public enum LangType {
		TYPE_CHINESE, TYPE_CHIKOR, TYPE_JAPANESE
	}

	public enum UserLocationType {
		TYPE_BASE, TYPE_NORTH_UP_TRACE, TYPE_COMPASS_TRACE
	}

	/**
	 * 지도 위에 배치되는 자식 View의 위치 정보
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int TOP_LEFT = 1;
		public static final int TOP_CENTER = 2;
		public static final int TOP_RIGHT = 3;
		public static final int CENTER_LEFT = 4;
		public static final int CENTER = 5;
		public static final int CENTER_RIGHT = 6;
		public static final int BOTTOM_LEFT = 7;
		public static final int BOTTOM_CENTER = 8;
		public static final int BOTTOM_RIGHT = 9;

		public Coord geoPoint;
		public int alignment;
		public int offsetX;
		public int offsetY;

		public LayoutParams(int width, int height, Coord geoPoint, int alignment,
				int offsetX, int offsetY) {
			super(width, height);
			// A null point becomes (0, 0), so layout always has a coordinate to project.
			if (geoPoint != null) {
				this.geoPoint = geoPoint;
			} else {
				this.geoPoint = new Coord(0f, 0f);
			}
			this.alignment = alignment;
			this.offsetX = offsetX;
			this.offsetY = offsetY;
		}

		/**
		 * Children inflated from XML are anchored by their bottom center at (0, 0) with no offset.
		 */
		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			this.geoPoint = new Coord(0f, 0f);
			this.alignment = BOTTOM_CENTER;
		}

		/**
		 * Copies only width and height; geoPoint stays null and alignment 0.
		 */
		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	/***************************************************************************************
	 * 내부 사용 클래스
	 */

	/**
	 * 지도가 zoom in / zoom out 시에 애니메이션까지 총 3단계 로직
	 */
	private class ZoomAnimation implements Runnable {
		/**
		 * Drives scalePoint over a few frames and commits a level change at the end. The input
		 * selects the type: 2 and -1 come from zoom buttons and double taps, other values are the
		 * scale where a pinch was released.
		 */
		static final int ZOOM_TYPE_ZOOM_IN = 1;
		static final int ZOOM_TYPE_ZOOM_OUT = 2;
		static final int ZOOM_TYPE_ZOOM_IN_CANCEL = 3;
		static final int ZOOM_TYPE_ZOOM_IN_ACTION = 4;
		static final int ZOOM_TYPE_ZOOM_OUT_CANCEL = 5;
		static final int ZOOM_TYPE_ZOOM_OUT_ACTION = 6;

		boolean isMore = false;
		float animationStep = 0.0f;
		int frameCount = 8;
		int frameIndex = 0;
		int zoomAnimationType = 0;

		void startZoom(float zoomScale) {

			zoomAnimationType = 0;

			// Steps for eight frames: 2 grows by 0.125 from 1 to 2, and -1 shrinks by 0.0625 from
			// 1 to 0.5.
			if (zoomScale == 2f) {
				zoomAnimationType = ZOOM_TYPE_ZOOM_IN;
				animationStep = 1f / frameCount;
			} else if (zoomScale == -1f) {
				zoomAnimationType = ZOOM_TYPE_ZOOM_OUT;
				animationStep = -(0.5f / frameCount);
			} else if (zoomScale > 1f && zoomScale <= 1.2f) {
				zoomAnimationType = ZOOM_TYPE_ZOOM_IN_CANCEL;
				animationStep = -(0.2f / (frameCount - 1));
			} else if (zoomScale > 1.19f) {
				zoomAnimationType = ZOOM_TYPE_ZOOM_IN_ACTION;
				animationStep = (2.0f - zoomScale) / (frameCount - 1);
			} else if (zoomScale < 1f && zoomScale >= 0.9f) {
				zoomAnimationType = ZOOM_TYPE_ZOOM_OUT_CANCEL;
				animationStep = 0.1f / (frameCount - 1);
			} else if (zoomScale < 0.89f) {
				zoomAnimationType = ZOOM_TYPE_ZOOM_OUT_ACTION;
				animationStep = -((zoomScale - 0.5f) / (frameCount - 1));
			}
			
			// Removing the pending runnable first keeps a restarted zoom from running two frame
			// chains.
			TPMap.this.removeCallbacks(this);
			frameIndex = 0;
			isMore = true;

			isZoomAnimation = true;
			defaultPaint.setFilterBitmap(false);
			defaultPaint.setDither(true);
			post(this);
			
		}

		@Override
		public void run() {

			// At most frameCount steps run; the clamps below can end a snap or completion sooner.
			if (frameIndex >= frameCount && isMore) {
				isMore = false;
			}
			if (isMore) {
				scalePoint = scalePoint + animationStep;

				if (zoomAnimationType == ZOOM_TYPE_ZOOM_IN_CANCEL) {

					if (scalePoint < 1f) {
						scalePoint = 1f;
						isMore = false;
					}
				} else if (zoomAnimationType == ZOOM_TYPE_ZOOM_IN_ACTION) {

					if (scalePoint > 2f) {
						scalePoint = 2f;
						isMore = false;
					}
				} else if (zoomAnimationType == ZOOM_TYPE_ZOOM_OUT_CANCEL) {

					if (scalePoint > 1f) {
						scalePoint = 1f;
						isMore = false;
					}
				} else if (zoomAnimationType == ZOOM_TYPE_ZOOM_OUT_ACTION) {

					if (scalePoint < 0.5f) {
						scalePoint = 0.5f;
						isMore = false;
					}
				}
				frameIndex++;
				postInvalidate();
				// Each frame reposts itself until isMore turns false, which leads to the final
				// branch.
				post(this);
			} else {

				defaultPaint.setFilterBitmap(true);
				defaultPaint.setDither(false);
				if (isDrag) {
					isDrag = false;
				}
				scalePoint = 1f;
				// At the end the scale returns to 1 and the level change is committed. The zoom
				// flags make the next draw build placeholder tiles. A zoom in commits while the
				// next level is at most getMaxZoomLevel(); setZoomLevel moves the center toward a
				// tapped point, following the rotation.
				if (zoomAnimationType == ZOOM_TYPE_ZOOM_IN
						|| zoomAnimationType == ZOOM_TYPE_ZOOM_IN_ACTION) {
					// animation
					if ((currentZoomLevel + 1) <= getMaxZoomLevel()) {
						isZoomin = true;
						setZoomLevel(currentZoomLevel + 1);
					} else {
						Toast.makeText(mContext,
								"더이상 확대/축소 레벨이 없습니다.",
								Toast.LENGTH_SHORT).show();
						// At the maximum level only a toast is shown and the level stays at the
						// maximum.
						currentZoomLevel = getMaxZoomLevel();
					}
					isZoomAnimation = false;
				} else if (zoomAnimationType == ZOOM_TYPE_ZOOM_OUT
						|| zoomAnimationType == ZOOM_TYPE_ZOOM_OUT_ACTION) {
					// A zoom out commits while the new level is at least getMinZoomLevel().
					// setZoomLevel compares it with the current level to tell the listener.
					if ((currentZoomLevel - 1) >= getMinZoomLevel()) {
						if (zoomActionPoint != null) {
							float changed_x = (zoomActionPoint.getX().floatValue() - getWidth() / 2) / 2.0f;
							float changed_y = (getHeight() / 2 - zoomActionPoint
									.getY().floatValue()) / 2.0f;
							changeMapCenter(changed_x * unitsPerPixel, changed_y
									* unitsPerPixel);
						}
						zoomActionPoint = null;
						isZoomOut = true;
						setZoomLevel(currentZoomLevel - 1);
					} else {
						Toast.makeText(mContext,
								"더이상 확대/축소 레벨이 없습니다.",
								Toast.LENGTH_SHORT).show();
						currentZoomLevel = getMinZoomLevel();
					}

					isZoomAnimation = false;
				} else {
					isZoomAnimation = false;
				}
			}
		}
	}

	public class ProjectionImplement implements Projection {

		private final int mZoomLevelProjection;
		private final Bounds currentBound;
		private final float mMapOrientation;

		private ProjectionImplement() {
			mZoomLevelProjection = currentZoomLevel;
			currentBound = mCurrentBounds;
			mMapOrientation = TPMap.this.mMapOrientation;
		}

		@Override
		public Bounds getBounds() {
			// The visible extent, in the map's order (top above bottom); mCurrentBounds is kept.
			return new Bounds(
					(float) (currentMapCenter.getX() - (getWidth() / (double) 2) * unitsPerPixel),
					(float) (currentMapCenter.getY() - (getHeight() / (double) 2) * unitsPerPixel),
					(float) (currentMapCenter.getX() + (getWidth() / (double) 2) * unitsPerPixel),
					(float) (currentMapCenter.getY() + (getHeight() / (double) 2) * unitsPerPixel)
			);
		}

		public int getZoomLevel() {
			return mZoomLevelProjection;
		}

		public Bounds getBoundingBox() {
			return currentBound;
		}

		public float getMapOrientation() {
			return mMapOrientation;
		}

		@Override
		public Coord toCoord(Pixel p) {
			// Offsets are taken from the view center. For example, in a 1080×1920 view centered on
			// (1000, 2000) at 2 units per pixel, pixel (640, 860) maps to (1200, 2200).
			float x = p.getX().floatValue() - getWidth() / 2,
			y = p.getY().floatValue() - getHeight() / 2;

			if (angleController.isRotate()) {
				// Undoes the rotation that toPixel applies, so each is the other's inverse.
				Pixel convertedPixel = angleController.convertRotatedPixel(x, y, false);
				x = convertedPixel.getX().floatValue();
				y = convertedPixel.getY().floatValue();
			}
		
			x = x * unitsPerPixel + currentMapCenter.getX();
			// Screen y grows downward and map y upward, hence the subtraction.
			y = currentMapCenter.getY() - y * unitsPerPixel;
			return new Coord(x, y);
		}

		@Override
		public Pixel toPixel(Coord geoPoint) {
			// Inverse of toCoord: the pixel offset from the center is the map offset divided by
			// unitsPerPixel, with y flipped, then rotated, then moved to the view center.
			float x = (geoPoint.getX() - currentMapCenter.getX()) / unitsPerPixel,
				y = (currentMapCenter.getY() - geoPoint.getY()) / unitsPerPixel;

			/**
			 * 지도가 회전된 경우 회전 각도를 반영함.
			 */

			if (angleController.isRotate()) {
				Pixel convertedPixel = angleController.convertRotatedPixel(x, y, true);
				x = convertedPixel.getX().floatValue();
				y = convertedPixel.getY().floatValue();
			}

			x += getWidth() / 2;
			y += getHeight() / 2;		
			
			return new Pixel(x, y);
		}

		@Override
		public Coord transCoordination(int coordType, int convertType,
				Coord coord_xy) {

			float resultCoordX = 0, resultCoordY = 0;

			// A conversion that throws is only logged, and the result is then (0, 0).
			try {
				CoordConversion convert = CoordConversionFactory
						.createCoordConversion(getCoordString(coordType),
								getCoordString(convertType));
				DPoint srcPoint = new DPoint();
				srcPoint.x = coord_xy.getX();
				srcPoint.y = coord_xy.getY();

				DPoint dstPoint = convert.Conv(srcPoint);
				resultCoordX = (float) dstPoint.x;
				resultCoordY = (float) dstPoint.y;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new Coord(resultCoordX, resultCoordY);
		}

		/**
		 * 현재 사용가능한 좌표계로 변환해주는 함수.
		 * 
		 * @param coordType
		 * @return
		 */
		private String getCoordString(int coordType) {
			String strcoordType = null;
			// Maps integer type codes to the identifier strings the conversion factory takes; the
			// user location uses 1 for longitude/latitude input and 9 for the map's coordinates.
			if (coordType == 5) {
				strcoordType = "EPSG:2096";
			} else if (coordType == 4) {
				strcoordType = "EPSG:2097";
			} else if (coordType == 3) {
				strcoordType = "EPSG:2098";
			} else if (coordType == 6) {
				strcoordType = "+proj=tmerc +lat_0=38 +lon_0=128 +k=0.9999 +x_0=400000 +y_0=600000 +ellps=bessel +units=m +no_defs";
			} else if (coordType == 8) {
				strcoordType = "EPSG:3092";
			} else if (coordType == 7) {
				strcoordType = "EPSG:3093";
			} else if (coordType == 9) {
				strcoordType = "UTMK";
			} else if (coordType == 1) {
				strcoordType = "EPSG:4326";
			} else if (coordType == 0) {
				strcoordType = "EPSG:61626405";
			} else {
				strcoordType = "";
			}

			return strcoordType;
		}

		@Override
		public Point toPixel(Coord geoPoint, Point mPoint) {

			Point out = mPoint;
			if (out == null) {
				out = new Point();
			}

			// Truncates to whole pixels and, unlike toPixel(Coord), applies no rotation; a null
			// output point gets a new Point.
			int x = (int) ((geoPoint.getX() - currentMapCenter.getX()) / unitsPerPixel);
			int y = (int) ((currentMapCenter.getY() - geoPoint.getY()) / unitsPerPixel);
			x += getWidth() / 2;
			y += getHeight() / 2;
			out.set(x, y);
			return out;
		}
	}

	private class MeasurableObject extends Overlay {

		static final int MEASURE_TYPE_DISTANCE = 0;
		static final int MEASURE_TYPE_AREA = 1;
		NumberFormat resultFormat = new DecimalFormat("#,###.##");
		int strokeWidth = 3, strokeColor, measureType;
		boolean isComplete = false;
		ArrayList<String> measureValueArray = new ArrayList<String>();
		Path overlayPath;
		ArrayList<Coord> pathCoordList = new ArrayList<Coord>();
		Paint defaultPaint;
		Pixel startOffset;
		Coord previousCoord = null;
		double totalMeasureValue = 0;

		/**
		 * Distance lines are red and areas blue.
		 */
		MeasurableObject(int UImode) {
			this.measureType = UImode;
			if (UImode == MEASURE_TYPE_DISTANCE) {
				strokeColor = Color.RED;
			} else {
				strokeColor = Color.BLUE;
			}
			overlayPath = new Path();
			defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}

		@Override
		public void draw(Canvas canvas, TPMap tpMap) {
			if(!isVisible)return;

			defaultPaint.setColor(strokeColor);
			defaultPaint.setStrokeWidth(strokeWidth);
			// drawCheck rebuilds the path from the coordinates and clears startOffset, so the
			// offset step below shifts by zero. At least one point exists, because an object is
			// created only by a tap that adds its first point at once.
			drawCheck(tpMap.getZoomLevel(), tpMap.getMapResolution(), tpMap.getAngle());
			if (startOffset == null) {
				startOffset = tpMap.getProjection().toPixel(pathCoordList.get(0));
			}
			
			drawCheckOffset(tpMap.getProjection());

			// Areas are filled translucently only once completed; until then only the outline
			// shows.
			if (measureType == MEASURE_TYPE_AREA && isComplete) {
				overlayPath.close();
				defaultPaint.setStyle(Paint.Style.FILL);
				defaultPaint.setAlpha(64);
				canvas.drawPath(overlayPath, defaultPaint);
			}
			defaultPaint.setStyle(Paint.Style.STROKE);
			defaultPaint.setAlpha(128);
			canvas.drawPath(overlayPath, defaultPaint);

			drawCirclePoint(canvas, tpMap.getProjection());

			if (measureType == MEASURE_TYPE_DISTANCE)
				drawDistanceMeasureValue(canvas, tpMap.getProjection());
			else if (measureType == MEASURE_TYPE_AREA & isComplete) {

				drawAreaMeasureValue(canvas, tpMap.getProjection());
			}

		}

		private void drawCheck(int currentZoomlevel, int currentResolution, float currentAngle) {
			// Starts a new path on every draw so earlier projections do not accumulate.
			overlayPath = null;
			overlayPath = new Path();

			Pixel tempOffset = TPMap.this.getProjection().toPixel(pathCoordList.get(0));
	 
			overlayPath.moveTo(tempOffset.getX().intValue(), tempOffset.getY().intValue());
			for (int i = 0; i < pathCoordList.size(); i++) {
				tempOffset = TPMap.this.getProjection().toPixel(pathCoordList.get(i));
				overlayPath.lineTo(tempOffset.getX().intValue(), tempOffset.getY().intValue());
			}
			startOffset = null;
		}

		private void drawCheckOffset(Projection projection) {
			// Moves the path by how far the first point's pixel position has shifted since
			// startOffset was recorded.
			Pixel tempOffset = projection.toPixel(pathCoordList.get(0));
			overlayPath.offset(tempOffset.getX().floatValue() - startOffset.getX().floatValue(),
					tempOffset.getY().floatValue() - startOffset.getY().floatValue());
			startOffset = tempOffset;
		}

		/**
		 * Each vertex gets a white dot with an outline in the stroke colour.
		 */
		private void drawCirclePoint(Canvas canvas, Projection projection) {
			Pixel point;
			for (int i = 0; i < pathCoordList.size(); i++) {
				point = projection.toPixel(pathCoordList.get(i));
				defaultPaint.setAlpha(255);
				defaultPaint.setColor(Color.WHITE);
				defaultPaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(point.getX().intValue(), point.getY().intValue(), 5f, defaultPaint);
				defaultPaint.setColor(strokeColor);
				defaultPaint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(point.getX().intValue(), point.getY().intValue(), 5f, defaultPaint);
			}
		}

		private void drawDistanceMeasureValue(Canvas canvas, Projection projection) {
			Pixel positionPoint;

			// Point 0 is labelled "Start"; point i is labelled with entry i - 1, the segment
			// ending there, which after completion may be the total.
			for (int i = 0; i < pathCoordList.size(); i++) {
				positionPoint = projection.toPixel(pathCoordList.get(i));

				positionPoint.add(10f, 5f);

				int valueRectWidth, valueRectHeight;

				String value = "Start";

				if (i > 0)
					value = measureValueArray.get(i - 1);

				// The label box pads 5 pixels around the text width and line height, 10 right and
				// 5 below the vertex.
				valueRectWidth = (int) Math.ceil(defaultPaint.measureText(value));
				valueRectHeight = (int) Math.ceil(defaultPaint.getTextSize());

				MapLog.d("sdk", "valueRectHeight" + valueRectHeight);

				defaultPaint.setAlpha(255);
				defaultPaint.setColor(Color.WHITE);
				defaultPaint.setStyle(Paint.Style.FILL);
				canvas.drawRect(positionPoint.getX().floatValue() - 5f, positionPoint.getY().floatValue(),
						positionPoint.getX().floatValue() + valueRectWidth + 5f,
						(positionPoint.getY().floatValue() + valueRectHeight) + 5f,
						defaultPaint);

				defaultPaint.setColor(Color.DKGRAY);
				defaultPaint.setStrokeWidth(1f);
				defaultPaint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(positionPoint.getX().floatValue() - 5f, positionPoint.getY().floatValue(),
						positionPoint.getX().floatValue() + valueRectWidth + 5f,
						(positionPoint.getY().floatValue() + valueRectHeight) + 5f,
						defaultPaint);

				defaultPaint.setColor(Color.BLACK);
				defaultPaint.setStyle(Paint.Style.FILL);
				canvas.drawText(value, positionPoint.getX().floatValue(),
						positionPoint.getY().floatValue() + valueRectHeight + 1f,
						defaultPaint);
				value = null;
			}
		}

		private void drawAreaMeasureValue(Canvas canvas, Projection projection) {
			Pixel point = projection.toPixel(pathCoordList.get(pathCoordList
					.size() - 1));
			point.add(10f, 5f);

			String value;
			double tempValue = totalMeasureValue;
			// Values above 1,000,000 are shown in km²: 2,500,000 becomes "Area: 2.5km2". The
			// labels treat map units as metres.
			if (tempValue > 1000000) {
				tempValue /= 1000000;
				value = "Area: " + resultFormat.format(tempValue) + "km2";
			} else {
				value = "Area: " + resultFormat.format(tempValue) + "m2";
			}

			int valueRectWidth = 0, valueRectHeight = 0;

			valueRectWidth = (int) Math.ceil(defaultPaint.measureText(value));
			valueRectHeight = (int) Math.ceil(defaultPaint.getTextSize());

			defaultPaint.setAlpha(255);
			defaultPaint.setColor(Color.WHITE);
			defaultPaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(point.getX().floatValue() - 5f, point.getY().floatValue(),
					point.getX().floatValue() + valueRectWidth + 5f, (point.getY().floatValue() + valueRectHeight)
							+ 5f, defaultPaint);

			defaultPaint.setColor(Color.DKGRAY);
			defaultPaint.setStyle(Paint.Style.STROKE);
			defaultPaint.setStrokeWidth(1f);
			canvas.drawRect(point.getX().floatValue() - 5f, point.getY().floatValue(), point.getX().floatValue()
					+ valueRectWidth + 5f, (point.getY().floatValue() + valueRectHeight) + 5f,
					defaultPaint);

			defaultPaint.setColor(Color.BLACK);
			defaultPaint.setStyle(Paint.Style.FILL);
			canvas.drawText(value, point.getX().floatValue(), point.getY().floatValue() + valueRectHeight
					+ 1f, defaultPaint);
			value = null;
		}

		void addPoint(Pixel point) {
			// Screen taps become map coordinates at once, so the point stays put when the map
			// moves; only distance measurements compute segment lengths as points arrive.
			Coord toCoordPoint = TPMap.this.getProjection().toCoord(point);
			pathCoordList.add(toCoordPoint);
			
			if (pathCoordList.size() == 1) {
				overlayPath.moveTo(point.getX().intValue(), point.getY().intValue());
				startOffset = point;
			} else {
				overlayPath.lineTo(point.getX().intValue(), point.getY().intValue());
			}
			if (measureType == MEASURE_TYPE_DISTANCE)
				setMeasureValue(toCoordPoint);
		}

		private void setMeasureValue(Coord coord) {
			if (previousCoord == null) {
				previousCoord = coord;
			} else {
				double distance;
				String unit;
				// Straight-line distance in map units; segments over 1000 are shown in km, so
				// 1234.5 becomes "1.23km" with the two-decimal format.
				distance = Math.sqrt(Math.pow(coord.getX() - previousCoord.getX(), 2) + Math.pow(coord.getY() - previousCoord.getY(), 2));
				
				unit = "m";
				totalMeasureValue += distance;
				if (distance > 1000) {
					distance = distance / 1000;
					unit = "km";
				}
				measureValueArray.add(resultFormat.format(distance) + unit);
				previousCoord = coord;
			}
		}

		void setComplete(boolean complete) {
			this.isComplete = complete;
			if (measureType == MEASURE_TYPE_DISTANCE) {
				String unit = "m";
				double lastMeasureValus = totalMeasureValue;
				if (lastMeasureValus > 1000) {
					lastMeasureValus = lastMeasureValus / 1000;
					unit = "km";
				}
				// With more than two segments, the last label is replaced by the total. For
				// example, segments of 300, 1500 and 200 end with "Distance: 2km"; with two or
				// fewer segments the labels stay as they are.
				if (!measureValueArray.isEmpty() && measureValueArray.size() > 2) {
					measureValueArray.remove(measureValueArray.size() - 1);
					measureValueArray.add("Distance: " + resultFormat.format(lastMeasureValus) + unit);
				}
			} else if (measureType == MEASURE_TYPE_AREA) {
				// The area is calculated only at completion, from all points, using getSize.
				totalMeasureValue = getSize(pathCoordList);
			}
		}

		@Override
		public Overlay onTouchEvent(TPMap mapView, float x, float y) {
			return null;
		}

		@Override
		public Overlay onDoubleTouchEvent(TPMap mapView, float x, float y) {
			return null;
		}

		@Override
		public void setVisible(boolean visiable) {
			this.isVisible = visiable;
		}

		@Override
		public Overlay onLongTouchEvent(TPMap mapView, float x, float y) {
			return null;
		}

	}

	private class MeasurableObjectLayer extends Overlay {

		Vector<MeasurableObject> list = new Vector<MeasurableObject>();

		public MeasurableObject getObject(int i) {
			return list.get(i);
		}

		@Override
		public void draw(Canvas canvas, TPMap tpMap) {
			MeasurableObject obj;
			for (int i = 0; i < list.size(); i++) {
				obj = getObject(i);
				obj.draw(canvas, tpMap);
			}
		}

		public void removeAll() {
			// Replaces the list rather than emptying it.
			list = new Vector<MeasurableObject>();
		}

		public void addItem(MeasurableObject obj) {
			list.add(obj);
		}

		@Override
		public Overlay onTouchEvent(TPMap mapView, float x, float y) {
			return null;
		}

		@Override
		public void setVisible(boolean visiable) {

		}

		@Override
		public Overlay onDoubleTouchEvent(TPMap mapView, float x, float y) {
			return null;
		}

		@Override
		public Overlay onLongTouchEvent(TPMap mapView, float x, float y) {
			return null;
		}
	}

	private class UserLocation extends Overlay {

		/** GPS 수신 여부를 체크하는 간격(ms) */
		private static final long LM_SIGNAL_CHECK_INTERVAL = 1000 * 6;
		private static final long LM_REQUEST_INTERVAL = 1000 * 2;
		private static final float LM_MIN_DISTANCE = 5;

		UserLocationType locationType = UserLocationType.TYPE_NORTH_UP_TRACE;
		private Drawable baseIcon, directionIcon;
		private Coord userLocation;
		private float accuracy;
		private Paint circlePaint;
		private boolean isTraceCompass = false, isGpsReceiving = false;
		private long lastReceivedTime = 0;
		private LocationManager locationManager;
		private SensorManager sensorManager;
		private float[] accelData, magData, rotationData = new float[9], resultData = new float[3];
		private int testIndex = 0;
		private float testAngle = 0;
		private Sensor orientationSensor, accelSensor;

		LocationListener gpsListener = new LocationListener() {
			public void onStatusChanged(String provider, int status, Bundle extras) {
				// 보통 status에는 OUT_OF_SERVICE , TEMPORARILY_UNAVAILABLE AVAILABLE
				// 상태 ,extra에는 신호를 받아온 위성 관련 정보가 들어옴
				MapLog.d("sdk", "gpsListener onStatusChanged>>>>>>>> " + provider);
			}

			public void onProviderEnabled(String provider) {
				MapLog.d("sdk", "gpsListener onProviderEnabled>>>>>>>> " + provider);
			}

			public void onProviderDisabled(String provider) {
				MapLog.d("sdk", "gpsListener onProviderDisabled>>>>>>>> " + provider);
			}

			public void onLocationChanged(Location location) {
				MapLog.d("sdk", "gpsListener onLocationChanged>>>>>>>> " + location);
				lastReceivedTime = System.currentTimeMillis();

				if (!isGpsReceiving)
					isGpsReceiving = true;

				// WGS84 경위도 -> UTMK
				userLocation = TPMap.this.getProjection().transCoordination(
						1,
						9,
						new Coord((float) location.getLongitude(), (float) location.getLatitude()));
				accuracy = location.getAccuracy();
				if (locationType != UserLocationType.TYPE_BASE)
					TPMap.this.setMapCenter(userLocation);
			}
		};

		LocationListener networkListener = new LocationListener() {
			public void onStatusChanged(String provider, int status, Bundle extras) {
				MapLog.d("sdk", "networkListener onStatusChanged>>>>>>>> " + provider);
			}

			public void onProviderEnabled(String provider) {
				MapLog.d("sdk", "networkListener onProviderEnabled>>>>>>>> " + provider);
			}

			public void onProviderDisabled(String provider) {
				MapLog.d("sdk", "networkListener onProviderDisabled>>>>>>>> " + provider);
			}

			public void onLocationChanged(Location location) {
				MapLog.d("sdk", "networkListener onLocationChanged>>>>>>>> " + location);
				// Refreshes the GPS state first, so a stale GPS fix lets this network position
				// through.
				checkGPSSignal();

				// GPS 수신이 없을 때만 네트워크 위치 사용
				if (!isGpsReceiving) {

					userLocation = TPMap.this.getProjection().transCoordination(
							1,
							9,
							new Coord((float) location.getLongitude(), (float) location.getLatitude()));
					accuracy = location.getAccuracy();
					if (locationType != UserLocationType.TYPE_BASE)
						TPMap.this.setMapCenter(userLocation);
				}
			}
		};

		GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
			public void onGpsStatusChanged(int event) {

				switch (event) {
				// A first fix marks GPS as receiving before a location arrives; satellite status
				// updates recheck whether the last fix has gone stale.
				case GpsStatus.GPS_EVENT_FIRST_FIX:
					MapLog.d("sdk", "gpsStatusListener onGpsStatusChanged>>>>>>>> " + "GPS_EVENT_FIRST_FIX");
					isGpsReceiving = true;
					break;

				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					MapLog.d("sdk", "gpsStatusListener onGpsStatusChanged>>>>>>>> " + "GPS_EVENT_SATELLITE_STATUS");

					checkGPSSignal();
					break;
				case GpsStatus.GPS_EVENT_STARTED:
					MapLog.d("sdk", "gpsStatusListener onGpsStatusChanged>>>>>>>> " + "GPS_EVENT_STARTED");
					break;
				case GpsStatus.GPS_EVENT_STOPPED:
					MapLog.d("sdk", "gpsStatusListener onGpsStatusChanged>>>>>>>> " + "GPS_EVENT_STOPPED");
					break;
				}
			}
		};

		void calcAngle() {

			SensorManager.getRotationMatrix(rotationData, null, accelData, magData);
			SensorManager.getOrientation(rotationData, resultData);

			// Radian to Degree
			resultData[0] = (float) Math.toDegrees(resultData[0]);

			if (resultData[0] < 0) {
				resultData[0] += 360;
			}

			if (testIndex == 4) {
				testAngle /= 4;
				testIndex = 0;
			} else {
				testAngle += resultData[0];
				testIndex++;
			}

			isCompass = false;
		}

		boolean isCompass = false;

		SensorEventListener sensorListener = new SensorEventListener() {
			public void onSensorChanged(SensorEvent event) {

				if (isCompass) {
					return;
				}
				// Only orientation sensor events act, and only in compass-trace mode, where the
				// sensor's first value is passed to setAngle.
				switch (event.sensor.getType()) {
				case Sensor.TYPE_ORIENTATION:

					if (locationType == UserLocationType.TYPE_COMPASS_TRACE) {
						TPMap.this.setAngle(event.values[0]);
					}
					break;
				}
			}
			public void onAccuracyChanged(Sensor sensor, int accuracy) {}
		};

		/**
		 * GPS 및 Network Provider로 위치를 요청
		 * @param baseIcon
		 * @param directionIcon
		 * @param context
		 */
		UserLocation(Drawable baseIcon, Drawable directionIcon, Context context) {
			this.baseIcon = baseIcon;
			this.directionIcon = directionIcon;

			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);

			// GPS updates are requested with no time or distance limit; network updates every 6
			// seconds or 15 metres. The caller needs location permission.
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER,
					0, 
					0,
					gpsListener);

			locationManager
					.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER,
							LM_SIGNAL_CHECK_INTERVAL,
							15,
							networkListener);

			locationManager.addGpsStatusListener(gpsStatusListener);

			sensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);

			orientationSensor = sensorManager
					.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			// Sensors are only looked up here; listening starts with requestCompass(true).
			accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

			circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			circlePaint.setColor(Color.parseColor("#1A68C9"));
			lastReceivedTime = System.currentTimeMillis();
		}

		/**
		 * 마지막 GPS 수신 후 일정 시간이 지나면 GPS 수신 상태를 해제
		 */
		private void checkGPSSignal() {
			MapLog.d("sdk", "checkGPSSignal isGpsReceiving>>>>>>>>" + isGpsReceiving);
			// The receiving flag is cleared once the last GPS fix is more than 6 seconds old: a
			// fix at t checked at t + 7 s clears it.
			if (isGpsReceiving) {
				if (lastReceivedTime + LM_SIGNAL_CHECK_INTERVAL < System
						.currentTimeMillis()) {
					MapLog.d("sdk", "isGpsReceiving>>>>>>>> False SET");
					isGpsReceiving = false;
					lastReceivedTime = System.currentTimeMillis();
				}
			}
		}

		Coord getLocation() {
			return userLocation;
		}

		UserLocationType getLocationType() {
			return locationType;
		}

		void setBaseIcon(Drawable baseIcon) {
			this.baseIcon = baseIcon;
		}

		void setDirectionIcon(Drawable directionIcon) {
			this.directionIcon = directionIcon;
		}

		void clearData() {
			// Releases every registration made by this object; it must run before the object is
			// dropped, as showUserLocation and stopUserLocation do.
			locationManager.removeUpdates(gpsListener);
			locationManager.removeUpdates(networkListener);
			locationManager.removeGpsStatusListener(gpsStatusListener);
			sensorManager.unregisterListener(sensorListener);
			lastReceivedTime = 0;
		}

		public void setLocationType(UserLocationType locationType) {
			if (this.locationType == locationType)
				return;

			this.locationType = locationType;

			// North-up resets the map rotation to 0; only compass trace listens to the sensors.
			// Each mode recenters on the last known position, if any.
			switch (locationType) {
			case TYPE_BASE:
				requestCompass(false);
				break;
			case TYPE_NORTH_UP_TRACE:
				requestCompass(false);
				TPMap.this.setAngle(0);
				break;

			case TYPE_COMPASS_TRACE:
				requestCompass(true);
				break;
			}
			if (userLocation != null)
				TPMap.this.setMapCenter(userLocation);
		}

		public void requestCompass(boolean on) {
			// Repeated calls with the same state do nothing, so listeners are registered at most
			// once.
			if (isTraceCompass == on)
				return;
			isTraceCompass = on;
			isCompass = false;
			if (on) {
				sensorManager.registerListener(sensorListener, accelSensor,
						SensorManager.SENSOR_DELAY_GAME);
				sensorManager.registerListener(sensorListener, orientationSensor,
						SensorManager.SENSOR_DELAY_GAME);
			} else {
				sensorManager.unregisterListener(sensorListener);
			}
		}

		@Override
		public void draw(Canvas canvas, TPMap tpMap) {
			if (userLocation == null) {
				return;
			}

			Pixel toPixel = tpMap.getProjection().toPixel(userLocation);

			// baseIcon is used without a null check, so showUserLocation needs a drawable.
			int width = baseIcon.getIntrinsicWidth();
			int height = baseIcon.getIntrinsicHeight();

			// Accuracy in map units becomes a pixel radius: 30 at 2 units per pixel draws a
			// 15-pixel circle.
			float radiusMap = accuracy / unitsPerPixel;
			circlePaint.setStyle(Paint.Style.FILL);
			circlePaint.setAlpha(40);
			canvas.drawCircle(toPixel.getX().intValue(), toPixel.getY().intValue(), radiusMap, circlePaint);

			circlePaint.setStyle(Paint.Style.STROKE);
			circlePaint.setStrokeWidth(2);
			circlePaint.setAlpha(130);
			canvas.drawCircle(toPixel.getX().intValue(), toPixel.getY().intValue(), radiusMap, circlePaint);

			if (isTraceCompass) {
				// In compass mode the direction icon is drawn with its bottom center on the
				// position, under the centered base icon.
				int directionWidth = directionIcon.getIntrinsicWidth();
				int directionHeight = directionIcon.getIntrinsicHeight();

				directionIcon.setBounds(toPixel.getX().intValue() - (directionWidth / 2),
						toPixel.getY().intValue() - directionHeight, toPixel.getX().intValue()
								+ (directionWidth / 2), toPixel.getY().intValue());

				directionIcon.draw(canvas);
			}

			baseIcon.setBounds(toPixel.getX().intValue() - (width / 2),
					toPixel.getY().intValue() - (height / 2), toPixel.getX().intValue() + (width / 2),
					toPixel.getY().intValue() + (height / 2));

			baseIcon.draw(canvas);
		}

		@Override
		public Overlay onTouchEvent(TPMap mapView, float x, float y) {
			return null;
		}

		@Override
		public Overlay onDoubleTouchEvent(TPMap mapView, float x, float y) {
			return null;
		}

		@Override
		public Overlay onLongTouchEvent(TPMap mapView, float x, float y) {
			return null;
		}

		@Override
		public void setVisible(boolean visiable) {
			this.isVisible = visiable;
		}

	}

	private class MoveAnimation implements Runnable {

		boolean isMore = false;
		float deltaX = 0;
		float deltaY = 0;
		int frameCount = 30;
		int frameIndex = 0;

		void stop() {
			// Stopping keeps the center wherever the animation reached and restores the idle paint
			// settings.
			TPMap.this.removeCallbacks(this);
			isMoving = false;
			defaultPaint.setFilterBitmap(true);
			defaultPaint.setDither(false);
		}

		void startUsingCoord(float maxDeltaX, float maxDeltaY) {
			// A zero move does not start the animation.
			if (maxDeltaX == 0 && maxDeltaY == 0) {
				return;
			}
			frameIndex = 0;
			TPMap.this.removeCallbacks(this);
			this.deltaX = maxDeltaX / frameCount;
			this.deltaY = maxDeltaY / frameCount;
			isMore = true;
			isMoving = true;
			defaultPaint.setFilterBitmap(false);
			defaultPaint.setDither(true);
			post(this);
		}

		@Override
		public void run() {

			if (frameIndex == frameCount) {
				isMore = false;
			}

			if (isMore) {
				changeMapCenter(deltaX, deltaY);
				frameIndex++;
				invalidate();
				post(this);
			} else {
				isMoving = false;
				mCurrentBounds = null;
				setMapCenter(new Coord(currentMapCenter.getX(),
						currentMapCenter.getY()));
				deltaX = 0;
				deltaY = 0;
				defaultPaint.setFilterBitmap(true);
				defaultPaint.setDither(false);
			}
		}

	}

	
	private class FlingAnimation implements Runnable {

		boolean isMore = false;
		int lastFlingX = 0;
		int lastFlingY = 0;
		int deltaX = 0;
		int deltaY = 0;
		Scroller scroller;

		private FlingAnimation() {
			scroller = new Scroller(mContext);
		}

		void stop() {
			TPMap.this.removeCallbacks(this);
			scroller.forceFinished(true);
			isFling = false;
			defaultPaint.setFilterBitmap(true);
			defaultPaint.setDither(false);
		}

		void startUsingVelocity(int initialVelocityX, int initialVelocityY) {
			if (initialVelocityX == 0 && initialVelocityY == 0) {
				return;
			}

			TPMap.this.removeCallbacks(this);
			// Takes a fresh clamping extent from the current view, as a drag does at touch-down.
			moveMapBoundary = new Bounds(currentMapCenter.getX() - (getWidth() / 2) * unitsPerPixel,
					currentMapCenter.getY() - (getHeight() / 2) * unitsPerPixel,
					currentMapCenter.getX() + (getWidth() / 2) * unitsPerPixel,
					currentMapCenter.getY() + (getHeight() / 2) * unitsPerPixel

			);
			// Negative velocities start from 100 instead of 0.
			final int initialX = initialVelocityX < 0 ? 100 : 0;
			final int initialY = initialVelocityY < 0 ? 100 : 0;
			lastFlingX = initialX;
			lastFlingY = initialY;
			int maxTileX = (int) (mapWidth / resizedMapSize / unitsPerPixel);
			int maxTileY = (int) (mapHeight / resizedMapSize / unitsPerPixel);

			// The Scroller's range is in pixels: the map's extent at this level.
			scroller.fling(initialX, initialY, initialVelocityX, initialVelocityY,
					-maxTileX * resizedMapSize, maxTileX * resizedMapSize,
					-maxTileY * resizedMapSize, maxTileY * resizedMapSize);

			isFling = true;
			defaultPaint.setFilterBitmap(false);
			defaultPaint.setDither(true);
			post(this);
		}

		@Override
		public void run() {
			isMore = scroller.computeScrollOffset();
			deltaX = lastFlingX - scroller.getCurrX();
			// The delta is previous minus current; passing -deltaX and deltaY makes it read like a
			// finger drag, so a scroller moving 40 pixels to the right moves the center like a
			// 40-pixel drag to the right.
			deltaY = lastFlingY - scroller.getCurrY();

			float[] value = checkBoundary(-deltaX, deltaY, moveMapBoundary);
			if (isMore) {
				changeMapCenter(value[2], value[3]); 
				lastFlingX = scroller.getCurrX();
				lastFlingY = scroller.getCurrY();
				// Cleared after scheduling; the next frame sets it again from computeScrollOffset.
				isMore = false;
				post(this);
				postInvalidate();
			} else {
				// At the end, queued downloads from the fling path are dropped, the center is set
				// again so the next draw rebuilds positions, and a bounds event is scheduled when
				// a listener exists.
				removeThreadQueue();
				isFling = false;
				mCurrentBounds = null;
				setMapCenter(new Coord(currentMapCenter.getX(), currentMapCenter.getY()));
				scroller.abortAnimation();
				scroller.forceFinished(true);
				deltaX = 0;
				deltaY = 0;
				defaultPaint.setFilterBitmap(true);
				defaultPaint.setDither(false);
				if (mapEventListener != null) {
					isBoundChanged = true;
				}
			}
		}
	}

	// Local Gesture Listener.
	private class TPMapGestureListener extends GestureDetector.SimpleOnGestureListener {
		/**LongTouch*/
		public void onLongPress(MotionEvent e) {
			// A long press is ignored once the gesture has been a double tap, a fling or has used
			// a second finger.
			if (!(isGestureDoubleTouch || isGestureFling || isMultiTouch || isMultiTouchUp)) {
				isGestureLongTouch = true;
				touchEventLongTouch(e);
			}
		}
		/**DoubleTouch*/
		public boolean onDoubleTap(MotionEvent e) {
			// Returning true makes dispatchTouchEvent skip its raw handling for this event.
			if (!isGestureLongTouch && !isGestureFling && !isMultiTouchUp) {
				isGestureDoubleTouch = true;
				touchEventDoubleTouch(e);
				return true;
			}
			return false;
		}
		
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A fling is refused after a long press or a pinch, and before flingAnimation exists.
			if (!isGestureLongTouch && !isGestureLongTouch && !isMultiTouchUp
					&& flingAnimation != null) {
				isGestureFling = true;
				touchEventFling(velocityX, velocityY);
				return true;
			} else {
				return false;
			}
		}

	}
}
