/*
 * Shows the user's cart as an expandable list, with one group per shop and one child row per cart
 * item, and lets the user either check out or delete the ticked items. Row data lives in mGroup
 * and mChildren. Tick state lives in groupSelect and childrenSelect, which run parallel to them
 * and are indexed by group position. Each handler that changes a tick also updates the group
 * ticks, the select-all icon, the submit button and the total. The right title text is the mode
 * flag: while it reads "编辑" the bottom button checks out, otherwise it deletes.
 */
package com.solmeza.mfqq.shopping;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.NumberFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog.OnIOSAlertClickListener;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.ReloadExpandListView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonExpandAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.UltimateHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.OwnActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network results come back through onConnComplete keyed by request code. Code 1 opens order
 * confirmation, code 2 reloads the cart after a delete, and any other code rebuilds all four data
 * structures from the cart JSON.
 */
public class ShoppingCartFrag extends UltimateNetFrag implements OnIOSAlertClickListener, OnRefreshListener, OnClickListener {
    private ShoppingCartAdapter adapter;
    private List mGroup;
    /**
     * One tick per shop, indexed like mGroup. It is true only when every item of that shop is
     * ticked, and the select-all icon is ticked only when no entry here is false.
     */
    private List<Boolean> groupSelect;
    /**
     * Maps a group position (0 to n-1) to that shop's goods maps. The keys match mGroup indices
     * because both are filled from the same parsed list.
     */
    private Map<Integer, List> mChildren;
    private String all;
    private int goodsId, attributeId;
    /**
     * Maps a group position to one tick per goods row, in the same order as
     * mChildren.get(position). The item handlers and updatePrice read both structures with the
     * same i and j, so the two must stay the same size.
     */
    private Map<Integer, List<Boolean>> childrenSelect;
    private ReloadExpandListView lv;
    private TextView tvCurrentPrice;
    private TextView tvIcAll;
    private TextView tvSubmit;
    LinearLayout linTemp;

    @Override
    public void initEvent(Bundle bundle) {
        setFlexTitle(R.string.text_shopping_cart);
        setOnFlexibleClickListener();
        setFlexRightText("编辑");
        // Runs before the lists are built, so the lin_temp view from initView is sized once at
        // setup.
        mCompatible.compatHeight(R.id.lin_temp, 164);
        // After this point the shown code never reassigns these four fields. Later loads only
        // clear and refill these same instances and then call notifyDataSetChanged.
        mGroup = new ArrayList();
        mChildren = new HashMap();
        groupSelect = new ArrayList<>();
        childrenSelect = new HashMap<>();
        adapter = new ShoppingCartAdapter(getActivity(), mGroup, mChildren, R.layout.lay_shopping_cart_group, R.layout.lay_shopping_cart_list_item1);
        lv = (ReloadExpandListView) findViewById(R.id.ultimate_abs_list_view);
        lv.setAdapter(adapter);
        lv.setGroupIndicator(null);
        lv.setOnRefreshListener(this);
        lv.setChildDivider(new ColorDrawable(Color.TRANSPARENT));
        lv.setDivider(new ColorDrawable(Color.TRANSPARENT));
        // The empty view must be set before the next line, which looks up its text2 button to go
        // back when the cart is empty.
        lv.setEmptyView(R.layout.lay_empty_shop_cart);
        setOnClick(this, new View[]{lv.getEmptyView().findViewById(R.id.text2)});
        setOnClick(this, new int[]{R.id.tv_ic_all, R.id.tv_submit});
        // Starts the first cart load. Until a reply arrives, all selection structures are empty.
        onRefresh();
    }


    @Override
    public void onRightClickListener() {
        // The right text is both the label and the mode. "编辑" means checkout mode, and switching
        // to "完成" enters delete mode, where the price row is hidden.
        if (getFlexibleBar().getRightTextView().getText().equals("编辑")) {
            setFlexRightText("完成");
            setViewVisible((View) findViewById(R.id.tv_current_price).getParent(), View.GONE);
            UltimateViewHelper.setViewBackgroundColor(findViewById(R.id.tv_submit), getColor(R.color.c_f93e3e));
        } else {
            setFlexRightText("编辑");
            setViewVisible((View) findViewById(R.id.tv_current_price).getParent(), View.VISIBLE);
            UltimateViewHelper.setViewBackgroundColor(findViewById(R.id.tv_submit), getColor(R.color.c_f93e3e));

        }
        // Recomputes the submit label for the new mode, for example switching from "去结算(2)" to
        // "删除(2)" with two items ticked.
        updatePrice();
    }

    private class ShoppingCartAdapter extends CommonExpandAdapter {
        public ShoppingCartAdapter(Context context, List datas, Map children, int groupLayoutId, int childLayoutId) {
            super(context, datas, children, groupLayoutId, childLayoutId);
        }

        @Override
        public void convertGroup(Object obj, UltimateHolder holder, final int groupPosition, boolean b) {
            Map<String, Object> group = (Map<String, Object>) obj;
            holder.setText(R.id.tv_shop_name, group.get("shop_name"));
            holder.setImageViewByAddress(group.get("shop_logo"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
            // The lin_temp view is hidden on the first shop row and shown on every later row.
            if (groupPosition == 0) {
                holder.setVisibility(R.id.lin_temp, View.GONE);
            } else {
                holder.setVisibility(R.id.lin_temp, View.VISIBLE);
            }
            final TextView tvIcChoose = (TextView) holder.getView(R.id.tv_ic_choose);
            // The null check stops a null Boolean from being unboxed. A shop counts as ticked only
            // when its entry is true.
            if (groupSelect.get(groupPosition) != null && groupSelect.get(groupPosition)) {
                tvIcChoose.setText(getString(R.string.text_ic_big_tick));
                tvIcChoose.setTextColor(getResources().getColor(R.color.c_53ccde));
            } else {
                tvIcChoose.setText(getString(R.string.text_ic_hollow_circle));
                tvIcChoose.setTextColor(getResources().getColor(R.color.c_c9c9c9));
            }
            if (b) {
                holder.setVisibility(R.id.v_temp, View.VISIBLE);
                holder.setText(R.id.tv_ic_expand, getString(R.string.text_ic_above_arrow1));
            } else {
                holder.setVisibility(R.id.v_temp, View.GONE);
                holder.setText(R.id.tv_ic_expand, getString(R.string.text_ic_arrow_down));
            }
            tvIcChoose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ticking a shop sets all of its items to the shop's new value. For example,
                    // if a shop goes from false to true with 3 items, all 3 item ticks become
                    // true.
                    groupSelect.set(groupPosition, !groupSelect.get(groupPosition));
                    for (int i = 0; i < childrenSelect.get(groupPosition).size(); i++) {
                        childrenSelect.get(groupPosition).set(i, groupSelect.get(groupPosition));
                    }
                    // Submit stays enabled as soon as any shop has a ticked item. It is disabled
                    // only when the loop reaches the last shop without finding one.
                    for (int i = 0; i < groupSelect.size(); i++) {
                        if (childrenSelect.get(i).contains(true)) {
                            setSubmitEnable(true);
                            break;
                        } else if (i == groupSelect.size() - 1) {
                            setSubmitEnable(false);
                        }
                    }
                    if (groupSelect.contains(false)) {
                        setCheck(false);
                    } else {
                        setCheck(true);
                    }
                    // updatePrice may enable or disable submit again based on the total, so it has
                    // the final say over the loop above.
                    updatePrice();

                    // A full redraw is needed because one tap can change several child rows as
                    // well as this group row.
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void convertChild(Object obj, UltimateHolder holder, final int groupPosition, final int childPosition, boolean b) {
            Compatible.compatSize(holder.getView(R.id.iv_img), 300);
            final Map<String, Object> map = (Map<String, Object>) obj;
            final TextView tvIcChoose = (TextView) holder.getView(R.id.tv_ic_choose);
            final TextView tvCount = (TextView) holder.getView(R.id.tv_count);
            holder.setText(R.id.tv_goods_name, map.get("title"));
            // The spec line is shown only when attribute_name is non-empty, formatted as "规格:"
            // followed by the value.
            if (UltimateUtils.isEmpty(map.get("attribute_name"))) {
                holder.setVisibility(R.id.tv_standard, View.GONE);
            } else {
                holder.setVisibility(R.id.tv_standard, View.VISIBLE);
                holder.setText(R.id.tv_standard, String.format("规格:%s", map.get("attribute_name")));
            }
            holder.setText(R.id.tv_count, map.get("num"));
            // Shown with Java's Double text form, so a now_price of 12 appears as "¥12.0" and 12.5
            // appears as "¥12.5".
            Double nowPrice = Double.valueOf(map.get("now_price").toString());
            holder.setText(R.id.tv_new_price, "¥" + nowPrice);
            holder.setImageViewByAddress(map.get("home_img"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
            if (b) {
                holder.setVisibility(R.id.v_temp, View.GONE);
            } else {
                holder.setVisibility(R.id.v_temp, View.VISIBLE);
            }
            // This unboxes directly, so childrenSelect must already hold a list for this group
            // that is long enough for this child. onConnComplete builds those lists before the
            // adapter redraws.
            if (childrenSelect.get(groupPosition).get(childPosition)) {
                tvIcChoose.setText(R.string.text_ic_big_tick);
                tvIcChoose.setTextColor(getResources().getColor(R.color.c_53ccde));
            } else {
                tvIcChoose.setText(R.string.text_ic_hollow_circle);
                tvIcChoose.setTextColor(getResources().getColor(R.color.c_c9c9c9));
            }
            tvIcChoose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips this item's tick. The shop tick then becomes true only if no item in
                    // that shop is still unticked.
                    childrenSelect.get(groupPosition).set(childPosition, !childrenSelect.get(groupPosition).get(childPosition));
                    if (childrenSelect.get(groupPosition).contains(false)) {
                        groupSelect.set(groupPosition, false);
                    } else {
                        groupSelect.set(groupPosition, true);
                    }
                    // Walks the group keys 0 to size-1. Submit is enabled at the first shop with
                    // any ticked item and disabled only if the last shop is reached without one.
                    for (int i = 0; i < childrenSelect.size(); i++) {
                        List<Boolean> select = childrenSelect.get(i);
                        if (select.contains(true)) {
                            setSubmitEnable(true);
                            break;
                        } else if (i == childrenSelect.size() - 1) {
                            setSubmitEnable(false);
                        }
                    }
                    if (groupSelect.contains(false)) {
                        setCheck(false);
                    } else {
                        setCheck(true);
                    }
                    updatePrice();
                    adapter.notifyDataSetChanged();
                }
            });
            // The click area is the parent of the plus icon, not the icon itself.
            View vPlus1 = (View) holder.getView(R.id.tv_ic_plus).getParent();
            vPlus1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quantity is read back from the map on each tap, because earlier taps store
                    // their new count there.
                    int count = Integer.valueOf(map.get("num").toString());
                    // The limit is checked only when is_inventory equals the string "2". The tap
                    // is refused when max_buy is zero or negative, or when the count already
                    // equals max_buy or inventory. For example, with max_buy 5 and num 5, the tap
                    // only shows a toast.
                    if (map.get("is_inventory").equals("2")) {
                        Integer maxBuy = Integer.valueOf(map.get("max_buy").toString());
                        if (maxBuy <= 0 || count == maxBuy || count == Integer.valueOf(map.get("inventory").toString())) {
                            sendMessage(null, "已达到最大购买量", null, MessageHandler.WHAT_TOAST);
                            return;
                        }
                    }
                    count++;
                    // The new count is written into the row map and shown in tvCount directly,
                    // without a full redraw. updatePrice then reads the updated num from
                    // mChildren.
                    map.put("num", count);
                    mChildren.get(groupPosition).set(childPosition, map);
                    tvCount.setText(String.valueOf(count));
                    updatePrice();
                }
            });
            View vMinus1 = (View) holder.getView(R.id.tv_ic_minus).getParent();
            vMinus1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = Integer.valueOf(map.get("num").toString());
                    // Quantity never drops below 1. At 1 the tap only shows a toast, and removing
                    // an item goes through delete mode instead.
                    if (count > 1) {
                        count--;
                        map.put("num", count);
                        mChildren.get(groupPosition).set(childPosition, map);
                        tvCount.setText(String.valueOf(count));
                        updatePrice();
                    } else {
                        toast("已经不能继续删除了哦!");
                    }
                }
            });
        }
    }

    @Override
    public int setContentView() {
        return R.layout.lay_shopping_cart;
    }

    @Override
    public void initView() {
        tvCurrentPrice = (TextView) findViewById(R.id.tv_current_price);
        tvIcAll = (TextView) findViewById(R.id.tv_ic_all);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        linTemp = (LinearLayout) findViewById(R.id.lin_temp);
    }

    @Override
    public void onConnComplete(String result, int reqCode, Object[] tag) {
        // Request codes: 1 is checkout, 2 is delete, and the default branch handles the cart
        // listing.
        switch (reqCode) {
            case 1: {
                // Passes the raw confirmation reply to ConfirmOrderFrag, together with a flag
                // marking that the order came from the cart.
                replaceFragment(new ConfirmOrderFrag().setArgument(new String[]{"s_result", "b_isShopCart"}, new Object[]{result, true}), true);
                break;
            }
            case 2: {
                // Goods deleted: reload the cart
                openUrl(Cons.URL.BASE + "/shop/ShopCart/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
                Log.i("test", "+++a");
                break;
            }
            default: {
                // Clears the old data and redraws before parsing, so the adapter never binds rows
                // against selection lists that no longer match.
                lv.onRefreshComplete();
                linTemp.setVisibility(View.VISIBLE);
                groupSelect.clear();
                childrenSelect.clear();
                mGroup.clear();
                mChildren.clear();
                adapter.notifyDataSetChanged();
                // Each element becomes one shop map, and its goods_list is parsed again below into
                // the child rows.
                List<Map<String, Object>> list = JsonFormat.formatArray(result, new String[]{"shop_id", "shop_name", "shop_logo", "goods_list", "goods_amount"});
                Map<Integer, List> childAddDatum = new HashMap<>();
                for (int i = 0; i < list.size(); i++) {
                    // The full field list, including inventory, is_inventory and max_buy, is kept
                    // for the rows, because the plus button reads those fields.
                    childAddDatum.put(i, JsonFormat.formatArray(list.get(i).get("goods_list"), new String[]{"userid", "goods_id", "num", "title", "subtitle", "original_price", "now_price", "home_img", "inventory", "is_inventory", "max_buy", "attribute_name", "attribute_id"}));
                    groupSelect.add(false);
                    // This second parse is used only for its length, which gives each shop one
                    // false tick per goods entry.
                    List<Map<String, Object>> temp = JsonFormat.formatArray(list.get(i).get("goods_list"), new String[]{"userid", "goods_id", "num", "title", "subtitle", "original_price", "now_price", "home_img", "attribute_name", "attribute_id"});
                    List<Boolean> childSelect = new ArrayList<>();
                    for (Object o : temp) {
                        childSelect.add(false);
                    }
                    childrenSelect.put(i, childSelect);
                }
                // Rows are added only after every selection list exists, so the redraw below finds
                // a tick for each row.
                for (int i = 0; i < list.size(); i++) {
                    mGroup.add(list.get(i));
                    mChildren.put(i, childAddDatum.get(i));
                }
                adapter.notifyDataSetChanged();
                // Every shop is expanded after each load, so all items are visible without
                // tapping.
                for (int i = 0; i < mGroup.size(); i++) {
                    lv.getAbsListView().expandGroup(i);
                }
                // After a reload nothing is ticked, so submit, the select-all icon and the total
                // are all reset.
                setSubmitEnable(false);
                setCheck(false);
                updatePrice();
            }
        }

    }

    @Override
    public boolean isShowProgress(int reqCode) {
        // A progress indicator is forced only for the checkout request. Other codes fall back to
        // the parent's choice.
        if (reqCode == 1) {
            return true;
        }
        return super.isShowProgress(reqCode);
    }

    @Override
    public void onConnError(String result, int reqCode, Object[] tag) {
        Log.i("test", "+++b");
        // Only a failure with request code 0 empties the list and hides lin_temp. Errors for other
        // codes change nothing in the list.
        if (reqCode == 0) {
            lv.onRefreshComplete();
            linTemp.setVisibility(View.GONE);
            groupSelect.clear();
            childrenSelect.clear();
            mGroup.clear();
            mChildren.clear();
            adapter.notifyDataSetChanged();
            setSubmitEnable(false);
            updatePrice();
            setCheck(false);
        }
    }

    private void setSubmitEnable(boolean isEnable) {
        tvSubmit.setEnabled(isEnable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This is the button on the empty-cart view. In a ShopActivity it closes the screen.
            // In an OwnActivity it returns RESULT_OK with buy_success set to 1.
            case R.id.text2: {
                if (getActivity() instanceof ShopActivity) {
                    finish();
                } else if (getActivity() instanceof OwnActivity) {
                    Intent data = new Intent();
                    data.putExtra("buy_success", 1);
                    setActivityResult(Activity.RESULT_OK, data);
                }
                break;
            }
            case R.id.tv_submit: {
                // In checkout mode, it builds one JSON object per shop that has at least one
                // ticked item.
                if (getFlexibleBar().getRightTextView().getText().equals("编辑")) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < groupSelect.size(); i++) {
                        List<Map<String, Object>> list = mChildren.get(i);
                        JSONObject obj = new JSONObject();
                        Map<String, Object> group = (Map<String, Object>) mGroup.get(i);
                        try {
                            obj.put("shop_id", group.get("shop_id"));
                            obj.put("shop_name", group.get("shop_name"));
                            obj.put("shop_logo", group.get("shop_logo"));
                            List<Map<String, Object>> goodList = new ArrayList<>();
                            double amount = 0;
                            for (int j = 0; j < list.size(); j++) {
                                if (childrenSelect.get(i).get(j)) {
                                    Map<String, Object> map = list.get(j);
                                    // The shop total is the sum of num times now_price over its
                                    // ticked items. For example, 3 × 2.5 plus 1 × 4.0 gives a
                                    // goods_amount of 11.5.
                                    amount += Integer.valueOf(map.get("num").toString()) * Double.valueOf(map.get("now_price").toString());
                                    goodList.add(map);
                                }
                            }
                            obj.put("goods_amount", amount);
                            obj.put("goods_list", JsonFormat.decodeJsonArray(goodList));
                            // Shops with no ticked items are left out of shop_list. A
                            // JSONException for one shop is printed, and that shop is skipped.
                            if (goodList.size() > 0) {
                                array.put(obj);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    openUrl(Cons.URL.BASE + "/shop/commonorder/confirmOrder", new RequestParams(new String[]{"sess_id", "shop_list"}, new String[]{getSessId(), array.toString()}), 1);
                } else {
                    // In delete mode, it counts every ticked item across all shops. The confirm
                    // dialog opens only when at least one item is ticked.
                    int num = 0;
                    for (Map.Entry<Integer, List<Boolean>> entry : childrenSelect.entrySet()) {
                        List<Boolean> b1 = entry.getValue();
                        for (Boolean b : b1) {
                            if (b) {
                                num++;
                            }
                        }
                    }
                    if (num == 0) {
                        toast("没有可删除的商品");
                    } else {
                        showDialog(1);
                    }
                }
                break;
            }
            case R.id.tv_ic_all: {
                // The tag set by setCheck holds the select-all state. A null tag means not all
                // items are ticked, so this tap ticks everything. Otherwise it clears every tick.
                if (v.getTag() == null) {
                    setCheck(true);
                    for (int i = 0; i < groupSelect.size(); i++) {
                        groupSelect.set(i, true);
                        List<Boolean> select = childrenSelect.get(i);
                        for (int j = 0; j < select.size(); j++) {
                            select.set(j, true);
                        }
                    }
                } else {
                    setCheck(false);
                    for (int i = 0; i < groupSelect.size(); i++) {
                        groupSelect.set(i, false);
                        List<Boolean> select = childrenSelect.get(i);
                        for (int j = 0; j < select.size(); j++) {
                            select.set(j, false);
                        }
                    }
                }
                updatePrice();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stores the select-all state as the view's tag, 1 for ticked and null for not ticked, and
     * matches the icon and colour to it. The tv_ic_all click handler reads the tag back.
     */
    private void setCheck(boolean isCheck) {
        if (isCheck) {
            tvIcAll.setTag(1);
            tvIcAll.setTextColor(getResources().getColor(R.color.c_53ccde));
            tvIcAll.setText(R.string.text_ic_big_tick);
        } else {
            tvIcAll.setTag(null);
            tvIcAll.setTextColor(getResources().getColor(R.color.c_c9c9c9));
            tvIcAll.setText(R.string.text_ic_hollow_circle);
        }
    }

    /**
     * Refreshes the total and the submit label from the current ticks and quantities. It relies on
     * mChildren and childrenSelect having matching keys and lengths.
     */
    private void updatePrice() {
        if (getFlexibleBar().getRightTextView().getText().equals("编辑")) {
            double allPrice = 0;
            int allNum = 0;
            for (int i = 0; i < mChildren.size(); i++) {
                List<Map<String, Object>> list = mChildren.get(i);
                for (int j = 0; j < list.size(); j++) {
                    if (childrenSelect.get(i).get(j)) {
                        Map<String, Object> map = list.get(j);
                        double newPrice = Double.valueOf(map.get("now_price").toString());
                        int num = Integer.valueOf(map.get("num").toString());
                        // allNum counts ticked rows, not units. Two ticked rows of 2 × 10.5 and 1
                        // × 3.0 give allPrice 24.0 and the label "去结算(2)".
                        allPrice += num * newPrice;
                        allNum++;
                    }
                }
            }
            // Submit is enabled only when the total is above zero, so ticked items that total 0
            // still leave it disabled with the label "提交订单".
            if (allPrice > 0) {
                setText(R.id.tv_submit, String.format("去结算(%d)", allNum));
                setSubmitEnable(true);
            } else {
                setSubmitEnable(false);
                setText(R.id.tv_submit, "提交订单");
            }
            tvCurrentPrice.setText(NumberFormat.formatDouble(allPrice));
        } else {
            // In delete mode, the label shows the number of ticked rows and submit is always
            // enabled. The click handler then catches the zero case with a toast.
            int num = 0;
            for (Map.Entry<Integer, List<Boolean>> entry : childrenSelect.entrySet()) {
                List<Boolean> b = entry.getValue();
                for (Boolean b1 : b) {
                    if (b1) {
                        num++;
                    }
                }
            }
            setText(R.id.tv_submit, String.format("删除(%d)", num));
            setSubmitEnable(true);
        }
    }


    @Override
    public void onIOSClick(View v, Object tag, int checkedPosition) {
        switch (v.getId()) {
            // The dialog sets its negative text to OK, so this button confirms the deletion. The
            // button labelled Cancel has no handling here.
            case R.id.tv_negative: {
                JSONArray array = new JSONArray();
                for (int i = 0; i < mChildren.size(); i++) {
                    List<Map<String, Object>> list = mChildren.get(i);
                    for (int j = 0; j < list.size(); j++) {
                        if (childrenSelect.get(i).get(j)) {
                            Map<String, Object> map = list.get(j);
                            // Each ticked row is sent as its goods_id and attribute_id pair, so
                            // the same goods with different attributes are removed separately.
                            array.put(JsonFormat.getJson(new String[]{"goods_id", "attribute_id"}, new Object[]{map.get("goods_id"), map.get("attribute_id")}));
                        }
                    }
                }
                // Uses request code 2, so on success onConnComplete reloads the cart.
                openUrl(Cons.URL.BASE + "/shop/ShopCart/delete_new", new RequestParams(new String[]{"sess_id", "info"}, new String[]{getSessId(), array.toString()}), 2);
                break;
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        // Built for showDialog(1) from the delete button. The id and args are not read, and every
        // call returns the same confirm dialog.
        return new IOSAlertDialog(getActivity())
                .setOnIOSAlertClickListener(this)
                .setPositiveText(getString(android.R.string.cancel))
                .setNegativeText(getString(android.R.string.ok))
                .setTitle("确定删除这些商品?");
    }

    @Override
    public void onRefresh() {
        // Runs at start-up and on pull-to-refresh. The reply is handled by the default branch of
        // onConnComplete, which rebuilds the whole list.
        openUrl(Cons.URL.BASE + "/shop/ShopCart/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }


}
