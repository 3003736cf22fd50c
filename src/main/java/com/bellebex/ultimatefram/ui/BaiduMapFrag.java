/*
 * Shows a Baidu map inside a fragment in one of three modes chosen by an argument: plain display,
 * picking a point by tapping, or handing navigation off to the Baidu Maps app.
 * setCustomContentView reads the target coordinates, builds the MapView and marks the target.
 * initEvent then sets up the title bar, zoom, location listener and SDK broadcast receiver.
 * onReceiveLocation tracks the device position and enables the right title button, which either
 * starts navigation or returns a result Intent with coordinates and an address. Location updates
 * run between onResume and onPause, and the listener, map and receiver are released in onDestroy.
 */
package com.bellebex.ultimatefram.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.BaiduLocationHelper;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.dialog.IOSProgressDialog;

import java.util.Map;

/**
 * 自定义百度地图
 */
public class BaiduMapFrag extends UltimateNetFrag implements BaiduLocationHelper.OnReceiveLocationListener{

    /** 传入经纬度的key */
    public static final String SPEC_LATITUDE = "d_latitude";

    public static final String SPEC_LONGITUDE = "d_longitude";

    public static final String SPEC_ADDRESS = "s_address";

    /** 传入地图类型 的key */
    public static final String BAIDU_MAP_TYPE = "s_baidu_map_type";

    /** 直接展示地图 */
    public static final String MAP_TYPE_NORMAL = "s_map_type_normal";

    /** 选择位置 */
    public static final String MAP_TYPE_SELECT = "s_map_type_select";

    /** 导航 */
    public static final String MAP_TYPE_NAVIGATION = "s_map_type_navi";

    /**
     * Zoom level used both for the initial zoom in initEvent and when centring on the device's
     * first fix.
     */
    protected static final float MAP_ZOOM = 17;

    /**
     * Request code passed with every result this fragment sets.
     */
    public static final int REQUEST_CODE = 110;

    /**
     * Holds one of the MAP_TYPE_ values read from the arguments; initEvent, onRightClickListener
     * and clearOverlay all branch on it.
     */
    protected String mBaiduMapType;

    protected BaiduLocationHelper mBaiduLocationHelper;

    protected MapView mMapView;

    protected BaiduMap mBaiduMap;

    /**
     * Last device position from the location helper; it stays 0 until the first fix, and
     * onReceiveLocation uses 0/0 to detect that first fix.
     */
    protected double mLatitude;

    protected double mLongitude;

    protected String mAddressName;

    /**
     * Target point from the arguments, or the point last tapped in select mode; a coordinate of 0
     * is treated as no target.
     */
    protected double mSpecLatitude;

    protected double mSpecLongitude;

    protected String mSpecAddressName;

    /**
     * Registered in initEvent and unregistered in onDestroy.
     */
    protected BaiduSDKReceiver mBaiduReceiver;

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public View setCustomContentView() {
        mBaiduLocationHelper = new BaiduLocationHelper(getContext().getApplicationContext());
        // The double casts unbox the argument values, so both coordinates must be passed as
        // doubles.
        Map<String,Object> argument = getArgument(SPEC_LATITUDE,SPEC_LONGITUDE,SPEC_ADDRESS,BAIDU_MAP_TYPE);
        mSpecLatitude = (double)argument.get(SPEC_LATITUDE);
        mSpecLongitude = (double)argument.get(SPEC_LONGITUDE);
        mSpecAddressName = (String) argument.get(SPEC_ADDRESS);
        mBaiduMapType = (String) argument.get(BAIDU_MAP_TYPE);
        BaiduMapOptions baiduMapOptions = new BaiduMapOptions();
        // With no usable target (either coordinate 0), a progress dialog waits for the first
        // location fix; otherwise the map opens centred on the target.
        if (mSpecLatitude == 0 || mSpecLongitude == 0)
            showProgress(0);
        else {
            LatLng target = new LatLng(mSpecLatitude, mSpecLongitude);
            baiduMapOptions.mapStatus(new MapStatus.Builder().target(target).build());
        }
        mMapView = new MapView(getContext(), baiduMapOptions);
        mBaiduMap = mMapView.getMap();
        // 设置定位图层的显示方式
        MyLocationConfiguration locationConfiguration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
        mBaiduMap.setMyLocationConfigeration(locationConfiguration);
        mBaiduMap.setMyLocationEnabled(true);
        // The target marker is drawn when either coordinate is non-zero.
        if (mSpecLatitude != 0 || mSpecLongitude != 0){
            addOverlay(mSpecLatitude,mSpecLongitude);
        }
        mMapView.setClickable(true);
        mMapView.setLongClickable(true);
        return mMapView;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_location_message);
        // The right button stays disabled until onReceiveLocation gets the first fix.
        setFlexRightTextEnable(false);
        switch (mBaiduMapType){
            case MAP_TYPE_NAVIGATION:
                setFlexRightText(getString(R.string.text_navigation));
                break;
            // Select mode has no break, so after installing the tap listener it falls through and
            // its right button also gets the send label.
            case MAP_TYPE_SELECT:
                mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        setSelectedLocation(latLng, "");
                    }
                    @Override
                    public boolean onMapPoiClick(MapPoi mapPoi) {
                        setSelectedLocation(mapPoi.getPosition(),mapPoi.getName());
                        return false;
                    }
                    // Each tap replaces the chosen point and its single marker; a plain map tap
                    // leaves an empty name, while a POI tap keeps the POI's name.
                    private void setSelectedLocation(LatLng latLng,String name){
                        mSpecLatitude = latLng.latitude;
                        mSpecLongitude = latLng.longitude;
                        mSpecAddressName = name;
                        clearOverlay();
                        addOverlay(latLng);
                    }
                });
            default:
                setFlexRightText(getString(R.string.text_send));
                break;
        }
        // Only the zoom changes here, not the centre, so a target set in setCustomContentView
        // stays in view.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(MAP_ZOOM);
        mBaiduMap.setMapStatus(msu);
        mBaiduLocationHelper.registerLocationListener(this);
        mBaiduReceiver = new BaiduSDKReceiver();
        // The receiver is registered through the helper and later unregistered directly on the
        // context in onDestroy.
        mBaiduLocationHelper.registerReceiver(getContext(), mBaiduReceiver);
    }

    @Override
    public void onShowProgress(IOSProgressDialog dialog, int id) {
        dialog.setMessage(getString(R.string.text_making_sure_your_location)).addOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// A back key-down while waiting for the first fix leaves the fragment; returning
				// false still lets the dialog handle the key.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
                    popBackStack();
				return false;
			}
		});
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Evaluated before the fields are overwritten, so it is true only while both stored
        // coordinates are still 0, that is, on the first fix.
        boolean firstFix = mLatitude == 0 && mLongitude == 0;
        mLatitude = bdLocation.getLatitude();
        mLongitude = bdLocation.getLongitude();
        mAddressName = bdLocation.getAddrStr();
        mBaiduMap.setMyLocationData(new MyLocationData.Builder().accuracy(bdLocation.getRadius())
                .latitude(mLatitude).longitude(mLongitude).build());
        // The camera moves to the device only once, and only when no target was given, so later
        // fixes never pull the view away from the target.
        if (firstFix && (mSpecLatitude == 0 || mSpecLongitude == 0))
            updateMapStatus(new LatLng(mLatitude, mLongitude));
        setFlexRightTextEnable(true);
        dismissProgress();
    }

    @Override
    public void onRightClickListener() {
        // In select mode each coordinate falls back to the helper's current value on its own when
        // it is 0; for example, a selection of (0, 116.4) returns the helper's latitude with 116.4
        // and the last chosen name. Default mode returns the helper's current position and
        // address.
        switch (mBaiduMapType){
            case MAP_TYPE_NAVIGATION:
                openBaiduNavigation();
                break;
            case MAP_TYPE_SELECT:
                Intent intent = new Intent();
                intent.putExtra(SPEC_LATITUDE,mSpecLatitude == 0 ? mBaiduLocationHelper.getLatitude() : mSpecLatitude);
                intent.putExtra(SPEC_LONGITUDE,mSpecLongitude == 0 ? mBaiduLocationHelper.getLongitude() : mSpecLongitude);
                intent.putExtra(SPEC_ADDRESS,mSpecAddressName);
                setResult(REQUEST_CODE,Activity.RESULT_OK,intent);
                break;
            default:
                intent = new Intent();
                intent.putExtra(SPEC_LATITUDE,mBaiduLocationHelper.getLatitude());
                intent.putExtra(SPEC_LONGITUDE,mBaiduLocationHelper.getLongitude());
                intent.putExtra(SPEC_ADDRESS,mBaiduLocationHelper.getAddrStr());
                setResult(REQUEST_CODE,Activity.RESULT_OK,intent);
                break;
        }
    }

    /**
     * 初始化起点终点，跳转百度地图app
     *
     */
    private void openBaiduNavigation() {
        // The start is the last device fix and the end is the target point.
        LatLng startPoint = new LatLng(mLatitude,mLongitude);
        LatLng endPoint = new LatLng(mSpecLatitude,mSpecLongitude);
        NaviParaOption para = new NaviParaOption();
        para.startPoint(startPoint);
        para.startName(mAddressName);
        para.endPoint(endPoint);
        para.endName(mSpecAddressName);
        try {
            BaiduMapNavigation.openBaiduMapNavi(para, getContext());
        } catch (BaiduMapAppNotSupportNaviException e) {
            // When the Baidu Maps app cannot navigate, an alert asking the user to install or
            // update it is shown.
            showDialog(1,null,null);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args,Object value) {
		// The id is ignored, so any showDialog call from this fragment gets this same alert.
		return new IOSAlertDialog(getContext()).setSingleOk(true).setTitle("您尚未安装百度地图app或app版本过低,请先安装或更新!");
    }

    /**
     * 通过经纬度创建地图标记
     */
    private MarkerOptions createMarkerOptions(LatLng ll,int drawableId){
        // Markers use the given drawable and grow in as they appear.
        return new MarkerOptions().position(ll).icon(BitmapDescriptorFactory
                .fromResource(drawableId)).zIndex(4).animateType(MarkerOptions.MarkerAnimateType.grow);
    }

    /**
     * Removes every overlay; in navigation mode the destination marker is put back right away so
     * it survives the clear.
     */
    protected void clearOverlay(){
        // 清除所有图层
        mBaiduMap.clear();
        if (mBaiduMapType.equals(MAP_TYPE_NAVIGATION) && (mSpecLatitude != 0 || mSpecLongitude != 0)){
            addOverlay(mSpecLatitude,mSpecLongitude);
        }
    }

    protected void addOverlay(double latitude, double longitude){
        LatLng latlng = new LatLng(latitude, longitude);
        addOverlay(latlng);
    }

    protected void addOverlay(LatLng latlng){
        MarkerOptions option = createMarkerOptions(latlng, R.drawable.icon_marka);
        mBaiduMap.addOverlay(option);
    }

    protected void addOverlay(LatLng latlng,int resId){
        MarkerOptions option = createMarkerOptions(latlng, resId);
        mBaiduMap.addOverlay(option);
    }

    /**
     * 添加由自定义布局生成的覆盖物
     * @param resInflateId inflate的自定义布局
     */
    protected Overlay addOverlayFrag(Activity activity, LatLng ll, int resInflateId, String title) {
        // The layout must contain a TextView with id tv_title, which receives the title before the
        // view is turned into the marker icon.
        View view = activity.getLayoutInflater().inflate(resInflateId, null, false);
        TextView tvWindowTitle = (TextView) view.findViewById(R.id.tv_title);
        tvWindowTitle.setText(title);
        MarkerOptions options = new MarkerOptions().position(ll)
                .icon(BitmapDescriptorFactory.fromView(view));
        return mBaiduMap.addOverlay(options);
    }

    protected void updateMapStatus(LatLng ll){
        // Moves to the point at MAP_ZOOM with an animation.
        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLngZoom(ll, MAP_ZOOM);
        mBaiduMap.animateMapStatus(u);
    }

    @Override
    public void onPause() {
        // Progress is dismissed and location updates stop so that no fix arrives while the
        // fragment is paused.
        dismissProgress();
        mMapView.onPause();
        //活动暂停时停止定位服务
        mBaiduLocationHelper.locationStop();
        super.onPause();
    }

    @Override
    public void onResume() {
        // The MapView follows the fragment's lifecycle, and location updates resume with it.
        mMapView.onResume();
        mBaiduLocationHelper.locationStart();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stops updates, detaches this listener, destroys the map view and unregisters the SDK
        // receiver before the base class runs.
        mBaiduLocationHelper.locationStop();
        //退出时销毁定位
        mBaiduLocationHelper.unregisterLocationListener();
        mMapView.onDestroy();
        getContext().unregisterReceiver(mBaiduReceiver);
        super.onDestroy();
    }

    @Override
    public void onConnComplete(String url, int action, Object[] args) {
    }

    /**
     * 构造广播监听类，监听 SDK key 验证以及网络异常广播
     */
    public class BaiduSDKReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            // Compares the broadcast action with the SDK's key-check and network-error actions and
            // turns each into a toast; other actions are ignored.
            if (s.equals("permission check error")) {
                sendMessage(null,getString(R.string.text_key_error_please_check),null,MessageHandler.WHAT_TOAST);
            } else if (s.equals("network error")) {
                sendMessage(null,getString(R.string.text_network_error),null,MessageHandler.WHAT_TOAST);
            }
        }
    }
}
