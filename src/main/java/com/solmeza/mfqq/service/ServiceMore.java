/*
 * Shows a list of community services fetched from /service/conservice/index with the session id,
 * and each result row keeps funcid, name, icon, bgcolor and url. convertItem draws each entry as a
 * colored oval holding an icon-font glyph next to its name. A tap replaces this fragment with a
 * web page for the entry's url, titled with its name.
 */
package com.solmeza.mfqq.service;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.Log;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateWebFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.textview.TypefaceTextView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class ServiceMore extends CommunityNotifyFrag {
	Typeface fromAsset ;
	@Override
	public void buildEmptyView() {
		
	}
	@Override
	public void openUrl() {
		openUrl(Cons.URL.BASE + "/service/conservice/index",
				new RequestParams(new String[] { "sess_id" },
						new String[] { getSessId() }));
	}
	/**
	 * Ends the refresh indicator before inserting the parsed rows, and runs for every response
	 * whatever its which value.
	 */
	@Override
	public void onConnComplete(String result, int which, Object[] tag) {
		lv.onRefreshComplete();
		fromAsset = Typeface.createFromAsset(getActivity().getAssets(), "iconfont/iconfont.ttf");
		adapter.insertAll(JsonFormat.formatArray(result, new String[] { "funcid", "name","icon","bgcolor","url" }),true);
	}
	@Override
	public void initFlexibleBar() {
		setOnFlexibleClickListener();
	}
	@Override
	public void onRecycleItemClickListener(Object data, View view, int position,
			long id, int item_view_type) {
		Map<String,Object> s = (Map<String,Object>)data;
		replaceFragment(new UltimateWebFrag().setArgument(new String[]{"s_web_load_url","s_flex_title"}, new Object[]{s.get("url"),s.get("name")}),true);
	}
	@Override
	public void convertItem(Object data, UltimateRecycleHolder holder,
			int position) {
		Compatible.compatSize(holder.getView(R.id.rl_temp),132);
		Map<String,Object> map = (Map<String, Object>) data;
		ShapeDrawable d = new ShapeDrawable();
		d.setShape(new OvalShape());
		// bgcolor must be a color string that Color.parseColor accepts, such as #ff8800; any other
		// text throws IllegalArgumentException.
		d.getPaint().setColor(Color.parseColor(map.get("bgcolor").toString()));
		holder.setBackgroundDrawable(R.id.rl_temp, d);
		holder.setText(R.id.tv_service_name, map.get("name"));
		// The icon text is XML-unescaped so that an XML character entity becomes the single glyph
		// character the icon font draws.
		String icon = map.get("icon").toString().trim();
		((TypefaceTextView)holder.getView(R.id.tv_ic_service)).setText(StringEscapeUtils.unescapeXml(icon));
		Log.i("servicemore",map.get("icon").toString().trim());
	}
	@Override
	public int getItemViewRes(){
		return R.layout.lay_service_more_item;
	}

}
