/*
 * Holds four independent string fields (country, province, city and area) as a mutable bean, with
 * a plain getter and setter for each.
 */
package com.elvano.mob.model;

public class PoiArea {
	/**
	 * Every field starts null, and each setter stores any value, including null, without checks.
	 */
	private String countryPoi;
	private String provincePoi;
	private String cityPoi;
	private String areaPoi;

	public String getCountryPoi() {
		return countryPoi;
	}
	public void setCountryPoi(String countryPoi) {
		this.countryPoi = countryPoi;
	}
	public String getProvincePoi() {
		return provincePoi;
	}
	public void setProvincePoi(String provincePoi) {
		this.provincePoi = provincePoi;
	}
	public String getCityPoi() {
		return cityPoi;
	}
	public void setCityPoi(String cityPoi) {
		this.cityPoi = cityPoi;
	}
	public String getAreaPoi() {
		return areaPoi;
	}
	public void setAreaPoi(String areaPoi) {
		this.areaPoi = areaPoi;
	}
}
