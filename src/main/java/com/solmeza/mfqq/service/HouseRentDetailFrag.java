/*
 * Shows one listing's details, taken entirely from the arguments the list screen passed in; the
 * server is contacted only through openUrl, whose reply onConnComplete ignores. initEvent sizes
 * views, fills the image pager when photos exist, and builds the type label and price text from
 * "s_type". It then fills the text views, wires the call and SMS buttons and loads the poster's
 * portrait, calling super.initEvent last. Tapping a pager image opens the full-screen viewer with
 * the address list stored as the pager's tag. The call and SMS buttons read the number back from
 * the phone text view.
 */
package com.solmeza.mfqq.service;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.viewpager.OnPageItemClickListener;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerImageAdapter;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.util.DateFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HouseRentDetailFrag extends UltimateNetFrag implements View.OnClickListener, OnPageItemClickListener
{
	@Override
	public int setContentView()
	{
		return R.layout.lay_houserent_details;
	}

	@Override
	public void initView()
	{
	}

	@Override
	public void openUrl()
	{
		// "s_id" carries the listing's i_id from the list screen. It is read directly from the
		// arguments because the getArgument call in initEvent does not request it.
		openUrl(Cons.URL.BASE + "/service/rentalhouse/changeCount", new RequestParams(new String[]{"sess_id", "i_id"}, new String[]{getSessId(), getArguments().getString("s_id")}));
	}

	@Override
	public void initEvent(Bundle savedInstanceState)
	{
		setFlexTitle(R.string.text_housing_details);
		setOnFlexibleClickListener();
		mCompatible.compatSize(R.id.iv_portrait, 118);
		mCompatible.compatHeight(new int[]{R.id.vp, R.id.rl_temp}, new int[]{730, 168});
		mCompatible.compatWidth(new int[]{R.id.lin_call, R.id.lin_sms}, 184);
		ViewPagerIndicator vp = (ViewPagerIndicator) findViewById(R.id.vp);
		Map<String, Object> map = getArgument(new String[]{"s_type", "s_landlord", "s_mobile", "s_title", "s_photo", "s_apartment", "s_rent", "s_area", "s_description", "s_floors", "s_decoration", "l_create_time", "s_head"});
		// When the photo field is empty, the pager gets no adapter, no click listener and no tag.
		if (!UltimateUtils.isEmpty(map.get("s_photo"))) {
			List<UltimatePagerImageAdapter.UltimatePagerImageBean> list = new ArrayList<>();
			List<String> imageData = JsonFormat.formatArray(map.get("s_photo"));
			for (String string : imageData) {
				list.add(new UltimatePagerImageAdapter.UltimatePagerImageBean(string, UltimateImageLoaderHelper.LoadType.HTTP));
			}
			vp.setOnItemClickListener(this).setImageAdapter(list);
			// The parsed address list is kept as the pager's tag, so onPageItemClick can read it
			// back from the parent view and hand the whole list to the viewer.
			vp.setTag(imageData);
		}
		// type first holds the numeric code and is then replaced by the display label. For a code
		// outside "1" to "3" it keeps the raw code and houseMoney stays null.
		String type = map.get("s_type").toString();
		String houseMoney = null;
		switch (type)
		{
			case "1":
				type = getString(R.string.text_full_rent);
				houseMoney = map.get("s_rent").toString() + "元/月";
				setText(R.id.tv_sell_type,"租金:");
				break;
			case "2":
				type = getString(R.string.text_joint_rent);
				houseMoney = map.get("s_rent").toString() + "元/月";
				setText(R.id.tv_sell_type,"租金:");
				break;
			// A sale shows the price in 万 under a "售价:" label; for example, s_rent 120 gives
			// "120万". Kinds "1" and "2" show a monthly rent under "租金:".
			case "3":
				type = getString(R.string.text_sell_house);
				houseMoney = map.get("s_rent").toString() + "万";
				setText(R.id.tv_sell_type,"售价:");
				break;
		}
		Map<String, Object> map1 = JsonFormat.formatJson(map.get("s_apartment"), new String[]{"room", "hall", "bathroom"});
		// Ten view ids are matched by position to ten strings. The apartment JSON is split into
		// room, hall and bathroom and joined with string resources, and an empty description falls
		// back to "暂无描述".
		setText(new int[]{R.id.tv_apply_type, R.id.tv_house_title, R.id.tv_rent, R.id.tv_decorate, R.id.tv_area, R.id.tv_house_type, R.id.tv_floor, R.id.tv_describe, R.id.tv_nickname, R.id.tv_phone_num},
				new String[]{type, map.get("s_title").toString(), houseMoney, map.get("s_decoration").toString(), map.get("s_area") + "平", map1.get("room").toString() + getString(R.string.text_room) + map1.get("hall").toString() + getString(R.string.text_hall) + map1.get("bathroom").toString() + getString(R.string.text_rest), UltimateUtils.getString(map.get("s_floors")), isEmpty(map.get("s_description")) ? "暂无描述" : map.get("s_description").toString(), map.get("s_landlord").toString(), map.get("s_mobile").toString()});
		// The stored time is multiplied by 1000 before relative formatting. The cast requires the
		// argument to hold a Long.
		setText(R.id.tv_date, getString(R.string.text_ic_time2) + "  " + DateFormat.formatRelativeDate((Long) map.get("l_create_time") * 1000L));
		setOnClick(this, new int[]{R.id.lin_call, R.id.lin_sms});
		//发布者图片
		UltimateImageLoaderHelper.loadImage(map.get("s_head"), (ImageView) findViewById(R.id.iv_portrait), UltimateImageLoaderHelper.LoadType.HTTP);
		super.initEvent(savedInstanceState);
	}

	@Override
	public void onConnComplete(String result, int flag, Object... tag)
	{
	}

	@Override
	public void onClick(View v)
	{
		// This text view was filled from the "s_mobile" argument, so both actions use the poster's
		// number.
		String phoneNum = ((TextView) findViewById(R.id.tv_phone_num)).getText().toString();
		switch (v.getId())
		{
			case R.id.lin_call:
				UltimateService.callDial(getActivity(), phoneNum);
				break;
			case R.id.lin_sms:
				UltimateService.sendSMS(getActivity(), phoneNum);
				break;
		}
	}

	@Override
	public void onPageItemClick(int position, View v, ViewGroup parent)
	{
		List<String> imageData = (List<String>) parent.getTag();
		// Passes the load type as its ordinal, the "data_list" mode, the tapped index and the full
		// address list, so the viewer opens at the tapped image.
		startActivity(DisplayImageActivity.class, new String[]{"i_load_type", "s_data_type", "i_position", "c_data"}, new Object[]{UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), "data_list", position, imageData}, false);
	}
}
