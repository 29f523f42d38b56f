/*
 * Holds a fixed table of cities keyed by name, each with a letter group, name and portal URL, and
 * some marked hot. getMaps builds the table on first use. getCityByName looks a city up by its
 * exact name, which is how ShUtil turns stored names back into City objects.
 */
package com.pelbetec.yintao.util;

import com.pelbetec.yintao.entity.City;

import java.util.HashMap;
import java.util.Map;

public class CityHelper {
	private static Map<String, City> maps;

	public static Map<String, City> getMaps() {
		// Built once on first access and reused after that.
		if (maps == null) {
			maps = new HashMap<String, City>();
			addToMap(new City("Q", "衢州", "http://quzhoushi.cityportal.example/"));
			addToMap(new City("X", "新昌", "http://xinchang.cityportal.example/").setHot(true));
			addToMap(new City("H", "杭州市", "http://xinchang.cityportal.example/").setHot(true));
			addToMap(new City("H", "海宁", "http://haining.cityportal.example/"));
			addToMap(new City("N", "宁海", "http://ninghai.cityportal.example/"));
			addToMap(new City("J", "嘉善", "http://jiashanxian.cityportal.example/"));
			addToMap(new City("X", "象山", "http://xiangshanxian.cityportal.example/"));
			addToMap(new City("Y", "余姚", "http://yuyaoshi.cityportal.example/"));
			addToMap(new City("S", "嵊州", "http://shengzhou.cityportal.example/"));
			addToMap(new City("Z", "诸暨", "http://zhuji.cityportal.example/"));
			addToMap(new City("Z", "舟山", "http://zhoushan.cityportal.example/"));
		}
		return maps;
	}

	private static void addToMap(City city) {
		// Keyed by name, so a second city with the same name would replace the first.
		maps.put(city.getName(), city);
	}

	public static City getCityByName(String cityName) {
		Map<String, City> map = getMaps();
		// Only an exact match succeeds: "新昌" returns its City, while "杭州" without "市", or null,
		// returns null.
		return map.get(cityName);
	}
}
