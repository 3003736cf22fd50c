/*
 * Shows the shops near the user, with a header of two dropdown tabs: one for category and one for
 * sort order. initEvent asks the server for categories, tagged 1, and builds the header from the
 * local default entries. openUrl loads shops for the current cateType. onConnComplete sends
 * category replies into classify and every other reply into the list adapter. Picking from a tab
 * goes through onSelect, which may change cateType and reloads. Each location fix stored by
 * onReceiveLocation redraws the rows, so convertItem can show each shop's distance from the
 * device.
 */
package com.solmeza.mfqq.shopping;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bellebex.ultimatefram.net.RequestManager;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.BaiduLocationHelper;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.NumberFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.ExpandTabView;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：附近的商家
 */
public class SurroundingFrag extends NewRecommendations implements BaiduLocationHelper.OnReceiveLocationListener, ExpandTabView.OnExpandRecyclerDataChangeObserver, ExpandTabView.OnExpandListSelectListener {
	/**
	 * classify backs the first (category) tab and arrange the second (sort) tab; each entry holds
	 * cat_name and id, and server categories in classify also carry icon and iconColor.
	 */
	private List<Map<String, Object>> classify, arrange;
	private ExpandTabView mHeader;
	private BaiduLocationHelper baiduLocationHelper;
	/**
	 * Stays null until the first location fix, and convertItem hides the distance while it is
	 * null.
	 */
	private LatLng latLng;
	/**
	 * Sent as the "type" parameter of the shop list request; it starts as "1" and becomes the id
	 * of whatever category is picked in tab 0.
	 */
	private String cateType = "1";//分类id
	@Override
	public void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);

		// The reply is handled in case 1 of onConnComplete, which appends the categories to the
		// classify list that initHeaderData creates.
		openUrl(Cons.URL.BASE + "/shop/Nearby/shopType", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 1, false);

		// Registers this fragment for location callbacks; onDestroy unregisters it and stops
		// location updates.
		baiduLocationHelper = new BaiduLocationHelper(getApplicationContext()).registerLocationListener(this);
		// Must come before the tabs are added, because each tab's first label is read from entry 0
		// of classify and arrange.
		initHeaderData();

		mHeader = new ExpandTabView(getActivity());
		mHeader.setTabTextColorStateList(getResources().getColorStateList(R.color.bg_selector_state_18b4ed_to_999999));
		mHeader.addTab((String) classify.get(0).get("cat_name"));
		mHeader.addTab((String) arrange.get(0).get("cat_name"));
		mHeader.setOnExpandDataChangeObserver(this);
		mHeader.setOnExpandListSelectListener(this);
		// Both dropdowns use the same row layout, and onChange binds each row.
		mHeader.setExpandItemRes(new int[]{R.layout.lay_surrounding_list_popup_item}, new int[]{R.layout.lay_surrounding_list_popup_item});
		mHeader.setExpandData(classify, arrange);
		addParallaxHeaderView(mHeader);

		Compatible.compatHeight(mHeader, 140);
	}

	/**
	 * Seeds each list with its fixed first entry, both with an empty id: "intelligent sorting" for
	 * arrange and "all categories" for classify, which has a null icon. A fresh HashMap is made
	 * for the second entry so the two lists do not share one map.
	 */
	private void initHeaderData() {
		arrange = new ArrayList<>();
		Map<String, Object> map = new HashMap<>();
		map.put("cat_name", getString(R.string.text_intelligent_sorting));
		map.put("id", "");
		arrange.add(map);

		map = new HashMap<>();

		classify = new ArrayList<>();
		// A null icon makes onChange clear the icon typeface for this row.
		map.put("icon", null);
		map.put("cat_name", getString(R.string.text_all_cate));
		map.put("id", "");
		classify.add(map);
	}

	@Override
	public void initFlexibleBar() {
		setOnFlexibleClickListener();
		setFlexRightText(R.string.text_ic_shopping_cart1);
		setFlexRightTextSize(60f);
	}

	@Override
	public void onRightClickListener() {
		replaceFragment(new ShoppingCartFrag(), true);
	}

	@Override
	public void buildEmptyView() {
		super.buildEmptyView();
		((TextView)lv.getEmptyView().findViewById(android.R.id.text1)).setText("暂无内容");
	}

	@Override
	public void openUrl() {
		// The request has no tag, so its reply goes to the default branch of onConnComplete; only
		// cateType and the session id are sent, so the sort tab does not change the query.
		openUrl(Cons.URL.BASE + "/shop/Nearby/index", new RequestParams(new String[]{"type","sess_id"}, new String[]{cateType,getSessId()}), false);
		Log.d("BASEBASE",""+cateType);
	}

	@Override
	public void onConnComplete(String result, int which, Object[] tag) {
		switch (which) {
			case 1: {
				Log.i("surroundingfrag+++",result);
				// Each category is copied into a new map with its colour stored as a string under
				// iconColor, because onChange reads that key.
				List<Map<String, Object>> cateList = JsonFormat.formatArray(result, new String[]{"id", "cat_name", "color", "icon"});
				for (int i = 0; i < cateList.size(); i++) {
					Map<String, Object> map = new HashMap<>();
					map.put("icon", cateList.get(i).get("icon"));
					map.put("iconColor", cateList.get(i).get("color").toString());
					map.put("cat_name", cateList.get(i).get("cat_name"));
					map.put("id", cateList.get(i).get("id"));
					classify.add(map);
				}
			}
			break;
			// Any reply not tagged 1 is treated as the shop list; the parsed fields are the ones
			// convertItem reads.
			default: {
				lv.onRefreshComplete();
				adapter.insertAll(JsonFormat.formatArray(result, new String[]{"id", "shop_name", "shop_logo", "address", "score", "count", "sum", "sale_sum", "longitude", "latitude"}), true);
			}
			break;
		}
	}

	@Override
	public void onSelect(List<Object> list, int expandIndex) {
		// Cancels this fragment's pending requests before the reload, so a reply for the previous
		// filter does not arrive after the new one.
		RequestManager.cancelAll(this);
		// Only the first selected item is used.
		Map<String, Object> map = (Map<String, Object>) list.get(0);
		mHeader.setTabText((String)map.get("cat_name"), expandIndex);
		// Only tab 0 (category) changes cateType; a pick in tab 1 only relabels the tab and then
		// reloads with the same cateType.
		if(expandIndex==0) {
			cateType = map.get("id").toString();
		}
		openUrl();
	}

	@Override
	public void onChange(Object item, Holder holder, int position, int itemCount, int flags) {
		Map<String, Object> map = (Map<String, Object>) item;
		// Server categories get their icon glyph and colour, and the default "all" entry (null
		// icon) gets its typeface cleared.
		if (map.get("icon") != null) {
			holder.setTypeFace(R.id.tv_ic, map.get("icon").toString());
			holder.setTextColor(R.id.tv_ic, map.get("iconColor").toString());
		} else {
			holder.setTypeFace(R.id.tv_ic, null);
		}
		holder.setText(R.id.text1, map.get("cat_name"));
	}

	@Override
	public void onConnError(String result, int which, Object[] tag) {
		// Only failures reported with code 0 end the refresh and empty the list; any other
		// failure, such as a failed category request tagged 1, leaves the view unchanged.
		if (which == 0) {
			lv.onRefreshComplete();
			adapter.clear();
		}
	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_surrounding_item;
	}

	@Override
	public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
		replaceFragment(new ShopCenterFrag().setArgument(new String[]{"s_id"}, new Object[]{((Map<String, Object>) data).get("id")}),true);
	}

	@Override
	public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
		Map<String, Object> map = (Map<String, Object>) item;
		// Distance needs both shop coordinates and a device fix; otherwise the label becomes
		// INVISIBLE, which keeps its space in the row.
		if (!isEmpty(map.get("longitude")) && !isEmpty(map.get("latitude")) && latLng!=null) {
			holder.setVisibility(R.id.tv_distance_kilometer, View.VISIBLE);
			LatLng latLng1 = new LatLng(Double.parseDouble(map.get("latitude").toString()), Double.parseDouble(map.get("longitude").toString()));
			double distance = DistanceUtil.getDistance(latLng, latLng1);
			// Below 1000 m the value is shown in metres; for example 2345 m becomes 2.345 before
			// formatting and is shown with "km".
			if (distance < 1000)
				holder.setText(R.id.tv_distance_kilometer, NumberFormat.formatDouble(distance) + "m");
			else
				holder.setText(R.id.tv_distance_kilometer, NumberFormat.formatDouble((distance / 1000.0d)) + "km");
		} else {
			holder.setVisibility(R.id.tv_distance_kilometer, View.INVISIBLE);
		}
		Compatible.compatSize(holder.getView(R.id.iv_shop_img), 300, 240);
		holder.setImageViewByAddress(map.get("shop_logo"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, null);
		holder.setText(R.id.tv_shop_name, map.get("shop_name"));
		holder.setText(R.id.tv_comments, getString(R.string.text_f_comments, map.get("count")));
		holder.setText(R.id.tv_address, map.get("address"));
		holder.setText(R.id.tv_distance, getString(R.string.text_f_sales_volume, map.get("sale_sum")));
		RatingBar rb = holder.getView(R.id.rating);
		// A missing or empty score shows as a rating of 0.
		rb.setRating(Float.valueOf(isEmpty(map.get("score")) ? "0" : map.get("score").toString()));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The null check covers destruction before initEvent created the helper.
		if (baiduLocationHelper != null) {
			baiduLocationHelper.unregisterLocationListener();
			baiduLocationHelper.locationStop();
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Location arrives from the location callback, so the redraw runs on the UI thread, and
		// convertItem then works out every visible row's distance from this new point.
		latLng = new LatLng(location.getLatitude(), location.getLongitude());
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}
}
