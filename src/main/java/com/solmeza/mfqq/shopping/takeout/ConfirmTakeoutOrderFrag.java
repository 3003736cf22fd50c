/*
 * Builds the takeout order confirmation screen from a JSON order preview passed in as an argument,
 * then submits the order and hands the response to the chosen payment channel. initEvent parses
 * the preview once into address, delivery-time slots, shop and goods lists, bonus and integral
 * options and the allowed payment types. These fill fields that updateOrderMoney combines into the
 * amount still to pay whenever the payment type, bonus or integral switch changes. confirm posts
 * the order to addOrder, and onConnComplete marks it paid, locks bonus and integral, and then
 * starts Alipay or WeChat Pay or opens the success screen. After that first response, leaving the
 * screen goes through a dialog that offers to continue paying.
 */
package com.solmeza.mfqq.shopping.takeout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.NumberFormat;
import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.IOSSwitchView;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.address.MyAddressFrag;
import com.solmeza.mfqq.shopping.BuySuccessFrag;
import com.solmeza.mfqq.shopping.EditReceiptFrag;
import com.solmeza.mfqq.view.ListPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认外卖订单
 */
public class ConfirmTakeoutOrderFrag extends UltimateNetFrag implements
        ListPopupWindow.ListPopupDataSetObserver,
        IOSAlertDialog.OnIOSAlertClickListener,
        IOSSwitchView.OnSwitchStateChangeListener,
        View.OnClickListener {
    /**
     * Shows the chosen bonus label; it is reset to R.string.text_not_use_integral whenever the
     * bonus is cleared.
     */
    private TextView tvRedPicket;
    /**
     * Integral switch; its on state decides whether integralMoney is subtracted in
     * updateOrderMoney and is sent as is_use_integral.
     */
    private IOSSwitchView switchView;
    private TextView tvIntegralWithMoney;
    /**
     * True when the opening screen asked for delivery; it shows the delivery-time row and fills
     * delivery_time in the order.
     */
    private boolean isDelivery;
    /**
     * When true, confirm adds cart=1 to the order info.
     */
    private boolean isShopCart;
    /**
     * Selected payment channel: 0 Alipay, 1 WeChat, 2 cash on delivery, 3 wallet, as set by
     * setPayTypeFocus and converted by PayHelper.getPayType when the order is sent.
     */
    private int payType;

    @Override
    public int setContentView() {
        return R.layout.lay_confirm_takeout_order;
    }

    @Override
    public void initView() {
        tvRedPicket = (TextView) findViewById(R.id.tv_red_picket);
        switchView = (IOSSwitchView) findViewById(R.id.switch_view);
        tvIntegralWithMoney = (TextView) findViewById(R.id.tv_integral_with_money);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_confirm_orders);
        setOnClick(this, R.id.tv_confirm,
                R.id.lin_alipay, R.id.lin_wechat, R.id.lin_delivery,
                R.id.lin_red_picket, R.id.lin_address_group,
                R.id.lin_receipt, R.id.lin_wallet);

        // Both booleans must be supplied by the caller, since they are unboxed directly into
        // primitive fields.
        Map<String, Object> args = getArgument(new String[]{"s_result", "b_isShopCart", "b_isDelivery"});
        result = args.get("s_result");
        isShopCart = (Boolean) args.get("b_isShopCart");
        isDelivery = (Boolean) args.get("b_isDelivery");
        // Tag 0 on tv_delivery_time is an index into deliveryListTime, so the default "立即送出" maps
        // to the time captured when setDeliveryTime builds the slots.
        if (isDelivery) {
            setViewVisible(R.id.lin_delivery_time, View.VISIBLE);
            setOnClick(this, R.id.lin_delivery_time);
            setText(R.id.tv_delivery_time, "立即送出");
            setViewTag(R.id.tv_delivery_time, 0);
        } else {
            setViewVisible(R.id.lin_note, View.GONE);
        }
        // With an empty preview nothing below is filled, and confirmOrder later refuses to submit.
        if (!UltimateUtils.isEmpty(result)) {
            Map<String, Object> map = JsonFormat.formatJson(result, new String[]{
                    "address", "shop_list", "use_integral", "bonus_list", "send_integral", "my_integral",
                    "use_integral", "integral_money", "need_to_paid", "add_address", "is_takeout", "open_time",
                    "close_time", "discount_sum", "pay_type"});
            // Order matters: setAddress must run before setPayTypeList because cash on delivery
            // ("hdpay") is offered only while the address group is visible, and the first
            // updateOrderMoney inside setShopInfo sees integralMoney still 0 until setIntegral
            // runs; preselecting a pay type in setPayTypeList then recomputes the totals.
            setDeliveryTime(map);
            setAddress(map);
            setShopInfo(map);
            setIntegral(map);
            setPayTypeList(map);
            // 0 makes the success screen's i_order_type 2; any other value gives 1.
            isTakeout = Integer.valueOf(map.get("is_takeout").toString());
        }

        mCompatible.compatSize(R.id.tv_confirm, 370, 168);
        compatTextSize(new int[]{R.id.et_note});
        // Every switch change recalculates the totals through onSwitchStateChange.
        switchView.setOnSwitchStateChangeListener(this);
        // scroll the content back to the top
        ((ScrollView) ((ViewGroup) getContentView()).getChildAt(0)).smoothScrollTo(0, 0);
    }

    /**
     * Raw bonus_list value from the preview, parsed again each time dialog 5 is built.
     */
    private Object bonus;
    /**
     * Money the user's integral is worth; subtracted only while the switch is on.
     */
    private double integralMoney;
    /**
     * Handles the addOrder response posted by confirm and routes it by the pay_type the server
     * returns.
     */
    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // From here on, back navigation asks through dialog 1 or 2, and pay-type changes no longer
        // re-enable bonus and integral.
        isPayed = true;
        enablePickAndIntegral(false);
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"pay_type", "send_integral", "pay_info", "order_list_id", "order_id"});
        sendIntegral = map.get("send_integral");
        // Kept so that a later confirm, such as "continue payment", sends this order_list_id.
        orderListId = map.get("order_list_id").toString();
        switch (map.get("pay_type").toString()) {
            case "ALIPAY":
                PayHelper.aliPay(getActivity(), map.get("pay_info").toString(), true, new PayHelper.OnPayListener() {
                    @Override
                    public void onPayFinish(boolean result) {
                        // Only a successful Alipay result opens the success screen; on failure the
                        // user stays here with isPayed set.
                        if (result) {
                            replaceFragment(new BuySuccessFrag().setArgument(new String[]{"s_integral", "i_order_type", "s_order_id"},
                                    new Object[]{sendIntegral, isTakeout == 0 ? 2 : 1, map.get("order_id")}), true);
                        }
                    }
                });
                break;
            case "WXPAY":
                // No callback is passed to wxPay, so the success-screen arguments are stored in
                // PayHelper.tag as "integral/type/orderId", for example "10/2/123" for an order
                // whose is_takeout is 0.
                PayHelper.tag = sendIntegral + "/" + (isTakeout == 0 ? 2 : 1) + "/" + map.get("order_id");
                PayHelper.wxPay(getActivity(), JsonFormat.formatJson(map.get("pay_info"), "prepayId"));
                break;
            // Offline and wallet payments need no client payment step, so the success screen opens
            // at once with b_delivery set.
            case "OUTLINEPAY":
            case "WALLETPAY":
                replaceFragment(new BuySuccessFrag().setArgument(new String[]{"s_integral", "i_order_type", "b_delivery", "s_order_id"},
                        new Object[]{sendIntegral, isTakeout == 0 ? 2 : 1, true, map.get("order_id")}), true);
                break;
            default:
                break;
        }
    }

    /**
     * Shows only the payment rows the server lists and preselects the first visible one in the
     * order Alipay, WeChat, cash on delivery, wallet.
     */
    private void setPayTypeList(Map<String, Object> map) {
        List<Map<String, Object>> payType = JsonFormat.formatArray(map.get("pay_type"), "payname");
        // All rows start hidden, so any name not in the server list stays off.
        setViewVisible(R.id.lin_alipay, View.GONE);
        setViewVisible(R.id.lin_delivery, View.GONE);
        setViewVisible(R.id.lin_wechat, View.GONE);
        setViewVisible(R.id.lin_wallet, View.GONE);
        boolean hasPayType = false;
        for (Map<String, Object> payMap : payType) {
            String payname = payMap.get("payname").toString();
            switch (payname) {
                case "alipay":
                    setViewVisible(R.id.lin_alipay, View.VISIBLE);
                    hasPayType = true;
                    break;
                case "wxpay":
                    setViewVisible(R.id.lin_wechat, View.VISIBLE);
                    hasPayType = true;
                    break;
                // Cash on delivery needs an address, so it appears only when setAddress left the
                // address group visible.
                case "hdpay":
                    if (UltimateViewHelper.getViewVisibility(findViewById(R.id.lin_address_group)) != View.GONE) {
                        setViewVisible(R.id.lin_delivery, View.VISIBLE);
                        hasPayType = true;
                    }
                    break;
                case "walletpay":
                    setViewVisible(R.id.lin_wallet, View.VISIBLE);
                    hasPayType = true;
                    break;
            }
        }
        if (hasPayType) {
            View[] views = new View[]{
                    findViewById(R.id.lin_alipay),
                    findViewById(R.id.lin_wechat),
                    findViewById(R.id.lin_delivery),
                    findViewById(R.id.lin_wallet),
            };
            boolean isSetPayType = false;
            // isSetPayType stops after the first visible row; with only wxpay and walletpay
            // listed, WeChat gets the tick. If cash on delivery is the first visible row, it is
            // selected directly through setPayTypeFocus without dialog 3.
            for (View v : views) {
                if (UltimateViewHelper.getViewVisibility(v) == View.VISIBLE && !isSetPayType) {
                    setPayTypeFocus(v);
                    isSetPayType = true;
                }
            }
            // Confirm is enabled only when a row was preselected; a list holding just hdpay
            // without an address leaves it disabled.
            setEnable(R.id.tv_confirm, isSetPayType);
        } else {
            setEnable(R.id.tv_confirm, false);
        }
    }

    /**
     * Delivery timestamps in milliseconds; index i matches item i of deliveryData, which is the
     * position stored in the tv_delivery_time tag.
     */
    private List<Long> deliveryListTime = new ArrayList<>();
    private List<IOSListDialog.IOSListItem> deliveryData = new ArrayList<>();
    {
        // Item 0, "立即送出", pairs with the current time that setDeliveryTime adds first.
        deliveryData.add(new IOSListDialog.IOSListItem("立即送出", 0));
    }
    /**
     * Builds 30-minute slots from now up to close_time, which is in seconds and scaled to
     * milliseconds. Example: 95 minutes before closing, l = 95 and 95 / 30 = 3 slots at +30, +60
     * and +90 minutes; fewer than 30 minutes left, or a close_time already past (negative l),
     * gives only the immediate option.
     */
    private void setDeliveryTime(Map<String, Object> map) {
        if (isDelivery) {
            long closeTime = Long.valueOf(map.get("close_time").toString()) * 1000;
            long currentTime = System.currentTimeMillis();
            deliveryListTime.add(currentTime);
            long l = (closeTime - currentTime) / (1000 * 60);
            int space = 30;
            for (int i = 0; i < l / space; i++) {
                long deliveryTime = currentTime + (i + 1) * 1000 * 60 * space;
                deliveryListTime.add(deliveryTime);
                deliveryData.add(new IOSListDialog.IOSListItem(DateFormat.formatDate(deliveryTime, "HH:mm"), 0));
            }
        }
    }

    /**
     * Set by the first addOrder response and never cleared in this class.
     */
    private boolean isPayed;
    /**
     * Toggles the five bonus and integral controls together, so they are always locked or unlocked
     * as one group.
     */
    private void enablePickAndIntegral(boolean enable) {
        setEnables(new View[]{
                        tvRedPicket,
                        findViewById(R.id.lin_red_picket),
                        switchView,
                        tvIntegralWithMoney,
                        findViewById(R.id.tv_integral_num)},
                new boolean[]{enable, enable, enable, enable, enable});
    }

    @Override
    public void onLeftClickListener() {
        // After submission, the title-bar back goes through dialog 1 so the user can continue
        // paying instead.
        if (isPayed) {
            showDialog(1, null, null);
        } else {
            popBackStack();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        // Dialog ids: 1 and 2 ask whether to leave a submitted but unpaid order, 3 confirms
        // switching to cash on delivery, 4 lists delivery times, 5 lists bonuses.
        Dialog dialog;
        switch (id) {
            case 1:
            case 2:
                dialog = new IOSAlertDialog(getActivity())
                        .setTitle(getString(R.string.text_order_not_complete))
                        .setMessage(getString(R.string.text_confirm_back))
                        .setNegativeText(getString(R.string.text_back))
                        .setPositiveText(getString(R.string.text_continue_payment))
                        .setOnIOSAlertClickListener(this);
                break;
            case 3:
                dialog = new IOSAlertDialog(getActivity())
                        .setTitle("货到付款不支持红包,积分和优惠活动,是否切换?")
                        .setOnIOSAlertClickListener(new OnCashDeliveryClickListener());
                break;
            case 4:
                dialog = new IOSListDialog(getActivity())
                        .setIOSListData(deliveryData)
                        .setOnIOSItemClickListener(new OnDeliveryTimeItemClickListener());
                break;
            case 5:
                // Position 0 is "不使用红包", so bonus i is shown at position i + 1; the parsed list is
                // set as the dialog tag so the click handler can map a position back to its bonus.
                List<Map<String, Object>> mapList = JsonFormat.formatArray(bonus, new String[]{"id", "bonus_money", "money_limit", "shop_id"});
                List<IOSListDialog.IOSListItem> data = new ArrayList<>();
                data.add(new IOSListDialog.IOSListItem("不使用红包", 0));
                for (int i = 0; i < mapList.size(); i++) {
                    data.add(new IOSListDialog.IOSListItem(getString(R.string.text_f_cash_bonus, mapList.get(i).get("bonus_money")), 0));
                }
                dialog = new IOSListDialog(getActivity())
                        .setOnIOSItemClickListener(new OnBonusItemClickListener())
                        .setIOSListData(data)
                        .setTag(mapList);
                break;
            default:
                dialog = super.onCreateDialog(id, args, tag);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While isPayed is set this intercepts every key, not only back, and shows dialog 2.
        if (isPayed) {
            showDialog(2, null, null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Acts only on the positive button; any other button leaves the current payment type in place.
     */
    private class OnCashDeliveryClickListener implements IOSAlertDialog.OnIOSAlertClickListener {
        @Override
        public void onIOSClick(View v, Object tag, int flag) {
            switch (v.getId()) {
                case R.id.tv_positive:
                    // Same switch to cash on delivery as the lin_delivery case of setPayTypeFocus:
                    // the bonus is cleared and integral turned off, so the totals fall back to the
                    // full order amount.
                    mIsCashDelivery = true;
                    setDefault();
                    setText(R.id.tv_ic_cash_on_delivery, R.string.text_ic_big_tick);
                    setTextColorResource(R.id.tv_ic_cash_on_delivery, R.color.c_53ccde);
                    payType = 2;

                    switchView.setOn(false);
                    enablePickAndIntegral(false);
                    tvRedPicket.setText(R.string.text_not_use_integral);
                    bonusId = null;
                    redPicketMoney = 0;
                    updateOrderMoney();

                    // Shop rows hide their promotion block while mIsCashDelivery is set, so they
                    // must be redrawn.
                    if (mOrderAdapter != null) {
                        mOrderAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    private class OnDeliveryTimeItemClickListener implements IOSListDialog.OnIOSItemClickListener {
        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
            // The position becomes the index that confirm uses to read deliveryListTime.
            setText(R.id.tv_delivery_time, data.getText());
            setViewTag(R.id.tv_delivery_time, position);
        }
    }

    private class OnBonusItemClickListener implements IOSListDialog.OnIOSItemClickListener {
        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
            Map<String, Object> map;
            // Position 0 means no bonus; the empty map makes bonusId null and the amount 0.
            if (position == 0) {
                map = new HashMap<>();
            } else {
                map = ((List<Map<String, Object>>) tag).get(position - 1);
            }
            // Called before updateOrderMoney so that its isSwitchByUser() check takes the branch
            // that keeps the bonus and turns integral off when both together would cover the whole
            // amount.
            switchView.setSwitchByUser(false);
            tvRedPicket.setText(item.getText());
            bonusId = isEmpty(map.get("id")) ? null : map.get("id").toString();
            redPicketMoney = isEmpty(map.get("bonus_money")) ? 0 : Double.valueOf(map.get("bonus_money").toString());
            updateOrderMoney();
        }
    }

    /**
     * Empty when no address is chosen; confirm blocks submission in that case while the address
     * group is shown.
     */
    private String addressId;
    /**
     * Raw preview JSON; it is also the source of the shop_list sent back with the order.
     */
    private Object result;
    /**
     * is_takeout value from the preview, used to pick the success screen's order type.
     */
    private int isTakeout;
    /**
     * Stops submission from a screen opened without preview data.
     */
    private void confirmOrder() {
        if (UltimateUtils.isEmpty(result)) {
            sendMessage(null, getString(R.string.text_incomplete_information), null, MessageHandler.WHAT_TOAST);
        } else {
            confirm();
        }
    }

    /**
     * send_integral from the addOrder response, passed on to the success screen.
     */
    private Object sendIntegral;
    /**
     * Null until the first addOrder response, then sent with every later confirm.
     */
    private String orderListId;
    private void confirm() {
        // An address is required only while the address group is visible; setAddress hides it when
        // the preview has neither address nor add_address.
        if (UltimateViewHelper.getViewVisibility(findViewById(R.id.lin_address_group)) != View.GONE && isEmpty(addressId)) {
            sendMessage(null, getString(R.string.text_not_have_address_please_add), null, MessageHandler.WHAT_TOAST);
        } else {
            Object o = null;
            try {
                // shop_list is copied from the raw preview rather than from the parsed lists; on a
                // JSONException it is sent as null.
                o = JsonFormat.getJson(result).get("shop_list");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            long deliveryTime = 0;
            // The tag holds the chosen dialog position; dividing by 1000 gives seconds, so slot 2
            // is the build time plus 60 minutes. Non-delivery orders send 0.
            if (isDelivery) {
                deliveryTime = deliveryListTime.get((Integer) getViewTag(R.id.tv_delivery_time)) / 1000;
            }
            // bonus_id falls back to "0" when no bonus is selected, and is_use_integral is "1"
            // only while the switch is on.
            JSONObject orderInfo = JsonFormat.getJson(
                    new String[]{"address_id", "shop_list", "is_use_integral", "bonus_id", "pay_type", "delivery_time", "remark", "invoice_info"},
                    new Object[]{addressId, o, switchView.isOn() ? "1" : "0", bonusId == null ? "0" : bonusId, PayHelper.getPayType(payType),
                            String.valueOf(deliveryTime), getTextViewText(R.id.et_note), getTextViewText(R.id.tv_receipt)});
            if (isShopCart) {
                try {
                    orderInfo.put("cart", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            openUrl(Cons.URL.BASE + "/shop/commonorder/addOrder",
                    new RequestParams(new String[]{"sess_id", "order_info", "order_list_id"},
                            new String[]{getSessId(), String.valueOf(orderInfo), orderListId}));
        }
    }

    @Override
    public boolean isShowProgress(int which) {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                confirmOrder();
                break;
            case R.id.lin_address_group:
                // addressPosition passes the last chosen list position back to the address picker.
                startFragmentForResult(new MyAddressFrag().setArgument(new String[]{"b_isChoose", "position",},
                        new Object[]{true, addressPosition,}), FOR_ADDRESS);
                break;
            case R.id.lin_alipay:
            case R.id.lin_wechat:
            case R.id.lin_delivery:
            case R.id.lin_wallet:
                setPayType(v);
                break;
            case R.id.lin_red_picket:
                showDialog(5);
                break;
            case R.id.lin_receipt:
                startFragmentForResult(new EditReceiptFrag().setArgument(new String[]{"text"},
                        new Object[]{getTextViewText(R.id.tv_receipt)}), FOR_RECEIPT);
                break;
            case R.id.lin_delivery_time:
                showDialog(4);
                break;
        }
    }

    /**
     * Cash on delivery goes through confirmation dialog 3 because it drops bonus and integral; the
     * other rows switch at once.
     */
    private void setPayType(View v) {
        switch (v.getId()) {
            case R.id.lin_delivery:
                showDialog(3, null, null);
                break;
            default:
                setPayTypeFocus(v);
                break;
        }
    }

    @SuppressWarnings("AlibabaSwitchStatement")
    private void setPayTypeFocus(View v) {
        switch (v.getId()) {
            case R.id.lin_alipay:
                setDefault();
                if (!isPayed) {
                    enablePickAndIntegral(true);
                }
                setText(R.id.tv_ic_alipay, R.string.text_ic_big_tick);
                setTextColorResource(R.id.tv_ic_alipay, R.color.c_53ccde);
                payType = 0;
                mIsCashDelivery = false;
                break;
            case R.id.lin_wechat:
                setDefault();
                if (!isPayed) {
                    enablePickAndIntegral(true);
                }
                setText(R.id.tv_ic_wechat, R.string.text_ic_big_tick);
                setTextColorResource(R.id.tv_ic_wechat, R.color.c_53ccde);
                payType = 1;
                mIsCashDelivery = false;
                break;
            case R.id.lin_delivery:
                mIsCashDelivery = true;
                setDefault();
                setText(R.id.tv_ic_cash_on_delivery, R.string.text_ic_big_tick);
                setTextColorResource(R.id.tv_ic_cash_on_delivery, R.color.c_53ccde);
                payType = 2;
                // Integral is turned off and the bonus cleared before updateOrderMoney runs, so
                // neither is counted for cash on delivery.
                switchView.setOn(false);
                enablePickAndIntegral(false);
                tvRedPicket.setText(R.string.text_not_use_integral);
                bonusId = null;
                redPicketMoney = 0;
                break;
            case R.id.lin_wallet:
                setDefault();
                if (!isPayed) {
                    enablePickAndIntegral(true);
                }
                setText(R.id.tv_ic_wallet_pay, R.string.text_ic_big_tick);
                setTextColorResource(R.id.tv_ic_wallet_pay, R.color.c_53ccde);
                payType = 3;
                mIsCashDelivery = false;
                break;
        }
        // The recalculation and redraw run for every case, including a view id not matched above.
        updateOrderMoney();
        if (mOrderAdapter != null) {
            mOrderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * True while cash on delivery is selected; it makes updateOrderMoney charge mTotalMoney with
     * zero discount and hides shop promotions.
     */
    private boolean mIsCashDelivery;
    @Override
    public void onIOSClick(View v, Object tag, int flag) {
        if (tag == null) {
            if (v.getId() == R.id.tv_positive) {
                confirmOrder();
            } else {
                popBackStack();
            }
        }
    }

    /**
     * Resets all four payment ticks to hollow grey before one is marked.
     */
    private void setDefault() {
        setText(R.id.tv_ic_alipay, R.string.text_ic_hollow_circle);
        setTextColorResource(R.id.tv_ic_alipay, R.color.c_999999);

        setText(R.id.tv_ic_wechat, R.string.text_ic_hollow_circle);
        setTextColorResource(R.id.tv_ic_wechat, R.color.c_999999);

        setText(R.id.tv_ic_cash_on_delivery, R.string.text_ic_hollow_circle);
        setTextColorResource(R.id.tv_ic_cash_on_delivery, R.color.c_999999);

        setText(R.id.tv_ic_wallet_pay, R.string.text_ic_hollow_circle);
        setTextColorResource(R.id.tv_ic_wallet_pay, R.color.c_999999);
    }

    private void setIntegral(Map<String, Object> map) {
        // integral_money must be present and numeric; a value of 0 or less hides the integral row.
        integralMoney = Double.valueOf(map.get("integral_money").toString());
        // A missing send_integral or my_integral is displayed as "0".
        setText(new int[]{R.id.tv_giving_integral, R.id.tv_integral_num},
                new String[]{isEmpty(map.get("send_integral")) ? "0" : map.get("send_integral").toString(),
                        isEmpty(map.get("my_integral")) ? "0" : map.get("my_integral").toString()},
                new int[]{R.string.text_f_giving_integral, R.string.text_f_current_integral});
        if (integralMoney <= 0) {
            setViewVisible(R.id.lin_integral, View.GONE);
        } else {
            tvIntegralWithMoney.setText(getString(R.string.text_f_with_how_many_is_worth_much_integral,
                    map.get("use_integral"), integralMoney));
        }
        bonus = map.get("bonus_list");
        // With no bonuses the whole red packet group is hidden.
        if (isEmpty(bonus)) {
            setViewVisible(R.id.lin_red_picket_group, View.GONE);
        } else {
            tvRedPicket.setText(R.string.text_not_use_integral);
        }
    }

    @Override
    public void onDataChange(Object item, Holder h, int position) {
        Map<String, Object> map = (Map<String, Object>) item;
        ((TextView) h.getView(R.id.text1)).setSingleLine();
        h.setText(R.id.text1, map.get("describe").toString());
    }

    /**
     * Fills the shop list and derives three amounts: mTotalMoney (goods plus delivery fees),
     * mNeedToPaid (the server total) and mCouponsMoney (full_cut plus full_free from
     * discount_sum).
     */
    private void setShopInfo(Map<String, Object> map) {
        if (!isEmpty(map.get("shop_list"))) {
            ListView lv = (ListView) findViewById(R.id.lv);
            List<Map<String, Object>> shopList = JsonFormat.formatArray(map.get("shop_list"),
                    new String[]{"shop_id", "shop_name", "shop_logo", "goods_list", "goods_amount", "delivery_price", "order_amount", "bonus_money", "discount", "invoice"});
            lv.setAdapter(mOrderAdapter = new ConfirmOrderAdapter(getActivity(), shopList, R.layout.lay_confirm_order_take_out_item));
            // Only the first shop's invoice flag decides whether the receipt row is shown, and
            // that flag must be an Integer.
            if ((Integer) (shopList.get(0).get("invoice")) == 0) {
                setViewVisible(R.id.lin_receipt, View.GONE);
            }
            List<Map<String, Object>> goodsList;
            // Example: goods at 12.5 × 2 and 8 × 1 with a delivery fee of 3 give 25 + 8 + 3 = 36.
            // Because of +=, this method must run only once per screen.
            for (Map<String, Object> m : shopList) {
                goodsList = JsonFormat.formatArray(m.get("goods_list"), new String[]{"now_price", "num"});
                for (Map<String, Object> goods : goodsList) {
                    mTotalMoney += Double.valueOf(goods.get("now_price").toString()) * Integer.valueOf(goods.get("num").toString());
                }
                mTotalMoney += Double.valueOf(m.get("delivery_price").toString());
            }
            mNeedToPaid = Double.valueOf(map.get("need_to_paid").toString());
            Map<String, Object> discount = JsonFormat.formatJson(map.get("discount_sum"), new String[]{"full_cut", "full_free"});
            // Both discount_sum fields must be present and numeric for this sum.
            mCouponsMoney = Double.valueOf(discount.get("full_cut").toString()) + Double.valueOf(discount.get("full_free").toString());
            setText(R.id.tv_order_total, String.format("订单 ¥%s", NumberFormat.formatDouble(mTotalMoney)));
            updateOrderMoney();
        }
    }

    /**
     * Sum over shops of now_price × num plus delivery_price; it is the amount charged for cash on
     * delivery.
     */
    private double mTotalMoney;
    /**
     * need_to_paid from the server, the base for online payment.
     */
    private double mNeedToPaid;
    /**
     * Shop-level discounts, added to the displayed discount unless cash on delivery is selected.
     */
    private double mCouponsMoney;
    /**
     * Amount of the chosen bonus, 0 when none.
     */
    private double redPicketMoney;
    /**
     * Id of the chosen bonus, null when none; confirm sends "0" in that case.
     */
    private String bonusId;
    /**
     * Computes the amount still to pay and the discount shown. Cash on delivery charges
     * mTotalMoney; when bonus plus integral would reach or exceed mNeedToPaid, only one of them is
     * kept; otherwise both are subtracted. Every payable result is floored to 0.01.
     */
    private void updateOrderMoney() {
        double orderCoupon = 0; //order coupons
        String actuallyMoney; //actually paid
        if (mIsCashDelivery) {
            double needPay = mTotalMoney;
            actuallyMoney = NumberFormat.formatDouble(needPay <= 0 ? 0.01 : needPay);
        } else if (mNeedToPaid - redPicketMoney - integralMoney <= 0) {
            if (switchView.isSwitchByUser()) {
                bonusId = null;
                tvRedPicket.setText(R.string.text_not_use_integral);
                redPicketMoney = 0;
                orderCoupon = switchView.isOn() ? integralMoney : 0;
                double needPay = mNeedToPaid - orderCoupon;
                actuallyMoney = NumberFormat.formatDouble(needPay <= 0 ? 0.01 : needPay);
            } else {
                if (switchView.isOn()) {
                    switchView.setOn(false, true);
                }
                orderCoupon = redPicketMoney;
                double needPay = mNeedToPaid - orderCoupon;
                actuallyMoney = NumberFormat.formatDouble(needPay <= 0 ? 0.01 : needPay);
            }
        } else {
            // Example: need 50, bonus 5, integral 3 with the switch on gives a coupon of 8 and 42
            // due.
            orderCoupon = (switchView.isOn() ? integralMoney : 0) + redPicketMoney;
            double needPay = mNeedToPaid - orderCoupon;
            actuallyMoney = NumberFormat.formatDouble(needPay <= 0 ? 0.01 : needPay);
        }
        String fOrderActuallyMoney = String.format("还需支付 ¥%s", actuallyMoney);
        // The first four characters, "还需支付", are drawn dark and the rest, the amount, red.
        UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_order_actually_paid), fOrderActuallyMoney,
                new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan,
                        new int[]{0, 4}, new int[]{4, fOrderActuallyMoney.length()},
                        new int[]{getResources().getColor(R.color.c_343434),
                                getResources().getColor(R.color.c_ff635b)},
                        new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE}));
        String fActuallyMoney = String.format("还需支付 ¥%s", actuallyMoney);
        UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_actually_paid), fActuallyMoney,
                new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan,
                        new int[]{0, 4}, new int[]{4, fActuallyMoney.length()},
                        new int[]{getResources().getColor(R.color.c_343434),
                                getResources().getColor(R.color.c_ff635b)},
                        new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE}));
        // The shown discount is shop discounts plus bonus or integral, for example 6 + 8 = 14; it
        // is forced to 0.00 for cash on delivery.
        String coupon = NumberFormat.formatDouble(mCouponsMoney + orderCoupon);
        setText(R.id.tv_order_coupons, String.format("优惠 ¥%s", mIsCashDelivery ? "0.00" : coupon));
        setText(R.id.tv_coupons, String.format("已优惠 ¥%s", mIsCashDelivery ? "0.00" : coupon));
    }

    /**
     * List position of the address last picked, passed back to MyAddressFrag.
     */
    private int addressPosition;
    /**
     * Hides the address group and cash on delivery when the preview has neither address nor
     * add_address; otherwise shows the default address or a prompt to add one.
     */
    private void setAddress(Map<String, Object> map) {
        if (isEmpty(map.get("address")) && isEmpty(map.get("add_address"))) {
            setViewVisible(R.id.lin_delivery, View.GONE);
            setViewVisible(R.id.lin_address_group, View.GONE);
        } else {
            Map<String, Object> address = JsonFormat.formatJson(map.get("address"), new String[]{"id", "address", "phone", "consigneename"});
            if (isEmpty(address.get("address"))) {
                setText(R.id.tv_consignee, R.string.text_not_have_address_please_add);
                setViewVisible(R.id.tv_address, View.GONE);
            } else {
                setText(new int[]{R.id.tv_address, R.id.tv_consignee, R.id.tv_phone_num},
                        new Object[]{address.get("address"), address.get("consigneename"), address.get("phone")});
            }
            // May be empty when the preview has add_address but no address, and confirm then
            // blocks submission.
            addressId = UltimateUtils.getString(address.get("id"));
        }
    }

    /**
     * Request codes that tell the two picker results apart in onActivityResult.
     */
    private static final int FOR_ADDRESS = 2651256;
    private static final int FOR_RECEIPT = 111;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case FOR_ADDRESS:
                    // tv_address may have been hidden by setAddress when no address existed.
                    setViewVisible(R.id.tv_address, View.VISIBLE);
                    Map<String, Object> map = JsonFormat.formatJson(data.getStringExtra("data"), new String[]{"id", "phone", "consigneename", "address"});
                    addressId = map.get("id").toString();
                    addressPosition = data.getIntExtra("position", 0);
                    setText(R.id.tv_phone_num, map.get("phone"));
                    setText(R.id.tv_address, map.get("address"));
                    setText(R.id.tv_consignee, map.get("consigneename"));
                    break;
                case FOR_RECEIPT:
                    // The receipt text is later sent as invoice_info.
                    setText(R.id.tv_receipt, data.getStringExtra("data"));
                    break;
            }
        }
    }

    /**
     * Any switch change recalculates, which can drop the bonus when bonus and integral together
     * cover the amount.
     */
    @Override
    public void onSwitchStateChange(boolean isOn) {
        updateOrderMoney();
    }

    /**
     * One row per shop: name, logo, a nested goods list, the delivery fee and its promotions.
     */
    private class ConfirmOrderAdapter extends CommonAdapter {
        public ConfirmOrderAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            Map<String, Object> map = (Map<String, Object>) item;
            holder.setText(R.id.tv_shop_name, map.get("shop_name"));
            UltimateImageLoaderHelper.loadImage(map.get("shop_logo"), (ImageView) holder.getView(R.id.iv_shop_logo), UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_100);
            ((ListView) holder.getView(R.id.lv)).setAdapter(new ConfirmOrderGoodsAdapter(getActivity(), JsonFormat.formatArray(map.get("goods_list"),
                    new String[]{"goods_id", "num", "title", "subtitle", "original_price", "now_price", "home_img", "attribute_name"}),
                    R.layout.lay_confirm_order_goods_item));
            ((ListView) holder.getView(R.id.lv)).setDivider(new ColorDrawable(Color.parseColor("#f0f0f0")));
            ((ListView) holder.getView(R.id.lv)).setDividerHeight((int) ScreenInfo.dip2Px(0.5f));
            // A zero delivery fee hides the fee row.
            if (Double.valueOf(map.get("delivery_price").toString()) == 0) {
                holder.setVisibility(R.id.lin_extra, View.GONE);
            } else {
                holder.setVisibility(R.id.lin_extra, View.VISIBLE);
                holder.setText(R.id.tv_shipping_fee, String.format("¥%s", map.get("delivery_price")));
            }
            Map<String, Object> discount = JsonFormat.formatJson(map.get("discount"), new String[]{"full_free", "full_cut", "full_give"});
            boolean reductionEmpty = UltimateUtils.isEmpty(discount.get("full_cut"));
            boolean sendEmpty = UltimateUtils.isEmpty(discount.get("full_give"));
            boolean freeEmpty = UltimateUtils.isEmpty(discount.get("full_free"));
            // Promotions are hidden for cash on delivery, which is why pay-type changes call
            // notifyDataSetChanged.
            if (mIsCashDelivery || (reductionEmpty && sendEmpty && freeEmpty)) {
                holder.setVisibility(R.id.lin_shop_activities, View.GONE);
            } else {
                holder.setVisibility(R.id.lin_shop_activities, View.VISIBLE);
                if (reductionEmpty) {
                    holder.setVisibility(R.id.rl_reduction, View.GONE);
                } else {
                    Map<String, Object> reduction = JsonFormat.formatJson(discount.get("full_cut"), new String[]{"full", "cut"});
                    holder.setVisibility(R.id.rl_reduction, View.VISIBLE);
                    String text = getString(R.string.text_ic_full_reduction_1) + " 满减优惠";
                    // Character 0 is the icon glyph from the string resource; it is coloured and
                    // sized 55 against 48 for the label.
                    holder.setTextSpanSet(R.id.tv_reduction, text,
                            new UltimateViewHelper.TextSpanSet[]{
                                    new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan,
                                            new int[]{0, 1}, new int[]{1, text.length()},
                                            new int[]{getResources().getColor(R.color.c_ff635b),
                                                    getResources().getColor(R.color.c_999999)},
                                            new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE}),
                                    new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan,
                                            new int[]{0, 1}, new int[]{1, text.length()},
                                            new int[]{55, 48},
                                            new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE}),});
                    holder.setText(R.id.tv_reduction_money, "- ¥" + reduction.get("cut"));
                }
                if (sendEmpty) {
                    holder.setVisibility(R.id.rl_send, View.GONE);
                } else {
                    holder.setVisibility(R.id.rl_send, View.VISIBLE);
                    Map<String, Object> send = JsonFormat.formatJson(discount.get("full_give"), new String[]{"full", "give", "goods_name"});
                    String text = getString(R.string.text_ic_full_send_1) + " 满送活动";
                    holder.setTextSpanSet(R.id.tv_send, text,
                            new UltimateViewHelper.TextSpanSet[]{
                                    new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan,
                                            new int[]{0, 1}, new int[]{1, text.length()},
                                            new int[]{getResources().getColor(R.color.c_53ccde),
                                                    getResources().getColor(R.color.c_999999)},
                                            new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE}),
                                    new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan,
                                            new int[]{0, 1}, new int[]{1, text.length()},
                                            new int[]{55, 48},
                                            new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE}),});
                    holder.setText(R.id.tv_send_content, "赠送" + send.get("goods_name"));
                }
                if (freeEmpty) {
                    holder.setVisibility(R.id.rl_free, View.GONE);
                } else {
                    holder.setVisibility(R.id.rl_free, View.VISIBLE);
                    String text = getString(R.string.text_ic_full_free_1) + " 满免配送费";
                    holder.setTextSpanSet(R.id.tv_free, text,
                            new UltimateViewHelper.TextSpanSet[]{
                                    new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan,
                                            new int[]{0, 1}, new int[]{1, text.length()},
                                            new int[]{getResources().getColor(R.color.c_2aae84),
                                                    getResources().getColor(R.color.c_999999)},
                                            new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE}),
                                    new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan,
                                            new int[]{0, 1}, new int[]{1, text.length()},
                                            new int[]{55, 48},
                                            new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE}),});
                    // The free-delivery row shows this shop's delivery_price as the amount waived.
                    holder.setText(R.id.tv_free_money, "- ¥" + map.get("delivery_price"));
                }
            }
        }
    }

    /**
     * Binds one goods line inside a shop row.
     */
    private class ConfirmOrderGoodsAdapter extends CommonAdapter {
        public ConfirmOrderGoodsAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            Map<String, Object> map = (Map<String, Object>) item;
            holder.setText(R.id.tv_goods_name, map.get("title"));
            // num must arrive as an Integer; the price shown is the line total, for example 12.5 ×
            // 2 = 25.
            int num = (Integer) map.get("num");
            Double nowPrice = Double.valueOf(map.get("now_price").toString());
            holder.setText(R.id.tv_num, "×" + num);
            holder.setText(R.id.tv_price, "¥" + NumberFormat.formatDouble(nowPrice * num));
            // An empty attribute_name hides the specifications line.
            if (UltimateUtils.isEmpty(map.get("attribute_name"))) {
                holder.setVisibility(R.id.tv_specifications, View.GONE);
            } else {
                holder.setVisibility(R.id.tv_specifications, View.VISIBLE);
                holder.setText(R.id.tv_specifications, map.get("attribute_name"));
            }
        }
    }

    /**
     * Shop list adapter, null until setShopInfo finds a non-empty shop_list; callers check for
     * null before refreshing it.
     */
    private ConfirmOrderAdapter mOrderAdapter;
}
