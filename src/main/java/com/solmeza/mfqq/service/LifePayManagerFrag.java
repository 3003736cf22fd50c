/*
 * First step of utility payment. The user picks a province and then a city, and the server's list
 * of payable projects for that place enables the matching electricity, water and gas rows. Each
 * step runs openUrl with a request code (1 for provinces, 2 for cities, 3 for projects).
 * onConnComplete either stores the list and opens its dialog, or updates the rows. An enabled row
 * carries a tag made of the project id and a type code. A click on it splits the tag and opens
 * LifePayFrag with the province and city ids kept in mProvinceId and mCityId.
 */
package com.solmeza.mfqq.service;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.graphics.GraphicsUtil;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 生活缴费管理界面
 */
public class LifePayManagerFrag extends UltimateNetFrag implements View.OnClickListener {

	/**
	 * listProvince is fetched once. listCity keeps one instance, and its contents are replaced by
	 * each city reply.
	 */
	private List<Map<String, Object>> listProvince, listCity;
	private String mProvinceId, mCityId;

	@Override
	public void onConnComplete(String response, int requestCode, Object... tag) {
		switch (requestCode) {
			case 1://省份
				listProvince = JsonFormat.formatArray(response, new String[] { "ProvinceId", "ProvinceName" });
				showDialog(requestCode);
				break;
			case 2://城市
				// The list is cleared and refilled in place, so the previous province's cities
				// never mix with the new ones.
				if (listCity == null) {
					listCity = new ArrayList<>();
				}
				listCity.clear();
				listCity.addAll(JsonFormat.formatArray(response, new String[] { "CityId", "CityName" }));
				// Dialog 2 is created empty; onPrepareDialog fills it from listCity each time it
				// is shown.
				showDialog(requestCode);
				break;
			case 3://可缴纳项目
				// Before the reply is applied, all three rows are disabled and their icons grayed.
				// Projects missing from the reply therefore stay off.
				setEnables(new int[] { R.id.lin_power, R.id.lin_water, R.id.lin_coal_gas }, new boolean[] { false,
						false, false }, true);
				((ImageView) findViewById(R.id.iv_power)).setImageBitmap(GraphicsUtil.toGray(GraphicsUtil
						.drawableToBitmap(getDrawable(R.drawable.icon_power))));
				((ImageView) findViewById(R.id.iv_water)).setImageBitmap(GraphicsUtil.toGray(GraphicsUtil
						.drawableToBitmap(getDrawable(R.drawable.icon_water))));
				((ImageView) findViewById(R.id.iv_coal_gas)).setImageBitmap(GraphicsUtil.toGray(GraphicsUtil
						.drawableToBitmap(getDrawable(R.drawable.icon_coal_gas))));
				List<Map<String, Object>> listData = JsonFormat.formatArray(response,
						new String[] { "PayProjectId", "PayProjectName" });
				for (Map<String, Object> map : listData) {
					// Projects are matched by their display name. Any name other than the three
					// below is ignored.
					switch (map.get("PayProjectName").toString()) {
						case "电费":
							setEnable(R.id.lin_power, true, new boolean[] { true });
							// The tag joins the project id and the type code. For example,
							// PayProjectId "7" gives "7,002"; onClick splits this into "7" for
							// s_projectId and "002" for s_type.
							setViewTag(R.id.lin_power, map.get("PayProjectId") + ",002");
							((ImageView) findViewById(R.id.iv_power)).setImageResource(R.drawable.icon_power);
							break;
						case "水费":
							setEnable(R.id.lin_water, true, new boolean[] { true });
							setViewTag(R.id.lin_water, map.get("PayProjectId") + ",001");
							((ImageView) findViewById(R.id.iv_water)).setImageResource(R.drawable.icon_water);
							break;
						case "煤气费":
							setEnable(R.id.lin_coal_gas, true, new boolean[] { true });
							setViewTag(R.id.lin_coal_gas, map.get("PayProjectId") + ",003");
							((ImageView) findViewById(R.id.iv_coal_gas)).setImageResource(R.drawable.icon_coal_gas);
							break;
					}
				}
				break;
		}
	}

	@Override
	public void onConnError(String response, int requestCode, Object... tag) {
		// If the project request fails, all three rows stay disabled.
		if (requestCode == 3) {
			setEnables(new int[] { R.id.lin_power, R.id.lin_water, R.id.lin_coal_gas }, new boolean[] { false, false,
					false }, true);
		}
	}

	@Override
	public boolean isShowProgress(int requestCode) {
		return true;
	}

	@Override
	public int setContentView() {
		return R.layout.lay_life_pay_manager;
	}

	@Override
	public void initView() {
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		setFlexTitle("生活缴费");
		setFlexRightText("缴费记录");
		// The icons start gray and the rows disabled; only a successful request 3 enables them.
		setOnFlexibleClickListener();
		((ImageView) findViewById(R.id.iv_power)).setImageBitmap(GraphicsUtil.toGray(GraphicsUtil
				.drawableToBitmap(getDrawable(R.drawable.icon_power))));
		((ImageView) findViewById(R.id.iv_water)).setImageBitmap(GraphicsUtil.toGray(GraphicsUtil
				.drawableToBitmap(getDrawable(R.drawable.icon_water))));
		((ImageView) findViewById(R.id.iv_coal_gas)).setImageBitmap(GraphicsUtil.toGray(GraphicsUtil
				.drawableToBitmap(getDrawable(R.drawable.icon_coal_gas))));
		setOnClick(this, new int[] { R.id.lin_power, R.id.lin_water, R.id.lin_coal_gas, R.id.lin_province,
				R.id.lin_city });// 设置点击事件监听器
		setEnables(new int[] { R.id.lin_power, R.id.lin_water, R.id.lin_coal_gas }, new boolean[] { false, false,
				false }, true);
		// 148 and 228 are passed unchanged to Compatible.compatHeight for the province row's
		// parent and the project rows' parent.
		Compatible.compatHeight((View) findViewById(R.id.lin_province).getParent(), 148);
		Compatible.compatHeight((View) findViewById(R.id.lin_power).getParent(), 228);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lin_province://选择省份
				// Provinces are fetched only on the first click, then the cached list is reused.
				if (listProvince == null) {
					openUrl(Cons.URL.BASE + "/service/Wec/query_province",
							new RequestParams(new String[] { "sess_id" }, new String[] { getSessId() }), 1);
				}
				else {
					showDialog(1);
				}
				break;
			case R.id.lin_city:// 选择城市
				// Cities depend on the province. They are fetched again on every click rather than
				// cached.
				if (mProvinceId == null) {
					sendMessage(null, "请先选择所在省份", null, MessageHandler.WHAT_TOAST);
				}
				else {
					openUrl(Cons.URL.BASE + "/service/Wec/query_city", new RequestParams(new String[] { "sess_id",
							"provid" }, new String[] { getSessId(), mProvinceId }), 2);
				}
				break;
			case R.id.lin_power:// 电
			case R.id.lin_water:// 水
			case R.id.lin_coal_gas:// 煤气
				// The tag was written in onConnComplete as "projectId,type", so data[0] is the
				// project id and data[1] is the type code that LifePayFrag uses to pick its title.
				String[] data = UltimateUtils.getString(v.getTag()).split(",");
				replaceFragment(new LifePayFrag().setArgument(new String[] { "s_provinceId", "s_cityId",
						"s_projectId", "s_type" }, new Object[] { mProvinceId, mCityId, data[0], data[1] }),
						true);
				break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
		// Dialog 1 is filled with provinces when it is created. Dialog 2 is created with an empty
		// list, because its rows change with the province and are filled in onPrepareDialog.
		List<IOSListDialog.IOSListItem> province = new ArrayList<>();
		IOSListDialog dialog = new IOSListDialog(getActivity());
		switch (id) {
			case 1:
				for (Map<String, Object> map : listProvince) {
					province.add(new IOSListDialog.IOSListItem(map.get("ProvinceName").toString(), 0));
				}
				dialog.setOnIOSItemClickListener(new OnProvinceItemClickListener());
				break;
			case 2:
				dialog.setOnIOSItemClickListener(new OnCityItemClickListener());
				break;
		}
		dialog.setIOSListData(province);
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args, Object tag) {
		// Only the city dialog is refreshed. Its old rows are cleared first so that a reused
		// dialog does not keep another province's cities.
		if (id == 2) {
			IOSListDialog listDialog = (IOSListDialog) dialog;
			listDialog.clear();
			List<IOSListDialog.IOSListItem> cities = new ArrayList<>();
			for (Map<String, Object> map : listCity) {
				cities.add(new IOSListDialog.IOSListItem(map.get("CityName").toString(), 0));
			}
			listDialog.setIOSListData(cities);
		}
	}

	private class OnProvinceItemClickListener implements IOSListDialog.OnIOSItemClickListener {
		@Override
		public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
			// A new province clears the chosen city and disables the project rows, because both
			// belonged to the old province.
			mProvinceId = UltimateUtils.getString(listProvince.get(position).get("ProvinceId"));
			setText(R.id.tv_province, item.getText());
			mCityId = null;
			setText(R.id.tv_city, "");
			setEnables(new int[] { R.id.lin_power, R.id.lin_water, R.id.lin_coal_gas }, new boolean[] { false, false,
					false }, true);
		}
	}

	private class OnCityItemClickListener implements IOSListDialog.OnIOSItemClickListener {
		@Override
		public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
			// Choosing a city triggers request 3, whose reply enables the payable projects for
			// this province and city.
			mCityId = UltimateUtils.getString(listCity.get(position).get("CityId"));
			setText(R.id.tv_city, item.getText());
			openUrl(Cons.URL.BASE + "/service/Wec/recharge_type", new RequestParams(new String[] { "sess_id",
					"provid", "cityid" }, new String[] { getSessId(), mProvinceId, mCityId }), 3);
		}
	}
}
