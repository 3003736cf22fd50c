/*
 * Shopping home screen: a two-column grid of recommended goods under a header that holds an image
 * carousel, three ad image slots, a menu grid and a second ad grid. initView inflates the header
 * and wires the menu grid. initEvent installs the local menu entries before handing over to the
 * base class. openUrl requests the shop index with the session id, and onConnComplete parses that
 * response into every header part and the goods list. Goods, carousel and ad clicks pass
 * slash-separated paths to advertisingJump, which launches ShopActivity with request code 50.
 * onActivityResult then switches the main tab and opens the order screen the returned order type
 * names.
 */
package com.solmeza.mfqq.shopping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateGridFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.viewpager.OnPageItemClickListener;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerImageAdapter;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.main.MainActivity;
import com.solmeza.mfqq.neighbor.friends.ScanFrag;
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

import org.json.JSONObject;

@SuppressWarnings({"unused", "unchecked"})
public class ShoppingFrag2 extends UltimateGridFrag implements OnPageItemClickListener, View.OnClickListener,
        OnRefreshListener {

    private static final String TAG = "Shopping";

    // The three header ad slots, in header order; onConnComplete stores each slot's ad_url as its
    // view tag, and onClick reads that tag back.
    private ImageView[] ivAdvertising;
    private ViewPagerIndicator vp;
    // Raw activity_url value from the latest response; advertisingJump passes it as s_url for
    // activity paths, so it stays null until the first response arrives.
    private Object mActUrl;
    private GridView gv;
    private LinearLayout ll_shop, ll_like;


    // The right text opens search through onRightClickListener; the left text shows an icon-font
    // glyph and opens ScanFrag through its own listener, which is why onLeftClickListener stays
    // empty.
    @Override
    public void initFlexibleBar() {
        setFlexRightText(getString(R.string.text_ic_life_supermarket));
        setFlexLeftText(null);
        setOnFlexibleClickListener();
        setFlexRightTextSize(60);
        // The icon font is read from the assets each time the bar is set up, and only the left
        // text view uses it.
        Typeface iconfont = Typeface.createFromAsset(getActivity().getAssets(), "iconfont/iconfont.ttf");
        getFlexibleBar().getRightTextView().setTypefaceSelect(1);
        getFlexibleBar().getLeftTextView().setText(getString(R.string.qe_code));
        getFlexibleBar().getLeftTextView().setTypeface(iconfont);
        getFlexibleBar().getLeftTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanFrag scanFrag = new ScanFrag();
                // scan_type is set on the new instance before it is shown, so ScanFrag sees it
                // from the start.
                scanFrag.scan_type = 2;
                replaceFragment(scanFrag, false);
            }
        });

        setFlexTitle("购物");

    }

    @Override
    protected boolean canSetSystemBar() {
        return true;
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_shopping_item;
    }

    @Override
    public void initView() {
        super.initView();
        // The header is inflated without a parent and added as a list header; onConnComplete
        // fetches it back as getHeaderViewList().get(0), so it must remain the first header added.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.lay_shopping_header, null);
        addHeaderView(header);
        ivAdvertising = new ImageView[]{(ImageView) header.findViewById(R.id.iv_advertising1),
                (ImageView) header.findViewById(R.id.iv_advertising2),
                (ImageView) header.findViewById(R.id.iv_advertising3),};
        vp = (ViewPagerIndicator) header.findViewById(R.id.vp);
        gv = (GridView) header.findViewById(R.id.gv);
        ll_like = (LinearLayout) header.findViewById(R.id.ll_like);
        ll_shop = (LinearLayout) header.findViewById(R.id.ll_shop);

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Local entries hold a Class, whose toString() gives "class " plus the class name,
                // so they never match "1" or "2" below; only server shops carrying show_type
                // strings can.
                Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
                // The text check for "酒店" comes before the other server shops. Any entry with that
                // text that is not class 1 or 2 goes to the hotel list, and any other server shop
                // (class "3" or another show_type) opens as a takeout shop.
                if (map.get("class").toString().equals("1")) {
                    // Class "1" swaps in ShopCenterFrag inside this screen, passing the entry's id
                    // as s_id.
                    replaceFragment(new ShopCenterFrag().setArgument(new String[]{"s_id"}, new Object[]{map.get("id")}), true);
                } else if (map.get("class").toString().equals("2")) {
                    // Class "2" opens TakeoutShopFrag in ShopActivity; request code 50 routes any
                    // result to onActivityResult.
                    startActivityForResult(ShopActivity.class,
                            new String[]{"what_ultimate_key", "ultimate_jump_class", "s_shop_id"},
                            new Object[]{"key_ultimate_frag_jump", TakeoutShopFrag.class, map.get("id")},
                            50);
                } else if (map.get("text").equals("酒店")) {
                    replaceFragment(new HotelListFrag(), true);

                } else if (!(map.get("class") instanceof Class)) {
                    startActivityForResult(ShopActivity.class,
                            new String[]{"what_ultimate_key", "ultimate_jump_class", "s_shop_id"},
                            new Object[]{"key_ultimate_frag_jump", TakeoutShopFrag.class, map.get("id")},
                            50);


                } else {
                    // Local entries hold a fragment Class under "class", so they land here and
                    // that Class becomes the jump target.
                    Log.d(TAG, map.get("class").toString());
                    // The entry's text is passed as s_flex_title, so the opened screen's title
                    // matches the menu label.
                    startActivityForResult(ShopActivity.class,
                            new String[]{"what_ultimate_key", "ultimate_jump_class", "s_flex_title"},
                            new Object[]{"key_ultimate_frag_jump", map.get("class"), map.get("text")
                            }, 50);
                }
            }
        });
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // Installs the menu adapter before super.initEvent; onConnComplete casts gv's adapter to
        // ShoppingGvAdapter and reads these local entries, so the adapter must exist before a
        // response is handled.
        PersonalityMenu();
        // Page clicks on the carousel go to onPageItemClick.
        vp.autoScroll().setOnItemClickListener(this);
        getReloadAbsListView().setVerticalScrollBarEnabled(false);
        setOnRefreshListener(this);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
                // Builds a five-part goods path for advertisingJump's default branch; e.g. shop_id
                // 7, id 42, show_type 1, shop_cat_id 3 gives "goods/7/42/1/3", which opens
                // GoodsDetailsFrag for shop 7, goods 42.
                advertisingJump("goods/" + map.get("shop_id") + "/" + map.get("id") + "/" + map.get("show_type")
                        + "/" + map.get("shop_cat_id"));
            }
        });
        setNumColumns(2);
        // Registers this fragment as the click handler of all three ad slots; onClick ignores
        // slots whose tag is null.
        setOnClick(this, ivAdvertising);
        super.initEvent(savedInstanceState);
    }

    // Builds the eight local menu entries in a fixed order. onConnComplete copies each entry's
    // "class" by index onto the server menus, so reordering here changes which screen each server
    // menu opens.
    private void PersonalityMenu() {
        List<Map<String, Object>> gvDatum = new ArrayList<>();

        Map<String, Object> map = new HashMap<>();
        // The "dd_module" metadata flag only changes the first entry's label; its target stays
        // SurroundingFrag.
        if (UltimateService.getBooleanMateData(getActivity(), "dd_module")) {
            map.put("text", "到家服务");
        } else {
            map.put("text", getString(R.string.text_the_surrounding));
        }
        map.put("image", R.drawable.icon_surrounding);
        // A Class value under "class" marks a local entry; the menu click handler sends it to its
        // last branch.
        map.put("class", SurroundingFrag.class);
        gvDatum.add(map);

        map = new HashMap<>();
        map.put("text", getString(R.string.text_take_out));
        map.put("image", R.drawable.icon_takeout);
        map.put("class", TakeoutFrag.class);
        gvDatum.add(map);

        map = new HashMap<>();
        map.put("text", getString(R.string.text_group_purchase));
        map.put("image", R.drawable.icon_group_purchase);
        map.put("class", GroupPurchaseFrag.class);
        gvDatum.add(map);

        map = new HashMap<>();
        map.put("text", getString(R.string.text_life_supermarkets));
        map.put("image", R.drawable.icon_life_supermarket);
        map.put("class", LifeSupermarketFrag.class);
        gvDatum.add(map);

        map = new HashMap<>();
        map.put("text", getString(R.string.text_integral_mall));
        map.put("image", R.drawable.icon_integral_mall);
        map.put("class", IntegralMallFrag.class);
        gvDatum.add(map);

        map = new HashMap<>();
        map.put("text", getString(R.string.text_selling));
        map.put("image", R.drawable.icon_selling);
        map.put("class", SellingFrag1.class);
        gvDatum.add(map);

        map = new HashMap<>();
        map.put("text", getString(R.string.text_new_recommendations));
        map.put("image", R.drawable.icon_recommendations);
        map.put("class", NewRecommendations.class);
        gvDatum.add(map);

        map = new HashMap<>();
        map.put("text", getString(R.string.text_activity));
        map.put("image", R.drawable.icon_activity);
        map.put("class", ShopPromotionFrag.class);
        gvDatum.add(map);
        Log.d("spf", gvDatum.toString());

        // These maps have no "isNet" key, so ShoppingGvAdapter loads their images as drawable
        // resources.
        gv.setAdapter(new ShoppingGvAdapter(getActivity(), gvDatum, R.layout.lay_shopping_gv_item));

    }


    @Override
    public void onRightClickListener() {
        // Search opens with startActivity rather than request code 50, so its result never reaches
        // onActivityResult.
        startActivity(ShopActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
                new Object[]{"key_ultimate_frag_jump", SearchFrag.class}, false);
    }

    @Override
    public void onLeftClickListener() {

    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // The refresh indicator is ended before parsing, so it stops however the rest of the
        // response turns out.
        onRefreshComplete();
        Log.d("resulttt", result + "");
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"recommend", "ad1", "ad2", "ad3",
                "activity_url", "menus", "mine_shop"});

        // Kept for later activity jumps, which happen only on click, after this response has been
        // handled.
        mActUrl = map.get("activity_url");

        List<Map<String, Object>> pageDatum = JsonFormat.formatArray(map.get("ad1"),
                new String[]{"id", "ad_name", "ad_position", "ad_image", "ad_url", "ad_info", "weight", "create_time"});

        List<UltimatePagerImageAdapter.UltimatePagerImageBean> data = new ArrayList<UltimatePagerImageAdapter.UltimatePagerImageBean>();

        // With carousel data, the existing image adapter is refreshed in place, or one is created
        // on the first response.
        if (!UltimateUtils.isCollectionEmpty(pageDatum)) {
            vp.setVisibility(View.VISIBLE);
            for (int i = 0; i < pageDatum.size(); i++) {
                data.add(new UltimatePagerImageAdapter.UltimatePagerImageBean(pageDatum.get(i).get("ad_image"), UltimateImageLoaderHelper.LoadType.HTTP));
            }
            if (vp.getAdapter() != null) {
                vp.notifyImageDataChange(data);
            } else {
                vp.setImageAdapter(data);
            }
            // The parsed list is kept as the carousel's tag so a page click can find its ad_url by
            // position.
            vp.setTag(pageDatum);
        } else {
            // INVISIBLE, unlike the GONE used below, keeps the carousel's space in the header when
            // there are no ads.
            vp.setVisibility(View.INVISIBLE);
        }

        List<Map<String, Object>> advertisingDatum = JsonFormat.formatArray(map.get("ad2"),
                new String[]{"id", "ad_name", "ad_position", "ad_image", "ad_url", "ad_info", "weight", "create_time"});

        // No ad2 entries hides the whole block and all three slots.
        if (UltimateUtils.isCollectionEmpty(advertisingDatum)) {
            ll_shop.setVisibility(View.GONE);
            ivAdvertising[0].setVisibility(View.GONE);
            ivAdvertising[1].setVisibility(View.GONE);
            ivAdvertising[2].setVisibility(View.GONE);
        } else {
            ll_shop.setVisibility(View.VISIBLE);
            // only as many ads as there are image slots in the header
            for (int i = 0; i < advertisingDatum.size() && i < ivAdvertising.length; i++) {
                ivAdvertising[i].setVisibility(View.VISIBLE);
                UltimateImageLoaderHelper.loadImage(advertisingDatum.get(i).get("ad_image"),
                        ivAdvertising[i], UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_500);
                ivAdvertising[i].setTag(advertisingDatum.get(i).get("ad_url"));
            }
            // Slots past the ad count are hidden and their tags cleared so onClick ignores them;
            // e.g. two ads leave slot index 2 hidden with a null tag.
            for (int i = advertisingDatum.size(); i < ivAdvertising.length; i++) {
                ivAdvertising[i].setVisibility(View.GONE);
                ivAdvertising[i].setTag(null);
            }
        }
        // Recommended goods feed the main grid; each map is drawn by convertItem, and a click
        // builds a goods path from its shop_id, id, show_type and shop_cat_id.
        insertAllData(JsonFormat.formatArray(map.get("recommend"),
                new String[]{"id", "shop_id", "title", "subtitle", "original_price", "send_integral", "now_price", "home_img", "shop_name", "show_type", "shop_cat_id", "order_count"}), true);

        List<Map<String, Object>> menus = JsonFormat.formatArray(map.get("menus"), new String[]{"text", "image"});
        List<Map<String, Object>> mineShop = JsonFormat.formatArray(map.get("mine_shop"), new String[]{"id", "shop_name", "show_type"});
        Log.d("menus", menus.toString());
        // Server menus replace the local entries only when present; otherwise the current menu
        // data stays as it is.
        if (!UltimateUtils.isCollectionEmpty(menus)) {

            // Each server menu takes the "class" of the current entry at the same index, so index
            // i must exist in the adapter data; "isNet" makes its image load over HTTP and id is
            // set to "".
            ShoppingGvAdapter adapter = ((ShoppingGvAdapter) gv.getAdapter());
            List<Map<String, Object>> oldData = adapter.getDatum();
            for (int i = 0; i < menus.size(); i++) {
                Map<String, Object> m = menus.get(i);
                m.put("id", "");
                m.put("isNet", true);
                m.put("class", oldData.get(i).get("class"));
            }
            // Mine shops are appended after the menus, and only when menus came back. Four known
            // shop names get a bundled drawable and other names get no image. Since these maps
            // lack "isNet", images load as drawables, and "class" holds show_type, so a click
            // takes the "1"/"2" branches or the takeout fallback.
            for (int i = 0; i < mineShop.size(); i++) {
                Map<String, Object> maps = new HashMap<>();
                if (mineShop.get(i).get("shop_name").toString().equals("地方特产")) {
                    maps.put("image", R.drawable.icon_local_specialty);
                } else if (mineShop.get(i).get("shop_name").toString().equals("丝绸馆")) {
                    maps.put("image", R.drawable.icon_silk_pipe);
                } else if (mineShop.get(i).get("shop_name").toString().equals("玉石器")) {
                    maps.put("image", R.drawable.icon_jade_ware);
                } else if (mineShop.get(i).get("shop_name").toString().equals("珠宝银饰")) {
                    maps.put("image", R.drawable.icon_jewelry_silver);
                }
                maps.put("text",mineShop.get(i).get("shop_name"));
                maps.put("class", mineShop.get(i).get("show_type"));
                maps.put("id", mineShop.get(i).get("id"));
                menus.add(maps);
            }

            // Replaces the menu data; on a refresh, oldData is this list, whose leading entries
            // still carry the copied Class values.
            adapter.resetData(menus);

        }

        List<Map<String, Object>> adData = JsonFormat.formatArray(map.get("ad3"),
                new String[]{"id", "ad_position", "ad_url", "ad_image", "url_name"});
        // The header added in initView; the lin_ad and ad_gv views are looked up inside it.
        View headerView = (View) getHeaderViewList().get(0);
        if (UltimateUtils.isCollectionEmpty(adData)) {
            ll_like.setVisibility(View.GONE);
            setViewVisible(headerView.findViewById(R.id.lin_ad), View.GONE);
        } else {
            ll_like.setVisibility(View.VISIBLE);
            setViewVisible(headerView.findViewById(R.id.lin_ad), View.VISIBLE);
            GridView adGv = (GridView) headerView.findViewById(R.id.ad_gv);
            // A new adapter and listener are set on every response, replacing those from the last
            // one.
            adGv.setAdapter(new ADGvAdapter(getActivity(), adData));
            adGv.setOnItemClickListener(new OnAdItemClickListener());
        }
    }

    @Override
    protected void convertItem(Object data, Holder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) data;
        // Draws one recommended goods cell: home_img, title and now_price with a "¥" prefix.
        UltimateImageLoaderHelper.loadImage(map.get("home_img"), (ImageView) holder.getView(R.id.iv_shopping));
        holder.setText(R.id.tv_name, map.get("title"));
        holder.setText(R.id.tv_price, "¥" + map.get("now_price"));
    }

    // Forwards the ad_url of an ad3 entry to advertisingJump.
    private class OnAdItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            advertisingJump(((Map<String, Object>) parent.getItemAtPosition(position)).get("ad_url").toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Tags are null for hidden slots and before data arrives, so those clicks do nothing.
        if (v.getTag() != null) {
            advertisingJump((String) v.getTag());
        }
    }

    @Override
    public void onPageItemClick(int position, View v, ViewGroup parent) {
        Object tag = parent.getTag();
        if (tag != null) {
            List<Map<String, Object>> data = (List<Map<String, Object>>) tag;
            // position indexes the ad1 list stored as the tag in onConnComplete.
            if (!UltimateUtils.isCollectionEmpty(data)) {
                String cate = data.get(position).get("ad_url").toString();
                advertisingJump(cate);
            }
        }
    }

    // Routes a slash-separated path. "shop/1/12" opens ShopCenterFrag with s_id 12, "shop/4/12"
    // opens HotelDetailFrag with s_shop_id 12, and any other "shop/x/12" opens TakeoutShopFrag.
    // "activity/5/Sale" opens ShopPromotionDetailFrag, and "hotel/9" opens HotelDetailFrag with
    // s_id 9. Any other first part needs exactly five parts. Paths that do not fit do nothing;
    // empty or null input is skipped.
    private void advertisingJump(String cate) {
        if (!TextUtils.isEmpty(cate)) {
            // String.split drops trailing empty parts, so "hotel/9/" still has two parts, while a
            // leading "/" leaves an empty first part that falls to the default branch.
            String[] split = cate.split("/");
            switch (split[0]) {
                case "shop":
                    // Shop paths need exactly three parts; "shop/1" or "shop/1/12/x" opens
                    // nothing.
                    if (split.length == 3) {
                        switch (split[1]) {
                            case "1":
                                startActivityForResult(ShopActivity.class,
                                        new String[]{"what_ultimate_key", "ultimate_jump_class", "s_id"},
                                        new Object[]{"key_ultimate_frag_jump", ShopCenterFrag.class, split[2]},
                                        50);
                                break;
                            case "4":
                                startActivityForResult(ShopActivity.class,
                                        new String[]{"what_ultimate_key", "ultimate_jump_class", "s_shop_id"},
                                        new Object[]{"key_ultimate_frag_jump", HotelDetailFrag.class, split[2]},
                                        50);
                                break;
                            default:
                                startActivityForResult(ShopActivity.class,
                                        new String[]{"what_ultimate_key", "ultimate_jump_class", "s_shop_id"},
                                        new Object[]{"key_ultimate_frag_jump", TakeoutShopFrag.class, split[2]},
                                        50);
                        }
                    }
                    break;
                case "activity":
                    // split[1] is the id and split[2] the title; parts after the third are
                    // ignored.
                    if (split.length >= 3) {
                        startActivityForResult(ShopActivity.class,
                                new String[]{"what_ultimate_key", "ultimate_jump_class", "s_id", "s_title", "s_url"},
                                new Object[]{"key_ultimate_frag_jump", ShopPromotionDetailFrag.class, split[1], split[2], mActUrl},
                                50);
                    }
                    break;
                case "hotel":
                    if (split.length >= 2) {
                        startActivityForResult(ShopActivity.class,
                                new String[]{"what_ultimate_key", "ultimate_jump_class", "s_id"},
                                new Object[]{"key_ultimate_frag_jump", HotelDetailFrag.class, split[1]},
                                50);
                    }
                    break;
                default:
                    // Five parts: index 1 is the shop, 2 the goods, 3 the show_type, 4 the
                    // shop_cat_id. Show_type "1" opens goods details; anything else opens the
                    // takeout shop.
                    if (split.length == 5) {
                        if (split[3].equals("1")) {
                            startActivityForResult(ShopActivity.class,
                                    new String[]{"what_ultimate_key", "ultimate_jump_class", "s_shop_id", "s_goods_id"},
                                    new Object[]{"key_ultimate_frag_jump", GoodsDetailsFrag.class, split[1], split[2]},
                                    50);
                        } else {
                            // Wraps one goods entry with quantity 1 in a JSON array; e.g.
                            // "goods/7/42/2/3" sends s_shop_id "7" and a list holding goods_id
                            // "42", shop_cat_id "3", goods_number 1.
                            JSONObject json = JsonFormat.getJson(new String[]{"goods_id", "shop_cat_id", "goods_number"},
                                    new Object[]{split[2], split[4], 1});
                            startActivityForResult(ShopActivity.class,
                                    new String[]{"what_ultimate_key", "ultimate_jump_class", "s_shop_id", "s_goods_list"},
                                    new Object[]{"key_ultimate_frag_jump", TakeoutShopFrag.class, split[1], JsonFormat.getJsonArray(json).toString()},
                                    50);
                        }
                    }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded so the carousel follows the fragment's resume and pause.
        vp.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        vp.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 50 is used by every ShopActivity launch in this class. On RESULT_OK, the host is
        // cast to MainActivity and moved to tab 3, then i_order_type picks an order screen; types
        // 0, 5 and unknown values only switch the tab.
        if (requestCode == 50 && resultCode == Activity.RESULT_OK) {
            ((MainActivity) getActivity()).setCurrentItem(3);
            if (data != null) {
                switch (data.getIntExtra("i_order_type", 0)) {
                    case 1:
                        // Type 1 opens the takeout order details with the returned B_delivery
                        // bundle.
                        startActivity(OwnActivity.class,
                                new String[]{"what_ultimate_key", "ultimate_jump_class", "B_delivery"},
                                new Object[]{"key_ultimate_frag_jump", TakeoutOrderInfoFrag.class, data.getBundleExtra("B_delivery")}, false);
                        break;
                    case 2:
                        startActivity(OwnActivity.class,
                                new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "B_delivery"},
                                new Object[]{"key_ultimate_frag_jump", OrderFrag.class, getString(R.string.text_ordinary_order), data.getBundleExtra("B_delivery")}, false);
                        break;
                    case 3:
                        // Type 3 opens the group-purchase order list at its own URL path, passing
                        // the delivery bundle on.
                        startActivity(OwnActivity.class,
                                new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "s_url", "B_delivery"},
                                new Object[]{"key_ultimate_frag_jump", OrderFrag.class, getString(R.string.text_group_purchase_order), "/groupbuyorder/index", data.getBundleExtra("B_delivery")}, false);
                        break;
                    case 4:
                        // Type 4 opens the integral order list; no delivery bundle is passed.
                        startActivity(OwnActivity.class,
                                new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "s_url"},
                                new Object[]{"key_ultimate_frag_jump", OrderFrag.class, getString(R.string.text_integral_order), "/Myorder/integral"}, false);
                        break;
                    case 6:
                        // Type 6 opens the ordinary order list with s_position "1" instead of a
                        // delivery bundle.
                        startActivity(OwnActivity.class,
                                new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "s_position"},
                                new Object[]{"key_ultimate_frag_jump", OrderFrag.class, getString(R.string.text_ordinary_order), "1"}, false);
                        break;
                }
            }
        }
    }

    // Menu grid adapter: entries with an "isNet" key load images over HTTP, and all others load
    // drawable resources.
    private class ShoppingGvAdapter extends CommonAdapter {
        public ShoppingGvAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object data, Holder holder, int position) {
            // Sizes the menu icon to 132 before each bind, since cells are reused.
            Compatible.compatSize(holder.getView(R.id.iv_img), 132);
            Map<String, Object> map = (Map<String, Object>) data;
            holder.setText(R.id.tv_name, map.get("text"));
            if (map.containsKey("isNet")) {
                holder.setImageViewByAddress(map.get("image"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, null);
            } else {
                holder.setImageViewByAddress(map.get("image"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.DRAWABLE, null);
            }
        }
    }

    // Adapter for the ad3 grid; the item layout's root view is itself the ImageView that shows
    // ad_image.
    private class ADGvAdapter extends CommonAdapter {

        public ADGvAdapter(Context context, List mDatum) {
            super(context, mDatum, R.layout.lay_simple_imageview);
        }

        @Override
        public void convert(Object data, Holder holder, int position) {
            // Each ad cell fills the width at a fixed height of 200.
            Compatible.compatSize(holder.getContentView(), ViewGroup.LayoutParams.MATCH_PARENT, 200);
            holder.setImageViewByAddress(((Map<String, Object>) data).get("ad_image"),
                    (ImageView) holder.getContentView(), UltimateImageLoaderHelper.LoadType.HTTP, null);
        }
    }

    // Requests the shop index with the session id; onConnComplete handles the response.
    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/shop/Index/index",
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
        Log.d(TAG, "URL = " + Cons.URL.BASE + "/shop/Index/index , ss_id = " + getSessId());
    }

    // Pull-to-refresh reloads the same index, and onConnComplete ends the refresh.
    @Override
    public void onRefresh() {
        openUrl();
    }
}
