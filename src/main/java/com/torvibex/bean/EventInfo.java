/*
 * Collects the values of an event form through setters, one string each. Every field starts null
 * and nothing here checks a format or range, so a value is kept exactly as set, empty text
 * included.
 */
package com.torvibex.bean;

/**
 * The form of an event the user uploads.
 */
public class EventInfo {

	private String cityId;
	private String categoryId;
	private String venueId;
	private String venue;
	private String name;
	/**
	 * whichDay and runDays are free text to this class; it does not relate them to startDay and
	 * endDay.
	 */
	private String whichDay;
	private String runDays;
	/**
	 * startDay, endDay and startTime are strings, so comparing or ordering them is left to their
	 * users.
	 */
	private String startDay;
	private String endDay;
	private String description;
	private String startTime;
	private String email;
	private String website;
	/**
	 * Holds a picture path as given to setImagePath; the file is not opened or checked here.
	 */
	private String imagePath;

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getVenueId() {
		return venueId;
	}

	public void setVenueId(String venueId) {
		this.venueId = venueId;
	}

	public void setVenue(String venue) {
		this.venue = venue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWhichDay() {
		return whichDay;
	}

	public void setWhichDay(String whichDay) {
		this.whichDay = whichDay;
	}

	public String getRunDays() {
		return runDays;
	}

	public void setRunDays(String runDays) {
		this.runDays = runDays;
	}

	public String getStartDay() {
		return startDay;
	}

	public void setStartDay(String startDay) {
		this.startDay = startDay;
	}

	public String getEndDay() {
		return endDay;
	}

	public void setEndDay(String endDay) {
		this.endDay = endDay;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

}
