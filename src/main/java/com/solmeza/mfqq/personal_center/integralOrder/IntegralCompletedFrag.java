/*
 * Lists the user's completed points orders. openUrl requests the list with order_status "2", and
 * onConnComplete parses the JSON array into maps for the adapter. convertItem then fills each row
 * from those maps. Tapping a row opens IntegralOrderDetailFrag1 for that order. The url path is
 * read from the "s_url" argument on first use and kept in a field, which IntegralSpendingFrag
 * reuses.
 */
package com.solmeza.mfqq.personal_center.integralOrder;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.serviceOrder.PropertyOrderFrag;

import java.util.Map;

/**
 * 完成了的积分订单
 */
public class IntegralCompletedFrag extends PropertyOrderFrag {

	/**
	 * Path suffix taken from the "s_url" argument; it is null until the first openUrl call fills
	 * it, and stays set afterwards.
	 */
	protected String url;

	@Override
	public void onConnComplete(String result, int flag, Object[] tag) {
		lv.onRefreshComplete();
		// Only the listed keys are kept from each JSON object; convertItem and the click handler
		// read title, number, total_integral, home_img, order_status and order_sn from them.
		adapter.insertAll(JsonFormat.formatArray(result, new String[]{"userid", "id", "order_sn", "order_status", "integral_goods",
				"title", "number", "address_id", "total_integral", "cdkey", "add_time", "home_img"}), true);
	}

	@Override
	public void onRecycleItemClickListener(Object item, View inflate, int position, long id, int clickType) {
		Map<String, Object> map = (Map<String, Object>) item;
		// The detail screen gets the order number under "sn" and the fixed type "integral_buy",
		// which it later sends as order_type.
		replaceFragment(new IntegralOrderDetailFrag1().setArgument(new String[]{"sn", "s_type"}, new Object[]{map.get("order_sn"), "integral_buy"}), true);
	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_integral_order_item_new;
	}

	@Override
	public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
		final Map<String, Object> map = (Map<String, Object>) item;
		holder.setText(R.id.tv_goods_name, map.get("title"));
		holder.setText(R.id.tv_num, "数量: " + map.get("number"));
		holder.setText(R.id.tv_unit_price, "积分: " + map.get("total_integral"));
		UltimateImageLoaderHelper.loadImage(map.get("home_img"), (ImageView) holder.getView(R.id.iv_left));
		// Status "1" shows the pending label and "2" the completed label; any other code sets no
		// status text here.
		if (map.get("order_status").equals("1")) {
			holder.setText(R.id.tv_status, "待消费");
		} else if ("2".equals(map.get("order_status"))) {
			holder.setText(R.id.tv_status, "已完成");
		}
	}

	@Override
	public void openUrl() {
		Log.d("IntegralCompFrag url", getArgument(new String[]{"s_url"}).get("s_url").toString());
		// The argument is read only the first time; later refreshes reuse the cached path.
		if (url == null) {
			url = getArgument(new String[]{"s_url"}).get("s_url").toString();
		}
		// The URL is BASE + "/user" + url, so an argument of "/x" requests BASE/user/x, filtered
		// to order_status "2".
		openUrl(Cons.URL.BASE + "/user" + url, new RequestParams(new String[]{"sess_id", "order_status"}, new String[]{getSessId(), "2"}),
			false);
	}
}
