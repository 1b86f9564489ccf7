/*
 * Holds what initialization produces: tile resource info per base map, a shared CommonUtils
 * object, per-map permission flags and an overall success flag. Map types 0, 1 and 2 pick a slot
 * in both the tile-resource switches and the permission switches. Any other type is ignored when
 * setting and gives null or false when read. isSuccess starts true, and failInitialize is the only
 * method that clears it.
 */
package tpmap.android.map;

import tpmap.android.network.xml.TileMapResourceInfo;
import tpmap.android.utils.CommonUtils;

public class InitializeDataSet {
	
	TileMapResourceInfo chiMapTileResourceInfo;
	TileMapResourceInfo chikorMapTileResourceInfo;
	TileMapResourceInfo janMapTileResourceInfo;
	TileMapResourceInfo trafficMapTileResourceInfo;
	TileMapResourceInfo electionMapTileResourceInfo;
	TileMapResourceInfo cadastralMapTileResourceInfo;
	
	
	CommonUtils commonUtils;
	/**
	 * Types 0 and 1 both read and write this one flag, so they can never differ.
	 */
	boolean chineseAllow = false;
	boolean japanessAllow = false;
	/**
	 * There is no method that sets this back to true once failInitialize has run.
	 */
	boolean isSuccess = true;
	public void failInitialize()
	{
		isSuccess = false;
	}
	public boolean isSuccess()
	{
		return isSuccess;
	}
	/**
	 * 공용정보를 저장한다.(아이콘이미지정보, POI아이콘 코드 등)
	 * @param commonData
	 */
	public void setCommonData(CommonUtils commonData)
	{
		this.commonUtils = commonData;
	}
	public CommonUtils getCommonData()
	{
		return this.commonUtils;
	}
	
	/**
	 * 주요 실행 리소스를 저장한다.
	 * @param mapType 0: 중국어, 1: 중국어-한국어, 2: 일본어
	 * @param tileMapResourceInfo
	 */
	public void setBaseTileResourceInfo(int mapType, TileMapResourceInfo tileMapResourceInfo)
	{
		// An unknown mapType stores nothing, and the previous value in every slot is kept.
		switch(mapType)
		{
		case 0:
			chiMapTileResourceInfo = tileMapResourceInfo;
			break;
		case 1:
			chikorMapTileResourceInfo = tileMapResourceInfo;
			break;
		case 2:
			janMapTileResourceInfo = tileMapResourceInfo;
			break;
		}
	}
	
	public TileMapResourceInfo getBaseMapTileResourceInfo(int mapType)
	{
		TileMapResourceInfo returnResourceInfo = null;
		switch(mapType)
		{
		case 0:
			returnResourceInfo = chiMapTileResourceInfo;
			break;
		case 1:
			returnResourceInfo = chikorMapTileResourceInfo;
			break;
		case 2:
			returnResourceInfo = janMapTileResourceInfo;
			break;
		}
		return returnResourceInfo;
	}
	
	/**
	 * 각 지도별 사용권한 유무 여부를 설정 한다.
	 * @param mapType
	 * @param allowType
	 */
	public void setMapAllow(int mapType, boolean allowType)
	{
		// For example, setMapAllow(1, false) after setMapAllow(0, true) makes getMapAllow(0)
		// return false as well.
		switch(mapType)
		{
		case 0:
			chineseAllow = allowType;
			break;
		case 1:
			chineseAllow = allowType;
			break;
		case 2:
			japanessAllow = allowType;
			break;
		}
	}
	public boolean getMapAllow(int mapType)
	{
		// Falls through to false for any type outside 0 to 2.
		boolean returnAllow = false;
		switch(mapType)
		{
		case 0:
			returnAllow = chineseAllow;
			break;
		case 1:
			returnAllow = chineseAllow;
			break;
		case 2:
			returnAllow = japanessAllow;
			break;
		}
		return returnAllow;
	}

}
