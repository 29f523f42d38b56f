package com.pelbetec.yintao.entity;

import java.util.Comparator;

/**
 * A supported city: its group letter, display name and page URL.
 */
public class City {
	private String first;
	private String name;
	private String url;
	private boolean hot;

	public City(String first, String name, String url) {
		this.first = first;
		this.name = name;
		this.url = url;
	}

	public String getFirst() {
		return first;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public boolean isHot() {
		return hot;
	}

	public City setHot(boolean hot) {
		this.hot = hot;
		return this;
	}

	/**
	 * Orders by first, so cities with the same first value stay together.
	 */
	public static class CityCompare implements Comparator<City> {
		@Override
		public int compare(City lhs, City rhs) {
			return lhs.getFirst().compareTo(rhs.getFirst());
		}
	}
}
