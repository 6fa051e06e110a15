/*
 * A plain mutable bean with a name and a code for each of three levels; every field starts null
 * and the accessors only store and return values, so nothing keeps a name matched to its code.
 */
package com.elvano.mob.model;

/**
 * One row of the city mapping: country, province and city names with their codes.
 */
public class CitySdk {
	private String countryCN;
	private String provinceCN;
	private String cityCN;
	private String countryCode;
	private String provinceCode;
	/**
	 * Codes are kept as Strings, so leading zeros or non-digit characters stay exactly as given.
	 */
	private String cityCode;

	public String getCountryCN() {
		return countryCN;
	}
	public void setCountryCN(String countryCN) {
		this.countryCN = countryCN;
	}
	public String getProvinceCN() {
		return provinceCN;
	}
	public void setProvinceCN(String provinceCN) {
		this.provinceCN = provinceCN;
	}
	public String getCityCN() {
		return cityCN;
	}
	public void setCityCN(String cityCN) {
		this.cityCN = cityCN;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	public String getProvinceCode() {
		return provinceCode;
	}
	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}
	public String getCityCode() {
		return cityCode;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
