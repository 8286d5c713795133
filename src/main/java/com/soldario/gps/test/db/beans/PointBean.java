/*
 * Holds one stored point as a mutable bean: row id, time, coordinates, altitude, display fields
 * and a status string, each null until set. The status constants are values for the status column
 * that DaoPoints writes.
 */
package com.soldario.gps.test.db.beans;

public class PointBean {
	
	public static final String STATUS_NORMAL = "";
	
	public static final String STATUS_NEW = "N";
	
	public static final String STATUS_MODIFIED = "M";
	
	/**
	 * Rows with this status are left out of the DAO's list and count queries, but getById still
	 * returns them.
	 */
	public static final String STATUS_DELETED = "X";

	/**
	 * Null until the DAO's insert sets the generated row id; update uses it as the row key.
	 */
	private Long id;
	
	private Long time;
	
	private Integer latitudeE6;
	
	private Integer longitudeE6;
	
	private Integer altitudeE1;
	
	private String title;
	
	private Integer markerColor;

	private String notes;

	private String status;

	/**
	 * Not among the columns the DAO writes or reads, so it exists only in memory.
	 */
	private Float distance;

	public Long getId() {
		return id;
	}

	public Long getTime() {
		return time;
	}

	public Integer getLatitudeE6() {
		return latitudeE6;
	}

	public Integer getLongitudeE6() {
		return longitudeE6;
	}

	public Integer getAltitudeE1() {
		return altitudeE1;
	}

	public String getTitle() {
		return title;
	}

	public Integer getMarkerColor() {
		return markerColor;
	}

	public String getNotes() {
		return notes;
	}

	public String getStatus() {
		return status;
	}
	
	public Float getDistance() {
		return distance;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public void setLatitudeE6(Integer latitudeE6) {
		this.latitudeE6 = latitudeE6;
	}

	public void setLongitudeE6(Integer longitudeE6) {
		this.longitudeE6 = longitudeE6;
	}

	public void setAltitudeE1(Integer altitudeE1) {
		this.altitudeE1 = altitudeE1;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMarkerColor(Integer markerColor) {
		this.markerColor = markerColor;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setDistance(Float distance) {
		this.distance = distance;
	}

}
