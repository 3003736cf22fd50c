/*
 * Lists newly recommended shops. openUrl posts the session id to the new-shop endpoint,
 * onConnComplete parses each shop's fields into maps for the adapter, and convertItem binds one
 * map to a shop row with logo, name, comment count, address and star rating. A tapped row opens a
 * detail screen chosen by the shop's show_type.
 */
package com.solmeza.mfqq.shopping;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.service.CommunityNotifyFrag;
import com.solmeza.mfqq.shopping.takeout.TakeoutShopFrag;

import java.util.Map;

public class NewRecommendations extends CommunityNotifyFrag {

	@Override
	public void buildEmptyView() {
		super.buildEmptyView();
		((TextView) getEmptyView().findViewById(android.R.id.text1)).setText("暂无推荐店铺");
	}

	@Override
	public void openUrl() {
		openUrl(Cons.URL.BASE + "/shop/NewShop/index",
				new RequestParams(new String[] { "sess_id" }, new String[] { getSessId() }));
	}

	@Override
	public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
		// Resizes the logo view to 300 by 240 through the Compatible helper before the image is
		// loaded into it.
		Compatible.compatSize(holder.getView(R.id.iv_shop_img), 300, 240);
		Map<String, Object> map = (Map<String, Object>) item;
		holder.setImageViewByAddress(map.get("shop_logo"), R.id.iv_shop_img,
				UltimateImageLoaderHelper.LoadType.HTTP, null);
		holder.setText(R.id.tv_shop_name, map.get("shop_name"));
		holder.setText(R.id.tv_comments,
				getString(R.string.text_f_comments, map.get("comment_count")));
		holder.setText(R.id.tv_address, map.get("address"));
		// The parsed fields carry no longitude or latitude, so the row's distance view is hidden.
		holder.setVisibility(R.id.tv_distance, View.GONE);
		RatingBar rb = (RatingBar) holder.getView(R.id.rating);
		// An empty "score" shows no stars; any other value must be numeric text.
		rb.setRating(Float.valueOf(isEmpty(map.get("score")) ? "0" : map.get("score").toString()));
	}

	@Override
	public void initFlexibleBar() {
		setOnFlexibleClickListener();
	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_surrounding_item;
	}

	@Override
	public void onConnComplete(String result, int which, Object[] tag) {
		// The base handler runs first; then the shop array is parsed with these keys, including
		// the show_type that the click handler switches on.
		super.onConnComplete(result, which, tag);
		adapter.insertAll(
				JsonFormat.formatArray(
						result,
						new String[] { "id", "shop_name", "shop_logo", "address", "score",
								"comment_count", "comment_sum", "is_delivery", "delivery_price",
								"send_price", "delivery_info", "show_type", "sale_sum" }), true);
	}

	@Override
	public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
		Map<String, Object> map=(Map<String, Object>) data;
		// show_type must be present, since toString on a missing value throws. Values 2 and 3 both
		// open the takeout shop and 4 opens the hotel detail; 1 opens the shop center under the
		// key s_id rather than s_shop_id, and any other value ignores the tap.
		switch (map.get("show_type").toString()) {
		case "1":
			replaceFragment(new ShopCenterFrag().setArgument(new String[] { "s_id" },
					new Object[] { map.get("id") }), true);
			break;
		case "3":
		case "2":// 外卖
			replaceFragment(new TakeoutShopFrag().setArgument(new String[] { "s_shop_id" },
					new Object[] { map.get("id") }), true);
			break;
		case "4":// 酒店
			replaceFragment(new HotelDetailFrag().setArgument(new String[] { "s_shop_id" },
					new Object[] { map.get("id") }), true);
			break;
		}
	}
}
