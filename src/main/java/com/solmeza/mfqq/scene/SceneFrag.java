/*
 * A park-tour map screen that puts scenery markers on a Baidu map and offers a panorama view or
 * external navigation for a tapped marker. initEvent sets up the title bar, zoom, location
 * listener and a two-option list dialog, then requests the scenery list, which onConnComplete
 * stores in sceneryList. Each finished map status change clears zone overlays and, while none are
 * drawn, adds one marker per scenery entry, so a marker's index in sceneryOverlays equals its
 * entry's index in sceneryList. A marker click stores that index as the dialog tag and the marker
 * position as loc_end. Location fixes keep loc_start current. Dialog option 0 opens the entry's
 * address in a web fragment, and option 1 passes loc_start and loc_end to an installed navigation
 * app.
 */
package com.solmeza.mfqq.scene;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.BaiduMapFrag;
import com.bellebex.ultimatefram.ui.UltimateWebFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.service.jinlai.WatchMapFrag1;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 园区导览界面
 *
 */
public class SceneFrag extends WatchMapFrag1 implements
        IOSListDialog.OnIOSItemClickListener, BaiduMap.OnMapStatusChangeListener {
    /**
     * Set from every location fix in onReceiveLocation and null until the first one, which the
     * navigation option checks.
     */
    private LatLng loc_start;
    /**
     * Position of the last clicked marker, scenery or not, used as the navigation destination.
     */
    private LatLng loc_end;

    /**
     * Dialog labels; their order defines the positions handled in onIOSItemClick, with 0 for the
     * panorama and 1 for navigation.
     */
    public static final String[] arr = { "查看全景图", "导航到该景区" };
    protected static final float MAP_ZOOM = 12.5f;
    /**
     * Replaced as a whole by the tag 1 response; the dialog tag indexes into it.
     */
    List<Map<String, Object>> sceneryList = new ArrayList<>();// 景点list
    List<Overlay> zoneOverlays = new ArrayList<>();
    /**
     * Filled in sceneryList order by addSceneryFrag, so indexOf on a clicked marker yields the
     * matching scenery entry.
     */
    List<Overlay> sceneryOverlays = new ArrayList<>();
    private RouteLine route;
    RoutePlanSearch routePlanSearch;

    /**
     * Built once; its tag carries an Integer scenery index or "" from the marker click to the item
     * click.
     */
    IOSListDialog iosListDialog;

    /**
     * The dialog is built before the marker listener that shows it is attached, and the scenery
     * request is sent last, so markers appear only after a later map status change.
     */
    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setFlexTitle("导览");

        // 右上角按钮文字
        setFlexRightTextEnable(false);
        setFlexRightText("");
        setFlexLeftText("");

        // 初始化传感器
        initOritationListener();

        // 地图类型
        switch (mBaiduMapType) {
            // Navigation mode shows the navigation label as the right title text.
            case "s_map_type_navi":
                this.setFlexRightText(getString(R.string.text_navigation));
                break;
            case "s_map_type_select":
                // Selection mode records each tapped point or POI as the chosen location and
                // redraws a single marker there.
                mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                    private void recordLocation(LatLng latLng, String address) {
                        mSpecLatitude = latLng.latitude;
                        mSpecLongitude = latLng.longitude;
                        mSpecAddressName = address;
                        clearOverlay();
                        addOverlay(latLng);
                    }

                    @Override
                    public boolean onMapPoiClick(MapPoi mapPoi) {
                        recordLocation(mapPoi.getPosition(), mapPoi.getName());
                        return false;
                    }

                    @Override
                    public void onMapClick(LatLng latLng) {
                        // Plain map taps carry no name, so the stored address is empty.
                        recordLocation(latLng, "");
                    }
                });
            default:
                this.setFlexRightText("");
                break;
        }

        // 将地图缩放至MAP_ZOOM级
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(MAP_ZOOM);
        mBaiduMap.setMapStatus(msu);
        // 地图初始化
        mBaiduLocationHelper.registerLocationListener(this);
        mBaiduLocationHelper.registerReceiver(getContext(),
                mBaiduReceiver = new BaiduMapFrag.BaiduSDKReceiver());

        // 定位按钮关闭
        sbutton.setVisibility(View.GONE);

        if (null == iosListDialog) {
            iosListDialog = new IOSListDialog(getActivity());
        }
        // Items are added in arr order, so dialog position 0 is the panorama and 1 is navigation.
        for (String item : Arrays.asList(arr)) {
            iosListDialog.addListItem(item, Color.parseColor("#333333"));
        }
        iosListDialog.setCanceledOnTouchOutside(true);
        iosListDialog.setOnIOSItemClickListener(this);
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // The tag is set only for scenery markers. Any other marker resets the tag to "",
                // so option 0 then shows the no-panorama toast.
                if (sceneryOverlays.contains(marker)) {
                    int index = sceneryOverlays.indexOf(marker);
                    iosListDialog.setTag(index);// 记录所点击景区列表的index，传入点击监听中
                } else {
                    iosListDialog.setTag("");
                }
                iosListDialog.show();
                // 记录终点坐标
                loc_end = marker.getPosition();
                return false;
            }
        });

        mBaiduMap.setOnMapStatusChangeListener(this);

        // Tag 1 routes the response to case 1 in onConnComplete.
        openUrl(Cons.URL.BASE + "/service/panoramic/index",
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}),
                1, new Object[0]);
    }

    @Override
    public void onConnComplete(String result, int tag, Object[] params) {
        switch (tag) {
            case 1:
                // Keeps the "all" array with the listed keys. Markers are drawn from it on the
                // next finished map status change, not here.
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"zone_list", "all"});
                sceneryList = JsonFormat.formatArray(map.get("all"),
                        new String[]{"id", "name", "lng", "lat", "title", "content", "zone_id", "address"});
                break;
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Dismissed before the null check so the progress indicator closes even when no fix
        // arrives.
        dismissProgress();
        if (location == null || mMapView == null)
            return;
        // 使用百度地图定位SDK返回的经纬度,初始定位
        MyLocationData locData = new MyLocationData.Builder()
                // 定位SDK得到的精度半径
                .accuracy(location.getRadius())
                .direction(mXDirection)// 方向
                .latitude(location.getLatitude())// 纬度
                .longitude(location.getLongitude())// 经度
                .build();
        // 将定位的精度半径存入变量,在地图更新遮图层的时候,使用
        mCurrentAccracy = location.getRadius();
        // 将定位信息显示在地图上
        mBaiduMap.setMyLocationData(locData);
        // 将定位的经度,纬度存入变量,在地图更新遮图层的时候,使用
        mCurrentLantitude = location.getLatitude();
        mCurrentLongitude = location.getLongitude();
        // 记录定位的位置
        loc_start = new LatLng(mCurrentLantitude, mCurrentLongitude);

        // 将设置改为默认设置
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_myself);
        MyLocationConfiguration config = new MyLocationConfiguration(
                com.baidu.mapapi.map.MyLocationConfiguration.LocationMode.NORMAL,
                true, mCurrentMarker);
        mBaiduMap.setMyLocationConfigeration(config);// 定位模式
        // 测试点
        if (mSpecLatitude != 0.0 && mSpecLongitude != 0.0)
            addOverlay(mSpecLatitude, mSpecLongitude);
        // The camera is centred on the first fix only; later fixes move the location dot but leave
        // the view alone.
        if (isFristLocation) {
            isFristLocation = false;
            LatLng ll = new LatLng(location.getLatitude(),
                    location.getLongitude());
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);
        }
        // 测试用
        LatLng ll1 = new LatLng(mCurrentLantitude + 0.02, mCurrentLongitude);
        LatLng ll2 = new LatLng(mCurrentLantitude - 0.01, mCurrentLongitude + 0.03);
    }

    @Override
    public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
        // Positions follow arr: 0 is the panorama, 1 is navigation.
        switch (position) {
            case 0:// 框架内查看
                Log.d("scendfrag", iosListDialog.getTag() + "");
                // A non-empty tag is the Integer index set by a scenery marker click. For example,
                // a click on the third scenery marker sets tag 2, and option 0 then opens
                // sceneryList.get(2).
                if (!isEmpty(iosListDialog.getTag())) {
                    int index = (Integer) iosListDialog.getTag();
                    // Reset so a later option-0 click after a non-scenery marker, or with no new
                    // click, shows the no-panorama toast.
                    iosListDialog.setTag("");
                    Log.d("spf----", sceneryList.get(index).get("address")
                            .toString());
                    // Loads the entry's "address" value as the page URL and uses its "title" as
                    // the bar title; true is passed to replaceFragment.
                    this.replaceFragment(new UltimateWebFrag().setArgument(
                            new String[]{"s_web_load_url", "s_flex_title"},
                            new Object[]{sceneryList.get(index).get("address"),
                                    sceneryList.get(index).get("title")}),
                            true);
                } else {
                    toast("景区没有全景图");
                }
                break;
            case 1:// 调用外部第三地图
                // Needs both ends: loc_start needs at least one location fix and loc_end needs a
                // marker click.
                if (!isEmpty(loc_end) && !isEmpty(loc_start)) {
                    // Baidu Map is tried first, then Amap, and a toast appears if neither is
                    // found.
                    if (isexised("com.baidu.BaiduMap")) {
                        NaviParaOption para = new NaviParaOption().startPoint(loc_start)
                                .endPoint(loc_end);
                        try {
                            BaiduMapNavigation.openBaiduMapNavi(para, this.getActivity());
                        } catch (BaiduMapAppNotSupportNaviException e) {
                            e.printStackTrace();
                            final IOSAlertDialog dialog = new IOSAlertDialog(this.getActivity());
                            dialog.setTitle("title");
                            dialog.setMessage("您尚未安装百度地图或安装的版本过低，请先安装百度地图");
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                        }
                    } else if (isexised("com.autonavi.minimap")) {
                        String appName = getApplicationName();
                        Log.d("scenefrag", appName);
                        // Only the destination and this app's name go into the Amap URI; loc_start
                        // is not sent. setPackage directs the intent to that app.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://navi?sourceApplication="
                                + appName + "&lat=" + loc_end.latitude + "&lon=" + loc_end.longitude + "&dev=0"));
                        intent.setPackage("com.autonavi.minimap");
                        startActivity(intent);
                    } else {
                        toast("请先安装百度或者高德地图");
                    }
                } else {
                    toast("导航坐标点为空");
                }

                break;
        }
    }

    /**
     * Treats an app as installed when a path named after its package exists under data/data.
     */
    private boolean isexised(String fileName) {
        File file = new File("data/data/" + fileName);
        return file.exists();
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    /**
     * After each pan or zoom ends, zone overlays are cleared and scenery markers are added if none
     * are drawn yet. If this fires before the scenery list arrives, nothing is added and the list
     * stays empty, so a later change adds the markers.
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // 改变图标的显示
        Log.d(SceneFrag.class.getSimpleName(), "缩放级别是：zoom" + mapStatus.zoom);
        clearZoneFrag();
        addSceneryFrag();
    }

    private void addZoneFrag() {
        if (zoneOverlays.isEmpty()) {

        }
    }

    /**
     * Runs only while no scenery markers exist, so repeated status changes do not stack duplicate
     * markers.
     */
    private void addSceneryFrag() {
        if (sceneryOverlays.isEmpty()) {
            // 如果Overlay集合为空 则添加进集合中
            for (Map<String, Object> scenery : sceneryList) {
                // lat and lng are parsed from their string form; a missing key throws
                // NullPointerException and a non-numeric value throws NumberFormatException.
                Overlay marker = addOverlayFrag(getActivity(), new LatLng(Double.valueOf(scenery
                                .get("lat").toString()),
                                Double.valueOf(scenery.get("lng").toString())),
                        R.layout.bdmap_frag, (String) scenery.get("title"));
                sceneryOverlays.add(marker);
            }
        }
    }

    /**
     * Each overlay is removed from the map before the list is cleared, which keeps the map and the
     * list matched.
     */
    private void clearSceneryFrag() {
        if (!sceneryOverlays.isEmpty()) {
            // 如果Overlay集合不为空 则将其从地图中移除并在集合中清除
            for (Overlay overlay : sceneryOverlays)
                overlay.remove();
            sceneryOverlays.clear();
        }
    }

    /**
     * Same removal pattern as clearSceneryFrag, applied to zone overlays.
     */
    private void clearZoneFrag() {
        if (!zoneOverlays.isEmpty()) {
            // 如果Overlay集合不为空 则将其从地图中移除并在集合中清除
            for (Overlay overlay : zoneOverlays)
                overlay.remove();
            zoneOverlays.clear();
        }
    }
}
