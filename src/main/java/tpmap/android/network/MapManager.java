/*
 * Keeps decoded map tiles in two memory caches, one for the base layer and one for the extension
 * layer, and keeps raw tile bytes in a folder cache on internal or external storage. Callers pass
 * tiles to setMap and setExtensionMap, which check them against the current map type and
 * resolution. With local caching on, reusable base bytes are also written to disk. The tiles are
 * then decoded, inserted into a cache, and the TPMap view is asked to redraw; the view reads them
 * back through getMap and getExtensionMap. Folders on disk go root, map type, normal or hd,
 * two-digit zoom level, then x_y file names. A low-priority MemoryClearThread, started by
 * memoryRecycle, trims that folder cache around the visible tile bounds given to setBoundsTile.
 */
package tpmap.android.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

import tpmap.android.map.MapTile;
import tpmap.android.map.Pixel;
import tpmap.android.map.TPMap;
import tpmap.android.utils.CommonUtils;
import tpmap.android.utils.FileIO;

// 지도 자료 저장 및 메모리 관리 클래스
public class MapManager {
    /**
     * Application context taken in the constructor, which lives as long as the process; it is used
     * only to find the internal files directory.
     */
    private Context mContext;               // Context
    
    /**
     * isLocalCaching gates every disk write and the cleaner's work. isHybrid is set by setMapType
     * and makes setMap overlay the JAPANESE layer. isHDResolution picks the hd or normal
     * subfolder. isExtension records that extension bounds were given, so a recreated cleaner
     * receives them too.
     */
    private boolean isLocalCaching = false;
    private boolean isHybrid = false;
    private boolean isHDResolution = false;
    private boolean isExtension = false;
    
    /**
     * Base map type, -1 until set; it is part of every base cache key, and setMap ignores tiles of
     * any other type.
     */
    private int mapType = -1;
    /**
     * RGB_565 decode options for base tiles, at two bytes per pixel with no alpha channel.
     */
    private BitmapFactory.Options baseOpt;
    
    private int extensionMapType = -1;
    /**
     * ARGB_4444 decode options for extension tiles, which keep an alpha channel at two bytes per
     * pixel.
     */
    private BitmapFactory.Options extensionOpt;
    
    private CommonUtils commonUtils;
    
    /**
     * Byte budget for one folder cache, 4 MiB until setSavingSize changes it. The cleaner starts
     * above 80% of it and stops below 60%; with the default that is above 3,355,443 bytes and once
     * under 2,516,582.
     */
    private long avaliableMemorySize = 4*1024*1024;
    
    // 레벨별 폴더 관리를 용이하게 하기 위한 포맷지정
    private NumberFormat zoomlevelFormat = new DecimalFormat("00");
    
    // 메모리 관리용 LRU 선언
    private android.support.v4.util.LruCache<MapTile, Bitmap> mapTableBase;
    /**
     * Both caches measure entries in bitmap bytes (see the constructor). Every read-then-modify
     * sequence on a cache is done while synchronized on that cache object.
     */
    private android.support.v4.util.LruCache<MapTile, Bitmap> mapTableExtension;
    
    private TPMap tpMap;
    
    // 저장 위치 관련 변수선언
    private String pathChiMap = "";
    private String pathChikorMap = "";
    private String pathJanMap = "";
    private String pathRootDirectory = "";
    private String pathCadastralMap = "";
    
    private final String externalDirectoryName = "TPMap/";
    private final String internalDirectoryName = "localdata/";
    
    /**
     * Folder names under pathRootDirectory; each map type folder holds a normal/ and an hd/
     * subfolder, and each of those holds one folder per two-digit zoom level.
     */
    private final String chiMapDirectoryName = "CHINESE/";
    private final String chikorMapDirectoryName = "CHIKOR/";
    private final String janMapDirectoryName = "JAPANESE/";
    private final String cadastralMapDirectoryName = "CADASTRAL/";
    private final String postfixNormal = "normal/";
    private final String postfixHD = "hd/";
    
    private boolean isCadastral;
    
    /**
     * Zoom level whose disk folder the cleaner keeps, updated by levelChange.
     */
    private int currentZoomlevel = 0;
    /**
     * Resolution code set by setMapResolution; incoming tiles carrying a different code are
     * ignored.
     */
    private int currentMapResolution;
    
    /**
     * Visible tile bounds, origin and far corner, from setBoundsTile; deleteLocalData does nothing
     * while either is null.
     */
    private Pixel baseOriPixel = null;
    private Pixel baseBndPixel = null;
    
    private Pixel extensionOriPixel = null;
    private Pixel extensionBndPixel = null;
    
    // 리소스 회수 스레드
    private MemoryClearThread memoryClearThread = new MemoryClearThread();

    public MapManager(Context context, CommonUtils commonUtils, int mapType, int zoomlevel, boolean isSDCardCache, boolean isLocalCaching, TPMap tpMap) {
        mContext = context.getApplicationContext();
        
        // Each cache gets a third of the VM's maximum heap, in bytes, so the two together can hold
        // up to two thirds; with a 96 MiB heap that is 32 MiB per cache.
        final int memClass = (int)Runtime.getRuntime().maxMemory();
        final int cacheSize = memClass / 3;
        
        mapTableBase = new android.support.v4.util.LruCache<MapTile, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(MapTile key, Bitmap value) {
                // sizeOf must use the same unit as the max size. getByteCount needs API 12; on
                // older versions rowBytes times height gives the same count, for example 131,072
                // for a 256 by 256 RGB_565 bitmap.
                if(Build.VERSION.SDK_INT >= 12) {
                    return value.getByteCount();
                }else {
                    return value.getRowBytes() * value.getHeight();
                }
            }
        };
        
        mapTableExtension = new android.support.v4.util.LruCache<MapTile, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(MapTile key, Bitmap value) {
                if(Build.VERSION.SDK_INT >= 12) {
                    return value.getByteCount();
                }else {
                    return value.getRowBytes() * value.getHeight();
                }
            }
        };
        
        this.commonUtils = commonUtils;
        this.mapType = mapType;
        this.currentZoomlevel = zoomlevel;
        this.isLocalCaching = isLocalCaching;
        this.tpMap = tpMap;
        baseOpt = new BitmapFactory.Options();
        baseOpt.inPreferredConfig = Bitmap.Config.RGB_565;
        baseOpt.inJustDecodeBounds = false;
        baseOpt.inDither = true;
        
        extensionOpt = new BitmapFactory.Options();
        extensionOpt.inPreferredConfig = Bitmap.Config.ARGB_4444;
        extensionOpt.inJustDecodeBounds = false;
        extensionOpt.inDither = true;
        
        // Storage paths are set only for a non-negative map type with local caching on, and in
        // that case the cleaner thread is given the lowest priority.
        if(mapType >= 0) {
            if(isLocalCaching) {
                setSaveExternalStorage(isSDCardCache);
                memoryClearThread.setPriority(Thread.MIN_PRIORITY);
            }
        }
        
        // Creates the normal and hd folders for the three map types under whatever paths are set
        // at this point.
        initCaching();
        
    }

    // 캐시 폴더 초기화
    private void initCaching() {
        // Only the CHINESE, CHIKOR and JAPANESE trees are created here; FileIO.checkFolder is
        // given each full folder path.
        FileIO.checkFolder(pathChiMap+postfixNormal);
        FileIO.checkFolder(pathChiMap+postfixHD);
        
        FileIO.checkFolder(pathChikorMap+postfixNormal);
        FileIO.checkFolder(pathChikorMap+postfixHD);
        
        FileIO.checkFolder(pathJanMap+postfixNormal);
        FileIO.checkFolder(pathJanMap+postfixHD);
    }
    
    /**
     * Looks up the reusable entry first. A hit also removes and recycles the non-reusable bitmap
     * at the same coordinates, so only one copy stays in memory. A cached bitmap that was already
     * recycled is removed and treated as a miss. Returns null when neither entry can be used.
     */
    public Bitmap getMap(int currentZoom, int x, int y) {
        Bitmap returnMap = null;
        MapTile mapTile = null;
        
        synchronized(mapTableBase) {
            mapTile = new MapTile(x, y, currentZoom, this.mapType, true);
            returnMap = mapTableBase.get(mapTile);
            
            if(returnMap != null) {
                if(returnMap.isRecycled()) {
                    returnMap = null;
                    mapTableBase.remove(new MapTile(x, y, currentZoom, this.mapType, true));
                }
            }
            
            if(returnMap != null) {
                // The two keys differ only in the reusable flag; the bitmap removed here is
                // recycled, so nothing may keep drawing it.
                Bitmap remove = mapTableBase.remove(new MapTile(x, y, currentZoom, this.mapType, false));

                if(remove != null) {
                    remove.recycle();
                    remove = null;
                }
                
                return returnMap;
            }
            
            mapTile = new MapTile(x, y, currentZoom, this.mapType, false);
            returnMap = mapTableBase.get(mapTile);
            
            if(returnMap != null) {
                if(returnMap.isRecycled()) {
                    returnMap = null;
                    mapTableBase.remove(new MapTile(x, y, currentZoom, this.mapType, false));
                }
            }
            
            if(returnMap != null) {
                return returnMap;
            }
        }
        
        return null;
    }

    /**
     * Reads only the entry with the given reusable flag, removing it if it was recycled, and
     * leaves the other entry alone.
     */
    public Bitmap getMap(int currentZoom, int x, int y, boolean reusable) {
        Bitmap returnMap = null;
        synchronized(mapTableBase) {
            returnMap = mapTableBase.get(new MapTile(x, y, currentZoom, this.mapType, reusable));
            
            if(returnMap != null) {
                if(returnMap.isRecycled()) {
                    returnMap = null;
                    mapTableBase.remove(new MapTile(x, y, currentZoom, this.mapType, reusable));
                }
            }
            
            if(returnMap != null) {
                return returnMap;
            }
        }
        
        return null;
    }
    
    /**
     * Drops data whose mapType or resolution no longer matches the current settings. CHINESE_MAP is
     * stored under the CHINESE folder and any other type under CHIKOR.
     */
    public void setMap(int currentZoom, int x, int y, byte[] baseMapData, byte[] janMapData, int mapType, int mapResolution, boolean reUsable, boolean isLocal) {
        Bitmap tempBaseImage = null;
        Bitmap tempHybridImage = null;
        
        if(mapType != this.mapType || mapResolution != currentMapResolution) return;
        
        // The disk name is x_y. For example, tile (3, 5) at zoom 7 of a normal CHINESE map is
        // saved in the CHINESE/normal folder under zoom folder 07 as 3_5, which is the path
        // getLocalData reads.
        String postfixFileName = x + "_" + y;
        String saveFileName;
        
        if(mapType == TPMap.CHINESE_MAP) {
            saveFileName = pathChiMap;
        }else {
            saveFileName = pathChikorMap;
        }
            
        if(isHDResolution) {
            saveFileName += postfixHD;
        }else {
            saveFileName += postfixNormal;
        }
        
        MapTile mapTile = new MapTile(x, y, currentZoom, mapType, reUsable);
        
        // Only reusable bytes that did not come from local storage are written, so data read back
        // from disk is not saved again. The write comes before the cache check below, so a tile
        // already in memory is still saved.
        if(isLocalCaching && baseMapData!= null && reUsable & !isLocal) {
            FileIO.fileSave(saveFileName, zoomlevelFormat.format(currentZoom), postfixFileName, baseMapData);
        }

        synchronized(mapTableBase) {
            // An entry already cached under the same key wins, and the new bytes are not decoded.
            if(mapTableBase.get(mapTile) != null ) {
                return;
            }
        
            // On any decode failure, including OutOfMemoryError, it requests a collection, pauses
            // 250 ms and continues with tempBaseImage null, so nothing is cached for this tile. An
            // interrupt during the pause ends the call.
            try {
                
                tempBaseImage = BitmapFactory.decodeByteArray(baseMapData, 0, baseMapData.length, baseOpt);
            }catch (Error e) {
                System.gc();
                
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e1) {
                    return;
                }
                
            }catch (Exception e) {
                System.gc();
                
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e1) {
                    return;
                }
            }
            
            // In hybrid mode the JAPANESE layer is decoded with the base options and drawn over
            // the base by imageMerge, and its bytes are saved under the JAPANESE folder.
            // imageMerge recycles both inputs and returns null if either is missing.
            if(isHybrid) {
                if(janMapData != null) {
                    try{
                        tempHybridImage = BitmapFactory.decodeByteArray(janMapData, 0, janMapData.length, baseOpt);
                        
                        tempBaseImage = imageMerge(tempBaseImage, tempHybridImage);
                    }catch (Error e) {
                        System.gc();
                        
                        try {
                            Thread.sleep(250);
                        } catch (InterruptedException e1) {
                            return;
                        }
                        
                    }catch (Exception e) {
                        System.gc();
                        
                        try {
                            Thread.sleep(250);
                        } catch (InterruptedException e1) {
                            return;
                        }
                    }
                    
                    saveFileName = pathJanMap;
                    if(isHDResolution) {
                        saveFileName += postfixHD;
                    }else {
                        saveFileName += postfixNormal;
                    }
                        
                    if(isLocalCaching) {
                        FileIO.fileSave(saveFileName, zoomlevelFormat.format(currentZoom), postfixFileName, janMapData);
                    }
                }
            }
        
            // Checked again inside the lock because setMapType can change the type while the bytes
            // are being decoded; in that case the bitmap is recycled instead of cached.
            if(mapType != this.mapType) {
                if(tempBaseImage != null) {
                    tempBaseImage.recycle();
                    tempBaseImage = null;
                }
                
                return;
            }

            if(tempBaseImage != null) {
                mapTableBase.put(mapTile, tempBaseImage);
                
                // The view is asked to redraw only for map type values below 3.
                if(mapType < 3) {
                    tpMap.postInvalidate();
                }
            }
        }
    }
    
    /**
     * copy makes a mutable bitmap in the base config, which Canvas needs to draw into. The top
     * layer is drawn at the origin at its own size. Both inputs are recycled, so callers must not
     * use them after the call.
     */
    private Bitmap imageMerge(Bitmap bottomImage, Bitmap topImage) {
        Bitmap tempbackground;
        
        if(bottomImage == null || topImage == null) return null;
        
        tempbackground = bottomImage.copy(baseOpt.inPreferredConfig, true);
        
        bottomImage.recycle();
        bottomImage = null;
        
        Canvas tempCanvas = new Canvas(tempbackground);
        
        tempCanvas.drawBitmap(topImage, 0, 0, new Paint());
        
        topImage.recycle();
        topImage = null;
        tempCanvas = null;
        
        return tempbackground;
    }
    
    public int existMap(final int x
            , final int y
            , final int currentZoomlevel
            , final boolean reUsable
            , final boolean isHybrid){
        
        return -1;
    }

    /**
     * Checks the reusable entry and then the non-reusable one in the extension cache. Unlike
     * getExtensionMap, it leaves the other entry in place.
     */
    public Bitmap existExtensionMap(int currentZoom, int x, int y) {
        Bitmap returnMap = null;
        
        synchronized(mapTableExtension) {
            returnMap = mapTableExtension.get(new MapTile(x, y, currentZoom, this.mapType, true));
            
            if(returnMap != null) {
                if(returnMap.isRecycled()) {
                    returnMap = null;
                    mapTableExtension.remove(new MapTile(x, y, currentZoom, this.mapType));
                }
            }
            
            if(returnMap != null) {
                return returnMap;
            }
            
            returnMap = mapTableExtension.get(new MapTile(x, y, currentZoom, this.mapType, false));
            
            if(returnMap != null) {
                if(returnMap.isRecycled()) {
                    returnMap = null;
                    mapTableExtension.remove(new MapTile(x, y, currentZoom, this.mapType));
                }
            }
            
            if(returnMap != null) {
                return returnMap;
            }
        }
        return null;
    }
    
    // Local Cache에서 데이터 로딩
    public byte[] getLocalData(int currentZoomlevel, int x, int y, int mapType) {
        // Builds the path from the type folder, normal or hd, the two-digit zoom folder and x_y.
        // For example, JAPANESE hd zoom 12 tile (40, 9) reads JAPANESE/hd/12/40_9 under the root.
        // Returns the file bytes, or null when the read yields nothing.
        String localCacheFileName = x + "_" + y;
        String localCachePath = null;
        
        byte[] loadedData = null;
        
        if(mapType == TPMap.CHINESE_MAP) {
            localCachePath = pathChiMap;
        }else if(mapType == TPMap.CHIKOR_MAP) {
            localCachePath = pathChikorMap;
        }else if(mapType == TPMap.JAPANESE_MAP) {
            localCachePath = pathJanMap;
        }
        
        if(isHDResolution) {
            localCachePath += postfixHD;
        }else {
            localCachePath += postfixNormal;
        }
        localCachePath += zoomlevelFormat.format(currentZoomlevel);
        localCachePath += "/";
        
        loadedData = FileIO.fileRead(localCachePath+localCacheFileName);
        
        if(loadedData != null) return loadedData;
        
        loadedData = null;
        
        return null;
    }

    /**
     * Same lookup as getMap but on the extension cache, keyed by extensionMapType: a reusable hit
     * removes and recycles the non-reusable twin.
     */
    public Bitmap getExtensionMap(int currentZoom, int x, int y) {
        Bitmap returnMap = null;
        
        synchronized(mapTableExtension) {
            returnMap = mapTableExtension.get(new MapTile(x, y, currentZoom, this.extensionMapType, true));
            
            if(returnMap != null) {
                if(returnMap.isRecycled()) {
                    returnMap = null;
                    mapTableExtension.remove(new MapTile(x, y, currentZoom, this.extensionMapType, true));
                }
            }
            
            if(returnMap != null) {
                Bitmap remove = mapTableExtension.remove(new MapTile(x, y, currentZoom, this.extensionMapType, false));

                if(remove != null) {
                    remove.recycle();
                    remove = null;
                }
                
                return returnMap;
            }
            
            returnMap = mapTableExtension.get(new MapTile(x, y, currentZoom, this.extensionMapType, false));
            
            if(returnMap != null) {
                if(returnMap.isRecycled()) {
                    returnMap = null;
                    mapTableExtension.remove(new MapTile(x, y, currentZoom, this.extensionMapType, false));
                }
            }
            
            if(returnMap != null) {
                return returnMap;
            }
        }
        
        return null;
    }
    
    // 레벨변경
    public void levelChange(int currentZoomlevel) {
        // Only stores the level. Cached tiles of other levels stay until they are evicted, and the
        // cleaner reads the new value the next time it runs.
        this.currentZoomlevel = currentZoomlevel;
    }

    // 지도 전체 소거
    public void clearAllMap() {
        clearBaseMap();
        clearExtensionMap();
    }
    
    // Base 지도 소거
    public void clearBaseMap() {
        synchronized(mapTableBase) {
            // evictAll empties the cache; no entryRemoved override is defined, so the evicted
            // bitmaps are not recycled here.
            mapTableBase.evictAll();
        }
    }
    
    // Extension 지도 소거
    public void clearExtensionMap() {
        synchronized(mapTableExtension) {
            mapTableExtension.evictAll();
        }
    }
    
    // External/Local Storage 관리
    public void setSaveExternalStorage(boolean on) {
        // External storage uses the TPMap folder at the shared storage root. If that storage is
        // not mounted, local caching is switched off, but the paths still point there. Internal
        // storage uses localdata under the app's files directory.
        if(on) {
            pathRootDirectory = Environment.getExternalStorageDirectory()
                    +"/"+externalDirectoryName;
            
            if(!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                setLocalCaching(false);
            }
        }else {
            pathRootDirectory = mContext.getFilesDir()+"/"+internalDirectoryName;
        }
        
        // The four type paths are rebuilt from the root on each call, so a storage switch moves
        // all of them at once; initCaching creates the folders, this method does not.
        pathChiMap = pathRootDirectory+chiMapDirectoryName;
        pathChikorMap = pathRootDirectory+chikorMapDirectoryName;
        pathJanMap = pathRootDirectory+janMapDirectoryName;
        pathCadastralMap = pathRootDirectory+cadastralMapDirectoryName;
    }
    
    // Local Caching
    public void setLocalCaching(boolean isLocalCaching) {
        // Turning caching on also creates the folders under the current paths; turning it off
        // leaves existing files where they are.
        this.isLocalCaching = isLocalCaching;
        
        if(isLocalCaching) {
            initCaching();
        }
    }

    /**
     * Runs in two phases until the folder falls below 60% of avaliableMemorySize. First it deletes
     * whole zoom-level entries from the end farthest from the current level, measuring the size
     * again after each deletion. Then, inside the current level's folder, it repeatedly deletes
     * the whole column or row of x_y files farthest from the visible bounds, subtracting each
     * deleted file's length instead of measuring again.
     */
    private void deleteLocalData(String localCachePath, String currentZoomlevel) {
        if(baseOriPixel == null || baseBndPixel == null) return;
        
        File[] childFiles = null;
        
        long oldFreeSpace = FileIO.checkFolderSize(localCachePath);
        
        boolean deleteMore = true;
        int leftX = Integer.MAX_VALUE;
        int topY = Integer.MAX_VALUE;
        int rightX = Integer.MIN_VALUE;
        int bottomY = Integer.MIN_VALUE;
        int compareX = -1;
        int compareY = -1;
        int index = -1;

        // 현재 줌레벨 폴더에서 먼 쪽 끝의 줌레벨 폴더부터 삭제
        while(deleteMore) {
            index = -1;
            childFiles = FileIO.getListFiles(localCachePath, true);
            
            for(int i = 0; i < childFiles.length; i++) {
                if(currentZoomlevel.equalsIgnoreCase(childFiles[i].getName())) {
                    index = i;
                }
            }
            
            // This break leaves deleteMore true, so the per-tile phase below still runs.
            if(index == -1 || childFiles.length == 1) break;
            
            // The far-end choice assumes childFiles is in level order, which the two-digit folder
            // names allow. Example: 6 folders give center 3, so with the current level at index 2
            // the highest folder, childFiles[5], is deleted.
            int center = childFiles.length/2;
            // 좌우를 나눈다
            if(index >= center) {
                FileIO.folderDelete(childFiles[0].getAbsolutePath(), true);
            }else if(index < center){
                FileIO.folderDelete(childFiles[childFiles.length-1].getAbsolutePath(), true);
            }
            
            oldFreeSpace = FileIO.checkFolderSize(localCachePath);
            float usage = ((float)oldFreeSpace)/avaliableMemorySize;
            
            if(usage < 0.6f) deleteMore = false;
        }
        
        // deleteMore is false only when the level deletions brought usage under 60%.
        if(!deleteMore) return;
        
        SearchFilter searchfilter;
        StringTokenizer tokenizer;
        
        if(baseOriPixel == null || baseBndPixel == null) return;
        
        boolean goNext = false;
        
        do{
            // 현재 화면 영역에서 가장 먼 행/열의 타일부터 삭제
            leftX = Integer.MAX_VALUE;
            topY = Integer.MAX_VALUE;
            rightX = Integer.MIN_VALUE;
            bottomY = Integer.MIN_VALUE;
            
            childFiles = FileIO.getListFiles(localCachePath+currentZoomlevel+"/", false);
            
            // An empty level folder ends the cleanup even while usage is still high.
            if(childFiles.length < 1) return;
            
            // File names are x_y; this loop finds the bounding box of all cached tiles at this
            // level.
            for(int i = 0; i < childFiles.length; i++) {
                tokenizer = new StringTokenizer(childFiles[i].getName(), "_");
                compareX = Integer.parseInt(tokenizer.nextToken());
                compareY = Integer.parseInt(tokenizer.nextToken());
                
                if(compareX < leftX) leftX = compareX;
                if(compareX > rightX) rightX = compareX;
                if(compareY < topY) topY = compareY;
                if(compareY > bottomY) bottomY = compareY;
            }
            
            // Each value is the distance from an edge of that box to the matching visible edge.
            // Example: visible origin (10, 20), far corner (14, 24), files spanning x 5..14 and y
            // 20..30 give left 5, right 0, top 0 and bottom 6. Since 5 is not greater than 6 and
            // top is not greater than bottom, the row ending in _30 is deleted.
            int leftDeltaX = Math.abs(baseOriPixel.getX().intValue() - leftX);
            int rightDeltaX = Math.abs(baseBndPixel.getX().intValue() - rightX);
            int topDeltaY = Math.abs(baseOriPixel.getY().intValue() - topY);
            int bottomDeltaY = Math.abs(baseBndPixel.getY().intValue() - bottomY);
            
            // A tie between the horizontal and vertical maxima deletes a row. Between columns a
            // tie deletes the right one; between rows a tie deletes the bottom one.
            if(Math.max(leftDeltaX, rightDeltaX) > Math.max(topDeltaY, bottomDeltaY)) {
                if(leftDeltaX > rightDeltaX) {
                    searchfilter = new SearchFilter(leftX+"_");
                    childFiles = FileIO.getListFiles(localCachePath+currentZoomlevel+"/", searchfilter);
                    for(int i = 0; i < childFiles.length; i++) {
                        oldFreeSpace -= childFiles[i].length();
                        FileIO.fileDelete(childFiles[i].getAbsolutePath());
                    }
                }else{
                    searchfilter = new SearchFilter(rightX+"_");
                    childFiles = FileIO.getListFiles(localCachePath+currentZoomlevel+"/", searchfilter);
                    for(int i = 0; i < childFiles.length; i++) {
                        oldFreeSpace -= childFiles[i].length();
                        FileIO.fileDelete(childFiles[i].getAbsolutePath());
                    }
                }
            } else if(topDeltaY > bottomDeltaY) {
                searchfilter = new SearchFilter("_"+topY);
                childFiles = FileIO.getListFiles(localCachePath+currentZoomlevel+"/", searchfilter);
                for(int i = 0; i < childFiles.length; i++) {
                    oldFreeSpace -= childFiles[i].length();
                    FileIO.fileDelete(childFiles[i].getAbsolutePath());
                }
            }else {
                searchfilter = new SearchFilter("_"+bottomY);
                childFiles = FileIO.getListFiles(localCachePath+currentZoomlevel+"/", searchfilter);
                for(int i = 0; i < childFiles.length; i++) {
                    oldFreeSpace -= childFiles[i].length();
                    FileIO.fileDelete(childFiles[i].getAbsolutePath());
                }
            }
            
            // Loops until the tracked size drops below 60% of the budget.
            float usage = ((float)oldFreeSpace)/avaliableMemorySize;
            
            if(usage < 0.6f) {
                goNext = false;
            }else {
                goNext = true;
            }
        }while(goNext);
    }
    
    /**
     * Matches a column ("x_") at the start of the file name or a row ("_y") at its end, so column
     * 12 does not take 112_5 and row 5 does not take 3_55.
     */
    class SearchFilter implements FilenameFilter{
        String searchPart;
        SearchFilter(String searchPart) {
            this.searchPart = searchPart;
        }
        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith(searchPart) || filename.endsWith(searchPart);
        }
    }
    
    /**
     * size is in MiB; for example, 10 gives 10,485,760 bytes.
     */
    public void setSavingSize(int size) {
        avaliableMemorySize = size*1024*1024;
    }
    
    // 지도 타입별 Local 데이터 삭제
    public void clearLocalData(int mapType) {
        // Deletes the folder of one map type under the current root; a type that is not one of the
        // three does nothing.
        String localCachePath = null;
        
        if(mapType == TPMap.CHINESE_MAP) {
            localCachePath = pathChiMap;
        }else if(mapType == TPMap.CHIKOR_MAP) {
            localCachePath = pathChikorMap;
        }else if(mapType == TPMap.JAPANESE_MAP) {
            localCachePath = pathJanMap;
        }
        
        if(localCachePath == null) return;
        
        FileIO.folderDelete(localCachePath, false);
        
        localCachePath = null;
    }
    
    /**
     * Deletes the folders of all four types, CADASTRAL included.
     */
    public void clearLocalDataAll() {
        FileIO.folderDelete(pathChiMap, false);
        FileIO.folderDelete(pathChikorMap, false);
        FileIO.folderDelete(pathJanMap, false);
        FileIO.folderDelete(pathCadastralMap, false);
    }
    
    /**
     * Stores new Pixel objects for the visible tiles and passes them to the cleaner. A finished
     * cleaner is replaced by a new, unstarted one, which memoryRecycle starts later. setDataSet
     * also fixes the cleaner's folder paths from the current type and resolution.
     */
    public void setBoundsTile(Pixel oriTile, Pixel bndTile) {
        baseOriPixel = new Pixel(oriTile.getX(), oriTile.getY());
        baseBndPixel = new Pixel(bndTile.getX(), bndTile.getY());
        
        synchronized(memoryClearThread) {
            if(memoryClearThread.getState() == Thread.State.TERMINATED) {
                memoryClearThread = new MemoryClearThread();
            }
            
            memoryClearThread.setDataSet(baseOriPixel, baseBndPixel);
        }
    }
    
    /**
     * Extension counterpart of setBoundsTile. When the cleaner is replaced here, the base bounds
     * are copied into it as well, so setBoundsTile must have been called first.
     */
    public void setExtensionBoundsTile(Pixel oriTile, Pixel bndTile) {
        extensionOriPixel = new Pixel(oriTile.getX(), oriTile.getY());
        extensionBndPixel = new Pixel(bndTile.getX(), bndTile.getY());
        
        isExtension = true;
        
        synchronized(memoryClearThread) {
            if(memoryClearThread.getState() == Thread.State.TERMINATED) {
                memoryClearThread = new MemoryClearThread();
                memoryClearThread.setDataSet(baseOriPixel, baseBndPixel);
            }
            
            memoryClearThread.setExtensionDataSet(extensionOriPixel, extensionBndPixel);
        }
    }
    
    public void setMapType(int mapType) {
        this.mapType = mapType;
        
        // JAPANESE_MAP turns on hybrid mode, where the JAPANESE layer is drawn over the base.
        if(mapType == TPMap.JAPANESE_MAP) {
            isHybrid = true;
        }else {
            isHybrid = false;
        }
    }

    /**
     * Used as the type in extension cache keys and to reject extension tiles of another type.
     */
    public void setExtensionMapType(int mapType) {
        this.extensionMapType = mapType;
    }
    
    public void setMapResolution(int mapResolution) {
        // Only the base cache is cleared after the change, since its bitmaps were decoded at the
        // old resolution; extension entries are kept.
        this.currentMapResolution = mapResolution;
        
        // Small and big font select normal tiles and HD_RESOLUTION selects HD. Any other value keeps
        // the previous flag.
        switch(mapResolution) {
        case TPMap.NORMAL_SMALL_FONT:
        case TPMap.NORMAL_BIC_FONT:
            isHDResolution = false;
            break;
        case TPMap.HD_RESOLUTION:
            isHDResolution = true;
            break;
        }
        
        clearBaseMap();
    }

    /**
     * Starts a cleaner that is NEW. A finished one is only replaced here, with the current bounds
     * and, if set, the extension bounds, so cleaning runs on the next call. A cleaner that is
     * still running is left alone. Base bounds must be set before a finished cleaner is replaced.
     */
    public void memoryRecycle() {
        synchronized(memoryClearThread) {
            if(memoryClearThread.getState() == Thread.State.TERMINATED) {
                memoryClearThread = new MemoryClearThread();
                memoryClearThread.setDataSet(baseOriPixel, baseBndPixel);
                
                if(isExtension) {
                    memoryClearThread.setExtensionDataSet(extensionOriPixel, extensionBndPixel);
                }
            }else if(memoryClearThread.getState() == Thread.State.NEW){
                memoryClearThread.start();
            }
        }
    }
    
    // 리소스 회수를 위한 스레드
    class MemoryClearThread extends Thread {
        /**
         * Copies of the bounds and the two folder paths this thread cleans. The paths are fixed
         * when setDataSet is called, while the zoom level and the caching and hybrid flags are
         * read from MapManager when the thread runs.
         */
        Pixel baseOriPixel = null;
        Pixel baseBndPixel = null;
        
        Pixel extensionOriPixel = null;
        Pixel extensionBndPixel = null;
        
        boolean isStop = false;
        
        boolean isExtension = false;
        
        String localCachePathBase;
        String localCachePathHybrid;
        ArrayList<String> localCacheFiles;
        
        /**
         * Picks the CHINESE folder for CHINESE_MAP and CHIKOR for any other base type, plus the
         * JAPANESE folder for hybrid cleaning, each with the normal or hd suffix in effect at this
         * call.
         */
        public void setDataSet(Pixel baseOriPixel, Pixel baseBndPixel) {
            this.baseOriPixel = new Pixel(baseOriPixel.getX(), baseOriPixel.getY());
            this.baseBndPixel = new Pixel(baseBndPixel.getX(), baseBndPixel.getY());
            
            if(mapType == TPMap.CHINESE_MAP) {
                localCachePathBase = pathChiMap;
            }else {
                localCachePathBase = pathChikorMap;
            }
            
            localCachePathHybrid = pathJanMap;
            
            if(isHDResolution) {
                localCachePathBase += postfixHD;
                localCachePathHybrid += postfixHD;
            }else {
                localCachePathBase += postfixNormal;
                localCachePathHybrid += postfixNormal;
            }
        }
        
        public void setExtensionDataSet(Pixel extensionOriPixel, Pixel extensionBndPixel) {
            this.extensionOriPixel = new Pixel(extensionOriPixel.getX(), extensionOriPixel.getY());
            this.extensionBndPixel = new Pixel(extensionBndPixel.getX(), extensionBndPixel.getY());
            
            isExtension = true;
        }
        
        @Override
        public void interrupt() {
            super.interrupt();
        }
        
        /**
         * Makes a single pass. The interrupt() at the end sets the thread's own interrupted flag,
         * so the loop exits and the thread terminates; memoryRecycle then has to create a new
         * thread for the next pass.
         */
        @Override
        public void run() {
            while(!isInterrupted()) {
                System.gc();
                if(isLocalCaching) {
                    clearCache(localCachePathBase, currentZoomlevel);
                    
                    if(isHybrid) {
                        clearCache(localCachePathHybrid, currentZoomlevel);
                    }
                }
                
                interrupt();
            }
        }
        
        /**
         * Usage is a percentage of the budget. For example, 3.5 MiB used of 4 MiB is 87.5%, which
         * is above 80, so deleteLocalData runs with the level formatted as two digits.
         */
        private void clearCache(String cachePath, int currentZoomLevel) {
            long localCacheSize = FileIO.checkFolderSize(cachePath);
            double usagePercent = (double)localCacheSize / (double) avaliableMemorySize * 100;
            
            if(usagePercent > 80) {     // 80% 초과 사용시 삭제
                deleteLocalData(cachePath, zoomlevelFormat.format(currentZoomLevel));
            }
        }
    }

    /**
     * Decodes an extension tile stream with the ARGB_4444 options and stores it under a reusable
     * key. Null streams and tiles whose type or resolution no longer match are ignored.
     */
    public void setExtensionMap(int currentZoom, int x, int y, InputStream imageStream, int mapType, int mapResolution) {
        Bitmap tileMap = null;
        MapTile mapTile = null;
        
        if(imageStream == null) return;
        if(extensionMapType != mapType || mapResolution != currentMapResolution) return;
        
        try {
            tileMap = BitmapFactory.decodeStream(imageStream, null,extensionOpt);
            
        }catch (Error e) {
            // On any decode failure the whole extension cache is emptied, then the call pauses 250
            // ms and drops this tile.
            mapTableExtension.evictAll();
            System.gc();
            
            try {
                Thread.sleep(250);
                return;
            } catch (InterruptedException e1) {
                return;
            }
        }catch (Exception e) {
            mapTableExtension.evictAll();
            System.gc();
            
            try {
                Thread.sleep(250);
                return;
            } catch (InterruptedException e1) {
                return;
            }
        }

        if(tileMap != null) {
            synchronized(mapTableExtension) {
                mapTile = new MapTile(x, y, currentZoom, mapType, true);
                
                // An existing entry for the key is kept, and the view is asked to redraw either
                // way.
                if(mapTableExtension.get(mapTile) == null) {
                    mapTableExtension.put(mapTile, tileMap);
                }
            }
            
            tpMap.postInvalidate();
            
        }
    }

    /**
     * Reads only the extension entry with the given reusable flag and removes it if it was
     * recycled.
     */
    public Bitmap getExtensionMap(int currentZoom, int x, int y, boolean reusable) {
        Bitmap returnMap = null;
        
        synchronized(mapTableExtension) {
            returnMap = mapTableExtension.get(new MapTile(x, y, currentZoom, this.extensionMapType, reusable));
            
            if(returnMap != null) {
                if(returnMap.isRecycled()) {
                    returnMap = null;
                    mapTableExtension.remove(new MapTile(x, y, currentZoom, this.extensionMapType, reusable));
                }
            }
            
            if(returnMap != null) {
                return returnMap;
            }
        }
        
        return null;
    }
}
