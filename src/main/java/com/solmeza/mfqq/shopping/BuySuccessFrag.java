/*
 * Shows the order success page and routes the user onward by an order type number passed in the
 * arguments. initEvent reads that number once into mCurrentOrderType, styles the title bar and
 * picks the congratulation text. onClick and onLeftClickListener branch on the same field, so it
 * must be set before any click. Viewing the order opens a matching screen, either as a new
 * activity when hosted by the payment callback or personal center activity, or by a fragment swap
 * or activity result otherwise. The back key and continue shopping both go through
 * onLeftClickListener.
 */
package com.solmeza.mfqq.shopping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.AppManager;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.main.MainActivity;
import com.solmeza.mfqq.personal_center.OrderFrag;
import com.solmeza.mfqq.personal_center.OwnActivity;
import com.solmeza.mfqq.personal_center.shopOutOrder.TakeoutOrderInfoFrag;
import com.solmeza.mfqq.scene.MyTicketDetailsFrag;
import com.solmeza.mfqq.service.PropertyFeeFrag;
import com.solmeza.mfqq.service.ServiceActivity;
import com.solmeza.mfqq.service.ticket.CarTcketOrderFrag;
import com.solmeza.mfqq.service.ticket.HotelOrderDetailsFrag;
import com.solmeza.mfqq.wxapi.WXPayEntryActivity;

import java.util.Map;

/**
 * 下单成功页
 */

public class BuySuccessFrag extends UltimateFragment implements View.OnClickListener {

    /**
     * Argument key for the order type; initEvent casts its value straight to int, and the value
     * 10, which has no constant here, is handled as a scene order.
     */
    public static final String ORDER_TYPE = "i_order_type";
    /**
     * 配送或自取订单
     */
    public static final int TYPE_DELIVERY = 1;
    /**
     * 普通订单
     */
    public static final int TYPE_ORDINARY = 2;
    /**
     * 拼团订单
     */
    public static final int TYPE_GROUP_PURCHASE = 3;
    /**
     * 积分订单
     */
    public static final int TYPE_INTEGRAL = 4;
    /**
     * 物业缴费
     */
    public static final int TYPE_PROPERTY_FEE = 5;
    /**
     * 钱包缴费
     */
    public static final int TYPE_WALLET_PAYMENT = 6;
    /**
     * 外卖订单
     */
    public static final int TYPE_DELIVERY2 = 7;
    /**
     * 车票订单类型
     */
    public static final int CAR_TICKET_ODER = 8;
    /**
     * 酒店订单类型
     */
    public static final int TYPE_HOTLE_ORDER = 9;
    /**
     * 当前订单类型
     */
    private int mCurrentOrderType;

    /**
     * Scene order id and order number, read only when the type is 10 and later passed to the
     * ticket details screen.
     */
    private String id, order_sn;

    @Override
    public int setContentView() {
        return R.layout.lay_buy_success;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        getFlexibleBar().setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
        setFlexLeftTextSize(80f);
        setFlexLeftText(getString(R.string.text_ic_x));
        getFlexibleBar().setLeftTextColor(getResources().getColor(R.color.c_ff0018));
        setOnFlexibleClickListener();
        mCompatible.compatSize(R.id.iv_img, 743, 470);
        mCompatible.compatHeight(new int[]{R.id.tv_continue_shopping, R.id.tv_look_order}, 136);
        setOnClick(this, R.id.tv_continue_shopping, R.id.tv_look_order);

        //获取传递过来的订单类型
        Map<String, Object> argument = this.getArgument(new String[]{"s_integral", ORDER_TYPE, "order_sn", "s_order_id"});
        // Unboxing cast: the argument must hold an Integer, otherwise initEvent throws before any
        // text is set.
        mCurrentOrderType = (int) argument.get(ORDER_TYPE);
        if (mCurrentOrderType == 10) {
            id = argument.get("s_order_id").toString();
            order_sn = argument.get("order_sn").toString();
        }

        // Hotel and car ticket orders relabel the continue shopping button as going back to the
        // home page.
        if (mCurrentOrderType == TYPE_HOTLE_ORDER || mCurrentOrderType == CAR_TICKET_ODER) {
            setText(R.id.tv_continue_shopping, "返回主页");
        }
        //场景订单
        if (mCurrentOrderType == 10) {
            // Scene, integral and hotel orders share the order placed message, and property fees
            // get the payment success message.
            setText(R.id.tv_congratulation, getString(R.string.text_congratulation_place_an_order_suceess));
        } else if (mCurrentOrderType == TYPE_INTEGRAL) {
            setText(R.id.tv_congratulation, getString(R.string.text_congratulation_place_an_order_suceess));
        } else if (mCurrentOrderType == TYPE_HOTLE_ORDER) {
            setText(R.id.tv_congratulation, getString(R.string.text_congratulation_place_an_order_suceess));
        } else if (mCurrentOrderType == TYPE_PROPERTY_FEE) {
            setText(R.id.tv_congratulation, getString(R.string.text_congratulation_pay_suceess));
        } else {
            // Every other type shows the purchase success message with the earned points coloured.
            String s_integral;
            // Missing points fall back to "0", so the span below still covers one character.
            if (UltimateUtils.isEmpty(argument.get("s_integral")))
                s_integral = "0";
            else
                s_integral = argument.get("s_integral").toString();

            String text = getString(R.string.text_f_buy_success, s_integral);
            TextView textView = (TextView) findViewById(R.id.tv_congratulation);
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            ForegroundColorSpan yellowSpan = new ForegroundColorSpan(this.getResources().getColor(R.color.c_53ccde));
            // The span starts at a fixed offset of 15, so it covers the number only while the
            // formatted string puts s_integral there; with "120" it colours characters 15 to 17,
            // ending before 18.
            builder.setSpan(yellowSpan, 15, 15 + s_integral.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(builder);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_look_order:
                // This bundle carries the order id plus s_position, which is "0" when b_delivery
                // is true and "1" otherwise, and is forwarded as B_delivery; the boolean cast
                // requires b_delivery to be present.
                Bundle isDelivery = new Bundle();
                Map<String, Object> once = getArgument(new String[]{"b_delivery", "s_order_id"});
                isDelivery.putString("s_position", (boolean) once.get("b_delivery") ? "0" : "1");
                String orderid = (String) once.get("s_order_id");
                isDelivery.putString("s_order_id", orderid);
                Log.i("fragment", "++++" + mCurrentOrderType + getActivity());
                // In these two host activities, every activity except MainActivity is finished
                // first, and the chosen order screen is then started as a new activity on top of
                // it.
                if (getActivity() instanceof WXPayEntryActivity || getActivity() instanceof OwnActivity) {
                    AppManager.getAppManager().finishAllActivityExcept(MainActivity.class);
                    // Types without a case here, including 10, only finish the other activities
                    // and open nothing.
                    switch (mCurrentOrderType) {
                        //外卖
                        case TYPE_DELIVERY:
                            // Type 1 opens the takeout order info screen for the passed order id.
                            startActivity(OwnActivity.class,
                                    new String[]{"what_ultimate_key", "ultimate_jump_class", "s_order_id"},
                                    new Object[]{"key_ultimate_frag_jump", TakeoutOrderInfoFrag.class, orderid}, false);
                            break;
                        //配送
                        case TYPE_DELIVERY2:
                            Log.i("test", "----------------" + mCurrentOrderType);
                            // Type 7 opens the ordinary order list with s_position "0".
                            startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class",
                                            "s_name", "B_delivery", "s_position"},
                                    new Object[]{"key_ultimate_frag_jump", OrderFrag.class, getString(R.string.text_ordinary_order), isDelivery, "0"}, false);
                            break;
                        //零钱支付
                        case TYPE_WALLET_PAYMENT:
                            // Same target as type 7, but with s_position "1".
                            startActivity(OwnActivity.class,
                                    new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "B_delivery", "s_position"},
                                    new Object[]{"key_ultimate_frag_jump", OrderFrag.class,
                                            getString(R.string.text_ordinary_order), isDelivery, "1"}, false);
                            break;
                        //普通订单
                        case TYPE_ORDINARY:
                            // Ordinary orders send the bundle but no s_position extra.
                            startActivity(OwnActivity.class,
                                    new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "B_delivery"},
                                    new Object[]{"key_ultimate_frag_jump", OrderFrag.class,
                                            getString(R.string.text_ordinary_order), isDelivery}, false);
                            break;
                        // 积分订单
                        case TYPE_INTEGRAL:
                            // Integral and group purchase orders reuse the order list fragment,
                            // selecting their list by a path in s_url instead of the bundle.
                            startActivity(OwnActivity.class,
                                    new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "s_url"},
                                    new Object[]{"key_ultimate_frag_jump", OrderFrag.class,
                                            getString(R.string.text_integral_order), "/Myorder/integral"}, false);
                            break;
                        // 拼团订单
                        case TYPE_GROUP_PURCHASE:
                            startActivity(OwnActivity.class,
                                    new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "s_url"},
                                    new Object[]{"key_ultimate_frag_jump", OrderFrag.class,
                                            getString(R.string.text_group_purchase_order), "/groupbuyorder/index"}, false);
                            break;
                        // 物业缴费
                        case TYPE_PROPERTY_FEE:
                            // Property fees go back to the fee screen inside ServiceActivity
                            // rather than to an order list.
                            startActivity(ServiceActivity.class,
                                    new String[]{"what_ultimate_key", "ultimate_jump_class"},
                                    new Object[]{"key_ultimate_frag_jump", PropertyFeeFrag.class}, false);
                            break;
                        // 车票订单类型
                        case CAR_TICKET_ODER:
                            startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
                                    new Object[]{"key_ultimate_frag_jump", CarTcketOrderFrag.class}, false);
                            break;
                        //酒店订单
                        case TYPE_HOTLE_ORDER:
                            startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
                                    new Object[]{"key_ultimate_frag_jump", HotelOrderDetailsFrag.class}, false);
                            break;
                    }
                    //场景订单
                } else if (mCurrentOrderType == 10) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", id);
                    bundle.putString("order_sn", order_sn);
                    replaceFragment(new MyTicketDetailsFrag().setArgument(bundle), true);
                } else {
                    Log.i("test1", "----------------" + mCurrentOrderType);
                    // Type 5 is the property fee type and leaves exactly as the back button does.
                    if (mCurrentOrderType == 5) {
                        Log.i("test2", "----------------" + mCurrentOrderType);
                        onLeftClickListener();
                    } else if (mCurrentOrderType == TYPE_DELIVERY2) {
                        startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class",
                                        "s_name", "B_delivery", "s_position"},
                                new Object[]{"key_ultimate_frag_jump", OrderFrag.class, getString(R.string.text_ordinary_order), isDelivery, "0"}, false);
                    } else if (mCurrentOrderType == TYPE_HOTLE_ORDER) {
                        //酒店订单
                        Log.d("HotelOrderDetailsFrag", "HotelOrderDetailsFrag");
                        startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "B_delivery", "s_position"},
                                new Object[]{"key_ultimate_frag_jump", HotelOrderDetailsFrag.class, "酒店订单", isDelivery, "0"}, false);
                    } else if (mCurrentOrderType == CAR_TICKET_ODER) {
                        //车票类型
                        startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "B_delivery", "s_position"},
                                new Object[]{"key_ultimate_frag_jump", CarTcketOrderFrag.class, "车票订单", isDelivery, "0"}, false);
                    } else {
                        // Any remaining type hands its type and the bundle back to the caller as
                        // an OK result, then finishes every activity except MainActivity.
                        Intent intent = new Intent();
                        intent.putExtra(ORDER_TYPE, mCurrentOrderType);
                        intent.putExtra("B_delivery", isDelivery);
                        setActivityResult(Activity.RESULT_OK, intent);
                        AppManager.getAppManager().finishAllActivityExcept(MainActivity.class);
                    }
                }
                break;
            case R.id.tv_continue_shopping:
                Log.d("ddsdsds", mCurrentOrderType + "10");
                // Scene orders pop to the top of the fragment stack, and all other types leave
                // through the left button path.
                if (mCurrentOrderType == 10) {
                    popBackToTop();
                } else {
                    onLeftClickListener();
                }
                break;
        }
    }

    @Override
    public void onLeftClickListener() {
        //如果是场景界面
        if (mCurrentOrderType == 10) {
            // Scene orders drop the whole fragment stack above its top entry.
            popBackToTop();
        } else if (mCurrentOrderType == TYPE_PROPERTY_FEE) {
            //如果是物业缴费
            //删除物业缴费界面
            if (getActivity() instanceof WXPayEntryActivity) {
                // After a payment callback, the property fee screen is reopened in ServiceActivity
                // with the other activities finished; under any other host, a result with code 100
                // is posted through the framework's setResult instead.
                AppManager.getAppManager().finishAllActivityExcept(MainActivity.class);
                startActivity(ServiceActivity.class,
                        new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", PropertyFeeFrag.class}, false);
            }else {
                this.setResult(100, -1, null, null, 1);
            }
        } else if (mCurrentOrderType == TYPE_HOTLE_ORDER) {
            // Hotel orders start MainActivity with the extra type 9, which matches
            // TYPE_HOTLE_ORDER, and finish nothing.
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("type", 9);
            startActivity(intent);
        } else {
            // Under OwnActivity, buy_success 1 is set as the host's OK result, which reaches its
            // caller when the host is finished on the next line.
            if (getActivity() instanceof OwnActivity) {
                Intent intent = new Intent();
                intent.putExtra("buy_success", 1);
                getActivity().setResult(Activity.RESULT_OK, intent);
            }
            AppManager.getAppManager().finishAllActivityExcept(MainActivity.class);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key down action counts, so each back press triggers the exit once; it is
        // consumed, and other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            onLeftClickListener();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
