/*
 * Lets the user pick a top-up amount and a payment method, then pays through Alipay or WeChat Pay.
 * openUrl loads the amount options with id 1 into a single-choice grid; tapping a cell stores its
 * config id and shows the amount, price and discount. The method rows set payType, and the confirm
 * button posts both values to the pay endpoint only when both are chosen. The reply's pay_type
 * picks the payment path, and a finished Alipay payment opens the success page with order type 5.
 */
package com.solmeza.mfqq.personal_center;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.listview.adapter.SingleChooseAdapter;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.shopping.BuySuccessFrag;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/***
 * 充值
 */
public class RechargeFrag extends UltimateNetFrag implements View.OnClickListener {
    private TextView tvIcAlipay;//支付宝的图标
    private TextView tvIcWechat;//微信的图标

    /**
     * Selection markers for the two payment rows. After a method is tapped, exactly one of them
     * shows the selected image.
     */
    ImageView ivZhifubao;//支付方式图标
    ImageView ivWeixin;
    private GridView gv;//金额网格

    /**
     * A new adapter is built on every amount-list reply.
     */
    private RechangeAdapter mAdapter;//金额列表适配器

    @Override
    public void onConnComplete(String result, int which, Object... tag) {
        // Id 1 is the amount-list load. Any other id is the reply to the pay request.
        switch (which) {
            case 1:
                //充值信息
                List<Map<String, Object>> money = JsonFormat.formatArray(result, new String[]{"id", "money", "actual_money", "create_time"});
                gv.setAdapter(mAdapter = new RechangeAdapter(getActivity(), money, R.layout.lay_recharge_gv_item));
                // Passing -1 leaves no cell selected, so sConfigId stays null until the user taps
                // a cell.
                mAdapter.chooseItem(-1);//不默认选中项
                break;
            default:
                //充值
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"pay_type", "pay_info"});
                // Maps the server's pay_type onto the same codes as payType: ALIPAY is 0 and WXPAY
                // is 1. Any other value stays -1, and nothing is started.
                int payWay = -1;
                switch (map.get("pay_type").toString()) {
                    case "WXPAY":
                        payWay = 1;
                        break;
                    case "ALIPAY":
                        payWay = 0;
                        break;
                }
                switch (payWay) {
                    case 0:
                        //操作支付
                        PayHelper.aliPay(getActivity(), (String) map.get("pay_info"), true, new PayHelper.OnPayListener() {
                            @Override
                            public void onPayFinish(boolean done) {
                                if (done) {
                                    replaceFragment(new BuySuccessFrag().setArgument(new String[]{"i_order_type"}, new Object[]{5}), false);//充值成功
                                }
                            }
                        });
                        break;
                    case 1:
                        // This path registers no result listener, unlike the Alipay call, and sets
                        // a static tag in PayHelper before handing off.
                        PayHelper.tag = "0/5";
                        // Here pay_info is itself JSON, and only its prepayId is picked out before
                        // the call.
                        PayHelper.wxPay(getActivity(), JsonFormat.formatJson(map.get("pay_info"), new String[]{"prepayId"}));
                        break;
                }
                break;
        }
    }

    @Override
    public int setContentView() {
        return R.layout.lay_rechargeable;
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnClick(this, R.id.tv_affirm, R.id.lin_alipay, R.id.lin_wechat);
    }

    @Override
    public void openUrl() {
        // Loads the amount options with id 1 so that onConnComplete fills the grid.
        openUrl(Cons.URL.BASE + "/user/Recharge/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 1);
    }

    @Override
    public void initView() {
        setFlexTitle("充值");
        setOnFlexibleClickListener();

        tvIcAlipay = (TextView) findViewById(R.id.tv_ic_alipay);
        tvIcWechat = (TextView) findViewById(R.id.tv_ic_wechat);
        ivZhifubao = (ImageView) findViewById(R.id.iv_zhifubao_selected);
        ivWeixin = (ImageView) findViewById(R.id.iv_weixin_selected);

        gv = (GridView) findViewById(R.id.gv);//充值金额
    }

    /**
     * A value of -1 means no method is chosen. The method rows set it to 0 or 1, and
     * PayHelper.getPayType turns it into the server code.
     */
    private int payType = -1;//支付方式(0:支付宝 1:微信)
    /**
     * Id of the chosen amount option. It stays null until a grid cell is tapped.
     */
    private String sConfigId;//配置ID

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_affirm: //确定充值
                // Both an amount and a method are required. The request has no id 1, so its reply
                // goes to the pay branch.
                if (payType != -1 && sConfigId != null) {
                    openUrl(Cons.URL.BASE + "/user/Recharge/pay", new RequestParams(new String[]{"sess_id", "pay_type", "config_id"}, new String[]{getSessId(), PayHelper.getPayType(payType), sConfigId}));
                } else {
                    toast("请先选择支付金额和支付方式");
                }
                break;
            case R.id.lin_alipay://支付宝
                // Resets both tick icons before marking Alipay, so only one method shows as
                // chosen.
                setDefault();
                tvIcAlipay.setText(R.string.text_ic_big_tick);
                tvIcAlipay.setTextColor(getResources().getColor(R.color.c_53ccde));
                ivZhifubao.setImageResource(R.drawable.icon_circular_selected);
                ivWeixin.setImageResource(R.drawable.icon_circular_unchecked);
                payType = 0;
                break;
            case R.id.lin_wechat://微信
                setDefault();
                tvIcWechat.setText(R.string.text_ic_big_tick);
                tvIcWechat.setTextColor(getResources().getColor(R.color.c_53ccde));
                ivZhifubao.setImageResource(R.drawable.icon_circular_unchecked);
                ivWeixin.setImageResource(R.drawable.icon_circular_selected);
                payType = 1;
                break;
        }
    }

    /**
     * Puts both method icons back to the hollow grey circle. The callers switch the selected
     * images themselves.
     */
    private void setDefault() {//初始化
        tvIcAlipay.setText(R.string.text_ic_hollow_circle);
        tvIcAlipay.setTextColor(getResources().getColor(R.color.c_999999));
        tvIcWechat.setText(R.string.text_ic_hollow_circle);
        tvIcWechat.setTextColor(getResources().getColor(R.color.c_999999));
    }

    /**
     * Single-choice grid of amounts. The chosen cell is drawn filled and the others outlined.
     */
    private class RechangeAdapter extends SingleChooseAdapter {
        public RechangeAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        protected void convert(Object itemData, final Holder holder, final int position, boolean hasSelected) {
            final Map<String, Object> map = (Map<String, Object>) itemData;
            holder.setText(R.id.tv_name, "¥" + map.get("money"));//充值金额
            holder.setText(R.id.tv_realprice, "售价:" + map.get("actual_money"));//实际金额
            // The click listener sits on the cell's inner layout. Each tap marks the cell, fills
            // the summary texts and records the option id.
            holder.setOnClickListener(R.id.linear_sellprice, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseItem(position);//选中项
                    Double money = Double.valueOf(String.valueOf(map.get("money")));//充值金额
                    Double actual_money = Double.valueOf(String.valueOf(map.get("actual_money")));//实际支付金额
                    // BigDecimal keeps floating-point noise out of the shown discount, e.g. money
                    // 100 and actual_money 98.5 give "1.5".
                    RechargeFrag.this.setText(R.id.tv_favorable, "(已优惠" + BigDecimal.valueOf(money).subtract(BigDecimal.valueOf(actual_money)).toPlainString() + "元)");//优惠
                    RechargeFrag.this.setText(R.id.tv_money_num, "¥" + String.valueOf(map.get("money")));//充值金额
                    RechargeFrag.this.setText(R.id.tv_recharge_amount, "¥" + String.valueOf(map.get("actual_money")));//充值总金额
                    // This id is sent as config_id when paying.
                    sConfigId = map.get("id").toString();//配置ID
                }
            });
            // Filled style for the chosen cell, outlined style for the others.
            if (hasSelected) {//选中
                holder.setTextColor(R.id.tv_name, Color.WHITE);
                holder.setTextColor(R.id.tv_realprice, Color.WHITE);
                holder.setBackgroundDrawable(R.id.linear_sellprice, getResources().getDrawable(R.drawable.bg_solid_53ccde_corner_2));
            } else {
                holder.setTextColor(R.id.tv_name, getResources().getColor(R.color.c_53ccde));
                holder.setTextColor(R.id.tv_realprice, getResources().getColor(R.color.c_53ccde));
                holder.setBackgroundDrawable(R.id.linear_sellprice, getResources().getDrawable(R.drawable.bg_stoke_53ccde_corner_2));
            }
        }
    }
}
