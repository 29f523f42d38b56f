/*
 * Static helpers over the default SharedPreferences of the ShApplication instance. They store
 * three city names (located, last visited, current) and turn each back into a City through
 * CityHelper. Each getter returns null when nothing is stored or the stored name is not in
 * CityHelper's map. setLocationCity saves only names found there, while the other setters take a
 * City and save its name.
 */
package com.pelbetec.yintao.util;

import static com.pelbetec.yintao.constants.SpCommonKey.CURRENT_CITY_NAME;
import static com.pelbetec.yintao.constants.SpCommonKey.LAST_CITY_NAME;
import static com.pelbetec.yintao.constants.SpCommonKey.LOCATION_CITY_NAME;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelbetec.yintao.common.ShApplication;
import com.pelbetec.yintao.constants.Configs;
import com.pelbetec.yintao.entity.City;

/**
 * ShUtil.java 工具类，主要提供一些便捷函数
 */
public class ShUtil {

	public static ShApplication getApplication() {
		return ShApplication.getInstance();
	}

	public static Context getApplicationContext() {
		return getApplication().getApplicationContext();
	}

	public static SharedPreferences getDefaultSharedPreferences() {
		// Each call fetches the preferences through ShApplication.getInstance, so the application
		// instance must already be available.
		return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	}

	/**
	 * 获取定位城市名称
	 * 
	 * @return City
	 */
	public static City getLocationCity() {
		String nowCityName = getDefaultSharedPreferences().getString(LOCATION_CITY_NAME, null);
		// Nothing stored gives a null name, which returns null.
		return CityHelper.getCityByName(nowCityName);
	}

	/**
	 * 设置定位城市名称
	 * 
	 * @return boolean
	 */
	public static boolean setLocationCity(String cityName) {
		City city = CityHelper.getCityByName(cityName);
		boolean saved = false;
		// An unknown name returns false and keeps the earlier value. "新昌" is saved and returns
		// true, while "北京" is not saved.
		if (city != null) {
			// commit writes synchronously before returning.
			getDefaultSharedPreferences().edit().putString(LOCATION_CITY_NAME, cityName).commit();
			saved = true;
		}
		return saved;
	}

	/**
	 * getDefaultCity 获取默认城市，用于定位失败时使用
	 */
	public static City getDefaultCity() {
		// Non-null only while Configs.DEFAULT_CITY matches a key in CityHelper.
		return CityHelper.getCityByName(Configs.DEFAULT_CITY);
	}

	/**
	 * getLastCity 获取最后访问的城市
	 */
	public static City getLastCity() {
		String lastCityName = getDefaultSharedPreferences().getString(LAST_CITY_NAME, null);
		return CityHelper.getCityByName(lastCityName);
	}

	/**
	 * setLastCity 设置最后访问的城市
	 */
	public static void setLastCity(City city) {
		// city must be non-null, since its name is read directly.
		getDefaultSharedPreferences().edit().putString(LAST_CITY_NAME, city.getName()).commit();
	}

	/**
	 * getCurrentCity 获取APP使用的城市
	 */
	public static City getCurrentCity() {
		String currentCityName = getDefaultSharedPreferences().getString(CURRENT_CITY_NAME, null);
		return CityHelper.getCityByName(currentCityName);
	}

	/**
	 * setCurrentCity 设置APP使用的城市
	 */
	public static void setCurrentCity(City city) {
		getDefaultSharedPreferences().edit().putString(CURRENT_CITY_NAME, city.getName()).commit();
	}
	
	public static void clearCurrentCity() {
		// After removal getCurrentCity returns null until a new current city is set.
		getDefaultSharedPreferences().edit().remove(CURRENT_CITY_NAME).commit();
	}
}
