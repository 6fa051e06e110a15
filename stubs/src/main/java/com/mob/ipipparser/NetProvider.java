package com.mob.ipipparser;

/**
 * Stand-in for the IP database reader's result, which no registry here serves: the place and
 * provider of one IP range.
 */
public class NetProvider {
	private final String country;
	private final String province;
	private final String city;
	private final String provider;

	public NetProvider(String country, String province, String city, String provider) {
		this.country = country;
		this.province = province;
		this.city = city;
		this.provider = provider;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getProvider() {
		return provider;
	}
}
