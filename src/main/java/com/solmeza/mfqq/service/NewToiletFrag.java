/*
 * Shows public toilets from the server on a Baidu map and offers navigation from the device's
 * position to a tapped marker. initEvent wires the map listeners, the one-item action dialog and
 * location updates, then requests the toilet list. onConnComplete stores that list and recenters
 * the map on its first entry. Markers for the list are built in onMapStatusChangeFinish, and only
 * while no scenery markers exist. onReceiveLocation keeps the start point current, a marker tap
 * stores the destination, and choosing the dialog item opens NativeDialog with both; list
 * coordinates pass through map_tx2bd_lat and map_tx2bd_lon before they are placed.
 */
package com.solmeza.mfqq.service;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.BaiduMapFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.service.jinlai.WatchMapFrag1;
import com.solmeza.mfqq.util.nav.Location;
import com.solmeza.mfqq.util.nav.NativeDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class NewToiletFrag extends WatchMapFrag1 implements IOSListDialog.OnIOSItemClickListener, BaiduMap.OnMapStatusChangeListener {
    /**
     * Zoom level applied once in initEvent, before any location or list data arrives.
     */
    protected static final float MAP_ZOOM = 12.5f;
    /**
     * Dialog entries; onIOSItemClick acts on position 0, so the order here decides which entry
     * starts navigation.
     */
    public static final String[] arr = {"导航到该公厕"};
    IOSListDialog iosListDialog;
    /**
     * Toilet records parsed in onConnComplete; each map holds the keys id, name, longitude,
     * latitude, title, content, zone_id and address, with coordinates read back through toString.
     */
    List<Map<String, Object>> sceneryList = new ArrayList<>();
    List<Overlay> zoneOverlays = new ArrayList<>();
    /**
     * Markers built from sceneryList in the same order, so a marker's index here is the index of
     * its record.
     */
    List<Overlay> sceneryOverlays = new ArrayList<>();
    /**
     * Position of the last tapped marker; navigation requires it together with loc_start.
     */
    private LatLng loc_end;
    public Location loc_aim;
    public Location loc_now;

    /**
     * Device position from the latest location fix, set at the same time as loc_now.
     */
    private LatLng loc_start;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        initOritationListener();
        // In select mode a tap on the map or a POI moves the chosen point; with no break, that
        // case also runs default and clears the right text.
        switch (mBaiduMapType) {
            case "s_map_type_navi":
                setFlexRightText(getString(R.string.text_navigation));
                break;
            case "s_map_type_select":
                mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        recordLocation(latLng, "");
                    }

                    @Override
                    public boolean onMapPoiClick(MapPoi mapPoi) {
                        recordLocation(mapPoi.getPosition(), mapPoi.getName());
                        return false;
                    }

                    // Stores the tapped point in the spec fields, which onReceiveLocation reads to
                    // redraw it, and keeps a single overlay by clearing before adding; a plain map
                    // tap records an empty name.
                    private void recordLocation(LatLng latLng, String nameTitle) {
                        mSpecLatitude = latLng.latitude;
                        mSpecLongitude = latLng.longitude;
                        mSpecAddressName = nameTitle;
                        clearOverlay();
                        addOverlay(latLng);
                    }
                });
            default:
                setFlexRightText("");
                break;
        }
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(MAP_ZOOM);
        mBaiduMap.setMapStatus(msu);
        mBaiduLocationHelper.registerLocationListener(this);
        mBaiduLocationHelper.registerReceiver(getContext(), mBaiduReceiver = new BaiduMapFrag.BaiduSDKReceiver());
        sbutton.setVisibility(View.GONE);

        // Guarded so a repeated initEvent on the same instance reuses the existing dialog.
        if (iosListDialog == null) {
            iosListDialog = new IOSListDialog(getActivity());
        }

        //填充数据
        List<String> listName = Arrays.asList(arr);
        for (String info : listName) {
            iosListDialog.addListItem(info, Color.parseColor("#333333"));
        }
        iosListDialog.setCanceledOnTouchOutside(true);
        iosListDialog.setOnIOSItemClickListener(this);
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Markers outside sceneryOverlays, such as the one from addOverlay, still open the
                // dialog but leave its tag unchanged.
                if (sceneryOverlays.contains(marker)) {
                    int index = sceneryOverlays.indexOf(marker);
                    iosListDialog.setTag(index);
                }
                iosListDialog.show();
                loc_end = marker.getPosition();
                loc_aim = new Location(loc_end.latitude, loc_end.longitude, "");

                return false;
            }
        });
        mBaiduMap.setOnMapStatusChangeListener(this);
        // 获取公厕列表
        openUrl(Cons.URL.BASE + "/service/toilet/index",
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 1);
    }

    @Override
    public void onConnComplete(String json, int i, Object[] objs) {
        switch (i) {
            // Code 1 is the toilet list request made at the end of initEvent; the whole list is
            // replaced, but markers already built stay as they are because addSceneryFrag only
            // fills an empty overlay list.
            case 1:
                sceneryList = JsonFormat.formatArray(JsonFormat.formatJson(json, "list").get("list"), new String[]{"id", "name", "longitude", "latitude", "title", "content", "zone_id", "address"});
                if (sceneryList.size() > 0) {
                    // Centers on the first toilet only; each coordinate is converted by two calls
                    // that run the same computation, one keeping latitude and one longitude.
                    LatLng ll = new LatLng(map_tx2bd_lat(Double.valueOf(sceneryList.get(0).get("latitude").toString()), Double.valueOf(sceneryList.get(0).get("longitude").toString())),
                            map_tx2bd_lon(Double.valueOf(sceneryList.get(0).get("latitude").toString()), Double.valueOf(sceneryList.get(0).get("longitude").toString())));
                    MapStatusUpdate u = MapStatusUpdateFactory
                            .newLatLng(ll);
                    mBaiduMap.animateMapStatus(u);
                    mBaiduMap.setMapStatus(u);
                }
                break;
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        dismissProgress();
        // map view 销毁后不在处理新接收的位置
        if (bdLocation == null || mMapView == null) {
            return;
        }
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(bdLocation.getRadius())
                .direction(mXDirection)
                .latitude(bdLocation.getLatitude())
                .longitude(bdLocation.getLongitude()).build();
        mCurrentAccracy = bdLocation.getRadius();
        mBaiduMap.setMyLocationData(locData);
        mCurrentLantitude = bdLocation.getLatitude();
        mCurrentLongitude = bdLocation.getLongitude();
        // loc_start and loc_now are refreshed on every fix, so navigation starts from the latest
        // known position.
        loc_start = new LatLng(mCurrentLantitude, mCurrentLongitude);

        loc_now = new Location(bdLocation.getLatitude(), bdLocation.getLongitude(), bdLocation.getAddrStr());
        // add marker overlay
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_myself);
        MyLocationConfiguration config = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true,
                mCurrentMarker);
        mBaiduMap.setMyLocationConfigeration(config);

        // A zero in either coordinate means no point has been chosen; when one has, its overlay is
        // added again on each fix.
        if (mSpecLatitude != 0 && mSpecLongitude != 0) {
            addOverlay(mSpecLatitude, mSpecLongitude);
        }
    }

    @Override
    public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView view, int position, Object payload) {
        switch (position) {
            case 0://导航到
                // Navigation needs both a tapped destination and at least one location fix;
                // otherwise the tap does nothing.
                if (isEmpty(loc_end) || isEmpty(loc_start))
                    return;
                Log.d("SDsdsdsd", loc_end.toString() + "?" + loc_start.toString());
                if (loc_end != null && loc_now.getStringLatLng() != null && loc_now.getStringLngLat() != null) {
                    // NativeDialog receives loc_aim, built in the marker handler from the same
                    // position as loc_end.
                    final NativeDialog msgDialog = new NativeDialog(getActivity(), loc_now, loc_aim);
                    msgDialog.show();
                }
                break;
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        Log.d("SceneFrag", "缩放级别是：zoom" + mapStatus.zoom);
        // Each finished map move removes zone overlays and makes sure toilet markers exist; this
        // is where markers first appear once the list has loaded.
        clearZoneFrag();
        addSceneryFrag();
    }

    //放入景点
    private void addSceneryFrag() {
        // Markers are built once: after the first non-empty build, later list replies leave them
        // unchanged, while an empty list adds nothing and the next move tries again.
        if (sceneryOverlays.isEmpty()) {
            // Marker
            for (Map<String, Object> data : sceneryList) {
                // Each marker uses layout bdmap_frag labelled with the record's name.
                Overlay overlay = addOverlayFrag(getActivity(), new LatLng(map_tx2bd_lat(Double.valueOf(data.get("latitude").toString()), Double.valueOf(data.get("longitude").toString())),
                        map_tx2bd_lon(Double.valueOf(data.get("latitude").toString()), Double.valueOf(data.get("longitude").toString()))), R.layout.bdmap_frag, (String) data.get("name"));
                sceneryOverlays.add(overlay);
            }
        }
        Log.d("sceneryList", sceneryList.size() + "/" + sceneryList.toString());
    }

    private void clearZoneFrag() {
        if (!zoneOverlays.isEmpty()) {
            for (Overlay o : zoneOverlays) {
                o.remove();
            }
            zoneOverlays.clear();
        }
    }

    /**
     * 腾讯转百度
     */
    public Double map_tx2bd_lat(double lat, double lon) {
        double bd_lat;
        double bd_lon;
        // Worked case for input (0, 0): z is 0 and theta is 0.000003, so the result is latitude
        // 0.006 and longitude 0.0065; other points shift by roughly those offsets plus small sine
        // and cosine terms.
        double x_pi = Math.PI * 3000.0 / 180.0;
        double x = lon;
        double y = lat;
        // z is the distance from the origin and theta the angle, each nudged by a small periodic
        // term before the fixed offsets are added.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        bd_lon = z * Math.cos(theta) + 0.0065;
        bd_lat = z * Math.sin(theta) + 0.006;
        System.out.println("bd_lat:" + bd_lat);
        System.out.println("bd_lon:" + bd_lon);
        return bd_lat;
    }

    /**
     * Same computation as map_tx2bd_lat, returning the longitude part; callers pass latitude
     * first.
     */
    public Double map_tx2bd_lon(double lat, double lon) {
        double bd_lat;
        double bd_lon;
        double x_pi = Math.PI * 3000.0 / 180.0;
        double x = lon;
        double y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        bd_lon = z * Math.cos(theta) + 0.0065;
        bd_lat = z * Math.sin(theta) + 0.006;
        System.out.println("bd_lat:" + bd_lat);
        System.out.println("bd_lon:" + bd_lon);
        return bd_lon;
    }
}
