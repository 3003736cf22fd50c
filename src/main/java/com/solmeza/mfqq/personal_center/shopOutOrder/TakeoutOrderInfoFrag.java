/*
 * Hosts an order screen as a two-page switcher, with an order-status child page and an
 * order-details child page, and runs the order's actions from there. The status page's button
 * calls control, which picks a request or a child screen from the order's status and the visible
 * page. updateStatus stores the order map in mOrderData. control, the right-bar dial and the
 * cancel dialog all read that map. Server replies return to onConnComplete, keyed by flag: 0 for
 * the reorder result, 1 for the delete result and 2 for payment parameters.
 */
package com.solmeza.mfqq.personal_center.shopOutOrder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.shopping.takeout.TakeoutShopFrag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @des 外卖订单界面
 */
public class TakeoutOrderInfoFrag extends UltimateNetFrag implements
        IOSAlertDialog.OnIOSAlertClickListener {
    /**
     * Last order map passed to updateStatus; stays null until then, and control and
     * onRightClickListener do nothing while it is null.
     */
    private Map<String, Object> mOrderData;

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public View setCustomContentView() {
        setOnFlexibleClickListener();
        getFlexibleBar().getRightTextView().setTypefaceSelect(1);
        setFlexRightText(R.string.text_ic_msg4);
        setFlexRightTextSize(60.0f);
        // The same labels serve as tab texts and as the bar title, so the first label matches the
        // page shown first.
        final String text[] = {"订单状态", "订单详情"};
        setFlexTitle(text[0]);
        final ViewPagerSwitcher vp = new ViewPagerSwitcher(getActivity());
        vp.setIndicatorColor(Color.parseColor("#53ccde"));
        vp.setNavigationColors(Color.parseColor("#53ccde"),
                Color.parseColor("#343434"));
        vp.setNavigationText(text);
        vp.setNavigationParryVisible(false);
        vp.setIndicatorHeight(2);
        vp.addOnPageSwitchChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the bar title in step with the selected tab by reading the label at the
                // same index.
                setFlexTitle(vp.getNavigationTextList().get(position));
            }
        });

        // Order matters: index 0 must stay TakeoutOrderStatusFrag, because updateStatus and
        // onActivityResult cast getFragmentAtPosition(0) to it. Both pages get this fragment's own
        // arguments, so they share s_order_id.
        List<Fragment> frags = new ArrayList<>();
        frags.add(new TakeoutOrderStatusFrag().setArgument(getArguments()));
        frags.add(new TakeoutOrderDetailsFrag().setArgument(getArguments()));
        vp.setAdapter(frags, getChildFragmentManager());

        return vp;
    }

    @Override
    public void initView() {

    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        switch (flag) {
            case 1:
                // A reply on flag 1 follows the delete request sent from the cancel dialog, so the
                // screen closes through the left-bar action.
                onLeftClickListener();
                break;
            case 2:
                Map<String, Object> map = JsonFormat.formatJson(result, "data",
                        "pay_type");
                // The pay_type string picks the payment path; any value other than the two cases
                // does nothing.
                switch (map.get("pay_type").toString()) {
                    case "ALIPAY":
                        PayHelper.aliPay(getActivity(), map.get("data")
                                        .toString(), true,
                                new PayHelper.OnPayListener() {
                                    @Override
                                    public void onPayFinish(boolean result) {
                                        // Calls the no-argument openUrl only when the payment
                                        // reports success.
                                        if (result)
                                            openUrl();
                                    }
                                });
                        break;
                    case "WXPAY":
                        // Resets the shared static PayHelper.tag, then passes the prepayId taken
                        // from the nested data object to wxPay.
                        PayHelper.tag = null;
                        PayHelper.wxPay(getActivity(), JsonFormat.formatJson(
                                map.get("data"), "prepayId"));
                        break;
                }
                break;
            case 0:
                // Opens the shop screen with the returned shop_id and goods_list under the
                // argument keys s_shop_id and s_goods_list.
                map = JsonFormat.formatJson(result, "shop_id", "show_type", "goods_list");
                replaceFragment(new TakeoutShopFrag().setArgument(
                                new String[]{"s_shop_id", "s_goods_list"},
                                new Object[]{map.get("shop_id"), map.get("goods_list")}),
                        true);
                break;
        }
    }

    @Override
    public boolean isShowProgress(int flag) {
        return true;
    }

    @Override
    public void onRightClickListener() {
        if (mOrderData != null) {
            UltimateService.callDial(getActivity(), mOrderData.get("mobile")
                    .toString());
        }
    }

    /**
     * Decides the button's action. Example: order_status "0" on page 0 with a pay_type other than
     * the cash-on-delivery text sends orderPay with flag 2; on any other page, or for cash on
     * delivery, it shows the cancel dialog. Status "2" opens the review screen only on page 0 with
     * is_comment "0". Status "1" on page 0 starts a refund with request code 20. Every other case
     * falls through to orderAgain.
     */
    public void control() {
        if (mOrderData != null) {
            int currentItem = ((ViewPagerSwitcher) getContentView()).getCurrentItem();
            switch (mOrderData.get("order_status").toString()) {
                case "0":
                    if (currentItem == 0 && !(mOrderData.get("pay_type").equals("货到付款"))) {
                        openUrl(Cons.URL.BASE + "/user/Myorder/orderPay", new RequestParams(
                                new String[]{"sess_id", "order_list_id"},
                                new String[]{getSessId(), mOrderData.get("order_list_id").toString()}), 2);
                    } else {
                        showDialog(0);
                    }
                    return;
                case "2":
                    if (currentItem == 0 && mOrderData.get("is_comment").equals("0")) {
                        replaceFragment(new ReviewGoodsFrag1().setArgument(new String[]{"s_order_id"},
                                new Object[]{mOrderData.get("order_id")}), true);
                        return;
                    }
                    break;
                case "1":
                    if (currentItem == 0) {
                        startFragmentForResult(new ApplyRefundFrag().setArgument(new String[]{"s_id"},
                                new Object[]{mOrderData.get("order_id")}), 20);
                        return;
                    }
                    break;
            }
            orderAgain();
        }
    }

    /**
     * Takes the order id from the fragment arguments, not from mOrderData.
     */
    void orderAgain() {
        openUrl(Cons.URL.BASE + "/user/takeout/Another", new RequestParams(new String[]{"sess_id", "order_id"},
                new String[]{getSessId(), getArguments().getString("s_order_id")}));
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        // Every dialog id gets the same cancel-order confirmation, with this fragment as its click
        // listener.
        return new IOSAlertDialog(getActivity()).setTitle("确定取消订单?")
                .setOnIOSAlertClickListener(this);
    }

    @Override
    public void onIOSClick(View v, Object tag, int flag) {
        // Only the positive button sends the delete request; flag 1 routes its reply to the close
        // step in onConnComplete.
        if (v.getId() == R.id.tv_positive)
            openUrl(Cons.URL.BASE + "/user/myorder/delete",
                    new RequestParams(new String[]{"sess_id", "order_list_id"}, new String[]{
                            getSessId(), mOrderData.get("order_list_id").toString()}), 1);
    }

    /**
     * Stores the map in mOrderData in the same expression that passes it to the status page, so
     * control and the button text work from the same data.
     */
    public void updateStatus(Map<String, Object> map) {
        ((TakeoutOrderStatusFrag) ((ViewPagerSwitcher) getContentView()).getFragmentAtPosition(0)).updateStatus(mOrderData = map);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 20 matches the refund screen started in control. On RESULT_OK both pages
        // call their no-argument openUrl to reload.
        if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            ViewPagerSwitcher vps = (ViewPagerSwitcher) getContentView();
            ((UltimateNetFrag) vps.getFragmentAtPosition(0)).openUrl();
            ((UltimateNetFrag) vps.getFragmentAtPosition(1)).openUrl();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes a back-key press and reports RESULT_CANCELED, to the activity when this is the
        // root fragment and to the calling fragment otherwise. Other keys, and back-key releases,
        // go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isRootFragment())
                setActivityResult(Activity.RESULT_CANCELED, null);
            else
                setResult(Activity.RESULT_CANCELED);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
