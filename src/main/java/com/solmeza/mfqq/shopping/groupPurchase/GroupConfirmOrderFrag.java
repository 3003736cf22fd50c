/*
 * Confirms and pays for a group-buy order. When setGoodsInfo gets theGroupInfo, it sets the unit
 * price, a quantity of 1 and the group and order ids. The minus and plus buttons then change the
 * quantity and total, and the payment rows set payType. confirm posts the order with those values.
 * onConnComplete then acts on the returned pay_type: it starts Alipay or WeChat payment, or for
 * wallet payment goes straight to the success page.
 */
package com.solmeza.mfqq.shopping.groupPurchase;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.shopping.BuySuccessFrag;
import com.solmeza.mfqq.shopping.ConfirmIntegralOrderFrag;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 功能：确认购买--拼团
 */
public class GroupConfirmOrderFrag extends ConfirmIntegralOrderFrag {
	/**
	 * Quantity being bought; setGoodsInfo sets it to 1.
	 */
	private int actualNum;
	/**
	 * actualPrice is always unitPrice times actualNum, and it is recomputed on each quantity
	 * change.
	 */
	private double unitPrice, actualPrice;
	/**
	 * 0 = Alipay, 1 = WeChat, 3 = wallet, as set in setPaytype; confirm maps it with
	 * PayHelper.getPayType.
	 */
	private int payType;//支付方式
	private TextView tvIcAlipay, tvIcWechat;
	private String groupId, orderId,name;

	@Override
	public int setContentView() {
		return R.layout.lay_confirm_group_order;
	}

	@Override
	public void initView() {
		// These two indicators are read and changed by setPaytype.
		tvIcAlipay = (TextView) findViewById(R.id.tv_ic_alipay);
		tvIcWechat = (TextView) findViewById(R.id.tv_ic_wechat);

		setViewVisible(R.id.lin_payment, View.VISIBLE);

		super.initView();
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		// Any of the four payment rows that reaches onClick is routed to setPaytype.
		setOnClick(this, new int[]{R.id.tv_ic_minus, R.id.tv_ic_plus, R.id.lin_wallet});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_ic_minus:
				setCurrentPrice(0);
				break;
			case R.id.tv_ic_plus:
				setCurrentPrice(1);
				break;

			case R.id.lin_alipay:
			case R.id.lin_wechat:
			case R.id.lin_delivery:
			case R.id.lin_wallet:
				setPaytype(v);
				break;
			default:
				super.onClick(v);
				break;
		}

	}

	/**
	 * Type 0 lowers the quantity and any other value raises it. The minus button is hidden once
	 * the count is 1 or less, so the button cannot take it below 1.
	 */
	private void setCurrentPrice(int type) {
		if (type == 0) {
			actualNum--;
			if (actualNum <= 1 ) {
				setViewVisible(R.id.tv_ic_minus, View.INVISIBLE);
			} else {
				setViewVisible(R.id.tv_ic_minus, View.VISIBLE);
			}
		} else {
			actualNum++;
			setViewVisible(R.id.tv_ic_minus, View.VISIBLE);
		}
		// BigDecimal keeps the total exact: with unitPrice 19.9 and 3 items this gives 59.7, where
		// a double product would give 59.699999999999996.
		actualPrice = BigDecimal.valueOf(unitPrice).multiply(BigDecimal.valueOf(actualNum)).doubleValue();
		// The total fills both the amount field and the settlement field.
		setText(new int[]{R.id.tv_num, R.id.tv_integral, R.id.tv_settlement}, new Object[]{"" + actualNum, "¥ " + actualPrice, "¥ " + actualPrice});
	}
	@Override
	public void onConnComplete(String result, int which, Object[] tag) {
		// Reply to the payment request from confirm; a pay_type not listed in the cases does
		// nothing.
		Map<String,Object> map = JsonFormat.formatJson(result,new String[]{"pay_type","pay_info"});
		switch (map.get("pay_type").toString()){
			case "ALIPAY":
				PayHelper.aliPay(getActivity(), map.get("pay_info").toString(), true, new PayHelper.OnPayListener() {
					@Override
					public void onPayFinish(boolean result) {
						// Only a successful Alipay payment opens the success page; a failed one
						// leaves this page open.
						if(result){
							replaceFragment(new BuySuccessFrag().setArgument(new String[]{"s_integral", "i_order_type"}, new Object[]{0, 3}), true);
						}
					}
				});
				break;
			case "WXPAY":
				PayHelper.tag = "0/3";
				PayHelper.wxPay(getActivity(), JsonFormat.formatJson(map.get("pay_info"), new String[]{"prepayId"}));
				break;
			case "WALLETPAY":
				// Wallet payment needs no outside payment step, so it goes straight to the success
				// page with b_delivery set as well.
				replaceFragment(new BuySuccessFrag().setArgument(new String[]{"s_integral", "i_order_type", "b_delivery"}, new Object[]{0, 3, true}), true);
				break;
		}
	}

	@Override
	protected void confirm() {
		// Sends the current quantity and total together with addressId, which comes from the
		// parent class.
		openUrl(Cons.URL.BASE+"/user/groupbuyorder/payGrouporder",
				new RequestParams(
						new String[]{"sess_id","order_id","group_id","id","pay_type","actual_price","buy_number"},
						new String[]{getSessId(),orderId, groupId,addressId,PayHelper.getPayType(payType),actualPrice+"",actualNum+""}));
	}

	@Override
	public void setGoodsInfo(Map<String, Object> map) {
		// Without theGroupInfo nothing is set, so quantity and prices keep their default of 0.
		if (!isEmpty(map.get("theGroupInfo"))) {
			Map<String, Object> map2 = JsonFormat.formatJson(map.get("theGroupInfo"), new String[]{"group_id", "order_id", "title", "actual_price"});
			// An empty actual_price counts as 0.
			double price = isEmpty(map2.get("actual_price")) ? 0 : Double.valueOf(map2.get("actual_price").toString());
			unitPrice = actualPrice = price;
			actualNum = 1;
			setViewVisible(R.id.tv_ic_minus, View.INVISIBLE);

			groupId = UltimateUtils.getString(map2.get("group_id"));
			orderId = UltimateUtils.getString(map2.get("order_id"));


			// name is set inline from the title; the third array pairs
			// R.string.text_f_total_of_goods with the goods-count field and 0 with the other
			// fields.
			setText(new int[]{R.id.tv_num, R.id.tv_goods_name, R.id.tv_integral, R.id.tv_settlement, R.id.tv_num_of_goods, R.id.tv_unit_price},
					new String[]{"1",name = UltimateUtils.getString(map2.get("title")), "¥ " + actualPrice, "¥ " + actualPrice, "1", "¥ " + actualPrice},
					new int[]{0, 0, 0, 0, R.string.text_f_total_of_goods, 0});
		}
	}

	/**
	 * First resets all three indicators to a grey hollow circle and then ticks the chosen one.
	 * lin_delivery matches no case, so it only clears all three ticks and leaves payType
	 * unchanged.
	 */
	private void setPaytype(View v){
		tvIcAlipay.setText(R.string.text_ic_hollow_circle);
		tvIcAlipay.setTextColor(getResources().getColor(R.color.c_999999));
		tvIcWechat.setText(R.string.text_ic_hollow_circle);
		tvIcWechat.setTextColor(getResources().getColor(R.color.c_999999));

		setText(R.id.tv_ic_wallet_pay,R.string.text_ic_hollow_circle);
		setTextColorResource(R.id.tv_ic_wallet_pay,R.color.c_999999);
		switch (v.getId()){
			case R.id.lin_alipay:
				tvIcAlipay.setText(R.string.text_ic_big_tick);
				tvIcAlipay.setTextColor(getResources().getColor(R.color.c_53ccde));
				payType = 0;
				break;
			case R.id.lin_wechat:
				tvIcWechat.setText(R.string.text_ic_big_tick);
				tvIcWechat.setTextColor(getResources().getColor(R.color.c_53ccde));
				payType = 1;
				break;
			case R.id.lin_wallet:
				setText(R.id.tv_ic_wallet_pay,R.string.text_ic_big_tick);
				setTextColorResource(R.id.tv_ic_wallet_pay,R.color.c_53ccde);
				payType = 3;
				break;
		}
	}
}
