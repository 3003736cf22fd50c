/*
 * Lists hot shops and shows each shop's distance from the device. initEvent registers a Baidu
 * location listener; each fix is stored in latLng and the list is redrawn on the UI thread. Rows
 * bound before the first fix hide the distance, and the redraw shows it. Shops come from the
 * hot-shop endpoint with the session id and are inserted with the true flag. A tap routes by
 * show_type to a shop, takeout or hotel screen, and onDestroy unregisters and stops location.
 */
package com.solmeza.mfqq.shopping;

import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.BaiduLocationHelper;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.NumberFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.shopping.takeout.TakeoutShopFrag;

import java.util.List;
import java.util.Map;

public class HotShoppingFrag extends UltimateMaterialRecyclerFrag implements UltimateRecycleAdapter.OnItemClickListener, BaiduLocationHelper.OnReceiveLocationListener {

    /**
     * Created in initEvent and released in onDestroy.
     */
    private BaiduLocationHelper baiduLocationHelper;
    /**
     * Latest device position, null until the first fix. It is written by the location callback and
     * read by convertItem.
     */
    private LatLng latLng;
    @Override
    public void initFlexibleBar() {

    }


    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        List<Map<String,Object>> list = JsonFormat.formatArray(result,new String[]{
                "id","shop_name","shop_logo","address","score","count","comment_sum","order_count","show_type","send_price","sale_sum","longitude","latitude"
        });
        insertAllData(list,true);
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/shop/Hot/shop",new RequestParams(
                new String[]{"sess_id"},
                new String[]{getSessId()}),false);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnItemClickListener(this);
        //init location
        baiduLocationHelper = new BaiduLocationHelper(getApplicationContext()).registerLocationListener(this);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                HotShoppingFrag.this.openUrl();
            }
        });
    }

    @Override
    protected boolean canSetSystemBar() {
        return false;
    }
    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_surrounding_item;
    }

    @Override
    protected void convertItem(Object o, UltimateRecycleHolder holder, int position) {
        Compatible.compatSize(holder.getView(R.id.iv_shop_img),300,240);
        Map<String,Object> map = (Map<String, Object>) o;

        // A distance needs both shop coordinates and a device fix; otherwise INVISIBLE hides the
        // text but keeps its space in the row.
        if (isEmpty(map.get("longitude")) || isEmpty(map.get("latitude")) || latLng == null){
            holder.setVisibility(R.id.tv_distance_kilometer, View.INVISIBLE);
        }else{
            holder.setVisibility(R.id.tv_distance_kilometer, View.VISIBLE);

            // LatLng takes latitude first, so the two fields are read in that order.
            LatLng latLng1 = new LatLng(Double.parseDouble(map.get("latitude").toString()), Double.parseDouble(map.get("longitude").toString()));
            // The result is treated as metres, as the branches below show.
            double distance = DistanceUtil.getDistance(latLng, latLng1);

            // Below 1000 the value is shown in metres, e.g. 850 gives formatDouble(850) + "m";
            // 2350 takes the other branch as formatDouble(2.35) + "km".
            if (distance < 1000) {
                holder.setText(R.id.tv_distance_kilometer, NumberFormat.formatDouble(distance) + "m");
            }else{
                holder.setText(R.id.tv_distance_kilometer, NumberFormat.formatDouble(distance/1000) + "km");
            }
        }

        holder.setImageViewByAddress(map.get("shop_logo"),R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP,null);
        holder.setText(R.id.tv_shop_name,map.get("shop_name"));
        holder.setText(R.id.tv_comments,getString(R.string.text_f_comments,map.get("count")));
        holder.setText(R.id.tv_address,map.get("address"));
        // tv_distance is always hidden here; the distance appears only in tv_distance_kilometer.
        holder.setVisibility(R.id.tv_distance, View.GONE);
        RatingBar rb = (RatingBar) holder.getView(R.id.rating);
        // An empty score falls back to "0", so the bar shows no rating instead of throwing.
        rb.setRating(Float.valueOf(isEmpty(map.get("score"))?"0":map.get("score").toString()));
    }

    @Override
    public void onRecycleItemClickListener(Object o, View view, int position, long id, int type) {
        Map<String,Object> map = (Map<String, Object>) o;

        // Values "2" and "3" both open TakeoutShopFrag with just the shop id. A value outside "1"
        // to "4" matches no case, so the tap does nothing.
        switch (map.get("show_type").toString()){
            case "1":
                replaceFragment(new ShopCenterFrag().setArgument(new String[]{"s_id"},new Object[]{map.get("id")}),true);
                break;
            case "2":
                replaceFragment(new TakeoutShopFrag().setArgument(new String[]{"s_shop_id"},new Object[]{map.get("id")}),true);
                break;
            case "3":
                replaceFragment(new TakeoutShopFrag().setArgument(new String[]{"s_shop_id"},new Object[]{map.get("id")}),true);
                break;
            case "4":
                replaceFragment(new HotelDetailFrag().setArgument(new String[]{"s_shop_id"},new Object[]{map.get("id")}),true);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because the helper exists only if initEvent ran.
        if(baiduLocationHelper != null){
            baiduLocationHelper.unregisterLocationListener();
            baiduLocationHelper.locationStop();
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        // Every row is rebound so distances refresh with the new fix; the call is posted to the UI
        // thread because adapter and view changes belong there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getAdapter().notifyDataSetChanged();
            }
        });
    }
}
