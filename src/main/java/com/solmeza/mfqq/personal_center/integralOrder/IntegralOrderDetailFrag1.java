/*
 * Shows the detail of one points order on top of the group order detail screen. initEvent stores
 * the "sn" and "s_type" arguments, and openUrl sends them to the cdKeyInfo endpoint.
 * onConnComplete lets the parent handle the response first. It then rewrites the first footer view
 * with point-labelled totals. convertItem adds a points price to each goods row after the parent
 * has bound it.
 */
package com.solmeza.mfqq.personal_center.integralOrder;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.NumberFormat;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.groupOrder.GroupOrderDetailFrag;

import java.util.Map;

/**
 * 积分订单详情
 */
public class IntegralOrderDetailFrag1 extends GroupOrderDetailFrag {

	/**
	 * Order number taken from the "sn" argument and sent as order_sn.
	 */
	private String mSn;
	/**
	 * Order type taken from the "s_type" argument and sent as order_type.
	 */
	private String mType;
	private String sId;

	@Override
	public void onConnComplete(String result, int flag, Object... tag) {
		// The parent binds the response first, so the footer texts set below replace whatever it
		// wrote there.
		super.onConnComplete(result, flag, tag);
		Map<String, Object> map = JsonFormat.formatJson(result, new String[] { "order_id", "order_sn", "add_time", "pay_type",
				"total_integral", "group_id", "goods_total", "cdkey", "nickname", "address", "phone", "title", "order_amount", "photo",
				"bonus_money", "shipping_fee", "discount", "goodslist", "title", "order_amount", "bonus_money", "shipping_fee",
				"goodslist", "integral_money" });
		// Expects the parent to have added at least one footer view; the first one holds the total
		// and deduction rows.
		View footerView = (View) getFooterViewList().get(0);
		// An empty order_amount is shown as "积分 0" rather than blank.
		setText(footerView.findViewById(R.id.tv_total), isEmpty(map.get("order_amount")) ? "积分 0" : "积分 " + map.get("order_amount"));
		// Adds order_amount, shipping_fee, bonus_money and integral_money, with each empty value
		// counted as 0. For example, 100, empty, 5 and 10 give 115. A non-numeric value makes
		// Double.valueOf throw.
		setText(footerView.findViewById(R.id.tv_price),
			"积分" + NumberFormat.formatDouble(
					Double.valueOf(UltimateUtils.getString(isEmpty(map.get("order_amount")) ? "0" : map.get("order_amount"))) + Double
			.valueOf(UltimateUtils.getString(isEmpty(map.get("shipping_fee")) ? "0" : map.get("shipping_fee"))) + Double
					.valueOf(UltimateUtils.getString(isEmpty(map.get("bonus_money")) ? "0" : map.get("bonus_money"))) + Double
							.valueOf(UltimateUtils.getString(isEmpty(map.get("integral_money")) ? "0" : map.get("integral_money")))));
		// The bonus and integral deductions are shown with a leading minus and default to 0 when
		// empty.
		setText(footerView.findViewById(R.id.tv_red_envelope),
			String.format("-积分%s", isEmpty(map.get("bonus_money")) ? "0" : map.get("bonus_money")));
		setText(footerView.findViewById(R.id.tv_integral),
			String.format("-积分%s", isEmpty(map.get("integral_money")) ? "0" : map.get("integral_money")));
		// Both deduction rows are filled but then hidden, so only the total and price remain
		// visible.
		footerView.findViewById(R.id.rl_integral).setVisibility(View.GONE);
		footerView.findViewById(R.id.rl_red_envelope).setVisibility(View.GONE);

	}

	@Override
	public void openUrl() {
		// Uses the two fields filled in initEvent together with the session id.
		openUrl(Cons.URL.BASE + "/user/index/cdKeyInfo", new RequestParams(new String[] { "sess_id", "order_sn", "order_type" },
				new String[] { getSessId(), mSn, mType }));

	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		// Both arguments must be present, because toString is called on each value. They are
		// stored before the parent's initEvent runs, since openUrl depends on them.
		Map<String, Object> argument = getArgument(new String[] { "sn", "s_type" });
		mSn = argument.get("sn").toString();
		mType = argument.get("s_type").toString();

		super.initEvent(savedInstanceState);
	}

	@Override
	public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
		super.convertItem(item, holder, position);
		final Map<String, Object> map = (Map<String, Object>) item;
		// Each goods row shows its goods_price as a points amount.
		holder.setText(R.id.tv_new_price, String.format("积分 %s", map.get("goods_price")));
	}
}
