/*
 * Carries one activity record as a mutable bean. Every field is a boxed type left null until its
 * setter is called, and each getter returns the field as it is, with no checks or conversion.
 * Nothing in the class derives one value from another, so totalTime, numPoints and the speed and
 * altitude figures must all be filled in by whoever builds the bean.
 */
package com.soldario.gps.test.db.beans;

public class ActivityBean {
	
	/**
	 * Null until set; callers that unbox it must check for null first.
	 */
	private Long id;
	
	private String title;
	
	/**
	 * startTime, endTime and totalTime are set independently; the bean never checks that totalTime
	 * equals endTime minus startTime.
	 */
	private Long startTime;
	
	private Long endTime;
	
	private Long totalTime;
	
	private Integer um;
	
	/**
	 * The E3-suffixed fields are plain Integers with no scaling applied here, so the code that
	 * writes them and the code that reads them must agree on their units.
	 */
	private Integer distanceE3;
	
	private Integer avgSpeedE3;
	
	private Integer maxSpeedE3;
	
	/**
	 * Min and max altitude are stored separately, with no check that the min does not exceed the
	 * max.
	 */
	private Integer minAltitudeE3;
	
	private Integer maxAltitudeE3;
	
	private Integer upAltitudeE3;
	
	private Integer dnAltitudeE3;
	
	private Integer numPoints;
	
	private Integer color;
	
	/**
	 * An Integer rather than a boolean, so null, zero and other values stay distinct.
	 */
	private Integer sent;
	
	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public Long getStartTime() {
		return startTime;
	}
	
	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}
	
	public Long getEndTime() {
		return endTime;
	}
	
	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}
	
	public Long getTotalTime() {
		return totalTime;
	}
	
	public void setTotalTime(Long totalTime) {
		this.totalTime = totalTime;
	}
	
	public Integer getDistanceE3() {
		return distanceE3;
	}
	
	public void setDistanceE3(Integer distanceE3) {
		this.distanceE3 = distanceE3;
	}
	
	public Integer getAvgSpeedE3() {
		return avgSpeedE3;
	}
	
	public void setAvgSpeedE3(Integer avgSpeedE3) {
		this.avgSpeedE3 = avgSpeedE3;
	}
	
	public Integer getMaxSpeedE3() {
		return maxSpeedE3;
	}
	
	public void setMaxSpeedE3(Integer maxSpeedE3) {
		this.maxSpeedE3 = maxSpeedE3;
	}
	
	public Integer getMinAltitudeE3() {
		return minAltitudeE3;
	}
	
	public void setMinAltitudeE3(Integer minAltitudeE3) {
		this.minAltitudeE3 = minAltitudeE3;
	}
	
	public Integer getMaxAltitudeE3() {
		return maxAltitudeE3;
	}
	
	public void setMaxAltitudeE3(Integer maxAltitudeE3) {
		this.maxAltitudeE3 = maxAltitudeE3;
	}
	
	public Integer getUpAltitudeE3() {
		return upAltitudeE3;
	}
	
	public void setUpAltitudeE3(Integer upAltitudeE3) {
		this.upAltitudeE3 = upAltitudeE3;
	}
	
	public Integer getDnAltitudeE3() {
		return dnAltitudeE3;
	}
	
	public void setDnAltitudeE3(Integer dnAltitudeE3) {
		this.dnAltitudeE3 = dnAltitudeE3;
	}
	
	public Integer getNumPoints() {
		return numPoints;
	}
	
	public void setNumPoints(Integer numPoints) {
		this.numPoints = numPoints;
	}
	
	public Integer getColor() {
		return color;
	}
	
	public void setColor(Integer color) {
		this.color = color;
	}
	
	public Integer getUm() {
		return um;
	}
	
	public void setUm(Integer um) {
		this.um = um;
	}
	
	public Integer getSent() {
		return sent;
	}
	
	public void setSent(Integer sent) {
		this.sent = sent;
	}
	
}
