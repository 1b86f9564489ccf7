/*
 * Builds a tile path profile/l<zoom>/r<yPos>/c<xPos>.<imageType>, with uppercase prefixes when
 * caseType is true. For example, "p", "05", x "0000012c", y "00000010" and "png" give
 * "p/l05/r00000010/c0000012c.png".
 */
package tpmap.android.utils;

public class MapUrlMaker
{
	public static StringBuilder makeMapUrl(String profile, String zoomlevel, String xPos, String yPos, String imageType, boolean caseType)
	{
		String xPosPrefix = null;
		String yPosPrefix = null;
		String zoomlevelPrefix = null;

		if(caseType == true)
		{
			xPosPrefix = "R";
			yPosPrefix = "C";
			zoomlevelPrefix = "L";
		}
		else
		{
			xPosPrefix = "r";
			yPosPrefix = "c";
			zoomlevelPrefix = "l";
		}

		StringBuilder mapUrl = new StringBuilder();
		mapUrl.append(profile).append("/").append(zoomlevelPrefix).append(zoomlevel).
			append("/").append(xPosPrefix).append(yPos).append("/").
			append(yPosPrefix).append(xPos).append(".").append(imageType);
		
		return mapUrl;
	}
	
	public static StringBuilder makeMapUrl(String profile, String zoomlevel, String xPos, String yPos, String imageType, String caseType)
	{
		// Only the text uppercase, in any letter case, selects uppercase prefixes; null or any
		// other value gives lowercase.
		if("uppercase".equalsIgnoreCase(caseType) == true) return makeMapUrl(profile, zoomlevel, xPos, yPos, imageType, true);
		return makeMapUrl(profile, zoomlevel, xPos, yPos, imageType, false);
	}
}
