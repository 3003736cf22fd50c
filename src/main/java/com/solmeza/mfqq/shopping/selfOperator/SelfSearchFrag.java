/*
 * Lets the user search shops and goods by keyword and keeps a comma-separated search history in
 * the "user_info" preference under "s_record". The search box sits in the title bar. Its
 * right-hand "搜索" text works as a button that is enabled and restyled by onTextChanged as the box
 * empties or fills. The history shows in a header list with duplicates removed, and a tap on an
 * entry re-runs that search. Results from the search endpoint become one list with a "商家" section
 * for shops and a "商品" section for goods. The tags pId 5 and 6 act as both view type and header
 * id.
 */
package com.solmeza.mfqq.shopping.selfOperator;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.InputHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.CompatSearchView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.textview.BadgeTextView;
import com.bellebex.ultimatefram.view.textview.UltimateTextWatcher;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.neighbor.friends.ChatGroupListFrag;
import com.solmeza.mfqq.shopping.ShopCenterFrag;
import com.solmeza.mfqq.shopping.takeout.TakeoutShopFrag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 搜索商家和商品的界面
 * 增加搜索历史
 */
public class SelfSearchFrag extends ChatGroupListFrag implements View.OnClickListener, CompatSearchView.OnCancelListener, TextView.OnEditorActionListener, UltimateTextWatcher.OnTextChangedListener {

    /**
     * The search field is created in initFlexibleBar. initEvent and the handlers below use it, so
     * initFlexibleBar must have run before them.
     */
    private CompatSearchView search;
    /**
     * The header that holds the history ListView and the clear button (tv_empty). It is hidden
     * while results are shown or text is typed.
     */
    private View vSearchHeaderItem;
    /**
     * Backing list for the history adapter, holding each search term once in first-seen order.
     */
    private List<String> mDatum;
    private RecommendedAdapter mAdapter;
    /**
     * The title bar's right text view, styled here as the search button.
     */
    private BadgeTextView badgeTextView;

    /**
     * Left empty, so no empty-state view is set up here.
     */
    @Override
    public void buildEmptyView() {
    }

    @Override
    public boolean getFlexibleVisibility() {
        return true;
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setFlexBackgroundColor(Color.WHITE);
        setFlexLeftTextColor(getResources().getColor(R.color.c_676767));
        setFlexRightText("搜索");
        setFlexRightTextColor(Color.WHITE);
        badgeTextView = getFlexibleBar().getRightTextView();
        badgeTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_corner_4_solid_999999));
        // The button starts disabled with the grey background, because the search box is empty at
        // first.
        setFlexRightTextEnable(false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);// 定义layoutParams对象
        // These margins are raw pixel values, while the padding below is converted from dp.
        layoutParams.setMargins(0,5,30,5);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        badgeTextView.setLayoutParams(layoutParams);
        badgeTextView.setGravity(Gravity.CENTER);
        badgeTextView.setPadding((int) ScreenInfo.dip2Px(15), (int) ScreenInfo.dip2Px(8), (int) ScreenInfo.dip2Px(15), (int) ScreenInfo.dip2Px(8));

        mDatum = new ArrayList<>();
        search.addTextChangedListener(new UltimateTextWatcher(this));
        search.setSearchViewBackgroundResource(R.drawable.bg_corner_4_solid_f5f5f5);
        search.setHint("请输入商品名、商家名");
        String record = (String) getPreference("user_info", new String[]{"s_record"}).get("s_record");
        // An empty or missing preference gives no entries. Otherwise the stored string is split on
        // commas, e.g. "tea,rice,tea" becomes three terms.
        String[] s_record = TextUtils.isEmpty(record) ? new String[0] : record.split(",");
        Collections.addAll(mDatum, s_record);
        // Pairwise removal of duplicates that keeps the first occurrence. For [a,b,a,c,b], i=0
        // removes the a at index 2 to give [a,b,c,b], then i=1 removes the trailing b to give
        // [a,b,c]. j counts down, so a removal never shifts an index still to be checked.
        for (int i = 0; i < mDatum.size() - 1; i++) {   //外循环是循环的次数
            for (int j = mDatum.size() - 1; j > i; j--) {  //内循环是 外循环一次比较的次数
                if (mDatum.get(j).equals(mDatum.get(i))) {
                    mDatum.remove(j);
                }
            }
        }
        // Pull-to-refresh is turned off, since openUrl sends no request and results come only from
        // explicit searches.
        setRefreshEnable(false);

        vSearchHeaderItem = View.inflate(getActivity(), R.layout.lay_search_header_item, null);
        addHeaderView(vSearchHeaderItem);
        // The history header is hidden when no stored terms remain.
        if (isEmpty(mDatum)) vSearchHeaderItem.setVisibility(View.GONE);
        ListView lv = (ListView) vSearchHeaderItem.findViewById(R.id.lv);
        mAdapter = new RecommendedAdapter(getActivity(), mDatum, R.layout.lay_searchfrag_list_item);
        lv.setAdapter(mAdapter);

        // This fragment's onClick is attached only to the clear button, so onClick below always
        // means "clear history".
        setOnClick(this, vSearchHeaderItem.findViewById(R.id.tv_empty));
    }

    @Override
    public void onClick(View v) {
        // Writes an empty string to "s_record", which the loaders above treat as no history.
        editPreference("user_info", new String[]{"s_record"}, new Object[]{""});
        vSearchHeaderItem.setVisibility(View.GONE);
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * No request is sent on load. Searches go through openUrl with request id 1 from the search
     * handlers.
     */
    @Override
    public void openUrl() {
    }

    @Override
    public boolean isShowProgress(int id) {
        // A progress indicator is requested for every request id.
        return true;
    }

    @Override
    public void initFlexibleBar() {
        // Builds the custom title view, a vertical LinearLayout that wraps the search field.
        FragmentActivity activity = getActivity();
        LinearLayout lin = new LinearLayout(activity);
        lin.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        lin.setOrientation(LinearLayout.VERTICAL);
        lin.setGravity(Gravity.CENTER);

        search = new CompatSearchView(activity);
        search.setCancelVisibility(View.GONE);
        search.setBackgroundColor(Color.WHITE);

        // The 50dp left and 80dp right padding leave room for the title bar's back control and the
        // right-hand search button.
        lin.setPadding((int) ScreenInfo.dip2Px(50), 0, (int) ScreenInfo.dip2Px(80), 0);
        lin.addView(search);
        LayoutInflater.from(activity).inflate(R.layout.lay_simple_ultimate_refresh_recycle_view, lin, false);
        search.setOnCancelClickListener(this);
        search.setOnEditorActionListener(this);
        // The soft keyboard is brought up for the search field as soon as the bar is built.
        InputHelper.showInput(search);
        setOnFlexibleClickListener();
        setCustomFlexTitle(lin);
    }

    @Override
    public void onCancel() {
        // Cancelling the search field behaves like pressing the back control on the left.
        onLeftClickListener();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is handled. An empty field shows a toast instead of
        // searching.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (!isEmpty(v.getText())) {
                onSearchClick(v);
            } else {
                sendMessage(null, "请正确输入搜索内容!", null, MessageHandler.WHAT_TOAST);
            }
            // Returning true consumes the search action. Any other action returns false and is
            // left to the default handling.
            return true;
        }
        return false;
    }

    @Override
    public void onRightClickListener() {
        // Hides the history while results are shown.
        vSearchHeaderItem.setVisibility(View.GONE);
        // Request id 1 tags the search. The key is the current text of the search field.
        openUrl(Cons.URL.BASE + "/shop/mine/search", new RequestParams(new String[]{"sess_id", "key"}, new String[]{getSessId(), search.getText()}), 1);
        String record = (String) getPreference("user_info", new String[]{"s_record"}).get("s_record");
        StringBuilder builder = new StringBuilder();
        if (TextUtils.isEmpty(record)) {
            builder.append(search.getText());
        } else {
            builder.append(record).append(",").append(search.getText());
        }
        // Appends the term to the stored comma list without checking for duplicates. Duplicates
        // are dropped only when the list is loaded. For example "tea" plus "rice" is stored as
        // "tea,rice".
        editPreference("user_info", new String[]{"s_record"}, new Object[]{builder});
    }

    protected void onSearchClick(TextView v) {
        vSearchHeaderItem.setVisibility(View.GONE);
        // Same request and history update as onRightClickListener, but the term comes from the
        // view that fired the keyboard action.
        openUrl(Cons.URL.BASE + "/shop/mine/search", new RequestParams(new String[]{"sess_id", "key"}, new String[]{getSessId(), v.getText().toString()}), 1);
        String record = (String) getPreference("user_info", new String[]{"s_record"}).get("s_record");
        StringBuilder builder = new StringBuilder();
        if (TextUtils.isEmpty(record)) {
            builder.append(v.getText().toString());
        } else {
            builder.append(record).append(",").append(v.getText().toString());
        }
        editPreference("user_info", new String[]{"s_record"}, new Object[]{builder});
    }

    @Override
    public void onConnComplete(String responseString, int id, Object[] cacheData) {
        List<Map<String, Object>> data = new ArrayList<>();
        Map headerData = new HashMap<>();
        // The response object holds a "shop" array and a "goods" array. Each is parsed into row
        // maps with only the listed keys.
        Map<String, Object> statusJsonObject = JsonFormat.formatJson(responseString, new String[]{"shop", "goods"});
        List<Map<String, Object>> shopsData = JsonFormat.formatArray(statusJsonObject.get("shop"), new String[]{"id", "shop_name", "shop_logo", "address", "show_type"});
        List<Map<String, Object>> goodsData = JsonFormat.formatArray(statusJsonObject.get("goods"), new String[]{"id", "shop_id", "title", "subtitle", "shop_cat_id", "original_price", "now_price", "home_img", "show_type", "attribute_id"});
        if (UltimateUtils.isCollectionEmpty(shopsData) && UltimateUtils.isCollectionEmpty(goodsData)) {
            sendMessage(null, "暂无数据", null, MessageHandler.WHAT_TOAST);
        } else {
            // headerData maps the list position where each section starts to its title. With 2
            // shops and 3 goods the titles sit at 0 and 2. With no shops both titles use key 0,
            // and the "商品" title replaces "商家".
            headerData.put(data.size(), "商家");
            for (Map<String, Object> dataItem : shopsData) {
                dataItem.put("pId", 5);
                dataItem.put("pName", "商家");
            }
            data.addAll(shopsData);

            // Each row gets its view type as pId (5 for shops, 6 for goods) and its section title
            // as pName. getViewType, convertHeaderItemId and convertHeaderItem all read these
            // keys.
            headerData.put(data.size(), "商品");
            for (Map<String, Object> dataItem : goodsData) {
                dataItem.put("pId", 6);
                dataItem.put("pName", "商品");
            }
            data.addAll(goodsData);
            // Inserts all rows and section headers at once. The final true argument is passed to
            // the framework adapter as given.
            adapter.insertAll(data, headerData, true);
        }
    }

    @Override
    public int getItemViewRes() {
        // Returns 0 because row layouts are chosen by view type in onCreateHolder.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType, UltimateRecycleAdapter adapter) {
        // Type 5 uses the shop layout. Type 6, and any other type, use the goods layout.
        switch (viewType) {
            case 5:
                return new UltimateRecycleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_surrounding_item, parent, false), adapter);
            case 6:
                return new UltimateRecycleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_shopping_lv_item, parent, false), adapter);
            default:
                return new UltimateRecycleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_shopping_lv_item, parent, false), adapter);
        }
    }

    @Override
    protected int getViewType(int position, Object data) {
        Map map = (Map) data;
        // The view type is the pId added in onConnComplete, so only rows from that method can be
        // shown.
        return (int) map.get("pId");
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        // Goods rows (type 6) show title, subtitle, price and image, with the sales view hidden.
        // Every other row is drawn as a shop.
        if (holder.getItemViewType() == 6) {
            Compatible.compatSize(holder.getView(R.id.iv_img), 344, 276);
            Map map = (Map) data;
            holder.setText(R.id.tv_goods_name, map.get("title"));
            holder.setText(R.id.tv_describe, map.get("subtitle"));
            holder.setText(R.id.tv_new_price, map.get("now_price"));
            holder.setImageViewByAddress(map.get("home_img"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_100);
            holder.setVisibility(R.id.tv_has_sales, View.GONE);
        } else {
            Compatible.compatSize(holder.getView(R.id.iv_shop_img), 300, 240);
            Map map = (Map) data;
            holder.setImageViewByAddress(map.get("shop_logo"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_100);
            holder.setText(R.id.tv_shop_name, map.get("shop_name"));
            holder.setText(R.id.tv_address, map.get("address"));
            ((RatingBar) holder.getView(R.id.rating)).setRating(5);
        }
    }

    @Override
    public long convertHeaderItemId(int position, Object data) {
        Map map = (Map) data;
        // Rows in the same section share a pId, so they share one header id and are grouped under
        // one sticky header.
        return (int) map.get("pId");
    }

    @Override
    public void convertHeaderItem(Object item, UltimateRecycleHolder holder, int position) {
        // The header title is the pName of the row at this position, taken from the adapter.
        holder.setText(R.id.tv_post_status, getAdapter().getItem(position).get("pName"));
        holder.getContentView().setClickable(true);
    }

    @Override
    public void onRecycleItemClickListener(Object data, View clickView, int position, long headerId, int viewType) {
        Map map = (Map) data;
        // Rows with show_type "1" open ShopCenterFrag, whether they are shops or goods. This check
        // runs before the view-type check.
        if (map.get("show_type").equals("1")) {
            replaceFragment(new ShopCenterFrag().setArgument(new String[]{"s_id"}, new Object[]{map.get("id")}), true);
        } else if (viewType == 5) {
            replaceFragment(new TakeoutShopFrag().setArgument(new String[]{"s_shop_id"}, new Object[]{map.get("id")}), true);
        } else {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("goods_id", map.get("id"));
                // A goods row becomes a one-item cart list with quantity "1". attribute_id, when
                // present, is parsed as an array and only its first element is sent.
                jsonObject.put("goods_number", "1");
                jsonObject.put("shop_cat_id", map.get("shop_cat_id"));
                if (!isEmpty(map.get("attribute_id")))
                    jsonObject.put("attribute_id", JsonFormat.formatArray(map.get("attribute_id")).get(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
            // Opens the goods' own shop (shop_id, not the row id) with the prepared list under
            // "s_goods_list".
            replaceFragment(new TakeoutShopFrag().setArgument(new String[]{"s_shop_id", "s_goods_list"}, new Object[]{map.get("shop_id"), jsonArray}), true);
        }
    }

    @Override
    public void onTextChanged(Editable text, boolean isEmpty) {
        // Both the result list and the history adapter are cleared on every text change, before
        // being refilled below when the field is empty.
        adapter.clear();
        mAdapter.clear();
        // An empty field disables the button, restores the grey background and brings the history
        // back if any is stored.
        if (isEmpty) {
            setFlexRightTextEnable(false);
            badgeTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_corner_4_solid_999999));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);// 定义layoutParams对象
            layoutParams.setMargins(0, 5, 30, 5);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            badgeTextView.setLayoutParams(layoutParams);
            badgeTextView.setGravity(Gravity.CENTER);
            badgeTextView.setPadding((int) ScreenInfo.dip2Px(15), (int) ScreenInfo.dip2Px(8), (int) ScreenInfo.dip2Px(15), (int) ScreenInfo.dip2Px(8));
            Map<String, Object> preference = getPreference("user_info", new String[]{"s_record"});
            // The same dedup pass as in initEvent is run on the reloaded terms before the history
            // list is refreshed.
            if (!isEmpty(preference.get("s_record"))) {
                vSearchHeaderItem.setVisibility(View.VISIBLE);
                String[] s_record = ((String) preference.get("s_record")).split(",");
                Collections.addAll(mDatum, s_record);
                for (int i = 0; i < mDatum.size() - 1; i++) {   //外循环是循环的次数
                    for (int j = mDatum.size() - 1; j > i; j--) {  //内循环是 外循环一次比较的次数
                        if (mDatum.get(j).equals(mDatum.get(i))) {
                            mDatum.remove(j);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        } else {
            // Non-empty text hides the history, enables the button and gives it the rounded blue
            // background.
            vSearchHeaderItem.setVisibility(View.GONE);
            setFlexRightTextEnable(true);
            badgeTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_corner_20_solid_53ccde));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);// 定义layoutParams对象
            layoutParams.setMargins(0, 5, 30, 5);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            badgeTextView.setLayoutParams(layoutParams);
            badgeTextView.setGravity(Gravity.CENTER);
            badgeTextView.setPadding((int) ScreenInfo.dip2Px(15), (int) ScreenInfo.dip2Px(8), (int) ScreenInfo.dip2Px(15), (int) ScreenInfo.dip2Px(8));
        }
    }

    /**
     * Adapter for the history ListView. Each row is one search term string.
     */
    private class RecommendedAdapter extends CommonAdapter {

        public RecommendedAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        public void convert(final Object data, Holder holder, int position) {
            holder.setText(R.id.text1, data);
            holder.setOnClickListener(R.id.lin_item, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a history entry puts the term in the search field and searches with
                    // request id 1. This path does not append to the stored history.
                    vSearchHeaderItem.setVisibility(View.GONE);
                    search.setText((String) data);
                    openUrl(Cons.URL.BASE + "/shop/mine/search", new RequestParams(new String[]{"sess_id", "key"}, new String[]{getSessId(), (String) data}), 1);
                }
            });
        }
    }
}
