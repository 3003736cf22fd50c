/*
 * Loads one takeout order by the s_order_id argument and fills the page from the JSON result.
 * openUrl sends the session and order id. onConnComplete parses the fields, rebuilds the goods
 * list as one TextView per item, and writes the money, time and contact lines. It then passes the
 * whole parsed map to updateStatus on the parent fragment, cast to TakeoutOrderInfoFrag, so this
 * fragment has to be hosted as a child of that fragment.
 */
package com.solmeza.mfqq.personal_center.shopOutOrder;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

/**
 * 外卖订单详情页（TakeoutOrderInfoFrag的第二页）：显示店铺、商品、金额和收货信息，
 * 并把订单状态交给父页面决定操作按钮
 */
public class TakeoutOrderDetailsFrag extends UltimateNetFrag {
	private LinearLayout linGoods;

	@Override
	protected int setContentView() {
		return R.layout.lay_takeout_order_details;
	}

	@Override
	protected void initView() {
		linGoods = (LinearLayout) findViewById(R.id.lin_goods);
	}

	@Override
	public void openUrl() {
		openUrl(Cons.URL.BASE + "/user/takeout/detail", new RequestParams(new String[]{"sess_id", "order_id"},
				new String[]{getSessId(), getArguments().getString("s_order_id")}), false);
	}

	@Override
	public void onConnComplete(String result, int flag, Object... tag) {
		Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"order_id", "order_list_id", "order_sn", "order_status",
				"pay_type", "is_comment", "mobile", "shop_name", "goods_list", "delivery_price", "order_amount", "add_time",
				"consigneename", "phone", "address"});
		setText(R.id.tv_shop_name, map.get("shop_name"));
		// Clears the rows from any earlier load so that a repeated request does not append
		// duplicate goods.
		linGoods.removeAllViews();
		for (Map<String, Object> goods : JsonFormat.formatArray(map.get("goods_list"), new String[]{"title", "num", "now_price"})) {
			TextView tv = new TextView(getActivity());
			tv.setPadding(0, 10, 0, 10);
			// Each row reads as the title, then x and the quantity, then ¥ and the price,
			// separated by two spaces.
			tv.setText(String.format("%s  x%s  ¥%s", goods.get("title"), goods.get("num"), goods.get("now_price")));
			linGoods.addView(tv);
		}
		setText(R.id.tv_delivery_price, "配送费 ¥" + map.get("delivery_price"));
		setText(R.id.tv_order_amount, "实付 ¥" + map.get("order_amount"));
		setText(R.id.tv_order_sn, "订单号：" + map.get("order_sn"));
		// Only a non-empty add_time is formatted; it is parsed as a long from its string form and
		// passed to formatUnixDate. An empty value leaves the label without a date.
		setText(R.id.tv_add_time, "下单时间：" + (isEmpty(map.get("add_time")) ? "" :
				DateFormat.formatUnixDate(Long.valueOf(map.get("add_time").toString()), "yyyy-MM-dd HH:mm")));
		setText(R.id.tv_pay_type, "支付方式：" + map.get("pay_type"));
		setText(R.id.tv_consignee, map.get("consigneename") + "  " + map.get("phone"));
		setText(R.id.tv_address, map.get("address"));
		((TakeoutOrderInfoFrag) getParentFragment()).updateStatus(map);
	}
}
