/*
 * Builds the shopping home screen: a header with an auto-scrolling image pager, three advert image
 * slots and an eight-cell menu grid, above a two-column list of recommended goods. openUrl posts
 * the session id to the shop index endpoint, and onConnComplete parses the reply to fill the
 * pager, the advert slots, the list and the menu. Pager pages, advert images and list items all
 * pass a slash-separated route string to advertisingJump, which starts ShopActivity with request
 * code 50. onActivityResult handles the returned result by switching the main tab and opening an
 * order screen. initView must run before initEvent and onConnComplete, and initEvent's
 * PersonalityMenu must install the grid adapter before onConnComplete casts it.
 */
package com.solmeza.mfqq.shopping;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.viewpager.OnPageItemClickListener;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerImageAdapter;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.main.MainActivity;
import com.solmeza.mfqq.personal_center.OrderFrag;
import com.solmeza.mfqq.personal_center.OwnActivity;
import com.solmeza.mfqq.personal_center.shopOutOrder.TakeoutOrderInfoFrag;
import com.solmeza.mfqq.shopping.groupPurchase.GroupPurchaseFrag;
import com.solmeza.mfqq.shopping.takeout.TakeoutFrag;
import com.solmeza.mfqq.shopping.takeout.TakeoutShopFrag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingFrag1 extends UltimateMaterialRecyclerFrag implements AdapterView.OnItemClickListener, OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener, View.OnClickListener, OnPageItemClickListener {
    private ViewPagerIndicator vp;
    private ImageView[] ivAdvertising;
    private GridView gv;

    /**
     * Holds activity_url from the latest response and is passed as s_url when an "activity" route
     * is opened; it is null until the first response arrives.
     */
    private Object mActUrl;

    @Override
    public void onConnComplete(String requestData, int connFlag, Object... params) {
        //上拉刷新结束
        onRefreshComplete();

        // Only these six top-level keys are taken from the response, and every later lookup in
        // this method reads one of them.
        Map<String, Object> map = JsonFormat.formatJson(requestData, new String[]{"recommend", "ad1", "ad2", "ad3", "activity_url", "menus"});
        mActUrl = map.get("activity_url");


        //广告栏1
        List<Map<String, Object>> pageDatum = JsonFormat.formatArray(map.get("ad1"), new String[]{"id", "ad_name", "ad_position", "ad_image", "ad_url", "ad_info", "weight", "create_time"});
        // Each ad1 entry becomes one pager page built from its ad_image address, loaded over HTTP.
        List<UltimatePagerImageAdapter.UltimatePagerImageBean> data = new ArrayList<>();
        for (int i = 0; i < pageDatum.size(); i++) {
            data.add(new UltimatePagerImageAdapter.UltimatePagerImageBean(pageDatum.get(i).get("ad_image"), UltimateImageLoaderHelper.LoadType.HTTP));
        }
        // The first response installs the adapter; later responses, such as a pull-to-refresh,
        // only swap its data.
        if (vp.getAdapter() != null)
            vp.notifyImageDataChange(data);
        else
            vp.setImageAdapter(data);

        // The raw ad1 list is kept on the pager so onPageItemClick can read ad_url by page
        // position.
        vp.setTag(pageDatum);


        //广告栏2
        List<Map<String, Object>> advertisingDatum = JsonFormat.formatArray(map.get("ad2"), new String[]{"id", "ad_name", "ad_position", "ad_image", "ad_url", "ad_info", "weight", "create_time"});
        // Entry i of ad2 fills advert slot i, and its ad_url is stored as the view's tag for
        // onClick to route.
        for (int i = 0; i < advertisingDatum.size(); i++) {
            //加载图片
            UltimateImageLoaderHelper.loadImage(advertisingDatum.get(i).get("ad_image"), ivAdvertising[i], UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_500);
            //绑定数据
            ivAdvertising[i].setTag(advertisingDatum.get(i).get("ad_url"));
        }
        // Slots beyond the returned count are blanked and untagged, so a refresh with fewer
        // adverts leaves no stale image or route; with two entries, slot three is cleared and
        // onClick ignores it.
        for (int i = advertisingDatum.size(); i < ivAdvertising.length; i++) {
            ivAdvertising[i].setImageDrawable(null);
            ivAdvertising[i].setTag(null);
        }

        //显示店铺数据
        insertAllData(JsonFormat.formatArray(map.get("recommend"), new String[]{"id", "shop_id", "title", "subtitle", "original_price", "send_integral", "now_price", "home_img", "shop_name", "show_type", "shop_cat_id", "order_count"}), true);

        //显示动态数据菜单
        List<Map<String, Object>> menus = JsonFormat.formatArray(map.get("menus"), new String[]{"text", "image"});
        // The server menu is used only when it has exactly eight entries, because each entry takes
        // its target fragment from the entry at the same index of the current eight-item grid
        // data.
        if (!UltimateUtils.isCollectionEmpty(menus) && menus.size() == 8) {
            ShoppingGvAdapter adapter = (ShoppingGvAdapter) gv.getAdapter();
            List oldData = adapter.getDatum();
            for (int i = 0; i < menus.size(); i++) {
                Map<String, Object> m = menus.get(i);
                // The isNet flag makes ShoppingGvAdapter load the image value as an HTTP address
                // instead of a drawable id.
                m.put("isNet", true);
                // The server sends only text and image, so the destination class is copied by
                // position, and the server's order must match the order set in PersonalityMenu.
                m.put("class", ((Map<String, Object>) oldData.get(i)).get("class"));
            }
            adapter.resetData(menus);
        } else {
            Log.i("ShoppingFrag1", "+++++PersonalityMenu");
            // Rebuilds the local menu with a new adapter, which also replaces any server menu
            // shown after an earlier response.
            PersonalityMenu();
        }
    }

    @Override
    public void openUrl() {
        // The reply to this request arrives in onConnComplete.
        openUrl(Cons.URL.BASE + "/shop/Index/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh simply repeats the index request; onConnComplete ends the refresh
        // indicator first.
        openUrl();
    }

    @Override
    public void initFlexibleBar() {
        setFlexRightText(getString(R.string.text_ic_life_supermarket));
        setFlexLeftText(null);
        setOnFlexibleClickListener();

        //重新设置文字大小
        setFlexRightTextSize(60.0F);
        //设置字体加粗
        getFlexibleBar().getRightTextView().setTypefaceSelect(1);
        setFlexTitle(R.string.text_shopping);
    }

    @Override
    protected void initView() {
        super.initView();
        // The header is inflated without a parent and added as the recycler's header view, so it
        // scrolls with the goods list.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.lay_shopping_header, null);
        addHeaderView(header);
        // Slot order matters, because onConnComplete fills slot i from ad2 entry i.
        ivAdvertising = new ImageView[]{(ImageView) header.findViewById(R.id.iv_advertising1),
                (ImageView) header.findViewById(R.id.iv_advertising2),
                (ImageView) header.findViewById(R.id.iv_advertising3),};
        vp = (ViewPagerIndicator) header.findViewById(R.id.vp);
        gv = (GridView) header.findViewById(R.id.gv);


        //菜单监听
        gv.setOnItemClickListener(this);
    }


    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);

        //先显示相应的菜单,自行判断是否需要更换
        PersonalityMenu();

        // autoScroll returns the pager itself, so the page-click listener is set in the same chain
        // and clicks reach onPageItemClick.
        vp.autoScroll().setOnItemClickListener(this);

        getRecyclerView().setVerticalScrollBarEnabled(false);

        setOnRefreshListener(this);

        //列表底部线条
        removeCurrentItemDecoration();
        getUltimateRecycler().addItemDecoration(new UltimateItemDecoration(getActivity(), 1, 0.5f, Color.parseColor("#e5e5e5")));

        // All three advert images share onClick, which routes through each view's tag.
        setOnClick(this, ivAdvertising);
        getUltimateRecycler().setOnItemClickListener(this);
    }

    @Override
    public RecyclerView.LayoutManager genLayoutManager() {
        // Two columns, vertical, not reversed.
        return new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_shopping_item;
    }

    @Override
    protected void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) data;
        // Binds home_img, title and now_price, with the price shown after a yuan sign.
        UltimateImageLoaderHelper.loadImage(map.get("home_img"), (ImageView) holder.getView(R.id.iv_shopping));
        holder.setText(R.id.tv_name, map.get("title"));
        holder.setText(R.id.tv_price, "¥" + map.get("now_price"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid entries carry "class" as the fragment to open and "text" as its title, and request
        // code 50 sends the result to onActivityResult.
        Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
        startActivityForResult(ShopActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_flex_title"},
                new Object[]{"key_ultimate_frag_jump", map.get("class"), map.get("text")}, 50);
        //跳转Frag
    }


    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
        Log.i("ShoppingFrag1++++", "checked");

        Map<String, Object> map = (Map<String, Object>) data;

        // Builds a goods route from the recommend fields; for example shop_id 7, id 12, show_type
        // 1 and shop_cat_id 3 give "goods/7/12/1/3", which opens GoodsDetailsFrag for shop 7 and
        // goods 12.
        advertisingJump("goods/" + map.get("shop_id") + "/" + map.get("id") + "/" + map.get("show_type") + "/" + map.get("shop_cat_id"));
    }


    /**
     * 广告栏点击
     */
    @Override
    public void onPageItemClick(int position, View v, ViewGroup parent) {
        // The tag is the ad1 list set in onConnComplete; it is null before the first response, so
        // clicks are ignored until then.
        Object tag = parent.getTag();
        if (tag != null) {
            List<Map<String, Object>> data = (List<Map<String, Object>>) tag;
            if (!UltimateUtils.isCollectionEmpty(data)) {

                String cate = data.get(position).get("ad_url").toString();

                advertisingJump(cate);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            advertisingJump((String) v.getTag());
        }
    }

    /**
     * @param cate 数据格式
     *             goods/shop_id/goods_id/show_type/shop_cat_id
     *             activity/activity_id/title
     *             shop/show_type/shop_id
     */
    private void advertisingJump(String cate) {
        Log.i("ShoppingFrag1", cate);
        // Null or empty routes do nothing.
        if (!TextUtils.isEmpty(cate)) {
            String[] split = cate.split("/");
            // The first segment picks the branch; "goods" and any other unknown prefix fall into
            // default.
            switch (split[0]) {
                // goods/商家id/商品id/商品类型/1
                default://单个商品
                    // A goods route must have exactly five segments, or nothing happens.
                    if (split.length == 5) {
                        // Show type "1" opens the goods detail page; any other type opens the shop
                        // page with a one-item cart.
                        if (split[3].equals("1")) {
                            startActivityForResult(ShopActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_shop_id", "s_goods_id"},
                                    new Object[]{"key_ultimate_frag_jump", GoodsDetailsFrag.class, split[1], split[2]}, 50);
                        } else {
                            // The cart is a JSON array with one object; for "goods/7/12/2/3" it
                            // holds goods_id "12", shop_cat_id "3" and goods_number 1, opened for
                            // shop "7".
                            startActivityForResult(ShopActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_shop_id", "s_goods_list"},
                                    new Object[]{"key_ultimate_frag_jump", TakeoutShopFrag.class, split[1], JsonFormat.getJsonArray(JsonFormat.getJson(new String[]{"goods_id", "shop_cat_id", "goods_number"}, new Object[]{split[2], split[4], 1})).toString()}, 50);
                        }
                    }
                    break;
                    // activity/活动id/标题
                case "activity":
                    // At least three segments are needed and extra ones are ignored, so a title
                    // containing "/" is cut at its first slash.
                    if (split.length >= 3) {
                        startActivityForResult(ShopActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_id", "s_title", "s_url"},
                                new Object[]{"key_ultimate_frag_jump", ShopPromotionDetailFrag.class, split[1], split[2], mActUrl}, 50);
                    }
                    break;
                    // shop/商家信息/商家id
                case "shop":
                    // A shop route must have exactly three segments; a second segment of "1" opens
                    // ShopCenterFrag with s_id, and any other value opens TakeoutShopFrag with
                    // s_shop_id.
                    if (split.length == 3) {
                        if (split[1].equals("1")) {
                            startActivityForResult(ShopActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_id"},
                                    new Object[]{"key_ultimate_frag_jump", ShopCenterFrag.class, split[2]}, 50);
                        } else {
                            startActivityForResult(ShopActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_shop_id"},
                                    new Object[]{"key_ultimate_frag_jump", TakeoutShopFrag.class, split[2]}, 50);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Builds the eight default menu entries in a fixed order, and that order defines which class
     * each server menu position inherits in onConnComplete.
     */
    private void PersonalityMenu() {
        //重新初始化菜单
        List<Map<String, Object>> gvDatum = new ArrayList<>();
        //周边

        Map<String, Object> map = new HashMap<>();
        // Only the label depends on the dd_module flag from UltimateService.getBooleanMateData;
        // the entry still opens SurroundingFrag.
        if (UltimateService.getBooleanMateData(getActivity(), "dd_module"))
            map.put("text", "到家服务");
        else
            map.put("text", getString(R.string.text_the_surrounding));

        map.put("image", R.drawable.icon_surrounding);
        map.put("class", SurroundingFrag.class);
        gvDatum.add(map);

        //外卖
        map = new HashMap<>();
        map.put("text", getString(R.string.text_take_out));
        map.put("image", R.drawable.icon_takeout);
        map.put("class", TakeoutFrag.class);
        gvDatum.add(map);


        //生活超市

        map = new HashMap<>();
        map.put("text", getString(R.string.text_life_supermarkets));
        map.put("image", R.drawable.icon_life_supermarket);
        map.put("class", LifeSupermarketFrag.class);
        gvDatum.add(map);

        //集约采购
        map = new HashMap<>();
        map.put("text", getString(R.string.text_group_purchase));
        map.put("image", R.drawable.icon_group_purchase);
        map.put("class", GroupPurchaseFrag.class);
        gvDatum.add(map);

        // 积分商城
        map = new HashMap<>();
        map.put("text", getString(R.string.text_integral_mall));
        map.put("image", R.drawable.icon_integral_mall);
        map.put("class", IntegralMallFrag.class);
        gvDatum.add(map);

        //拍卖
        map = new HashMap<>();
        map.put("text", getString(R.string.text_selling));
        map.put("image", R.drawable.icon_selling);
        map.put("class", SellingFrag.class);
        gvDatum.add(map);

        //新推荐
        map = new HashMap<>();
        map.put("text", getString(R.string.text_new_recommendations));
        map.put("image", R.drawable.icon_recommendations);
        map.put("class", NewRecommendations.class);
        gvDatum.add(map);

        //活动
        map = new HashMap<>();
        map.put("text", getString(R.string.text_activity));
        map.put("image", R.drawable.icon_activity);
        map.put("class", ShopPromotionFrag.class);
        gvDatum.add(map);


        // A new adapter is created on every call, replacing the previous grid data entirely.
        gv.setAdapter(new ShoppingGvAdapter(getActivity(), gvDatum, R.layout.lay_shopping_gv_item));
    }

    private class ShoppingGvAdapter extends CommonAdapter {

        public ShoppingGvAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object data, Holder holder, int position) {
            // Resizes the icon view through Compatible.compatSize with 132 on every bind.
            Compatible.compatSize(holder.getView(R.id.iv_img), 132);

            Map<String, Object> map = (Map<String, Object>) data;
            holder.setText(R.id.tv_name, map.get("text"));
            // Server entries hold an image URL, while local entries hold a drawable resource id,
            // so the load type is chosen by the isNet marker.
            if (map.containsKey("isNet"))
                holder.setImageViewByAddress(map.get("image"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, null);
            else
                holder.setImageViewByAddress(map.get("image"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.DRAWABLE, null);
        }
    }

    @Override
    public void onRightClickListener() {
        // The right bar text opens the search page without expecting a result.
        startActivity(ShopActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{"key_ultimate_frag_jump", SearchFrag.class}, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the fragment lifecycle to the auto-scrolling pager.
        vp.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        vp.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on request code 50 with result -1, which is Activity.RESULT_OK, and then
        // switches the hosting MainActivity to tab 3 before choosing an order screen.
        if (requestCode == 50 && resultCode == -1) {
            ((MainActivity) getActivity()).setCurrentItem(3);
            if (data != null) {
                // A missing i_order_type reads as 0 and, like 5 or any unlisted value, leaves only
                // the tab switch.
                int type = data.getIntExtra("i_order_type", 0);
                switch (type) {
                    case 1:
                        // Type 1 opens the takeout order detail with the returned B_delivery
                        // bundle.
                        startActivity(OwnActivity.class,new String[]{"what_ultimate_key", "ultimate_jump_class", "B_delivery"},
                                new Object[]{"key_ultimate_frag_jump", TakeoutOrderInfoFrag.class,data.getBundleExtra("B_delivery")},false);
                        break;
                    case 2:
                        // Types 2 and 3 open the order list with a title and the B_delivery
                        // bundle, and type 3 also passes the group-buy order path.
                        startActivity(OwnActivity.class,new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name","B_delivery"},
                                new Object[]{"key_ultimate_frag_jump", OrderFrag.class,getString(R.string.text_ordinary_order),data.getBundleExtra("B_delivery")},false);
                        break;
                    case 3:
                        startActivity(OwnActivity.class,new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "s_url","B_delivery"},
                                new Object[]{"key_ultimate_frag_jump", OrderFrag.class,getString(R.string.text_group_purchase_order),"/groupbuyorder/index",data.getBundleExtra("B_delivery")},false);
                        break;
                    case 4:
                        // Type 4 opens integral orders by path, and type 6 opens ordinary orders
                        // with s_position "1".
                        startActivity(OwnActivity.class,new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "s_url"},
                                new Object[]{"key_ultimate_frag_jump", OrderFrag.class,getString(R.string.text_integral_order),"/Myorder/integral"},false);
                        break;
                    case 6:
                        startActivity(OwnActivity.class,new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "s_position"},
                                new Object[]{"key_ultimate_frag_jump", OrderFrag.class,getString(R.string.text_ordinary_order),"1"},false);
                        break;
                }
            }
        }
    }
}
