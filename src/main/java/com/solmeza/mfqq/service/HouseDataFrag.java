/*
 * Shows a list of house listings of one kind, picked by the "s_type" argument, using the list
 * behaviour inherited from CommunityNotifyFrag. initEvent stores the kind and openUrl posts the
 * session id and kind to the rental index endpoint. onConnComplete parses the reply into one map
 * per listing, and convertItem binds each map to a row. A tap passes the listing's fields to
 * HouseRentDetailFrag. mType must be set before any row is bound, because convertItem switches on
 * it and a switch on a null String throws.
 */
package com.solmeza.mfqq.service;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.List;
import java.util.Map;

/**
 * 类描述：出租信息
 */
public class HouseDataFrag extends CommunityNotifyFrag
{
	/**
	 * Listing kind "1", "2" or "3". It is sent as the "type" request field and decides how
	 * convertItem builds the price and layout text.
	 */
	private String mType;


	@Override
	public boolean getFlexibleVisibility()
	{
		return false;
	}

	@Override
	public void buildEmptyView()
	{
		// The parent's empty view is built first, so its text1 view exists before the text is
		// replaced.
		super.buildEmptyView();
		((TextView) lv.getEmptyView().findViewById(android.R.id.text1)).setText("暂无房屋信息");
	}

	@Override
	public void initEvent(Bundle savedInstanceState)
	{
		super.initEvent(savedInstanceState);
		mType = getArguments().getString("s_type");
	}

	@Override
	public void initFlexibleBar() {
	}

	@Override
	public void openUrl()
	{
		openUrl(Cons.URL.BASE + "/service/Rentalhouse/index", new RequestParams(new String[]{"sess_id", "type"}, new String[]{getSessId(), mType}), false, new Object[0]);
	}

	@Override
	public int getItemViewRes()
	{
		return R.layout.lay_house_rent_item;
	}

	@Override
	public void onConnComplete(String result, int flag, Object[] tag)
	{
		super.onConnComplete(result, flag, tag);
		// Each element of the reply array becomes a map that holds only these keys; convertItem
		// and the click handler read from these maps.
		insertAllData(JsonFormat.formatArray(result,
				new String[]{"i_id", "rentalid", "type", "userid", "landlord", "sex", "mobile", "title", "photo", "apartment", "rent", "area", "description", "decoration", "floors", "invalid", "create_time", "head", "update_time"}), true);
	}

	@Override
	public void onRecycleItemClickListener(Object item, View view, int position, long viewType, int layoutId)
	{
		Map<String, Object> map = (Map<String, Object>) item;
		// The two arrays are matched by position. Most keys are the raw field name with an "s_"
		// prefix, but create_time goes to "l_create_time" and i_id goes to "s_id", which the
		// detail screen sends back to the server.
		replaceFragment(
				new HouseRentDetailFrag().setArgument(
						new String[]{"s_type", "s_landlord", "s_mobile", "s_title", "s_photo", "s_apartment", "s_rent", "s_area", "s_description", "s_decoration", "s_floors", "s_head", "l_create_time", "s_id"},
						new Object[]{map.get("type"), map.get("landlord"), map.get("mobile"), map.get("title"), map.get("photo"), map.get("apartment"), map.get("rent"), map.get("area"), map.get("description"), map.get("decoration"), map.get("floors"), map.get("head"), map.get("create_time"), map.get("i_id")}),
				true);
	}

	@Override
	public void convertItem(Object item, UltimateRecycleHolder holder, int position)
	{
		Map<String, Object> map = (Map<String, Object>) item;
		// The photo field is a JSON array of image addresses. Only the first is shown, and an
		// empty list passes an empty address.
		List<String> photo = JsonFormat.formatArray(map.get("photo"));
		//房屋图片
		holder.setImageViewByAddress(UltimateUtils.isCollectionEmpty(photo) ? "" : photo.get(0), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_100);
		//房屋标题
		holder.setText(R.id.tv_name, map.get("title"));
		//房屋简单描述信息
		holder.setText(R.id.tv_house_info, map.get("description"));
		//刷新时间
		holder.setText(R.id.tv_date, DateFormat.formatUnixDate(Long.valueOf(map.get("update_time").toString()), "yyyy-MM-dd"));
		//房屋出租，合租信息
		Map<String, Object> apartment = JsonFormat.formatJson(map.get("apartment"), new String[]{"room", "hall", "bathroom"});
		// Stays null for any kind other than "1" to "3", and in that case tv_money is left
		// untouched. Example for kind "1" with room 3, hall 2, bathroom 1: "3室2厅1卫  整租", priced
		// per month.
		String mHouseType = null;
		switch (mType)
		{
			case "1":
				mHouseType = apartment.get("room") + "室" + apartment.get("hall") + "厅" + apartment.get("bathroom") + "卫  整租";
				holder.setText(R.id.tv_money, "¥" + map.get("rent") + "元/月");
				break;
			case "2":
				mHouseType = apartment.get("room") + "室" + apartment.get("hall") + "厅" + apartment.get("bathroom") + "卫  合租";
				holder.setText(R.id.tv_money, "¥" + map.get("rent") + "元/月");
				break;
			case "3":
				// Kind "3" puts the area first and prices in 万. For example, area 90 and rent 120
				// give "建筑面积  90平  3室2厅1卫" and "¥120万".
				mHouseType = "建筑面积  " + map.get("area") + "平  " + apartment.get("room") + "室" + apartment.get("hall") + "厅" + apartment.get("bathroom") + "卫";
				holder.setText(R.id.tv_money, "¥"+map.get("rent") + "万");
				break;
		}
		// Overwrites the description set a few lines above, so the row ends up showing the layout
		// text.
		holder.setText(R.id.tv_house_info, mHouseType);
	}
}
