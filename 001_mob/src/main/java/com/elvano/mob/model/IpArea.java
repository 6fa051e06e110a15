package com.elvano.mob.model;

/**
 * Mutable holder of the three location levels an IP resolves to, from country down to city.
 */
public class IpArea {
	private String country;
	private String province;
	private String city;

	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
}
