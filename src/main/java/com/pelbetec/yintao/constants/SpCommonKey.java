/*
 * Keys under which ShUtil saves the located, last-visited and current city names in default shared
 * preferences.
 */
package com.pelbetec.yintao.constants;

public interface SpCommonKey {
	//定位城市名称字段key
	String LOCATION_CITY_NAME = "LOCATION_CITY_NAME";
	//最后访问的城市字段key
	String LAST_CITY_NAME = "LAST_CITY_NAME";
	//当前使用的城市字段key
	String CURRENT_CITY_NAME = "CURRENT_CITY_NAME";
}
