/*
 * Loads map tile images for one tile position and hands the bytes to MapManager.setMap.
 * setBaseMapTileData wraps a tile in a BaseDownloaderThread runnable. That runnable first asks
 * MapManager for stored data and otherwise downloads from a URL that getBaseUrl or getHybridUrl
 * build through MapUrlMaker. Two outer fields steer every runnable when it runs, not when it is
 * created. isHybrid, set by setMapType, adds a second overlay tile, and networkStatus, set by
 * setNetworkInfo, decides whether downloads are tried at all.
 */
package tpmap.android.network;

import android.content.Context;

import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import tpmap.android.map.Pixel;
import tpmap.android.map.TPMap;
import tpmap.android.network.xml.TileMapResourceInfo;
import tpmap.android.utils.CommonUtils;
import tpmap.android.utils.MapLog;

public class TileDownloadManager {

    private MapManager mapManagerBase;
    /**
     * Zoom levels are formatted with at least two digits, so 5 becomes "05" while 12 stays "12".
     */
    private NumberFormat zoomlevelFormat = new DecimalFormat("00");
    private TileMapResourceInfo baseTileInfo;
    /**
     * Holds the profile and image settings for the overlay tile used in hybrid mode; filled from
     * the constructor's extensionMapInfo argument.
     */
    private TileMapResourceInfo tileInfoJanMap;
    /**
     * True only for TPMap.JAPANESE_MAP; processCommand reads it on the worker thread.
     */
    private boolean isHybrid = false;

    public TileDownloadManager(Context context,
            TileMapResourceInfo baseTileInfo, TileMapResourceInfo extensionTileInfo,
            TileMapResourceInfo extensionMapInfo, MapManager mapManagerBase)
    {
        this.baseTileInfo = baseTileInfo;
        this.tileInfoJanMap = extensionMapInfo;
        this.mapManagerBase = mapManagerBase;
    }

    public void setTileInfo(TileMapResourceInfo baseTileInfo) {
        this.baseTileInfo = baseTileInfo;
    }

    public void levelChange(int zoomLevel) {
    }

    public void setMapType(int mapType)
    {
        if(mapType == TPMap.JAPANESE_MAP)
            isHybrid = true;
        else
            isHybrid = false;
    }

    public void setMapResolution(int mapResolution) {
    }

    /**
     * Returns the runnable without starting it, so the caller chooses the thread. The Pixel is
     * read in the constructor, so the tile coordinates are fixed at this call.
     */
    public Runnable setBaseMapTileData(int mapType, int zoomlevel, int resolution, Pixel tileinfo, TPMap tpMap) {

        BaseDownloaderThread baseDownloader = new BaseDownloaderThread(mapType, zoomlevel, resolution, tileinfo, tpMap);
        return baseDownloader;
    }

    public void setExtensionMapData(Pixel[][] pixelMapIndex, TileMapResourceInfo extensionTileType, int extensionMapType, boolean isAutoNavi) {

        for (int i = 0; i < pixelMapIndex.length; i++) {
        }
    }

    public void refreshMap() {
    }

    public class BaseDownloaderThread implements Runnable {

        private int tileX;
        private int tileY;
        private int zoomlevel;
        Pixel downloadTileArray = null;
        private int mapType;
        private int mapResolution;

        private Thread runBaseThread;

        public BaseDownloaderThread(int mapType, int zoomlevel, int mapResolution, Pixel downloadTileArray, TPMap tpMap) {

            this.mapType = mapType;
            this.downloadTileArray = downloadTileArray;
            this.mapResolution = mapResolution;
            this.zoomlevel = zoomlevel;

            tileX = downloadTileArray.getX().intValue();
            tileY = downloadTileArray.getY().intValue();
        }

        @Override
        public void run() {
            // Keeps the running thread so stop() can interrupt it; a stop() before run() starts
            // has no thread to interrupt.
            runBaseThread = Thread.currentThread();
            processCommand();
        }

        public void stop() {
            if (runBaseThread != null) {
                runBaseThread.interrupt();
            }
        }

        private void processCommand() {
            byte[] dataBase = null;
            byte[] dataExt = null;
            // When a stored tile of this map type exists, nothing is downloaded.
            byte[] localData = mapManagerBase.getLocalData(zoomlevel, tileX, tileY, mapType);
            try {
                // 로컬 데이터가 있으면 그대로 표출하고, 없으면 네트워크에서 받아온다
                if (localData != null) {
                    if (isHybrid) {	//when LayerMulti

                        // 옵션지도 타입은 재다운로드 없이 기존 파일로만 표출
                        dataExt = mapManagerBase.getLocalData(zoomlevel, tileX, tileY, TPMap.CHIKOR_MAP);
                        mapManagerBase.setMap(zoomlevel, tileX, tileY, dataExt, localData, mapType, mapResolution, true, true);
                        return;

                    } else {
                        try {
                            mapManagerBase.setMap(zoomlevel, tileX, tileY, localData, dataExt, mapType, mapResolution, true, true);
                            // The 50 ms pause comes after setMap. An interrupt from stop() during
                            // the pause is swallowed, and the method ends through finally.
                            Thread.sleep(50);
                            return;
                        } catch (InterruptedException e) {
                        }
                    }
                } else {
                    String baseUrl = getBaseUrl(tileX, tileY, mapType, mapResolution, zoomlevel);
                    // With networkStatus false nothing is downloaded and setMap is not called for
                    // this tile.
                    if (getNetworkInfo()) {
                        dataBase = CommonUtils.get(baseUrl);

                        if (dataBase != null) {
                            if (!isHybrid) {
                                mapManagerBase.setMap(zoomlevel, tileX, tileY, dataBase, dataExt, mapType, mapResolution, true, false);
                                return;
                            } else {
                                baseUrl = getHybridUrl(tileX, tileY, mapType, mapResolution, zoomlevel);
                                dataExt = CommonUtils.get(baseUrl);

                                // The base tile is delivered only together with its overlay; if
                                // the overlay download returns null, neither is passed to setMap.
                                if (dataExt != null) {
                                    mapManagerBase.setMap(zoomlevel, tileX, tileY, dataBase, dataExt, mapType, mapResolution, true, false);
                                }

                                return;
                            }
                        } else {
                            // A failed base download still calls setMap, with both data arrays
                            // null and the final flag false.
                            mapManagerBase.setMap(zoomlevel, tileX, tileY, dataBase, dataExt, mapType, mapResolution, true, false);
                        }
                    } else {
                        MapLog.d("sdk", "CommonUtils.get() Skip!!!!!!!!!!!!");
                    }

                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();

                // On failure setMap receives whatever was fetched so far, possibly null, with the
                // final flag true, as on the local-data path.
                mapManagerBase.setMap(zoomlevel, tileX, tileY, dataBase, dataExt, mapType, mapResolution, true, true);
            } catch (Exception e) {
                mapManagerBase.setMap(zoomlevel, tileX, tileY, dataBase, dataExt, mapType, mapResolution, true, true);
                e.printStackTrace();
            } finally {
                // Clears the interrupt flag that stop() may have set, so it does not stay on the
                // thread after this tile.
                Thread.interrupted();
            }
        }
    };

    private boolean networkStatus = false;

    public void setNetworkInfo(boolean status)
    {
        networkStatus = status;

    }

    public boolean getNetworkInfo()
    {
        return networkStatus;
    }

    /**
     * Writes the position as lowercase hex, left-padded with zeros to eight characters: 300 gives
     * "12c" and then "0000012c". toHexString never exceeds eight digits for an int, so negatives
     * come out in two's-complement form, e.g. -1 as "ffffffff".
     */
    private String ChangeHex(int pos)
    {
        String low = Integer.toHexString(pos);
        StringBuffer temp = new StringBuffer("00000000");
        temp.replace(temp.length() - low.length(), temp.length(), low);

        return temp.toString();
    }

    private String getHybridUrl(int xPos, int yPos, int mapType, int resType, int zoomlevel)
    {
        StringBuilder baseUrl = new StringBuilder();

        // 위성지도 Hybrid 연동

        if (resType == TPMap.HD_RESOLUTION) {

            // HD overlays use the HD profile and its case setting; otherwise lowercase path
            // prefixes are forced by passing false.
            baseUrl = tpmap.android.utils.MapUrlMaker.makeMapUrl(tileInfoJanMap.getHdProfile(), zoomlevelFormat.format(zoomlevel), ChangeHex(xPos), ChangeHex(yPos), tileInfoJanMap.getHdImageType(), tileInfoJanMap.getHdCaseType());
        } else {

            baseUrl = tpmap.android.utils.MapUrlMaker.makeMapUrl(tileInfoJanMap.getNormalProfile(), zoomlevelFormat.format(zoomlevel), ChangeHex(xPos), ChangeHex(yPos), tileInfoJanMap.getNormalImageType(), false);
        }

        return baseUrl.toString();
    }

    private String getBaseUrl(int xPos, int yPos, int mapType, int resType, int zoomlevel)
    {
        StringBuilder baseUrl = new StringBuilder();


        // Only CHINESE_MAP has a separate HD profile. For other types, HD requests the normal
        // profile one zoom level deeper, so zoom 9 becomes "10".
        if (mapType == TPMap.CHINESE_MAP) {
            if (resType == TPMap.HD_RESOLUTION) {

                baseUrl = tpmap.android.utils.MapUrlMaker.makeMapUrl(baseTileInfo.getHdProfile(),
                        zoomlevelFormat.format(zoomlevel), ChangeHex(xPos), ChangeHex(yPos),
                        baseTileInfo.getHdImageType(), baseTileInfo.getHdCaseType());
            }  else {

                baseUrl = tpmap.android.utils.MapUrlMaker.makeMapUrl(baseTileInfo.getNormalProfile(),
                        zoomlevelFormat.format(zoomlevel), ChangeHex(xPos), ChangeHex(yPos),
                        baseTileInfo.getNormalImageType(), false);
            }

        } else {
            if (resType == TPMap.HD_RESOLUTION) {
                baseUrl = tpmap.android.utils.MapUrlMaker.makeMapUrl(baseTileInfo.getNormalProfile(),
                        zoomlevelFormat.format(zoomlevel + 1), ChangeHex(xPos), ChangeHex(yPos),
                        baseTileInfo.getNormalImageType(), false);
            } else {
                baseUrl = tpmap.android.utils.MapUrlMaker.makeMapUrl(baseTileInfo.getNormalProfile(),
                        zoomlevelFormat.format(zoomlevel), ChangeHex(xPos), ChangeHex(yPos),
                        baseTileInfo.getNormalImageType(), false);
            }

        }
        MapLog.d("sdk", "getBaseUrl : " + baseUrl);
        return baseUrl.toString();

    }
}
