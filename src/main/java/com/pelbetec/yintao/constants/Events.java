/*
 * Defines the city-change event name, whose value is its own identifier.
 */
package com.pelbetec.yintao.constants;

public interface Events {
	//切换城市
	String EVENT_CHANGE_CITY = "EVENT_CHANGE_CITY";
}
