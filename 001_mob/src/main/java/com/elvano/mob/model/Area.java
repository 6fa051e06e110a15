/*
 * A plain mutable bean: every field starts null, each setter only stores its argument and each
 * getter returns it, so nothing checks that the codes and the two name holders describe the same
 * place.
 */
package com.elvano.mob.model;

/**
 * One row of the area mapping: the codes of four levels with their IP and POI names.
 */
public class Area {
	private String countryCode;
	private String provinceCode;
	private String cityCode;
	private String areaCode;
	/**
	 * IpArea holds only country, province and city, one level fewer than the four codes above.
	 */
	private IpArea ipArea;
	private PoiArea poiArea;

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
	public String getAreaCode() {
		return areaCode;
	}
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
	public IpArea getIpArea() {
		return ipArea;
	}
	public void setIpArea(IpArea ipArea) {
		this.ipArea = ipArea;
	}
	public PoiArea getPoiArea() {
		return poiArea;
	}
	public void setPoiArea(PoiArea poiArea) {
		this.poiArea = poiArea;
	}
}
