package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocationListener: told of each fix.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
