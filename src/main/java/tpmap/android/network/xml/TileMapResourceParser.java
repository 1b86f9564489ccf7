/*
 * Reads the bundled TileMapResource.xml with a pull parser and returns the settings for one map
 * type. It scans the file for the first TileMap element whose type attribute matches, copies that
 * element's attributes into a TileMapResourceInfo, and stops there. A missing resource, a missing
 * match or any parse failure yields null.
 */
package tpmap.android.network.xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 라이브러리에 포함된 타일 리소스 정보(TileMapResource.xml)를 파싱한다.
 */
public class TileMapResourceParser {
	private int mapType;

	/**
	 * @param mapType 0: 중국어, 1: 중국어-한국어, 2: 일본어
	 */
	public TileMapResourceParser(int mapType) {
		this.mapType = mapType;
	}

	public TileMapResourceInfo getXMLData() {
		// Uses the map type given to the constructor.
		return getXMLData_yun(mapType);
	}

	/**
	 * 정적 리소스정보를 읽는다.
	 * @return 해당 지도 타입의 정보, 없으면 null
	 */
	public TileMapResourceInfo getXMLData_yun(int mapType) {
		// The resource name is resolved relative to this class's package.
		InputStream in = TileMapResourceParser.class.getResourceAsStream("TileMapResource.xml");
		if (in == null)
			return null;
		try {
			XmlPullParser xmlParser = XmlPullParserFactory.newInstance().newPullParser();
			xmlParser.setInput(in, "utf-8");

			int event = xmlParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				// The tag name is compared without regard to case, and the type is compared as
				// decimal text: map type 2 matches type="2" only.
				if (event == XmlPullParser.START_TAG && xmlParser.getName().equalsIgnoreCase("TileMap")
						&& String.valueOf(mapType).equals(xmlParser.getAttributeValue(null, "type"))) {
					TileMapResourceInfo info = new TileMapResourceInfo();
					info.version = xmlParser.getAttributeValue(null, "version");
					info.width = xmlParser.getAttributeValue(null, "width");
					info.minX = xmlParser.getAttributeValue(null, "minX");
					info.minY = xmlParser.getAttributeValue(null, "minY");
					info.maxX = xmlParser.getAttributeValue(null, "maxX");
					info.maxY = xmlParser.getAttributeValue(null, "maxY");
					info.normalMaxLevel = xmlParser.getAttributeValue(null, "normalMaxLevel");
					info.hdMaxLevel = xmlParser.getAttributeValue(null, "hdMaxLevel");
					info.normalProfile = xmlParser.getAttributeValue(null, "normalProfile");
					info.normalImageType = xmlParser.getAttributeValue(null, "normalImageType");
					info.hdProfile = xmlParser.getAttributeValue(null, "hdProfile");
					info.hdImageType = xmlParser.getAttributeValue(null, "hdImageType");
					info.hdCaseType = xmlParser.getAttributeValue(null, "hdCaseType");

					// Values are separated by any run of whitespace, so "2048  1024 512" gives
					// [2048, 1024, 512]. A missing attribute throws here, and the catch below then
					// makes the method return null.
					String[] levels = xmlParser.getAttributeValue(null, "unitPerPixel").trim().split("\\s+");
					info.unitPerPixel = new float[levels.length];
					for (int i = 0; i < levels.length; i++)
						info.unitPerPixel[i] = Float.parseFloat(levels[i]);
					return info;
				}
				event = xmlParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		// Reached when no TileMap element matches or when parsing fails.
		return null;
	}
}
