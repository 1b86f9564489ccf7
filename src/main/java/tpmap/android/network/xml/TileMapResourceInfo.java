/*
 * Holds the tile server settings for one map type, filled in by TileMapResourceParser. Every
 * string is the raw attribute text and is null when the attribute is absent. unitPerPixel holds
 * one parsed value per level.
 */
package tpmap.android.network.xml;

/**
 * 지도 타입 하나의 타일 서버 정보.
 */
public class TileMapResourceInfo {
	String version;
	String width;
	String minX;
	String minY;
	String maxX;
	String maxY;
	String normalMaxLevel;
	String hdMaxLevel;
	String normalProfile;
	String normalImageType;
	String hdProfile;
	String hdImageType;
	String hdCaseType;
	/** 레벨별 픽셀당 단위 */
	float[] unitPerPixel;

	public String getVersion() {
		return version;
	}

	public String getWidth() {
		return width;
	}

	public String getMinX() {
		return minX;
	}

	public String getMinY() {
		return minY;
	}

	public String getMaxX() {
		return maxX;
	}

	public String getMaxY() {
		return maxY;
	}

	public String getNormalMaxLevel() {
		return normalMaxLevel;
	}

	public String getHdMaxLevel() {
		return hdMaxLevel;
	}

	public String getNormalProfile() {
		return normalProfile;
	}

	public String getNormalImageType() {
		return normalImageType;
	}

	public String getHdProfile() {
		return hdProfile;
	}

	public String getHdImageType() {
		return hdImageType;
	}

	public String getHdCaseType() {
		return hdCaseType;
	}

	public float getUnitPerPixel(int level) {
		// The level is used directly as an array index, so a level past the parsed list throws
		// ArrayIndexOutOfBoundsException.
		return unitPerPixel[level];
	}
}
