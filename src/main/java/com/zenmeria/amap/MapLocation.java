package com.zenmeria.amap;

/**
 * One point of a recorded route: a row of routlist/tempRoute and an element of the uploaded
 * mapLocationData JSON (Gson uses the field names).
 */
public class MapLocation {
	private long id;
	private int indexId;
	private double latitude;
	private double longitude;
	private String date;
	private int isStartPoint;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getIndexId() {
		return indexId;
	}
	public void setIndexId(int indexId) {
		this.indexId = indexId;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getIsStartPoint() {
		return isStartPoint;
	}
	public void setIsStartPoint(int isStartPoint) {
		this.isStartPoint = isStartPoint;
	}
}
