// Stand-in of the Baidu location SDK: reports a position taken from a setting instead of GPS or network.
// The position is, first found first: SharedPreferences "baidu_location" keys "latitude"/"longitude"/"address",
// then manifest meta-data "location_latitude"/"location_longitude"/"location_address", else Jingjiang, Jiangsu
// (32.01 N, 120.27 E). start() delivers one fix to the registered listeners on the main looper; the address is only
// given when the option asks for it.
package com.baidu.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private static final String PREFERENCES = "baidu_location";
    private static final double DEFAULT_LATITUDE = 32.01;
    private static final double DEFAULT_LONGITUDE = 120.27;
    private static final String DEFAULT_ADDRESS = "中国江苏省泰州市靖江市";
    private static final float RADIUS = 30;

    private final Context context;
    private final LocationClientOption option;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context, LocationClientOption option) {
        this.context = context.getApplicationContext();
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started)
            return;
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started)
                    return;
                BDLocation location = currentLocation();
                for (BDLocationListener listener : new ArrayList<>(listeners))
                    listener.onReceiveLocation(location);
            }
        });
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    private BDLocation currentLocation() {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        Bundle metaData = null;
        try {
            metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        String latitude = setting(prefs, "latitude", metaData, "location_latitude");
        String longitude = setting(prefs, "longitude", metaData, "location_longitude");
        String address = setting(prefs, "address", metaData, "location_address");
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        return new BDLocation(time, BDLocation.TypeGpsLocation,
                latitude != null ? Double.parseDouble(latitude) : DEFAULT_LATITUDE,
                longitude != null ? Double.parseDouble(longitude) : DEFAULT_LONGITUDE,
                RADIUS, option != null && option.isNeedAddress ? (address != null ? address : DEFAULT_ADDRESS) : null);
    }

    private static String setting(SharedPreferences prefs, String key, Bundle metaData, String metaKey) {
        Object value = prefs.getAll().get(key);
        if (value == null && metaData != null)
            value = metaData.get(metaKey);
        return value != null ? String.valueOf(value) : null;
    }
}
