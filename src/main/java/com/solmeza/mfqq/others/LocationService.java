/*
 * Wraps one Baidu LocationClient that is configured once in the constructor. Callers register
 * listeners, call start, and later call stop and unregister. start and stop check isStarted first,
 * so repeated calls neither restart nor double-stop the client.
 */
package com.solmeza.mfqq.others;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位客户端的封装（百度经纬度、带地址、每30秒定位一次）
 */
public class LocationService {
	private final LocationClient client;

	public LocationService(Context context) {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// The scan span is in milliseconds, so 30000 asks for a new fix every 30 seconds after
		// start.
		option.setScanSpan(30000);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		client = new LocationClient(context, option);
	}

	public boolean registerListener(BDLocationListener listener) {
		if (listener == null) {
			return false;
		}
		client.registerLocationListener(listener);
		return true;
	}

	public void start() {
		if (!client.isStarted()) {
			client.start();
		}
	}

	public void unregisterListener(BDLocationListener listener) {
		if (listener != null) {
			client.unRegisterLocationListener(listener);
		}
	}

	public void stop() {
		if (client.isStarted()) {
			client.stop();
		}
	}
}
