/*
 * Wraps a Baidu LocationClient. The constructor initializes the map SDK and posts a toast message
 * when coarse-location permission is missing. registerLocationListener builds the client options,
 * creates or replaces the client with this object as its listener, and starts it. Each fix arrives
 * in onReceiveLocation, which stores it and forwards it to the caller's listener only when the
 * position changed. The getters read that stored fix, and locationStart, locationStop and
 * unregisterLocationListener act on the client made by registerLocationListener.
 */
package com.bellebex.ultimatefram.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.bellebex.ultimatefram.app.UltimateService;

/**
 * 百度地图定位帮助类
 */
public class BaiduLocationHelper implements BDLocationListener {
    /**
     * Interval between location requests in milliseconds (30 s), passed to setScanSpan.
     */
    public static final int DEFAULT_SCAN_SPAN = 30000;
    private final Context context;
    private LocationClient locationClient;
    private LocationClientOption locationOption;
    private BDLocation location;
    private OnReceiveLocationListener locationListener;

    /**
     * 初始化百度地图SDK，未获得定位权限时发送提示消息。
     */
    public BaiduLocationHelper(Context context) {
        this.context = context;
        SDKInitializer.initialize(context);

        if (!UltimateService.checkSelfHasPermissionIfNeed(context, "android.permission.ACCESS_COARSE_LOCATION")) {
            MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, "请开启定位权限!", null),
                    MessageHandler.WHAT_TOAST);
        }
    }

    public BaiduLocationHelper registerLocationListener(OnReceiveLocationListener locationListener) {
        locationOption = new LocationClientOption();
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        locationOption.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
        locationOption.setScanSpan(DEFAULT_SCAN_SPAN);
        locationOption.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        locationOption.setOpenGps(true);// 打开GPS
        locationOption.setNeedDeviceDirect(true); // 返回的定位结果包含手机机头的方向

        // An earlier client is detached and stopped before it is replaced, so repeated
        // registration does not leave a second client delivering fixes to this object.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
            locationClient.stop();
        }
        locationClient = new LocationClient(context, locationOption);
        this.locationListener = locationListener;
        locationClient.registerLocationListener(this);

        locationStart();

        return this;
    }

    public void unregisterLocationListener() {
        // Needs registerLocationListener to have run first, since locationClient is null until
        // then.
        locationClient.unRegisterLocationListener(this);
    }

    public void locationStart() {
        // The isStarted check keeps start() from being called on a client that is already running;
        // without a prior registerLocationListener this does nothing.
        if (locationClient != null && !locationClient.isStarted()) {
            locationClient.start();
        }
    }

    public void locationStop() {
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    public void registerReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        context.registerReceiver(receiver, iFilter);
    }

    public String getTime() {
        // location stays null until onReceiveLocation accepts a first fix, so this and the other
        // getters are usable only after that.
        return location.getTime();
    }

    public int getLocType() {
        return location.getLocType();
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getRadius() {
        return location.getRadius();
    }

    public float getSpeed() {
        return location.getSpeed();
    }

    public float getSatelliteNumber() {
        return location.getSatelliteNumber();
    }

    public String getAddrStr() {
        return location.getAddrStr();
    }

    public void setLocationScanSpan(int span) {
        // Works on the option object created in registerLocationListener, so that call must come
        // first.
        locationOption.setScanSpan(span);
    }

    /**
     * Filters updates against the last stored fix: the first non-null fix is always stored and
     * forwarded, and later ones only if latitude or longitude differs exactly. For example, a
     * repeat of the same coordinates is dropped and does not replace the stored fix. With no
     * caller listener set, nothing is stored.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        // 仅在位置发生变化时回调
        if (locationListener != null && location != null
                && (this.location == null ||
                (this.location.getLatitude() != location.getLatitude()
                        || this.location.getLongitude() != location.getLongitude()))) {
            this.location = location;
            locationListener.onReceiveLocation(location);
        }
    }

    public interface OnReceiveLocationListener {
        void onReceiveLocation(BDLocation location);
    }

}
