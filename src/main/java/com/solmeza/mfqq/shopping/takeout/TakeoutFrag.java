/*
 * Lists takeout shops in a recycler list under a two-tab filter header, and reloads the list from
 * the shop endpoint whenever the user refreshes or picks a tab option. The chosen option's "type"
 * is kept in mLeft (tab 0, sort order) or mRight (tab 1, shop filter), and both are sent on every
 * request. Each row is bound from the parsed JSON map, including a distance worked out from the
 * last fix the Baidu location helper delivered and discount tips parsed from nested JSON arrays.
 * When a fix arrives, the whole adapter is redrawn so distances can appear. initHeaderData must
 * run before the tabs are added, because each tab's label is the first entry of its option list.
 */
package com.solmeza.mfqq.shopping.takeout;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bellebex.ultimatefram.net.RequestManager;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.BaiduLocationHelper;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.NumberFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.ExpandTabView;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TakeoutFrag extends UltimateMaterialRecyclerFrag implements BaiduLocationHelper.OnReceiveLocationListener,
		UltimateRecycleAdapter.OnItemClickListener, OnRefreshListener, ExpandTabView.OnExpandRecyclerDataChangeObserver, ExpandTabView.OnExpandListSelectListener {

	private static final String TAG = "TakeoutFrag";
	/**
	 * Created and registered in initEvent; onDestroy unregisters the listener and stops location.
	 */
	private BaiduLocationHelper baiduLocationHelper;
	/**
	 * Null until the first location callback; while it is null, convertItem hides every row's
	 * distance.
	 */
	private LatLng latLng;
	private ExpandTabView mHeader;
	/**
	 * Type strings of the selected sort (left tab) and filter (right tab); null until the user
	 * picks an option, and sent as the "left" and "right" request parameters.
	 */
	private String mLeft, mRight;

	@Override
	public void initFlexibleBar() {
		setOnFlexibleClickListener();
	}

	@Override
	public void buildEmptyView() {
		setEmptyView(R.layout.lay_simple_compat_textview);
		((TextView) getEmptyView().findViewById(android.R.id.text1)).setText("暂无外卖店铺");
		showEmptyView();
	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_take_out_item;
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		setOnItemClickListener(this);
		setOnRefreshListener(this);
		removeCurrentItemDecoration();
		addItemDecoration(new UltimateItemDecoration(getActivity(), 1, 0.5f, Color.parseColor("#f0f0f0")));
		// Must come before the addTab calls below, which read the "text" of entry 0 of level1 and
		// level2.
		initHeaderData();
		// Registering this fragment makes onReceiveLocation the path by which latLng gets set.
		baiduLocationHelper = new BaiduLocationHelper(getApplicationContext()).registerLocationListener(this);
		mHeader = new ExpandTabView(getActivity());
		mHeader.setTabTextColorStateList(getResources().getColorStateList(R.color.bg_selector_state_18b4ed_to_999999));
		mHeader.addTab(((String) level1.get(0).get("text")));
		mHeader.addTab(((String) level2.get(0).get("text")));
		mHeader.setOnExpandDataChangeObserver(this);
		mHeader.setOnExpandListSelectListener(this);
		mHeader.setExpandItemRes(new int[]{R.layout.lay_surrounding_list_popup_item}, new int[]{R.layout.lay_surrounding_list_popup_item});
		// The popup options come straight from level1 and level2, and each popup row is bound in
		// onChange.
		mHeader.setExpandData(level1, level2);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addParallaxHeaderView(mHeader);
		Compatible.compatHeight(mHeader, 134);
	}

	/**
	 * Option lists for the two tabs; each entry holds "icon", "iconColor", "text" and "type". An
	 * iconColor of 0 makes onChange use the default dark colour, and "type" becomes mLeft or
	 * mRight in onSelect.
	 */
	private List<Map<String, Object>> level1, level2;

	private void initHeaderData() {
		level1 = new ArrayList<>();
		Map<String, Object> map = new HashMap<>();
		map.put("icon", getString(R.string.text_ic_order_1));
		map.put("iconColor", 0);
		map.put("text", "综合排序");
		map.put("type", "all");
		level1.add(map);
		Map<String, Object> map2 = new HashMap<>();
		map2.put("icon", getString(R.string.text_ic_edit_money_1));
		map2.put("iconColor", 0);
		map2.put("text", "起送价最低");
		map2.put("type", "send_low");
		level1.add(map2);
		Map<String, Object> map3 = new HashMap<>();
		map3.put("icon", getString(R.string.text_ic_gift_1));
		map3.put("iconColor", 0);
		map3.put("text", "配送费最低");
		map3.put("type", "delivery_low");
		level1.add(map3);
		level2 = new ArrayList<>();
		Map<String, Object> map4 = new HashMap<>();
		map4.put("icon", "");
		map4.put("iconColor", 0);
		map4.put("text", "全部商家");
		map4.put("type", "");
		level2.add(map4);
		Map<String, Object> map5 = new HashMap<>();
		map5.put("icon", getString(R.string.text_ic_full_reduction_1));
		map5.put("iconColor", getResources().getColor(R.color.c_ff635b));
		map5.put("text", "满减优惠");
		map5.put("type", "full_cut");
		level2.add(map5);
		Map<String, Object> map6 = new HashMap<>();
		map6.put("icon", getString(R.string.text_ic_full_send_1));
		map6.put("iconColor", getResources().getColor(R.color.c_53ccde));
		map6.put("text", "满送活动");
		map6.put("type", "full_give");
		level2.add(map6);
		Map<String, Object> map7 = new HashMap<>();
		map7.put("icon", getString(R.string.text_ic_full_free_1));
		map7.put("iconColor", getResources().getColor(R.color.c_2aae84));
		map7.put("text", "满免配送费");
		map7.put("type", "full_free");
		level2.add(map7);
		Map<String, Object> map8 = new HashMap<>();
		map8.put("icon", getString(R.string.text_ic_shop_free_1));
		map8.put("iconColor", getResources().getColor(R.color.c_53ccde));
		map8.put("text", "免配送费");
		map8.put("type", "delivery_free");
		level2.add(map8);
		Map<String, Object> map9 = new HashMap<>();
		map9.put("icon", getString(R.string.text_ic_shop_zero_1));
		map9.put("iconColor", getResources().getColor(R.color.c_53ccde));
		map9.put("text", "0元起送");
		map9.put("type", "send_zero");
		level2.add(map9);
		Map<String, Object> map10 = new HashMap<>();
		map10.put("icon", getString(R.string.text_ic_shop_ticket_1));
		map10.put("iconColor", getResources().getColor(R.color.c_53ccde));
		map10.put("text", "支持发票");
		map10.put("type", "has_invoice");
		level2.add(map10);
	}

	@Override
	public void onRefresh() {
		// Pull to refresh reloads the list with the currently selected sort and filter.
		openUrl();
	}

	@Override
	public void openUrl() {
		// The request carries the session id and the current mLeft and mRight values, so any tab
		// selection stays in effect across refreshes.
		openUrl(getUrl(), 1, new RequestParams(new String[]{
						"sess_id",
				"left", "right"
		}, new String[]{
						getSessId(),
						mLeft, mRight
				}),
				false);
	}

	protected String getUrl() {
		return Cons.URL.BASE + "/shop/TakeOut/index";
	}

	@Override
	public void onConnComplete(String result, int which, Object[] tag) {
		super.onConnComplete(result, which, tag);
		Log.d(TAG, result);
		// The response is read as a top-level array of shops; shop_discount and shop_flag stay
		// nested JSON that convertItem parses per row.
		List<Map<String, Object>> ret = JsonFormat.formatArray(result, new String[]{
				"id",
				"shop_name",
				"shop_logo",
				"address",
				"comment_count",
				"comment_sum",
				"is_delivery",
				"send_price",
				"delivery_price",
				"delivery_info",
				"score",
				"order_count",
				"count",
				"shop_discount",
				"longitude",
				"latitude",
				"shop_flag"
		});
		insertAllData(ret, true);
	}

	@Override
	public void onConnError(String result, int flag, Object... tag) {
		// A failed load ends the refresh indicator and empties the list, so shops from an earlier
		// filter are not left on screen.
		onRefreshComplete();
		clearData();
	}


	@Override
	public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
		Map<String, Object> map = (Map<String, Object>) data;
		// Opens the shop page with the row's id under "s_shop_id", the same key
		// TakeoutGoodsReviewFrag reads.
		replaceFragment(new TakeoutShopFrag().setArgument(new String[]{"s_shop_id"}, new Object[]{map.get("id")}), true);
	}

	@Override
	public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
		Map<String, Object> map = (Map<String, Object>) item;
		holder.setImageViewByAddress(map.get("shop_logo"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_100);
		holder.setText(R.id.tv_title, map.get("shop_name"));
		holder.setText(R.id.tv_sales_volume, getString(R.string.text_f_sales_volume, map.get("order_count")));
		String sendStr = String.format("起送价 ¥%s", map.get("send_price"));
		holder.setText(R.id.tv_up_to_send, sendStr);
		String deliStr = String.format("配送费 ¥%s", map.get("delivery_price"));
		holder.setText(R.id.tv_distribution_money, deliStr);

		RatingBar ratingBar = (RatingBar) holder.getView(R.id.rating);
		// "score" must be present and numeric, since it goes through toString and Float.valueOf.
		ratingBar.setRating(Float.valueOf(map.get("score").toString()));

		Log.i("latlng", "" + latLng);
		// Distance is shown only when the shop has both coordinates and a device fix exists;
		// otherwise INVISIBLE keeps the view's space in the row.
		if (!isEmpty(map.get("longitude")) && !isEmpty(map.get("latitude")) && latLng != null) {
			holder.setVisibility(R.id.tv_distance_kilometer, View.VISIBLE);
			// LatLng takes latitude first, and the stored strings are parsed to doubles.
			LatLng shopLatLng = new LatLng(Double.parseDouble(map.get("latitude").toString()), Double.parseDouble(map.get("longitude").toString()));
			double distance = DistanceUtil.getDistance(latLng, shopLatLng);
			// Metres below 1000, otherwise kilometres; for example 2350 m is divided down to 2.35,
			// passed to formatDouble, and followed by "km".
			if (distance < 1000) {
				holder.setText(R.id.tv_distance_kilometer, NumberFormat.formatDouble(distance) + "m");
			} else {
				holder.setText(R.id.tv_distance_kilometer, NumberFormat.formatDouble(distance / 1000.0) + "km");
			}
		} else {
			holder.setVisibility(R.id.tv_distance_kilometer, View.INVISIBLE);
		}

		// Each discount entry's "type" picks one of three tips: "1" for reduce-on-spend rules, "3"
		// for gift-on-spend rules and "2" for free delivery over an amount. Any other type is
		// ignored.
		List<Map<String, Object>> discountList = JsonFormat.formatArray(map.get("shop_discount"), new String[]{"content", "type"});
		StringBuilder fullCutTipStr = new StringBuilder(),
				fullGiveTipStr = new StringBuilder(),
				fullFreeTipStr = new StringBuilder();
		for (Map<String, Object> discountMap : discountList) {
			switch (discountMap.get("type").toString()) {
				case "1":

					List<Map<String, Object>> fullCutList = JsonFormat.formatArray(discountMap.get("content"), new String[]{"full", "cut"});
					for (Map<String, Object> subFullCutMap : fullCutList) {
						// The first rule is prefixed with the icon string and a space, and later
						// rules are joined with ";". For example, rules (30, 5) and (50, 10) give
						// icon + " 满30减5;满50减10".
						if (fullCutTipStr.length() <= 0) {
							fullCutTipStr.append(getString(R.string.text_ic_full_reduction_1));
							fullCutTipStr.append(" ");
						} else {
							fullCutTipStr.append(";");
						}
						fullCutTipStr.append(String.format("满%s减%s", subFullCutMap.get("full"), subFullCutMap.get("cut")));
					}
					break;
				case "3":
					List<Map<String, Object>> fullGiveList = JsonFormat.formatArray(discountMap.get("content"), new String[]{"full", "goods_name"});
					for (Map<String, Object> subFullGiveMap : fullGiveList) {
						if (fullGiveTipStr.length() <= 0) {
							fullGiveTipStr.append(getString(R.string.text_ic_full_send_1));
							fullGiveTipStr.append(" ");
						} else {
							fullGiveTipStr.append(";");
						}
						fullGiveTipStr.append(String.format("满%s赠送%s", subFullGiveMap.get("full"), subFullGiveMap.get("goods_name")));
					}
					break;
				case "2":
					List<Map<String, Object>> fullFreeList = JsonFormat.formatArray(discountMap.get("content"), new String[]{"full", "free"});
					// Only the first entry of the free-delivery content is used, so this tip never
					// lists more than one threshold.
					if (!UltimateUtils.isCollectionEmpty(fullFreeList)) {
						fullFreeTipStr.append(getString(R.string.text_ic_full_free_1));
						fullFreeTipStr.append(" ");
						fullFreeTipStr.append(String.format("满%s免配送费", fullFreeList.get(0).get("full")));
					}
					break;
			}
		}
		// The spans treat character 0 as the icon, with the accent colour and size 50, and
		// characters 1 to the end as the grey text at size 40.
		if (fullCutTipStr.length() > 0) {
			holder.setVisibility(R.id.tv_reduction, View.VISIBLE);
			holder.setTextSpanSet(R.id.tv_reduction, fullCutTipStr,
					new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, new int[]{0, 1}, new int[]{1, fullCutTipStr.length()},
							new int[]{getResources().getColor(R.color.c_ff635b), getResources().getColor(R.color.c_999999)}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}),
					new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan, new int[]{0, 1}, new int[]{1, fullCutTipStr.length()}, new int[]{50, 40}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}));
		} else {
			// Views are set back to GONE when a shop has no such tip, because recycled holders may
			// still show an earlier shop's tip.
			holder.setVisibility(R.id.tv_reduction, View.GONE);
		}
		if (fullGiveTipStr.length() > 0) {
			holder.setVisibility(R.id.tv_send, View.VISIBLE);
			holder.setTextSpanSet(R.id.tv_send, fullGiveTipStr,
					new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, new int[]{0, 1}, new int[]{1, fullGiveTipStr.length()},
							new int[]{getResources().getColor(R.color.c_fabe56), getResources().getColor(R.color.c_999999)}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}),
					new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan, new int[]{0, 1}, new int[]{1, fullGiveTipStr.length()}, new int[]{50, 40}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}));
		} else {
			holder.setVisibility(R.id.tv_send, View.GONE);
		}
		if (fullFreeTipStr.length() > 0) {
			holder.setVisibility(R.id.tv_free, View.VISIBLE);
			holder.setTextSpanSet(R.id.tv_free, fullFreeTipStr,
					new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, new int[]{0, 1}, new int[]{1, fullFreeTipStr.length()},
							new int[]{getResources().getColor(R.color.c_a1db4d), getResources().getColor(R.color.c_999999)}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}),
					new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan, new int[]{0, 1}, new int[]{1, fullFreeTipStr.length()}, new int[]{50, 40}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}));
		} else {
			holder.setVisibility(R.id.tv_free, View.GONE);
		}

		// The invoice icon appears if any shop_flag entry has type "1"; otherwise the text is
		// cleared, so a recycled holder does not keep an earlier shop's icon.
		List<Map<String, Object>> shopFlagList = JsonFormat.formatArray(map.get("shop_flag"), new String[]{"type"});

		if (!UltimateUtils.isCollectionEmpty(shopFlagList)) {
			boolean flag = true;
			for (Map<String, Object> m :
					shopFlagList) {
				if (m.get("type").equals("1")) {
					holder.setText(R.id.tv_flag, getResources().getString(R.string.text_ic_shop_ticket_1));
					flag=false;
					break;
				}
			}
			if(flag){
				holder.setText(R.id.tv_flag, null);
			}
		} else {
			holder.setText(R.id.tv_flag, null);
		}

	}

	@Override
	public void onChange(Object data, Holder holder, int selectPosition, int expandTabPosition, int itemPosition) {
		// Binds one row of a tab's popup list from an option map. A stored colour of 0 falls back
		// to c_343434.
		Map<String, Object> map = (Map<String, Object>) data;
		holder.setText(R.id.tv_ic, map.get("icon"));
		int color = (int) map.get("iconColor");
		if (color == 0) {
			color = getResources().getColor(R.color.c_343434);
		}
		holder.setTextColor(R.id.tv_ic, color);
		holder.setText(R.id.text1, map.get("text"));
		holder.setTextSize(R.id.text1, 48);
		holder.setTextSize(R.id.tv_ic, 55);
	}

	@Override
	public void onSelect(List<Object> data, int parentPosition) {
		// Cancels requests tied to this fragment first, so a response for the old filter cannot
		// arrive after the new one.
		RequestManager.cancelAll(this);
		// Only the first element of the selection is used; its text becomes the tab label and its
		// type the request parameter.
		Map<String, Object> map = (Map<String, Object>) data.get(0);
		mHeader.setTabText(((String) map.get("text")), parentPosition);
		Object type = map.get("type");
		// Tab 0 holds the level1 sort options and the other tab holds the level2 filters, so the
		// position decides which parameter changes.
		if(parentPosition == 0){
			mLeft = type.toString();
		}else {
			mRight = type.toString();
		}
		openUrl();
	}

	/**
	 * Empties both option lists that the header was built from.
	 */
	public void onInitView() {
		level1.clear();
		level2.clear();
	}

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		// Every fix replaces latLng. The redraw is posted with runOnUiThread because adapter
		// updates must happen on the UI thread, so all visible rows recompute their distance.
		latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getRecyclerView().getAdapter().notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The helper is only set in initEvent, so it may still be null here.
		if (baiduLocationHelper != null) {
			baiduLocationHelper.unregisterLocationListener();
			baiduLocationHelper.locationStop();
		}
	}
}
