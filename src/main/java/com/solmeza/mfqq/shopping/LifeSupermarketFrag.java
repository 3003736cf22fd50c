/*
 * Shows nearby supermarket shops in a list under a two-tab expandable header, one tab for category
 * and one for sort order. initEvent builds both tab lists with a default first entry, and openUrl
 * posts the current category type with the session id. onConnComplete routes each response by its
 * which code: code 1 appends categories to the category list, and any other code fills the shop
 * list. Picking an entry in either tab cancels this fragment's pending requests and reloads, but
 * only the category tab changes the type sent.
 */
package com.solmeza.mfqq.shopping;

import android.os.Bundle;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.bellebex.ultimatefram.net.RequestManager;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.BaiduLocationHelper;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.ExpandTabView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LifeSupermarketFrag extends SurroundingFrag {
	private ExpandTabView mHeader;
	private BaiduLocationHelper baiduLocationHelper;
	private LatLng latLng;

	private List<Map<String, Object>> arrange;// 排列
	private List<Map<String, Object>> classify;// 分类
	/**
	 * Type sent on each load until a category is picked; picking the "all" entry sets it to that
	 * entry's empty id, so type="" is sent.
	 */
	private String cateType = "59";

	@Override
	public void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		baiduLocationHelper = new BaiduLocationHelper(getApplicationContext())
				.registerLocationListener(this);
		// Must run before the addTab calls, which read entry 0 of classify and arrange; until it
		// runs both lists are null.
		initHeaderData();
		mHeader = new ExpandTabView(getActivity());
		mHeader.setTabTextColorStateList(getResources().getColorStateList(
				R.color.bg_selector_state_18b4ed_to_999999));
		mHeader.addTab((String) classify.get(0).get("cat_name"));
		mHeader.addTab((String) arrange.get(0).get("cat_name"));
		mHeader.setOnExpandDataChangeObserver(this);
		mHeader.setOnExpandListSelectListener(this);
		mHeader.setExpandItemRes(new int[] { R.layout.lay_surrounding_list_popup_item },
				new int[] { R.layout.lay_surrounding_list_popup_item });
		mHeader.setExpandData(classify, arrange);
		addParallaxHeaderView(mHeader);
		Compatible.compatHeight(mHeader,140);
	}

	private void initHeaderData() {
		arrange = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cat_name", getString(R.string.text_intelligent_sorting));
		map.put("id", "");
		arrange.add(map);
		map =new HashMap<String, Object>();
		classify = new ArrayList<Map<String, Object>>();
		map.put("icon", null);
		map.put("cat_name", getString(R.string.text_all_cate));
		map.put("id", "");
		classify.add(map);
	}

	@Override
	public void openUrl() {
		openUrl(
				Cons.URL.BASE + "/shop/Nearby/index", new RequestParams(new String[] {
						"type", "sess_id" }, new String[] { cateType, getSessId() }), false);
		Log.d("BASEBASE", cateType + "");
	}

	@Override
	public void onConnComplete(String result, int which, Object[] tag) {
		Map<String, Object> map;
		switch (which) {
		case 1:// 分类
			Log.i("surroundingfrag+++", result);
			List<Map<String, Object>> cateList = JsonFormat.formatArray(result,
					new String[] { "id", "cat_name", "color", "icon" });
			// Each category is rebuilt with the server's color stored as text under iconColor and
			// is added after the default "all" entry, so index 0 stays the all-categories choice.
			for (int i = 0; i < cateList.size(); i++) {
				map = new HashMap<String, Object>();
				map.put("icon", cateList.get(i).get("icon"));
				map.put("iconColor", cateList.get(i).get("color").toString());
				map.put("cat_name", cateList.get(i).get("cat_name"));
				map.put("id", cateList.get(i).get("id"));
				classify.add(map);
			}
			break;
		default:
			// Any code other than 1 is treated as a page of shops: the refresh view is closed and
			// the parsed shops are handed to the adapter.
			lv.onRefreshComplete();
			adapter.insertAll(
					JsonFormat.formatArray(
							result,
							new String[] { "id", "shop_name", "shop_logo", "address", "score",
									"count", "sum", "sale_sum", "longitude", "latitude" }),
					true);
			break;
		}
	}

	@Override
	public void onSelect(List<Object> list, int expandIndex) {
		// Cancels requests tagged with this fragment first, so a load for the previous selection
		// that is still in flight is dropped before the new one starts.
		RequestManager.cancelAll(this);
		Map<String, Object> map = (Map<String, Object>) list.get(0);
		mHeader.setTabText((String) map.get("cat_name"), expandIndex);
		// Only tab 0, the category tab, changes cateType; a pick in tab 1, the sort tab, just
		// relabels it and reloads with the same type, since no sort id is sent.
		switch (expandIndex) {
		case 0:// 分类
			cateType = map.get("id").toString();
			break;
		}
		openUrl();
	}
}
