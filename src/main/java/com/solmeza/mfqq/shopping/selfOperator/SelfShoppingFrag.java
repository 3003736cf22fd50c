/*
 * Builds a shop home screen from one HTTP request: a list with two rows, plus a header and a
 * footer. initEvent builds the header (image pager and category grid) and the footer (title and
 * two-column goods grid), and it also hooks up pull-to-refresh. openUrl sends the request, which
 * also runs on each refresh. onConnComplete turns diy_1 and diy_2 into the list rows and fills the
 * footer from diy_3, the pager from shop_image, the categories from goods_type and the title-bar
 * hint from search_text. Taps open ShopActivity, passing the fragment class to show and the ids it
 * needs.
 */
package com.solmeza.mfqq.shopping.selfOperator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.gridview.UnSlipGridView;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.bellebex.ultimatefram.view.textview.TypefaceTextView;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerImageAdapter;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.shopping.GoodsDetailsFrag;
import com.solmeza.mfqq.shopping.ShopActivity;
import com.solmeza.mfqq.shopping.ShoppingCartFrag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelfShoppingFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Pager found in the inflated header; onConnComplete fills it and the lifecycle methods pause
     * and resume it.
     */
    private ViewPagerIndicator vp;
    @Override
    protected void convertItem(Object item, UltimateRecycleHolder ultimateRecycleHolder, int position) {
        // Each item is one of the diy_1/diy_2 maps built in onConnComplete, read for name, image
        // and goods_list.
        Map<String, Object> map = (Map<String, Object>) item;
        ultimateRecycleHolder.setText(R.id.tv_title, map.get("name"));
        ultimateRecycleHolder.setImageViewByAddress(map.get("image"), R.id.iv_img, UltimateImageLoaderHelper.LoadType
                .HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_500);

        GridView gv = (GridView) ultimateRecycleHolder.getView(R.id.gv);
        // Row grids get a new ShopGoodsAdapter on each bind, with image size 314 and no cell
        // background, unlike the footer grid.
        gv.setAdapter(new ShopGoodsAdapter(getContext(), JsonFormat.formatAllArray(map.get("goods_list")),
                R.layout.lay_self_goods_item, 314, false));

    }

    @Override
    public void initFlexibleBar() {
        // The title bar shows no left text, a cart icon on the right and a rounded search box as
        // the title.
        setFlexLeftText(null);
        setFlexRightText(R.string.text_ic_shopping_cart1);
        setFlexRightTextSize(60);
        setFlexRightTextColor(getColor(R.color.c_888888));
        getFlexibleBar().setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(getContext());
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setBackgroundResource(R.drawable.bg_corner_4_solid_f5f5f5);

        // Width is 760 scaled by mScreenScale, so a scale of 0.5 gives a 380 px box.
        header.setLayoutParams(new RelativeLayout.LayoutParams((int) (mScreenScale * 760), RelativeLayout
                .LayoutParams.WRAP_CONTENT));
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(0, (int) ScreenInfo.dip2Px(3), 0, (int) ScreenInfo.dip2Px(3));

        TextView tvSearch = new TypefaceTextView(getContext());
        tvSearch.setText(R.string.text_ic_search);
        tvSearch.setTextSize(48);
        tvSearch.setTextColor(getColor(R.color.c_888888));
        tvSearch.setPadding((int) ScreenInfo.dip2Px(6), 0, 0, 0);
        header.addView(tvSearch);

        TextView tv = new CompatTextView(getContext());
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(48);
        tv.setTextColor(getColor(R.color.c_888888));
        tv.setPadding((int) ScreenInfo.dip2Px(6), 0, 0, 0);
        // The id lets onConnComplete find this view on the flexible bar and put search_text in it
        // as the hint.
        tv.setId(R.id.tv_name);
        header.addView(tv);

        setCustomFlexTitle(header);
        setOnFlexibleClickListener();
        // A click on the search box goes to onTitleClickListener, which opens the search screen.
        setTitleClickable(true);

    }

    /**
     * Does nothing, which matches the empty left text set in initFlexibleBar.
     */
    @Override
    public void onLeftClickListener() {

    }

    @Override
    public void onTitleClickListener() {
        // The key and value arrays pair by index: what_ultimate_key takes key_ultimate_frag_jump
        // and ultimate_jump_class takes SelfSearchFrag.
        startActivity(ShopActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{
                "key_ultimate_frag_jump", SelfSearchFrag.class}, false);
    }

    @Override
    public void onRightClickListener() {
        startActivity(ShopActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{
                "key_ultimate_frag_jump", ShoppingCartFrag.class}, false);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_self_item;
    }

    @Override
    public void openUrl() {
        // Sends a single sess_id parameter; the response comes back through onConnComplete.
        openUrl(Cons.URL.BASE + "/shop/mine/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // The footer holds the diy_3 section; onConnComplete finds its title and grid by the ids
        // tv_title and gv.
        LinearLayout footer = new LinearLayout(getContext());
        footer.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new CompatTextView(getContext());
        tv.setId(R.id.tv_title);
        tv.setTextColor(getResources().getColor(R.color.c_333333));
        tv.setTextSize(50);
        tv.setPadding(0, (int) ScreenInfo.dip2Px(7), 0, (int) ScreenInfo.dip2Px(7));
        tv.setGravity(Gravity.CENTER_HORIZONTAL);


        GridView gv = new UnSlipGridView(getContext());
        // Two columns with 10dp between them and 15dp of side padding.
        gv.setNumColumns(2);
        gv.setId(R.id.gv);
        gv.setHorizontalSpacing((int) ScreenInfo.dip2Px(10));
        gv.setVerticalSpacing(0);
        gv.setPadding((int) ScreenInfo.dip2Px(15), 0, (int) ScreenInfo.dip2Px(15), 0);
        // An empty BitmapDrawable draws nothing, so grid cells show no pressed highlight.
        gv.setSelector(new BitmapDrawable());
        gv.setVerticalScrollBarEnabled(false);


        footer.addView(tv);
        footer.addView(gv);
        addFooterView(footer);

        // The header layout holds both the pager (vp) and the category grid (gv).
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.lay_self_header, null);
        addHeaderView(header);
        vp = (ViewPagerIndicator) header.findViewById(R.id.vp);
        // Auto-scroll starts before any images arrive; onConnComplete supplies them later.
        vp.autoScroll();
        ((GridView) header.findViewById(R.id.gv)).setOnItemClickListener(this);


        // Pull-to-refresh calls onRefresh, which sends the same request again.
        setOnRefreshListener(this);

        // The default decoration is removed first so only the divider added below applies, with
        // size 15 times the screen scale.
        removeCurrentItemDecoration();
        // vertical divider decoration
        addItemDecoration(new UltimateItemDecoration(getContext(), 1, ScreenInfo.getScale() * 15,
                getColor(R.color.c_f5f5f5)));

    }

    @Override
    public void onConnComplete(String result, int reqType, Object... args) {

        // The response's top-level keys used here are diy, shop_image, goods_type and search_text.
        Map<String, Object> map = JsonFormat.formatAllJson(result);

        Map<String, Object> diy = JsonFormat.formatAllJson(map.get("diy"));

        // The list always gets exactly two entries, diy_1 then diy_2; diy_3 goes to the footer
        // instead.
        List<Object> data = new ArrayList<>();
        data.add(JsonFormat.formatAllJson(diy.get("diy_1")));
        data.add(JsonFormat.formatAllJson(diy.get("diy_2")));

        insertDataCompat(data, result, reqType, args);


        Map<String, Object> diy3 = JsonFormat.formatAllJson(diy.get("diy_3"));

        // Index 0 is the footer view added in initEvent; its grid uses image size 480 and the cell
        // background.
        setText((TextView) ((View) getFooterViewList().get(0)).findViewById(R.id.tv_title), diy3.get("name"));
        ((GridView) ((View) getFooterViewList().get(0)).findViewById(R.id.gv)).setAdapter(new ShopGoodsAdapter(getContext(),
                JsonFormat.formatAllArray(diy3.get("goods_list")), R.layout.lay_self_goods_item, 480, true));


        View header = (View) getHeaderViewList().get(0);
        // Each image URL becomes one pager bean, loaded over HTTP.
        List<String> shopImage = JsonFormat.formatArray(map.get("shop_image"));

        List<UltimatePagerImageAdapter.UltimatePagerImageBean> adData = new ArrayList<>();
        for (int i = 0; i < shopImage.size(); i++) {
            adData.add(new UltimatePagerImageAdapter.UltimatePagerImageBean(shopImage.get(i), UltimateImageLoaderHelper.LoadType.HTTP));
        }
        // The first response creates the pager adapter; later refreshes pass new data to that same
        // adapter.
        if (vp.getAdapter() != null) {
            vp.notifyImageDataChange(adData);
        } else {
            vp.setImageAdapter(adData);
        }


        GridView gv = (GridView) header.findViewById(R.id.gv);
        // The category grid's taps go to onItemClick, set up in initEvent.
        gv.setAdapter(new ShoppingGvAdapter(getContext(), JsonFormat.formatAllArray(map.get("goods_type")),
                R.layout.lay_shopping_gv_item));

        // Finds the hint view that initFlexibleBar created with id tv_name.
        TextView tv_search = (TextView) getFlexibleBar().findViewById(R.id.tv_name);
        setText(tv_search, map.get("search_text"));
    }

    /**
     * Category cells: the image is resized with 132, then filled from image and labelled with
     * cat_name.
     */
    private class ShoppingGvAdapter extends CommonAdapter {

        public ShoppingGvAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            Compatible.compatSize(holder.getView(R.id.iv_img), 132);
            Map<String, Object> map = (Map<String, Object>) item;
            holder.setImageViewByAddress(map.get("image"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP,
                    UltimateImageLoaderHelper.THUMBNAIL.T_500);
            holder.setText(R.id.tv_name, map.get("cat_name"));
        }
    }

    /**
     * Goods cells shared by the list-row grids (314, no background) and the footer grid (480,
     * background), which differ only in image size and background.
     */
    private class ShopGoodsAdapter extends CommonAdapter {
        private final int mImageSize;
        private final boolean mNeedBg;

        public ShopGoodsAdapter(Context context, List list, int resItemID, int imageSize, boolean needBg) {
            super(context, list, resItemID);
            this.mImageSize = imageSize;
            this.mNeedBg = needBg;
        }

        @Override
        protected void convert(Object item, Holder holder, int position) {
            final Map<String, Object> map = (Map<String, Object>) item;
            // Only the footer grid gets the divider background and 10dp of bottom padding.
            if (mNeedBg) {
                holder.setBackgroundResource(R.id.lin_content, R.drawable.bg_gv_divider);
                holder.setPadding(holder.getContentView(), 0, 0, 0, (int) ScreenInfo.dip2Px(10));
            }
            Compatible.compatSize(holder.getView(R.id.iv_img), mImageSize);
            holder.setImageViewByAddress(map.get("home_img"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP,
                    UltimateImageLoaderHelper.THUMBNAIL.T_500);
            holder.setText(R.id.tv_name, map.get("title"));
            // The price gets a yen prefix, so a now_price of "12.5" shows as "¥ 12.5".
            holder.setText(R.id.tv_price, String.format("¥ %s", map.get("now_price")));

            // Tapping a cell opens GoodsDetailsFrag with the goods map's shop_id and id as
            // s_shop_id and s_goods_id.
            holder.setOnClickListener(holder.getContentView(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(ShopActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class",
                            "s_shop_id", "s_goods_id"}, new Object[]{"key_ultimate_frag_jump",
                            GoodsDetailsFrag.class, map.get("shop_id"), map.get("id")}, false);
                }
            });

        }
    }

    /**
     * Resumes the pager along with the fragment, after the superclass call.
     */
    @Override
    public void onResume() {
        super.onResume();
        vp.onResume();
    }

    /**
     * Pauses the pager when the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        vp.onPause();
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked item is a goods_type map from ShoppingGvAdapter. Its shop_id, id and
        // cat_name become the shop, category and title for SelfGoodsFrag.
        Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
        startActivity(ShopActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class",
                        "s_shop_id", "s_cat_id", "s_title"}, new Object[]{"key_ultimate_frag_jump",
                        SelfGoodsFrag.class, map.get("shop_id"), map.get("id"), map.get("cat_name")},
                false);
    }
}
