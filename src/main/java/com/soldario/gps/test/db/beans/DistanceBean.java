/*
 * Holds one position as E6-suffixed integer coordinates plus two float distances, in a plain
 * mutable bean whose getters return null until the matching setter runs.
 */
package com.soldario.gps.test.db.beans;

public class DistanceBean {
	
	private Integer latitudeE6;
	
	private Integer longitudeE6;
	
	/**
	 * Set independently of distanceFromStart; nothing here keeps the running total consistent with
	 * the per-step values.
	 */
	private Float distanceFromPrev;
	
	private Float distanceFromStart;
	
	public Integer getLatitudeE6() {
		return latitudeE6;
	}
	
	public Integer getLongitudeE6() {
		return longitudeE6;
	}
	
	public Float getDistanceFromPrev() {
		return distanceFromPrev;
	}
	
	public Float getDistanceFromStart() {
		return distanceFromStart;
	}
	
	public void setLatitudeE6(Integer latitudeE6) {
		this.latitudeE6 = latitudeE6;
	}
	
	public void setLongitudeE6(Integer longitudeE6) {
		this.longitudeE6 = longitudeE6;
	}
	
	public void setDistanceFromPrev(Float distanceFromPrev) {
		this.distanceFromPrev = distanceFromPrev;
	}
	
	public void setDistanceFromStart(Float distanceFromStart) {
		this.distanceFromStart = distanceFromStart;
	}
	
}
