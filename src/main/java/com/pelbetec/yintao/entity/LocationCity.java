package com.pelbetec.yintao.entity;

/**
 * The located city's row in the city list; the city is null when locating failed.
 */
public class LocationCity {
	private City city;

	public LocationCity(City city) {
		this.city = city;
	}

	public City getCity() {
		return city;
	}
}
