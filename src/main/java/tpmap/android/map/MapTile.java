/*
 * Identifies a map tile by column x, row y, zoom level and map type, with an extra reUsable flag.
 * equals and hashCode both use all five fields, so they stay consistent. As a result, two tiles at
 * the same position that differ only in reUsable count as different keys.
 */
package tpmap.android.map;

public class MapTile 
{
	private final int x;
	private final int y;
	private final int zoomLevel;
	private boolean reUsable;
	private final int mapType;
	
	public MapTile(int x, int y, int zoomLevel, int mapType, boolean reUsable) 
	{
		this.x = x;
		this.y = y;
		this.zoomLevel = zoomLevel;
		this.reUsable = reUsable;
		this.mapType = mapType;
	}
	
	/**
	 * reUsable keeps its default of false here, so these tiles never equal tiles built with
	 * reUsable true.
	 */
	public MapTile(int x, int y, int zoomLevel, int mapType) 
	{
		this.x = x;
		this.y = y;
		this.zoomLevel = zoomLevel;
		this.mapType = mapType;
	}
	
	public int getX() 
	{
		return x;
	}

	public int getY() 
	{
		return y;
	}

	public int getZoomLevel() 
	{
		return zoomLevel;
	}
	
	@Override
	public int hashCode() 
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + mapType;
		// 1231 and 1237 are the same values Boolean.hashCode uses for true and false.
		result = prime * result + (reUsable ? 1231 : 1237);
		result = prime * result + x;
		result = prime * result + y;
		result = prime * result + zoomLevel;
		return result;
	}
	
	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MapTile other = (MapTile) obj;
		if (mapType != other.mapType)
			return false;
		if (reUsable != other.reUsable)
			return false;
		if (x != other.x)
			return false;
		if (y != other.y)
			return false;
		if (zoomLevel != other.zoomLevel)
			return false;
		return true;
	}
	
	@Override
	public String toString() 
	{
		return "MapTile [x=" + x + ", y=" + y + ", zoomLevel=" + zoomLevel
				+ ", reUsable=" + reUsable + ", mapType=" + mapType + "]";
	}
}
