package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation (a device and a server, not rebuilt): one fix,
 * with or without an address.
 */
public class BDLocation {
	private final String city;

	public BDLocation(String city) {
		this.city = city;
	}

	public boolean hasAddr() {
		return city != null;
	}

	public String getCity() {
		return city;
	}
}
