/*
 * Shows the splash screen, asks the Baidu location client for a fix with address details, and then
 * opens IndexActivity. onCreate records startTime and calls locate. Each location callback stores
 * the city name through ShUtil.setLocationCity when an address is present. It then works out how
 * much of the MAX_WAIT milliseconds is left and passes that to delayShowIndex. delayShowIndex
 * either runs showIndex at once or posts it, so the splash stays up at least MAX_WAIT ms after
 * creation. onDestroy stops the location client.
 */
package com.pelbetec.yintao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.analytics.MobclickAgent;
import com.pelbetec.yintao.base.BaseActivity;
import com.pelbetec.yintao.util.ShUtil;

public class StartActivity extends BaseActivity {
	private long startTime;
	private int MAX_WAIT = 1000;
	private LocationClient mLocationClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		MobclickAgent.updateOnlineConfig(this);
		// Taken before locate so the minimum wait is counted from screen creation rather than from
		// the first fix.
		startTime = System.currentTimeMillis();
		locate();
	}

	private void locate() {
		mLocationClient = new LocationClient(getApplicationContext());// 声明LocationClient类
		mLocationClient.registerLocationListener(new MyLocationListener());// 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	@Override
	protected void onDestroy() {
		// The splash needs no more fixes once it closes.
		mLocationClient.stop();
		super.onDestroy();
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A fix without an address still moves on to the index screen; setLocationCity also
			// ignores names missing from CityHelper's map.
			if (null != location && location.hasAddr()) {
				String city = location.getCity();
				ShUtil.setLocationCity(city);
			}
			// Remaining wait: with startTime 0 and a callback at 300 ms, left = 1000 + 0 - 300 =
			// 700, so the index opens 700 ms later. A callback at 1500 ms gives -500, so it opens
			// at once.
			int left = (int) (MAX_WAIT + startTime - System.currentTimeMillis());
			delayShowIndex(left);
		}
	}
	
	private void delayShowIndex(int time){
		if(time <= 0){
			showIndex();
		}else{
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showIndex();
				}
			}, time);
		}
	}
	
	private void showIndex(){
		startActivity(new Intent(StartActivity.this, IndexActivity.class));
		// finish takes the splash off the back stack, so Back from the index screen does not
		// return here.
		finish();
	}
}
