/*
 * Lists community notices fetched from the notice list endpoint and opens a chosen one in a detail
 * page. openUrl posts the session id. onConnComplete parses each notice into a map of six fields
 * and gives the list to the adapter, and convertItem styles each row from those maps.
 * Pull-to-refresh calls openUrl again. Tapping a row passes the session id and that row's noticeid
 * to UserAgreementFrag, along with the detail URL.
 */
package com.solmeza.mfqq.service;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.UserAgreementFrag;

import java.util.Map;

/**
 * 小区公告
 */
public class CommunityNotifyFrag extends UltimateMaterialRecyclerFrag implements
		OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener {
	
	/**
	 * Recycler view taken from the base class in initView; it is protected so other code can reach
	 * it, and this class does not read it again after initView.
	 */
	protected UltimateMaterialRecyclerView lv;
	/**
	 * Set in initEvent and used by onConnComplete to hold the parsed notices.
	 */
	protected UltimateRecycleAdapter adapter;

	
	@Override
	public void initView() {
		super.initView();
		lv = getUltimateRecycler();

	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		adapter = getAdapter();
		// Registers this fragment for pull-to-refresh, which re-runs openUrl, and for row taps,
		// which onRecycleItemClickListener handles.
		setOnRefreshListener(this);
		setOnItemClickListener(this);
	}

	@Override
	public void buildEmptyView() {
		setEmptyView(R.layout.lay_simple_compat_textview);

		// The layout is set first so that getEmptyView returns it; its text1 view then gets the
		// no-notice message.
		showEmptyView();
		((TextView) getEmptyView().findViewById(android.R.id.text1))
				.setText("暂无公告");
	}

	@Override
	public void initFlexibleBar() {
		setOnFlexibleClickListener();
	}

	@Override
	public void openUrl() {
		// Sends only the session id; the reply comes back through onConnComplete.
		openUrl(Cons.URL.BASE + "/service/notify/listnotify",
				new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}),false);
	}

	@Override
	public void convertItem(Object o, UltimateRecycleHolder holder, int position) {
		// Each item is one map built by JsonFormat.formatArray in onConnComplete, so every key
		// read here must be among the six requested there.
		Map<String ,Object> map =(Map<String, Object>) o;
		holder.setText(R.id.tv_title,map.get("title").toString());
		// Cast straight to int, so effective_time must be parsed as an Integer; any other type
		// throws ClassCastException for the row.
		int effectiveTime = (int) map.get("effective_time");
		String is_emergency = (String) map.get("is_emergency");
        // A missing content shows an empty string, which also clears text left in a reused holder.
        // A non-String content is caught and logged, and the view's text is left unchanged.
        if(map.get("content") != null){
        	try {
				holder.setText(R.id.tv_content,(String) map.get("content"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			holder.setText(R.id.tv_content, "");
		}
        // Zero marks the notice as expired and gives it the grey colour, the out-of-date label and
        // the noticed icon; any other value gets the in-progress colour, label and noticing icon.
        if(effectiveTime ==0){
        
              holder.setTextColor(R.id.tv_progress,getResources().getColor(R.color.c_999999));
              holder.setText(R.id.tv_progress, getString(R.string.text_out_of_date));
              Drawable d = getResources().getDrawable(R.drawable.noticed);
              // Compound drawables need explicit bounds before setCompoundDrawables, so both icons
              // are sized to 18 by 18 dp converted to pixels.
              d.setBounds(0,0,(int) ScreenInfo.dip2Px(18), (int) ScreenInfo.dip2Px(18));
              Drawable d2 = getResources().getDrawable(R.drawable.urgency);
              d2.setBounds(0, 0,(int) ScreenInfo.dip2Px(18),(int) ScreenInfo.dip2Px(18));
              ((TextView)holder.getView(R.id.tv_title)).setCompoundDrawablePadding((int) ScreenInfo.dip2Px(5));
              // When is_emergency equals the string "0", the urgency icon is drawn right of the
              // title and the second tag is shown with the f86363 outline; every other value,
              // including null, hides the tag.
              if("0".equals(is_emergency)){
                 ((TextView)holder.getView(R.id.tv_title)).setCompoundDrawables(d,null,d2,null);
            	  holder.setBackgroundResource(R.id.tv_progress2, R.drawable.bg_stoke_f86363_corner_20);
                  holder.getView(R.id.tv_progress2).setVisibility(View.VISIBLE);
                  holder.setText(R.id.tv_progress2, "紧急");
              }else{
            	  ((TextView)holder.getView(R.id.tv_title)).setCompoundDrawables(d,null,null,null);
            	  // INVISIBLE rather than GONE keeps the tag's space in the row layout.
            	  holder.getView(R.id.tv_progress2).setVisibility(View.INVISIBLE);
              }
              holder.setBackgroundResource(R.id.tv_progress, R.drawable.bg_stoke_999999_corner_20);
        }else{ 
            holder.setTextColor(R.id.tv_progress, getResources().getColor(R.color.c_53ccde));
            holder.setText(R.id.tv_progress, getString(R.string.text_ing));
            Drawable d = getResources().getDrawable(R.drawable.noticing);
			d.setBounds(0, 0, (int)ScreenInfo.dip2Px(18), (int)ScreenInfo.dip2Px(18));
			Drawable d2 = getResources().getDrawable(R.drawable.urgency);
			d2.setBounds(0, 0, (int)ScreenInfo.dip2Px(18), (int)ScreenInfo.dip2Px(18));
			((TextView)holder.getView(R.id.tv_title)).setCompoundDrawablePadding((int)ScreenInfo.dip2Px(5));
			if("0".equals(is_emergency)){
				((TextView)holder.getView(R.id.tv_title)).setCompoundDrawables(d, null, d2, null);
				holder.setBackgroundResource(R.id.tv_progress2, R.drawable.bg_stoke_f86363_corner_20);
				holder.getView(R.id.tv_progress2).setVisibility(View.VISIBLE);
				holder.setText(R.id.tv_progress2, "紧急");
			}else{
				((TextView)holder.getView(R.id.tv_title)).setCompoundDrawables(d, null, null, null);
				holder.getView(R.id.tv_progress2).setVisibility(View.INVISIBLE);
			}
            holder.setBackgroundResource(R.id.tv_progress, R.drawable.bg_stoke_53ccde_corner_20);
        }
		// Keeps the text before the first space, so a value like "YYYY-MM-DD hh:mm" shows as
		// "YYYY-MM-DD". A value with no space is shown whole, and a null notice_time throws.
		holder.setText(R.id.tv_date,map.get("notice_time").toString().split(" ")[0]);
	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_communitynotify_item;
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads the whole list through the same request as the first load.
		openUrl();
	}

	@Override
	public void onConnComplete(String result,int flag, Object[] tag){
		super.onConnComplete(result,flag, tag);
	 	Log.d("CommunityNotify++++",result);
		// Logs the raw reply, then parses it as an array that keeps the six fields read by
		// convertItem and the click handler.
		adapter.insertAll(JsonFormat.formatArray(result,
				"noticeid","title","is_emergency","notice_time","effective_time","content"),true);
	}

	@Override
	public void onRecycleItemClickListener(Object data, View v, int groupPosition,
            long id, int itemViewType){
		Map<String,Object> map = (Map<String, Object>) data;
		Bundle bundle = new Bundle();
		 // The keys and values arrays are matched by index, so their order must stay in step.
		 bundle.putStringArray("keys", new String[]{"sess_id","noticeid"});
		 bundle.putStringArray("values", new String[]{getSessId(),map.get("noticeid").toString()});
		// The detail page gets the bar's current title, the notifydetail URL and the bundle that
		// holds its request parameters.
		replaceFragment(new UserAgreementFrag().setArgument(
				new String[]{"s_title", "s_url"},
				new Object[]{getFlexTitle(), Cons.URL.BASE + "/service/notify/notifydetail"}
				).appendArguments(bundle),
				true);
	}
   
}
