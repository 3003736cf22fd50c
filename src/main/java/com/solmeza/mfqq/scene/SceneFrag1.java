/*
 * A paged list of panoramic tour entries that also tracks the device location. initEvent asks for
 * location permission when needed, starts a location helper, and wires the refresh, item-click and
 * load-more listeners. A refresh calls openUrl, which resets Size and requests the first page.
 * Each response advances mPage, updates Total, adds the page's count to Size and inserts the rows.
 * Load-more requests the next page only while Total exceeds Size. Fixes update loc_now; an item's
 * guide button opens a navigation dialog to that item, and tapping the item opens its detail page.
 */
package com.solmeza.mfqq.scene;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.bumptech.glide.Glide;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.UserAgreementFrag;
import com.solmeza.mfqq.util.nav.Location;
import com.solmeza.mfqq.util.nav.NativeDialog;

import java.util.List;
import java.util.Map;

public class SceneFrag1 extends UltimateMaterialRecyclerFrag implements
        UltimateRecyclerView.OnLoadMoreListener, BaiduLocationHelper.OnReceiveLocationListener, OnRefreshListener,
        UltimateRecycleAdapter.OnItemClickListener {

    /**
     * Replaced after a permission grant and stopped in onDestroy, so at most one helper here
     * delivers fixes.
     */
    private BaiduLocationHelper baiduLocationHelper;//定位监听
    private Location loc_end;


    /**
     * Request code 0 matches the request in initEvent. On a grant, the old helper is unregistered
     * and stopped before a new one is created, so two helpers never run at once.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (baiduLocationHelper != null) {
                        baiduLocationHelper.unregisterLocationListener();
                        baiduLocationHelper.locationStop();
                    }
                    baiduLocationHelper = new BaiduLocationHelper(getApplicationContext()).registerLocationListener(this);
                } else {
                    toast("请打开定位权限");
                }
                return;
            }
        }
    }

    @Override
    public void openUrl() {
        super.openUrl();
        // Counting restarts with the first page; onConnComplete adds each page's row count.
        Size = 0;
        //开启列表
        openUrl(Cons.URL.BASE + "/service/panoramic/index", 0, new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), new Object[0]);
    }

    @Override
    public void onConnComplete(String result, int tag, Object... objects) {
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"page", "list", "total"});
        // The next page to ask for is the returned page plus one; for example, page 1 gives "2",
        // which loadMore sends.
        mPage = "" + (Integer.valueOf(map.get("page").toString()) + 1);
        List<Map<String, Object>> list = JsonFormat.formatArray(map.get("list"), new String[]{"id", "title", "desc", "image", "lng", "lat"});
        Total = Integer.valueOf(map.get("total").toString());
        // Running row total; two pages of 10 rows give 20, which loadMore compares with Total.
        Size += list.size();
        insertDataCompat(list, result, tag, objects);
        onRefreshComplete();
    }

    @Override
    protected void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        final Map<String, Object> map = (Map<String, Object>) item;

        holder.setText(R.id.tv_title, map.get("title").toString());
        holder.setText(R.id.tv_content, map.get("desc").toString());
        Glide.with(getApplicationContext()).load(map.get("image").toString()).into((ImageView) holder.getView(R.id.img));

        // The click records the destination every time but opens NativeDialog only once loc_now
        // exists with both coordinate strings; before the first fix nothing else happens.
        holder.setOnClickListener(R.id.tv_guide, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 记录终点坐标
                loc_end = new Location(Float.valueOf(map.get("lat").toString()), Float.valueOf(map.get("lng").toString()), map.get("title").toString());
                // 已定位时弹出导航选择
                if (map.get("lng").toString() != null && map.get("lat").toString() != null && loc_now != null && loc_now.getStringLatLng() != null && loc_now.getStringLngLat() != null) {
                    NativeDialog msgDialog = new NativeDialog(getActivity(), loc_now, loc_end);
                    msgDialog.show();
                }
            }
        });
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);

        //定位权限
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The result arrives in onRequestPermissionsResult with request code 0.
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
        // Created whatever the permission state; after a grant it is replaced by a new helper.
        baiduLocationHelper = new BaiduLocationHelper(getApplicationContext()).registerLocationListener(this);
        removeCurrentItemDecoration();
        setOnRefreshListener(this);
        setOnItemClickListener(this);
        setOnLoadMoreListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering and stopping ends location updates once the fragment is gone.
        if (baiduLocationHelper != null) {
            baiduLocationHelper.unregisterLocationListener();
            baiduLocationHelper.locationStop();
        }
    }

    private Location loc_now;

    @Override
    public void onReceiveLocation(final BDLocation bdLocation) {
        // Replaced on every fix; null until the first one, which the guide button checks.
        loc_now = new Location(bdLocation.getLatitude(), bdLocation.getLongitude(), bdLocation.getAddrStr());

    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle("导览");
        setFlexRightTextEnable(false);
        setFlexRightText("");
        setFlexLeftText("");
    }

    @Override
    public int getItemViewRes() {
        return R.layout.item_guide;
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void onRecycleItemClickListener(Object item, View view, int position, long itemId, int type) {
        // The detail page gets sess_id and the item id as a keys/values bundle alongside its title
        // and URL.
        Map<String, Object> map = (Map<String, Object>) item;
        Bundle b = new Bundle();
        b.putStringArray("keys", new String[]{"sess_id", "id"});
        b.putStringArray("values", new String[]{getSessId(), map.get("id").toString()});
        replaceFragment(
                new UserAgreementFrag().setArgument(
                        new String[]{"s_title", "s_url"},
                        new Object[]{"导览详情", Cons.URL.BASE + "/service/panoramic/detail"}).
                        appendArguments(b)
                , true);
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        showOnLoadMore();
        // Example: with Total 25 and Size 20, page mPage is requested; with Total 20 and Size 20,
        // loading is marked complete.
        if (Total > Size) {
            openUrl(Cons.URL.BASE + "/service/panoramic/index", 0, new RequestParams(new String[]{"sess_id", "page"}, new String[]{getSessId(), mPage}), new Object[0]);
        } else {
            getUltimateRecycler().onLoadMoreComplte();
        }
    }
}
