/*
 * Collects the values of a venue form through setters, all as strings, keeping English and Chinese
 * versions of the name and address apart. Every field starts null and is kept exactly as set;
 * nothing here checks a format, so hours, phone, email and website are free text.
 */
package com.torvibex.bean;

/**
 * The form of a venue the user uploads.
 */
public class VenueInfo {

	private String categoryId;
	private String regionId;
	/**
	 * enName and chName are independent; setting one does not fill or clear the other.
	 */
	private String enName;
	private String chName;
	private String enAddress;
	private String chAddress;
	/**
	 * Stored as given; no time format is parsed.
	 */
	private String hours;
	private String listingPhone;
	private String email;
	private String website;
	private String description;
	/**
	 * Only a path string; the file is not opened here.
	 */
	private String imagePath;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public String getChName() {
		return chName;
	}

	public void setChName(String chName) {
		this.chName = chName;
	}

	public String getEnAddress() {
		return enAddress;
	}

	public void setEnAddress(String enAddress) {
		this.enAddress = enAddress;
	}

	public String getChAddress() {
		return chAddress;
	}

	public void setChAddress(String chAddress) {
		this.chAddress = chAddress;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public String getListingPhone() {
		return listingPhone;
	}

	public void setListingPhone(String listingPhone) {
		this.listingPhone = listingPhone;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

}
