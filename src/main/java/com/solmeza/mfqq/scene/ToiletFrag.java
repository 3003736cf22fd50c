/*
 * Lists public toilets from the server and offers navigation from the current position to a chosen
 * one. initEvent requests location permission if coarse location is not granted, and starts a
 * BaiduLocationHelper whose onReceiveLocation keeps loc_now up to date. When the permission is
 * granted, the helper is replaced with a new one, and onDestroy unregisters and stops it. openUrl
 * loads the list and onConnComplete parses the rows into the adapter. Tapping a row's guide button
 * builds loc_end from that row and shows a NativeDialog only once loc_now is known.
 */
package com.solmeza.mfqq.scene;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.BaiduLocationHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bumptech.glide.Glide;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.util.nav.Location;
import com.solmeza.mfqq.util.nav.NativeDialog;

import java.util.List;
import java.util.Map;

/**
 * 洗手间
 */

public class ToiletFrag extends UltimateMaterialRecyclerFrag
        implements OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener, BaiduLocationHelper.OnReceiveLocationListener {

    /**
     * Created in initEvent and possibly replaced after the permission result; it must be
     * unregistered and stopped before it is dropped.
     */
    private BaiduLocationHelper baiduLocationHelper;
    /**
     * Null until the first location fix, so guide taps before that show nothing.
     */
    private Location loc_now;
    /**
     * Overwritten on every guide tap.
     */
    private Location loc_end;

    @Override
    public void openUrl() {
        super.openUrl();
        // No page parameter is sent and no load-more listener is set, so this one request fills
        // the list.
        openUrl(Cons.URL.BASE + "/service/toilet/index", 0, new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setListBackgroundColor(0xfff0f0f0);
        setOnRefreshListener(this);
        removeCurrentItemDecoration();
        //注册定位广播
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
        // The helper starts at once, even while the permission request is still pending.
        baiduLocationHelper = new BaiduLocationHelper(getApplicationContext()).registerLocationListener(this);
        Log.d("dsdsds", "dsdsds");
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle("找公厕");
        setOnFlexibleClickListener();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 0: {
                // Only the first result, coarse location, decides the outcome. The old helper is
                // stopped before the new one is made, so only one listener stays registered.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (baiduLocationHelper != null) {
                        baiduLocationHelper.unregisterLocationListener();
                        baiduLocationHelper.locationStop();
                    }
                    baiduLocationHelper = new BaiduLocationHelper(getApplicationContext()).registerLocationListener(this);
                } else {
                    // On denial, the user is asked to enable location permission, and no new
                    // helper is created.
                    toast("请打开定位权限");
                }
                return;
            }
        }
    }


    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"page", "list", "total"});
        List<Map<String, Object>> list = JsonFormat.formatArray(map.get("list"), new String[]{"id", "address", "name", "desc", "image", "longitude", "latitude"});
        insertDataCompat(list, result, which, tag);
        onRefreshComplete();
    }


    @Override
    public int getItemViewRes() {
        return R.layout.item_toilet;
    }

    @Override
    protected void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        final Map<String, Object> map = (Map<String, Object>) item;
        holder.setText(R.id.tv_title, map.get("name"));
        holder.setText(R.id.tv_content, map.get("desc"));
        Glide.with(getActivity()).load(map.get("image").toString()).into((ImageView) holder.getView(R.id.img));
        holder.setOnClickListener(R.id.tv_guide, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Location takes latitude, then longitude, then address; a value such as "39.9" is
                // parsed with Float.valueOf. So each row needs numeric coordinates and an address.
                loc_end = new Location(Float.valueOf(map.get("latitude").toString()), Float.valueOf(map.get("longitude").toString()), map.get("address").toString());

                // The dialog needs a current position, so the tap does nothing until loc_now and
                // its coordinate strings exist.
                if (map.get("longitude").toString() != null && map.get("latitude").toString() != null && loc_now != null && loc_now.getStringLatLng() != null && loc_now.getStringLngLat() != null) {
                    NativeDialog msgDialog = new NativeDialog(getActivity(), loc_now, loc_end);
                    msgDialog.show();
                }
            }
        });
    }

    @Override
    public void onRecycleItemClickListener(Object o, View view, int position, long itemId, int viewType) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checked for null in case initEvent never ran.
        if (baiduLocationHelper != null) {
            baiduLocationHelper.unregisterLocationListener();
            baiduLocationHelper.locationStop();
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Each fix replaces loc_now, with the location's address string as its address.
        loc_now = new Location(bdLocation.getLatitude(), bdLocation.getLongitude(), bdLocation.getAddrStr());
    }

    @Override
    public void onRefresh() {
        openUrl();
    }
}
