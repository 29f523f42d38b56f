package com.pelbetec.yintao.common;

import android.app.Application;

/**
 * The app's Application; ShUtil reaches the preferences through the running instance.
 */
public class ShApplication extends Application {
	private static ShApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static ShApplication getInstance() {
		return instance;
	}
}
