/*
 * Shows a hotel list fetched from the server, filtered by two drop-down tabs and marked with each
 * hotel's distance from the device. initEvent builds the two option lists, puts them into an
 * ExpandTabView header and starts listening for location. A choice in the header sets cateType or
 * cateType2 and calls openUrl, which sends both filter ids. The JSON array that comes back is
 * parsed in onConnComplete into maps that replace the adapter's rows, and convertItem binds each
 * map. Each location fix updates latLng and redraws the rows so their distances can be computed.
 * Tapping a row opens the hotel detail page for that row's id.
 */
package com.solmeza.mfqq.shopping;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.net.RequestManager;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.BaiduLocationHelper;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.NumberFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.ExpandTabView;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 酒店列表
 */
public class HotelListFrag extends NewRecommendations implements BaiduLocationHelper.OnReceiveLocationListener, ExpandTabView.OnExpandRecyclerDataChangeObserver, ExpandTabView.OnExpandListSelectListener {
    /**
     * Options for the second header tab; each map holds a "cat_name" label and an "id" sent as
     * search2, and entry 0 supplies the tab's starting label.
     */
    private List<Map<String, Object>> arrange;
    /**
     * Options for the first header tab; the chosen "id" is sent as search1, and entry 0 supplies
     * the tab's starting label.
     */
    private List<Map<String, Object>> classify;
    private ExpandTabView mHeader;
    private BaiduLocationHelper baiduLocationHelper;
    /**
     * Device position from the latest location fix; it stays null until the first fix, and while
     * it is null no row shows a distance.
     */
    private LatLng latLng;
    /**
     * Id of the last choice in the first tab, sent as search1; null until a choice is made there.
     * cateType2 does the same for the second tab and search2.
     */
    private String cateType;
    private String cateType2;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // The listener registered here is removed again in onDestroy.
        baiduLocationHelper = new BaiduLocationHelper(getApplicationContext()).registerLocationListener(this);
        initHeaderData();
        mHeader = new ExpandTabView(getActivity());
        mHeader.setTabTextColorStateList(getResources().getColorStateList(R.color.bg_selector_state_18b4ed_to_999999));
        mHeader.addTab((String) classify.get(0).get("cat_name"));
        mHeader.addTab((String) arrange.get(0).get("cat_name"));
        mHeader.setOnExpandDataChangeObserver(this);
        mHeader.setOnExpandListSelectListener(this);
        mHeader.setExpandItemRes(new int[]{R.layout.lay_surrounding_list_popup_item}, new
                int[]{R.layout.lay_surrounding_list_popup_item});
        mHeader.setExpandData(classify, arrange);
        addParallaxHeaderView(mHeader);
        Compatible.compatHeight(mHeader, 140);
    }

    /**
     * Builds both lists anew on each call, each starting with an entry whose id is empty, followed
     * by entries with numeric-text ids.
     */
    private void initHeaderData() {
        arrange = new ArrayList<>();
        Map<String, Object> m = new HashMap<>();
        m.put("cat_name", "不限");
        m.put("id", "");
        arrange.add(m);

        Map<String, Object> m1 = new HashMap<>();
        m1.put("cat_name", "经济型");
        m1.put("id", "5");
        arrange.add(m1);

        Map<String, Object> m11 = new HashMap<>();
        m11.put("cat_name", "三星/舒适");
        m11.put("id", "6");
        arrange.add(m11);

        Map<String, Object> m2 = new HashMap<>();
        m2.put("cat_name", "四星/高档");
        m2.put("id", "7");
        arrange.add(m2);

        Map<String, Object> m3 = new HashMap<>();
        m3.put("cat_name", "五星/豪华");
        m3.put("id", "8");
        arrange.add(m3);

        classify = new ArrayList<>();
        Map<String, Object> mm = new HashMap<>();
        mm.put("cat_name", "不限");
        mm.put("id", "");
        classify.add(mm);

        Map<String, Object> mm1 = new HashMap<>();
        mm1.put("cat_name", "诚信优先");
        mm1.put("id", "1");
        classify.add(mm1);

        Map<String, Object> mm2 = new HashMap<>();
        mm2.put("cat_name", "智能推荐");
        mm2.put("id", "2");
        classify.add(mm2);

        Map<String, Object> mm3 = new HashMap<>();
        mm3.put("cat_name", "低价优先");
        mm3.put("id", "3");
        classify.add(mm3);
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle("酒店");
    }

    @Override
    public void buildEmptyView() {
        super.buildEmptyView();
        // Relies on the empty view created by super.buildEmptyView containing a TextView with the
        // id android.R.id.text1.
        TextView tip = (TextView) lv.getEmptyView().findViewById(android.R.id.text1);
        tip.setText("暂无数据");
    }

    @Override
    public void openUrl() {
        // Sends the session id with both filter ids; a filter whose tab has never been chosen is
        // passed as null.
        openUrl(Cons.URL.BASE + "/hotel/index/index", new RequestParams(new String[]{"sess_id", "search1", "search2"},
                new String[]{getSessId(), cateType, cateType2}), false);
    }

    @Override
    public void onConnComplete(String content, int which, Object[] tag) {
        // The refresh indicator is ended first, before the content is parsed. The content must be
        // a JSON array, and each element becomes a map holding the ten listed keys that
        // convertItem reads.
        lv.onRefreshComplete();
        List<Map<String, Object>> maps = JsonFormat.formatArray(content, new String[]{"id", "shop_name", "shop_logo", "address", "score",
                "count", "sum", "sale_sum", "longitude", "latitude"});
        adapter.insertAll(maps, true);
    }

    @Override
    public void onSelect(List<Object> data, int index) {
        // Requests registered under this fragment are cancelled before the new query, so only the
        // reply for the current filter pair reaches onConnComplete.
        RequestManager.cancelAll(this);
        Map<String, Object> item = (Map<String, Object>) data.get(0);
        mHeader.setTabText((String) item.get("cat_name"), index);
        // Index 0 is the first tab (classify) and sets search1; any other index sets search2. For
        // example, picking the classify entry with id "2" sends search1 = "2".
        if (index == 0) {
            cateType = item.get("id").toString();
        } else {
            cateType2 = item.get("id").toString();
        }
        openUrl();
    }

    @Override
    public void onChange(Object source, Holder holder, int itemRes, int num, int depth) {
        Map<String, Object> item = (Map<String, Object>) source;
        // The maps built in initHeaderData carry no "icon" key, so for them the else branch runs;
        // it clears the typeface, which a reused holder may still show from an earlier item.
        if (item.get("icon") != null) {
            holder.setTypeFace(R.id.tv_ic, item.get("icon").toString());
            holder.setTextColor(R.id.tv_ic, item.get("iconColor").toString());
        } else {
            holder.setTypeFace(R.id.tv_ic, null);
        }
        holder.setText(R.id.text1, item.get("cat_name"));
    }

    @Override
    public void onConnError(String error, int which, Object[] tag) {
        // Only a failure with which 0 ends the refresh and empties the list; failures with other
        // values leave both unchanged.
        if (which == 0) {
            lv.onRefreshComplete();
            adapter.clear();
        }
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_surrounding_item;
    }

    @Override
    public void onRecycleItemClickListener(Object source, View view, int position, long rowId, int tag) {
        Map<String, Object> item = (Map<String, Object>) source;
        UltimateLogger.d(item.toString());
        Log.d("cateType",item.toString());
        // Opens the detail fragment inside ShopActivity with the row's id as s_shop_id, using
        // request code 50.
        startActivityForResult(ShopActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_shop_id"}, new Object[]{
                "key_ultimate_frag_jump", HotelDetailFrag.class, item.get("id")}, 50);
    }

    @Override
    public void convertItem(Object source, UltimateRecycleHolder holder, int idx) {
        Map<String, Object> item = (Map<String, Object>) source;
        // tv_distance is hidden on every bind; the sales-volume text is still written into it
        // further down.
        holder.setVisibility(R.id.tv_distance, View.GONE);
        // A distance is shown only when the row has both coordinates and a fix has arrived; the
        // coordinates must then parse as doubles. LatLng takes latitude first.
        if (!isEmpty(item.get("longitude")) && !isEmpty(item.get("latitude")) && latLng != null) {
            holder.setVisibility(R.id.tv_distance_kilometer, View.VISIBLE);
            LatLng latLng2 = new LatLng(Double.parseDouble(item.get("latitude").toString()), Double.parseDouble(item.get("longitude").toString()));
            double distance = DistanceUtil.getDistance(latLng, latLng2);
            // Values under 1000 are shown in metres, others in kilometres. For example, 2500 is
            // divided by 1000 to give 2.5, which is formatted and suffixed with "km".
            if (distance < 1000) {
                holder.setText(R.id.tv_distance_kilometer, NumberFormat.formatDouble(distance) + "m");
            } else {
                holder.setText(R.id.tv_distance_kilometer, NumberFormat.formatDouble(distance / 1000) + "km");
            }
        } else {
            // INVISIBLE keeps the label's space in the layout, so rows with and without a distance
            // line up.
            holder.setVisibility(R.id.tv_distance_kilometer, View.INVISIBLE);
        }
        Compatible.compatSize(holder.getView(R.id.iv_shop_img), 300, 240);
        holder.setImageViewByAddress(item.get("shop_logo"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, null);
        holder.setText(R.id.tv_shop_name, item.get("shop_name"));
        holder.setText(R.id.tv_comments, getString(R.string.text_f_comments, item.get("count") + "评论"));
        holder.setText(R.id.tv_address, item.get("address"));
        holder.setText(R.id.tv_distance, getString(R.string.text_f_sales_volume, item.get("sale_sum")));
        RatingBar rb = (RatingBar) holder.getView(R.id.rating);
        // An empty "score" shows no stars; any other value must be numeric text.
        rb.setRating(Float.valueOf(isEmpty(item.get("score")) ? "0" : item.get("score").toString()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before initEvent has created the helper.
        // Listening is unregistered before location is stopped.
        if (baiduLocationHelper != null) {
            baiduLocationHelper.unregisterLocationListener();
            baiduLocationHelper.locationStop();
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // The adapter refresh is posted to the UI thread because view updates must run there;
        // redrawing makes convertItem recompute every visible distance with the new position.
        latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
