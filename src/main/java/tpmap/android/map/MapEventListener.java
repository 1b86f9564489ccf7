/*
 * Callback set for map-wide events: single, double, multi and long touches at pixel points, zoom
 * changes, initialization state and bounds changes.
 */
package tpmap.android.map;

public interface MapEventListener 
{
	public boolean onTouch(Pixel touchPoint);
	public boolean onDoubleTouch(Pixel touchPoint);
	public boolean onMultiTouch(Pixel[] touchPoint);
	public boolean onLongTouch(Pixel touchPoint);
	public boolean onChangeZoomLevel(boolean isZoomIn, int zoomLevel);
	public boolean onMapInitializing(boolean isInitializing);
	public boolean onBoundsChange(Bounds bounds);	
}
