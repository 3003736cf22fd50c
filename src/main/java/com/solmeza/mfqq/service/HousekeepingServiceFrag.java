/*
 * Loads housekeeping categories and shows them as a grouped list, where each top-level category
 * that has children becomes a header above those children. openUrl posts the session id, and
 * pull-to-refresh calls it again. onConnComplete flattens the reply into rows plus a map of header
 * positions. convertItem draws each child's icon glyph on a coloured background. Tapping a child
 * opens HousekeepingServiceEditFrag with its id and name. The right bar button opens the service
 * order screen.
 */
package com.solmeza.mfqq.service;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialHeaderRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.imageview.UltimateImageView;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.OrderFrag;
import com.solmeza.mfqq.personal_center.OwnActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HousekeepingServiceFrag extends UltimateMaterialHeaderRecyclerFrag implements OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener
{
	/**
	 * Set in initEvent, and used by onConnComplete to insert the rows and headers.
	 */
	protected UltimateRecycleAdapter adapter;
	protected UltimateMaterialRecyclerView lv;

	@Override
	public void initView()
	{
		super.initView();
		lv = getUltimateRecycler();
		setBackgroundColor(getResources().getColor(R.color.c_f0f0f0));
	}

	@Override
	public void initEvent(Bundle savedInstanceState)
	{
		super.initEvent(savedInstanceState);
		adapter = getAdapter();
		setOnRefreshListener(this);
		setOnItemClickListener(this);
	}

	@Override
	public void buildEmptyView()
	{
		// The empty view is set and shown at once, and its text is replaced afterwards.
		setEmptyView(R.layout.lay_simple_compat_textview);
		showEmptyView();
		((TextView) getEmptyView().findViewById(android.R.id.text1)).setText("暂无家政服务");
	}

	@Override
	public void openUrl()
	{
		openUrl(Cons.URL.BASE + "/service/housekeep/category", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false, new Object[0]);
	}

	@Override
	public void initFlexibleBar()
	{
		getFlexibleBar().getRightTextView().setTypefaceSelect(1);
		setFlexRightText(getString(R.string.text_ic_indent));
		// -1 is opaque white as a colour int.
		setFlexRightTextColor(-1);
		setOnFlexibleClickListener();
	}

	@Override
	public int getItemViewRes()
	{
		return R.layout.lay_housekeeping_service_child;
	}

	@Override
	public void onConnComplete(String result, int flag, Object[] tag)
	{
		super.onConnComplete(result, flag, tag);
		Log.d("HouseKeeping++++result", result);
		// Each top-level category map; its "son" field holds that category's child array.
		List<Map<String, Object>> list = JsonFormat.formatArray(result, new String[]{"icon", "cateid", "zone_id", "communityid", "son", "show", "parentid", "cate_name"});
		List data = new ArrayList();
		Map head = new HashMap();
		// Example: A has 3 children, B has none and C has 2. data then holds 5 children, and head
		// maps 0 to A and 3 to C, because each key is data's size before that group is added. B is
		// left out entirely.
		for (int i = 0; i < list.size(); i++)
		{
			if (!isEmpty(list.get(i).get("son")))
			{
				head.put(data.size(), list.get(i));
				data.addAll(JsonFormat.formatArray(list.get(i).get("son"), new String[]{"cateid", "zone_id", "icon", "communityid", "show", "parentid", "cate_name"}));
			}
		}
		adapter.insertAll(data, head, true);
	}

	@Override
	public void onRightClickListener()
	{
		// Opens OwnActivity with OrderFrag as the fragment to jump to and the service order title
		// as its name.
		startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name"}, new Object[]{"key_ultimate_frag_jump", OrderFrag.class, getString(R.string.text_service_order)}, false);
	}

	@Override
	public void onRefresh()
	{
		openUrl();
	}

	@Override
	public void onRecycleItemClickListener(Object item, View view, int position, long viewType, int layoutId)
	{
		Map<String, Object> map = (Map<String, Object>) item;
		// Passes exactly the two arguments that HousekeepingServiceEditFrag reads in its
		// initEvent.
		replaceFragment(new HousekeepingServiceEditFrag().setArgument(new String[]{"s_cateid", "s_cate_name"}, new Object[]{map.get("cateid"), map.get("cate_name")}), true);
	}

	@Override
	public void convertItem(Object item, UltimateRecycleHolder holder, int position)
	{
		Map<String, Object> map = (Map<String, Object>) item;
		String s = (String) map.get("show");
		holder.setText(R.id.tv_service_name, map.get("cate_name").toString());
		// The icon field is a JSON object that holds the glyph name and a colour string for
		// Color.parseColor.
		Map<String, Object> map1 = JsonFormat.formatJson(map.get("icon"), new String[]{"name", "color"});
		String name = map1.get("name").toString();
		StringBuffer nameBuffer = new StringBuffer();
		// Makes sure the glyph name ends with ";". For example, "x" becomes "x;" while "x;" is
		// used as it is; nameBuffer is filled only when the semicolon is missing.
		if (!name.endsWith(";")) {
			nameBuffer.append(name).append(";");
		}
		Log.d("HouseKeepingService++++", nameBuffer.toString().replace("&#x", "\\u"));
		((UltimateImageView) holder.getView(R.id.iv_icon_bg)).setImageDrawable(new ColorDrawable(Color.parseColor((String) map1.get("color"))));
		// Uses the same test as above to pick either the buffered name or the original one.
		if (!name.endsWith(";")) {
			holder.setTypeFace(R.id.tv_icon, nameBuffer.toString());
		}else {
			holder.setTypeFace(R.id.tv_icon, name);
		}
		TextView textView = (TextView) holder.getView(R.id.tv_icon);
		textView.setTextSize(ScreenInfo.dip2Px(17.0F));
	}

	@Override
	public int getHeaderItemViewRes()
	{
		return R.layout.lay_housekeeping_service_group;
	}

	@Override
	public void convertHeaderItem(Object heaerItem, UltimateRecycleHolder holder, int position)
	{
		Map<String, Object> map = (Map<String, Object>) heaerItem;
		holder.setText(R.id.tv_service_item_category, map.get("cate_name"));
	}

	@Override
	public long convertHeaderItemId(int position, Object childItem)
	{
		// Groups each child under its parentid, parsed from its string form; a non-numeric
		// parentid throws NumberFormatException.
		return Integer.valueOf(((Map<String, Object>) childItem).get("parentid").toString());
	}
}
