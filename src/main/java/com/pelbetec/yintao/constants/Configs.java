/*
 * Holds the fallback city name; ShUtil.getDefaultCity resolves it only if CityHelper has that
 * exact key.
 */
package com.pelbetec.yintao.constants;

public interface Configs {
	//默认城市
	String DEFAULT_CITY = "新昌";
}
